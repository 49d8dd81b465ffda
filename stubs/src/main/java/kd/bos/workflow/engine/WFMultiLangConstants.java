// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WFMultiLangConstants {
    public static String getAbandonCauseSuccess() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("废弃成功。", "WFMultiLangConstants_AbandonCauseSuccess", "bos-wf-engine");
    }
    public static String getAllApprovalRecordName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("全部审批记录", "WFMultiLangConstants_AllApprovalRecordName", "bos-wf-engine");
    }
    /** The default approval opinion. */
    public static String getApproveMsgTip() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("同意。", "WFMultiLangConstants_ApproveMsgTip", "bos-wf-engine");
    }
    public static String getAutoConvert() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("自动转换", "WFMultiLangConstants_AutoConvert", "bos-wf-engine");
    }
    public static String getBillDeleteMsg() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("删除单据", "WFMultiLangConstants_BillDeleteMsg", "bos-wf-engine");
    }
    /** The tip for a bill that no longer exists. */
    public static String getBillNotExistTip() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("单据不存在，可能已被删除", "WFMultiLangConstants_12", "bos-wf-engine");
    }
    public static String getBillProcInstCompleteName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("单据流程结束", "WFMultiLangConstants_BillProcInstCompleteName", "bos-wf-engine");
    }
    public static String getBillTaskSourceBillNotNull() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("请先设置单据任务的源单。", "WFMultiLangConstants_BillTaskSourceBillNotNull", "bos-wf-engine");
    }
    public static String getCoTransferName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("协办转交", "WFMultiLangConstants_CoTransferName", "bos-wf-engine");
    }
    /** The default coordination request text. */
    public static String getCoordinateMsgDefaultTip() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("请协助处理。", "WFMultiLangConstants_CoordinateMsgDefaultTip", "bos-wf-engine");
    }
    public static String getCulcParticipant() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("计算参与人", "WFMultiLangConstants_CulcParticipant", "bos-wf-engine");
    }
    public static String getCurrentParticipantName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("当前处理人本人", "WFMultiLangConstants_CurrentParticipantName", "bos-wf-engine");
    }
    public static String getFlowBillInfo() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("流程单据信息", "WFMultiLangConstants_FlowBillInfo", "bos-wf-engine");
    }
    public static String getFlowChartName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("查看流程图", "WFMultiLangConstants_FlowChartName", "bos-wf-engine");
    }
    public static kd.bos.dataentity.entity.LocaleString getForceRejectName() {
        return new kd.bos.dataentity.entity.LocaleString("强制驳回");
    }
    public static String getGroupDiscussName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("群聊讨论", "WFMultiLangConstants_GroupDiscussName", "bos-wf-engine");
    }
    /** The tip for a user who takes no part in the task. */
    public static String getIsNotTaskParticipant() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("您不是该任务的参与人，不能操作。", "WFMultiLangConstants_IsNotTaskParticipant", "bos-wf-engine");
    }
    public static String getManualDraw() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("手工选单", "WFMultiLangConstants_ManualDraw", "bos-wf-engine");
    }
    public static String getManualPush() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("手工下推", "WFMultiLangConstants_ManualPush", "bos-wf-engine");
    }
    public static String getMessageTypeNotifyName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("通知", "WFMultiLangConstants_MessageTypeNotifyName", "bos-wf-engine");
    }
    public static String getMessageTypeTodoName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("待办", "WFMultiLangConstants_MessageTypeTodoName", "bos-wf-engine");
    }
    public static String getNoDataSelectedTip() {
        return "请选择要执行的数据。";
    }
    public static String getNodeBillNotNull() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("请先设置节点的业务单据。", "WFMultiLangConstants_NodeBillNotNull", "bos-wf-engine");
    }
    /** The tip for a node whose configuration page failed to load: node name, then number. */
    public static String getNodePropConfigInitErrorTip() {
        return "节点“%s”（%s）的配置加载失败。";
    }
    public static String getNotAdminAppForOperation() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("您不是该应用的流程管理员，不能操作。", "WFMultiLangConstants_NotAdminAppForOperation", "bos-wf-engine");
    }
    public static String getNotAdminForOperation() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("您不是流程管理员，不能操作。", "WFMultiLangConstants_NotAdminForOperation", "bos-wf-engine");
    }
    public static String getNotAdminForOperationNew() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("您没有该流程所属组织或应用的管理权限，不能操作。", "WFMultiLangConstants_NotAdminForOperationNew", "bos-wf-engine");
    }
    public static String getNotSupportSign() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("移动端暂不支持签名，请到PC端处理。", "WFMultiLangConstants_NotSupportSign", "bos-wf-engine");
    }
    public static String getOperationOverlengthTip() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("所选操作超出长度，超出的部分未保存。", "WFMultiLangConstants_OperationOverlengthTip", "bos-wf-engine");
    }
    public static String getPreComputatorName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("流程预测", "WFMultiLangConstants_PreComputatorName", "bos-wf-engine");
    }
    public static String getProcInstAbanName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("流程废弃", "WFMultiLangConstants_ProcInstAbanName", "bos-wf-engine");
    }
    public static String getProcInstCompleteName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("流程结束", "WFMultiLangConstants_ProcInstCompleteName", "bos-wf-engine");
    }
    public static String getProcInstStratName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("流程启动", "WFMultiLangConstants_ProcInstStratName", "bos-wf-engine");
    }
    public static String getProcessAbandonMsg() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("废弃流程", "WFMultiLangConstants_ProcessAbandonMsg", "bos-wf-engine");
    }
    public static String getProcessDeleteMsg() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("删除流程", "WFMultiLangConstants_ProcessDeleteMsg", "bos-wf-engine");
    }
    public static String getProcessInstanceDeleteMsg() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("删除流程实例", "WFMultiLangConstants_ProcessInstanceDeleteMsg", "bos-wf-engine");
    }
    public static String getProcessNodeNoInfo() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("未找到流程的节点信息。", "WFMultiLangConstants_ProcessNodeNoInfo", "bos-wf-engine");
    }
    public static String getReviewDiscussName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("评审讨论", "WFMultiLangConstants_ReviewDiscussName", "bos-wf-engine");
    }
    public static String getSentEvtInName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("进入节点时", "WFMultiLangConstants_SentEvtInName", "bos-wf-engine");
    }
    public static String getSentEvtInrejectName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("驳回进入节点时", "WFMultiLangConstants_SentEvtInrejectName", "bos-wf-engine");
    }
    public static String getSentEvtIntaskReceivedName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("接收任务时", "WFMultiLangConstants_SentEvtIntaskReceivedName", "bos-wf-engine");
    }
    public static String getSentEvtOutName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("离开节点时", "WFMultiLangConstants_SentEvtOutName", "bos-wf-engine");
    }
    /** The tip for a flow whose configuration page failed to load: its number. */
    public static String getSequenceFlowConfigInitErrorTip() {
        return "连线“%s”的配置加载失败。";
    }
    public static String getTaskAlreadyDealName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("该任务已被处理。", "WFMultiLangConstants_TaskAlreadyDealName", "bos-wf-engine");
    }
    public static String getTaskCoordinateMsgName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("请填写协办意见。", "WFMultiLangConstants_TaskCoordinateMsgName", "bos-wf-engine");
    }
    public static String getTaskIsForceRejectName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("该任务已被强制驳回。", "WFMultiLangConstants_TaskIsForceRejectName", "bos-wf-engine");
    }
    public static String getTaskReceiverName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("接收任务人本人", "WFMultiLangConstants_TaskReceiverName", "bos-wf-engine");
    }
    public static String getTextAfterCoordinateCancel() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("取消协办后", "WFMultiLangConstants_TextAfterCoordinateCancel", "bos-wf-engine");
    }
    public static String getTextAfterCoordinateReply() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("协办回复后", "WFMultiLangConstants_TextAfterCoordinateReply", "bos-wf-engine");
    }
    public static String getTextAfterCoordinateReq() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("发起协办后", "WFMultiLangConstants_TextAfterCoordinateReq", "bos-wf-engine");
    }
    public static String getTextAfterCreateTask() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("任务创建后", "WFMultiLangConstants_TextAfterCreateTask", "bos-wf-engine");
    }
    public static String getTextAfterTransferTask() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("任务转交后", "WFMultiLangConstants_TextAfterTransferTask", "bos-wf-engine");
    }
    public static String getTextWhenNodeLeaves() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("节点离开时", "WFMultiLangConstants_TextWhenNodeLeaves", "bos-wf-engine");
    }
    public static String getTextWhenNodeRun() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("节点运行时", "WFMultiLangConstants_TextWhenNodeRun", "bos-wf-engine");
    }
    public static String getTipsForRequestCoordinate() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("请您协助处理。", "WFMultiLangConstants_TipsForRequestCoordinate", "bos-wf-engine");
    }
    public static String getTitleAddSign() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("加签", "WFMultiLangConstants_TitleAddSign", "bos-wf-engine");
    }
    /** The notice after a done add-sign. */
    public static String getTitleAddSignSuccess() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("加签成功。", "WFMultiLangConstants_TitleAddSignSuccess", "bos-wf-engine");
    }
    public static String getToDoTextName() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("待定", "WFMultiLangConstants_ToDoTextName", "bos-wf-engine");
    }
    public static String getUnConfigSourceEntityNumber() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("请先为单据任务设置业务表单。", "WFMultiLangConstants_UnConfigSourceEntityNumber", "bos-wf-engine");
    }
    public static String getValueIsNotExpressionTip() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("当前值不是表达式。", "WFMultiLangConstants_ValueIsNotExpressionTip", "bos-wf-engine");
    }
    public static String getViewFlowChartErrorInfo() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("查看流程图失败：%s", "WFMultiLangConstants_ViewFlowChartErrorInfo", "bos-wf-engine");
    }
}
