package kd.bos.workflow.taskcenter.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.ExtendBtn;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.impl.util.ViewFlowchartUtil;
import kd.bos.workflow.engine.task.TaskDelegateUtil;
import kd.bos.workflow.engine.task.TaskUtils;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalButtonSettingUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.SubmitRemarkUtil;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSetting;
import kd.bos.workflow.util.WfBOUtil;

public class ApprovalPagePluginNew extends ApprovalPluginNew implements RowClickEventListener, TabSelectListener, ProgresssListener {

    private void loadTaskCoordinateTab() {
        // The cached taskid and the user id must be decimal strings; Long.parseLong throws on null
        // or non-numeric input. Only "coordinate" links for this user are loaded.
        List<IdentityLinkEntity> identityLinkEntities = super.getTaskService().getIdentityLinkEntitiesByTaskIdUserIdType(
                Long.valueOf(Long.parseLong(getPageCache().get("taskid"))),
                Long.valueOf(Long.parseLong(RequestContext.get().getUserId())),
                "coordinate");
        this.setEntryEntityForTaskCoordinate(identityLinkEntities);
    }


    /**
     * 收集底部按钮显示相关
     */
    private void collectAddToolBarItems(List<ApprovalButtonSetting> settingList) {
        boolean isAddItems = true;
        FormShowParameter parameter = this.getView().getFormShowParameter();
        if (null != parameter) {
            Object loadAgain = parameter.getCustomParam("loadAgain");
            if (!WfUtils.isEmptyString(loadAgain)) {
                isAddItems = !Boolean.parseBoolean((String) loadAgain);

            }
        }
        // A reload ("loadAgain" = "true") drops the two cached tab keys and adds no toolbar items.
        // A missing parameter or missing flag counts as a first load.
        if (!isAddItems) {
            getPageCache().remove("tabpageap_approvalrecord");
            getPageCache().remove("tabpageap_feedback");
            return;
        }

        // Extend buttons are collected before the URL check, so they are collected even when the
        // bottom buttons are suppressed below.
        this.collectAddExtendBtns(settingList);

        logger.info("addToolBarItems ISSHOWBYURL:" + this.getPageCache().get("isShowByURL") + ";parentFormId:"
                + this.getView().getFormShowParameter().getParentFormId());
        if (Boolean.parseBoolean(this.getPageCache().get("isShowByURL"))
                && !"wf_msg_center".equals(this.getView().getFormShowParameter().getParentFormId())) {// 通过URL打开的，不显示底部按钮，除非那个消息中心打开的
            return;
        }
        OpenStyle openStyle = this.getView().getFormShowParameter().getOpenStyle();
        logger.info("addToolBarItems initFormId:" + this.getView().getFormShowParameter().getCustomParam("initFormId") + ";showType:"
                + (null == openStyle ? null : openStyle.getShowType()) + ";targetKey:"
                + (null == openStyle ? null : openStyle.getTargetKey()));
        // 通过流程中心等业务场景打开的，需要显示底部按钮
        if (WfUtils.isNotEmptyString(this.getView().getFormShowParameter().getCustomParam("initFormId")) || (null != openStyle
                && ShowType.NewTabPage == openStyle.getShowType()
                && "wf_msg_center".equals(this.getView().getFormShowParameter().getParentFormId()))) {
            //退出按钮
            ApprovalButtonSettingUtil.setApprovalButtonSetting(settingList, ApprovalButtonSetting.BUSINESSSCENE_BUTTON_EXTIT,
                    "btnexit", new LocaleString(ResManager.loadKDString("退出","ApprovalPagePluginNew_10",
                    "bos-wf-formplugin", new Object[0])));

            getPageCache().put("isAddExitBtns", "true");
        }
    }

