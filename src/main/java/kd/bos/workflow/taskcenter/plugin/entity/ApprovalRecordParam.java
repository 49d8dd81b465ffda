/*
 * Serializable set of flags and ids for the mobile approval record control. Every setter returns
 * this, so it can be filled in one chain, for example new
 * ApprovalRecordParam().setIsPC(false).setPageId(id). All fields are boxed and start as null, so
 * readers see an unset flag as null, not false.
 */
package kd.bos.workflow.taskcenter.plugin.entity;

import java.io.Serializable;

/**
 * 移动端审批记录控件的参数
 */
public class ApprovalRecordParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * hideMoreChat and hideChat are independent flags; nothing here ties one to the other.
     */
    private Boolean hideMoreChat;

    private Boolean hideChat;

    private Boolean isPC;

    private Boolean approvalIsNew;

    private String pageId;

    private Boolean isDDOrQYWX;

    /**
     * Process instance id; left null unless a caller sets it.
     */
    private Long procInstId;

    public Boolean getHideMoreChat() {
        return hideMoreChat;
    }

    public ApprovalRecordParam setHideMoreChat(Boolean hideMoreChat) {
        this.hideMoreChat = hideMoreChat;
        return this;
    }

    public Boolean getHideChat() {
        return hideChat;
    }

    public ApprovalRecordParam setHideChat(Boolean hideChat) {
        this.hideChat = hideChat;
        return this;
    }

    public Boolean getIsPC() {
        return isPC;
    }

    public ApprovalRecordParam setIsPC(Boolean isPC) {
        this.isPC = isPC;
        return this;
    }

    public Boolean getApprovalIsNew() {
        return approvalIsNew;
    }

    public ApprovalRecordParam setApprovalIsNew(Boolean approvalIsNew) {
        this.approvalIsNew = approvalIsNew;
        return this;
    }

    public String getPageId() {
        return pageId;
    }

    public ApprovalRecordParam setPageId(String pageId) {
        this.pageId = pageId;
        return this;
    }

    public Boolean getIsDDOrQYWX() {
        return isDDOrQYWX;
    }

    public ApprovalRecordParam setIsDDOrQYWX(Boolean isDDOrQYWX) {
        this.isDDOrQYWX = isDDOrQYWX;
        return this;
    }

    public Long getProcInstId() {
        return procInstId;
    }

    public ApprovalRecordParam setProcInstId(Long procInstId) {
        this.procInstId = procInstId;
        return this;
    }
}
