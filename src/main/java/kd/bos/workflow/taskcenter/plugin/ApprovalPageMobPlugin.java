package kd.bos.workflow.taskcenter.plugin;

public class ApprovalPageMobPlugin {
}