    private void collectToolBarItems(List<ApprovalButtonSetting> settingList, TaskHandleContext context) {
        // 查看流程图
        ApprovalButtonSettingUtil.setApprovalButtonSetting(settingList,
                ApprovalButtonSetting.BUSINESSSCENE_BUTTON_VIEWFLOWCHART, "btnworkflow",
                ResManager.getLocaleString("查看流程图", "ApprovalPagePluginNew_41",
                        "bos-wf-formplugin"));
        // 归档的工单
        boolean isArchiveDB = ArchiveFormService.create().isArchiveDBInView(this.getView());
        this.collectAppBtnSettingForCirculate(settingList, context, isArchiveDB);// 传阅
        this.collectAppBtnSettingForHandle(settingList);
        this.collectAppBtnSettingForAddSign(settingList, context);// 加签
        // 归档库或暂停状态下的工单，不显示【转交】、【协办】按钮
        if (isArchiveDB || this.isManualSuspend()) {
            getView().setVisible(Boolean.FALSE, "btncoordinate", "btnco_transfer", "tasktransfer");
        } else {
            this.collectAppBtnSettingForCoordinate(settingList, context);
            this.collectAppBtnSettingFortransfer(settingList, context);
        }
    }

    private void collectAppBtnSettingFortransfer(List<ApprovalButtonSetting> settingList, TaskHandleContext context) {
        // Transfer needs three cached flags: btntransfer true, is_taskcoordinate not true and
        // onlyView not true. A missing entry parses as false.
        boolean tasktransferExist = Boolean.parseBoolean(this.getPageCache().get("btntransfer"));
        if (tasktransferExist) {
            tasktransferExist = !Boolean.parseBoolean(this.getPageCache().get("is_taskcoordinate"))
                    && !Boolean.parseBoolean(this.getPageCache().get("onlyView"));
        }
        if (tasktransferExist) {
            // 转交
            ApprovalButtonSettingUtil.setApprovalButtonSetting(settingList,
                    ApprovalButtonSetting.BUSINESSSCENE_BUTTON_TRANSFER, "tasktransfer",
                    ResManager.getLocaleString("转交", "AbstractFullApprovalPageUDPlugin_6",
                            "bos-wf-formplugin"));
        }
        // Visibility always matches whether the setting was added, so a hidden control never has a
        // setting.
        getView().setVisible(tasktransferExist, "tasktransfer");
    }

    private void collectAppBtnSettingForCoordinate(List<ApprovalButtonSetting> settingList, TaskHandleContext context) {
        Boolean isTaskCoordinate = context.getTaskCoordinate();
        boolean onlyView = context.getOnlyView();
        // In view-only mode both buttons stay hidden and the branches below are skipped.
        boolean isShowCoordinate = !onlyView;
        boolean isShowCoordinateTransfer = !onlyView;
        if (!onlyView) {
            // A node that allows coordination on a normal task shows only Coordinate. A coordinate
            // task shows only Coordinate Transfer, and only when transfer is allowed and the
            // current user is a coordinate participant. Every other case shows neither button.
            if (Boolean.parseBoolean(this.getPageCache().get("btncoordinate")) && !isTaskCoordinate) {
                // 该节点允许发起协办，显示协办按钮，隐藏协办转交，非协办任务
                isShowCoordinate = true;
                isShowCoordinateTransfer = false;
            } else if (isTaskCoordinate && ApprovalPluginUtil.isAllowTransfer(context.getFlowElement(), context.getTask())
                    && CoordinateRecordUtil.isParticipant(context.getTaskId(), RequestContext.get().getUserId(),
                    "coordinate")) {
                // 协办任务，显示协办转交按钮
                isShowCoordinate = false;
                isShowCoordinateTransfer = true;
            } else {
                isShowCoordinate = false;
                isShowCoordinateTransfer = false;
            }
        }
        if (isShowCoordinate) {
            // 协办
            ApprovalButtonSettingUtil.setApprovalButtonSetting(settingList,
                    ApprovalButtonSetting.BUSINESSSCENE_BUTTON_COORDINATE, "btncoordinate",
                    ResManager.getLocaleString("协办", "AbstractFullApprovalPageUDPlugin_7",
                            "bos-wf-formplugin"));
        }
        if (isShowCoordinateTransfer) {
            // 协办转交
            ApprovalButtonSettingUtil.setApprovalButtonSetting(settingList,
                    ApprovalButtonSetting.BUSINESSSCENE_BUTTON_COORTRANSFER, "btnco_transfer",
                    ResManager.getLocaleString("协办转交", "AbstractFullApprovalPageUDPlugin_8",
                            "bos-wf-formplugin"));
        }

        getView().setVisible(isShowCoordinate, "btncoordinate");
        getView().setVisible(isShowCoordinateTransfer, "btnco_transfer");
    }

