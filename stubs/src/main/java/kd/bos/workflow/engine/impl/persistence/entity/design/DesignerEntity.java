// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.design;

public class DesignerEntity {
    public String getEntityId() {
        return null;
    }
    public String getEntityNumber() {
        return null;
    }
    public String getNumber() {
        return null;
    }
    public <R>R getResourceId() {
        return null;
    }
}
