// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ParticipantModelEntity {
    public <R>R getBusinessOrgField() {
        return null;
    }
    public <R>R getDimensionField() {
        return null;
    }
    public <R>R getModelJsonPartId() {
        return null;
    }
    public String getProperty() {
        return null;
    }
    public <R>R getTaskActivityId() {
        return null;
    }
    public <R>R getValue() {
        return null;
    }
}
