// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.form;

public class JobFormInfo {
    public JobFormInfo() {
    }
    public JobFormInfo(kd.bos.schedule.api.JobInfo p0) {
    }
    private String caption;
    public String getCaption() {
        return caption;
    }
    public kd.bos.form.CloseCallBack getCloseCallBack() {
        return null;
    }
    public kd.bos.schedule.api.JobInfo getJobInfo() {
        return null;
    }
    public <R>R setCanBackground(boolean p0) {
        return null;
    }
    public <R>R setCanStop(boolean p0) {
        return null;
    }
    public <R>R setCaption(String p0) {
        return null;
    }
    public <R>R setClickClassName(String p0) {
        return null;
    }
    public <R>R setCloseCallBack(kd.bos.form.CloseCallBack p0) {
        return null;
    }
}
