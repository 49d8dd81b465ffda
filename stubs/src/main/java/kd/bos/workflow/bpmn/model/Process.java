// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class Process extends kd.bos.workflow.bpmn.model.BaseElement {
    public <R>R addFlowElement(Object p0) {
        return null;
    }
    public kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel getAllowNextPersonSettingModel() {
        return null;
    }
    public <R>R getEntraBill() {
        return null;
    }
    public <R>R getEntraBillId() {
        return null;
    }
    public <R>R getEntraBillName() {
        return null;
    }
    public <R>R getFlowElement(String p0) {
        return null;
    }
    public <R>R getFlowElementList() {
        return null;
    }
    public <R>R getFlowElements() {
        return null;
    }
    public java.util.Map<String, kd.bos.workflow.domain.model.NodeForkJoinModel> getForkJoinModels() {
        return new java.util.HashMap<>();
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getMacros() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
    public <R>R getOrgUnitId() {
        return null;
    }
    public kd.bos.workflow.api.constants.ProcessType getProcessType() {
        return null;
    }
    public <R>R getStartItems() {
        return null;
    }
    public <R>R getVariables() {
        return null;
    }
    public <R>R removeFlowElement(String p0) {
        return null;
    }
    public <R>R setAutoAuditWhenSamePerson(Object p0) {
        return null;
    }
    public <R>R setEntraBill(Object p0) {
        return null;
    }
    public <R>R setEntraBillId(Object p0) {
        return null;
    }
    public <R>R setEntraBillName(Object p0) {
        return null;
    }
    public <R>R setName(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setProcessType(kd.bos.workflow.api.constants.ProcessType p0) {
        return null;
    }
    public <R>R setWithdrawProcInAuditing(Object p0) {
        return null;
    }
}
