package kd.bos.workflow.taskcenter.plugin;

/**
 * 移动端审批页面（旧版）
 */
public class ApprovalPageMobPlugin extends ApprovalPluginNew {
}
