// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.task;

public class ParticipantScope {
    public <R>R getBlackParticipantList() {
        return null;
    }
    public <R>R getIsAllowAddPerson() {
        return null;
    }
    public <R>R getIsPersonRangeOpen() {
        return null;
    }
    public <R>R getMustParticipantList() {
        return null;
    }
    public <R>R getPersonScopeHasData() {
        return null;
    }
    public <R>R getWhiteParticipantList() {
        return null;
    }
}
