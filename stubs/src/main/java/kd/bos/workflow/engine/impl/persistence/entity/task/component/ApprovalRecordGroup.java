// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task.component;

public class ApprovalRecordGroup extends kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup {
    public kd.bos.workflow.bpmn.model.CallActivity getCallActivity() {
        return null;
    }
    private boolean showAutoCoordinate;
    public boolean getShowAutoCoordinate() {
        return showAutoCoordinate;
    }
    public <R>R setActivityName(String p0) {
        return null;
    }
    public <R>R setChildren(java.util.List<kd.bos.workflow.component.approvalrecord.IApprovalRecordItem> p0) {
        return null;
    }
    public <R>R setGroup(String p0) {
        return null;
    }
    public <R>R setGroupDecisionType(String p0) {
        return null;
    }
    public <R>R setShowAutoCoordinate(Boolean p0) {
        return null;
    }
    public <R>R setThroughRule(String p0) {
        return null;
    }
}
