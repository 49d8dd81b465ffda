/*
 * Drives the mobile task approval page: it loads a task and its bill, then handles the buttons,
 * tabs and pop-up pages around them. afterCreateNewData builds a TaskHandleContext from the form's
 * custom parameters and either shows a task-missing message or picks a bill layout, shows the bill
 * and sets toolbar items. Later handlers read task data (tasktype, taskid, processInstanceId,
 * onlyView, isBillExist and more) from the page cache. Clicks and menu items lead to withdraw,
 * feedback, flowchart, approval record, discussion and circulation actions; circulation goes from
 * a user F7 through closedCallBack to a mobile deal page. Tabs load their content once, marked by
 * a page-cache entry.
 */
package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.events.LocateEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.UserEdit;
import kd.bos.form.plugin.IMobFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.workflow.bpmn.model.Task;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.util.ViewFlowchartUtil;
import kd.bos.workflow.engine.task.TaskUtils;
import kd.bos.workflow.taskcenter.plugin.entity.MobileApprovalRecordParam;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.util.UserShowFormUtil;

/**
 * <p>
 * 描述：任务审批表单插件 [移动端]
 * </p>
 **/
public class ApprovalBillMobPlugin extends ApprovalPluginNew implements IMobFormPlugin, TabSelectListener {
	/**
	 * Bill panel used when neither the record tab nor the feedback tab is configured; it also gets
	 * its margins cleared when the toolbar is hidden.
	 */
	private static final String FLEXPANELAP_BILL = "flexpanelap_bill";
	private static final String FLEXPANEL_MOBILELIST = "flexpanel_mobilelist";

	private static final String MTOOLBARAP_WITHDRAW = "mtoolbarap_withdraw";
	private static final String MBARITEMAP_WITHDRAW = "mbaritemap_withdraw";
	private static final String MBARITEMAP_VIEWFLOWCHART = "mbaritemap_viewflowchart";
	private static final String MBARITEMAP_PRECOMPUTATOR = "mbaritemap_precomputator";
	/**
	 * Key of the mobile "more" menu; it is registered for both click and item click, so its
	 * entries reach itemClick.
	 */
	private static final String MBARITEMAP_MORE_VIEWFLOW_PRECOMPUTE = "more_viewflow_precompute";
	// 是否为PC端展示
	private final Boolean ISPCSHOWVALUE = Boolean.FALSE;
	private static final String MBARITEMAP_BTNALLAPPROVALRECORD = "btnallapprovalrecord";
	private static final String BTNCIRCULATION = "btncirculation";
	private static final String USERF7CONTROL = "userf7control";
	/**
	 * Close-callback action id for the circulation user selector, matched case-insensitively in
	 * closedCallBack.
	 */
	private static final String CIRCULATION_F7_CALLBACK = "circulationF7Callback";
	private static final String WF_APPROVALDEALPAGEMOBILE = "wf_approvaldealpagemobile";
	private static final String NODETEXT = "nodetext";
	private static final String APPTYPE = "apptype";
	private static final String BILLCONTAINER = "billcontainer";
	private static final String TABBARCONTAINER = "tabbarcontainer";
	private static final String FLEXPANELAP_BILL_TABBAR = "flexpanelap_bill_tabbar";
	private static final String LABELAP_FEEDBACKCOUNT = "labelap_feedbackcount";
	private static final String ENTRYENTITY = "entryentity";
	private static final String IMAGEAP_FEEDBACK = "imageap_feedback";
	private static final String FEEDBACK_USERNAME_FIELD = "feedback_username";
	private static final String FEEDBACKMSG = "feedbackmsg";
	/**
	 * Hidden per-row field set to "1" or "0" in showFeedbackInfo, marking feedback rows the
	 * current user created.
	 */
	private static final String TEXTFIELD_ISSHOWRECALL = "textfield_isshowrecall";
	private static final String TEXTFIELD_FEEDBACKID = "textfield_feedbackid";
	private static final String FEEDBACK_CREATORID = "creatorid";
	/**
	 * The tab keys also serve as page-cache keys that record whether a tab's data was already
	 * loaded.
	 */
	private static final String TAB_APPROVALRECORD = "tab_approvalrecord";
	private static final String TAB_FEEDBACK = "tab_feedback";
	private static final String LABELAP_ADDFEEDBACK = "labelap_addfeedback";
	private static final String BTN_FEEDBACKRECALL = "btn_feedbackrecall";
	private static final String FEEDBACKMOBILE = "wf_feedbackmobile";
	/**
	 * Close-callback action id of the add-feedback page; closedCallBack reloads the feedback list
	 * when it fires.
	 */
	private static final String ADDFEEDBACKCALLBACK = "addfeedbackcallback";
	private static final String GROUPDISCUSS = "groupdiscuss";
	private static final String REVIEWDISCUSS = "reviewdiscuss";
	
