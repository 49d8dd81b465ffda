// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.history;

public class HistoricActivityInstanceEntity {
    public <R>R getActivityId() {
        return null;
    }
    public <R>R getBusinessKey() {
        return null;
    }
    public <R>R getEntityNumber() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getProcessDefinitionId() {
        return null;
    }
}
