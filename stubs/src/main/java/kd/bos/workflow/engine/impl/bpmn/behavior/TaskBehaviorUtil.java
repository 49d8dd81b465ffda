// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.bpmn.behavior;

public class TaskBehaviorUtil {
    public static <R>R buildNodeExdNumControlKey(String p0, String p1) {
        return null;
    }
    public static <R>R getTaskBillNo(Object p0, kd.bos.dataentity.entity.DynamicObject p1) {
        return null;
    }
    public static <R>R getValidateByAuditTypeForBillSetting(kd.bos.workflow.bpmn.model.BillSetting p0, String p1) {
        return null;
    }
}
