// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.proctpl;

public class ProcTemplateEntity extends kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity {
    public <R>R getBizApp() {
        return null;
    }
    public <R>R getCategoryId() {
        return null;
    }
    public <R>R getDescription() {
        return null;
    }
    public <R>R getEntity() {
        return null;
    }
    public String getEntityNumber() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getIdentification() {
        return null;
    }
    public <R>R getLevel() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
    public <R>R getOrgId() {
        return null;
    }
    public <R>R getParentId() {
        return null;
    }
    public String getProcessType() {
        return null;
    }
    public <R>R getResourceId() {
        return null;
    }
    public boolean isEnable() {
        return false;
    }
    public boolean isPreset() {
        return false;
    }
}
