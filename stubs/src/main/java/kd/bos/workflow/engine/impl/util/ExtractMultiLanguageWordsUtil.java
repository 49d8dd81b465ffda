// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class ExtractMultiLanguageWordsUtil {
    /** The resource's data in the language (the stand-in keeps one text for all languages). */
    @SuppressWarnings("unchecked")
    public static <R>R getMultiLanguageResourceData(kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity p0, String p1) {
        return p0 == null ? null : (R) p0.getData();
    }
}
