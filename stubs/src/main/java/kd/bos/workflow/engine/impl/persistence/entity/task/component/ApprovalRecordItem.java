// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task.component;

@SuppressWarnings("unchecked")
public class ApprovalRecordItem extends kd.bos.workflow.component.approvalrecord.IApprovalRecordItem {
    public <R>R getCoordInviteOpinion() {
        return (R) values.get("coordInviteOpinion");
    }
    public String getMessage() {
        Object v = values.get("message");
        return v == null ? null : String.valueOf(v);
    }
    public <R>R getOriginalMessage() {
        return (R) values.get("originalMessage");
    }
    public <R>R getProcInstId() {
        return (R) values.get("procInstId");
    }
    public <R>R getTrusteeOpenIds() {
        return (R) values.get("trusteeOpenIds");
    }
    public boolean isCallActivity() {
        return Boolean.TRUE.equals(values.get("callActivity"));
    }
    public <R>R setActivityName(String p0) {
        values.put("activityName", p0);
        return null;
    }
    public <R>R setAddSignMsg(String p0) {
        values.put("addSignMsg", p0);
        return null;
    }
    public <R>R setAssignee(String p0) {
        values.put("assignee", p0);
        return null;
    }
    public <R>R setAttachments(java.util.List<kd.bos.workflow.component.approvalrecord.ApprovalAttachmentInfo> p0) {
        values.put("attachments", p0);
        return null;
    }
    public <R>R setAvatar(String p0) {
        values.put("avatar", p0);
        return null;
    }
    public <R>R setCallActivity(Boolean p0) {
        values.put("callActivity", p0);
        return null;
    }
    public <R>R setCoordInviteOpinion(String p0) {
        values.put("coordInviteOpinion", p0);
        return null;
    }
    public <R>R setCoordinate(Boolean p0) {
        values.put("coordinate", p0);
        return null;
    }
    public <R>R setDecisionType(String p0) {
        values.put("decisionType", p0);
        return null;
    }
    public <R>R setDelegate(Boolean p0) {
        values.put("delegate", p0);
        return null;
    }
    public <R>R setHandleState(String p0) {
        values.put("handleState", p0);
        return null;
    }
    public <R>R setNodeType(String p0) {
        values.put("nodeType", p0);
        return null;
    }
    public <R>R setOpenId(String p0) {
        values.put("openId", p0);
        return null;
    }
    public <R>R setOriginalMessage(String p0) {
        values.put("originalMessage", p0);
        return null;
    }
    public <R>R setProcDefId(String p0) {
        values.put("procDefId", p0);
        return null;
    }
    public <R>R setProcInstId(String p0) {
        values.put("procInstId", p0);
        return null;
    }
    public <R>R setResult(String p0) {
        values.put("result", p0);
        return null;
    }
    public <R>R setShowTransferRecord(Boolean p0) {
        values.put("showTransferRecord", p0);
        return null;
    }
    public <R>R setSubCrossTenantInfo(String p0) {
        values.put("subCrossTenantInfo", p0);
        return null;
    }
    public <R>R setSubactivityname(String p0) {
        values.put("subactivityname", p0);
        return null;
    }
    public <R>R setTaskId(String p0) {
        values.put("taskId", p0);
        return null;
    }
    public <R>R setTime(String p0) {
        values.put("time", p0);
        return null;
    }
    /** The handler's picture address, user id as text, decision type and whether his name is shown whole (the approver dialog reads them). */
    public <R>R getAvatar() {
        return (R) values.get("avatar");
    }
    public <R>R getUserStr() {
        return (R) values.get("userStr");
    }
    public <R>R setUserStr(String p0) {
        values.put("userStr", p0);
        return null;
    }
    public <R>R getGroupDecisionType() {
        return (R) values.get("groupDecisionType");
    }
    public <R>R setGroupDecisionType(String p0) {
        values.put("groupDecisionType", p0);
        return null;
    }
    public boolean isShowUserNameFormat() {
        return Boolean.TRUE.equals(values.get("showUserNameFormat"));
    }
    public <R>R setShowUserNameFormat(Boolean p0) {
        values.put("showUserNameFormat", p0);
        return null;
    }
}
