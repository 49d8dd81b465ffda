// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bizflow.graph.util;

public class BizFlowGraphUtil {
    /** Whether the user may view each bill p4 of entity p3: the bills that exist, as with the cards. */
    public static java.util.Map<Object, Boolean> checkPermission(kd.bos.permission.api.PermissionService p0, long p1, String p2, String p3, java.util.List<Object> p4) {
        java.util.Map<Object, Boolean> result = new java.util.HashMap<>();
        for (Object id : p4) {
            result.put(id, kd.bos.stub.store.MemoryStore.findById(p3, id) != null);
        }
        return result;
    }
    public static String getAppId(String p0, String p1) {
        return p1;
    }
    public static java.util.Map<String, kd.bos.workflow.bizflow.graph.model.CardBillInfo> getBillCardData(java.util.Map<String,java.util.List<kd.bos.workflow.bizflow.graph.model.BillRelation>> p0, java.util.Map<String,kd.bos.workflow.bizflow.graph.model.BillCardPlugin> p1, String p2, String p3) {
        // Each relation's bill is its store row; the user may read the bills that exist.
        java.util.Map<String, kd.bos.workflow.bizflow.graph.model.CardBillInfo> result = new java.util.HashMap<>();
        for (java.util.List<kd.bos.workflow.bizflow.graph.model.BillRelation> relations : p0.values()) {
            for (kd.bos.workflow.bizflow.graph.model.BillRelation relation : relations) {
                kd.bos.dataentity.entity.DynamicObject bill = kd.bos.stub.store.MemoryStore.findById(relation.getEntityNumber(),
                    relation.getBusinessKey());
                result.put(relation.getUniqueKey(), new kd.bos.workflow.bizflow.graph.model.CardBillInfo(bill, bill != null));
            }
        }
        return result;
    }
    /** No card templates are configured: an empty map. */
    @SuppressWarnings("unchecked")
    public static <R>R getBillCardDataFields(java.util.Set<String> p0) {
        return (R) new java.util.HashMap<String, Object>();
    }
    /** No card plugins are registered: an empty map. */
    @SuppressWarnings("unchecked")
    public static <R>R getBillRelationCardPlugin(java.util.Set<String> p0) {
        return (R) new java.util.HashMap<String, Object>();
    }
    /** No field rules on the stand-in: no bill has fields the user may not read. */
    @SuppressWarnings("unchecked")
    public static <R>R getCanNotReadFields(kd.bos.permission.api.PermissionService p0, long p1, String p2, String p3, java.util.List<Object> p4, boolean p5) {
        return (R) new java.util.HashMap<Object, java.util.Set<String>>();
    }
    /** The flag p1 of the JSON config p0 (null when the config is empty or has no such key). */
    @SuppressWarnings("unchecked")
    public static <R>R getConfigBoolean(Object p0, String p1) {
        if (p0 == null || String.valueOf(p0).trim().isEmpty()) {
            return null;
        }
        return (R) com.alibaba.fastjson.JSON.parseObject(String.valueOf(p0)).getBoolean(p1);
    }
    /** The stand-in entities have long primary keys. */
    @SuppressWarnings("unchecked")
    public static <R>R getEntityPKType(String p0) {
        return (R) Long.class;
    }
    /** The expression as is: the stand-in knows no fields the user may not read. */
    @SuppressWarnings("unchecked")
    public static <R>R getExpressionWithCanNotReadFields(String p0, java.util.Set<String> p1) {
        return (R) p0;
    }
    @SuppressWarnings("unchecked")
    public static <R>R getUniqueKey(String p0, String p1) {
        return (R) (p0 + "_" + p1);
    }
    public static boolean isLongType(Object p0) {
        return p0 == Long.class || p0 == long.class;
    }
}
