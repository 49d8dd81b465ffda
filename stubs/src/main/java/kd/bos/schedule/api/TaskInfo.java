// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.api;

public class TaskInfo {
    public <R>R getData() {
        return null;
    }
    public <R>R getDesc() {
        return null;
    }
    public <R>R getJobId() {
        return null;
    }
    public <R>R getProgress() {
        return null;
    }
    public String getStatus() {
        return null;
    }
    public boolean isTaskEnd() {
        return false;
    }
    public <R>R setDesc(String p0) {
        return null;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setProgress(int p0) {
        return null;
    }
    public <R>R setStatus(String p0) {
        return null;
    }
}
