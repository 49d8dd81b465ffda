// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

@SuppressWarnings("unchecked")
public class UserTask extends kd.bos.workflow.bpmn.model.Task {
    private boolean allowCoordinate;
    private kd.bos.workflow.bpmn.model.AutoCoordinateModel autoCoordinateModel;
    private kd.bos.workflow.bpmn.model.CirculateModel circulateModel;
    private kd.bos.workflow.bpmn.model.ExpireModel expireModel;
    private java.util.List<kd.bos.workflow.bpmn.model.MessageSendModel> inMsg;
    private java.util.List<kd.bos.workflow.bpmn.model.MessageSendModel> outMsg;
    private kd.bos.workflow.bpmn.model.ParticipatantModel participant;
    protected java.util.List<kd.bos.workflow.bpmn.model.DecisionOption> decisionOptions = new java.util.ArrayList<>();
    private kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel allowNextPersonSettingModel;
    public kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel getAllowNextPersonSettingModel() {
        return allowNextPersonSettingModel;
    }
    public kd.bos.workflow.bpmn.model.AutoCoordinateModel getAutoCoordinateModel() {
        return autoCoordinateModel;
    }
    /** The node's bill settings (node property billSetting). */
    private kd.bos.workflow.bpmn.model.BillSetting billSetting;
    public kd.bos.workflow.bpmn.model.BillSetting getBillSetting() {
        return billSetting;
    }
    public void setBillSetting(kd.bos.workflow.bpmn.model.BillSetting billSetting) {
        this.billSetting = billSetting;
    }
    /** Node property bizIdentifyKey. */
    private String bizIdentifyKey;
    public <R>R getBizIdentifyKey() {
        return (R) bizIdentifyKey;
    }
    public kd.bos.workflow.bpmn.model.CirculateModel getCirculateModel() {
        return circulateModel;
    }
    public java.util.List<kd.bos.workflow.bpmn.model.DecisionOption> getDecisionOptions() {
        return decisionOptions;
    }
    public void setDecisionOptions(java.util.List<kd.bos.workflow.bpmn.model.DecisionOption> p0) {
        this.decisionOptions = p0;
    }
    /** The node's bill entity (node property entityNumber). */
    private String entityNumber;
    public String getEntityNumber() {
        return entityNumber;
    }
    public kd.bos.workflow.bpmn.model.ExpireModel getExpireModel() {
        return expireModel;
    }
    @SuppressWarnings("unchecked")
    public <R>R getFloatLayerBillSummary() {
        return (R) floatLayerBillSummary;
    }
    public <R>R getInMsg() {
        return (R) inMsg;
    }
    public <R>R getOutMsg() {
        return (R) outMsg;
    }
    public kd.bos.workflow.bpmn.model.ParticipatantModel getParticipant() {
        return participant;
    }
    public <R>R getSubject() {
        return null;
    }
    /** The node's submit-remark settings (node property submitRemarkModel). */
    private kd.bos.workflow.bpmn.model.SubmitRemarkModel submitRemarkModel;
    public kd.bos.workflow.bpmn.model.SubmitRemarkModel getSubmitRemarkModel() {
        return submitRemarkModel;
    }
    public boolean isAllowCoordinate() {
        return allowCoordinate;
    }
    /** Whether the node's tasks may be transferred (node property allowTransfer). */
    private boolean allowTransfer;
    public boolean isAllowTransfer() {
        return allowTransfer;
    }
    public <R>R setAllowCoordinate(boolean p0) {
        this.allowCoordinate = p0;
        return null;
    }
    public <R>R setAutoCoordinateModel(kd.bos.workflow.bpmn.model.AutoCoordinateModel p0) {
        this.autoCoordinateModel = p0;
        return null;
    }
    public <R>R setCirculateModel(kd.bos.workflow.bpmn.model.CirculateModel p0) {
        this.circulateModel = p0;
        return null;
    }
    public <R>R setExpireModel(kd.bos.workflow.bpmn.model.ExpireModel p0) {
        this.expireModel = p0;
        return null;
    }
    public <R>R setInMsg(java.util.List<kd.bos.workflow.bpmn.model.MessageSendModel> p0) {
        this.inMsg = p0;
        return null;
    }
    public <R>R setOutMsg(java.util.List<kd.bos.workflow.bpmn.model.MessageSendModel> p0) {
        this.outMsg = p0;
        return null;
    }
    public <R>R setParticipant(kd.bos.workflow.bpmn.model.ParticipatantModel p0) {
        this.participant = p0;
        return null;
    }
    /** The number of the bill summary (wf_mbillsummary_cfg) the business-flow float layer shows. */
    private String floatLayerBillSummary;
    public void setFloatLayerBillSummary(String floatLayerBillSummary) {
        this.floatLayerBillSummary = floatLayerBillSummary;
    }
}
