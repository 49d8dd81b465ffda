package kd.bos.workflow.taskcenter.plugin.util;

public class WorkflowTCDataPluginUtil {
    public static <R>R clearSelectData(kd.bos.form.IFormView p0) {
        return null;
    }
    public static <R>R getApprovalParameter(Long p0, kd.bos.workflow.engine.task.TaskInfo p1, kd.bos.form.CloseCallBack p2, kd.bos.form.IFormView p3, String p4) {
        return null;
    }
    public static <R>R getCirculateLogParameter(Long p0) {
        return null;
    }
    public static <R>R getCurrentPageTab(Long p0, String p1, kd.bos.form.IFormView p2) {
        return null;
    }
    public static boolean hasCurrentPageTab(Long p0, String p1, kd.bos.form.IFormView p2) {
        return false;
    }
    public static <R>R manualDraw(Long p0, kd.bos.workflow.taskcenter.plugin.data.WorkflowTCDataPlugin p1, String p2) {
        return null;
    }
    public static <R>R manualPush(java.util.List<Long> p0, String p1, kd.bos.workflow.taskcenter.plugin.data.WorkflowTCDataPlugin p2, String p3) {
        return null;
    }
    public static <R>R openBillViewParameter(String p0, Long p1, kd.bos.form.IFormView p2, String p3) {
        return null;
    }
    public static <R>R setPrimaryKey(kd.bos.dataentity.entity.DynamicObjectCollection p0) {
        return null;
    }
    public static <R>R showMCenterTaskAndProcessPage(Long p0, kd.bos.form.IFormView p1, kd.bos.form.CloseCallBack p2, String p3) {
        return null;
    }
    public static <R>R showTaskHandlePageByOpenUrl(kd.bos.workflow.engine.task.TaskInfo p0, kd.bos.form.IFormView p1) {
        return null;
    }
}
