package kd.bos.workflow.taskcenter.plugin.validate;

public class IApprovalSubPlugin {
}
