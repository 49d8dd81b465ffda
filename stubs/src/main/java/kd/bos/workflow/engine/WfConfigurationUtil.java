// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

@SuppressWarnings("unchecked")
public class WfConfigurationUtil {
    public static boolean canUseAutoTesting() {
        return false;
    }
    public static boolean canViewChartWithoutSubmit() {
        return false;
    }
    public static boolean closeDimensionRecord() {
        return false;
    }
    public static boolean disablePreComputeParticipantPosition() {
        return false;
    }
    public static boolean enableCallActivityMultiInstances() {
        return false;
    }
    /** Common comments from basedata (configuration value workflow.config.enableGetCommentFromBasedata, off by default). */
    public static boolean enableGetCommentFromBasedata() {
        return Boolean.parseBoolean(kd.bos.stub.launcher.Settings.get("workflow.config.enableGetCommentFromBasedata", "false"));
    }
    public static Boolean enableSeparateStorage() {
        return Boolean.FALSE;
    }
    /** The default add-sign node name (configuration value workflow.config.addSignName). */
    @SuppressWarnings("unchecked")
    public static <R>R getAddSignNameLocaleString() {
        return (R) new kd.bos.dataentity.entity.LocaleString(kd.bos.stub.launcher.Settings.get("workflow.config.addSignName", "加签审批"));
    }
    /** The deepest data-admin group level (configuration value workflow.config.adminGroupMaxLevel). */
    public static int getAdminGroupMaxLevel() {
        return Integer.parseInt(kd.bos.stub.launcher.Settings.get("workflow.config.adminGroupMaxLevel", "10"));
    }
    public static <R>R getAssignFormIdForMob() {
        return null;
    }
    /** The most batch reminders a user may send a day (configuration value workflow.config.batchRemindLimit). */
    public static <R>R getBatchRemindLimit() {
        return (R) Integer.valueOf(kd.bos.stub.launcher.Settings.getInt("workflow.config.batchRemindLimit", 10));
    }
    /** Whether the predicted participants start selected (configuration value workflow.config.choosePerson, on by default). */
    @SuppressWarnings("unchecked")
    public static <R>R getChoosePerson() {
        return (R) Boolean.valueOf(kd.bos.stub.launcher.Settings.get("workflow.config.choosePerson", "true"));
    }
    /** Configuration-center value workflow.config.circulationName: what the circulation of a task is called. */
    public static String getCirculationName() {
        return kd.bos.stub.launcher.Settings.get("workflow.config.circulationName", "传阅");
    }
    public static <R>R getCirculationNameFromConfigCenter() {
        return null;
    }
    /** Configuration-center value workflow.config.closePageAfterSubmitTask (default true). */
    public static boolean getClosePageAfterSubmitTask() {
        return Boolean.parseBoolean(kd.bos.stub.launcher.Settings.get("workflow.config.closePageAfterSubmitTask", "true"));
    }
    /** The configuration center's value of the key: its wf_confcenter row's value (as the pages store it), else the launcher setting. */
    public static <R>R getConfigCenterVal(String p0) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = kd.bos.stub.store.MemoryStore.find("wf_confcenter",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("key", "=", p0)});
        return (R) (rows.isEmpty() ? kd.bos.stub.launcher.Settings.get(p0) : rows.get(0).getString("value"));
    }
    /** Stores the configuration center's value of the key as its wf_confcenter row (the one of the key, else a new one), as getConfigCenterVal reads it. */
    public static void putConfigCenterVal(String key, String value) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = kd.bos.stub.store.MemoryStore.find("wf_confcenter",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("key", "=", key)});
        kd.bos.dataentity.entity.DynamicObject row = rows.isEmpty() ? kd.bos.stub.store.MemoryStore.newRow("wf_confcenter") : rows.get(0);
        row.set("key", key);
        row.set("value", value);
        kd.bos.stub.store.MemoryStore.save("wf_confcenter", row);
    }
    /** The most participants one may pick (configuration value workflow.config.choosePersonSize). */
    public static int getConfigChoosePersonSize() {
        return Integer.parseInt(kd.bos.stub.launcher.Settings.get("workflow.config.choosePersonSize", "100"));
    }
    /** The most people one may circulate a task to (configuration value workflow.config.circulateLimit). */
    @SuppressWarnings("unchecked")
    public static <R>R getConfigCirculateLimit() {
        return (R) Integer.valueOf(kd.bos.stub.launcher.Settings.get("workflow.config.circulateLimit", "100"));
    }
    public static <R>R getConfigValue(String p0) {
        return (R) kd.bos.stub.launcher.Settings.get(p0);
    }
    public static String getCoordinateName() {
        return kd.bos.stub.launcher.Settings.get("workflow.config.coordinateName", "协办");
    }
    public static <R>R getCustomApprovalRecordClass() {
        return null;
    }
    public static <R>R getDefaultViewMode() {
        return null;
    }
    public static <R>R getEcoMainEid(String p0, String p1, Object p2) {
        return null;
    }
    public static <R>R getJsonValueFromConfCenter(String p0, String p1) {
        return null;
    }
    /** The light app of the channel (configuration value workflow.config.&lt;channel&gt;.&lt;app&gt;.appId). */
    @SuppressWarnings("unchecked")
    public static <R>R getLightAppId(String p0, String p1, Object p2) {
        return (R) kd.bos.stub.launcher.Settings.get("workflow.config." + p0 + "." + p1 + ".appId");
    }
    /** Its secret (configuration value workflow.config.&lt;channel&gt;.&lt;app&gt;.appSecret). */
    @SuppressWarnings("unchecked")
    public static <R>R getLightAppSecret(String p0, String p1, Object p2) {
        return (R) kd.bos.stub.launcher.Settings.get("workflow.config." + p0 + "." + p1 + ".appSecret");
    }
    public static boolean getMBillSummaryIsEdit() {
        return false;
    }
    public static boolean getMBillSummaryIsSupportExtendBtns() {
        return false;
    }
    /** The most tasks handled at once before a batch goes to a background job (workflow.config.maxBatchDealCount). */
    @SuppressWarnings("unchecked")
    public static <R>R getMaxBatchDealCount() {
        return (R) Integer.valueOf(kd.bos.stub.launcher.Settings.get("workflow.config.maxBatchDealCount", "100"));
    }
    /** The most tasks completed synchronously (workflow.config.maxSyncCompleteTaskCount). */
    public static Integer getMaxSyncCompleteTaskCount() {
        return Integer.valueOf(kd.bos.stub.launcher.Settings.get("workflow.config.maxSyncCompleteTaskCount", "20"));
    }
    public static int getMaximumOfPksInPageCache() {
        return 0;
    }
    /** Configuration-center value workflow.config.nextNodePrecomputation (default false). */
    public static boolean getNextNodePrecomputation() {
        return Boolean.parseBoolean(kd.bos.stub.launcher.Settings.get("workflow.config.nextNodePrecomputation", "false"));
    }
    public static boolean getReturnToYjzTodo() {
        return false;
    }
    /** Configuration-center value workflow.config.showTabFeedback (default true): whether the pages show the feedback tab. */
    @SuppressWarnings("unchecked")
    public static <R>R getShowTabFeedback() {
        return (R) Boolean.valueOf(kd.bos.stub.launcher.Settings.get("workflow.config.showTabFeedback", "true"));
    }
    public static boolean getSuspectRepeatWorkFlowCtrl() {
        return false;
    }
    /** Configuration-center value workflow.config.transferName: what the transfer of a task is called. */
    public static String getTransferName() {
        return kd.bos.stub.launcher.Settings.get("workflow.config.transferName", "转交");
    }
    /** Configuration-center value workflow.config.urgeName: what a reminder is called. */
    public static String getUrgeName() {
        return kd.bos.stub.launcher.Settings.get("workflow.config.urgeName", "催办");
    }
    public static <R>R getWorkflowExtPropertyAddIdSet() {
        return null;
    }
    /** Configuration-center value workflow.processKeyMaxLength (launcher settings), 50 when absent. */
    public static Integer getWorkflowProcessKeyMaxLength() {
        return kd.bos.stub.launcher.Settings.getInt("workflow.processKeyMaxLength", 50);
    }
    /** The most exception flows one batch re-activation takes (setting workflow.config.reactiveMaxSize). */
    public static <R>R getWorkflowReactiveMaxSize() {
        return (R) Integer.valueOf(kd.bos.stub.launcher.Settings.getInt("workflow.config.reactiveMaxSize", 500));
    }
    /** The most items one batch transfer takes (setting workflow.config.transferMaxSize). */
    public static <R>R getWorkflowTransferMaxSize() {
        return (R) Integer.valueOf(kd.bos.stub.launcher.Settings.getInt("workflow.config.transferMaxSize", 500));
    }
    public static boolean ifShowFormOperation() {
        return false;
    }
    /** The configuration switch p0 (e.g. ignorenextnode), false unless set to true. */
    @SuppressWarnings("unchecked")
    public static <R>R ignoreNextNode(String p0) {
        return (R) Boolean.valueOf(kd.bos.stub.launcher.Settings.get(p0));
    }
    public static boolean isAllowLengthThanSpecified() {
        return false;
    }
    public static boolean isBillWithdrawJumpToUserNode() {
        return false;
    }
    public static boolean isCancelDefaultDecision() {
        return false;
    }
    /** Whether DingTalk is enabled (configuration value workflow.config.ddEnable, false by default). */
    public static boolean isDDEnable() {
        return Boolean.parseBoolean(kd.bos.stub.launcher.Settings.get("workflow.config.ddEnable", "false"));
    }
    public static boolean isDisplaySetting() {
        return false;
    }
    /** Configuration-center value workflow.config.enableNewPartRelationForm (default false): the wizard's newer relation page. */
    public static boolean isEnableNewPartRelationForm() {
        return Boolean.parseBoolean(kd.bos.stub.launcher.Settings.get("workflow.config.enableNewPartRelationForm", "false"));
    }
    public static boolean isEnableOtherLang() {
        return false;
    }
    public static boolean isEnableShowMutiLangLog() {
        return false;
    }
    public static boolean isEnabled(String p0) {
        return false;
    }
    public static boolean isHiTaskSingleTableQuery() {
        return false;
    }
    public static boolean isHideUnUseControls() {
        return false;
    }
    /** Whether a rejection ignores the default comment (configuration value workflow.config.ignoreDefaultAdvice, off by default). */
    public static boolean isIgnoreDefaultAdvice() {
        return Boolean.parseBoolean(getConfigCenterVal("workflow.config.ignoreDefaultAdvice"));
    }
    public static boolean isIgnoreNoThroughNode() {
        return false;
    }
    public static boolean isJumpEmbeddedPageByBillType() {
        return false;
    }
    public static boolean isMsgCenterShowProcName() {
        return false;
    }
    public static boolean isMustStartupCondition() {
        return false;
    }
    /** Whether pages lock the data they edit (configuration value workflow.config.netMutuallyExclusive, off by default). */
    public static boolean isNetMutuallyExclusiveOpened() {
        return "true".equals(kd.bos.stub.launcher.Settings.get("workflow.config.netMutuallyExclusive"));
    }
    public static boolean isNotQueryByNewSql() {
        return false;
    }
    public static boolean isProdEnvironment() {
        return false;
    }
    public static boolean isRepairWorkflowRoleIncludeAdminSubComplete() {
        return false;
    }
    public static boolean isShowBillApprovalRecord(boolean p0) {
        return false;
    }
    public static boolean isShowInteractionMessage() {
        return false;
    }
    public static boolean isShowMobRecoedTabBar() {
        return false;
    }
    public static boolean isShowRecordSidebar() {
        return false;
    }
    public static boolean isShowSensitiveChange() {
        return false;
    }
    public static boolean isShowUserWithoutOrg() {
        return false;
    }
    public static boolean isStopSubmitWhenNextPersonEmpty(String p0) {
        return false;
    }
    public static boolean isSupportStrongControl() {
        return false;
    }
    public static boolean isTrustHandle() {
        return false;
    }
    public static boolean isUpdateHiTaskToHiCommentComplete() {
        return false;
    }
    public static boolean isUpdateTaskHandleLogComplete() {
        return false;
    }
    public static boolean isUpdateTaskToParticipantComplete() {
        return false;
    }
    public static boolean isYunzhijiaECO() {
        return false;
    }
    /** Whether Yunzhijia is enabled (configuration value workflow.config.yunzhijiaEnable, false by default). */
    public static boolean isYunzhijiaEnable() {
        return Boolean.parseBoolean(kd.bos.stub.launcher.Settings.get("workflow.config.yunzhijiaEnable", "false"));
    }
    public static boolean needDataSigned() {
        return false;
    }
    public static boolean needFilterData() {
        return false;
    }
    public static boolean needForceControlWfAdminData() {
        return false;
    }
    public static boolean sensitiveChangeSwitch() {
        return false;
    }
    public static <R>R subProcDisplayTerminateDecisionScene() {
        return null;
    }
    public static boolean wfRoleAlternateTypeNullValue() {
        return false;
    }
}
