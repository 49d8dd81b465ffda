// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class ConfirmCallBackListener {
    public ConfirmCallBackListener() {
    }
    public ConfirmCallBackListener(String p0) {
    }
    public ConfirmCallBackListener(String p0, String p1) {
    }
    public ConfirmCallBackListener(String p0, kd.bos.workflow.component.ApprovalRecord p1) {
    }
    public ConfirmCallBackListener(String p0, kd.bos.workflow.configurationcenter.WorkFlowConfigurationCenterPlugin p1) {
    }
    public ConfirmCallBackListener(String p0, kd.bos.workflow.design.migrate.plugin.WorkflowProcessImportPlugin p1) {
    }
    public ConfirmCallBackListener(String p0, kd.bos.workflow.design.proctpl.plugin.WorkflowProcTemplateListPlugin p1) {
    }
    public ConfirmCallBackListener(String p0, kd.bos.workflow.management.plugin.delegatesetting.WorkflowMultiDelegateSettingPlugin p1) {
    }
    public ConfirmCallBackListener(String p0, kd.bos.workflow.taskcenter.plugin.ApprovalPluginNew p1) {
    }
    public ConfirmCallBackListener(String p0, kd.bos.workflow.taskcenter.plugin.WfMobEditUscommentPlugin p1) {
    }
    public ConfirmCallBackListener(String p0, kd.bos.workflow.taskcenter.plugin.WfTaskRuleListPlugin p1) {
    }
}
