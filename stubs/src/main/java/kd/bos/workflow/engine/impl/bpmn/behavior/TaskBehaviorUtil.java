// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.bpmn.behavior;

public class TaskBehaviorUtil {
    public static <R>R buildNodeExdNumControlKey(String p0, String p1) {
        return null;
    }
    /**
     * The bill's number: the value in bill p1 of the bill number field of its entity (p0, the entity type or its number; the
     * field its bos_entityobject row names under billno), or null without a bill or such a field.
     */
    @SuppressWarnings("unchecked")
    public static <R>R getTaskBillNo(Object p0, kd.bos.dataentity.entity.DynamicObject p1) {
        kd.bos.entity.MainEntityType type = p0 instanceof kd.bos.entity.MainEntityType ? (kd.bos.entity.MainEntityType) p0
            : kd.bos.entity.EntityMetadataCache.getDataEntityType(p0 == null ? null : String.valueOf(p0));
        String field = type instanceof kd.bos.entity.BillEntityType ? ((kd.bos.entity.BillEntityType) type).getBillNo() : null;
        return p1 == null || field == null || !p1.containsProperty(field) ? null : (R) p1.getString(field);
    }
    /**
     * The node's validation operation(s) for the decision's audit type p1: an approval's (approve) operationWhenSubmit, a
     * reject's operationWhenReject; none for other types.
     */
    @SuppressWarnings("unchecked")
    public static <R>R getValidateByAuditTypeForBillSetting(kd.bos.workflow.bpmn.model.BillSetting p0, String p1) {
        if (p0 == null) {
            return null;
        }
        return (R) ("approve".equals(p1) ? p0.getOperationWhenSubmit() : "reject".equals(p1) ? p0.getOperationWhenReject() : null);
    }
}
