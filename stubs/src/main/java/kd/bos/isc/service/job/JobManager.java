// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.isc.service.job;

public class JobManager {
    public <R>R cancel(long p0) {
        return null;
    }
    public <R>R priorityUpAndStartImmediately(long p0) {
        return null;
    }
    public <R>R resetFailedJob(Object p0) {
        return null;
    }
    public <R>R startImmediately(long p0) {
        return null;
    }
    public void notify(long p0) {
    }
}
