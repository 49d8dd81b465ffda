// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ConditionalRuleEntityImpl extends kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity {
    public kd.bos.dataentity.entity.LocaleString getShowtext() {
        kd.bos.dataentity.entity.ILocaleString text = super.getShowtext();
        return text == null || text instanceof kd.bos.dataentity.entity.LocaleString ? (kd.bos.dataentity.entity.LocaleString) text
            : kd.bos.dataentity.entity.LocaleString.fromMap(text);
    }
}
