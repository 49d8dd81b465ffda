// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.executor;

public class AbstractTask {
    protected String taskId;
    public <R>R add(Object p0) {
        return null;
    }
    public boolean isStop() {
        return stopped;
    }
    public void stop() {
        this.stopped = true;
    }
    public void execute(kd.bos.context.RequestContext p0, java.util.Map<String,Object> p1) throws kd.bos.exception.KDException {
    }
    private java.util.Map<String, Object> customData;
    private int progress;
    private boolean stopped;
    public void feedbackCustomdata(java.util.Map<String, Object> p0) {
        this.customData = p0;
    }
    public java.util.Map<String, Object> getCustomData() {
        return customData;
    }
    /**
     * Only the percentage is kept here; the description and the data map are ignored in this stub,
     * while the platform passes all three on as the task's progress.
     */
    public void feedbackProgress(int p0, String p1, java.util.Map<String, Object> p2) {
        this.progress = p0;
    }
    public int getProgress() {
        return progress;
    }
    public void setStop(boolean p0) {
        this.stopped = p0;
    }
}
