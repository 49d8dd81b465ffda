// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class DynamicConfigSchemeEntity {
    public <R>R getConditionId() {
        return null;
    }
    public <R>R getConditionText() {
        return null;
    }
    public kd.bos.dataentity.entity.ILocaleString getDescription() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public java.util.Date getModifyDate() {
        return null;
    }
    public kd.bos.dataentity.entity.ILocaleString getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
    public <R>R getProcDefId() {
        return null;
    }
    public <R>R getState() {
        return null;
    }
    public boolean isAcquiescence() {
        return false;
    }
    public <R>R setDescription(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setName(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setNumber(String p0) {
        return null;
    }
    public <R>R setState(String p0) {
        return null;
    }
}
