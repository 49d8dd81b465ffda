// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.job;

public class JobEntity {
    /**
     * Always null in this stub; the platform job gives its creation date.
     */
    public java.util.Date getCreateDate() {
        return null;
    }
    public <R>R getJobHandlerType() {
        return null;
    }
}
