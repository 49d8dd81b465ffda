// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

/** A node's participant strategy: its properties emptyParticipant and singleParticipant (false when absent). */
public class ParticipantStrategy {
    private boolean emptyParticipant;
    private boolean singleParticipant;
    public boolean isEmptyParticipant() {
        return emptyParticipant;
    }
    public boolean isSingleParticipant() {
        return singleParticipant;
    }
}
