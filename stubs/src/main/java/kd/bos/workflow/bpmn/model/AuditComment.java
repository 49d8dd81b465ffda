// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class AuditComment {
    private Long basedataid;
    private Object content;
    private String decision;
    private boolean defaudit;
    public Long getBasedataid() {
        return basedataid;
    }
    @SuppressWarnings("unchecked")
    public <R>R getContent() {
        return (R) content;
    }
    public String getDecision() {
        return decision;
    }
    public boolean isDefaudit() {
        return defaudit;
    }
    public void setBasedataid(Long p0) {
        this.basedataid = p0;
    }
    public void setContent(Object p0) {
        this.content = p0;
    }
    public void setDecision(String p0) {
        this.decision = p0;
    }
    public void setDefaudit(boolean p0) {
        this.defaudit = p0;
    }
}
