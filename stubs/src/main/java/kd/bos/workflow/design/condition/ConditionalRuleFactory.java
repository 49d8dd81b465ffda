// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.design.condition;

public class ConditionalRuleFactory {
    public static kd.bos.workflow.design.condition.IConditionalRule getConditionalRule(String p0) {
        return null;
    }
}
