// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.diff.util;

public class BpmnDiffUtil {
    /** A new id for an element of the list property p0 (e.g. a message of outMsg). */
    @SuppressWarnings("unchecked")
    public static <R>R getListElementId(String p0) {
        return (R) (p0 + "_" + kd.bos.stub.store.MemoryStore.newId());
    }
    public static <R>R markAsIndependent(java.util.Map<String,Object> p0) {
        return null;
    }
    /** p0 new condition row ids, in ascending order. */
    @SuppressWarnings("unchecked")
    public static <R>R getOrderedConditionEntityIds(int p0) {
        java.util.List<String> ids = new java.util.ArrayList<>(p0);
        for (int i = 0; i < p0; i++) {
            ids.add(String.format("cond%012d", CONDITION_IDS.incrementAndGet()));
        }
        return (R) ids;
    }

    private static final java.util.concurrent.atomic.AtomicLong CONDITION_IDS = new java.util.concurrent.atomic.AtomicLong();
}
