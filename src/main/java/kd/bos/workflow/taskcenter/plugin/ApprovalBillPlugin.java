/*
 * Drives the approval page opened for a bill's workflow task, building on the shared approval page
 * behaviour of ApprovalPagePluginNew. When new data is created, it loads the task context from the
 * form's custom parameters and stops with a message if the task is gone. Otherwise it lays the
 * page out either for handling the task or, in view-only mode, as a read-only view whose toolbar
 * holds flowchart, circulation, extension and exit buttons. Menu and toolbar clicks switch tabs or
 * open related pages, and button clicks drive transfer and feedback actions. Close and confirm
 * callbacks finish these flows, sharing state with the parent class through the page cache and the
 * custom parameter map.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageTypes;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfPermUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTaskInstanceEntity;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalButtonSettingUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSetting;

public class ApprovalBillPlugin extends ApprovalPagePluginNew implements RowClickEventListener {
	private static final String SHRINK = "shrink";

	private static final String FLOATMENU = "floatmenu";
	private static final String FLOATMENUITEM_TASKDEAL = "floatmenuitem_taskdeal";
	private static final String FLOATMENUITEM_APPRECORD = "floatmenuitem_apprecord";
	private static final String FLOATMENUITEM_FEEDBACK = "floatmenuitem_feedback";
	private static final String FLEXPANELAP_DEAL = "flexpanelap";
	private static final String FLEXPANELAP_EXDBTNS = "flexpanelap_exdbtns";
	private static final String TOOLBARAP = "toolbarap_exdbtns";
	private static final String WFCHECKFOREXTENDBTNS = "wfCheckForExtendBtns";
	private static final String TRUE_STR = "true";
	private static final String BTNWORKFLOW = "btnworkflow";
	private static final String BTNCIRCULATION = "btncirculation";
	private static final String BTNCIRCULATELOG = "circulatelog";
	private static final String BTNEXIT = "btnexit";

	@Override
	public void initialize() {
		// 初始化请求参数
		initFormShowParam();

		// 添加监听
		addItemClickListeners(new String[] { FLOATMENU, TOOLBARAP });// FLOATMENU,菜单item切换外，还支持下拉菜单

		// Each key registered here has a matching case in click(); other keys fall to its empty
		// default.
		addClickListeners(new String[] { SHRINK, "btntransfer", "imageap_showtransferpage", "btnsubmit_transfer", "btn_feedbackrecall", "btnsubmit_feedback",
				"opinfo_closeicon" });

		// The progress bar may be absent from the layout, so the listener is attached only when
		// the control exists.
		ProgressBar progressBar = this.getControl("progressbarap");
		if (null != progressBar) {
			progressBar.addProgressListener(this);
		}
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.setPreOpenForm(e, Boolean.TRUE);
	}

	@Override
	public void afterCreateNewData(EventObject evt) {
		//流程归档视图
		try {
			// 设置归档路由
			ArchiveFormService.create().injectArchiveRouteInfo(this.getView());

			Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
			Object type = customParams.get("type");
			// A type given by the caller is replaced by the value getTypeFromParams derives from
			// the whole map; when no type was passed, none is added here.
			if(null!=type) {
				customParams.put("type", ApprovalPluginUtil.getTypeFromParams(customParams));
			}
			TaskHandleContext context = super.getTaskInfoByParams(customParams);
			// A missing task ends set-up: the user only sees the reason message, and its callback
			// id callBack_withdraw is handled in confirmCallBack by hiding the float menu.
			if (!context.getTaskExist()) {

				// 记录待办存在但任务不存在的情况下的阅读记录
				if ("taskNotExistReason_notExist".equals(context.getTaskNotExistReason())) {
					ApprovalPluginUtil.callRecordReadTime(context, customParams);
				}

				String taskNotExistInfo = super.getTaskNotExistInfo(context.getTaskNotExistReason());
				this.getView().showMessage(taskNotExistInfo, MessageTypes.Default,
						new ConfirmCallBackListener("callBack_withdraw"));
				return;
			}

			boolean jumpToRightPageForApproval = ApprovalPluginUtil.jumpToRightPageForApproval(context.getTask(),
					ISPCSHOWVALUE, this.getView());
			// When the helper has sent the user to a different page for this task, nothing more of
			// this page is built.
			if (jumpToRightPageForApproval) {
				return;
			}

			// With the record sidebar on, the left split panel is expanded and the float menu
			// hidden; with it off, the panel is collapsed and the menu shown.
			boolean showRecordSidebar = WfConfigurationUtil.isShowRecordSidebar();
			if (showRecordSidebar) {
				setVisibleForPanelAndMenu(false, true);
			} else {
				setVisibleForPanelAndMenu(true, false);
			}

			// The type is overwritten with the page cache value under tasktype before
			// showBillInfoForUserTask reads it back through getTypeFromParams.
			customParams.put("type", this.getPageCache().get("tasktype"));
			// Stays hidden unless loadApprovalBtnAndExtBtn later finds the user related to the
			// bill and shows it.
			this.getView().setVisible(false, new String[]{FLEXPANELAP_EXDBTNS});

			UserTask elements = (UserTask) getAuditTaskElements();// 获取当前已经审核过的任务元素的数据

			// The close callback id approvalbillcallback is handled in closedCallBack, which marks
			// the page closed and shows the success page.
			super.showBillInfoForUserTask(ApprovalPluginUtil.getTypeFromParams(customParams),
					new CloseCallBack(this, "approvalbillcallback"), true, context, "flexpanel_yyym");

			viewStateControl(context.getOnlyView());

			boolean isViewState = context.getOnlyView();
			// View-only pages lose the task-handling menu entry; the extra toolbar is built only
			// for task types other than toApply and applyed, compared without regard to case.
			if (isViewState) {
				this.getView().setVisible(Boolean.FALSE, new String[] { "floatmenuitem_taskdeal" });
				String taskType = context.getType();
				if (!"toApply".equalsIgnoreCase(taskType) && !"applyed".equalsIgnoreCase(taskType)) {
					loadApprovalBtnAndExtBtn(customParams, context);
				}
			} else {
				// 加载底部任务处理tab页面
				loadTaskDealTab(elements, context);
				// 隐藏协办tab页
				this.getView().setVisible(Boolean.FALSE, new String[] { "tabap_taskcoordinate" });
			}

			super.showApprovalRecord(ISPCSHOWVALUE, false, super.isHideYzj(), false);

			// One configuration flag drives both the feedback tab and its float-menu entry, and
			// feedback content is loaded only when they are visible.
			boolean isShowTabFeedback = WfConfigurationUtil.getShowTabFeedback();
			this.getView().setVisible(isShowTabFeedback, new String[] { "tabpageap_feedback" });
			this.getView().setVisible(isShowTabFeedback, new String[] { "floatmenuitem_feedback" });

			if (isShowTabFeedback) {
				// 设置反馈信息
				super.showFeedbackInfo();
			}

			// 如果超链接来的，则 要调 读取记录服务（类型要设置对)
			ApprovalPluginUtil.callRecordReadTime(context, customParams);

			super.setExploreTabCaptain(context);
		} catch (Exception e) {
			super.dealWithExceptionForInitial(e);
		}
	}

	/**
	 * 设置流程基础配置中的是否收起左侧的多一次的设置
	 */
	private void setVisibleForPanelAndMenu(boolean isShowFloatMenu, boolean isShowFlexpanel) {
		SplitContainer splitc = this.getControl("splitcontainerap");
		// true collapses the left split panel splitpanelap1 and shows the float menu; false
		// expands it and hides the menu.
		splitc.setCollapse("splitpanelap1", isShowFloatMenu);
		this.getView().setVisible(isShowFloatMenu, new String[] { FLOATMENU });
	}
	
	/**
	 * Transfer permission comes from the task element and the task, and a delegated task loses it
	 * when the trust-handle configuration is on. Without permission the task-deal area and its
	 * menu entry are hidden. With it, the parent class fills the deal panel and transfer panel,
	 * and the button visibility flags it gathers into cacheMap go to the page cache. The opinion
	 * info panel is evaluated in both cases.
	 */
	private void loadTaskDealTab(UserTask element, TaskHandleContext context) {
		boolean allowTransfer = ApprovalPluginUtil.isAllowTransfer(element,context.getTask());
		if(allowTransfer && context.getDelegate()) {
			allowTransfer = !(WfConfigurationUtil.isTrustHandle());
		}
		if (!allowTransfer) {
			showHideTaskDeal();
			// 隐藏左侧菜单
			this.getView().setVisible(Boolean.FALSE, new String[] { FLOATMENUITEM_TASKDEAL });
		} else {
			Map<String, String> cacheMap = new HashMap<>();
			super.setPageCacheForElementButtonVisible(element,cacheMap,context);
			super.setTaskDealPanelDetail();
			// 流转面板
			super.showTransferPanel();
			
			Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
			Object notClose = customParams.get("notClose");
			// Boolean.parseBoolean is true only for the text true in any case, so an absent
			// notClose leaves the task-deal tab visible.
			if(Boolean.parseBoolean((String)notClose)) {
				this.getView().setVisible(Boolean.FALSE, new String[] { FLOATMENUITEM_TASKDEAL });
				this.getView().setVisible(Boolean.FALSE, new String[] { "tabap_taskdeal" });
			}
			
			// Flags reach the page cache only when the parent class put at least one entry into
			// cacheMap.
			if(WfUtils.isNotEmptyForMap(cacheMap)) {
				this.getPageCache().put(cacheMap);
			}
		}	
		isShowOpinfoFlexPanel();
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		// Any menu or toolbar click first expands the left panel and hides the float menu.
		this.setVisibleForPanelAndMenu(false, true);
		Tab tab = this.getView().getControl("tabap");
		String id = evt.getItemKey();
		switch (id) {
		case FLOATMENUITEM_TASKDEAL:// "floatmenuitem_taskdeal"
			tab.activeTab("tabap_taskdeal");
			break;
		case FLOATMENUITEM_APPRECORD:// "floatmenuitem_apprecord"
			tab.activeTab("tabpageap_approvalrecord");
			break;
		case FLOATMENUITEM_FEEDBACK:// "floatmenuitem_feedback"
			// The feedback tab is activated only when configuration shows it; otherwise this click
			// changes only the layout.
			boolean isShowTabFeedback = WfConfigurationUtil.getShowTabFeedback();
			if (isShowTabFeedback)
				tab.activeTab("tabpageap_feedback");
			break;
		case BTNWORKFLOW:
			showViewFlowchart();
			break;
		case BTNCIRCULATION:
			showCirculationPage();
			break;
		case BTNCIRCULATELOG:
			showCirculateLog();
			break;
		case BTNEXIT:
			// Clearing the changed flag first lets the view close without an unsaved-data prompt.
			this.getModel().setDataChanged(false);
			this.getView().close();
			break;
		default:
			//扩展按钮
			String addExtendBtns = this.getPageCache().get("addExtendBtns");
			if (WfUtils.isEmpty(addExtendBtns) || !addExtendBtns.contains(id)) {
				return;
			}
			this.getView().getFormShowParameter().getCustomParams().put(WFCHECKFOREXTENDBTNS, TRUE_STR);
			super.showExtenBtns(id);
		}
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
		case SHRINK:
			// 收起左侧菜单
			setVisibleForPanelAndMenu(true, false);
			break;

		case "opinfo_closeicon":
			this.setOpInfoVisible(Boolean.FALSE);
			break;

		case "btntransfer":
		case "imageap_showtransferpage":
			super.showTransferPage();
			break;

		case "btnsubmit_transfer":
			// The cached taskid must parse as a long here. The transfer submit is passed as a
			// callback to the recall-delegate confirm helper under the id
			// usertaskTranDeleTaskRecall.
			ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.parseLong(this.getPageCache().get("taskid")),
					() -> super.showSubmitTransferFunc(), getView(), "usertaskTranDeleTaskRecall");
			break;

		case "btn_feedbackrecall":
			super.showFeedbackRecallFunc();
			break;

		case "btnsubmit_feedback":
			super.showSubmitFeedbackFunc();
			break;

		default:
			break;
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// The parent class handles every close callback first. This page adds only the bill-form
		// callback, which records isClose as true and shows the close page with a localized
		// success message.
		super.closedCallBack(e);
		switch (e.getActionId()) {
		case "approvalbillcallback":
			this.getPageCache().put("isClose", "true");
			super.showClosePage(ResManager.loadKDString("操作成功。", "ApprovalPagePluginNew_24", "bos-wf-formplugin", new Object[0]));
			break;
		default:
			break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		// callBack_withdraw comes from the missing-task message in afterCreateNewData, so the
		// float menu is hidden once that message is closed.
		if ("callBack_withdraw".equals(messageBoxClosedEvent.getCallBackId())) {
			this.getView().setVisible(Boolean.FALSE, new String[] { FLOATMENU });
		}
	}
	
	/**
	 * 加载查看流程图、传阅、扩展按钮及退出等操作按钮
	 */
	private void loadApprovalBtnAndExtBtn(Map<String, Object> customParams, TaskHandleContext context) {
		// Only users related to the bill get this toolbar; otherwise the extension panel stays
		// hidden.
		if (!isRelatedPerson()) {
			return;
		}

		this.getView().setVisible(true, new String[] { FLEXPANELAP_EXDBTNS });

		// Settings are collected in order (view flowchart, circulation buttons, extension buttons,
		// then exit), and the whole list goes to addBtnsToToolBar at the end.
		List<ApprovalButtonSetting> settingDefaultList = new ArrayList<ApprovalButtonSetting>(2);
		List<ApprovalButtonSetting> settingExdBtnList = null;

		ApprovalButtonSettingUtil.setApprovalButtonSetting(settingDefaultList,
				ApprovalButtonSetting.BUSINESSSCENE_BUTTON_VIEWFLOWCHART, BTNWORKFLOW,
				ResManager.getLocaleString("查看流程图", "ApprovalPagePluginNew_41", "bos-wf-formplugin"));
		
		//添加传阅按钮/查看传阅记录
		boolean isArchiveDB = ArchiveFormService.create().isArchiveDBInView(this.getView());
		collectAppBtnSettingForCirculate(settingDefaultList, context, isArchiveDB);
		
		// 对于我的单据-待办任务类型，要从customParams制造一个任务出来供给行为按钮
		HistoricTaskInstanceEntity historicTaskInstanceEntity = ApprovalButtonSettingUtil.getHiTask(customParams);
		// Extension buttons need a historic task built from the parameters; with none, the list
		// carries only the default buttons.
		if (historicTaskInstanceEntity != null) {
			String taskDefinitionKey = historicTaskInstanceEntity.getTaskDefinitionKey();
			settingExdBtnList = ApprovalButtonSettingUtil.collectExtendBtns(customParams, taskDefinitionKey,
					this.getView());
		}
		if (settingExdBtnList != null) {
			settingDefaultList.addAll(settingExdBtnList);
		}
		// 添加退出按钮组合
		ApprovalButtonSettingUtil.collectExitBtn(settingDefaultList, this.getView());

		// 不同业务场景下的按钮赋值
		ApprovalButtonSettingUtil.addBtnsToToolBar(settingDefaultList, this.getView());
		
	}
	
	/**
	 * 判断当前用户是否单据干系人
	 */
	private boolean isRelatedPerson() {
		// An empty pkId means no bill is known, so the user counts as unrelated without asking
		// WfPermUtils.
		String businessKey = (String) this.getView().getFormShowParameter().getCustomParam("pkId");
		if (WfUtils.isEmpty(businessKey)) {
			return false;
		}
		Long currUserId = RequestContext.get().getCurrUserId();
		return WfPermUtils.isRelatedPerson(businessKey, currUserId);
	}

}
