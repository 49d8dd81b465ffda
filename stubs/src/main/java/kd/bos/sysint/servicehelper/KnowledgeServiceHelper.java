// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.sysint.servicehelper;

public class KnowledgeServiceHelper {
    public static <R>R getKnowledgeSpecial(kd.bos.sysint.servicehelper.dto.KnowledgeSearchParams p0) {
        return null;
    }
    public static <R>R getProductId() {
        return null;
    }
    public static <R>R knowledgeSearch(kd.bos.sysint.servicehelper.dto.KnowledgeSearchParams p0) {
        return null;
    }
}