	/**
	 * Registers the button, menu-item and tab-select listeners this plugin handles; the tab
	 * listener on "tabap" drives the lazy loading in tabSelected.
	 */
	@Override
	public void initialize() {
		initFormShowParam();
		addClickListeners(new String[] { MBARITEMAP_WITHDRAW, MBARITEMAP_MORE_VIEWFLOW_PRECOMPUTE, LABELAP_ADDFEEDBACK,
				BTN_FEEDBACKRECALL });
		addItemClickListeners(new String[] { MBARITEMAP_MORE_VIEWFLOW_PRECOMPUTE });
		Tab tab = this.getControl("tabap");
		tab.addTabSelectListener(this);
	}

	/**
	 * Runs when the mobile page closes and releases the URL command that afterCreateNewData sent
	 * for the task.
	 */
	public void afterMobilePageClose(EventObject e) {
		super.releaseURLCommand();
	}

	/**
	 * 新增数据事件，加载任务及单据信息
	 * 
	 */
	@Override
	public void afterCreateNewData(EventObject evt) {
		// Any exception raised while loading goes to dealWithExceptionForInitial instead of
		// escaping the event.
		try {
			// 隐藏任务列表
			this.getView().setVisible(false, FLEXPANEL_MOBILELIST);
			// 隐藏传阅人员F7
			this.getView().setVisible(false, USERF7CONTROL);
			// The mobile flag is written into the shared custom parameter map before
			// getTaskInfoByParams reads it, so the context is built for mobile display.
			Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
			customParams.put("isPCShow", false);
			// 获取打开陪页面所需的必要任务信息、单据信息等
			TaskHandleContext context = super.getTaskInfoByParams(customParams);
			// 待办不存在
			if (!context.getTaskExist()) {
				String taskNotExistReason = context.getTaskNotExistReason();
				// Read time is recorded for the "notExist" reason only; every missing-task reason
				// then shows a message whose "callBack_withdraw" callback closes the page in
				// confirmCallBack.
				if ("taskNotExistReason_notExist".equals(taskNotExistReason)) {
					ApprovalPluginUtil.callRecordReadTime(context, customParams);
				}
				String message = super.getTaskNotExistInfo(taskNotExistReason);
				this.getView().showMessage(message, MessageTypes.Default,
						new ConfirmCallBackListener("callBack_withdraw"));
				return;
			}

			// A true result means the helper has routed this task to another page, so nothing more
			// is loaded here.
			boolean isReject = ApprovalPluginUtil.jumpToRightPageForApproval(context.getTask(), ISPCSHOWVALUE,
					this.getView());
			if (isReject) {
				return;
			}
			boolean showMobRecoedTabBar = WfConfigurationUtil.isShowMobRecoedTabBar();
			boolean showFeedBackTabBar = WfConfigurationUtil.getShowTabFeedback();
			String billInfoKey = "";
			// Layout choice, for example: record tab on and feedback tab off gives the tab bar
			// container, a visible record tab, a hidden feedback tab and FLEXPANELAP_BILL_TABBAR
			// as the bill panel; both off gives the plain bill container and FLEXPANELAP_BILL.
			if (!showMobRecoedTabBar && !showFeedBackTabBar) {
				this.getView().setVisible(true, new String[] { BILLCONTAINER });
				this.getView().setVisible(false, new String[] { TABBARCONTAINER });
				billInfoKey = FLEXPANELAP_BILL;
			} else {
				this.getView().setVisible(false, new String[] { BILLCONTAINER });
				this.getView().setVisible(true, new String[] { TABBARCONTAINER });
				billInfoKey = FLEXPANELAP_BILL_TABBAR;
				this.getView().setVisible(showMobRecoedTabBar, new String[] { TAB_APPROVALRECORD });
				this.getView().setVisible(showFeedBackTabBar, new String[] { TAB_FEEDBACK });
			}
			// 重新添加type参数
			customParams.put("type", getPageCache().get("tasktype"));
			// The "type" parameter was just refreshed from the cached tasktype, so the bill view
			// and the toolbar step below use the same type.
			super.showBillInfoForUserTask(ApprovalPluginUtil.getTypeFromParams(customParams),
					new CloseCallBack(this, "approvalbillcallback"), Boolean.FALSE, context, billInfoKey);
			this.setMToolBarVisibleByType(this.getPageCache().get("tasktype"), context);

			// 添加URL监听命令
			sendURLCommand(context.getTask());
			// Read time is recorded only after the bill, toolbar and URL command are set up.
			ApprovalPluginUtil.callRecordReadTime(context, customParams);
		} catch (Exception e) {
			super.dealWithExceptionForInitial(e);
		}

	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.setPreOpenForm(e, Boolean.FALSE);
	}

