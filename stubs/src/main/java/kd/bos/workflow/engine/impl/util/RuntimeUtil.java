// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class RuntimeUtil {
    public static <R>R getRunningJobStr() {
        return null;
    }
}
