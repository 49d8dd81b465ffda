// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.job;

public class JobStateEnum {
    public static kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum CREATED = new kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum();
    public static kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum ERRORED = new kd.bos.workflow.engine.impl.persistence.entity.job.JobStateEnum();
    public <R>R getNumber() {
        return null;
    }
}
