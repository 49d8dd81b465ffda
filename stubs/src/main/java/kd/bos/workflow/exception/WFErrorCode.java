// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

public class WFErrorCode {
    /** The bill page settings find no metadata of the page (%s: which page, e.g. the bill's form). */
    public static kd.bos.exception.ErrorCode billPageAttributeConfigErrorForMetadataNotExist() {
        return new kd.bos.exception.ErrorCode("billPageAttributeConfigErrorForMetadataNotExist", "%s的元数据不存在。");
    }
    public static kd.bos.exception.ErrorCode businessBizOperationError() {
        return new kd.bos.exception.ErrorCode("businessBizOperationError", "%s");
    }
    public static kd.bos.exception.ErrorCode businessBizOperationValidateError() {
        return new kd.bos.exception.ErrorCode("businessBizOperationValidateError", "%s");
    }
    public static <R>R businessBizOperationValidateError(String p0) {
        return null;
    }
    public static kd.bos.exception.ErrorCode businessOperationError() {
        return new kd.bos.exception.ErrorCode("businessOperationError", "%s");
    }
    public static kd.bos.exception.ErrorCode businessUnknowOperationError() {
        return new kd.bos.exception.ErrorCode("businessUnknowOperationError", "%s");
    }
    public static kd.bos.exception.ErrorCode conditionParseError() {
        return new kd.bos.exception.ErrorCode("conditionParseError", "%s");
    }
    /** The task's node has no decisions (thrown without arguments). */
    public static kd.bos.exception.ErrorCode decisionOptionsNotExist() {
        return new kd.bos.exception.ErrorCode("decisionOptionsNotExist", "决策项不存在。");
    }
    public static kd.bos.exception.ErrorCode emptyErrorCode() {
        return new kd.bos.exception.ErrorCode("emptyErrorCode", "%s");
    }
    /** The stored mobile bill summaries (numbers p0) of another bill or template. */
    public static kd.bos.exception.ErrorCode existsNotSameEntityMBSummaryError(String p0) {
        return new kd.bos.exception.ErrorCode("bos.wf.notSameEntityMobileBillSummaryCfgExist", p0);
    }
    /** The stored mobile bill summaries (numbers p0) of the same bill and template. */
    public static kd.bos.exception.ErrorCode existsSameEntityMBSummaryError(String p0) {
        return new kd.bos.exception.ErrorCode("bos.wf.sameEntityMobileBillSummaryCfgExist", p0);
    }
    public static kd.bos.exception.ErrorCode getMainProcessFromBpmnModel() {
        return new kd.bos.exception.ErrorCode("getMainProcessFromBpmnModel", "%s");
    }
    public static kd.bos.exception.ErrorCode getNextNodeErrorProcessDesigenEr() {
        return new kd.bos.exception.ErrorCode("getNextNodeErrorProcessDesigenEr", "%s");
    }
    public static kd.bos.exception.ErrorCode licenseExceedLimitException() {
        return new kd.bos.exception.ErrorCode("licenseExceedLimitException", "%s");
    }
    public static kd.bos.exception.ErrorCode processSuspend() {
        return new kd.bos.exception.ErrorCode("processSuspend", "%s");
    }
    public static kd.bos.exception.ErrorCode processSuspendSimple() {
        return new kd.bos.exception.ErrorCode("processSuspendSimple", "%s");
    }
    public static kd.bos.exception.ErrorCode viewFlowchartBillIdError() {
        return new kd.bos.exception.ErrorCode("viewFlowchartBillIdError", "%s");
    }
    public static kd.bos.exception.ErrorCode workflowEngineNotConfiguration() {
        return new kd.bos.exception.ErrorCode("workflowEngineNotConfiguration", "%s");
    }
}
