// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.form;

/**
 * Dispatches a real-time job: the stand-in scheduler runs the task class named by the job at once,
 * shows the progress form, and when the run is over answers the job's close callback with
 * {"taskinfo": the finished TaskInfo as JSON}, as the progress form does when the user closes it. The
 * console's {@code jobclick} clicks a finished job: its click class runs as the task bar's does.
 */
public class JobForm {
    @SuppressWarnings("unchecked")
    public static <R>R dispatch(kd.bos.schedule.form.JobFormInfo p0, kd.bos.form.IFormView p1) {
        kd.bos.schedule.api.JobInfo job = p0.getJobInfo();
        kd.bos.form.FormShowParameter progress = new kd.bos.form.FormShowParameter();
        progress.setFormId("sch_taskprogress");
        progress.setCustomParam("taskClassname", job.getTaskClassname());
        progress.setCloseCallBack(p0.getCloseCallBack());

        String taskId = java.util.UUID.randomUUID().toString();
        progress.setCustomParam("sch_taskid", taskId);
        p1.showForm(progress);
        run(p0, p1, taskId);
        return null;
    }

    /** The finished jobs the user may click in the task bar, by task id: their job form info and the view that dispatched them. */
    public static final java.util.Map<String, Object[]> FINISHED = new java.util.LinkedHashMap<>();

    /** Runs the job's task at once as the task with this id, keeps the run as a sch_task row and answers the job's close callback. */
    public static void run(kd.bos.schedule.form.JobFormInfo p0, kd.bos.form.IFormView p1, String taskId) {
        kd.bos.schedule.api.JobInfo job = p0.getJobInfo();
        kd.bos.schedule.api.TaskInfo info = new kd.bos.schedule.api.TaskInfo();
        info.setId(taskId);
        info.setJobId(job.getId());
        try {
            kd.bos.schedule.executor.AbstractTask task = (kd.bos.schedule.executor.AbstractTask) Class
                .forName(job.getTaskClassname()).getDeclaredConstructor().newInstance();
            task.execute(kd.bos.context.RequestContext.get(), job.getParams());
            info.setProgress(task.getProgress());
            info.setData(task.getCustomData() == null ? null : com.alibaba.fastjson.JSON.toJSONString(task.getCustomData()));
            info.setStatus("COMPLETED");
        } catch (ReflectiveOperationException | RuntimeException e) {
            info.setStatus("FAILED");
            info.setDesc(e.toString());
        }
        info.setTaskEnd(true);
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.newRow("sch_task");
        row.set("id", info.getId());
        row.set("jobid", info.getJobId());
        row.set("status", info.getStatus());
        row.set("progress", info.getProgress());
        row.set("desc", info.getDesc());
        row.set("data", info.getData());
        row.set("taskend", info.isTaskEnd());
        kd.bos.stub.store.MemoryStore.save("sch_task", row);
        FINISHED.put(taskId, new Object[] {p0, p1});

        kd.bos.form.CloseCallBack callBack = p0.getCloseCallBack();
        if (callBack != null) {
            kd.bos.form.plugin.FormViewPluginProxy proxy = p1.getService(kd.bos.form.plugin.FormViewPluginProxy.class);
            kd.bos.form.plugin.IFormPlugin plugin = proxy == null ? null : proxy.getPlugin(callBack.getClassName());
            if (plugin instanceof kd.bos.form.plugin.AbstractFormPlugin) {
                kd.bos.form.events.ClosedCallBackEvent event = new kd.bos.form.events.ClosedCallBackEvent();
                java.util.Map<String, Object> returnData = new java.util.HashMap<>();
                returnData.put("taskinfo", com.alibaba.fastjson.JSON.toJSONString(info));
                event.setActionId(callBack.getActionId());
                event.setReturnData(returnData);
                event.setView(p1);
                ((kd.bos.form.plugin.AbstractFormPlugin) plugin).closedCallBack(event);
            }
        }
    }
}
