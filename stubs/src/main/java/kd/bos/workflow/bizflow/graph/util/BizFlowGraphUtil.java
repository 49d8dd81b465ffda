// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bizflow.graph.util;

public class BizFlowGraphUtil {
    public static java.util.Map<Object, Boolean> checkPermission(kd.bos.permission.api.PermissionService p0, long p1, String p2, String p3, java.util.List<Object> p4) {
        return new java.util.HashMap<>();
    }
    public static String getAppId(String p0, String p1) {
        return null;
    }
    public static java.util.Map<String, kd.bos.workflow.bizflow.graph.model.CardBillInfo> getBillCardData(java.util.Map<String,java.util.List<kd.bos.workflow.bizflow.graph.model.BillRelation>> p0, java.util.Map<String,kd.bos.workflow.bizflow.graph.model.BillCardPlugin> p1, String p2, String p3) {
        return null;
    }
    public static <R>R getBillCardDataFields(java.util.Set<String> p0) {
        return null;
    }
    public static <R>R getBillRelationCardPlugin(java.util.Set<String> p0) {
        return null;
    }
    public static <R>R getCanNotReadFields(kd.bos.permission.api.PermissionService p0, long p1, String p2, String p3, java.util.List<Object> p4, boolean p5) {
        return null;
    }
    public static <R>R getConfigBoolean(Object p0, String p1) {
        return null;
    }
    public static <R>R getEntityPKType(String p0) {
        return null;
    }
    public static <R>R getExpressionWithCanNotReadFields(String p0, java.util.Set<String> p1) {
        return null;
    }
    public static <R>R getUniqueKey(String p0, String p1) {
        return null;
    }
    public static boolean isLongType(Object p0) {
        return false;
    }
}
