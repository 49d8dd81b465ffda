// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task.component;

public class ApprovalRecordItem extends kd.bos.workflow.component.approvalrecord.IApprovalRecordItem {
    public <R>R getCoordInviteOpinion() {
        return null;
    }
    public String getMessage() {
        return null;
    }
    public <R>R getOriginalMessage() {
        return null;
    }
    public <R>R getProcInstId() {
        return null;
    }
    public <R>R getTrusteeOpenIds() {
        return null;
    }
    public boolean isCallActivity() {
        return false;
    }
    public <R>R setActivityName(String p0) {
        return null;
    }
    public <R>R setAddSignMsg(String p0) {
        return null;
    }
    public <R>R setAssignee(String p0) {
        return null;
    }
    public <R>R setAttachments(java.util.List<kd.bos.workflow.component.approvalrecord.ApprovalAttachmentInfo> p0) {
        return null;
    }
    public <R>R setAvatar(String p0) {
        return null;
    }
    public <R>R setCallActivity(Boolean p0) {
        return null;
    }
    public <R>R setCoordInviteOpinion(String p0) {
        return null;
    }
    public <R>R setCoordinate(Boolean p0) {
        return null;
    }
    public <R>R setDecisionType(String p0) {
        return null;
    }
    public <R>R setDelegate(Boolean p0) {
        return null;
    }
    public <R>R setHandleState(String p0) {
        return null;
    }
    public <R>R setNodeType(String p0) {
        return null;
    }
    public <R>R setOpenId(String p0) {
        return null;
    }
    public <R>R setOriginalMessage(String p0) {
        return null;
    }
    public <R>R setProcDefId(String p0) {
        return null;
    }
    public <R>R setProcInstId(String p0) {
        return null;
    }
    public <R>R setResult(String p0) {
        return null;
    }
    public <R>R setShowTransferRecord(Boolean p0) {
        return null;
    }
    public <R>R setSubCrossTenantInfo(String p0) {
        return null;
    }
    public <R>R setSubactivityname(String p0) {
        return null;
    }
    public <R>R setTaskId(String p0) {
        return null;
    }
    public <R>R setTime(String p0) {
        return null;
    }
}