    private void collectAppBtnSettingForAddSign(List<ApprovalButtonSetting> settingList, TaskHandleContext context) {
        boolean isBtnAddSign = true;
        boolean onlyView = context.getOnlyView();
        if (onlyView || isManualSuspend()) {
            isBtnAddSign = false;
        }
        if (isBtnAddSign) {
            // A cached isDelegateTask value takes precedence over the lookup; "true" hides
            // add-sign.
            String t = getPageCache().get("isDelegateTask");
            if (WfUtils.isNotEmpty(t)) {
                isBtnAddSign = !Boolean.parseBoolean(t);
            } else {
                String taskId = getPageCache().get("taskid");
                // With no cached task id the delegate check is skipped and add-sign stays possible
                // at this step.
                isBtnAddSign = WfUtils.isEmpty(taskId)
                        || !TaskDelegateUtil.isDelegateTask(Long.valueOf(taskId), Long.valueOf(RequestContext.get().getUserId()));
            }
        }
        if (isBtnAddSign) {
            // Last gate: the node must allow add-sign and the task must not be a coordinate task.
            isBtnAddSign = Boolean.parseBoolean(this.getPageCache().get("allowaddsign"))
                    && !Boolean.parseBoolean(getPageCache().get("is_taskcoordinate"));
        }
        if (isBtnAddSign) {  // 加签
            ApprovalButtonSettingUtil.setApprovalButtonSetting(settingList,
                    ApprovalButtonSetting.BUSINESSSCENE_BUTTON_ADDSIGN, "btnaddsign",
                    ResManager.getLocaleString("加签", "ApprovalPagePluginNew_42",
                            "bos-wf-formplugin"));
        }
        getView().setVisible(isBtnAddSign, "btnaddsign");
    }

    private void collectAppBtnSettingForHandle(List<ApprovalButtonSetting> settingList) {
        boolean isBtnHandle = true;
        String processInstanceIdStr = getPageCache().get("processInstanceId");
        // Convert shows only for a "toHandle" task whose cached process instance resolves to the
        // BizFlow workflow type. Any other task type, or a missing instance id, hides it.
        if ("toHandle".equals(getPageCache().get("tasktype"))
                && !WfUtils.isEmpty(processInstanceIdStr)) {
            String workFlowType = ViewFlowchartUtil.getWorkFlowType(Long.valueOf(processInstanceIdStr));
            isBtnHandle = ProcessType.BizFlow.name().equals(workFlowType);
        } else {
            isBtnHandle = false;
        }
        if (isBtnHandle) {  // 转换
            ApprovalButtonSettingUtil.setApprovalButtonSetting(settingList,
                    ApprovalButtonSetting.BUSINESSSCENE_BUTTON_HANDLE, "btnhandle",
                    ResManager.getLocaleString("转换", "ApprovalPagePluginNew_43",
                            "bos-wf-formplugin"));
        }
        getView().setVisible(isBtnHandle, "btnhandle");
    }

