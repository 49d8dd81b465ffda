// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task;

/** One task handling log record (e.g. a transfer: from the owner to the assignee, with an opinion). */
public class TaskHandleLogEntity {
    private kd.bos.dataentity.entity.ILocaleString assigneeFormat;
    private Long assigneeid;
    private java.util.Date createDate;
    private kd.bos.dataentity.entity.ILocaleString opinion;
    private kd.bos.dataentity.entity.ILocaleString ownerFormat;
    private Long ownerId;

    public kd.bos.dataentity.entity.ILocaleString getAssigneeFormat() {
        return assigneeFormat;
    }
    public void setAssigneeFormat(kd.bos.dataentity.entity.ILocaleString p0) {
        this.assigneeFormat = p0;
    }
    public Long getAssigneeid() {
        return assigneeid;
    }
    public void setAssigneeid(Long p0) {
        this.assigneeid = p0;
    }
    public java.util.Date getCreateDate() {
        return createDate;
    }
    public void setCreateDate(java.util.Date p0) {
        this.createDate = p0;
    }
    public kd.bos.dataentity.entity.ILocaleString getOpinion() {
        return opinion;
    }
    public void setOpinion(kd.bos.dataentity.entity.ILocaleString p0) {
        this.opinion = p0;
    }
    public kd.bos.dataentity.entity.ILocaleString getOwnerFormat() {
        return ownerFormat;
    }
    public void setOwnerFormat(kd.bos.dataentity.entity.ILocaleString p0) {
        this.ownerFormat = p0;
    }
    public Long getOwnerId() {
        return ownerId;
    }
    public void setOwnerId(Long p0) {
        this.ownerId = p0;
    }
}
