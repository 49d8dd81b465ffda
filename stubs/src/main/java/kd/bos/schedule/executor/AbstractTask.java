// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.executor;

public class AbstractTask {
    public Object taskId;
    public <R>R add(Object p0) {
        return null;
    }
    public <R>R feedbackCustomdata(Object p0) {
        return null;
    }
    public <R>R feedbackProgress(int p0, String p1, Object p2) {
        return null;
    }
    public boolean isStop() {
        return false;
    }
    public <R>R stop() {
        return null;
    }
    public void execute(kd.bos.context.RequestContext p0, java.util.Map<String,Object> p1) throws kd.bos.exception.KDException {
    }
}
