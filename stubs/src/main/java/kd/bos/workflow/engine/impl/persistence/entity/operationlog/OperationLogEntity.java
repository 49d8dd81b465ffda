// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.operationlog;

@SuppressWarnings("unchecked")
public class OperationLogEntity {
    private kd.bos.dataentity.entity.ILocaleString nOpinion;
    private kd.bos.dataentity.entity.ILocaleString owner;
    private Long ownerId;
    private String type;
    public kd.bos.dataentity.entity.ILocaleString getNOpinion() {
        return nOpinion;
    }
    public kd.bos.dataentity.entity.ILocaleString getOwner() {
        return owner;
    }
    public <R>R getOwnerId() {
        return (R) ownerId;
    }
    public <R>R getType() {
        return (R) type;
    }
    public void setNOpinion(kd.bos.dataentity.entity.ILocaleString p0) {
        this.nOpinion = p0;
    }
    public void setOwner(kd.bos.dataentity.entity.ILocaleString p0) {
        this.owner = p0;
    }
    public void setOwnerId(Long p0) {
        this.ownerId = p0;
    }
    public void setType(String p0) {
        this.type = p0;
    }
}
