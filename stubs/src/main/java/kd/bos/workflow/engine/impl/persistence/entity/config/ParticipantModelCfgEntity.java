// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.config;

public class ParticipantModelCfgEntity {
    public <R>R getApplicationId() {
        return null;
    }
    public <R>R getAvatar() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
    public String getFormId() {
        return null;
    }
}
