// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class DecisionOption {
    public String getAuditType() {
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
    public String getNumber() {
        return null;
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
    public <R>R setNumber(String p0) {
        return null;
    }
    public <R>R setRejectOptions(Object p0) {
        return null;
    }
}
