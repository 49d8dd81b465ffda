// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class WfOperationLogUtil {
    /**
     * The task's handling log records (wf_taskhandlelog) of the types, oldest first, where the user
     * handed the task on or received it.
     */
    public static java.util.List<kd.bos.workflow.engine.impl.persistence.entity.task.TaskHandleLogEntity> getTransferRecordsByTaskId(Long p0, Long p1, java.util.List<String> p2) {
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.task.TaskHandleLogEntity> logs = new java.util.ArrayList<>();
        kd.bos.dataentity.entity.DynamicObjectCollection rows = kd.bos.stub.store.MemoryStore.query("wf_taskhandlelog", null,
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("taskid", "=", p0), new kd.bos.orm.query.QFilter("type", "in", p2)},
            "createdate", 0, 0);
        for (kd.bos.dataentity.entity.DynamicObject row : rows) {
            if (p1 != null && row.getLong("ownerid") != p1 && row.getLong("assigneeid") != p1) {
                continue;
            }
            kd.bos.workflow.engine.impl.persistence.entity.task.TaskHandleLogEntity log = new kd.bos.workflow.engine.impl.persistence.entity.task.TaskHandleLogEntity();
            log.setOwnerId(row.getLong("ownerid"));
            log.setAssigneeid(row.getLong("assigneeid"));
            log.setOwnerFormat(new kd.bos.dataentity.entity.LocaleString(row.getString("ownerformat")));
            log.setAssigneeFormat(new kd.bos.dataentity.entity.LocaleString(row.getString("assigneeformat")));
            log.setOpinion(new kd.bos.dataentity.entity.LocaleString(row.getString("opinion")));
            log.setCreateDate(row.getDate("createdate"));
            logs.add(log);
        }
        return logs;
    }
}
