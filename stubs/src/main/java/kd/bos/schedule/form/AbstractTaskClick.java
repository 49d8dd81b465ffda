// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.form;

/**
 * Base of a background task's click class. The host sets the task id, the job form info and the main
 * and parent views before it calls click; the task is read from the store entity "sch_task"
 * (id, jobid, data, desc, progress, status).
 */
public class AbstractTaskClick {
    // Stand-in state: set by the host.
    private String taskId;
    private kd.bos.schedule.form.JobFormInfo jobFormInfo;
    private kd.bos.form.IFormView mainView;
    private kd.bos.form.IFormView parentView;
    private String progressPageId;
    public void click(kd.bos.schedule.form.event.ClickEventArgs e) {
    }
    public kd.bos.schedule.form.JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }
    public kd.bos.form.IFormView getMainView() {
        return mainView;
    }
    public kd.bos.form.IFormView getParentView() {
        return parentView;
    }
    public String getTaskId() {
        return taskId;
    }
    /** Whether the progress page opened before is still open. */
    public boolean isExistProgressForm() {
        return progressPageId != null && mainView != null && mainView.getView(progressPageId) != null;
    }
    public kd.bos.schedule.api.TaskInfo queryTask() {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("sch_task", taskId);
        if (row == null) {
            return null;
        }
        kd.bos.schedule.api.TaskInfo task = new kd.bos.schedule.api.TaskInfo();
        task.setId(taskId);
        task.setJobId(row.getString("jobid"));
        task.setData(row.getString("data"));
        task.setDesc(row.getString("desc"));
        task.setProgress(row.getInt("progress"));
        task.setStatus(row.getString("status"));
        return task;
    }
    public void sendFormAction(kd.bos.form.IFormView p0) {
    }
    public void setProgressPageId(String p0) {
        this.progressPageId = p0;
    }
    public void showErrorNotification(String p0) {
        if (mainView != null) {
            mainView.showErrorNotification(p0);
        }
    }
    public void showMessage(String p0) {
        if (mainView != null) {
            mainView.showMessage(p0);
        }
    }
}
