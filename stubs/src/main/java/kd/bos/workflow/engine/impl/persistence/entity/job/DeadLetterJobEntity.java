// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.job;

public class DeadLetterJobEntity {
    public <R>R getBusinessKey() {
        return null;
    }
    public <R>R getElementId() {
        return null;
    }
    public <R>R getEntityNumber() {
        return null;
    }
    public <R>R getErrorType() {
        return null;
    }
    public <R>R getJobHandlerType() {
        return null;
    }
    public <R>R getProcessDefinitionId() {
        return null;
    }
    public <R>R getProcessInstanceId() {
        return null;
    }
}
