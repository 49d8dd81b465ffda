// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.rule.expression.property;

public class ProcessMarcoExpressionProp {
    public <R>R getStructurenumber() {
        return null;
    }
}
