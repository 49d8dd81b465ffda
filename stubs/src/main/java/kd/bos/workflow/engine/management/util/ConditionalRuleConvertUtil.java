// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.management.util;

public class ConditionalRuleConvertUtil {
    public static <R>R conditionalRuleToJson(Object p0) {
        return null;
    }
    public static <R>R jsonToConditionalRuleModel(String p0) {
        return null;
    }
}
