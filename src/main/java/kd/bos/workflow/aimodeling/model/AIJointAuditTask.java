package kd.bos.workflow.aimodeling.model;

import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;

/**
 * Joint audit node. It inherits every AIAuditTask option, but its constructor replaces the
 * parent's node type.
 */
public class AIJointAuditTask extends AIAuditTask {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    @FunctionIgnore
    @FunctionParameterDescription(FunctionEnum.AIJointAuditTask_businessModel)
    protected String businessModel;

    /**
     * Both percentages are doubles, and no range is enforced on either one.
     */
    protected double votePercentage;

    protected double passPercentage;

    @FunctionIgnore
    @FunctionParameterDescription(FunctionEnum.AIJointAuditTask_backToBackVote)
    protected boolean backToBackVote;

    /**
     * By the listed values, FixedQuantity goes with passfraction and PassPercentage goes with
     * passPercentage.
     */
    protected String passtype; // [FixedQuantity:固定数量,PassPercentage:通过百分比]

    /**
     * The count is held as a String, so numeric use needs parsing by the reader.
     */
    protected String passfraction; // 通过人数

    @FunctionIgnore
    @FunctionParameterDescription(FunctionEnum.AIJointAuditTask_signType)
    protected String signType;

    protected String customClassName; // 自定义会签票决结果判定类

    protected boolean noNeedCountersign;

    /**
     * Starts true, unlike the inherited flags.
     */
    protected boolean showThroughRules = true; // 是否显示定时通过规则属性

    /**
     * Starts as "initialization"; the only other listed value is "complete".
     */
    protected String throughRulesType = "initialization"; // 定时通过规则类型-initialization-初始化时定时通过/complete-完成时定时通过

    protected String rulesContent;

    public AIJointAuditTask() {
        super();
        // Runs after AIAuditTask sets "AuditTask", so this value is the one that remains.
        this.type = "YunzhijiaTask";
    }

    /**
     * @return the businessModel
     */
    public String getBusinessModel() {
        return this.businessModel;
    }

    /**
     * @param businessModel the businessModel to set
     */
    public void setBusinessModel(String businessModel) {
        this.businessModel = businessModel;
    }

    /**
     * @return the votePercentage
     */
    public double getVotePercentage() {
        return this.votePercentage;
    }

    /**
     * @param votePercentage the votePercentage to set
     */
    public void setVotePercentage(double votePercentage) {
        this.votePercentage = votePercentage;
    }

    /**
     * @return the passPercentage
     */
    public double getPassPercentage() {
        return this.passPercentage;
    }

    /**
     * @param passPercentage the passPercentage to set
     */
    public void setPassPercentage(double passPercentage) {
        this.passPercentage = passPercentage;
    }

    /**
     * @return the backToBackVote
     */
    public boolean isBackToBackVote() {
        return this.backToBackVote;
    }

    /**
     * @param backToBackVote the backToBackVote to set
     */
    public void setBackToBackVote(boolean backToBackVote) {
        this.backToBackVote = backToBackVote;
    }

    /**
     * @return the passtype
     */
    public String getPasstype() {
        return this.passtype;
    }

    /**
     * @param passtype the passtype to set
     */
    public void setPasstype(String passtype) {
        this.passtype = passtype;
    }

    /**
     * @return the passfraction
     */
    public String getPassfraction() {
        return this.passfraction;
    }

    /**
     * @param passfraction the passfraction to set
     */
    public void setPassfraction(String passfraction) {
        this.passfraction = passfraction;
    }

    /**
     * @return the signType
     */
    public String getSignType() {
        return this.signType;
    }

    /**
     * @param signType the signType to set
     */
    public void setSignType(String signType) {
        this.signType = signType;
    }

    /**
     * @return the customClassName
     */
    public String getCustomClassName() {
        return this.customClassName;
    }

    /**
     * @param customClassName the customClassName to set
     */
    public void setCustomClassName(String customClassName) {
        this.customClassName = customClassName;
    }

    /**
     * @return the noNeedCountersign
     */
    public boolean isNoNeedCountersign() {
        return this.noNeedCountersign;
    }

    /**
     * @param noNeedCountersign the noNeedCountersign to set
     */
    public void setNoNeedCountersign(boolean noNeedCountersign) {
        this.noNeedCountersign = noNeedCountersign;
    }

    /**
     * @return the showThroughRules
     */
    public boolean isShowThroughRules() {
        return this.showThroughRules;
    }

    /**
     * @param showThroughRules the showThroughRules to set
     */
    public void setShowThroughRules(boolean showThroughRules) {
        this.showThroughRules = showThroughRules;
    }

    /**
     * @return the throughRulesType
     */
    public String getThroughRulesType() {
        return this.throughRulesType;
    }

    /**
     * @param throughRulesType the throughRulesType to set
     */
    public void setThroughRulesType(String throughRulesType) {
        this.throughRulesType = throughRulesType;
    }

    /**
     * @return the rulesContent
     */
    public String getRulesContent() {
        return this.rulesContent;
    }

    /**
     * @param rulesContent the rulesContent to set
     */
    public void setRulesContent(String rulesContent) {
        this.rulesContent = rulesContent;
    }

}
