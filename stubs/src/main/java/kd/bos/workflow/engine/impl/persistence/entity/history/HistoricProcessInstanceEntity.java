// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.history;

public class HistoricProcessInstanceEntity {
    public <R>R getBillNo() {
        return null;
    }
    public String getBusinessKey() {
        return null;
    }
    public <R>R getEndTime() {
        return null;
    }
    public <R>R getEndType() {
        return null;
    }
    public <R>R getEntitynumber() {
        return null;
    }
    public <R>R getId() {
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
    public <R>R getSuperProcessInstanceId() {
        return null;
    }
    public <R>R getTestingPlanId() {
        return null;
    }
}
