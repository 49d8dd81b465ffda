// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.history;

public class HistoricActivityInstanceEntity {
    public <R>R getActivityId() {
        return null;
    }
    public String getBusinessKey() {
        return null;
    }
    public String getEntityNumber() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public Long getProcessDefinitionId() {
        return null;
    }
}
