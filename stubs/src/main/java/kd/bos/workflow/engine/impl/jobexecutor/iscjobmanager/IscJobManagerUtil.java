// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.jobexecutor.iscjobmanager;

public class IscJobManagerUtil {
    public static <R>R getIscJobManager() {
        return null;
    }
    public static boolean isUseIscJobManager() {
        return false;
    }
}
