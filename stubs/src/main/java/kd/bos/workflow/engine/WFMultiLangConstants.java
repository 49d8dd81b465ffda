// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WFMultiLangConstants {
    public static <R>R getAbandonCauseSuccess() {
        return null;
    }
    public static <R>R getAllApprovalRecordName() {
        return null;
    }
    public static <R>R getApproveMsgTip() {
        return null;
    }
    public static <R>R getAutoConvert() {
        return null;
    }
    public static <R>R getBillDeleteMsg() {
        return null;
    }
    public static <R>R getBillNotExistTip() {
        return null;
    }
    public static <R>R getBillProcInstCompleteName() {
        return null;
    }
    public static <R>R getBillTaskSourceBillNotNull() {
        return null;
    }
    public static <R>R getCoTransferName() {
        return null;
    }
    public static <R>R getCoordinateMsgDefaultTip() {
        return null;
    }
    public static <R>R getCulcParticipant() {
        return null;
    }
    public static <R>R getCurrentParticipantName() {
        return null;
    }
    public static <R>R getFlowBillInfo() {
        return null;
    }
    public static <R>R getFlowChartName() {
        return null;
    }
    public static <R>R getForceRejectName() {
        return null;
    }
    public static <R>R getGroupDiscussName() {
        return null;
    }
    public static <R>R getIsNotTaskParticipant() {
        return null;
    }
    public static <R>R getManualDraw() {
        return null;
    }
    public static <R>R getManualPush() {
        return null;
    }
    public static <R>R getMessageTypeNotifyName() {
        return null;
    }
    public static <R>R getMessageTypeTodoName() {
        return null;
    }
    public static <R>R getNoDataSelectedTip() {
        return null;
    }
    public static <R>R getNodeBillNotNull() {
        return null;
    }
    public static <R>R getNodePropConfigInitErrorTip() {
        return null;
    }
    public static <R>R getNotAdminAppForOperation() {
        return null;
    }
    public static <R>R getNotAdminForOperation() {
        return null;
    }
    public static <R>R getNotAdminForOperationNew() {
        return null;
    }
    public static <R>R getNotSupportSign() {
        return null;
    }
    public static <R>R getOperationOverlengthTip() {
        return null;
    }
    public static <R>R getPreComputatorName() {
        return null;
    }
    public static <R>R getProcInstAbanName() {
        return null;
    }
    public static <R>R getProcInstCompleteName() {
        return null;
    }
    public static <R>R getProcInstStratName() {
        return null;
    }
    public static <R>R getProcessAbandonMsg() {
        return null;
    }
    public static <R>R getProcessDeleteMsg() {
        return null;
    }
    public static <R>R getProcessInstanceDeleteMsg() {
        return null;
    }
    public static String getProcessNodeNoInfo() {
        return null;
    }
    public static <R>R getReviewDiscussName() {
        return null;
    }
    public static <R>R getSentEvtInName() {
        return null;
    }
    public static <R>R getSentEvtInrejectName() {
        return null;
    }
    public static <R>R getSentEvtIntaskReceivedName() {
        return null;
    }
    public static <R>R getSentEvtOutName() {
        return null;
    }
    public static <R>R getSequenceFlowConfigInitErrorTip() {
        return null;
    }
    public static <R>R getTaskAlreadyDealName() {
        return null;
    }
    public static <R>R getTaskCoordinateMsgName() {
        return null;
    }
    public static <R>R getTaskIsForceRejectName() {
        return null;
    }
    public static <R>R getTaskReceiverName() {
        return null;
    }
    public static <R>R getTextAfterCoordinateCancel() {
        return null;
    }
    public static <R>R getTextAfterCoordinateReply() {
        return null;
    }
    public static <R>R getTextAfterCoordinateReq() {
        return null;
    }
    public static <R>R getTextAfterCreateTask() {
        return null;
    }
    public static <R>R getTextAfterTransferTask() {
        return null;
    }
    public static <R>R getTextWhenNodeLeaves() {
        return null;
    }
    public static <R>R getTextWhenNodeRun() {
        return null;
    }
    public static <R>R getTipsForRequestCoordinate() {
        return null;
    }
    public static <R>R getTitleAddSign() {
        return null;
    }
    public static <R>R getTitleAddSignSuccess() {
        return null;
    }
    public static <R>R getToDoTextName() {
        return null;
    }
    public static <R>R getUnConfigSourceEntityNumber() {
        return null;
    }
    public static <R>R getValueIsNotExpressionTip() {
        return null;
    }
    public static String getViewFlowChartErrorInfo() {
        return null;
    }
}
