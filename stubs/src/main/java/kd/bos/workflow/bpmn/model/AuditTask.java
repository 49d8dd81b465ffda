// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

@SuppressWarnings("unchecked")
public class AuditTask extends kd.bos.workflow.bpmn.model.UserTask {
    private kd.bos.workflow.bpmn.model.AuditPointModel auditPointModel;
    private kd.bos.workflow.bpmn.model.AutoAudit autoAudit;
    private kd.bos.workflow.bpmn.model.BatchApproveModel batchApprove;
    private kd.bos.workflow.bpmn.model.BatchRejectModel batchReject;
    /** An add-sign node's message per language (node property addSignMsg). */
    private java.util.Map<String, String> addSignMsg;
    public <R>R getAddSignMsg() {
        return (R) addSignMsg;
    }
    public kd.bos.workflow.bpmn.model.AdvAppSchemeModel getAdvAppSchemeModel() {
        return advAppSchemeModel;
    }
    public kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel getAllowNextPersonSettingModel() {
        return super.getAllowNextPersonSettingModel();
    }
    /** The node's common audit comments (node property group auditCommentModel). */
    private kd.bos.workflow.bpmn.model.AuditCommentModel auditCommentModel;
    public kd.bos.workflow.bpmn.model.AuditCommentModel getAuditCommentModel() {
        return auditCommentModel;
    }
    public kd.bos.workflow.bpmn.model.AuditPointModel getAuditPointModel() {
        return auditPointModel;
    }
    public kd.bos.workflow.bpmn.model.AutoAudit getAutoAudit() {
        return autoAudit;
    }
    public <R>R getBatchApprove() {
        return (R) batchApprove;
    }
    public <R>R getBatchReject() {
        return (R) batchReject;
    }
    public kd.bos.workflow.bpmn.model.BillSetting getBillSetting() {
        return super.getBillSetting();
    }
    /** Node properties extendBtnsWhenMatch and extendBtns (the node panel's grid rows), given as the node's button model. */
    private boolean extendBtnsWhenMatch;
    private java.util.List<kd.bos.workflow.bpmn.model.ExtendBtn> extendBtns;
    public kd.bos.workflow.bpmn.model.BtnModel getBtnModel() {
        kd.bos.workflow.bpmn.model.BtnModel btnModel = new kd.bos.workflow.bpmn.model.BtnModel();
        btnModel.extendBtnsWhenMatch = extendBtnsWhenMatch;
        btnModel.extendBtns = extendBtns == null ? new java.util.ArrayList<>() : extendBtns;
        return btnModel;
    }
    /** How the node treats a single or an empty participant (node property participantStrategy). */
    private kd.bos.workflow.bpmn.model.ParticipantStrategy participantStrategy;
    public kd.bos.workflow.bpmn.model.ParticipantStrategy getParticipantStrategy() {
        return participantStrategy;
    }
    /** Node properties allowRejectAndGoBack, allowUploadProcAttach and mustWriteComment (false when absent). */
    private boolean allowRejectAndGoBack;
    private boolean allowUploadProcAttach;
    private boolean mustWriteComment;
    public boolean isAllowRejectAndGoBack() {
        return allowRejectAndGoBack;
    }
    public boolean isAllowUploadProcAttach() {
        return allowUploadProcAttach;
    }
    public boolean isCountersigned() {
        return countersigned;
    }
    private boolean dynamicReject;
    public boolean isDynamicReject() {
        return dynamicReject;
    }
    public void setDynamicReject(boolean dynamicReject) {
        this.dynamicReject = dynamicReject;
    }
    public boolean isMustWriteComment() {
        return mustWriteComment;
    }
    public <R>R setAuditPointModel(kd.bos.workflow.bpmn.model.AuditPointModel p0) {
        this.auditPointModel = p0;
        return null;
    }
    public <R>R setAutoAudit(kd.bos.workflow.bpmn.model.AutoAudit p0) {
        this.autoAudit = p0;
        return null;
    }
    public <R>R setBatchApprove(kd.bos.workflow.bpmn.model.BatchApproveModel p0) {
        this.batchApprove = p0;
        return null;
    }
    public <R>R setBatchReject(kd.bos.workflow.bpmn.model.BatchRejectModel p0) {
        this.batchReject = p0;
        return null;
    }
    private kd.bos.workflow.bpmn.model.AdvAppSchemeModel advAppSchemeModel;
    public void setAdvAppSchemeModel(kd.bos.workflow.bpmn.model.AdvAppSchemeModel p0) {
        this.advAppSchemeModel = p0;
    }
    private boolean countersigned;
    public void setCountersigned(boolean p0) {
        this.countersigned = p0;
    }
}
