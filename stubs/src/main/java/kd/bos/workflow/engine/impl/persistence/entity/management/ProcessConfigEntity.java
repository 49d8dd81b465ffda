// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ProcessConfigEntity {
    public <R>R getCondRuleId() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public java.util.Date getModifyDate() {
        return null;
    }
    public <R>R getProcDefId() {
        return null;
    }
    public <R>R getStartCondition() {
        return null;
    }
}
