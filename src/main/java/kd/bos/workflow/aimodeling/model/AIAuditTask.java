package kd.bos.workflow.aimodeling.model;

import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;

/**
 * Audit task node. It inherits AIUserTask and adds the approval options; all boolean options start
 * false.
 */
public class AIAuditTask extends AIUserTask {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;
    /**
     * 是否允许会签
     */
    protected boolean countersigned;
    /**
     * 是否允许跳转
     */
    protected boolean jump;
    /**
     * 是否允许撤回
     */
    protected boolean recall;
    /**
     * 是否允许提交时上传流程附件
     */
    protected boolean allowUploadProcAttach;
    /**
     * 是否允许驳回，且可选择是回退处理、退回提交人处理
     */
    protected boolean allowRejectAndGoBack;

    /**
     * The comment lists default or one-click approval, but the value is a free string that is not
     * checked here.
     */
    protected String repeaterModel; // [默认/一键审批]

    protected boolean repeaterbtn;

    // 仅允许跳转至直接相连的节点
    protected boolean adjacentnodeonly;

    protected String customAuditMsg;// 审批意见框填写侧审批意见

    /**
     * Held as a String despite its flag-like name; nothing here parses it.
     */
    protected String useSameAuditMsg;// 会签节点是否使用相同的审批意见

    public AIAuditTask() {
        // Sets the node type. Subclasses such as AIJointAuditTask overwrite it after calling
        // super().
        this.type = "AuditTask";
    }

    /**
     * @return the countersigned
     */
    public boolean isCountersigned() {
        return this.countersigned;
    }

    /**
     * @param countersigned the countersigned to set
     */
    public void setCountersigned(boolean countersigned) {
        this.countersigned = countersigned;
    }

    /**
     * @return the repeaterModel
     */
    public String getRepeaterModel() {
        return this.repeaterModel;
    }

    /**
     * @param repeaterModel the repeaterModel to set
     */
    public void setRepeaterModel(String repeaterModel) {
        this.repeaterModel = repeaterModel;
    }

    /**
     * @return the repeaterbtn
     */
    public boolean isRepeaterbtn() {
        return this.repeaterbtn;
    }

    /**
     * @param repeaterbtn the repeaterbtn to set
     */
    public void setRepeaterbtn(boolean repeaterbtn) {
        this.repeaterbtn = repeaterbtn;
    }

    /**
     * @return the jump
     */
    public boolean isJump() {
        return this.jump;
    }

    /**
     * @param jump the jump to set
     */
    public void setJump(boolean jump) {
        this.jump = jump;
    }

    /**
     * @return the recall
     */
    public boolean isRecall() {
        return this.recall;
    }

    /**
     * @param recall the recall to set
     */
    public void setRecall(boolean recall) {
        this.recall = recall;
    }

    /**
     * @return the allowUploadProcAttach
     */
    public boolean isAllowUploadProcAttach() {
        return this.allowUploadProcAttach;
    }

    /**
     * @param allowUploadProcAttach the allowUploadProcAttach to set
     */
    public void setAllowUploadProcAttach(boolean allowUploadProcAttach) {
        this.allowUploadProcAttach = allowUploadProcAttach;
    }

    /**
     * @return the allowRejectAndGoBack
     */
    public boolean isAllowRejectAndGoBack() {
        return this.allowRejectAndGoBack;
    }

    /**
     * @param allowRejectAndGoBack the allowRejectAndGoBack to set
     */
    public void setAllowRejectAndGoBack(boolean allowRejectAndGoBack) {
        this.allowRejectAndGoBack = allowRejectAndGoBack;
    }

    /**
     * @return the adjacentnodeonly
     */
    public boolean isAdjacentnodeonly() {
        return this.adjacentnodeonly;
    }

    /**
     * @param adjacentnodeonly the adjacentnodeonly to set
     */
    public void setAdjacentnodeonly(boolean adjacentnodeonly) {
        this.adjacentnodeonly = adjacentnodeonly;
    }

    /**
     * @return the customAuditMsg
     */
    public String getCustomAuditMsg() {
        return this.customAuditMsg;
    }

    /**
     * @param customAuditMsg the customAuditMsg to set
     */
    public void setCustomAuditMsg(String customAuditMsg) {
        this.customAuditMsg = customAuditMsg;
    }

    /**
     * @return the useSameAuditMsg
     */
    public String getUseSameAuditMsg() {
        return this.useSameAuditMsg;
    }

    /**
     * @param useSameAuditMsg the useSameAuditMsg to set
     */
    public void setUseSameAuditMsg(String useSameAuditMsg) {
        this.useSameAuditMsg = useSameAuditMsg;
    }

    /**
     * 必须填写审批意见
     */
    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.AIAuditTask_mustWriteComment)
    protected boolean mustWriteComment;

    /**
     * @return the mustWriteComment
     */
    public boolean isMustWriteComment() {
        // In this class only this flag carries @FunctionParameter together with a description key.
        return this.mustWriteComment;
    }

    /**
     * @param mustWriteComment the mustWriteComment to set
     */
    public void setMustWriteComment(boolean mustWriteComment) {
        this.mustWriteComment = mustWriteComment;
    }

}
