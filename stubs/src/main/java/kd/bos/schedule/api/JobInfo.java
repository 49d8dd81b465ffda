// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.api;

public class JobInfo {
    private String appId;
    private String id;
    private kd.bos.schedule.api.JobType jobType;
    private String name;
    private java.util.Map<String, Object> params = new java.util.HashMap<>();
    private String taskClassname;
    private long runByUserId;
    private kd.bos.lang.Lang runByLang;

    public String getAppId() {
        return appId;
    }
    public void setAppId(String p0) {
        this.appId = p0;
    }
    public String getId() {
        return id;
    }
    public void setId(String p0) {
        this.id = p0;
    }
    public kd.bos.schedule.api.JobType getJobType() {
        return jobType;
    }
    public void setJobType(kd.bos.schedule.api.JobType p0) {
        this.jobType = p0;
    }
    public String getName() {
        return name;
    }
    public void setName(String p0) {
        this.name = p0;
    }
    public java.util.Map<String, Object> getParams() {
        return params;
    }
    public void setParams(java.util.Map<String,Object> p0) {
        this.params = p0;
    }
    public String getTaskClassname() {
        return taskClassname;
    }
    public void setTaskClassname(String p0) {
        this.taskClassname = p0;
    }
    public void setRunByUserId(long p0) {
        this.runByUserId = p0;
    }
    public long getRunByUserId() {
        return runByUserId;
    }
    public void setRunByLang(kd.bos.lang.Lang p0) {
        this.runByLang = p0;
    }
    public kd.bos.lang.Lang getRunByLang() {
        return runByLang;
    }
}
