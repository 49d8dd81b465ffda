/*
 * Builds and drives the mobile task-handling page. Before the form opens it flags the request as a
 * business task and sets the caption and a default app id. After data creation it loads the task
 * context through the base class and caches task data in the page cache. It then shows one of
 * three things: an external system's page in an iframe, the business bill embedded in a panel, or
 * a no-bill label. Next it notifies extension plugins through a to-handle or handled custom event
 * and records the read time. The shared `agentTaskHandleContext` is null until `getTaskDataInfo`
 * runs, so every later step depends on that call coming first.
 */
package kd.bos.workflow.taskcenter.plugin.taskmodel;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.AgentTaskHandleContext;
import kd.bos.workflow.engine.impl.cmd.task.TashHandleParam;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTaskInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTaskInstanceEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntityImpl;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.management.plugin.ApprovalPageTpl;
import kd.bos.workflow.task.TaskModelExternalService;
import kd.bos.workflow.task.utils.TaskModelUtils;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForHandledCustomEvent;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

/**
 * 移动端界面处理插件
 *
 */
public class TaskHandlePageMobilePlugin extends ApprovalPageTpl implements RowClickEventListener {

	private Log logger = LogFactory.getLog(TaskHandlePageMobilePlugin.class);

	/**
	 * Control keys whose visibility is reset by `initApprovaPageControl` and then selectively
	 * turned back on by `loadBizBillPage`.
	 */
	private static String PANEL_BILLSHOWPAGE = "billpageshowpanel";
	private static String FRAME_BILLSHOWPAGE = "billpageshowframe";

	private static String LAB_NOBILLPAGE = "noshowbillpage";
	//传递的参数
	protected static final String TASKCATEGORY = "taskCategory";
	protected static final String ISBILLEXIST = "isBillExist";
	protected static final String ASSIGNEE = "assigneeid";
	protected static final String ISPCSHOW = "isPCShow";
	protected static final String FROMHISTORY = "fromHistory";
	protected static final String TASKTYPE = "tasktype";
	protected static final String NUMBER = "number";
	protected static final String TASKSUBMITOPERATION = "validateOperation";

	protected static final String AUDITTYPE = "auditType";

	// 任务撤回回调
	protected static final String CALLBACK_WITHDRAW = "callBack_withdraw";

	protected static final String CALLBACK_CLOSEHANDLEPAGE  = "closeHandlePageCallBack";

	/**
	 * Filled by `getTaskDataInfo`; `loadBizBillPage`, `initBizExtraPlugins`,
	 * `getBillShowParameter` and the page-cache builder all dereference it, so they must run after
	 * that call.
	 */
	protected AgentTaskHandleContext agentTaskHandleContext = null;

	@Override
	public void registerListener(EventObject e) {
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		// The mobile entry point passes false, so the caption is resolved for mobile display.
		setPreOpenForm(e, Boolean.FALSE);
	}

