package kd.bos.workflow.taskcenter.plugin;

/**
 * 移动端反馈页面
 */
public class FeedbackMobilePlugin extends ApprovalPluginNew {
}
