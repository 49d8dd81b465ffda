// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.workflow;

public class WorkflowServiceHelper {
    public static <R>R taskReminders(Long[] p0, kd.bos.dataentity.entity.ILocaleString p1) {
        return null;
    }
    public static <R>R viewFlowchartWithEntityNumber(String p0, Object p1, Object p2) {
        return null;
    }
    public static <R>R viewFlowchartWithEntityNumber(String p0, String p1, String p2, kd.bos.form.OpenStyle p3) {
        return null;
    }
}
