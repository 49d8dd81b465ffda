// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

@SuppressWarnings("unchecked")
public class ParticipatantModel {
    private String displayInfo;
    private boolean displaySetting;
    private java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl> participant;
    public <R>R getDisplayInfo() {
        return (R) displayInfo;
    }
    public java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl> getParticipant() {
        return participant;
    }
    /** Participant properties allowNoneParticipant and skipNodeWithoutPart (false when absent). */
    private boolean allowNoneParticipant;
    private boolean skipNodeWithoutPart;
    public boolean isAllowNoneParticipant() {
        return allowNoneParticipant;
    }
    public boolean isSkipNodeWithoutPart() {
        return skipNodeWithoutPart;
    }
    public <R>R setDisplayInfo(String p0) {
        this.displayInfo = p0;
        return null;
    }
    public <R>R setDisplaySetting(boolean p0) {
        this.displaySetting = p0;
        return null;
    }
    public <R>R setParticipant(java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl> p0) {
        this.participant = p0;
        return null;
    }
    public boolean isDisplaySetting() {
        return displaySetting;
    }
}
