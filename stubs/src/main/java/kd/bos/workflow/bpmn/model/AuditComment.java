// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class AuditComment {
    public Long getBasedataid() {
        return null;
    }
    public <R>R getContent() {
        return null;
    }
    public String getDecision() {
        return null;
    }
    public boolean isDefaudit() {
        return false;
    }
}