	/**
	 * 根据待办类型，设置移动端工具栏按钮可见性
	 * 
	 * @param type
	 * @param context
	 */
	private void setMToolBarVisibleByType(String type, TaskHandleContext context) {
		// 查看
		boolean isOnlyView = Boolean.parseBoolean(this.getPageCache().get("onlyView"));
		// 工具栏是否显示
		boolean isShowToolBar = true;
		// 是否显示撤回
		boolean isShowWithDraw = true;
		// 显示流程图
		boolean isShowViewflowchart = true;
		// Discussion items start hidden and are switched on only in the view-only and
		// handled/toApply branches.
		boolean isShowGroupdiscuss = false;
		boolean isShowReviewdiscuss = false;
		// 单据不存在，直接显示流程图
		if (Boolean.parseBoolean(this.getPageCache().get("isBillExist"))) {
			// 查看模式，查看分支
			if (isOnlyView) {
				// View-only mode with an existing bill: the toolbar and flowchart are kept,
				// withdraw is hidden.
				isShowToolBar = true;
				isShowWithDraw = false;
				isShowViewflowchart = true;
				// Group discussion needs Yunzhijia enabled and neither hide flag set; review
				// discussion also needs the cached isYunzhijiaTask flag to be true.
				if (WfConfigurationUtil.isYunzhijiaEnable() && !super.isHideYzj() && !super.isHideDiscuess()) {
					isShowGroupdiscuss = true;
					boolean isYunzhijiaTask = Boolean.parseBoolean(this.getPageCache().get("isYunzhijiaTask"));
					if (!isYunzhijiaTask) {
						isShowReviewdiscuss = false;
					} else {
						isShowReviewdiscuss = true;
					}
				} else {
					isShowGroupdiscuss = false;
				}
			} else {
				// 已办或发起，是否可以撤回根据流程实例是否结束判断
				if ("handled".equals(type) || "toApply".equals(type)) {
					// Handled or applied tasks: withdraw stays visible unless a historic process
					// instance is found with an end time.
					isShowToolBar = true;
					isShowViewflowchart = true;
					String processInstanceId = this.getPageCache().get("processInstanceId");
					// 判断如果已结束，不显示发起和已办的撤回按钮
					if (WfUtils.isNotEmpty(processInstanceId)) {
						// When processInstanceId is empty or no historic instance is returned, the
						// withdraw item keeps its default visibility of true.
						HistoricProcessInstanceEntity entity = getHistoryService()
								.getHistoricProcessInstance(Long.valueOf(processInstanceId));
						if (null != entity && null != entity.getEndTime()) {
							isShowWithDraw = false;
						}
					}
					// 是否显示群组讨论和评审讨论
					if (WfConfigurationUtil.isYunzhijiaEnable() && !super.isHideYzj() && !super.isHideDiscuess()) {
						isShowGroupdiscuss = true;
						boolean isYunzhijiaTask = Boolean.parseBoolean(this.getPageCache().get("isYunzhijiaTask"));
						if (!isYunzhijiaTask) {
							isShowReviewdiscuss = false;
						} else {
							isShowReviewdiscuss = true;
						}
					} else {
						isShowGroupdiscuss = false;
					}
				} else if ("toHandle".equals(type)) {
					// Pending tasks hide the whole toolbar, which also triggers the margin reset
					// and skips the menu sub-item updates below.
					isShowToolBar = false;
					isShowWithDraw = false;
					isShowViewflowchart = false;
				} else {
					// Any other task type shows the toolbar and flowchart without withdraw.
					isShowToolBar = true;
					isShowWithDraw = false;
					isShowViewflowchart = true;
				}

			}
		} else {
			// No bill: only the toolbar and flowchart menu are shown, withdraw is hidden.
			isShowToolBar = true;
			isShowWithDraw = false;
			isShowViewflowchart = true;
		}
		// 是否显示工具栏
		this.getView().setVisible(isShowToolBar, new String[] { MTOOLBARAP_WITHDRAW });
		// 是否显示移动审批的撤回按钮
		this.getView().setVisible(isShowWithDraw, new String[] { MBARITEMAP_WITHDRAW });

		// With the toolbar hidden, the bill panel's "m" style gets empty r/b/t/l values through a
		// control metadata update.
		if (!isShowToolBar) {
			JSONObject styleJsonObject = new JSONObject();
			JSONObject marginJsonObject = new JSONObject();
			marginJsonObject.put("r", "");
			marginJsonObject.put("b", "");
			marginJsonObject.put("t", "");
			marginJsonObject.put("l", "");
			styleJsonObject.put("m", marginJsonObject);
			Map<String, Object> prop = new HashMap<String, Object>(1);
			prop.put("s", styleJsonObject);
			getView().updateControlMetadata(FLEXPANELAP_BILL, prop);
		}

		// 是否显示流程图
		this.getView().setVisible(isShowViewflowchart, new String[] { MBARITEMAP_MORE_VIEWFLOW_PRECOMPUTE });
		// The discussion, precompute, record and circulation items are set only when the flowchart
		// menu is shown; otherwise their visibility is left unchanged.
		if (isShowViewflowchart) {
			this.getView().setVisible(isShowGroupdiscuss, new String[] { GROUPDISCUSS });
			this.getView().setVisible(isShowReviewdiscuss, new String[] { REVIEWDISCUSS });
			// 是否显示预计算按钮
			this.getView().setVisible(canShowPreComputerBtn(), new String[] { MBARITEMAP_PRECOMPUTATOR });
			// 是否显示全部审批历史
			this.getView().setVisible(showAllApprovalRecord(), new String[] { MBARITEMAP_BTNALLAPPROVALRECORD });
			// 是否显示传阅
			this.getView().setVisible(canShowCirculationButton(context), new String[] { BTNCIRCULATION });
		}
	}

