// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task.auditpoint;

public class AuditPointCheckResult {
    public static kd.bos.workflow.engine.task.auditpoint.AuditPointCheckResult APPROVE = new kd.bos.workflow.engine.task.auditpoint.AuditPointCheckResult("approve");
    public static kd.bos.workflow.engine.task.auditpoint.AuditPointCheckResult FAILED = new kd.bos.workflow.engine.task.auditpoint.AuditPointCheckResult("failed");
    public static kd.bos.workflow.engine.task.auditpoint.AuditPointCheckResult UNCONFIRMED = new kd.bos.workflow.engine.task.auditpoint.AuditPointCheckResult("unconfirmed");
    private final String number;

    public AuditPointCheckResult() {
        this(null);
    }
    private AuditPointCheckResult(String number) {
        this.number = number;
    }
    @SuppressWarnings("unchecked")
    public <R>R getNumber() {
        return (R) number;
    }
}
