// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class DecisionOption {
    public <R>R getAuditType() {
        return null;
    }
    public <R>R getDecisionScene() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    private String number;
    public String getNumber() {
        return number;
    }
    public void setNumber(String p0) {
        this.number = p0;
    }
    public <R>R getPropertyValue(String p0) {
        return null;
    }
    public <R>R getRejectOptions() {
        return null;
    }
    public boolean isDefaultDecision() {
        return false;
    }
    public boolean isRejectPreNodeScene() {
        return false;
    }
    public boolean isRejectToParentProcessScene() {
        return false;
    }
    public <R>R setAuditType(String p0) {
        return null;
    }
    public <R>R setDecisionScene(String p0) {
        return null;
    }
    public <R>R setDefaultDecision(boolean p0) {
        return null;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setRejectOptions(Object p0) {
        return null;
    }
}
