// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class ParticipantStrategy {
    public boolean isEmptyParticipant() {
        return false;
    }
    public boolean isSingleParticipant() {
        return false;
    }
}