    protected void collectAppBtnSettingForCirculate(List<ApprovalButtonSetting> settingList, TaskHandleContext context, boolean isArchiveDB) {
        boolean show = true;
        // 归档库中或节点不允许传阅时，按钮不显示
        if (isArchiveDB || !ApprovalPluginUtil.isAllowCirculate(context.getFlowElement(), context.getTask())) {
            show = false;
        }
        if (show) {// 显示传阅
            // 传阅
            ApprovalButtonSettingUtil.setApprovalButtonSetting(settingList,
                    ApprovalButtonSetting.BUSINESSSCENE_BUTTON_CIRCULATION, "btncirculation",
                    ResManager.getLocaleString("传阅", "AbstractFullApprovalPageUDPlugin_4",
                            "bos-wf-formplugin"));

            // 查询传阅记录
            ApprovalButtonSettingUtil.setApprovalButtonSetting(settingList,
                    ApprovalButtonSetting.BUSINESSSCENE_BUTTON_CIRCULATELOG, "circulatelog",
                    ResManager.getLocaleString("查询传阅记录", "AbstractFullApprovalPageUDPlugin_5",
                            "bos-wf-formplugin"), "btncirculation");
        }
        // Only btncirculation visibility is set here; the log entry has no separate visibility
        // call.
        getView().setVisible(show, "btncirculation");
    }


    /**
     * 收集业务按钮扩展
     */
    private void collectAddExtendBtns(List<ApprovalButtonSetting> settingList) {
        // Extend buttons come only from an AuditTask element; anything else leaves the cache
        // untouched.
        if (!AuditTask.class.isInstance(getAuditTaskElements())) {
            return;
        }
        List<ExtendBtn> extendBtns = super.getExtendBtns();
        if (null != extendBtns && !extendBtns.isEmpty()) {
            StringBuilder addExtendBtns = new StringBuilder();
            for (ExtendBtn extendBtn : extendBtns) {
                // Buttons whose display type is mobile are skipped, so their keys never reach the
                // cached list.
                if ("mobile".equals(extendBtn.getDisplayType())) {  // 移动端的按钮不在此显示
                    continue;
                }

                addExtendBtns.append(extendBtn.getBtnNumber()).append(",");
                ApprovalButtonSettingUtil.setApprovalButtonSetting(settingList,
                        extendBtn.getBtnNumber(), extendBtn.getBtnNumber(), new LocaleString(extendBtn.getBtnName()));
            }
            // If every button is mobile-only the cached list becomes an empty string. A null or
            // empty button list leaves any earlier cached value in place.
            this.getPageCache().put("addExtendBtns", addExtendBtns.toString());
        } else {
            return;
        }
    }

    private void loadTaskDealTab(TaskHandleContext context) {
        this.showTaskDeal(context);
        // 添加提交备注支持
        initSubmitRemarkOnNode();
    }

    /**
     * 初始化节点提交备注支持
     */
    private void initSubmitRemarkOnNode() {
        Long processDefinitionId = WfUtils.normalizeId(getPageCache().get(
            "processDefinitionId"));
        Long processInstanceId = WfUtils.normalizeId(getPageCache().get(
            "processInstanceId"));
        String taskDefinitionKey = getPageCache().get("taskdefinitionkey");
        boolean remarkEnabled =
            SubmitRemarkUtil.isSubmitRemarkOnNodeEnabled(processDefinitionId, processInstanceId,
                taskDefinitionKey);
        if (remarkEnabled) {
            // The required flag is written only when remarks are enabled; when disabled neither
            // key is written.
            getPageCache().put("wf_remarkOnNodeEnabled", "true");
            boolean remarkRequired =
                SubmitRemarkUtil.isSubmitRemarkOnNodeRequired(processDefinitionId, processInstanceId,
                    taskDefinitionKey);
            getPageCache().put("wf_remarkOnNodeRequired", String.valueOf(remarkRequired));
        }
    }

