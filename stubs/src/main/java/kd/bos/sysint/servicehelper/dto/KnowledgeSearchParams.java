// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.sysint.servicehelper.dto;

public class KnowledgeSearchParams {
    public KnowledgeSearchParams() {
    }
    public KnowledgeSearchParams(String p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, int p8, int p9, boolean p10, String p11) {
    }
    public <R>R getDomain() {
        return null;
    }
    public <R>R getModule() {
        return null;
    }
    public <R>R setLocation(Object p0) {
        return null;
    }
}
