// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task;

public class TaskUtils {
    public static String checkExtRightForSingle(String p0, String p1, long p2) {
        return null;
    }
    /** The suspensionstate of the task's wf_task row in the store (null without the row). */
    @SuppressWarnings("unchecked")
    public static <R>R getTaskSuspensionStateById(Object p0) {
        kd.bos.dataentity.entity.DynamicObject task = kd.bos.stub.store.MemoryStore.findById("wf_task", p0);
        return task == null ? null : (R) task.getString("suspensionstate");
    }
    /** The user's bos_user row as {id, username, avatar (its picture, "" without one)}; null for an unknown user. */
    @SuppressWarnings("unchecked")
    public static <R>R getUserInfo(Long p0) {
        kd.bos.dataentity.entity.DynamicObject user = p0 == null ? null : kd.bos.stub.store.MemoryStore.findById("bos_user", p0);
        if (user == null) {
            return null;
        }
        java.util.Map<String, Object> info = new java.util.HashMap<>();
        info.put("id", p0);
        info.put("username", user.getString("name"));
        Object picture = user.containsProperty("picturefield") ? user.get("picturefield") : null;
        info.put("avatar", picture == null ? "" : picture);
        return (R) info;
    }
    public static boolean isBizTask(String p0) {
        return false;
    }
    public static boolean isTaskSuspended(Object p0) {
        return isTaskSuspendedState(getTaskSuspensionStateById(p0));
    }
    /** True for the suspended state code. */
    public static boolean isTaskSuspendedState(String p0) {
        return kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants.SUSPENDED.getStateCode().equals(p0);
    }
}
