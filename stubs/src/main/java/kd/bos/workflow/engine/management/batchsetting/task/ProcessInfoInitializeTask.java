// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.management.batchsetting.task;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;

/**
 * The batch-setting initialization job: each stored process definition without a process info row gets one
 * (wf_processinfo: procdefid, processtype AuditFlow); reports {"successed": count, "failed": 0}.
 */
public class ProcessInfoInitializeTask extends kd.bos.schedule.executor.AbstractTask {
    @Override
    public void execute(kd.bos.context.RequestContext p0, Map<String, Object> p1) {
        int count = 0;
        for (Long id : new kd.bos.workflow.engine.ManagementService().findToBeInitializedProcDefIds(false)) {
            DynamicObject info = MemoryStore.newRow("wf_processinfo");
            info.set("procdefid", id);
            info.set("processtype", "AuditFlow");
            MemoryStore.save("wf_processinfo", info);
            count++;
        }
        Map<String, Object> result = new java.util.HashMap<>();
        result.put("successed", count);
        result.put("failed", 0);
        feedbackCustomdata(result);
    }
}
