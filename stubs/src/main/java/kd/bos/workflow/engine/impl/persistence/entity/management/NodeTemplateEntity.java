// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class NodeTemplateEntity {
    public <R>R getBizIdentification() {
        return null;
    }
    public <R>R getDevelopmentType() {
        return null;
    }
    public String getEntityId() {
        return null;
    }
    public <R>R getGroup() {
        return null;
    }
    public <R>R getGroupId() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getModifyTime() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
    public String getProcessType() {
        return null;
    }
    private String properties;
    public String getProperties() {
        return properties;
    }
    public void setProperties(String p0) {
        this.properties = p0;
    }
    public <R>R getStencilType() {
        return null;
    }
}
