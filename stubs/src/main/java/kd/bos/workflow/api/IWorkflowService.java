// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.api;

public class IWorkflowService {
    public <R>R addComment(kd.bos.workflow.engine.task.Comment p0) {
        return null;
    }
    public <R>R completeTask(Long p0, Long p1, String p2, String p3) {
        return null;
    }
    public <R>R createNewComment() {
        return null;
    }
    public <R>R getAllowPersonParameter(java.util.Map<String,String> p0, kd.bos.dataentity.entity.DynamicObject p1, kd.bos.form.CloseCallBack p2, String p3) {
        return null;
    }
    public <R>R rebuildBillSummaryConfigRuntimeMeta(kd.bos.dataentity.entity.DynamicObject p0) {
        return null;
    }
}
