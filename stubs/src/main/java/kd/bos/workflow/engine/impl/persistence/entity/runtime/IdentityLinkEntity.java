// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

public class IdentityLinkEntity {
    @SuppressWarnings("unchecked")
    public <R>R getOwnerId() {
        return (R) ownerId;
    }
    @SuppressWarnings("unchecked")
    public <R>R getTaskId() {
        return (R) taskId;
    }
    @SuppressWarnings("unchecked")
    public <R>R getTransferOpinion() {
        return (R) transferOpinion;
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
    private Long ownerId;
    private Long taskId;
    private kd.bos.dataentity.entity.ILocaleString transferOpinion;

    public void setOwnerId(Long p0) {
        this.ownerId = p0;
    }
    public void setTaskId(Long p0) {
        this.taskId = p0;
    }
    public void setTransferOpinion(kd.bos.dataentity.entity.ILocaleString p0) {
        this.transferOpinion = p0;
    }

    public void setType(String p0) {
        this.type = p0;
    }
    public void setUserId(Long p0) {
        this.userId = p0;
    }
}
