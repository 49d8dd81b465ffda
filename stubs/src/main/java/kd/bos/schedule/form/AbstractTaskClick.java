// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.form;

/**
 * Base of a background task's click class. The host sets the task id, the job form info and the main
 * and parent views before it calls click; the task is read from the store entity "sch_task"
 * (id, jobid, data, desc, progress, status).
 */
public class AbstractTaskClick {
    private kd.bos.schedule.form.JobFormInfo jobFormInfo;
    // Stand-in state: set by the host.
    private String taskId;
    private kd.bos.form.IFormView mainView;
    private kd.bos.form.IFormView parentView;
    private String progressPageId;
    public void click(kd.bos.schedule.form.event.ClickEventArgs e) {
    }
    public kd.bos.schedule.form.JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }
    public void setJobFormInfo(kd.bos.schedule.form.JobFormInfo p0) {
        this.jobFormInfo = p0;
    }
    public kd.bos.form.IFormView getMainView() {
        return mainView;
    }
    public void setMainView(kd.bos.form.IFormView p0) {
        this.mainView = p0;
    }
    public kd.bos.form.IFormView getParentView() {
        return parentView;
    }
    public void setParentView(kd.bos.form.IFormView p0) {
        this.parentView = p0;
    }
    public String getTaskId() {
        return taskId;
    }
    public void setTaskId(String p0) {
        this.taskId = p0;
    }
    /** Whether the progress page opened before is still open. */
    public boolean isExistProgressForm() {
        return progressPageId != null && mainView != null && mainView.getView(progressPageId) != null;
    }
    /** The task run from the scheduler's record. */
    public kd.bos.schedule.api.TaskInfo queryTask() {
        return kd.bos.servicehelper.schedule.ScheduleServiceHelper.queryTask(taskId);
    }
    public void sendFormAction(kd.bos.form.IFormView p0) {
        if (mainView != null) {
            mainView.sendFormAction(p0);
        }
    }
    public String getProgressPageId() {
        return progressPageId;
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
