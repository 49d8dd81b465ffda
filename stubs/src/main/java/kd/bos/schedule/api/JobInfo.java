// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.api;

public class JobInfo {
    public String getAppId() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R setAppId(String p0) {
        return null;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setJobType(kd.bos.schedule.api.JobType p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setParams(java.util.Map<String,Object> p0) {
        return null;
    }
    public <R>R setTaskClassname(String p0) {
        return null;
    }
    private long runByUserId;
    private kd.bos.lang.Lang runByLang;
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
