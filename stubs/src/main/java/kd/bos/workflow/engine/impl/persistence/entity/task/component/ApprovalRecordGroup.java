// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task.component;

@SuppressWarnings("unchecked")
public class ApprovalRecordGroup extends kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup {
    public kd.bos.workflow.bpmn.model.CallActivity getCallActivity() {
        return null;
    }
    public boolean getShowAutoCoordinate() {
        return Boolean.TRUE.equals(values.get("showAutoCoordinate"));
    }
    public <R>R setActivityName(String p0) {
        values.put("activityName", p0);
        return null;
    }
    public <R>R setChildren(java.util.List<kd.bos.workflow.component.approvalrecord.IApprovalRecordItem> p0) {
        values.put("children", p0);
        return null;
    }
    public <R>R setGroup(String p0) {
        values.put("group", p0);
        return null;
    }
    public <R>R setGroupDecisionType(String p0) {
        values.put("groupDecisionType", p0);
        return null;
    }
    public <R>R setShowAutoCoordinate(Boolean p0) {
        values.put("showAutoCoordinate", p0);
        return null;
    }
    public <R>R setThroughRule(String p0) {
        values.put("throughRule", p0);
        return null;
    }
}
