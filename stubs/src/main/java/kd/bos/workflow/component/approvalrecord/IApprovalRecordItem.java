// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.component.approvalrecord;

@SuppressWarnings("unchecked")
public class IApprovalRecordItem {
    /** The values set, by property name. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();
    public <R>R getActivityName() {
        return (R) values.get("activityName");
    }
    public <R>R getAddSignMsg() {
        return (R) values.get("addSignMsg");
    }
    public <R>R getAssignee() {
        return (R) values.get("assignee");
    }
    public <R>R getAttachments() {
        return (R) values.get("attachments");
    }
    public String getMessage() {
        Object v = values.get("message");
        return v == null ? null : String.valueOf(v);
    }
    public <R>R getNodeType() {
        return (R) values.get("nodeType");
    }
    public <R>R getOpenId() {
        return (R) values.get("openId");
    }
    public <R>R getProcDefId() {
        return (R) values.get("procDefId");
    }
    public <R>R getResult() {
        return (R) values.get("result");
    }
    public <R>R getSignature() {
        return (R) values.get("signature");
    }
    public <R>R getSubCrossTenantInfo() {
        return (R) values.get("subCrossTenantInfo");
    }
    public <R>R getSubactivityname() {
        return (R) values.get("subactivityname");
    }
    public <R>R getTaskId() {
        return (R) values.get("taskId");
    }
    public <R>R getTime() {
        return (R) values.get("time");
    }
    public String getUserId() {
        Object v = values.get("userId");
        return v == null ? null : String.valueOf(v);
    }
    public boolean isCoordinate() {
        return Boolean.TRUE.equals(values.get("coordinate"));
    }
    public boolean isDelegate() {
        return Boolean.TRUE.equals(values.get("delegate"));
    }
    public boolean isShowTransferRecord() {
        return Boolean.TRUE.equals(values.get("showTransferRecord"));
    }
    public <R>R setMessage(Object p0) {
        values.put("message", p0);
        return null;
    }
    public <R>R setUserId(long p0) {
        values.put("userId", p0);
        return null;
    }
}