	/**
	 * Changes the caller's show parameter in place: it writes `bizTask` into its custom-params
	 * map, sets the caption only when the base class returns a caption with a non-empty locale
	 * value, and falls back to app id "wf" only when none was given.
	 */
	public void setPreOpenForm(PreOpenFormEventArgs args, Boolean isPCShow) {
		FormShowParameter parameter = (FormShowParameter) args.getSource();
		Map<String, Object> customParams = parameter.getCustomParams();
		customParams.put("bizTask", true);
		// 设置标题
		ILocaleString captain = getCaptainForInitial(customParams, isPCShow);
		if (captain != null) {
			if (!WfUtils.isEmpty(captain.getLocaleValue())) {
				parameter.setCaption(captain.getLocaleValue());
			}
		}
		if (parameter.getAppId() == null) {
			parameter.setAppId("wf");
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// Order matters: the task lookup must succeed first, all three bill containers are hidden
		// before exactly one may be shown, and any exception from these steps becomes a tip
		// notification, with the stack trace logged at info level.
		try {
			// 任务不存在时提示，并停止后续初始化
			if (getTaskDataInfo()) {
				return;
			}
			initApprovaPageControl();
			loadBizBillPage();

			initBizExtraPlugins();// 初始化业务扩展插件

			Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
			// The task id comes from `taskId`, falling back to `tId`; each may be a Long or a
			// numeric String, e.g. "1001" becomes 1001L. If neither is present, 0L is sent. A
			// non-numeric string throws and is reported by the catch below.
			if (!customParams.isEmpty()) {//写入读取状态
				Long taskId = 0L;
				if (!WfUtils.isNullObject(customParams.get("taskId"))) {
					taskId = customParams.get("taskId") instanceof Long ? (long) customParams.get("taskId")
							: Long.parseLong((String) customParams.get("taskId"));
				} else if (!WfUtils.isNullObject(customParams.get("tId"))) {
					taskId = customParams.get("tId") instanceof Long ? (long) customParams.get("tId")
							: Long.parseLong((String) customParams.get("tId"));
				}

				// 获取应用类型
				Object apptype = ApprovalPluginUtil.getApptype(customParams.get("apptype"));
				ApprovalPluginUtil.callRecordReadTime(taskId, customParams.get("msgId"), apptype);
			}

		} catch (Exception e1) {
			StringBuilder errorMessage = new StringBuilder()
					.append(ResManager.loadKDString("初始化失败，原因：", "TaskHandlePagePlugin_0", "bos-wf-formplugin", new Object[0]));
			errorMessage.append(e1.getMessage());
			logger.info(WfUtils.getExceptionStacktrace(e1));
			this.getView().showTipNotification(errorMessage.toString());
		}
	}

	/**
	 * Empty here; the event built in `initBizExtraPluginsForToHandle` is dispatched to the view's
	 * other plugins through the proxy.
	 */
	@Override
	public void afterCreatNewDataForApprovalCustomEvent(AfterCreatNewDataForApprovalCustomEvent e) {
	}

	// 初始化业务插件
	public void initBizExtraPlugins() {
		// The context's type wins; the page's `type` parameter is used only when the context has
		// none. For example, a null context type and a page type of "handled" select the handled
		// event.
		String taskType = agentTaskHandleContext.getType();// 如果没有类型，从页面参数中获取
		if (WfUtils.isEmpty(taskType)) {
			taskType = (String) this.getView().getFormShowParameter().getCustomParam("type");
		}
		// The to-handle event needs both a type other than "handled" and a passing
		// `canDoOperation` check on `wf_participant`; failing either falls through to the handled
		// event.
		if (!"handled".equals(taskType) && canDoOperation("wf_participant", false)) {
			initBizExtraPluginsForToHandle();
		} else {
			initBizExtraPluginsForHandled();
		}
	}

	// 初始化待办业务插件
	public void initBizExtraPluginsForToHandle() {
		AfterCreatNewDataForApprovalCustomEvent args = new AfterCreatNewDataForApprovalCustomEvent(this.getView(),
				"keyForAfterCreatNewData", "afterCreatNewDataForApprovalCustomEvent", null, agentTaskHandleContext, null, null);

		// Firing through the view's plugin proxy lets every plugin registered on this view react
		// to the event carrying the task context.
		FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
		proxy.fireCustomEvent(args);

	}

	// 初始化已办业务插件
	public void initBizExtraPluginsForHandled() {
		AfterCreatNewDataForHandledCustomEvent args = new AfterCreatNewDataForHandledCustomEvent(this.getView(),
				"keyForHandledAfterCreatNewData", "afterCreatNewDataForHandledCustomEvent", null, agentTaskHandleContext, null);

		FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
		proxy.fireCustomEvent(args);

	}

	private String getHeterosystemDealTaskUrl(TaskInfo taskInfo) {
		return TaskModelExternalService.create().getFormServiceLink(taskInfo, true);
	}

	/**
	 * Chooses the bill area: tasks from an outer system load their form-service link in the
	 * iframe, or show the no-bill label when no link is returned. Other tasks embed the bill when
	 * it exists and its mobile form id is known.
	 */
	private void loadBizBillPage() {
		try {
			// 获取业务表单填写页面
			TaskInfo taskInfo = agentTaskHandleContext.getTask();
			if (TaskModelUtils.isOuterSystemTask(taskInfo)) {// 异源任务
				String heterosystemUrl = getHeterosystemDealTaskUrl(taskInfo);
				if (WfUtils.isNotEmpty(heterosystemUrl)) {
					this.getView().setVisible(Boolean.TRUE, FRAME_BILLSHOWPAGE);
					IFrame iframe = this.getView().getControl(FRAME_BILLSHOWPAGE);
					iframe.setSrc(heterosystemUrl);
				} else {
					this.getView().setVisible(Boolean.TRUE, LAB_NOBILLPAGE);
				}
			} else {
				Boolean isBillExist = agentTaskHandleContext == null ? Boolean.FALSE
						: agentTaskHandleContext.getBillExist();
				// This key is written by `putTaskDataIntoPageCache` only when the context has a
				// non-empty mobile form key; otherwise it is null here and the bill panel is not
				// shown.
				String formkey = this.getPageCache().get("mobileFormKey");
				Boolean isPCShow = agentTaskHandleContext.getPcShow();
				// 是否显示业务单据：存在单据、存在表单
				if (isBillExist && WfUtils.isNotEmpty(formkey)
						&& ApprovalPluginUtil.isExistForFormId(formkey)) {
					this.getView().setVisible(Boolean.TRUE, PANEL_BILLSHOWPAGE);
					String entitynumber = taskInfo.getEntityNumber();
					String businesskey = taskInfo.getBusinessKey();
					// 检查单据属性
					MainEntityType entityType = EntityMetadataCache.getDataEntityType(entitynumber);
					// Only bill entity types open a form, so for other entity types the panel is
					// made visible but nothing is loaded into it.
					if (entityType instanceof BillEntityType) {
						FormShowParameter formShowParameter = getBillShowParameter(isPCShow, businesskey, formkey,
								entitynumber);
						showForm(formShowParameter);
					}
				} else if (isPCShow) {
					this.getView().setVisible(Boolean.TRUE, LAB_NOBILLPAGE);
				}
			}
		} catch (Exception e) {
			StringBuilder errorMessage = new StringBuilder()
					.append(ResManager.loadKDString("初始化业务单据失败，原因：", "TaskHandlePagePlugin_1", "bos-wf-formplugin", new Object[0]));
			errorMessage.append(e.getMessage());
			logger.info(WfUtils.getExceptionStacktrace(e));
			this.getView().showTipNotification(errorMessage.toString());
		}
	}

	/**
	 * Picks the show-parameter class from the `modeltype` stored in `bos_formmeta` for the entity
	 * number: base-form models get the base variant and anything else gets the bill variant, each
	 * in a PC or mobile form. The parameter then opens in the bill panel under a fresh page id.
	 */
	public BillShowParameter getBillShowParameter(Boolean isPCShow, String businesskey, String formkey,
			String entitynumber) {
		BillShowParameter billShowParameter;
		FormShowParameter parameter = null;
		// 根据表单模型类型及PC/移动端选择展示参数
		QFilter[] filters = new QFilter[]{new QFilter("number", "=", entitynumber)};

		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "modeltype",
				filters);
		String modelType = dynamicObject.getString("modeltype");
		if (isPCShow) {
			if ("BaseFormModel".equals(modelType)) {
				parameter = new BaseShowParameter();
			} else {
				parameter = new BillShowParameter();
			}
		} else {
			if ("BaseFormModel".equals(modelType)) {
				parameter = new MobileBaseShowParameter();
			} else {
				parameter = new MobileBillShowParameter();
			}
		}

		// 当前页面的参数
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		// Only the value "view" switches the bill to view status; any other `billStatus` keeps the
		// default status.
		if (customParams.containsKey("billStatus")) {
			String billStatus = (String) customParams.get("billStatus");
			if ("view".equals(billStatus)) {
				((BillShowParameter) parameter).setBillStatus(BillOperationStatus.VIEW);
				((BillShowParameter) parameter).setStatus(OperationStatus.VIEW);
			}
		}
		if (WfUtils.isNotEmpty(businesskey)) {
			((BillShowParameter) parameter).setPkId(WfUtils.getBusinessKeyFromEntityType(businesskey, entitynumber));
		}
		((BillShowParameter) parameter).setFormId(formkey);// formkey
		((BillShowParameter) parameter).getCustomParams().put("ServiceAppId", WfUtils.getAppIdForEntity(entitynumber));
		// The same id is kept in the page cache below, so later code can find the embedded bill
		// page.
		String billPageId = ApprovalPluginUtil.getBillPageId();
		((BillShowParameter) parameter).setPageId(billPageId);
		((BillShowParameter) parameter).getOpenStyle().setTargetKey(PANEL_BILLSHOWPAGE);
		((BillShowParameter) parameter).getOpenStyle().setShowType(ShowType.InContainer);

		//注入审批信息展示控件
		((BillShowParameter) parameter).addCustPlugin("kd.bos.workflow.runtime.plugin.ApprovalBillControlPlugIn");

		((BillShowParameter) parameter).setCustomParams(customParams);
		TaskInfo taskInfo = agentTaskHandleContext.getTask();
		// Process and node ids are passed only when the context holds a task; the remaining
		// parameters are always set.
		if (taskInfo != null) {
			((BillShowParameter) parameter).setCustomParam("processDefinitionId", taskInfo.getProcessDefinitionId());
			((BillShowParameter) parameter).setCustomParam("processInstanceId", taskInfo.getProcessInstanceId());
			((BillShowParameter) parameter).setCustomParam("taskDefinitionKey", taskInfo.getTaskDefinitionKey());
		}
		((BillShowParameter) parameter).setCustomParam("formKey", formkey);
		((BillShowParameter) parameter).setCustomParam("businesskey", businesskey);
		((BillShowParameter) parameter).setCustomParam("onlyView",
				agentTaskHandleContext.getBillView() || agentTaskHandleContext.isFromHistory());
		((BillShowParameter) parameter).setCustomParam("pcShow", isPCShow);
		((BillShowParameter) parameter).setCustomParam("taskId", agentTaskHandleContext.getTaskId());
		// 单据页面UI组件id
		getPageCache().put("billPageId", billPageId);
		// 注册关闭监听
		((BillShowParameter) parameter).setCloseCallBack(new CloseCallBack(this, CALLBACK_CLOSEHANDLEPAGE));
		billShowParameter = (BillShowParameter) parameter;
		return billShowParameter;
	}

