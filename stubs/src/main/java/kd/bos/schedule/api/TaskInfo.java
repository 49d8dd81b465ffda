// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.api;

/** The state of one run of a scheduled job (a bean: the progress form hands it over as JSON). */
public class TaskInfo {
    private String id;
    private String jobId;
    private String data;
    private String desc;
    private int progress;
    private String status;
    private boolean taskEnd;

    public String getId() {
        return id;
    }
    public void setId(String p0) {
        this.id = p0;
    }
    public String getJobId() {
        return jobId;
    }
    public void setJobId(String p0) {
        this.jobId = p0;
    }
    public String getData() {
        return data;
    }
    public void setData(String p0) {
        this.data = p0;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String p0) {
        this.desc = p0;
    }
    public int getProgress() {
        return progress;
    }
    public void setProgress(int p0) {
        this.progress = p0;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String p0) {
        this.status = p0;
    }
    /** The task has ended when set so, or when it completed, failed or was stopped. */
    public boolean isTaskEnd() {
        return taskEnd || "COMPLETED".equals(status) || "FAILED".equals(status) || "STOPPED".equals(status);
    }
    public void setTaskEnd(boolean p0) {
        this.taskEnd = p0;
    }
}
