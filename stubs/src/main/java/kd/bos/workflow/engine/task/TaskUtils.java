// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task;

public class TaskUtils {
    public static String checkExtRightForSingle(String p0, String p1, long p2) {
        return null;
    }
    public static <R>R getTaskSuspensionStateById(Object p0) {
        return null;
    }
    public static <R>R getUserInfo(Long p0) {
        return null;
    }
    public static boolean isBizTask(String p0) {
        return false;
    }
    public static boolean isTaskSuspended(Object p0) {
        return false;
    }
    public static boolean isTaskSuspendedState(String p0) {
        return false;
    }
}
