// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

public class WFErrorCode {
    public static <R>R billPageAttributeConfigErrorForMetadataNotExist() {
        return null;
    }
    public static <R>R businessBizOperationError() {
        return null;
    }
    public static <R>R businessBizOperationValidateError() {
        return null;
    }
    public static <R>R businessBizOperationValidateError(String p0) {
        return null;
    }
    public static <R>R businessOperationError() {
        return null;
    }
    public static <R>R businessUnknowOperationError() {
        return null;
    }
    public static <R>R conditionParseError() {
        return null;
    }
    public static <R>R decisionOptionsNotExist() {
        return null;
    }
    public static <R>R emptyErrorCode() {
        return null;
    }
    public static kd.bos.exception.ErrorCode existsNotSameEntityMBSummaryError(String p0) {
        return new kd.bos.exception.ErrorCode();
    }
    public static kd.bos.exception.ErrorCode existsSameEntityMBSummaryError(String p0) {
        return new kd.bos.exception.ErrorCode();
    }
    public static <R>R getMainProcessFromBpmnModel() {
        return null;
    }
    public static <R>R getNextNodeErrorProcessDesigenEr() {
        return null;
    }
    public static <R>R licenseExceedLimitException() {
        return null;
    }
    public static <R>R processSuspend() {
        return null;
    }
    public static <R>R processSuspendSimple() {
        return null;
    }
    public static <R>R viewFlowchartBillIdError() {
        return null;
    }
    public static <R>R workflowEngineNotConfiguration() {
        return null;
    }
}
