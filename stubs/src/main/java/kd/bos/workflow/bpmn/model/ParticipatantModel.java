// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class ParticipatantModel {
    public <R>R getDisplayInfo() {
        return null;
    }
    public java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl> getParticipant() {
        return null;
    }
    public boolean isAllowNoneParticipant() {
        return false;
    }
    public boolean isSkipNodeWithoutPart() {
        return false;
    }
    public <R>R setDisplayInfo(String p0) {
        return null;
    }
    public <R>R setDisplaySetting(boolean p0) {
        return null;
    }
    public <R>R setParticipant(java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl> p0) {
        return null;
    }
}
