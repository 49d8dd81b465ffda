// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.schedule;

/** Task runs are sch_task rows of the store (id, jobid, status, progress, desc, data, taskend). */
public class ScheduleServiceHelper {
    @SuppressWarnings("unchecked")
    public static <R>R queryTask(String p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("sch_task", p0);
        if (row == null) {
            return null;
        }
        kd.bos.schedule.api.TaskInfo info = new kd.bos.schedule.api.TaskInfo();
        info.setId(row.getString("id"));
        info.setJobId(row.getString("jobid"));
        info.setStatus(row.getString("status"));
        info.setProgress(row.getInt("progress"));
        info.setDesc(row.getString("desc"));
        info.setData(row.getString("data"));
        info.setTaskEnd(row.getBoolean("taskend"));
        return (R) info;
    }
}
