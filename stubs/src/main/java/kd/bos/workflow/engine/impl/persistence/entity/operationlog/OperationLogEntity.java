// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.operationlog;

public class OperationLogEntity {
    public <R>R getNOpinion() {
        return null;
    }
    public <R>R getOwner() {
        return null;
    }
    public <R>R getOwnerId() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
}
