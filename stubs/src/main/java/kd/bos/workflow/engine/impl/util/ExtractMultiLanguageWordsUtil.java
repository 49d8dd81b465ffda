// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class ExtractMultiLanguageWordsUtil {
    public static <R>R getMultiLanguageResourceData(kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity p0, String p1) {
        return null;
    }
}
