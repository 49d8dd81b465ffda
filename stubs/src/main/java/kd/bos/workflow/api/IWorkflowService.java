// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.api;

public class IWorkflowService {
    public <R>R addComment(kd.bos.workflow.engine.task.Comment p0) {
        return null;
    }
    /**
     * Does nothing and always gives null, while the platform's workflow service completes the
     * task.
     */
    public <R>R completeTask(Long p0, Long p1, String p2, String p3) {
        return null;
    }
    public <R>R createNewComment() {
        return null;
    }
    public <R>R getAllowPersonParameter(java.util.Map<String,String> p0, kd.bos.dataentity.entity.DynamicObject p1, kd.bos.form.CloseCallBack p2, String p3) {
        return null;
    }
    /**
     * Builds the runtime form of the mobile bill summary p0 (wf_mbillsummary_cfg row): its form row (bos_formmeta, id and
     * number the summary's number, its name, model type MobileBillFormModel), written anew when the summary is saved again.
     */
    public <R>R rebuildBillSummaryConfigRuntimeMeta(kd.bos.dataentity.entity.DynamicObject p0) {
        kd.bos.dataentity.entity.DynamicObject form = kd.bos.stub.store.MemoryStore.newRow("bos_formmeta");
        form.set("id", p0.getString("number"));
        form.set("number", p0.getString("number"));
        form.set("name", p0.get("name"));
        form.set("modeltype", "MobileBillFormModel");
        kd.bos.stub.store.MemoryStore.save("bos_formmeta", form);
        return null;
    }
}
