// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.component.approvalrecord;

@SuppressWarnings("unchecked")
public class IApprovalRecordGroup {
    /** The values set, by property name. */
    protected final java.util.Map<String, Object> values = new java.util.HashMap<>();
    public <R>R getActivityName() {
        return (R) values.get("activityName");
    }
    public <R>R getChildren() {
        return (R) values.get("children");
    }
    public <R>R getGroup() {
        return (R) values.get("group");
    }
    public <R>R getGroupDecisionType() {
        return (R) values.get("groupDecisionType");
    }
    public <R>R getThroughRule() {
        return (R) values.get("throughRule");
    }
}
