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
}
