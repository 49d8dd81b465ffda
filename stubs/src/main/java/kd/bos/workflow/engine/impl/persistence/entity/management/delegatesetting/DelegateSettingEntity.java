// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management.delegatesetting;

public class DelegateSettingEntity {
    public <R>R getAssignorId() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getTrusteeId() {
        return null;
    }
}
