// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ConditionalRuleEntityImpl extends kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity {
    public kd.bos.dataentity.entity.LocaleString getShowtext() {
        return null;
    }
}
