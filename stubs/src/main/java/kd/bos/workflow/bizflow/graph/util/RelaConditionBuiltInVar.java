// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bizflow.graph.util;

public class RelaConditionBuiltInVar {
    public static <R>R buildBreakBillFieldVar(String p0, String p1, String p2) {
        return null;
    }
    public static <R>R parseField(String p0) {
        return null;
    }
}
