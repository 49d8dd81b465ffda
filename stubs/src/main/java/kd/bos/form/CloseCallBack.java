// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class CloseCallBack {
    public CloseCallBack() {
    }
    public CloseCallBack(String p0, String p1) {
    }
    public CloseCallBack(kd.bos.form.plugin.AbstractFormPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.form.plugin.IFormPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.bpm.design.plugin.BpmModelListPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.configurationcenter.WorkFlowConfigurationCenterPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.batchsetting.plugin.WorkflowProcessBatchSettingPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.event.pluign.EventParticipantPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.AICreatorFormPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.AbstractWorkflowEventConfigurePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.AbstractWorkflowPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.MessageTplTitleContentPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.PartRelationPluginNew p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowAdvAppSchemePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowAllowNextPersonPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowAuditPointNodeControlPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowBasicInfoPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowBillListPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowCommonAuditCommentPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowDecisionPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowDesignerIDEPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowExpendConfigurePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowExtItfParameterPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowModelManagePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowMsgNotifyConfigurePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowNodeControlPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowParticantForExternalInterfacePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowParticipantConfigurePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowProcessVariablePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowRoleListPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowRolePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowTaskSubjectPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.WorkflowTripReqListPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.nodetemplatelibrary.ImportNodeTemplatePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.nodetemplatelibrary.NodeTemplateLibraryTablePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.nodetemplatelibrary.NodeTemplateLibraryTreePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.plugin.operation.WfTransferPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.proctpl.plugin.WorkflowProcTemplateListPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.design.proctpl.plugin.WorkflowProcTemplatePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.management.plugin.ApprovalPageTpl p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.management.plugin.BillSubjectModelPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.management.plugin.BpmBillFlowAttrSettingPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.management.plugin.WfBillSummaryMobCfg p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.management.plugin.WfShowEntryDetail p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.management.plugin.WorkflowManageCenterPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.management.plugin.basedatafiltertools.FilterDimemsionsPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.management.plugin.delegatesetting.DelegationProcDefPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.management.plugin.delegatesetting.WorkflowDelegateSettingListPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.management.plugin.delegatesetting.WorkflowDelegateSettingPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.management.plugin.delegatesetting.WorkflowMultiDelegateSettingPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.message.plugin.ShortMessageContentPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.monitor.plugin.WorkflowDeadLetterJobListPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.monitor.plugin.WorkflowOpenBills p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.monitor.plugin.WorkflowProcessInstancePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.monitor.plugin.WorkflowTaskMonitoringPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.monitor.plugin.worktransfer.WorkflowBatchTransferPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.runtime.plugin.WfAdminTreeListPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.runtime.plugin.WfAdminUserListPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.setting.plugin.WfExpressionExtEditPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.AddSignPagePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.ApprovalBillMobPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.ApprovalBillPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.ApprovalDealPageMobilePluginNew p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.ApprovalOpinionDetailMobPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.ApprovalPageAddSignPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.ApprovalPageAuditCommentPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.ApprovalPageBatchPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.ApprovalPageMobilePluginNew p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.ApprovalPagePluginNew p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.ApprovalParticipantChoosePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.ApprovalPluginNew p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.BatchTaskHandlePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.MessageCenterPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.TaskReminderPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.WfMobCommonAuditCommentPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.WfMobEditUscommentPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.WfTaskRuleListPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.data.WorkflowTCDataPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.data.WorkflowTCToHandlePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.rule.WfValExpressionPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.taskmodel.TaskHandlePageMobilePlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.udlayout.AbstractCommonApprovalOpinionsPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.udlayout.AbstractFullApprovalPageUDPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.udlayout.FloatCommonApprovalOpinionsPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.udlayout.TileCommonApprovalOpinionsPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.workflow.taskcenter.plugin.udlayout.WorkflowFloatPageUDPlugin p0, String p1) {
    }
    public String getActionId() {
        return null;
    }
    public <R>R getClassName() {
        return null;
    }
    public <R>R setActionId(String p0) {
        return null;
    }
    public <R>R setControlKey(String p0) {
        return null;
    }
}
