// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.form;

public class JobFormInfo {
    private kd.bos.schedule.api.JobInfo jobInfo;
    private String caption;
    private kd.bos.form.CloseCallBack closeCallBack;
    private boolean canBackground;
    private boolean canStop;
    private String clickClassName;

    public JobFormInfo() {
    }
    public JobFormInfo(kd.bos.schedule.api.JobInfo p0) {
        this.jobInfo = p0;
    }
    public String getCaption() {
        return caption;
    }
    public void setCaption(String p0) {
        this.caption = p0;
    }
    public kd.bos.form.CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }
    public void setCloseCallBack(kd.bos.form.CloseCallBack p0) {
        this.closeCallBack = p0;
    }
    public kd.bos.schedule.api.JobInfo getJobInfo() {
        return jobInfo;
    }
    public boolean isCanBackground() {
        return canBackground;
    }
    public void setCanBackground(boolean p0) {
        this.canBackground = p0;
    }
    public boolean isCanStop() {
        return canStop;
    }
    public void setCanStop(boolean p0) {
        this.canStop = p0;
    }
    public String getClickClassName() {
        return clickClassName;
    }
    public void setClickClassName(String p0) {
        this.clickClassName = p0;
    }
}