	@Override
	public void click(EventObject evt) {
		// The event source is cast to Button, so only button controls among the registered keys
		// are expected here.
		Button btn = (Button) evt.getSource();
		String btnKey = btn.getKey();
		if (MBARITEMAP_WITHDRAW.equals(btnKey)) {
			// The confirm dialog uses the button key as its callback id, which confirmCallBack
			// matches to run the withdraw.
			this.getView().showConfirm(
					ResManager.loadKDString("确定要撤回任务吗？", "ApprovalBillMobPlugin_1", "bos-wf-formplugin"),
					MessageBoxOptions.YesNo, new ConfirmCallBackListener(btnKey));
		} else if (LABELAP_ADDFEEDBACK.equals(btnKey)) {
			showAddFeedbackClickHandler();
		} else if (BTN_FEEDBACKRECALL.equals(btnKey)) {
			showFeedbackRecallFunc();
		}
	}

	/**
	 * 新增反馈信息点击事件处理
	 */
	private void showAddFeedbackClickHandler() {
		// Opens the floating add-feedback form with the bill key and process instance id from the
		// cache; Long.valueOf fails if the cached instance id is missing or not numeric.
		String formId = FEEDBACKMOBILE;
		ShowType showType = ShowType.Floating;
		Map<String, Object> customParam = new HashMap<>();
		customParam.put("businesskey", getPageCache().get("businesskey"));
		customParam.put("processInstanceId", Long.valueOf(getPageCache().get("processInstanceId")));
		ApprovalPluginUtil.showMobileFormByClickEvent(showType, formId, customParam,
				ResManager.loadKDString("添加附加说明", "ApprovalPageMobilePluginNew_1", "bos-wf-formplugin"),
				this.getPluginName(), ADDFEEDBACKCALLBACK, this.getView());

	}

