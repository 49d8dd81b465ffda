// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.design;

public class AuditPointInstanceEntity {
    public <R>R getBusinessRule() {
        return null;
    }
    public <R>R getCheckResult() {
        return null;
    }
    public <R>R getDescription() {
        return null;
    }
    public <R>R getDescriptionExpression() {
        return null;
    }
    public kd.bos.dataentity.entity.ILocaleString getDisplayname() {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObject getDynamicObject() {
        return null;
    }
    public <R>R getFailedReason() {
        return null;
    }
    public <R>R getFailedReasonExpression() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
    public boolean isImmediately() {
        return false;
    }
    public boolean isNeedMark() {
        return false;
    }
    public boolean isNeedReason() {
        return false;
    }
    public <R>R setAssigneeId(Long p0) {
        return null;
    }
    public <R>R setAssigneeName(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setCheckResult(String p0) {
        return null;
    }
    public <R>R setDescription(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setFailedReason(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
}
