// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

public class IdentityLinkEntity {
    public <R>R getOwnerId() {
        return null;
    }
    public <R>R getTaskId() {
        return null;
    }
    public <R>R getTransferOpinion() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
    public Long getUserId() {
        return null;
    }
    public <R>R getUserNameFormatter() {
        return null;
    }
}
