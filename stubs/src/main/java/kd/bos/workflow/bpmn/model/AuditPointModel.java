// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class AuditPointModel {
    private String auditPointTitle;
    public String getAuditPointTitle() {
        return auditPointTitle;
    }
    public <R>R getAuditPoints() {
        return null;
    }
    public boolean isAuditPointWhenMatch() {
        return false;
    }
    public void setAuditPointTitle(String p0) {
        this.auditPointTitle = p0;
    }
    public <R>R setAuditPointWhenMatch(boolean p0) {
        return null;
    }
    public <R>R setAuditPoints(java.util.List<kd.bos.workflow.bpmn.model.AuditPoint> p0) {
        return null;
    }
}
