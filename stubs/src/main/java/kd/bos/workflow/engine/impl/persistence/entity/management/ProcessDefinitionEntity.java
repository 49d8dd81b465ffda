// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ProcessDefinitionEntity extends kd.bos.workflow.engine.repository.ProcessDefinition {
    public <R>R getBizApp() {
        return null;
    }
    public <R>R getBusinessId() {
        return null;
    }
    public <R>R getEnable() {
        return null;
    }
    public <R>R getEntraBillId() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public String getKey() {
        return null;
    }
    public Long getOrgUnitId() {
        return null;
    }
    public <R>R getPrimarySubprocess() {
        return null;
    }
    public <R>R getResourceId() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
}