	/**
	 * 用户撤回反馈信息
	 */
	private void showFeedbackRecallFunc() {
		// Reads the feedback id from the selected entry row, deletes that feedback, then rebuilds
		// the list so the row disappears.
		DynamicObject object = getSelectRowData(ENTRYENTITY);
		String feedbackId = (String) object.get(TEXTFIELD_FEEDBACKID);
		super.deleteFeedbackInfoById(feedbackId);
		showFeedbackInfo();
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		// 了解哪些按钮或控件执行了此事件
		String btnKey = evt.getItemKey();
		// Keys without a case, including the "more" menu key itself, are ignored.
		switch (btnKey) {
		case MBARITEMAP_VIEWFLOWCHART:
			viewFlowChart();
			break;
		case MBARITEMAP_PRECOMPUTATOR:
			// 预计算
			showViewPreComputatorFunc();
			break;
		case MBARITEMAP_BTNALLAPPROVALRECORD:
			// 全部审批记录
			MobileApprovalRecordParam param = buildAllApprovalRecord(super.isHideYzj(), false);
			showAllApprovalRecordPage(param);
			break;
		case GROUPDISCUSS:
			super.showGroupDiscussFunc();
			break;
		case BTNCIRCULATION:
			// 传阅
			showCirculationFunc();
			break;
		case REVIEWDISCUSS:
			super.showReviewDiscussFunc();
			break;
		default:
			break;
		}
	}

	/**
	 * 查看流程图
	 */
	private void viewFlowChart() {
		// 打开流程图
		ViewFlowchartUtil.viewFlowChartOnMobile(this.getView(), this.getPageCache().get("processInstanceId"));
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		// The superclass handler runs first for every message box.
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// The missing-task message closes the page whatever button was pressed.
		if ("callBack_withdraw".equals(callBackId)) {
			ApprovalPluginUtil.showAfterClosePage(this.getView());
			return;
		}

		if (MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
			if (MBARITEMAP_WITHDRAW.equals(callBackId)) {
				// The execution id is optional: it stays null when the cache has no value and is
				// passed as null to the withdraw helper.
				Long executionId = null;
				if (WfUtils.isNotEmpty(getPageCache().get("executionid"))) {
					executionId = Long.valueOf(getPageCache().get("executionid"));
				}
				String successMsg = ApprovalPluginUtil.showWithdrawFunc(
						this.getPageCache().get("tasktype"), Long.valueOf(this.getPageCache().get("taskid")),
						executionId, this.getView());
				// An empty success message leaves the page open with no notification.
				if (WfUtils.isNotEmpty(successMsg)) {
					this.getView().showSuccessNotification(successMsg);
					ApprovalPluginUtil.showAfterClosePage(this.getView());
				}
			}
		}
	}

