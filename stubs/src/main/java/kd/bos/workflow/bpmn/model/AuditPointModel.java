// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class AuditPointModel {
    private String auditPointTitle;
    private boolean auditPointWhenMatch;
    private java.util.List<kd.bos.workflow.bpmn.model.AuditPoint> auditPoints;

    public String getAuditPointTitle() {
        return auditPointTitle;
    }
    public java.util.List<kd.bos.workflow.bpmn.model.AuditPoint> getAuditPoints() {
        return auditPoints;
    }
    public boolean isAuditPointWhenMatch() {
        return auditPointWhenMatch;
    }
    public void setAuditPointTitle(String p0) {
        this.auditPointTitle = p0;
    }
    public void setAuditPointWhenMatch(boolean p0) {
        this.auditPointWhenMatch = p0;
    }
    public void setAuditPoints(java.util.List<kd.bos.workflow.bpmn.model.AuditPoint> p0) {
        this.auditPoints = p0;
    }
}
