// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.job;

public class DeadLetterJobEntity {
    public String getBusinessKey() {
        return null;
    }
    public <R>R getElementId() {
        return null;
    }
    public String getEntityNumber() {
        return null;
    }
    public <R>R getErrorType() {
        return null;
    }
    public <R>R getJobHandlerType() {
        return null;
    }
    public Long getProcessDefinitionId() {
        return null;
    }
    public Long getProcessInstanceId() {
        return null;
    }
}
