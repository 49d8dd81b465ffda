// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.jobexecutor.iscjobmanager;

public class IscJobManagerUtil {
    private static final kd.bos.isc.service.job.JobManager MANAGER = new kd.bos.isc.service.job.JobManager();
    @SuppressWarnings("unchecked")
    public static <R>R getIscJobManager() {
        return (R) MANAGER;
    }
    public static boolean isUseIscJobManager() {
        return false;
    }
}
