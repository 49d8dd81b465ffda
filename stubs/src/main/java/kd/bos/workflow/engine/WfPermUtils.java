// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WfPermUtils {
    public static java.util.List<java.util.Map<String,Object>> isCanClickButtonForSpecialScene(java.util.List<Long> p0) {
        return null;
    }
    public static boolean isMyDelegateUser(Long p0, Long p1) {
        return false;
    }
    public static boolean isRelatedPerson(String p0, Long p1) {
        return false;
    }
    public static boolean isTaskParticipant(Object p0, Object p1) {
        return false;
    }
    public static boolean isTaskAssignee(Object p0, Object p1) {
        return false;
    }
    public static boolean isTaskRelationship(Object p0, Object p1) {
        return false;
    }
    public static boolean isProcessStartUser(Object p0, Object p1) {
        return false;
    }
    public static boolean isTaskTransfer(Object p0, Object p1) {
        return false;
    }
    public static boolean isTaskCoordinates(Object p0, Object p1) {
        return false;
    }
}
