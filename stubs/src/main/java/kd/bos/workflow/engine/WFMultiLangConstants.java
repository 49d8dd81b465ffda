// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WFMultiLangConstants {
    public static String getAbandonCauseSuccess() {
        return null;
    }
    public static String getAllApprovalRecordName() {
        return null;
    }
    /** The default approval opinion. */
    public static String getApproveMsgTip() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("同意。", "WFMultiLangConstants_ApproveMsgTip", "bos-wf-engine");
    }
    public static String getAutoConvert() {
        return null;
    }
    public static String getBillDeleteMsg() {
        return null;
    }
    /** The tip for a bill that no longer exists. */
    public static String getBillNotExistTip() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("单据不存在，可能已被删除", "WFMultiLangConstants_12", "bos-wf-engine");
    }
    public static String getBillProcInstCompleteName() {
        return null;
    }
    public static String getBillTaskSourceBillNotNull() {
        return null;
    }
    public static String getCoTransferName() {
        return null;
    }
    /** The default coordination request text. */
    public static String getCoordinateMsgDefaultTip() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("请协助处理。", "WFMultiLangConstants_CoordinateMsgDefaultTip", "bos-wf-engine");
    }
    public static String getCulcParticipant() {
        return null;
    }
    public static String getCurrentParticipantName() {
        return null;
    }
    public static String getFlowBillInfo() {
        return null;
    }
    public static String getFlowChartName() {
        return null;
    }
    public static kd.bos.dataentity.entity.LocaleString getForceRejectName() {
        return new kd.bos.dataentity.entity.LocaleString("强制驳回");
    }
    public static String getGroupDiscussName() {
        return null;
    }
    /** The tip for a user who takes no part in the task. */
    public static String getIsNotTaskParticipant() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("您不是该任务的参与人，不能操作。", "WFMultiLangConstants_IsNotTaskParticipant", "bos-wf-engine");
    }
    public static String getManualDraw() {
        return null;
    }
    public static String getManualPush() {
        return null;
    }
    public static String getMessageTypeNotifyName() {
        return null;
    }
    public static String getMessageTypeTodoName() {
        return null;
    }
    public static String getNoDataSelectedTip() {
        return "请选择要执行的数据。";
    }
    public static String getNodeBillNotNull() {
        return null;
    }
    /** The tip for a node whose configuration page failed to load: node name, then number. */
    public static String getNodePropConfigInitErrorTip() {
        return "节点“%s”（%s）的配置加载失败。";
    }
    public static String getNotAdminAppForOperation() {
        return null;
    }
    public static String getNotAdminForOperation() {
        return null;
    }
    public static String getNotAdminForOperationNew() {
        return null;
    }
    public static String getNotSupportSign() {
        return null;
    }
    public static String getOperationOverlengthTip() {
        return null;
    }
    public static String getPreComputatorName() {
        return null;
    }
    public static String getProcInstAbanName() {
        return null;
    }
    public static String getProcInstCompleteName() {
        return null;
    }
    public static String getProcInstStratName() {
        return null;
    }
    public static String getProcessAbandonMsg() {
        return null;
    }
    public static String getProcessDeleteMsg() {
        return null;
    }
    public static String getProcessInstanceDeleteMsg() {
        return null;
    }
    public static String getProcessNodeNoInfo() {
        return null;
    }
    public static String getReviewDiscussName() {
        return null;
    }
    public static String getSentEvtInName() {
        return null;
    }
    public static String getSentEvtInrejectName() {
        return null;
    }
    public static String getSentEvtIntaskReceivedName() {
        return null;
    }
    public static String getSentEvtOutName() {
        return null;
    }
    /** The tip for a flow whose configuration page failed to load: its number. */
    public static String getSequenceFlowConfigInitErrorTip() {
        return "连线“%s”的配置加载失败。";
    }
    public static String getTaskAlreadyDealName() {
        return null;
    }
    public static String getTaskCoordinateMsgName() {
        return null;
    }
    public static String getTaskIsForceRejectName() {
        return null;
    }
    public static String getTaskReceiverName() {
        return null;
    }
    public static String getTextAfterCoordinateCancel() {
        return null;
    }
    public static String getTextAfterCoordinateReply() {
        return null;
    }
    public static String getTextAfterCoordinateReq() {
        return null;
    }
    public static String getTextAfterCreateTask() {
        return null;
    }
    public static String getTextAfterTransferTask() {
        return null;
    }
    public static String getTextWhenNodeLeaves() {
        return null;
    }
    public static String getTextWhenNodeRun() {
        return null;
    }
    public static String getTipsForRequestCoordinate() {
        return null;
    }
    public static String getTitleAddSign() {
        return null;
    }
    /** The notice after a done add-sign. */
    public static String getTitleAddSignSuccess() {
        return kd.bos.dataentity.resource.ResManager.loadKDString("加签成功。", "WFMultiLangConstants_TitleAddSignSuccess", "bos-wf-engine");
    }
    public static String getToDoTextName() {
        return null;
    }
    public static String getUnConfigSourceEntityNumber() {
        return null;
    }
    public static String getValueIsNotExpressionTip() {
        return null;
    }
    public static String getViewFlowChartErrorInfo() {
        return null;
    }
}
