// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

public class ExecutionEntity extends kd.bos.workflow.engine.delegate.VariableScope {
    public <R>R getActivityId() {
        return null;
    }
    public <R>R getBillNo() {
        return null;
    }
    public String getBusinessKey() {
        return null;
    }
    public String getEntityNumber() {
        return null;
    }
    public <R>R getEntraBillName() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public Long getProcessDefinitionId() {
        return null;
    }
    public Long getProcessInstanceId() {
        return null;
    }
    public String getProcessType() {
        return null;
    }
    public <R>R getSchemeId() {
        return null;
    }
    public <R>R getSuperExecutionId() {
        return null;
    }
    public String getSuspensionState() {
        return null;
    }
    public boolean isScope() {
        return false;
    }
}
