package kd.bos.workflow.taskcenter.plugin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.component.ApprovalRecord;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.impl.util.DynamicObjectJsonSerializer;
import kd.bos.workflow.engine.impl.util.ViewFlowchartUtil;
import kd.bos.workflow.engine.msg.util.yzj.YunzhijiaCommonUtil;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.TaskUtils;
import kd.bos.workflow.management.plugin.WFBillSummaryUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;
import kd.bos.workflow.taskcenter.plugin.util.SignServiceUtil;

/**
 * 审批页插件（移动端）
 */
public class ApprovalPluginNew extends AbstractWorkflowPlugin implements SignCallbackLisenter {

    // 是否不是从云之家打开
    public boolean isNotFromYZJ() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (WfUtils.isNotEmptyForMap(customParams)) {
            Object fromyzj = customParams.get("fromyzj");
            // Only a fromyzj value that parses as true returns false. A missing key, missing
            // params or any other value returns true.
            if (WfUtils.isNotEmptyString(fromyzj) && Boolean.parseBoolean(fromyzj.toString())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 以只读模式重新展示页面
     */
    public void showPageForView(String mToolBarButtonsName) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // 设置只读模式的自定义参数
        parameter.setCustomParam("onlyView", Boolean.TRUE);
        parameter.setCustomParam("mToolBarButtonsName", mToolBarButtonsName);
        parameter.setCustomParam("showPageForView", true);
        // Dynamic apply pages keep their type. Every other page is switched to "handled" so it
        // re-renders as an already processed task.
        if (!"dynApply".equals(parameter.getCustomParam("type"))) {
            parameter.setCustomParam("type", "handled");
        }
        // 重新构建model
        this.getModel().createNewData();
        this.getView().updateView();
    }

    public boolean isHideWidthdraw() {
        return isFromDingDing() || isFromWxqyh();
    }

    @SuppressWarnings("rawtypes")
    protected void showViewFlowChartFunc() {
        ViewFlowchartUtil.viewFlowChartOnMobile(getView(), getPageCache().get("processInstanceId"));
    }

    @SuppressWarnings("rawtypes")
    protected void showViewPreComputatorFunc() {
        ViewFlowchartUtil.viewFlowChartOnMobile(getView(), getPageCache().get("processInstanceId"), true);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void showDiscussFunc(List openIds, String groupName, String controlName) {
        LinkedHashMap param = getParameterForYzjChat(false);
        // 过滤自己
        if (0 != openIds.size()) {
            openIds.remove(RequestContext.get().getUserOpenId());
        }
        param.put("openIds", openIds);
        param.put("groupName", groupName);
        StringBuilder businessKeyForGroup = new StringBuilder();
        String processinstanceId = getPageCache().get("processInstanceId");
        // The business key is the process instance id, or an empty builder when none is cached. It
        // is stored as a StringBuilder, not a String.
        if (StringUtils.isNotBlank(processinstanceId)) {
            businessKeyForGroup = businessKeyForGroup.append(getPageCache().get("processInstanceId"));
        }
        param.put("businessKey", businessKeyForGroup);
        param.put("assignGroupOwner", Boolean.FALSE);
        param.put("clickScene", getPageCache().get("clickScene"));
        ApprovalRecord approvalRecord = (ApprovalRecord) getControl(controlName);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("isPC", "false");
        approvalRecord.setParameters(parameters);
        approvalRecord.itemClick(param);
    }

    @SuppressWarnings("rawtypes")
    protected LinkedHashMap<String, Object> getParameterForYzjChat(boolean isPC) {
        String content = null;
        if (isPC) {
            content = getPageCache().get("subject");
        } else {
            content = getPageCache().get("subjectformob");
        }
        // With no cached subject, the content falls back to the localized bill-number text filled
        // with the cached BILLNO.
        if (WfUtils.isEmpty(content)) {
            content = String.format(ResManager.loadKDString("单据编码：%s", "ApprovalPluginNew_42", "bos-wf-formplugin"),
                    getPageCache().get("BILLNO"));
        }
        String title = null;
        String entityName = getPageCache().get("entityname");
        String startName = getPageCache().get("startName");
        // A start name cached as the literal text "null" counts as empty, so the title falls back
        // to the entity name alone.
        if (!WfUtils.isEmpty(startName) && !"null".equals(startName)) {
            title = String.format(ResManager.loadKDString("%1$s的%2$s", "ApprovalPluginNew_28", "bos-wf-formplugin"), startName,
                    entityName);
        } else {
            title = entityName;
        }
        LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
        parameters.put("openChatForMob", Boolean.TRUE);
        parameters.put("content", content);
        parameters.put("title", title);
        // The web page URL is added only when the cached task id is numeric, so Long.valueOf
        // cannot fail here. Without it the chat carries no link.
        if (!StringUtils.isEmpty(getPageCache().get("taskid"))
                && StringUtils.isNumeric(getPageCache().get("taskid"))) {
            parameters.put("webpageUrl", getTaskService().getWebPageUrlByTaskId(
                    Long.valueOf(getPageCache().get("taskid")), getPageCache().get("processingMobilePage")));
        }
        String lightAppId = "";
        // The light app id comes from the yunzhijia config when it is enabled, otherwise from
        // yunzhijiaeco. It is encoded and added only when non-empty.
        if (WfConfigurationUtil.isEnabled("yunzhijia")) {
            lightAppId = WfConfigurationUtil.getLightAppId("yunzhijia", "flowassist", null);
        } else {
            lightAppId = WfConfigurationUtil.getLightAppId("yunzhijiaeco", "flowassist", null);
        }
        if (WfUtils.isNotEmpty(lightAppId)) {
            parameters.put("lightAppId", YunzhijiaCommonUtil.encode(lightAppId));
        }
        parameters.put("thumbUrl", PictureResourceEnum.DISCUSS_YZJ_YDSP.getValue());
        return parameters;
    }

    @SuppressWarnings("rawtypes")
    protected void showBillPageForSummary(String formkey, String businesskey, TaskInfo task, TaskHandleContext context,
                                          Boolean isPCShow, String targetKey) {
        UserTask flowElement = context.getFlowElement();
        String type = context.getType();
        // 去掉formkey末位字符得到单据摘要编码
        String billSummaryNumber = formkey.substring(0, formkey.length() - 1);
        // 打开单据页面
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(billSummaryNumber);
        showParameter.setCustomParam("billid", businesskey);
        QFilter qfilter = new QFilter("number", "=", billSummaryNumber);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("wf_mbillsummary_cfg",
                "defaultrows,defaultdatarows,billtype,entryentity.fieldid,entryentity.fieldkey,entryentity.fieldname,entryentity.fieldtype,entryentity.isheadfield,entryentity.isdefaultshow,entryentity.entrylocation,entryentity.entrylocationid,entryentity.entrylocationname,entryentity.editable,entryentity.fieldpercent,entryentity.fontcolor,entryentity.fontsize",
                new QFilter[]{qfilter});
        if (dynamicObject == null) {
            this.getView().showErrorNotification(String.format(
                    ResManager.loadKDString("单据摘要“%s”不存在，请联系管理员。", "ApprovalPluginNew_158", "bos-wf-formplugin"),
                    billSummaryNumber));
            return;
        }
        String formNumber = dynamicObject.getString("billtype_id");
        DynamicObject billInfo = null;
        try {
            // Load failures are only logged. The null check below then reports the bill as
            // missing, so a bad form number and a missing bill give the same message.
            billInfo = BusinessDataServiceHelper.loadSingle(businesskey, formNumber);
        } catch (Exception e) {
            logger.error("formNumber {} or bill {} is not exist", formNumber, businesskey);

        }

        if (billInfo == null) {
            this.getView().showErrorNotification(String.format(
                    ResManager.loadKDString("单据“%s”不存在，请联系管理员。", "ApprovalPluginNew_159", "bos-wf-formplugin"), businesskey));
            return;
        }

        showParameter.setCustomParam("dynamicObjectInfo", DynamicObjectJsonSerializer.convertDynamicObjectToJson(billInfo));// 传递序列化数据
        showParameter.setCustomParam("billtype", formNumber);
        showParameter.setCustomParam("configfields", dynamicObject.get("entryentity"));
        showParameter.setCustomParam("defaultrows", dynamicObject.get("defaultrows"));
        showParameter.setCustomParam("defaultdatarows", dynamicObject.get("defaultdatarows"));
        showParameter.setCustomParam("applier", task.getStarterId());
        showParameter.setCustomParam("billsummaryid", dynamicObject.get("id"));
        showParameter.setCustomParam("billsummarynumber", billSummaryNumber);
        showParameter.setCustomParam("disvisblenumber", getDisVisbleNumbersForBill(flowElement, isPCShow));
        showParameter.setCustomParam("appliername", task.getStartName().getLocaleValue());
        showParameter.setCustomParam("type", type);
        showParameter.setCustomParam("SOURCE", "WF");
        showParameter.getOpenStyle().setTargetKey(targetKey);// 设置打开位置
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setAppId(BizAppServiceHelp.getAppIdByFormNum(formNumber));

        // Edit mode needs both a to-handle task and an editable summary config. A coordinate task
        // still falls back to view unless its auto-coordinate model allows coordinators to modify
        // fields.
        if ("toHandle".equals(type) && WFBillSummaryUtil.editable(dynamicObject)) {
            showParameter.setStatus(OperationStatus.EDIT);
            if (context.getTaskCoordinate() // 协同任务
                    // 未设置自动协同，或不允许协同人修改字段
                    && (null == flowElement.getAutoCoordinateModel()
                    || !flowElement.getAutoCoordinateModel().isAutoCoordianteFieldModify())) {
                showParameter.setStatus(OperationStatus.VIEW);
                showParameter.setCustomParam("type", "handled");
            }
        } else {
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setCustomParam("type", "handled");
        }
        // 非激活状态的单据只可以查看
        if (!ManagementConstants.ACTIVE.getStateCode().equals(getPageCache().get("SUSPENSIONSTATE"))) {
            showParameter.setCustomParam("type", "handled");
            showParameter.setStatus(OperationStatus.VIEW);
        }
        // A new random page id is both cached under "pageid" and set on the form, tying that cache
        // entry to the summary page just opened.
        String pageId = UUID.randomUUID().toString();
        getPageCache().put("pageid", pageId);
        showParameter.setPageId(pageId);
        showForm(showParameter);
    }

    /**
     * 设置pagecache相关信息
     */
    private void setPageCacheInfoFlowElement(UserTask element, Map<String, String> cacheMap) {
        // 空元素
        if (null == element) {
            return;
        }
        // A blank identify key is not written, so an earlier cached value is left as it was.
        String bizIdentifyKey = element.getBizIdentifyKey();
        if (WfUtils.isNotEmpty(bizIdentifyKey)) {
            cacheMap.put("bizIdentifyKey", bizIdentifyKey);
        }
        // 审批节点缓存高级审批方案信息
        if (element instanceof AuditTask) {
            AuditTask task = (AuditTask) element;
            setPageCacheForAdvAppScheme(task, cacheMap);
        }
    }

    // 移动端打开加签页面
    @SuppressWarnings("rawtypes")
    protected void showAddSignPageMobile() {
        // This flag is set before the suspension check, so it stays set even when the add-sign
        // page is not opened.
        getPageCache().put("auditCacheUnUsable", "true");
        String taskId = getPageCache().get("taskid");
        // The cached task id must be numeric; Long.valueOf throws on null or other text.
        if (TaskUtils.isTaskSuspended(Long.valueOf(taskId))) {
            this.getView().showErrorNotification(ResManager.loadKDString("该任务为挂起状态，不能加签，请稍后再试或联系管理员解决。",
                    "ApprovalPluginNew_63", "bos-wf-formplugin"));
            return;
        }

        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setCaption(WFMultiLangConstants.getTitleAddSign());
        parameter.setFormId("wf_addsignmobile");
        // 以供识别加签时的移动端设备
        parameter.setCustomParam("device", "mobile");
        parameter.setCustomParam("taskid", taskId);
        parameter.setCustomParam("processInstanceId", getPageCache().get("processInstanceId"));
        parameter.setCustomParam("allowModifyBillField", getPageCache().get("allowModifyBillField"));
        // 加签信息来源app标记
        if (!ObjectUtils.isEmpty(getView()) && !ObjectUtils.isEmpty(getView().getFormShowParameter())) {
            parameter.setCustomParam("apptype",
                    getView().getFormShowParameter().getCustomParam("apptype"));
        }

        // The close handler must match the callback id "showAddSignPageCallBack".
        parameter.setCloseCallBack(new CloseCallBack(this, "showAddSignPageCallBack"));
        showForm(parameter);
    }

    // 会审讨论
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void showReviewDiscussFunc() {
        // 优先取缓存，否则按父任务查询
        List openIds = null;
        String pagecache = getPageCache().get("approvalRecordOpenIdsForReview");
        if (WfUtils.isNotEmpty(pagecache)) {
            // The cached JSON list is reused. The parent-task query runs only when the cache is
            // empty, and an empty result is not cached, so it is queried again next time.
            openIds = (List) SerializationUtils.fromJsonString(pagecache, List.class);
        } else {
            Long parenttaskid = WfUtils.normalizeId(getPageCache().get("parenttaskid"));
            openIds = ApprovalPluginUtil.getOpenIdsForApprovalRecordReview(super.getTaskService(), parenttaskid);
            // 写入缓存
            if (WfUtils.isNotEmptyForCollection(openIds)) {
                getPageCache().put("approvalRecordOpenIdsForReview", SerializationUtils.toJsonString(openIds));
            }
        }
        getPageCache().put("clickScene", "yzj");
        // 打开聊天会话
        showDiscussFunc(openIds, ResManager.loadKDString("会审讨论", "ApprovalPluginNew_46", "bos-wf-formplugin"),
                "approvalrecordap");
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void showGroupDiscussFunc() {
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(
                "showGroupDiscussFuncCallBackConfirm", this);
        this.getView().showConfirm(ResManager.loadKDString("即将打开云之家并发起群聊，确定发起？", "ApprovalPluginNew_82", "bos-wf-formplugin"),
                null, null, MessageBoxOptions.OKCancel, null, confirmCallBackListener, null, null);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        // Only an OK answer to the group-chat prompt opens the chat. The superclass handles all
        // callbacks first.
        if ("showGroupDiscussFuncCallBackConfirm".equals(evt.getCallBackId())
                && MessageBoxResult.Yes.equals(evt.getResult())) {
            List openIds = null;
            // This key is separate from the review discussion cache, so the group chat and review
            // chat recipient lists never mix.
            String pagecache = getPageCache().get("approvalRecordItems");
            if (WfUtils.isNotEmpty(pagecache)) {
                openIds = (List) SerializationUtils.fromJsonString(pagecache, List.class);
            } else {
                // Unlike the review discussion, recipients come from the whole process instance
                // and business key, not from a parent task.
                Long processInstanceId = WfUtils.normalizeId(super.getPageCache().get("processInstanceId"));
                String businesskey = super.getPageCache().get("businesskey");
                String curTaskId = getPageCache().get("taskid");
                openIds = ApprovalPluginUtil.getOpenIdsForApprovalRecord(super.getTaskService(), processInstanceId,
                        businesskey, curTaskId, Boolean.FALSE);
                if (WfUtils.isNotEmptyForCollection(openIds)) {
                    getPageCache().put("approvalRecordItems", SerializationUtils.toJsonString(openIds));
                }
            }
            // 打开聊天会话
            getPageCache().put("clickScene", "moreChat");
            showDiscussFunc(openIds, "", "approvalrecordap");
        }
    }

    /**
     * 当前用户是否为任务参与者
     *
     * @param entityName:实体名
     * @param isShowTips：是否提示
     * @return true：是参与者 false：不是参与者
     */
    protected boolean canDoOperation(String entityName, boolean isShowTips) {
        String taskId = getPageCache().get("taskid");
        // An empty task id is passed as null, and a non-numeric one throws. Both participant and
        // coordinate roles count as participants.
        boolean isParticipant = CoordinateRecordUtil.isParticipant((WfUtils.isEmpty(taskId) ? null : Long.valueOf(taskId)),
                RequestContext.get().getUserId(), new String[]{"participant", "coordinate"}, entityName);
        if (!isParticipant && isShowTips) {
            this.getView().showTipNotification(WFMultiLangConstants.getIsNotTaskParticipant());
        }
        return isParticipant;
    }

    // 提醒：移动端暂不支持签名操作
    protected boolean needDoSign() {
        boolean verifySign = SignServiceUtil.isControlSetting(getView().getPageCache().get("taskcontrol"),
                "dataSignedVerify");
        boolean sign = SignServiceUtil.isControlSetting(getView().getPageCache().get("taskcontrol"),
                "dataSignedAdd");
        // Either signing setting blocks the operation. True means the unsupported-sign tip has
        // already been shown.
        if (verifySign || sign) {
            getView().showTipNotification(WFMultiLangConstants.getNotSupportSign());
            return true;
        }
        return false;
    }

    // 参数ado为view时返回true，默认false
    protected boolean showViewAfterDoOperation() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (WfUtils.isNotEmptyForMap(customParams)) {
            Object appType = customParams.get("ado");
            // Only the exact value "view" returns true. Missing params or any other value returns
            // false.
            return WfUtils.isNotEmptyString(appType) && "view".equals(appType) ? true : false;
        }
        return false;
    }

    protected boolean isFromWeLink() {
        return isExpectValueFromParams("apptype", "wl");
    }

    protected boolean isFromWeixinqy() {
        return isExpectValueFromParams("apptype", "wxqyh");
    }

    protected boolean isExpectValueFromParams(String customParamKey, String expectValue) {
        return ApprovalPluginUtil.isExpectValueFromParams(getView().getFormShowParameter().getCustomParams(),
                customParamKey, expectValue);
    }

    // 隐藏云之家讨论
    protected Boolean isHideDiscuess() {
        // Discussion is hidden unless a Yunzhijia config is enabled. The standard and up editions
        // always show it.
        boolean hideDiscuss = true;
        if (WfConfigurationUtil.isEnabled("yunzhijia")
                || WfConfigurationUtil.isEnabled("yunzhijiaup")) {
            hideDiscuss = false;
        } else if (WfConfigurationUtil.isEnabled("yunzhijiaeco")) {
            // 云之家生态版，当前用户属于主企业时才显示
            String ecoMainEid = WfConfigurationUtil.getEcoMainEid("yunzhijiaeco", "flowassist", null);
            if (null != ecoMainEid && WfUtils.isNotEmpty(ecoMainEid)) {
                // For the eco edition, discussion shows only when the current user's eid equals
                // the configured main eid. A missing user or eid keeps it hidden.
                DynamicObject userDynObj = QueryServiceHelper.queryOne("bos_user", "id,eid",
                        new QFilter[]{new QFilter("id", "=", RequestContext.get().getCurrUserId())});
                if (null != userDynObj) {
                    Object eidObj = userDynObj.get("eid");
                    if (null != eidObj && ecoMainEid.equals(eidObj.toString())) {
                        hideDiscuss = false;
                    }
                }
            }
        }
        return hideDiscuss;
    }

}
