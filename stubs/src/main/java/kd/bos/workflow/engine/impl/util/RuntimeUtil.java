// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class RuntimeUtil {
    /** The handler types of running jobs (the stand-in's engine runs none). */
    @SuppressWarnings("unchecked")
    public static <R>R getRunningJobStr() {
        return (R) new String[0];
    }
}
