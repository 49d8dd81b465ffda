package kd.bos.workflow.taskcenter.plugin.entity;

public class MobileApprovalRecordParam {
}
