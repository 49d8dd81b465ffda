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
    @SuppressWarnings("unchecked")
    public <R>R getType() {
        return (R) type;
    }
    public Long getUserId() {
        return userId;
    }
    public <R>R getUserNameFormatter() {
        return null;
    }
    private String type;
    private Long userId;

    public void setType(String p0) {
        this.type = p0;
    }
    public void setUserId(Long p0) {
        this.userId = p0;
    }
}
