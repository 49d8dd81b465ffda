package kd.bos.workflow.taskcenter.plugin.entity;

public class ApprovalRecordParam {
    public <R>R setHideMoreChat(boolean p0) {
        return null;
    }
}