	/**
	 * <p>
	 * 显示model关闭后回调
	 * </p>
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// The superclass callback runs first; if the helper then handles the close after a
		// submitted task, the remaining branches are skipped.
		super.closedCallBack(e);
		// 处理待办审批任务
		boolean isCallBack = ApprovalPluginUtil.executeClosePageAfterSubmitTask(false, this.getView());
		if (isCallBack) {
			return;
		}

		String actionId = e.getActionId();
		// Circulation selection and added feedback are handled by action id; any other close is
		// treated as the approval deal page closing.
		if (CIRCULATION_F7_CALLBACK.equalsIgnoreCase(actionId)) {
			// 传阅f7框回调
			handleCirculationF7Callback(e);
		} else if (ADDFEEDBACKCALLBACK.equalsIgnoreCase(actionId)) {
			// 添加反馈信息后的回调
			showFeedbackInfo();
		} else {
			// 关闭审批dealPage时的回调
			if (super.isShowPageForView()) {
				// For view-after-handling, the same parameter map is rewritten as a view-only
				// "handled" mobile request for the cached task id and the bill is rebuilt from the
				// new context.
				Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
				logger.info("ApprovalBillMobPlugin获取到的参数：" + customParams);
				customParams.put("taskId", this.getPageCache().get("taskid"));
				customParams.put("type", "handled");
				customParams.put("onlyView", true);
				customParams.put("isPCShow", false);
				// 获取打开陪页面所需的必要任务信息、单据信息等
				TaskHandleContext context = super.getTaskInfoByParams(customParams);
				boolean showMobRecoedTabBar = WfConfigurationUtil.isShowMobRecoedTabBar();
				boolean showFeedBackTabBar = WfConfigurationUtil.getShowTabFeedback();

				// The bill panel follows the same rule as in afterCreateNewData: the tab-bar panel
				// if either tab is configured, the plain panel otherwise.
				super.showBillInfoForUserTask(ApprovalPluginUtil.getTypeFromParams(customParams),
						new CloseCallBack(this, "approvalbillcallback"), Boolean.FALSE, context,
						(showMobRecoedTabBar || showFeedBackTabBar) ? FLEXPANELAP_BILL_TABBAR : FLEXPANELAP_BILL);
				// 隐藏工具栏
				this.getView().setVisible(Boolean.FALSE, new String[] { MTOOLBARAP_WITHDRAW });
			} else {
				// Without view-after-handling, the page is closed.
				ApprovalPluginUtil.showAfterClosePage(this.getView());
			}
		}
	}

	/**
	 * 传阅处理点击事件
	 */
	private void showCirculationFunc() {
		UserEdit userEdit = (UserEdit) this.getView().getControl("userf7control");
		// Multi-select is turned on both on the control and, through the select listener, on the
		// selector it opens; the selector's close comes back as CIRCULATION_F7_CALLBACK.
		userEdit.setUserF7MultipleSelect(true);
		userEdit.addDataSelectEventListener(t -> {
			// 允许多选人员
			t.setMultiple(true);
			t.setCloseCallBack(new CloseCallBack(this, ApprovalBillMobPlugin.CIRCULATION_F7_CALLBACK));
		});
		userEdit.setMustInput(true);
		// Filters are applied before the selector opens; if no user-type filter can be built, a
		// tip is shown and the selector still opens.
		this.setCirculationPersonFilter(userEdit);
		userEdit.showDataSelect();
	}

	/**
	 * 传阅控件过滤人员
	 * 
	 * @param userEdit
	 */
	private void setCirculationPersonFilter(UserEdit userEdit) {
		List<QFilter> filters = new ArrayList<>(2);
		// Only users not marked forbidden are offered.
		filters.add(new QFilter("isforbidden", "=", false));
		QFilter userTypeFilter = UserShowFormUtil.getUserFilterByCurUserType();
		// A null user-type filter leaves the control with no filters at all, not even the
		// forbidden-user one.
		if (userTypeFilter == null) {
			getView().showTipNotification(ResManager.loadKDString("无法确定您的人员类型，请及时联系管理员处理。",
					"UserShowFormUtil_1", "bos-wf-formplugin"));
			return;
		}
		// 按当前用户类型过滤人员
		filters.add(userTypeFilter);
		// A custom event may replace the list; filters are set only when the result is non-null
		// and non-empty.
		filters = ApprovalPluginUtil.addPersonFiltersCustomEvent(this.getView(), filters);
		if (filters != null && !filters.isEmpty()) {
			userEdit.setQFilters(filters);
		}
	}

	/**
	 * 传阅f7框回调
	 * 
	 * @param e
	 */
	private void handleCirculationF7Callback(ClosedCallBackEvent e) {
		Object returnData = e.getReturnData();
		// A return value that is not a row collection, such as null, ends the callback without
		// action, as does an empty selection.
		if (!(returnData instanceof ListSelectedRowCollection)) {
			return;
		}
		ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
		if (selectedRows.size() == 0) {
			return;
		}
		// 多选的用户id
		List<Object> userIds = Arrays.asList(selectedRows.getPrimaryKeyValues());
		// The selected primary keys become one circulation entry that is passed to the deal page.
		List<Map<String, Object>> dataList = buildCirculationUserData(userIds);
		openCirculationDealPage(dataList);
	}

