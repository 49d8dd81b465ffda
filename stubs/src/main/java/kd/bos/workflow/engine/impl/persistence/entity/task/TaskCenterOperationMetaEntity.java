// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task;

public class TaskCenterOperationMetaEntity {
    public <R>R getId() {
        return null;
    }
    public <R>R getOperateparams() {
        return null;
    }
    public <R>R getOperationkey() {
        return null;
    }
    public <R>R setOperateparams(String p0) {
        return null;
    }
    public <R>R setOperationkey(String p0) {
        return null;
    }
}
