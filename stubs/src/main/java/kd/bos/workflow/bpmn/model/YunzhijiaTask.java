// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class YunzhijiaTask extends kd.bos.workflow.bpmn.model.AuditTask {
    public kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel getAllowNextPersonSettingModel() {
        return super.getAllowNextPersonSettingModel();
    }
    public <R>R getBackToBackVote() {
        return null;
    }
    public <R>R getBusinessModel() {
        return null;
    }
    public kd.bos.workflow.bpmn.model.ParticipantStrategy getParticipantStrategy() {
        return super.getParticipantStrategy();
    }
}
