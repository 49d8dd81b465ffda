// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.job;

public class JobEntity {
    public <R>R getCreateDate() {
        return null;
    }
    public <R>R getJobHandlerType() {
        return null;
    }
}
