// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.dao.dbImpl;

public class TaskCache {
    public static <R>R putTaskInfo(kd.bos.schedule.api.TaskInfo p0) {
        return null;
    }
}
