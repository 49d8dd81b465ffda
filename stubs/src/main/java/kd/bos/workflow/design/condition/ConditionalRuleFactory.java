// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.design.condition;

public class ConditionalRuleFactory {
    /** The rule of the type: a plain one whose page setup leaves the page as the plugin made it. */
    public static kd.bos.workflow.design.condition.IConditionalRule getConditionalRule(String p0) {
        return new kd.bos.workflow.design.condition.IConditionalRule();
    }
}
