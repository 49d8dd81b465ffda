// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

public class ProcessInfoEntity {
    public <R>R getProcdefId() {
        return null;
    }
    public String getProcessType() {
        return null;
    }
    public <R>R getSchemeId() {
        return null;
    }
}
