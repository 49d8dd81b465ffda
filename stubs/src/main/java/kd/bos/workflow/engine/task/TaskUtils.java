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
    public static <R>R getUserInfo(Long p0) {
        return null;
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
