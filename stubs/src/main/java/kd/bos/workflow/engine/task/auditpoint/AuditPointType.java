// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task.auditpoint;

public class AuditPointType {
    public static kd.bos.workflow.engine.task.auditpoint.AuditPointType MANUALCHECKS = new kd.bos.workflow.engine.task.auditpoint.AuditPointType("manualchecks");
    public static kd.bos.workflow.engine.task.auditpoint.AuditPointType TEXTREMINDER = new kd.bos.workflow.engine.task.auditpoint.AuditPointType("textreminder");
    private final String number;

    public AuditPointType() {
        this(null);
    }
    private AuditPointType(String number) {
        this.number = number;
    }
    @SuppressWarnings("unchecked")
    public <R>R getNumber() {
        return (R) number;
    }
}
