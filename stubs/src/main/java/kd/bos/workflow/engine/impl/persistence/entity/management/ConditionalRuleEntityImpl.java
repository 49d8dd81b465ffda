// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ConditionalRuleEntityImpl extends kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity {
    public <R>R getExpression() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public kd.bos.dataentity.entity.LocaleString getShowtext() {
        return null;
    }
    public <R>R setExpression(String p0) {
        return null;
    }
    public <R>R setType(String p0) {
        return null;
    }
}
