// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.model;

public class ApprovalHistoryRecord {
    public <R>R getGroupId() {
        return null;
    }
    public <R>R getTaskId() {
        return null;
    }
}
