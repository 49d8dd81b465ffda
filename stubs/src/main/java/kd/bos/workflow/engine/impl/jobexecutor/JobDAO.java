// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.jobexecutor;

public class JobDAO {
    /** No job runs on the stand-in host. */
    public java.util.List<kd.bos.workflow.engine.impl.persistence.entity.job.JobEntity> findRunningAddressJobByBusinessKey(String p0, String p1) {
        return new java.util.ArrayList<>();
    }
}
