// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util.condition;

public class ConditionUtil {
    public static <R>R getConInstKey(String p0, String p1) {
        return null;
    }
}