	/**
	 * Hides all three bill containers, so `loadBizBillPage` can reveal at most one of them.
	 */
	public void initApprovaPageControl() {
		// 隐藏业务单据界面
		this.getView().setVisible(Boolean.FALSE, PANEL_BILLSHOWPAGE);
		this.getView().setVisible(Boolean.FALSE, FRAME_BILLSHOWPAGE);
		this.getView().setVisible(Boolean.FALSE, LAB_NOBILLPAGE);
	}


	// 数据初始化参数
	private boolean getTaskDataInfo() {
		// The return value is a stop flag: true tells `afterCreateNewData` to abandon
		// initialisation.
		boolean disContinue = Boolean.FALSE;
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		// 获取基本的任务信息
		TashHandleParam param = super.getTaskHandleParam(customParams);
		// The base class resolves the task from the page parameters; this is where the shared
		// context is first assigned.
		agentTaskHandleContext = super.getTaskInfo(param);
		boolean isTaskExist = agentTaskHandleContext.getTaskExist();
		TaskInfo taskInfo = agentTaskHandleContext.getTask();
		// The task counts as present only when the context reports it exists and also returns a
		// non-null task.
		if (isTaskExist && taskInfo != null) {
			getFlowElement(taskInfo.getTaskDefinitionKey());
			// 保存任务和流程相关信息到pagecache 中
			setPageCacheForTaskData(customParams, taskInfo);
		} else {
			// The confirm uses the withdraw callback id; `confirmCallBack` closes the page on that
			// id whichever button is pressed.
			this.getView().showConfirm(
					ApprovalPluginUtil.getTaskNotExistInfo(agentTaskHandleContext.getTaskNotExistReason()),
					MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALLBACK_WITHDRAW));
			disContinue = Boolean.TRUE;
		}
		return disContinue;
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// Only the callback id is checked, not the button result, so OK and Cancel both close the
		// page.
		if (callBackId != null && CALLBACK_WITHDRAW.equals(callBackId)) {
			super.showClosePage(null);
		}
	}

	private FlowElement getFlowElement(String taskDefinitionKey) {
		return null;
	}

	public void setPageCacheForTaskData(Map<String, Object> customParams, TaskInfo taskInfo) {
		Map<String, String> taskDataMap = putTaskDataIntoPageCache(taskInfo);
		// Every entry of the built map is written into the page cache in a single call.
		this.getPageCache().put(taskDataMap);
	}

	/**
	 * Flattens task and context data into string values for the page cache. For example, `formKey`
	 * first takes the task's form key and is overwritten by the context's form key when that is
	 * non-empty. `mobileFormKey` and `assigneeid` are added only when present.
	 */
	private Map<String, String> putTaskDataIntoPageCache(TaskInfo taskInfo) {
		Map<String, String> taskDataMap = new HashMap(25);
		taskDataMap.put("taskId", String.valueOf(taskInfo.getId()));
		taskDataMap.put("taskCategory", taskInfo.getCategory());
		taskDataMap.put("entityNumber", taskInfo.getEntityNumber());
		taskDataMap.put("businesskey", taskInfo.getBusinessKey());
		taskDataMap.put("BILLNO", taskInfo.getBillNo());
		taskDataMap.put("taskDefinitionKey", taskInfo.getTaskDefinitionKey());
		taskDataMap.put("formKey", taskInfo.getFormKey());
		taskDataMap.put("billView", agentTaskHandleContext.getBillView().toString());
		// Decision options come from the base class with a null argument and are stored as a JSON
		// string, because the cache holds only strings.
		List<DecisionOption> decisionOptionList = getDecisionOptions(null);
		taskDataMap.put("decisionOptionList", SerializationUtils.toJsonString(decisionOptionList));
		taskDataMap.put("is_taskcoordinate", String.valueOf(agentTaskHandleContext.getTaskCoordinate()));
		taskDataMap.put("isBillExist", String.valueOf(agentTaskHandleContext.getBillExist()));
		// Empty subjects and validate operations are stored as "" rather than null.
		taskDataMap.put("subject",
				WfUtils.isNotEmpty(taskInfo.getSubject().getLocaleValue()) ? taskInfo.getSubject().getLocaleValue()
						: "");
		taskDataMap.put("validateOperation",
				WfUtils.isNotEmpty(taskInfo.getValidateOperation()) ? taskInfo.getValidateOperation() : "");
		taskDataMap.put("SUSPENSIONSTATE", taskInfo.getSuspensionState());
		//处理人id
		if (taskInfo instanceof HistoricTaskInstanceEntity) {
			Long assigneeId = ((HistoricTaskInstanceEntity) taskInfo).getAssigneeId();
			if (WfUtils.isNotEmpty(assigneeId)) {
				taskDataMap.put(ASSIGNEE, assigneeId.toString());
			}
		}
		// 注入form_key
		if (WfUtils.isNotEmpty(agentTaskHandleContext.getFormKey())) {
			taskDataMap.put("formKey", agentTaskHandleContext.getFormKey());
		}
		if (WfUtils.isNotEmpty(agentTaskHandleContext.getMobileFormKey())) {
			taskDataMap.put("mobileFormKey", agentTaskHandleContext.getMobileFormKey());
		}
		Boolean isPCShow = agentTaskHandleContext.getPcShow();
		taskDataMap.put(ISPCSHOW, isPCShow.toString());
		// 判断是否是历史任务
		taskDataMap.put(FROMHISTORY, String.valueOf(agentTaskHandleContext.isFromHistory()));
		taskDataMap.put(TASKTYPE, agentTaskHandleContext.getType());
		taskDataMap.put("onlyView", String.valueOf(agentTaskHandleContext.getOnlyView()));
		// The source stays "" unless the task is a live task entity or a historic task instance
		// implementation.
		String taskSource = "";
		if (taskInfo instanceof TaskEntityImpl) {
			taskSource = ((TaskEntity) taskInfo).getSource();
		} else if (taskInfo instanceof HistoricTaskInstanceEntityImpl) {
			taskSource = ((HistoricTaskInstanceEntity) taskInfo).getSource();
		}
		taskDataMap.put("taskSource", taskSource);

		return taskDataMap;
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
	}

	@Override
	public String getApprovalPageId() {
		return null;
	}

	@Override
	public String getBillPageId() {
		return null;
	}

	@Override
	public boolean isPCShow() {
		return false;
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// The base handler runs first, then the close action registered in `getBillShowParameter`
		// closes this page; all other action ids are ignored.
		super.closedCallBack(e);
		switch (e.getActionId()) {
			case "closeHandlePageCallBack":
				super.showClosePage("");//结束页面
				break;
			default:
				break;
		}
	}
}
