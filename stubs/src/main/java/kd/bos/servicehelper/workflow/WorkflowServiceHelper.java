// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.workflow;

public class WorkflowServiceHelper {
    /** Reminds the handlers of each process instance (the engine's taskReminders); the counts of those with and without to-do tasks. */
    @SuppressWarnings("unchecked")
    public static <R>R taskReminders(Long[] p0, kd.bos.dataentity.entity.ILocaleString p1) {
        kd.bos.workflow.engine.task.BatchOperateResult result = new kd.bos.workflow.engine.task.BatchOperateResult();
        for (Long executionId : p0) {
            java.util.Map<String, Object> one = new kd.bos.workflow.engine.TaskService().taskReminders(executionId, p1, "submit");
            kd.bos.workflow.engine.task.OperateResult item = new kd.bos.workflow.engine.task.OperateResult();
            item.setOperateStatus(Boolean.TRUE.equals(one.get("success")) ? "success" : "failed");
            item.setOperateMsg(String.valueOf(one.get("showMsg")));
            result.getOperateResults().add(item);
        }
        int success = (int) result.getOperateResults().stream().filter(r -> "success".equals(r.getOperateStatus())).count();
        result.setSucessCount(success);
        result.setFailedCount(p0.length - success);
        result.setValidateMsg("共" + p0.length + "条，成功" + success + "条，失败" + (p0.length - success) + "条。");
        return (R) result;
    }
    /** Shows the flowchart of the bill (entity number, business key) on the page, in the default open style. */
    public static <R>R viewFlowchartWithEntityNumber(String p0, Object p1, Object p2) {
        return viewFlowchartWithEntityNumber(p0, p1 == null ? null : p1.toString(), p2 == null ? null : p2.toString(), null);
    }
    /** Shows the flowchart of the bill (entity number, business key) on the page, in the given open style. */
    public static <R>R viewFlowchartWithEntityNumber(String p0, String p1, String p2, kd.bos.form.OpenStyle p3) {
        kd.bos.form.IFormView view = kd.bos.mvc.SessionManager.getCurrent().getView(p0);
        if (view != null) {
            kd.bos.form.FormShowParameter parameter = new kd.bos.form.FormShowParameter();
            parameter.setFormId("wf_viewflowchart");
            parameter.setCustomParam("entityNumber", p1);
            parameter.setCustomParam("businessKey", p2);
            if (p3 != null) {
                parameter.getOpenStyle().setShowType(p3.getShowType());
                parameter.getOpenStyle().setTargetKey(p3.getTargetKey());
            }
            view.showForm(parameter);
        }
        return null;
    }
}
