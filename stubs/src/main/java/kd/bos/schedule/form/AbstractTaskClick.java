// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.form;

public class AbstractTaskClick {
    public void click(kd.bos.schedule.form.event.ClickEventArgs e) {
        
    }
    public kd.bos.schedule.form.JobFormInfo getJobFormInfo() {
        return null;
    }
    public kd.bos.form.IFormView getMainView() {
        return null;
    }
    public kd.bos.form.IFormView getParentView() {
        return null;
    }
    public String getTaskId() {
        return null;
    }
    public boolean isExistProgressForm() {
        return false;
    }
    public <R>R queryTask() {
        return null;
    }
    public void sendFormAction(kd.bos.form.IFormView p0) {
    }
    public <R>R setProgressPageId(String p0) {
        return null;
    }
    public <R>R showErrorNotification(Object p0) {
        return null;
    }
    public <R>R showErrorNotification(String p0) {
        return null;
    }
    public <R>R showMessage(Object p0) {
        return null;
    }
    public <R>R showMessage(String p0) {
        return null;
    }
}
