// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

/** The history entities' numbers: no separate-storage entities on the stand-in. */
public class EntityNumberConstant {
    @SuppressWarnings("unchecked")
    public static <R>R getHiProcInstEntityNumber() {
        return (R) "wf_hiprocinst";
    }
    @SuppressWarnings("unchecked")
    public static <R>R getHiTaskInstEntityNumber(String p0) {
        return (R) "wf_hitaskinst";
    }
    /** The entity number itself (no separate-storage entities on the stand-in). */
    public static String getRealEntityNumber(String p0) {
        return p0;
    }
    public static String getHiProcInstEntityNumber(String p0) {
        return "wf_hiprocinst";
    }
}