    /**
     * 处理提交备注回调
     */
    private void handleSubmitRemarkOnNodeCallback(Object returnData) {
        // A null return (dialog closed without data) cancels the submit.
        if (returnData == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>)returnData;
        String remarkJson = (String)data.get("remark");
        // An empty remark still submits but keeps any remark already cached.
        if (WfUtils.isNotEmpty(remarkJson)) {
            getPageCache().put("wf_nodeSubmitRemark", remarkJson);
        }
        doSubmit();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String id = evt.getItemKey();
        // The enabled-user check is skipped for the exit key so a disabled account can still close
        // the page; every other key stops here with a tip when the current user is disabled.
        if (!id.equals("btnexit")) {
            boolean userEnable = UserServiceHelper.isUserEnable(Long.parseLong(RequestContext.get().getUserId()));
            if (!userEnable) {
                this.getView().showTipNotification(ResManager.loadKDString("您的账号已被禁用，不能操作。", "ApprovalPluginNew_56",
                        "bos-wf-formplugin", new Object[0]));
                return;
            }
        }
        // Add-sign and convert clicks end here after the user check; this method takes no further
        // action for them.
        if ("btnaddsign".equals(id) || "btnhandle".equals(id)) {
            return;
        } else if ("btncoordinate".equals(id) || "btnco_transfer".equals(id) || "tasktransfer".equals(id)) {
            // Coordinate, coordinate transfer and transfer also need the wf_participant
            // permission; when it is refused the click ends before the switch.
            if (!super.canDoOperation("wf_participant", true)) {
                return;
            }
        }
        switch (id) {
            case "btnworkflow":
                this.showViewFlowchart();
                break;
            case "tasktransfer":// 转交
                ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.parseLong(this.getPageCache().get("taskid")),
                        () -> showTaskTransfer(),
                        this.getView(), "tranDeleTaskRecall");
                break;
            case "btncirculation":// 传阅
                this.showCirculationPage();
                break;
            case "circulatelog":// 查询传阅记录
                showCirculateLog();
                break;
            case "btncoordinate":// 协办
            case "btnco_transfer":// 协办转交
                ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.parseLong(this.getPageCache().get("taskid")),
                        () -> showCoordinatePage(),
                        this.getView(), "cooDeleTaskRecall");
                break;
            case "btnexit":// 退出
                this.getModel().setDataChanged(false);
                this.getView().close();
                break;
            default:// 扩展按钮
                // The cached value is the comma-joined key list written by collectAddExtendBtns,
                // e.g. "b1,b2,". An absent or empty value forwards no key.
                String addExtendBtns = this.getPageCache().get("addExtendBtns");
                if (!WfUtils.isEmpty(addExtendBtns) && addExtendBtns.contains(id)) {
                    super.showExtenBtns(id);
                }
                break;
        }
    }

    private void showCoordinatePage() {
        String taskId = getPageCache().get("taskid");
        // Re-checked on click because the task may have been handled or suspended since the page
        // loaded.
        boolean exists = WfBOUtil.existByORM("wf_task", taskId);
        if (!exists) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("当前任务不存在，可能已被处理。", "ApprovalPagePluginNew_18",
                            "bos-wf-formplugin", new Object[0]));
            return;
        }
        if (TaskUtils.isTaskSuspended(Long.valueOf(taskId))) {
            this.getView().showTipNotification(ResManager.loadKDString("该任务为挂起状态，不能协办，请稍后再试或联系管理员解决。",
                    "ApprovalPageMobilePluginNew_44", "bos-wf-formplugin", new Object[0]));
            return;
        }
        Map<String, Object> customParams = new HashMap<String, Object>();
        customParams.put("taskid",
                Long.parseLong(this.getPageCache().get("taskid")));
        // Passed through as the cached string, not parsed to a boolean.
        customParams.put("is_taskcoordinate", this.getPageCache().get("is_taskcoordinate"));
        if (!ObjectUtils.isEmpty(getView()) && !ObjectUtils.isEmpty(getView().getFormShowParameter())) {
            customParams.put("apptype",
                    getView().getFormShowParameter().getCustomParam("apptype"));
        }
        FormShowParameter para = new FormShowParameter();
        para.getOpenStyle().setShowType(ShowType.Modal);
        para.setFormId("wf_taskcoordinate");
        // Coordinate tasks get a caption built from both the coordinate and the transfer names;
        // normal tasks use only the coordinate name.
        if (Boolean.parseBoolean(this.getPageCache().get("is_taskcoordinate"))) {
            para.setCaption(String.format(
                    ResManager.loadKDString("%1$s任务%2$s", "ApprovalPagePluginNew_23",
                            "bos-wf-formplugin", new Object[0]),
                    WfConfigurationUtil.getCoordinateName(), WfConfigurationUtil.getTransferName()));
        } else {
            para.setCaption(String.format(ResManager.loadKDString("任务%s", "ApprovalPagePluginNew_3",
                    "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getCoordinateName()));
        }
        para.setCustomParams(customParams);
        // The result comes back through the "showCoordinate" callback.
        para.setCloseCallBack(new CloseCallBack(this, "showCoordinate"));
        this.showForm(para);
    }

    /**
     * 查看流程图
     */
    protected void showViewFlowchart() {
        FormShowParameter parameter = this.getView().getFormShowParameter();

        String fromYzj = (String)parameter.getCustomParam("fromyzj");
        String device = (String)parameter.getCustomParam("device");
        String businessKey = this.getPageCache().get("businesskey");
        // Both custom params must match, ignoring case. The process instance is then resolved from
        // the business key and sent as a client param.
        if ("true".equalsIgnoreCase(fromYzj) && "pc".equalsIgnoreCase(device)) {// 从云之家打开且为PC端
            FormShowParameter flowchartParameter = new FormShowParameter();
            Long procInstId = getRuntimeService().getProcInstIdByBusKey(businessKey);
            flowchartParameter.setClientParam("procInstId", String.valueOf(procInstId));
            flowchartParameter.setFormId("wf_viewflowchart");
            flowchartParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(flowchartParameter);
        } else {
            // Otherwise the cached instance id is set on this page's own show parameter before the
            // helper opens the flowchart.
            this.getView().getFormShowParameter().setCustomParam("procInstId", getPageCache().get("processInstanceId"));
            WorkflowServiceHelper.viewFlowchartWithEntityNumber(this.getView().getPageId(),
                    this.getPageCache().get("entitynumber"), this.getPageCache().get("businesskey"));
        }
    }
    /**
     * 转交任务
     */
    protected void showTaskTransfer() {
        String taskId = getPageCache().get("taskid");
        // Same existence and suspension checks as the coordinate page, with a transfer-specific
        // message.
        boolean exists = WfBOUtil.existByORM("wf_task", taskId);
        if (!exists) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("当前任务不存在，可能已被处理。", "ApprovalPagePluginNew_18",
                            "bos-wf-formplugin", new Object[0]));
            return;
        }
        if (TaskUtils.isTaskSuspended(Long.valueOf(taskId))) {
            this.getView().showTipNotification(ResManager.loadKDString("该任务为挂起状态，不能转交，请稍后再试或联系管理员解决。",
                    "ApprovalPageMobilePluginNew_43", "bos-wf-formplugin", new Object[0]));
            return;
        }
        List<Long> taskIds = new ArrayList<Long>();
        // The dialog takes a list; this page always sends just the current task id.
        taskIds.add(Long.valueOf(Long.parseLong(this.getPageCache().get("taskid"))));
        // 1 新建页面
        FormShowParameter parameter = new FormShowParameter();

        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("wf_transfertohandletask");
        parameter.setCaption(String.format(ResManager.loadKDString("任务%s", "ApprovalPagePluginNew_3",
                "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getTransferName()));
        parameter.setCustomParam("taskIds", taskIds);
        if (!ObjectUtils.isEmpty(getView()) && !ObjectUtils.isEmpty(getView().getFormShowParameter())) {
            parameter.setCustomParam("apptype",
                    getView().getFormShowParameter().getCustomParam("apptype"));
        }

        // The result comes back through the "tasktransfercallback" callback.
        parameter.setCloseCallBack(new CloseCallBack(this, "tasktransfercallback"));

        this.getView().showForm(parameter);
    }

}
