// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WfFieldMetadataHelper {
    /** The fields of the entity that may not be changed in a process: none known to the stand-in. */
    @SuppressWarnings("unchecked")
    public static <R>R getWfModifyLockedFields(String p0, Object p1) {
        return (R) new java.util.HashSet<String>();
    }
}
