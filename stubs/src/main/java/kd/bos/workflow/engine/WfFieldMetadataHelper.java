// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WfFieldMetadataHelper {
    public static <R>R getWfModifyLockedFields(String p0, Object p1) {
        return null;
    }
}
