// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ProcessInfoEntity {
    public <R>R getProcdefId() {
        return null;
    }
    public kd.bos.workflow.api.constants.ProcessType getProcessType() {
        return null;
    }
    public <R>R getSchemeId() {
        return null;
    }
}
