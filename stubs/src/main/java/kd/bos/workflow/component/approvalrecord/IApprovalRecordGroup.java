// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.component.approvalrecord;

public class IApprovalRecordGroup {
    public <R>R getActivityName() {
        return null;
    }
    public <R>R getChildren() {
        return null;
    }
    public <R>R getGroup() {
        return null;
    }
    public <R>R getGroupDecisionType() {
        return null;
    }
    public <R>R getThroughRule() {
        return null;
    }
}
