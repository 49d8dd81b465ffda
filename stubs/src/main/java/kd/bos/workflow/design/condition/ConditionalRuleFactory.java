// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.design.condition;

public class ConditionalRuleFactory {
    /** The rule of the type: a plain one that hands the page's condition control its data. */
    public static kd.bos.workflow.design.condition.IConditionalRule getConditionalRule(String p0) {
        return new kd.bos.workflow.design.condition.IConditionalRule(p0);
    }
}
