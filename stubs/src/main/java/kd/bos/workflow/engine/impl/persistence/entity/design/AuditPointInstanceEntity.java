// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.design;

/**
 * An audit point instance of a task: a wf_auditpointinstance row of the store (id, taskid, type,
 * displayname, description, checkresult, failedreason, immediately, needreason, needmark).
 */
public class AuditPointInstanceEntity {
    private kd.bos.dataentity.entity.DynamicObject row;

    public AuditPointInstanceEntity() {
        this(kd.bos.stub.store.MemoryStore.newRow("wf_auditpointinstance"));
    }
    public AuditPointInstanceEntity(kd.bos.dataentity.entity.DynamicObject row) {
        this.row = row;
    }
    private kd.bos.dataentity.entity.ILocaleString text(String field) {
        Object v = row.get(field);
        if (v == null || v instanceof kd.bos.dataentity.entity.ILocaleString) {
            return (kd.bos.dataentity.entity.ILocaleString) v;
        }
        return v instanceof java.util.Map ? kd.bos.dataentity.entity.LocaleString.fromMap(v)
            : new kd.bos.dataentity.entity.LocaleString(v.toString());
    }
    @SuppressWarnings("unchecked")
    public <R>R getBusinessRule() {
        return (R) row.get("businessrule");
    }
    @SuppressWarnings("unchecked")
    public <R>R getCheckResult() {
        return (R) row.getString("checkresult");
    }
    @SuppressWarnings("unchecked")
    public <R>R getDescription() {
        kd.bos.dataentity.entity.ILocaleString v = text("description");
        return (R) (v == null ? new kd.bos.dataentity.entity.LocaleString() : v);
    }
    @SuppressWarnings("unchecked")
    public <R>R getDescriptionExpression() {
        return (R) text("descriptionexpression");
    }
    public kd.bos.dataentity.entity.ILocaleString getDisplayname() {
        kd.bos.dataentity.entity.ILocaleString v = text("displayname");
        return v == null ? new kd.bos.dataentity.entity.LocaleString() : v;
    }
    public kd.bos.dataentity.entity.DynamicObject getDynamicObject() {
        return row;
    }
    @SuppressWarnings("unchecked")
    public <R>R getFailedReason() {
        kd.bos.dataentity.entity.ILocaleString v = text("failedreason");
        return (R) (v == null ? new kd.bos.dataentity.entity.LocaleString() : v);
    }
    @SuppressWarnings("unchecked")
    public <R>R getFailedReasonExpression() {
        return (R) text("failedreasonexpression");
    }
    @SuppressWarnings("unchecked")
    public <R>R getId() {
        return (R) row.getPkValue();
    }
    @SuppressWarnings("unchecked")
    public <R>R getType() {
        String type = row.getString("type");
        return (R) (type == null ? "" : type);
    }
    public boolean isImmediately() {
        return row.getBoolean("immediately");
    }
    public boolean isNeedMark() {
        return row.getBoolean("needmark");
    }
    public boolean isNeedReason() {
        return row.getBoolean("needreason");
    }
    public <R>R setAssigneeId(Long p0) {
        row.set("assigneeid", p0);
        return null;
    }
    public <R>R setAssigneeName(kd.bos.dataentity.entity.ILocaleString p0) {
        row.set("assigneename", p0);
        return null;
    }
    public <R>R setCheckResult(String p0) {
        row.set("checkresult", p0);
        return null;
    }
    public <R>R setDescription(kd.bos.dataentity.entity.ILocaleString p0) {
        row.set("description", p0);
        return null;
    }
    public <R>R setFailedReason(kd.bos.dataentity.entity.ILocaleString p0) {
        row.set("failedreason", p0);
        return null;
    }
}
