// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class EntityNumberConstant {
    public static <R>R getHiProcInstEntityNumber() {
        return null;
    }
    public static <R>R getHiTaskInstEntityNumber(String p0) {
        return null;
    }
    /** The entity number itself (no separate-storage entities on the stand-in). */
    public static String getRealEntityNumber(String p0) {
        return p0;
    }
    public static String getHiProcInstEntityNumber(String p0) {
        return null;
    }
}
