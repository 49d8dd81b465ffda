// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.task.utils;

public class TaskModelUtils {
    public static boolean isBizTaskOpenByBrowserTab(kd.bos.workflow.engine.task.TaskInfo p0) {
        return false;
    }
    public static boolean isOuterSystemTask(kd.bos.workflow.engine.task.TaskInfo p0) {
        return false;
    }
}
