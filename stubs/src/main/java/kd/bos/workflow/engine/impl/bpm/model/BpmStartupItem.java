// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.bpm.model;

public class BpmStartupItem {
    public <R>R getBatchNumName() {
        return null;
    }
    public <R>R getBatchNumber() {
        return null;
    }
    public <R>R getCondShowText() {
        return null;
    }
    public <R>R getCondition() {
        return null;
    }
    public <R>R getConditionId() {
        return null;
    }
    public <R>R getEntityName() {
        return null;
    }
    public String getEntityNumber() {
        return null;
    }
    public String getEventName() {
        return null;
    }
    public <R>R getEventNumber() {
        return null;
    }
    public String getOperation() {
        return null;
    }
    public <R>R getProcessConfigId() {
        return null;
    }
    public <R>R getStartType() {
        return null;
    }
    public boolean isAllowStart() {
        return false;
    }
    public <R>R setAllowStart(boolean p0) {
        return null;
    }
    public <R>R setBatchNumName(String p0) {
        return null;
    }
    public <R>R setBatchNumber(String p0) {
        return null;
    }
    public <R>R setCondRuleDeleted(boolean p0) {
        return null;
    }
    public <R>R setCondition(String p0) {
        return null;
    }
    public <R>R setConditionId(Long p0) {
        return null;
    }
    public <R>R setEntityNumber(String p0) {
        return null;
    }
    public <R>R setEventName(String p0) {
        return null;
    }
    public <R>R setEventNumber(String p0) {
        return null;
    }
    public <R>R setOperation(String p0) {
        return null;
    }
    public <R>R setOperationValue(String p0) {
        return null;
    }
    public <R>R setProcDefId(Long p0) {
        return null;
    }
    public <R>R setProcessConfigId(Long p0) {
        return null;
    }
    public <R>R setStartType(String p0) {
        return null;
    }
}
