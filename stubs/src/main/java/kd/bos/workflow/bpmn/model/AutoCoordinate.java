// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class AutoCoordinate {
    public <R>R setParticipant(java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl> p0) {
        return null;
    }
    public <R>R setShowtext(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setSuggestion(String p0) {
        return null;
    }
}
