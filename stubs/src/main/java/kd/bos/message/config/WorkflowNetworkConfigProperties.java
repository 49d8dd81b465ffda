// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.config;

public class WorkflowNetworkConfigProperties {
    public static <R>R getAfterHandleTaskUrl() {
        return null;
    }
    public static <R>R getAggregateBillUrl() {
        return null;
    }
    public static <R>R getBizTraceNoUrl() {
        return null;
    }
    public static <R>R getCalculateUserIdsUrl() {
        return null;
    }
    public static <R>R getCcsAtlasUrl() {
        return null;
    }
    public static <R>R getConditionUrl() {
        return null;
    }
    public static <R>R getCosmicAtlasUrl() {
        return null;
    }
    public static <R>R getExpirePluginUrl() {
        return null;
    }
    public static <R>R getExpireTimeUrl() {
        return null;
    }
    public static <R>R getFilterApprovalRecordUrl() {
        return null;
    }
    public static <R>R getFilterParticipantUrl() {
        return null;
    }
    public static <R>R getFormFlowRecordUrl() {
        return null;
    }
    public static <R>R getGetTargetBillUrl() {
        return null;
    }
    public static <R>R getJointAuditResultUrl() {
        return null;
    }
    public static <R>R getNotifyUrl() {
        return null;
    }
    public static <R>R getNotifyWithdrawUrl() {
        return null;
    }
    public static <R>R getParseBillSubjectUrl() {
        return null;
    }
    public static <R>R getRoleDimensionUrl() {
        return null;
    }
    public static <R>R getValidateUrl() {
        return null;
    }
    public static <R>R getWfAdminUrl() {
        return null;
    }
}
