// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.diff.util;

public class BpmnDiffUtil {
    public static <R>R getListElementId(String p0) {
        return null;
    }
    public static <R>R getOrderedConditionEntityIds(int p0) {
        return null;
    }
    public static <R>R markAsIndependent(java.util.Map<String,Object> p0) {
        return null;
    }
}