	/**
	 * 根据选择的用户填充传阅数据
	 * 
	 * @param returnUserIds
	 */
	private List<Map<String, Object>> buildCirculationUserData(List<Object> returnUserIds) {
		// The avatar of the first user that resolves is used for the whole entry.
		String showUserAvatar = null;
		StringBuilder userIdSb = new StringBuilder();
		StringBuilder userNameSb = new StringBuilder();
		for (Object returnId : returnUserIds) {
			// Ids that are not Long, or that return no user info, are skipped.
			if (!(returnId instanceof Long)) {
				continue;
			}
			Map<String, Object> userInfo = TaskUtils.getUserInfo((Long) returnId);
			if (userInfo == null) {
				continue;
			}
			if (showUserAvatar == null) {
				showUserAvatar = userInfo.get("avatar").toString();
			}
			// Each kept user adds a trailing comma, e.g. ids 101 and 102 named A and B give
			// "101,102," and "A,B,".
			userIdSb.append(returnId).append(',');
			userNameSb.append(userInfo.get("username")).append(',');
		}
		return assembleCirculationDataMap(showUserAvatar, userIdSb, userNameSb);
	}

	/**
	 * 填充传阅数据
	 * 
	 * @param avatar
	 * @param userIdSb
	 * @param userNameSb
	 * @return 传阅人员数据列表
	 */
	private List<Map<String, Object>> assembleCirculationDataMap(String avatar, StringBuilder userIdSb,
			StringBuilder userNameSb) {
		// Both builders are expected to end with a comma, which is cut off: "101,102," becomes
		// "101,102".
		Map<String, Object> dataMap = new HashMap<>(3);
		dataMap.put("avatar", avatar);
		dataMap.put("returnDataUserId", "" + userIdSb.substring(0, userIdSb.length() - 1));
		dataMap.put("returnDataUserName", userNameSb.substring(0, userNameSb.length() - 1));
		List<Map<String, Object>> dataList = new ArrayList<>(1);
		dataList.add(dataMap);
		return dataList;
	}

	private void openCirculationDealPage(List<Map<String, Object>> returnDataList) {
		// 构建传阅处理页面参数
		Map<String, Object> customParam = new HashMap<>();
		// The task id and parent task id come from the page cache and are passed to the deal page
		// together with the source node name.
		customParam.put("taskid", getPageCache().get("taskid"));
		// 源节点名称
		customParam.put(NODETEXT, getCurrentNodeText());
		// 标识审批为传阅
		customParam.put("auditType", "audittype_circulation");
		customParam.put("nextNodeMapList", returnDataList);
		customParam.put("parenttaskid", getPageCache().get("parenttaskid"));
		// App flags from the current form's parameters are copied when that map is not empty.
		setCirculationAppParams(customParam);
		// The configured circulation name is used as the page title, and no close callback is
		// registered.
		String title = WfConfigurationUtil.getCirculationName();
		ShowType showType = ShowType.Floating;
		ApprovalPluginUtil.showMobileFormByClickEvent(showType, WF_APPROVALDEALPAGEMOBILE, customParam, title,
				this.getPluginName(), null, this.getView());
	}

	private void setCirculationAppParams(Map<String, Object> customParam) {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		if (WfUtils.isNotEmptyForMap(customParams)) {
			customParam.put("mobileMobFlag", customParams.get("mobileMobFlag"));
			customParam.put(APPTYPE, customParams.get(APPTYPE));
		}
	}

	/**
	 * 获得当前源节点名称
	 * 
	 * @return 节点名称
	 */
	private String getCurrentNodeText() {
		// The current node name is looked up in the BPMN model from the cached process instance
		// id, process definition id and task definition key; both ids must be numeric strings.
		Long processInstanceId = Long.valueOf(this.getPageCache().get("processInstanceId"));
		Long processDefinitionId = Long.valueOf(this.getPageCache().get("processDefinitionId"));
		String actId = this.getPageCache().get("taskdefinitionkey");
		Task task = this.getTaskService().getBPMNTaskInfoByProcessInstanceIdAndActId(processInstanceId,
				processDefinitionId, actId);
		return task.getName();
	}

	/**
	 * Empty implementations required by the mobile form interface.
	 */
	public void locate(LocateEvent event) {
	}

	public void uploadFile(EventObject event) {
	}

