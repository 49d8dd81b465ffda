// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.management.batchsetting;

public class BatchSettingUtil {
    /** The progress form's answer: true when its "taskinfo" (JSON) is ended with data {"success": true}. */
    @SuppressWarnings("unchecked")
    public static <R>R batchSettingTaskCloseCallBack(kd.bos.form.IFormView p0, kd.bos.form.events.ClosedCallBackEvent p1) {
        Object data = p1.getReturnData();
        Object taskInfo = data instanceof java.util.Map ? ((java.util.Map<?, ?>) data).get("taskinfo") : null;
        if (taskInfo == null) {
            return (R) Boolean.FALSE;
        }
        kd.bos.schedule.api.TaskInfo info = com.alibaba.fastjson.JSON.parseObject(String.valueOf(taskInfo), kd.bos.schedule.api.TaskInfo.class);
        com.alibaba.fastjson.JSONObject result = info.getData() == null ? null : com.alibaba.fastjson.JSON.parseObject(info.getData());
        return (R) Boolean.valueOf(info.isTaskEnd() && result != null && Boolean.TRUE.equals(result.getBoolean("success")));
    }
    /**
     * Shows the job's progress form (caption, task class and the job's params as custom params), closing back to "taskcloseback"
     * of the plugin, and runs the job as JobForm.dispatch does (its task answers that callback when it ends).
     */
    public static <R>R dispatchJobFormInfo(kd.bos.form.IFormView p0, Object p1, kd.bos.workflow.engine.management.batchsetting.BatchSettingJobInfo p2) {
        kd.bos.form.FormShowParameter progress = new kd.bos.form.FormShowParameter();
        progress.setFormId("sch_taskprogress");
        progress.setCaption(p2.getCaption());
        progress.setCustomParam("taskClassname", p2.getTaskClassname());
        progress.setCustomParam("clickClassName", p2.getClickClassName());
        for (java.util.Map.Entry<String, Object> param : p2.getParams().entrySet()) {
            progress.setCustomParam(param.getKey(), param.getValue());
        }
        progress.setCloseCallBack(new kd.bos.form.CloseCallBack(p1, "taskcloseback"));
        String taskId = java.util.UUID.randomUUID().toString();
        progress.setCustomParam("sch_taskid", taskId);
        p0.showForm(progress);
        kd.bos.schedule.api.JobInfo job = new kd.bos.schedule.api.JobInfo();
        job.setId(taskId);
        job.setName(p2.getName());
        job.setTaskClassname(p2.getTaskClassname());
        job.setParams(new java.util.HashMap<>(p2.getParams()));
        kd.bos.schedule.form.JobFormInfo info = new kd.bos.schedule.form.JobFormInfo(job);
        info.setCaption(p2.getCaption());
        info.setClickClassName(p2.getClickClassName());
        info.setCloseCallBack(progress.getCloseCallBack());
        kd.bos.schedule.form.JobForm.run(info, p0, taskId);
        return null;
    }
    /** The property's value in the cell's properties: in the object of its group when the cell keeps one, else at the top. */
    @SuppressWarnings("unchecked")
    public static <R>R getPropertyValue(java.util.Map<String,Object> p0, kd.bos.workflow.engine.management.batchsetting.BatchSettingProperty p1) {
        Object group = p0 == null || p1.getGroup() == null ? null : p0.get(p1.getGroup());
        return (R) (group instanceof java.util.Map ? ((java.util.Map<String, Object>) group).get(p1.getProperty())
            : p0 == null ? null : p0.get(p1.getProperty()));
    }
    /** The comma-separated stencil types as a list. */
    @SuppressWarnings("unchecked")
    public static <R>R getStencilTypesFormString(String p0) {
        java.util.List<String> types = new java.util.ArrayList<>();
        if (p0 != null) {
            for (String type : p0.split(",")) {
                if (!type.trim().isEmpty()) {
                    types.add(type.trim());
                }
            }
        }
        return (R) types;
    }
    /** The current user's "property batch setting" permission on wf_processinfo (1CWJCD1V3PLN). */
    public static boolean hasAdvancedSettingPermission() {
        return kd.bos.servicehelper.permission.PermissionServiceHelper.hasSpecificPerm(
            Long.parseLong(kd.bos.context.RequestContext.get().getUserId()), "a479ec06000000ac", "wf_processinfo", "1CWJCD1V3PLN");
    }
    /** Batch-setting locks held, by key, with the holder's user id. */
    private static final java.util.Map<String, String> LOCKS = new java.util.concurrent.ConcurrentHashMap<>();

    public static <R>R releaseBatchSettingMutexLock(String p0) {
        LOCKS.remove(p0);
        return null;
    }
    /** Takes the lock of the key unless another holds it; the result names the holder. */
    @SuppressWarnings("unchecked")
    public static <R>R requireBatchSettingMutexLock(String p0) {
        String user = kd.bos.context.RequestContext.get().getUserId();
        String holder = LOCKS.putIfAbsent(p0, user);
        return (R) new MutexResult(holder == null, holder == null ? user : holder);
    }
    public static <R>R showRequireFailedTip(kd.bos.form.IFormView p0, kd.bos.workflow.engine.management.batchsetting.MutexResult p1) {
        p0.showTipNotification(String.format("%s is running a batch setting, please try again later.", (Object) p1.getUserName()));
        return null;
    }
}
