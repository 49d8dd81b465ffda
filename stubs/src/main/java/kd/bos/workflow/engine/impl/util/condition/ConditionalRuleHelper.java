// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util.condition;

public class ConditionalRuleHelper {
    public static <R>R getConditionExpression(java.util.List<java.util.Map<String,Object>> p0) {
        return null;
    }
    /** The condition items are the rule's entry rows themselves. */
    @SuppressWarnings("unchecked")
    public static <R>R getConditionItems(java.util.List<java.util.Map<String,Object>> p0) {
        return (R) p0;
    }
    public static <R>R getEntryBillNumber(kd.bos.workflow.bpmn.model.Process p0, String p1, Object p2) {
        return null;
    }
    public static <R>R validateExpression(String p0, java.util.List<java.util.Map<String,Object>> p1) {
        return null;
    }
}