	public void tabSelected(TabSelectEvent evt) {
		// 用户被禁用时不允许操作
		boolean userEnable = UserServiceHelper.isUserEnable(Long.parseLong(RequestContext.get().getUserId()));
		if (!userEnable) {
			getView().showTipNotification(ResManager.loadKDString("您的账号已被禁用，不能操作。", "ApprovalPluginNew_56",
					"bos-wf-formplugin"));
			return;
		}

		String key = evt.getTabKey();
		// 若缓存没有记录，说明需要请求数据
		if (null == this.getPageCache().get(key)) {
			switch (key) {
			case TAB_APPROVALRECORD:
				super.showApprovalRecord(ISPCSHOWVALUE, Boolean.FALSE, super.isHideYzj(), Boolean.FALSE);
				break;
			case TAB_FEEDBACK:
				if (WfConfigurationUtil.getShowTabFeedback()) {
					showFeedbackInfo();
				}
				break;
			default:
				break;
			}
			// 设置缓存
			getPageCache().put(key, "true");
		}
	}

	/**
	 * 显示附加说明信息
	 */
	private void showFeedbackInfo() {
		// 待办任务不存在时隐藏附加说明面板
		boolean isTaskExist = Boolean.parseBoolean(super.getPageCache().get("isTaskExist"));
		// With no task, the panel "flexpanelap3" is hidden and the list is left as it was.
		if (!isTaskExist) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap3" });
			return;
		}
		IDataModel model = this.getModel();
		String entryName = ENTRYENTITY;
		// Existing rows are cleared first, so a reload after adding or recalling feedback does not
		// duplicate rows.
		super.showClearEntryEntity(model, entryName);
		Boolean isShowFeedBack = Boolean.FALSE;
		List<Map<String, Object>> feedbackInfos = super.getFeedbackInfo();
		int count = 0;
		if (null != feedbackInfos) {
			count = feedbackInfos.size();
			if (0 < feedbackInfos.size()) {
				isShowFeedBack = Boolean.TRUE;
				int i = 0;
				String userid = RequestContext.get().getUserId();
				// Rows are created in one batch and filled between beginInit and endInit, then the
				// entry is refreshed on the view once.
				model.batchCreateNewEntryRow(entryName, feedbackInfos.size());
				model.beginInit();
				for (Map<String, Object> feedbackInfo : feedbackInfos) {
					model.setValue(IMAGEAP_FEEDBACK, (String) feedbackInfo.get("avatar"), i);
					model.setValue(FEEDBACK_USERNAME_FIELD, (String) feedbackInfo.get("username"), i);
					model.setValue(FEEDBACKMSG, (ILocaleString) feedbackInfo.get("feedbackmsg"), i);
					model.setValue(TEXTFIELD_FEEDBACKID, feedbackInfo.get("id"), i);
					// The recall flag is "1" only when the feedback creator id, as a string,
					// equals the current user id.
					if (userid.equals(feedbackInfo.get(FEEDBACK_CREATORID).toString())) {
						model.setValue(TEXTFIELD_ISSHOWRECALL, "1", i);
					} else {
						model.setValue(TEXTFIELD_ISSHOWRECALL, "0", i);
					}
					i++;
				}
				model.endInit();
				this.getView().updateView(entryName);
			}
		}

		// The label shows the total count; for en_US the count gets spaces on both sides, e.g.
		// count 3 is placed as " 3 " between the two resource texts.
		Label labelap_feedbackcount = this.getControl(LABELAP_FEEDBACKCOUNT);
		String all = ResManager.loadKDString("全部 ", "ApprovalPageMobilePluginNew_25", "bos-wf-formplugin");
		String barFeedBack = ResManager.loadKDString(" 条附加说明", "ApprovalPageMobilePluginNew_26", "bos-wf-formplugin");
		StringBuilder builder = new StringBuilder();
		builder.append(all).append(count).append(barFeedBack);
		if (RequestContext.get().getLang().equals(Lang.en_US)) {
			builder = new StringBuilder();
			builder.append(all).append(" ").append(count).append(" ").append(barFeedBack);
		}
		labelap_feedbackcount.setText(builder.toString());

		// The entry grid is shown only when at least one feedback item exists.
		this.getView().setVisible(isShowFeedBack, new String[] { entryName });
	}
}
