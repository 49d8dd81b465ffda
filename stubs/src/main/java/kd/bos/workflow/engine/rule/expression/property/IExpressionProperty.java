// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.rule.expression.property;

public class IExpressionProperty {
    public <R>R getName() {
        return null;
    }
    public String getNumber() {
        return null;
    }
}
