// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.component.approvalrecord;

public class IApprovalRecordItem {
    public <R>R getActivityName() {
        return null;
    }
    public <R>R getAddSignMsg() {
        return null;
    }
    public <R>R getAssignee() {
        return null;
    }
    public <R>R getAttachments() {
        return null;
    }
    public String getMessage() {
        return null;
    }
    public <R>R getNodeType() {
        return null;
    }
    public <R>R getOpenId() {
        return null;
    }
    public <R>R getProcDefId() {
        return null;
    }
    public kd.bos.form.MessageBoxResult getResult() {
        return null;
    }
    public <R>R getSignature() {
        return null;
    }
    public <R>R getSubCrossTenantInfo() {
        return null;
    }
    public <R>R getSubactivityname() {
        return null;
    }
    public <R>R getTaskId() {
        return null;
    }
    public <R>R getTime() {
        return null;
    }
    public String getUserId() {
        return null;
    }
    public boolean isCoordinate() {
        return false;
    }
    public boolean isDelegate() {
        return false;
    }
    public boolean isShowTransferRecord() {
        return false;
    }
    public <R>R setMessage(Object p0) {
        return null;
    }
    public <R>R setUserId(long p0) {
        return null;
    }
}
