// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.management.batchsetting;

public class BatchSettingUtil {
    public static <R>R batchSettingTaskCloseCallBack(kd.bos.form.IFormView p0, kd.bos.form.events.ClosedCallBackEvent p1) {
        return null;
    }
    public static <R>R dispatchJobFormInfo(kd.bos.form.IFormView p0, Object p1, kd.bos.workflow.engine.management.batchsetting.BatchSettingJobInfo p2) {
        return null;
    }
    public static <R>R getPropertyValue(java.util.Map<String,Object> p0, kd.bos.workflow.engine.management.batchsetting.BatchSettingProperty p1) {
        return null;
    }
    public static <R>R getStencilTypesFormString(String p0) {
        return null;
    }
    /** The current user's "property batch setting" permission on wf_processinfo (1CWJCD1V3PLN). */
    public static boolean hasAdvancedSettingPermission() {
        return kd.bos.servicehelper.permission.PermissionServiceHelper.hasSpecificPerm(
            Long.parseLong(kd.bos.context.RequestContext.get().getUserId()), "a479ec06000000ac", "wf_processinfo", "1CWJCD1V3PLN");
    }
    public static <R>R releaseBatchSettingMutexLock(String p0) {
        return null;
    }
    public static <R>R requireBatchSettingMutexLock(String p0) {
        return null;
    }
    public static <R>R showRequireFailedTip(kd.bos.form.IFormView p0, kd.bos.workflow.engine.management.batchsetting.MutexResult p1) {
        return null;
    }
}
