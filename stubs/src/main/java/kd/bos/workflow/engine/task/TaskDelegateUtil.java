// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task;

public class TaskDelegateUtil {
    public static boolean existSameDelegateSetting(Long p0) {
        return false;
    }
    public static boolean existSameDelegateSetting(Object p0, java.util.Map<String,Object> p1) {
        return false;
    }
    public static String isEnableOfPersons(Long p0) {
        return null;
    }
    public static String isEnableOfPersons(Long p0, Long p1) {
        return null;
    }
    public static boolean isContainDelegateTask(Object p0, Object p1) {
        return false;
    }
    public static boolean isDelegateTask(Object p0, Object p1) {
        return false;
    }
    public static boolean isContainDeleTaskAndNotTrustee(Object p0, Object p1) {
        return false;
    }
}
