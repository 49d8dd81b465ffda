// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

/** A node's common audit comments: its properties auditComments and auditCommentWhenMatch. */
@SuppressWarnings("unchecked")
public class AuditCommentModel {
    private java.util.List<kd.bos.workflow.bpmn.model.AuditComment> auditComments;
    private boolean auditCommentWhenMatch;
    public <R>R getAuditComments() {
        return (R) auditComments;
    }
    public boolean isAuditCommentWhenMatch() {
        return auditCommentWhenMatch;
    }
}
