// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.comparetype;

public class CompareTypesUtils {
    public static kd.bos.workflow.engine.comparetype.CompareTypesUtils get() {
        return new CompareTypesUtils();
    }
    /** The compare types of the value type: none are configured on the stand-in. */
    @SuppressWarnings("unchecked")
    public <R>R getCompareTypesByArgs(Object p0, Object p1, Object p2) {
        return (R) new java.util.ArrayList<kd.bos.entity.filter.CompareTypeDto>();
    }
    public <R>R getCompareTypesById(String p0) {
        return null;
    }
}
