package kd.bos.workflow.design.util;

public class ProcessInstancePluginUtil {
    public static <R>R abandon(kd.bos.form.IFormView p0, Long p1, Object p2) {
        return null;
    }
    public static <R>R abandonBill(kd.bos.form.IFormView p0, Long p1, Object p2) {
        return null;
    }
    public static <R>R abandonConfirm(Object p0, kd.bos.form.IFormView p1) {
        return null;
    }
    public static <R>R adminAbandonOpionCallback(kd.bos.form.IFormView p0, String p1, Object p2) {
        return null;
    }
    public static <R>R batchRevokeSuspend(kd.bos.form.IFormView p0, java.util.List<Long> p1, kd.bos.workflow.monitor.plugin.WorkflowProcessInstancePlugin p2) {
        return null;
    }
    public static <R>R buttonAvailable(java.util.List<Long> p0, Object p1, kd.bos.mvc.form.FormView p2, int p3) {
        return null;
    }
    public static boolean canContinue(Long p0, kd.bos.form.IFormView p1) {
        return false;
    }
    public static <R>R closeAndRefreshParentView(kd.bos.form.IFormView p0) {
        return null;
    }
    public static <R>R confirmSuspend(kd.bos.form.IFormView p0, java.util.List<Long> p1, boolean p2, Object p3) {
        return null;
    }
    public static <R>R getPermissionAppId(kd.bos.form.IFormView p0) {
        return null;
    }
    public static <R>R getPermissionEntity(kd.bos.form.IFormView p0) {
        return null;
    }
    public static boolean isInstanceofSSCApprover(java.util.List<Long> p0) {
        return false;
    }
    public static boolean isSuspendParticipantAvailable(java.util.List<Long> p0) {
        return false;
    }
    public static <R>R openErrorMSGList(java.util.List<Long> p0, kd.bos.form.IFormView p1) {
        return null;
    }
    public static <R>R realAbandon(kd.bos.form.IFormView p0, String p1) {
        return null;
    }
    public static <R>R revokeSuspend(kd.bos.form.IFormView p0, java.util.List<Long> p1) {
        return null;
    }
    public static <R>R showProcessConfiguration(kd.bos.form.IFormView p0, Long p1) {
        return null;
    }
    public static <R>R showTransferLog(kd.bos.mvc.form.FormView p0, java.util.List<Long> p1) {
        return null;
    }
    public static <R>R skip(kd.bos.mvc.form.FormView p0, java.util.List<Long> p1, kd.bos.workflow.monitor.plugin.WorkflowProcessInstancePlugin p2) {
        return null;
    }
    public static <R>R skipSuspend(kd.bos.form.IFormView p0, kd.bos.form.IPageCache p1) {
        return null;
    }
    public static <R>R suspend(kd.bos.form.IFormView p0, java.util.List<Long> p1) {
        return null;
    }
    public static <R>R updateProcInst(kd.bos.mvc.form.FormView p0, java.util.List<Long> p1) {
        return null;
    }
    public static <R>R viewCurrentTask(kd.bos.mvc.form.FormView p0, java.util.List<Long> p1) {
        return null;
    }
    public static <R>R viewParticipantparseLogList(kd.bos.form.IFormView p0, String p1, String p2, String p3) {
        return null;
    }
    public static <R>R viewParticipantparseLogList(kd.bos.form.IFormView p0, java.util.List<Long> p1) {
        return null;
    }
}
