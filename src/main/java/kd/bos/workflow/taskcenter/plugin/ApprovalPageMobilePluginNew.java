/*
 * Runs the mobile approval page for one workflow task. On new data it resolves the task from the
 * form's custom parameters, then builds a toolbar of dynamic buttons whose keys are recorded in
 * the page cache under "btnkeys". Clicks and dropdown item clicks are honoured only for keys found
 * in that cache. They open a user picker, a confirmation box or a floating deal form, and the
 * results return through closedCallBack and confirmCallBack, which submit, withdraw or terminate
 * and then switch the page to its view state. The page cache is the shared state: task and process
 * ids, button captions, colors and flags written during setup are read again by every later
 * handler, so afterCreateNewData must have run before any button handler.
 */
package kd.bos.workflow.taskcenter.plugin;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.events.LocateEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.IMobFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.ExtendBtn;
import kd.bos.workflow.bpmn.model.Task;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfPermUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.calculator.ParticipantRangeUtil;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.task.TaskUtils;
import kd.bos.workflow.exception.WFBizException;
import kd.bos.workflow.exception.WFBizOperationException;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.exception.WFMessageServiceException;
import kd.bos.workflow.exception.WFObjectNotFoundException;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.entity.MobileApprovalRecordParam;
import kd.bos.workflow.taskcenter.plugin.udlayout.bus.WFApprovalMobilePageBUS;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalButtonSettingUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPageAuditPointMobUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.AssignPersonMobUtil;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSetting;
import kd.bos.workflow.util.WfBOUtil;

/**
 * Mobile form plugin built on ApprovalPluginNew. It passes ISPCSHOWVALUE (false) into the shared
 * approval logic, and it also receives tab-selection events and the mobile page events declared by
 * IMobFormPlugin.
 */
public class ApprovalPageMobilePluginNew extends ApprovalPluginNew implements TabSelectListener,
		IMobFormPlugin{

	/**
	 * Resource key for the localized tip shown when the current user is already an approver of a
	 * task and the coordinate task cannot be withdrawn.
	 */
	private static final String APPROVAL_PAGE_MOBILE_PLUGIN_NEW_34 = "ApprovalPageMobilePluginNew_34";
	/**
	 * Toolbar control made visible by both branches of showDetailPageByType and passed to
	 * showPageForView when the page switches to its view state.
	 */
	private static final String MTOOLBARAPBUTTNOS = "mtoolbarapbuttnos";
	/**
	 * Toolbar key passed to addDynamicApprovalButtonForMob as the container for every dynamic
	 * button this class builds.
	 */
	private static final String MTOOLBARAP = "mtoolbarap";
	private static final String LABELAP_ADDFEEDBACK = "labelap_addfeedback";
	private static final String IMAGEAP_PHOTO = "imageap_photo";
	private static final String LABELAP_TITLE = "labelap_title";
	private static final String LABELAP_TITLE_POSITION = "labelap_title_position";
	private static final String LABELAP_REASON = "labelap_reason";
	private static final String LABELAP_FEEDBACKCOUNT = "labelap_feedbackcount";
	private static final String ENTRYENTITY = "entryentity";
	private static final String IMAGEAP_FEEDBACK = "imageap_feedback";
	/**
	 * Entry-row field that receives each feedback author's user name in showFeedbackInfo.
	 */
	private static final String FEEDBACK_USERNAME_FIELD = "feedback_username";
	private static final String FEEDBACKMSG = "feedbackmsg";
	/**
	 * Entry-row flag set to "1" or "0" per feedback row, marking whether the current user created
	 * that row.
	 */
	private static final String TEXTFIELD_ISSHOWRECALL = "textfield_isshowrecall";
	/**
	 * Entry-row field holding the feedback id, which showFeedbackRecallFunc reads back to delete
	 * the selected row.
	 */
	private static final String TEXTFIELD_FEEDBACKID = "textfield_feedbackid";
	// 页面加载查询出来的creatorId；
	private static final String FEEDBACK_CREATORID = "creatorid";
	/**
	 * Fixed click key registered in initialize. click() appends it, with LABELAP_ADDFEEDBACK, to
	 * the cached button keys so that both keys pass its key check.
	 */
	private static final String BTN_FEEDBACKRECALL = "btn_feedbackrecall";

	/**
	 * User picker control that afterCreateNewData hides at start.
	 */
	protected static final String USERF7CONTROL = "userf7control";
	// 附加信息呼出页
	private static final String TAB_FEEDBACK = "tab_feedback";
	/**
	 * Form id opened by showAddFeedbackClickHandler to add a feedback note.
	 */
	private static final String FEEDBACKMOBILE = "wf_feedbackmobile";
	// 动态生成按钮的窗体
	protected static final String WF_APPROVALDEALPAGEMOBILE = "wf_approvaldealpagemobile";
	// 针对审核驳回，驳回到哪个节点呼出节点列表窗口的表单
	protected static final String WF_APPROVALREJECTMOBILE = "wf_approvalrejectmobile";

	/**
	 * 是否是PC端展示 PC值为true MOB值为false
	 */
	public static final Boolean ISPCSHOWVALUE = Boolean.FALSE;
	// 转办
	protected static final String BTNTRANSFER = "btntransfer";
	/**
	 * Dropdown item key for the group discussion action, handled in itemClick.
	 */
	private static final String GROUPDISCUSS = "groupdiscuss";
	/**
	 * Dropdown item key for the review-task discussion, added only when the page cache flag
	 * "isYunzhijiaTask" is "true".
	 */
	private static final String REVIEWDISCUSS = "reviewdiscuss";
	// 协办
	protected static final String BTNCOORDINATE = "btncoordinate";
	// 转协办
	protected static final String BTNCOORTRANSFER = "btncoortransfer";
	// 控制呼出哪一种窗口
	protected static final String SHOWPAGETYPE = "showPageType";
	// 控制呼出哪一种窗口提示
	protected static final String SHOWPAGETITLE = "showPageTitle";
	// 控制是否是呼出窗口操作
	protected static final String SHOWUSERF7PAGE = "showUserF7Page";
	// 控制滚动条的信息
	protected static final String SHOWUSERF7PAGEFROMWHERE = "showUserF7PageFromWhere";
	// 滚动条信息呼出窗口
	protected static final String SHOWUSERF7PAGEFROMMAIN = "showUserF7PageFromMain";
	// 详细页信息呼出窗口
	protected static final String SHOWUSERF7PAGEFROMDETAIL = "showUserF7PageFromDetail";
	// 下个节点对应的单据体 移动端使用
	public static final String ENTRYENTITY_NEXTNODE_MOB = "entryentity_nextnode_mob";
	// 节点名称
	protected static final String NODENAME = "nodename";
	// 节点执行人的名称
	protected static final String APPROVAL_USERNAME = "approval_username";
	/**
	 * Parent bar item that holds approve decisions as dropdown items when the decision settings
	 * say approve belongs in a submenu.
	 */
	private static final String MBARITEM_APPROVAL = "mbaritem_approval";
	/**
	 * Parent bar item for reject, terminate and forceReject decisions when they are moved into a
	 * submenu.
	 */
	private static final String MBARITEM_REJECT = "mbaritem_reject";
	/**
	 * Caption of the More button. It is written to the approval settings as "mbaritem_morename",
	 * and each button builder reads it back from the page cache.
	 */
	private static final String MBARITEM_MORE_TITLE = "...";
	// 更多按钮
	private static final String MBARITEM_MORE = "mbaritem_more";
	// 协办按钮
	private static final String MBARITEM_COORDINATE = "mbaritem_coordinate";
	// 抄送
	protected static final String BTNCIRCULATION = "btncirculation";
	// 撤回
	private static final String BTNWITHDRAW = "btnwithdraw";
	// 催办
	protected static final String BTNREMINDER = "btnreminder";

	/**
	 * Key passed to addDynamicApprovalButtonForMob as the name under which the joined button keys
	 * are stored. onGetControl, itemClick and click read the same cache entry, "btnkeys", back.
	 */
	private static final String BTNKEYS = "btnkeys";

	/**
	 * Custom-parameter key constant.
	 */
	private static final String CUSTOMPARAMS = "customParams";

	/**
	 * Action id of the feedback form. closedCallBack compares it case-insensitively and reloads
	 * the feedback list when the form closes.
	 */
	private static final String ADDFEEDBACKCALLBACK = "addfeedbackcallback";
	/**
	 * Action id of the floating deal form for approve and single-node reject. closedCallBack
	 * handles it by submitting follow-up and choosing between the view state and closing the page.
	 */
	protected static final String APPROVALBTN = "approvalBtn";
	/**
	 * Key under which the next-node map is passed in the deal form parameters. showDealPageTips
	 * reads the map back from the same key.
	 */
	protected static final String GETNEXTNODEMAP = "getNextNodeMap";
	/**
	 * Key under which the raw decision string is passed to the deal form.
	 */
	protected static final String DECISION = "decision";
	/**
	 * Flag sent as false to the reject-node picker, so that the picker knows it was not opened
	 * from the deal page.
	 */
	protected static final String ISFROMAPPROVALDEALPAGE = "isFromApprovalDealPage";
	/**
	 * Action id of the modal reject-node picker. When it closes, closedCallBack opens the deal
	 * form with the picker's return data.
	 */
	protected static final String FROMREJECTMOBILE = "fromRejectMobile";
	/**
	 * Parameter key for the current node name, filled from getCurrentNodeText.
	 */
	protected static final String NODETEXT = "nodetext";
	protected static final String WF_APPROVALMOBSUCCESS = "wf_approvalmobsuccess";
	// 操作成功信息
	protected static final String SUCCESSINFO = "successInfo";
	protected static final String SUCCESSDETAILINFO = "successDetailInfo";
	/**
	 * Return value of the deal form that means the user cancelled. The APPROVALBTN and BTNTRANSFER
	 * branches of closedCallBack stop when they see it.
	 */
	protected static final String OPERATION_CANCEL = "cancel";
	private static final String OPERATEFORTERMINATE = "operateforterminate";
	//动态按钮列表
	private static final String FLEXPANEL_MOBILELIST = "flexpanel_mobilelist";
	// ******** 颜色设置 Start *********
	// 同意的背景色
	private static final String BACKCOLORFORAPPROVAL = "themeColor";
	// 同意的字体色
	private static final String FORECOLORFORAPPROVAL = "#FFFFFF";
	// 驳回、终止的背景色
	private static final String BACKCOLORFORAPPROVALNOT = "#9AA1A5";
	// 驳回、终止的字体色
	private static final String FORECOLORFORAPPROVALNOT = "#FFFFFF";
	// 动态按钮的背景色
	private static final String BACKCOLORFORDYNBTN = "#ffffff";
	// 动态按钮的字体色
	private static final String FORECOLORFORDYNBTN = "#333333";
	// ******** 颜色设置 End *********

	private static final String FORMSHOWPARAMETER = "FormShowParameter";
	/**
	 * Name of the custom-parameter map inside the serialized FormShowParameter page-cache entry.
	 * apptype, type and mobileMobFlag are read from that map.
	 */
	private static final String CUSPARAMS = "CustomParams";
	/**
	 * Parameter key for the app type that is forwarded to the deal form.
	 */
	protected static final String APPTYPE = "apptype";

	protected static final String MSGID = "msgId";

	/**
	 * Delegates pre-open handling to the base class with its boolean flag set to false.
	 */
	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.setPreOpenForm(e, false);
	}

	@Override
	public void initialize() {
		// Form show parameters are initialized before anything else, and isPCShow is cached as
		// "false" so that shared base-class code reading the cache takes the mobile path.
		initFormShowParam();
		this.getPageCache().put("isPCShow", ISPCSHOWVALUE.toString());
		// The feedback label and the recall button are fixed controls, so their click listeners
		// are registered here. Dynamic buttons get their listeners later, in onGetControl.
		this.addClickListeners(new String[]{LABELAP_ADDFEEDBACK, BTN_FEEDBACKRECALL});
		Tab tab = this.getControl("tabap");
		// The tab listener is attached only when the form has a "tabap" control. Without that
		// control, tabSelected never fires and the tabs are never loaded lazily.
		if (null != tab) {
			tab.addTabSelectListener(this);
		}

		this.initializeApprovalSetting();
	}

	/**
	 * Takes the base class's default approval settings, adds the mobile grey colors for reject and
	 * terminate, the dynamic button colors, the More caption and the localized reject caption,
	 * then writes the map back to the page cache. Every button builder later reads keys such as
	 * "backColorForApprovalNot", "forColorForDynBtn" and "mbaritem_morename" from the cache, so
	 * this must run before afterCreateNewData.
	 */
	private void initializeApprovalSetting(){
		Map<String, String> map = super.getApprovalDefaultSetting();
		map.put("backColorForApprovalNot", BACKCOLORFORAPPROVALNOT);
		map.put("forColorForApprovalNot", FORECOLORFORAPPROVALNOT);
		map.put("backColorForDynBtn", BACKCOLORFORDYNBTN);
		map.put("forColorForDynBtn", FORECOLORFORDYNBTN);
		map.put("mbaritem_morename", MBARITEM_MORE_TITLE);
		map.put("mbaritem_rejectname", ResManager.loadKDString("不同意","ApprovalPageMobilePluginNew_6","bos-wf-formplugin",new Object[0]));
		super.setPageCacheForApprovalSetting(map);
	}

	/**
	 * 當在移動端关闭时，释放URL资源
	 */
	@Override
	public void afterMobilePageClose(EventObject e) {
		// Hands URL resource cleanup to the base class when the mobile page closes.
		super.releaseURLCommand();
	}

	@Override
	public void afterCreateNewData(EventObject evt) {
		// Any exception thrown during setup goes to the base class's dealWithExceptionForInitial,
		// so panels already changed before the failure stay as they were set.
		try {
			// The dynamic button list, the user picker and the audit points panel start hidden.
			// Later steps and the base class decide what reappears.
			getView().setVisible(Boolean.FALSE, new String[]{FLEXPANEL_MOBILELIST});
			this.getView().setVisible(Boolean.FALSE, new String[]{USERF7CONTROL});
			this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanel_auditpoints"});
			//如果加参数hideTabFeedback不为null，则隐藏
			Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
			// Only emptiness of hideTabFeedback is tested. Any non-empty value, including "false",
			// hides the feedback tab whatever the system setting is.
			if (!WfUtils.isEmptyString((customParams.get("hideTabFeedback")))) {
				this.getView().setVisible(Boolean.FALSE, new String[]{TAB_FEEDBACK});
			} else {
				//根据系统参数控制是否显示附加信息页签
				this.getView().setVisible(WfConfigurationUtil.getShowTabFeedback(), new String[]{TAB_FEEDBACK});
			}
			// customParams is the live map of the form's show parameter, so the mobile flag put
			// here is visible to getTaskInfoByParams and to anything else that reads these
			// parameters later.
			customParams.put("isPCShow", ISPCSHOWVALUE);
			ApprovalPluginUtil.getTypeFromParams(customParams);
			// 该方法进行判断检查task是否存在以及进行任务查看参数的设置
			TaskHandleContext context = getTaskInfoByParams(customParams);
			// 如果当前任务和其他处理方法不一致，则直接直接转向到相应的方法操作中
			boolean jumpToRightPageForApproval = ApprovalPluginUtil.jumpToRightPageForApproval(context.getTask(), ISPCSHOWVALUE, getView());
			// When the task belongs on a different page, the helper redirects and setup stops
			// here, so no buttons or panels are prepared.
			if (jumpToRightPageForApproval) {
				return;
			}
			// A force-rejected task still loads normally. The only difference is a tip
			// notification.
			if (context.getForceRejectTask()) {
				this.getView().showTipNotification(WFMultiLangConstants.getTaskIsForceRejectName());
			}

			Object showPageForView = customParams.get("showPageForView");
			// The showPageForView parameter is cast to Boolean, so it must arrive as a Boolean and
			// not as a string. When true, the context and the page cache both switch to view-only
			// mode.
			if (null != showPageForView && (Boolean) showPageForView) {
				context.setOnlyView(Boolean.TRUE);
				this.getPageCache().put("onlyView", "true");
			}

			// 缓存当前任务是否为协办任务
			Boolean isTaskCoordinate = context.getTaskCoordinate();
			// Cached as "true" or "false". closedCallBack reads this value to decide whether a
			// closed coordinate form should trigger follow-up.
			this.getPageCache().put("is_taskcoordinate", isTaskCoordinate.toString());
			// A missing task stops setup. The read time is still recorded, but only for the plain
			// not-exist reason. A message whose callback id is "callBack_withdraw" is then shown,
			// and confirmCallBack closes the page on that id.
			if (!context.getTaskExist()) {
				if ("taskNotExistReason_notExist".equals(context.getTaskNotExistReason())) {
					ApprovalPluginUtil.callRecordReadTime(context, customParams);
				}
				// confirmCallBack sets notShowConfirmTips to "true" after a withdraw attempt, so a
				// reload that follows a withdraw skips this closing message.
				String notShowConfirmTips = this.getPageCache().get("notShowConfirmTips");
				if (!Boolean.parseBoolean(notShowConfirmTips)) {
					String taskNotExistInfo = super.getTaskNotExistInfo(context.getTaskNotExistReason());
					// 提示并关闭当前页面
					this.getView().showMessage(taskNotExistInfo, MessageTypes.Default,
							new ConfirmCallBackListener("callBack_withdraw"));
				}
				return;
			}

			// The bill page is loaded before the button builders run, because showDetailPageByType
			// reads page-cache entries such as "isBillExist", "tasktype" and "onlyView" to pick
			// view or action mode.
			loadBillPage(context);
			// 根据任务类型：待处理、我已处理、我发起的进行视图组件的显示
			showDetailPageByType(this.getPageCache().get("tasktype"), context);
			// 初始化发起人信息
			this.showInitUserInfo();
			// 待办的扩展按钮单据展示处理
			this.showMobileBillForExtendBtn(context);
			// 如果有set命令，执行命令
			this.sendURLCommand(context.getTask());

			// The audit panel is shown only after the task, bill and buttons have been set up
			// without error.
			this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanel_audit"});
			//设置加签时是否允许修改单据字段（默认不允许）
			this.showAllowModifyBillFieldForAddSign(context);
			// 记录阅读时间
			ApprovalPluginUtil.callRecordReadTime(context, customParams);
		} catch (Exception e) {
			super.dealWithExceptionForInitial(e);
		}
	}

	/**
	 * 根据任务类型进行视图组件的显示与添加动态按钮
	 *
	 * @param type
	 * @param context
	 */
	private void showDetailPageByType(String type, TaskHandleContext context) {
		// Chooses view mode when any of four conditions holds: the page is view-only, the type is
		// "applyed", the page was opened from history for a "toHandle" task, or "isBillExist" is
		// not "true". An absent cache entry parses to false, so a page with no bill flag is
		// treated as view mode. For example, tasktype "toHandle" with fromHistory "true" gets only
		// the view buttons.
		Boolean onlyView = Boolean.parseBoolean(this.getPageCache().get("onlyView"));
		Boolean fromHistory = Boolean.parseBoolean(this.getPageCache().get("fromHistory"));
		// 判断当前页面是否是查看页面、我发起的、我代表的任务中查看状态
		if (onlyView || "applyed".equals(type) || (fromHistory && "toHandle".equals(type)) || !Boolean.parseBoolean(this.getPageCache().get("isBillExist"))) {
			logger.debug("是查看状态");
			this.getView().setVisible(Boolean.TRUE, new String[]{MTOOLBARAPBUTTNOS});
			this.getView().setVisible(Boolean.TRUE, new String[]{LABELAP_ADDFEEDBACK});
			// 添加动态按钮
			addDynamicButtonsInView(type, context);

		} else {
			// 从钉钉打开的非审批节点待办按发起的任务处理
			if (isFromDingDing() && !AuditTask.class.isInstance(context.getFlowElement()) && "toHandle".equals(type)) {
				// The task type is rewritten to "toApply" in the page cache as well as locally.
				// showConfirmFunc and withdraw handling later read the cached value, so they treat
				// the task as one the user started, for example showing the revoke-process
				// wording.
				type = "toApply";
				getPageCache().put("tasktype", type);
			}

			this.getView().setVisible(Boolean.TRUE, new String[]{MTOOLBARAPBUTTNOS});
			this.getView().setVisible(Boolean.TRUE, new String[]{LABELAP_ADDFEEDBACK});

			// 设置页面缓存内容
			if (!fromHistory) {
				// Audit-specific page cache is filled only for live tasks. History views keep
				// whatever the cache already holds.
				super.setPageCacheForAudit(context);
			}

			// 添加动态按钮
			addDynamicButtons(type, context.getTaskCoordinate(),
					context.getTaskId(), context);

		}
	}

	/**
	 * 针对“我代表的”、“单据查看”的时候按钮的显示
	 *
	 * @param type
	 * @param context
	 */
	private void addDynamicButtonsInView(String type, TaskHandleContext context) {
		// Builds the toolbar for view-only pages: optional withdraw bar buttons, dropdown items
		// under More, and finally the More bar item itself. count holds the number of dropdown
		// items under More and is saved as "moreBtnNo". Bar items such as withdraw are not
		// counted.
		ArrayList<ApprovalButtonSetting> settingList = new ArrayList<>();
		// 动态按钮的集合
		StringBuilder btnkeys = new StringBuilder();
		int count = 0;
		String backColor = this.getPageCache().get("backColorForDynBtn");
		String foreColor = this.getPageCache().get("forColorForDynBtn");
		boolean onlyView = Boolean.parseBoolean(this.getPageCache().get("onlyView"));
		// 是否适合显示撤回
		boolean showWithdraw = super.isShowWithdraw(this.getPageCache().get("processInstanceId"),
				(context.getTaskCoordinate() && "handled".equals(context.getType())) ? RequestContext.get().getUserId()
						: this.getPageCache().get("assigneeid"));
		// 当前用户是否为协办参与人
		boolean participant = CoordinateRecordUtil.isParticipant(context.getTaskId(),
				RequestContext.get().getUserId(), "coordinate");
		// The form parameter "onlyView" is read here separately from the cache flag of the same
		// name. When it is "true", the coordinate-based withdraw below is suppressed.
		Object isCirculateTaskStr = this.getView().getFormShowParameter().getCustomParam("onlyView");
		boolean isCirculateTask = (null != isCirculateTaskStr && Boolean.parseBoolean(isCirculateTaskStr.toString()));
		// 协办参与人或我已处理的任务，存在协办意见且可撤回时显示撤回
		if (!isCirculateTask && (context.getTaskCoordinate() && participant || !context.getPcShow() && "handled".equals(context.getType()))
				&& CoordinateRecordUtil.hasComment(context.getTaskId(), RequestContext.get().getUserId(), "coordinate")
				&& showWithdraw) {
			// Coordinate withdraw requires all of the following: the onlyView form parameter is
			// not set; the user is either a coordinate participant or viewing a handled task on
			// mobile; the user left a coordinate comment; and withdraw is allowed for the process.
			ApprovalButtonSettingUtil.setApprovalButtonSettingForMBarItem(settingList, btnkeys,
					ApprovalButtonSetting.BUSINESSSCENE_BUTTON_WITHDRAW, this.getPageCache().get("btnwithdrawname"),
					BTNWITHDRAW, backColor, foreColor);
		}
		// 如果是我已处理、可撤回
		if (showWithdraw && !context.getPcShow() && "handled".equals(context.getType()) && isDelegateTask(context.getTaskId())) {
			// A second withdraw path covers handled tasks that isDelegateTask accepts. Its
			// condition is checked independently of the coordinate path above.
			ApprovalButtonSettingUtil.setApprovalButtonSettingForMBarItem(settingList, btnkeys,
					ApprovalButtonSetting.BUSINESSSCENE_BUTTON_WITHDRAW, this.getPageCache().get("btnwithdrawname"),
					BTNWITHDRAW, backColor, foreColor);
		}
		// 讨论组
		count = addDynamicButtonsForMoreYunzhijiaDiscuss(btnkeys, settingList);
		//查看全部审批记录
		if(showAllApprovalRecord()){
			// The all-approval-record item uses "btnallapprovalrecord" as both its scene and its
			// key. itemClick routes that key to the record page.
			ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
					"btnallapprovalrecord", "btnallapprovalrecord",
					this.getPageCache().get("btnallapprovalrecord"), PictureResourceEnum.MOBILE_GENERAL_FUNCTION.getValue());
			count++;
		}
		// 查看流程图
		ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
				ApprovalButtonSetting.BUSINESSSCENE_BUTTON_VIEWFLOWCHART, "btnviewflowchart",
				this.getPageCache().get("btnviewflowchartname"), PictureResourceEnum.MOBILE_GENERAL_FUNCTION.getValue());
		// The flow chart item is always added, so a view page has at least one counted item under
		// More.
		count++;
		//预计算结果
		if(canShowPreComputerBtn()){
			ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
					ApprovalButtonSetting.BUSINESSSCENE_BUTTON_PRECOMPUTATOR, "btnprecomputator",
					this.getPageCache().get("btnprecomputator"), PictureResourceEnum.MOBILE_GENERAL_FUNCTION.getValue());
			count++;
		}
		// 扩展按钮
		if (onlyView && "handled".equals(context.getType())) {
			// Extension buttons appear in view mode only for handled tasks opened as view-only.
			// Their count is not added to moreBtnNo here.
			this.addDynamicButtonsForMoreExtendBtns(btnkeys, settingList);
		}
		// 更多
		ApprovalButtonSettingUtil.setApprovalButtonSettingForMBarItem(settingList, btnkeys, null,
				this.getPageCache().get("mbaritem_morename"), MBARITEM_MORE, backColor, foreColor);
		// The More bar item is appended after its dropdown items, and moreBtnNo is cached for the
		// base class to read.
		this.getPageCache().put("moreBtnNo", String.valueOf(count));
		// The type is always passed as "applyed", whatever the actual task type, so view pages use
		// the same rendering rules.
		super.addDynamicApprovalButtonForMob("applyed", settingList, btnkeys.toString(), MTOOLBARAP, BTNKEYS);
	}

	/**
	 * 添加动态按钮
	 *
	 * @param type
	 * @param isTaskCoordinate
	 * @param taskId
	 * @param context
	 */
	private void addDynamicButtons(String type, Boolean isTaskCoordinate, Long taskId, TaskHandleContext context) {
		// Builds the toolbar for actionable pages by task type. An empty type or "toHandle" gets
		// More plus either the coordinate button or the decision buttons. "handled" gets withdraw,
		// extension buttons and the view-flow menu. "toApply" gets revoke and reminder. Any other
		// type reaches addDynamicApprovalButtonForMob with an empty list.
		ArrayList<ApprovalButtonSetting> settingList = new ArrayList<>();
		String backColor = this.getPageCache().get("backColorForDynBtn");
		String foreColor = this.getPageCache().get("forColorForDynBtn");

		// 动态按钮的集合
		StringBuilder btnkeys = new StringBuilder();
		// 待处理
		if (WfUtils.isEmpty(type) || "toHandle".equals(type)) {
			// 更多
			this.addDynamicButtonsForMore(btnkeys, backColor, foreColor, isTaskCoordinate, settingList);

			// A coordinate task gets a single coordinate bar button instead of decision buttons.
			// Its colors are read from the page cache under the keys held in BACKCOLORFORAPPROVAL
			// and FORECOLORFORAPPROVAL.
			if (isTaskCoordinate) {
				// 协办
				ApprovalButtonSettingUtil.setApprovalButtonSettingForMBarItem(settingList, btnkeys,
						ApprovalButtonSetting.BUSINESSSCENE_BUTTON_COORDINATE,
						this.getPageCache().get("mbaritem_coordinatename"), MBARITEM_COORDINATE,
						this.getPageCache().get(BACKCOLORFORAPPROVAL), this.getPageCache().get(FORECOLORFORAPPROVAL));
			} else {
				// 查看决策按钮
				this.addDynamicButtonsForDecision(btnkeys, settingList);
			}
		} else if ("handled".equals(type)) {
			// 是否适合显示撤回
			if (super.isShowWithdraw(this.getPageCache().get("processInstanceId"),
					this.getPageCache().get("assigneeid"))) {
				// Withdraw needs both the process-level check and a displayed row in
				// wf_hiparticipant for this task and the current user. The filter is display =
				// "1".
				QFilter q1 = new QFilter("taskid", "=", taskId);
				QFilter q2 = new QFilter("userid", "=", RequestContext.get().getCurrUserId());
				QFilter q3 = new QFilter("display", "=", "1");
				boolean isTaskHiparticipant = QueryServiceHelper.exists("wf_hiparticipant",
						new QFilter[]{q1, q2, q3});
				// 当前用户是否为该任务的历史参与人
				if (isTaskHiparticipant) {
					// 撤回
					ApprovalButtonSettingUtil.setApprovalButtonSettingForMBarItem(settingList, btnkeys,
							ApprovalButtonSetting.BUSINESSSCENE_BUTTON_WITHDRAW,
							this.getPageCache().get("btnwithdrawname"), BTNWITHDRAW, backColor, foreColor);
				}
			}
			// 扩展按钮
			this.addDynamicButtonsForMoreExtendBtns(btnkeys, settingList);
			// true lets a circulation item appear in the More menu for handled tasks, if
			// canShowCirculationButton also agrees.
			addDynamicMoreButtonsForViewFlow(btnkeys, backColor, foreColor, settingList, context, true);
		} else if ("toApply".equals(type)) {
			// 获取流程id
			String processInstanceId = this.getPageCache().get("processInstanceId");
			// Revoke and reminder are offered only while the process instance can still be
			// fetched. A finished process leaves only the More menu.
			if (WfUtils.isNotEmpty(processInstanceId)) {
				ExecutionEntity entity = getRuntimeService()
						.getProcessInstance(Long.valueOf(processInstanceId));
				if (entity != null) {
					// 撤销流程
					ApprovalButtonSettingUtil.setApprovalButtonSettingForMBarItem(settingList, btnkeys,
							ApprovalButtonSetting.BUSINESSSCENE_BUTTON_WITHDRAW,
							this.getPageCache().get("btnwithdrawprocessname"), BTNWITHDRAW, backColor, foreColor);
					String backColorForApprovalNot = this.getPageCache().get("backColorForApprovalNot");
					String foreColorForApprovalNot = this.getPageCache().get("forColorForApprovalNot");
					// The reminder button uses the grey colors meant for reject and terminate, not
					// the colors of dynamic buttons.
					ApprovalButtonSettingUtil.setApprovalButtonSettingForMBarItem(settingList, btnkeys,
							ApprovalButtonSetting.BUSINESSSCENE_BUTTON_REMINDER,
							this.getPageCache().get("btnremindername"), BTNREMINDER, backColorForApprovalNot,
							foreColorForApprovalNot);
				}
			}
			// false keeps circulation out of the More menu for processes the user started.
			addDynamicMoreButtonsForViewFlow(btnkeys, backColor, foreColor, settingList, context, false);
		}
		// 控制显示
		super.addDynamicApprovalButtonForMob(type, settingList, btnkeys.toString(), MTOOLBARAP, BTNKEYS);
	}

	/**
	 * Turns the cached "decisionsInfoMap" JSON into decision buttons. Items are collected in two
	 * lists, and the reject, terminate and forceReject list is appended to settingList before the
	 * approve list, so the toolbar order is not-approve first. The cache entry must be present
	 * with a "decisionIsMore" map holding both flags, because those Boolean values are unboxed.
	 */
	private void addDynamicButtonsForDecision(StringBuilder btnkeys, ArrayList<ApprovalButtonSetting> settingList) {
		ArrayList<ApprovalButtonSetting> settingListApp = new ArrayList<>(1);
		ArrayList<ApprovalButtonSetting> settingListNotApp = new ArrayList<>(1);
		Map<String, Object> decisionsInfoMap = (Map<String, Object>) SerializationUtils
				.fromJsonString(this.getPageCache().get("decisionsInfoMap"), Map.class);

		@SuppressWarnings("unchecked")
		List<Map<String, Object>> decisionList = (List<Map<String, Object>>) decisionsInfoMap.get("decisionList");
		// No decisions means no decision buttons at all, not even the parent submenu items.
		if (null == decisionList || decisionList.isEmpty()) {
			return;
		}

		String backColorForApprovalNot = this.getPageCache().get("backColorForApprovalNot");
		String foreColorForApprovalNot = this.getPageCache().get("forColorForApprovalNot");

		// 判断是否需要放入更多的按钮中
		@SuppressWarnings("unchecked")
		Map<String, Boolean> decisionIsMore = (Map<String, Boolean>) decisionsInfoMap.get("decisionIsMore");
		Boolean decisionApprovalMore = decisionIsMore.get("decisionApprovalMore");
		Boolean decisionNotApprovalMore = decisionIsMore.get("decisionNotApprovalMore");
		// 如果同意的按钮需要放在更多中
		if (decisionApprovalMore) {
			// When approve decisions belong in a submenu, the parent bar item MBARITEM_APPROVAL is
			// added first. Each approve decision then becomes a dropdown item under it.
			ApprovalButtonSettingUtil.setApprovalButtonSettingForMBarItem(settingListApp, btnkeys,
					ApprovalButtonSetting.BUSINESSSCENE_AUDIT_TYPE_APPROVE,
					this.getPageCache().get("mbaritem_approvalname"), MBARITEM_APPROVAL,
					this.getPageCache().get(BACKCOLORFORAPPROVAL), this.getPageCache().get(FORECOLORFORAPPROVAL));
		}

		// 如果不同意、驳回为放入更多的按钮中
		if (decisionNotApprovalMore) {
			ApprovalButtonSettingUtil.setApprovalButtonSettingForMBarItem(settingListNotApp, btnkeys,
					ApprovalButtonSetting.BUSINESSSCENE_AUDIT_TYPE_REJECT,
					this.getPageCache().get("mbaritem_rejectname"), MBARITEM_REJECT, backColorForApprovalNot,
					foreColorForApprovalNot);
		}
		String decision = null;
		String auditName = null;
		String auditNumber = null;
		String auditType = null;
		for (Map<String, Object> decisionItem : decisionList) {
			// Each decision value has the form name_and_number_and_type. For example,
			// "a_and_b_and_approve" gives auditName "a", auditNumber "b" and auditType "approve".
			// A segment that is the literal text "null" becomes null.
			decision = (String) decisionItem.get("approvaldecisionvalue");
			// 值为字符串"null"时视为空
			auditName = (decision.split("_and_")[0].equals("null")) ? null : decision.split("_and_")[0];
			auditNumber = (decision.split("_and_")[1].equals("null")) ? null : decision.split("_and_")[1];
			auditType = (decision.split("_and_")[2].equals("null")) ? null : decision.split("_and_")[2];

			// Decisions whose type is none of approve, reject, terminate or forceReject are
			// skipped.
			if ("approve".equals(auditType)) {
				// Inside a submenu the decision gets no colors (null image). As a bar item,
				// approve uses the cached "backColorForApproval" and "forColorForApproval" pair.
				if (decisionApprovalMore) {
					// 同意放在更多中
					ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingListApp, btnkeys,
							MBARITEM_APPROVAL, auditType, auditNumber, auditName, null);
				} else {
					// 同意
					ApprovalButtonSettingUtil.setApprovalButtonSettingForMBarItem(settingListApp, btnkeys, auditType,
							auditName, auditNumber, this.getPageCache().get("backColorForApproval"),
							this.getPageCache().get("forColorForApproval"));
				}
			} else if ("reject".equals(auditType) || "terminate".equals(auditType) || "forceReject".equals(auditType)) {
				if (decisionNotApprovalMore) {
					// 不同意放在更多中
					ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingListNotApp, btnkeys,
							MBARITEM_REJECT, auditType, auditNumber, auditName, null);
				} else {
					// 驳回、终止
					ApprovalButtonSettingUtil.setApprovalButtonSettingForMBarItem(settingListNotApp, btnkeys, auditType,
							auditName, auditNumber, backColorForApprovalNot, foreColorForApprovalNot);
				}
			}

		}
		// The not-approve group goes into settingList first and the approve group second, which
		// sets the left-to-right order of the rendered buttons.
		if (!settingListNotApp.isEmpty()) {
			settingList.addAll(settingListNotApp);
		}
		if (!settingListApp.isEmpty()) {
			settingList.addAll(settingListApp);
		}
	}

	/**
	 * Adds the More bar item, then each dropdown item permitted by the cache flags, counting them
	 * into "moreBtnNo". A manual suspend hides transfer, coordinate, co-transfer and add-sign, but
	 * leaves circulation, flow chart, pre-computation and all-records visible.
	 */
	private void addDynamicButtonsForMore(StringBuilder btnkeys, String backColor, String foreColor, Boolean isTaskCoordinate,
										  ArrayList<ApprovalButtonSetting> settingList) {
		// 更多
		ApprovalButtonSettingUtil.setApprovalButtonSettingForMBarItem(settingList, btnkeys, null,
				this.getPageCache().get("mbaritem_morename"), MBARITEM_MORE, backColor, foreColor);
		Boolean manualSuspend = Boolean.parseBoolean(this.getPageCache().get("manualSuspend"));
		int moreBtnNo = 0;

		Integer extendBtnsCount = 0;
		// Extension buttons are offered only when the current audit task element is an AuditTask.
		if (AuditTask.class.isInstance(getAuditTaskElements())) {
			// 扩展按钮
			extendBtnsCount = this.addDynamicButtonsForMoreExtendBtns(btnkeys, settingList);
			moreBtnNo += extendBtnsCount;
		}

		int count = addDynamicButtonsForMoreYunzhijiaDiscuss(btnkeys, settingList);
		moreBtnNo += count;

		// Transfer is never offered on a coordinate task.
		if (!isTaskCoordinate) {
			Boolean btntransferVisible = Boolean.parseBoolean(this.getPageCache().get(BTNTRANSFER));
			if (btntransferVisible && !manualSuspend) {
				// 转办--若没有手工挂起
				ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
						ApprovalButtonSetting.BUSINESSSCENE_BUTTON_TRANSFER, BTNTRANSFER,
						this.getPageCache().get("btntransfername"), PictureResourceEnum.MOBILE_TRANSFER.getValue());
				moreBtnNo++;
			}
		}
		// 抄送
		if (Boolean.parseBoolean(this.getPageCache().get(BTNCIRCULATION))) {
			// Circulation depends only on its cache flag and is not affected by manual suspend or
			// coordinate state.
			ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
					ApprovalButtonSetting.BUSINESSSCENE_BUTTON_CIRCULATION, BTNCIRCULATION,
					this.getPageCache().get("btncirculationname"), PictureResourceEnum.MOBILE_TRANSFER.getValue());
			moreBtnNo++;
		}
		// 协办
		if (Boolean.parseBoolean(this.getPageCache().get(BTNCOORDINATE)) && !isTaskCoordinate && !manualSuspend) {
			// Coordinate and co-transfer exclude each other. A normal task may offer coordinate, a
			// coordinate task may offer only co-transfer, and neither is offered while manually
			// suspended.
			ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
					ApprovalButtonSetting.BUSINESSSCENE_BUTTON_COORDINATE, BTNCOORDINATE,
					this.getPageCache().get("btncoordinatename"), PictureResourceEnum.MOBILE_CO_ORGANIZE.getValue());
			moreBtnNo++;
		} else if (Boolean.parseBoolean(this.getPageCache().get("isAllowTransfer")) && isTaskCoordinate && !manualSuspend) {
			// 转协办
			ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
					ApprovalButtonSetting.BUSINESSSCENE_BUTTON_COORTRANSFER, BTNCOORTRANSFER,
					this.getPageCache().get("btncoordinatetransfername"), PictureResourceEnum.MOBILE_CO_ORGANIZE.getValue());
			moreBtnNo++;
		}
		// Add-sign needs the "allowaddsign" flag, a normal task, and no manual suspend.
		Boolean isAllowAddSign = Boolean.parseBoolean(this.getPageCache().get("allowaddsign"));
		if (isAllowAddSign && !isTaskCoordinate && !manualSuspend) {
			// 加签
			ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
					ApprovalButtonSetting.BUSINESSSCENE_BUTTON_ADDSIGN, "btnaddsign",
					this.getPageCache().get("btnaddsignname"), PictureResourceEnum.MOBILE_CO_ORGANIZE.getValue());
			moreBtnNo++;
		}

		// The flow chart item is always present, so moreBtnNo is at least 1. For example, two
		// extension buttons, one discussion item, transfer and flow chart give 5.
		ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
				ApprovalButtonSetting.BUSINESSSCENE_BUTTON_VIEWFLOWCHART, "btnviewflowchart",
				this.getPageCache().get("btnviewflowchartname"), PictureResourceEnum.MOBILE_GENERAL_FUNCTION.getValue());
		moreBtnNo++;

		//预计算结果
		if(canShowPreComputerBtn()){
			ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
					ApprovalButtonSetting.BUSINESSSCENE_BUTTON_PRECOMPUTATOR, "btnprecomputator",
					this.getPageCache().get("btnprecomputator"), PictureResourceEnum.MOBILE_GENERAL_FUNCTION.getValue());
			moreBtnNo++;
		}

		//查看全部审批记录
		if(showAllApprovalRecord()){
			ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
					ApprovalButtonSetting.BUSINESSSCENE_BUTTON_ALL_APPROVAL_RECORD, "btnallapprovalrecord",
					this.getPageCache().get("btnallapprovalrecord"), PictureResourceEnum.MOBILE_GENERAL_FUNCTION.getValue());
			moreBtnNo++;
		}
		this.getPageCache().put("moreBtnNo", String.valueOf(moreBtnNo));

	}

	/**
	 * Adds discussion items under More and returns how many were added: 0, 1 or 2. The group
	 * discussion comes first, and the review discussion follows only for tasks flagged
	 * "isYunzhijiaTask".
	 */
	private int addDynamicButtonsForMoreYunzhijiaDiscuss(
			StringBuilder btnkeys,
			ArrayList<ApprovalButtonSetting> settingList) {
		// Returns 0 when the integration is disabled or the base class hides it or hides
		// discussion.
		if (!WfConfigurationUtil.isYunzhijiaEnable() || super.isHideYzj() || super.isHideDiscuess()) {
			return 0;
		}

		int moreBtnNo = 0;

		//讨论组
		ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
				ApprovalButtonSetting.BUSINESSSCENE_BUTTON_GROUPDISCUSS, GROUPDISCUSS,
				this.getPageCache().get("groupdiscussname"), PictureResourceEnum.MOBILE_DISCUSS.getValue());
		moreBtnNo++;

		// An absent flag parses to false, so only an explicit "true" adds the second item.
		boolean isYunzhijiaTask = Boolean.parseBoolean(this.getPageCache().get("isYunzhijiaTask"));
		// 云之家评审任务
		if (!isYunzhijiaTask) {
			return moreBtnNo;
		}

		//评审任务讨论组
		ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
				ApprovalButtonSetting.BUSINESSSCENE_BUTTON_REVIEWDISCUSS, REVIEWDISCUSS,
				this.getPageCache().get("reviewdiscussname"), PictureResourceEnum.MOBILE_DISCUSS.getValue());
		moreBtnNo++;

		return moreBtnNo;
	}

	/**
	 * Adds mobile-visible extension buttons under More and returns their count. Each button's key
	 * is its operation number, so its click reaches the default branch of itemClick, which sends
	 * items under More to showExtenBtns. "realFormKey" must be cached, because the first check
	 * calls endsWith on it.
	 */
	private Integer addDynamicButtonsForMoreExtendBtns(StringBuilder btnkeys,
													   ArrayList<ApprovalButtonSetting> settingList) {

		Integer extendBtnsCount = 0;
		String formkey = this.getPageCache().get("realFormKey");
		// 表单标识以&mfm结尾时不添加扩展按钮
		if (formkey.endsWith("&mfm")) {
			// Forms whose key ends in "&mfm" never get extension buttons.
			return extendBtnsCount;
		}

		// 不支持单据汇总扩展按钮时，汇总表单不添加扩展按钮
		if (!WfConfigurationUtil.getMBillSummaryIsSupportExtendBtns() && WfUtils.isNotEmpty(formkey)
				&& (formkey.endsWith("$") || formkey.contains("billSummary"))) {
			// Summary forms (a key ending in "$" or containing "billSummary") get no extension
			// buttons unless the configuration allows extension buttons on bill summaries.
			return extendBtnsCount;
		}

		String btnImgUrl = null;
		String isShowExtbtns = this.getPageCache().get("showExtbtns");
		// An absent "showExtbtns" entry means buttons are shown. Only a present value that is not
		// "true" hides them; "false" hides them, and a missing key continues.
		if (null != isShowExtbtns) {
			if (!Boolean.parseBoolean(isShowExtbtns)) {
				return extendBtnsCount;
			}
		}

		List<ExtendBtn> extendBtns = super.getExtendBtns();
		if (null != extendBtns && 0 != extendBtns.size()) {
			for (ExtendBtn extendBtn : extendBtns) {
				// Buttons with display type "pc" are skipped. Every other display type, including
				// null, is added.
				if ("pc".equals(extendBtn.getDisplayType())) {
					continue;
				}
				btnImgUrl = extendBtn.getBtnImgUrl();
				// A button without its own image URL falls back to the general-function icon.
				ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
						extendBtn.getOperationNumber(), extendBtn.getOperationNumber(), extendBtn.getBtnName(),
						WfUtils.isNotEmpty(btnImgUrl) ? btnImgUrl
								: PictureResourceEnum.MOBILE_GENERAL_FUNCTION.getValue());
				extendBtnsCount++;
			}
		}
		return extendBtnsCount;
	}

	@Override
	public void onGetControl(OnGetControlArgs e) {
		// The form engine asks for controls by key. Only keys contained in the cached "btnkeys"
		// string get a button here, so dynamic buttons that have no designer control still receive
		// events.
		if (null == e) {
			return;
		}
		String key = e.getKey();
		String btnkeys = this.getPageCache().get("btnkeys");
		// Matching is a substring test on the joined key string, so a key that appears inside
		// another cached key also passes.
		if (null == btnkeys || !btnkeys.contains(key)) {
			return;
		}
		// When the form has no real control for the key, a bare Button with that key stands in, so
		// that listeners can be attached.
		Button btn = (Button) e.getControl();
		if (null == btn) {
			btn = new Button();
			btn.setKey(key);
			e.setControl(btn);
		}
		// Both listeners are attached because bar items arrive through click and submenu entries
		// arrive through itemClick.
		btn.addClickListener(this);
		btn.addItemClickListener(this);
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		// Item keys are lowercased before every check. The auditNumber passed on from here is
		// therefore lowercase, which matters for the "mobMode" cache lookup in showApprovalBtn.
		String id = evt.getItemKey().toLowerCase();
		logger.info("ApprovalPageMobilePluginNew.itemClick 事件：" + id);
		String btnkeys = this.getPageCache().get("btnkeys");
		if (null == btnkeys || !btnkeys.contains(id)) {
			return;
		}

		// Disabled users are stopped before any action. click and tabSelected run the same check.
		boolean userEnable = UserServiceHelper.isUserEnable(Long.parseLong(RequestContext.get().getUserId()));
		if (!userEnable) {
			this.getView().showTipNotification(
					ResManager.loadKDString("您的账号已被禁用，不能操作。", "ApprovalPluginNew_56", "bos-wf-formplugin", new Object[0]));
			return;
		}

		CloseCallBack callBack = null;
		// Transfer, coordinate and add-sign need the wf_participant permission. The check runs
		// before the switch, so the picker is never opened without it.
		if (("btntransfer".equals(id) || "btncoordinate".equals(id) || "btnaddsign".equals(id))
				&& !super.canDoOperation("wf_participant", true)) {
			return;
		}
		switch (id) {
			case BTNTRANSFER:
				// These actions first pass through showRecallDelegateConfirmPage with a callback
				// id. If a confirmation is shown, confirmCallBack opens the same picker on that
				// id. The cached "taskid" must be numeric.
				ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.parseLong(this.getPageCache().get("taskid")), () -> {
					showUserF7PageByType("auditType_transfer", WfConfigurationUtil.getTransferName(),
							SHOWUSERF7PAGEFROMMAIN, null,
							new CloseCallBack(this, SHOWUSERF7PAGEFROMMAIN));
				}, getView(), "tranDeleTaskRecall");
				break;
			case GROUPDISCUSS:
				// 讨论组
				super.showGroupDiscussFunc();
				break;
			case REVIEWDISCUSS:
				// 评审任务的讨论组
				super.showReviewDiscussFunc();
				break;
			case BTNCIRCULATION:
				// Circulation opens the picker directly, without the delegate-recall confirmation.
				callBack = new CloseCallBack(this, SHOWUSERF7PAGEFROMMAIN);
				showUserF7PageByType("audittype_circulation", WfConfigurationUtil.getCirculationName(),
						SHOWUSERF7PAGEFROMMAIN, null, callBack);
				break;
			case BTNCOORDINATE:
				ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.parseLong(this.getPageCache().get("taskid")), () -> {
					showUserF7PageByType("audittype_coordinate", WfConfigurationUtil.getCoordinateName(),
							SHOWUSERF7PAGEFROMMAIN, null,
							new CloseCallBack(this, SHOWUSERF7PAGEFROMMAIN));
				}, getView(), "cooDeleTaskRecall");
				break;
			case BTNCOORTRANSFER:
				callBack = new CloseCallBack(this, SHOWUSERF7PAGEFROMMAIN);
				showUserF7PageByType("audittype_coordinate", WFMultiLangConstants.getCoTransferName(),
						SHOWUSERF7PAGEFROMMAIN, null, callBack);
				break;
			case "btnaddsign":
				ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.valueOf(this.getPageCache().get("taskid")), () -> {
					showAddSignPageMobile();
				}, getView(), "addsignDeleTaskRecall");
				break;
			//查看流程图
			case "btnviewflowchart":
				showViewFlowChartFunc();
				break;
			//查看预计算结果
			case "btnprecomputator":
				this.showViewPreComputatorFunc();
				break;
			//查看全部审批记录
			case "btnallapprovalrecord":
				// Opens the full approval record page with the hide flag taken from isHideYzj.
				MobileApprovalRecordParam param = buildAllApprovalRecord(super.isHideYzj(), false);
				showAllApprovalRecordPage(param);
				break;
			default:
				// The default branch handles extension buttons and decision items inside submenus.
				// An item under the More button goes to showExtenBtns, a source that is not a
				// Button is ignored, and any other button's item is treated as a decision to
				// submit.
				Object source = evt.getSource();
				if (Button.class.isInstance(source)) {
					if (MBARITEM_MORE.equals(((Button) source).getKey())) {
						super.showExtenBtns(id);
						break;
					}
				} else {
					return;
				}
				// Decision submission needs the wf_participant permission and is abandoned when
				// needDoSign returns true.
				if (!super.canDoOperation("wf_participant", true)) {
					return;
				}
				if (needDoSign()) {
					return;
				}

				// The key is cached before the confirmation, because confirmCallBack's
				// "submitDeleTaskRecall" branch reads it back from this entry.
				this.getPageCache().put("submitDeleTaskRecall_auditNumber", id);
				logger.info(String.format("itemClick default approvalTypeKey is %s", id));
				ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.valueOf(this.getPageCache().get("taskid")), () -> {
					showApprovalBtn(id, null);
				}, getView(), "submitDeleTaskRecall");
				break;
		}
	}

	@Override
	public void click(EventObject evt) {
		// The event source is cast to Button, so only button clicks are expected here. The
		// original-case key is kept as auditNumber for submission, and a lowercased copy is used
		// for matching.
		Button btn = (Button) evt.getSource();
		String auditNumber = btn.getKey();
		logger.info("ApprovalPageMobilePluginNew.click 事件：" + auditNumber);
		String id = btn.getKey().toLowerCase();
		String btnkeys = this.getPageCache().get("btnkeys");

		// The allowed keys are the cached dynamic button keys plus the two fixed feedback keys.
		// Anything else is ignored.
		StringBuilder btnKeys = new StringBuilder();
		btnKeys.append(btnkeys).append(",").append(LABELAP_ADDFEEDBACK).append(",").append(BTN_FEEDBACKRECALL);
		if (!btnKeys.toString().contains(id)) {
			return;
		}
		boolean userEnable = UserServiceHelper.isUserEnable(Long.parseLong(RequestContext.get().getUserId()));
		if (!userEnable) {
			this.getView().showTipNotification(
					ResManager.loadKDString("您的账号已被禁用，不能操作。", "ApprovalPluginNew_56", "bos-wf-formplugin", new Object[0]));
			return;
		}
		// Withdraw and reminder open a confirmation box, and the actual work happens in
		// confirmCallBack under the same id.
		switch (id) {
			case LABELAP_ADDFEEDBACK:
				showAddFeedbackClickHandler();
				break;
			case BTN_FEEDBACKRECALL:
				showFeedbackRecallFunc();
				break;
			case BTNWITHDRAW:
				showConfirmFunc(BTNWITHDRAW);
				break;
			case BTNREMINDER:
				showConfirmFunc(BTNREMINDER);
				break;
			// The coordinate reply needs the wf_participant permission before the deal form opens.
			case MBARITEM_COORDINATE:
				if (!super.canDoOperation("wf_participant", true)) {
					return;
				}
				showCoordinateFunc();
				break;
			case "btnviewflowchart":
				showViewFlowChartFunc();
				break;
			//查看预计算结果
			case "btnprecomputator":
				this.showViewPreComputatorFunc();
				break;
			// The default branch submits a bar-level decision. It runs the same permission and
			// needDoSign checks as itemClick, plus the audit point check, which itemClick's path
			// does not run.
			default:
				if (!super.canDoOperation("wf_participant", true)) {
					return;
				}
				if (needDoSign()) {
					return;
				}
				// 审批点校验
				RepositoryService repositoryService = getRepositoryService();
				// Submission stops when the audit point check fails.
				boolean checkPass = ApprovalPageAuditPointMobUtil.checkAuditPointForSubmit(getView(),
						repositoryService);
				if (!checkPass) {
					return;
				}

				// Unlike itemClick, this path caches the key in its original case, through the
				// view's page cache.
				this.getView().getPageCache().put("submitDeleTaskRecall_auditNumber", auditNumber);
				ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.valueOf(this.getPageCache().get("taskid")), () -> {
					showApprovalBtn(auditNumber, null);
				}, getView(), "submitDeleTaskRecall");
				break;
		}
	}

	/**
	 * 协办逻辑处理方法
	 */
	private void showCoordinateFunc() {
		// Before opening the coordinate reply form, it checks three things: required fields must
		// validate, the task must still exist in wf_task, and a coordinate record must exist for
		// it. Both existence failures show the same task-not-exist tip.
		boolean requiredValidatorSuccess = ApprovalPluginUtil.isRequiredValidatorSuccess(this.getView(), null);
		if (!requiredValidatorSuccess) {
			return;
		}
		String taskId = this.getPageCache().get("taskid");
		// 判断当前任务是否存在
		boolean exists = WfBOUtil.existByORM("wf_task", taskId);
		if (!exists) {
			this.getView()
					.showTipNotification(
							ResManager.loadKDString("当前任务不存在，可能已被处理。",
									"ApprovalPageMobilePluginNew_27",
									"bos-wf-formplugin",
									new Object[0]));
			return;
		}
		// 判断当前节点是否在协办记录中存在
		exists = CoordinateRecordUtil.coordinateRecoredIsExist(Long.valueOf(taskId));
		if (!exists) {
			this.getView()
					.showTipNotification(
							ResManager.loadKDString("当前任务不存在，可能已被处理。",
									"ApprovalPageMobilePluginNew_27",
									"bos-wf-formplugin",
									new Object[0]));
			return;
		}

		// The reply form receives the audit type "audittype_coordinaterp" together with the task,
		// process and bill identifiers copied from the page cache.
		Map<String, Object> customParam = new HashMap<>();
		customParam.put("taskid", taskId);
		customParam.put("auditType", "audittype_coordinaterp");
		customParam.put(NODETEXT, getCurrentNodeText());
		customParam.put("processDefinitionId", this.getPageCache().get("processDefinitionId"));
		customParam.put("processInstanceId", this.getPageCache().get("processInstanceId"));
		customParam.put("taskdefinitionkey", this.getPageCache().get("taskdefinitionkey"));
		customParam.put("realFormKey", this.getPageCache().get("realFormKey"));
		customParam.put("billPageId", this.getPageCache().get("billPageId"));
		customParam.put("businesskey", this.getPageCache().get("businesskey"));
		customParam.put("isPCShow", this.getPageCache().get("isPCShow"));
		// apptype is forwarded only when the serialized FormShowParameter is cached. It is read
		// from that parameter's CustomParams map.
		String formShowParameter = this.getPageCache().get(FORMSHOWPARAMETER);
		if (WfUtils.isNotEmpty(formShowParameter)) {
			Map<String, Map<String, String>> mapData = (Map<String, Map<String, String>>) SerializationUtils
					.fromJsonString(formShowParameter, Map.class);
			String apptype = mapData.get(CUSPARAMS).get(APPTYPE);
			customParam.put(APPTYPE, apptype);
		}
		// Summary-bill details are added to the parameters before the form opens. The form's
		// callback id is MBARITEM_COORDINATE, which closedCallBack handles.
		initBillSummaryBillInfo(customParam);
		// 弹出动态表单
		ApprovalPluginUtil.showMobileFormByClickEvent(ShowType.Floating, WF_APPROVALDEALPAGEMOBILE, customParam,
				String.format(ResManager.loadKDString("进行%s","ApprovalPageMobilePluginNew_14","bos-wf-formplugin",new Object[0]), WfConfigurationUtil.getCoordinateName()),
				getPluginName(), MBARITEM_COORDINATE, this.getView());
	}

	/**
	 * 二次确认框确认公共点击逻辑
	 *
	 * @param btnName
	 */
	private void showConfirmFunc(String btnName) {
		// Chooses the confirmation title by button and task type, and uses the button name as the
		// callback id. Withdraw on a "toApply" task asks about revoking the process, otherwise
		// about withdrawing the task. Reminder uses the configured urge name. Any other name
		// leaves the title null.
		String title = null;
		if (BTNWITHDRAW.equals(btnName)) {
			if ("toApply".equals(this.getPageCache().get("tasktype"))) {
				// 确定要撤销流程吗？
				title = ResManager.loadKDString("确定要撤销流程吗？", "ApprovalPageMobilePluginNew_13", "bos-wf-formplugin",
						new Object[0]);
			} else {
				// 确定要撤回任务吗？
				title = ResManager.loadKDString("确定要撤回任务吗？", "ApprovalPageMobilePluginNew_11", "bos-wf-formplugin",
						new Object[0]);
			}
		} else if (BTNREMINDER.equals(btnName)) {
			// 确认要“%s”吗？
			title = String.format(ResManager.loadKDString("确认要“%s”吗？", "ApprovalPageMobilePluginNew_12", "bos-wf-formplugin",
					new Object[0]), WfConfigurationUtil.getUrgeName());
		}
		this.getView().showConfirm(title, MessageBoxOptions.YesNo, new ConfirmCallBackListener(btnName));
	}

	/**
	 * Queries reminder candidates for the cached process instance. A non-empty message is shown as
	 * an error. Otherwise six bookkeeping keys are removed, so the remaining values are the
	 * per-user maps passed to the reminder deal page.
	 */
	private void showReminderFunc() {
		Long executionId = Long.valueOf(this.getPageCache().get("processInstanceId"));
		Map<String, Object> returnInfo = ApprovalPluginUtil.showTaskReminderResult(executionId, new LocaleString(""),
				"query");
		// The returned map is modified in place. Removing these keys must happen before
		// getReminderData, which casts every remaining value to a map.
		Object message = returnInfo.get("message");
		if (!WfUtils.isEmptyString(message)) {
			this.getView().showErrorNotification(message.toString());
		} else {
			returnInfo.remove("message");
			returnInfo.remove("allUserIdList");
			returnInfo.remove("allUserName");
			returnInfo.remove("validUserName");
			returnInfo.remove("procInstId");
			returnInfo.remove("displayTask");
			List<Map<String, Object>> returnDataList = getReminderData(returnInfo);
			showDealPageInfoForUserF7(returnDataList, "audittype_reminder", WfConfigurationUtil.getUrgeName());
		}
	}

	/**
	 * Converts the values of the map into a list in iteration order; for example, two remaining
	 * entries give a two-element list. A null or empty map yields an empty list, never null.
	 */
	private List<Map<String, Object>> getReminderData(Map<String, Object> returnInfo) {
		List<Map<String, Object>> returnDataList = null;
		if (WfUtils.isNotEmptyForMap(returnInfo)) {
			returnDataList = new ArrayList<>(returnInfo.size());
			Set<Map.Entry<String, Object>> infoSet = returnInfo.entrySet();
			if (null != infoSet) {
				for (Map.Entry<String, Object> entry : returnInfo.entrySet()) {
					returnDataList.add((Map<String, Object>) entry.getValue());
				}
			}
		}
		if (WfUtils.isEmptyForCollection(returnDataList)) {
			returnDataList = new ArrayList<>();
		}
		return returnDataList;
	}

	/**
	 * 获取选择人员信息（下一节点处理人）
	 *
	 * @param returnUserIds
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected List<Map<String, Object>> getReturnDataListFromUserF7(List<Object> returnUserIds, String type) {
		// Resolves picked user ids into data for the deal page. Type "approve" gives one map per
		// user with id and name. Any other type gives a single map holding comma-joined ids and
		// names plus the first user's avatar; ids 11 and 12 give "11,12". Ids that are not Long,
		// and users without info, are skipped. For types other than approve, at least one user
		// must resolve, since the trailing comma is removed by cutting the last character.
		List<Map<String, Object>> returnDataList = new ArrayList<>();
		Map<String, Object> returnDataMap = null;
		Map<String, Object> userInfo = null;
		String showUserAvatar = null;
		Long userId = null;
		Object userName = null;
		StringBuilder showUserUserId = new StringBuilder();
		StringBuilder showUserUserName = new StringBuilder();
		for (Object returnId : returnUserIds) {
			if (returnId instanceof Long) {
				userId = (Long) returnId;
				userInfo = TaskUtils.getUserInfo(userId);
				logger.info("showUserF7PageByType--endSelectEventListener--userInfo:          " + userInfo);
				if (null != userInfo) {
					if (null == showUserAvatar) {
						// The avatar is taken only from the first user with info, and only for the
						// joined form.
						showUserAvatar = userInfo.get("avatar").toString();
					}
					userName = userInfo.get("username");

					if ("approve".equals(type)) {
						returnDataMap = new HashMap<>();
						returnDataMap.put("returnDataUserId", userId);
						returnDataMap.put("returnDataUserName", userName);
						returnDataList.add(returnDataMap);
					} else {
						showUserUserId.append(userId).append(',');
						showUserUserName.append(userName).append(',');
					}
				}
			}
		}
		if ("approve".equals(type)) {
			return returnDataList;
		} else {
			returnDataMap = new HashMap<>();
			returnDataMap.put("avatar", showUserAvatar);
			returnDataMap.put("returnDataUserId",
					showUserUserId.substring(0, showUserUserId.length() - 1));
			returnDataMap.put("returnDataUserName",
					showUserUserName.substring(0, showUserUserName.length() - 1));
			logger.info("showUserF7PageByType--endSelectEventListener--returnDataMap:          " + returnDataMap);
			returnDataList.add(returnDataMap);

			logger.info("showUserF7PageByType--endSelectEventListener--returnDataList:          " + returnDataList);
			return returnDataList;
		}
	}

	/**
	 * 根据type类型呼出不同的用户F7窗口
	 *
	 * @param type
	 * @param title
	 * @param fromWherePage
	 * @param selectedUserIds
	 */
	protected void showUserF7PageByType(String type, String title, String fromWherePage, List<Object> selectedUserIds, CloseCallBack callBack) {
		// Opens a user picker for transfer, circulation, coordinate or approve. Non-circulation
		// pickers require a known, non-suspended task. Picker state is cached under SHOWPAGETYPE,
		// SHOWPAGETITLE and related keys, so that showDealDataFromUserF7 can continue after the
		// picker closes.
		String taskId = this.getPageCache().get("taskid");
		// 挂起状态
		String suspensionState = TaskUtils.getTaskSuspensionStateById(WfUtils.getLongValueFromObj(taskId));
		// An empty suspension state is read as "not a task participant". Circulation skips this
		// check and the suspended check below.
		if (!"audittype_circulation".equals(type) && WfUtils.isEmpty(suspensionState)) {
			this.getView().showTipNotification(WFMultiLangConstants.getIsNotTaskParticipant());
			return;
		}
		if (!"audittype_circulation".equals(type) && TaskUtils.isTaskSuspendedState(suspensionState)) {
			this.getView().showErrorNotification(
					String.format(ResManager.loadKDString("该任务为挂起状态，不能%s，请稍后再试或联系管理员解决。", "ApprovalPageMobilePluginNew_42",
							"bos-wf-formplugin", new Object[0]), title));
			return;
		}
		// The cache snapshot is taken before the picker keys are written below, so it holds the
		// task state only.
		Map<String, String> cacheMap = this.getPageCache().getAll();
		// 用当前选择的下一节点名称或处理人名称作为标题
		DynamicObject rowData = getSelectRowData(ENTRYENTITY_NEXTNODE_MOB);
		// When a next-node row is selected, its node name, or failing that its user name, replaces
		// the given title.
		if (rowData != null) {
			title = (String) rowData.get(NODENAME);
			if (StringUtils.isBlank(title)) {
				title = (String) rowData.get(APPROVAL_USERNAME);
			}
		}
		this.getPageCache().put(SHOWPAGETYPE, type);
		this.getPageCache().put(SHOWPAGETITLE, title);
		this.getPageCache().put(SHOWUSERF7PAGE, "true");
		this.getPageCache().put(SHOWUSERF7PAGEFROMWHERE, fromWherePage);
		ListShowParameter paraList = new ListShowParameter();

		Map<String, Object> customParams = new HashMap<>();
		// Process definition, instance, node key and form number are passed twice: to the list
		// parameter under short names and into customParams under lower-case names.
		if (cacheMap != null) {
			if (cacheMap.get("processDefinitionId") != null) {
				paraList.setCustomParam("procdefid", Long.valueOf(cacheMap.get("processDefinitionId")));
				customParams.put("processdefinitionid", Long.valueOf(cacheMap.get("processDefinitionId")));
			}
			if (cacheMap.get("processInstanceId") != null) {
				paraList.setCustomParam("procinstid", Long.valueOf(cacheMap.get("processInstanceId")));
				customParams.put("processinstanceid", Long.valueOf(cacheMap.get("processInstanceId")));
			}
			if (cacheMap.get("currenttaskdefinitionkey") != null) {
				paraList.setCustomParam("taskdefinitionkey", cacheMap.get("currenttaskdefinitionkey"));
				customParams.put("taskdefinitionkey", cacheMap.get("currenttaskdefinitionkey"));
			}
			if (cacheMap.get("entitynumber") != null) {
				paraList.setCustomParam("formnum", cacheMap.get("entitynumber"));
				customParams.put("formnum", cacheMap.get("entitynumber"));
			}
		}

		boolean isMultiple = false;
		// Circulation, approve and coordinate allow multiple users. Transfer and reminder pickers
		// allow one.
		if ("audittype_circulation".equals(type) || "approve".equals(type)
				|| "audittype_coordinate".equals(type)) {
			isMultiple = true;
		}
		paraList.setMultiSelect(isMultiple);

		FormShowParameter para = null;
		List<Object> selectedValuesFinal = null;
		// Only calls from the detail page take the approve-specific branch. Calls from the main
		// page always fall through to the generic picker below.
		if (SHOWUSERF7PAGEFROMDETAIL.equals(fromWherePage)) {
			Object[] finalSelectedPersonValues = null;
			// 从详细页呼出的窗口
			selectedValuesFinal = getSelectedValues(type, selectedUserIds);
			if ("approve".equals(type)) {
				String formId = WfConfigurationUtil.getAssignFormIdForMob();
				// Unless the parent page's "allowNextPersonScene" is "only", a configured mobile
				// assign form replaces the user list and the method returns. This branch requires
				// a parent view.
				if (!"only".equals(this.getView().getParentView().getPageCache().get("allowNextPersonScene")) && WfUtils.isNotEmpty(formId)) {
					MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
					customParams.put("formid", null == cacheMap ? "" : cacheMap.get("businesskey"));
					customParams.put("taskid", this.getPageCache().get("taskid"));
					String participantvariable = this.getPageCache().get("participantvariable");
					if (WfUtils.isNotEmpty(participantvariable)){
						Map<String, List<String>> participantInfo = (Map<String, List<String>>)SerializationUtils.fromJsonString(participantvariable, Map.class);
						customParams.put("participantvariable", participantInfo);
					}
					customParams.put("nodeassignvalue",getPageCache().get("sceneNextNodeAssignValue"));
					formShowParameter.setCustomParams(customParams);
					formShowParameter.setFormId(formId);
					formShowParameter.setCloseCallBack(callBack);
					formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
					this.getView().showForm(formShowParameter);
					return;
				}

				// Otherwise the bos_user list is filtered by the participant range computed from
				// the cache and the node key, and required persons are preselected.
				paraList.setBillFormId("bos_user");
				setPageCacheForAllPersonList(selectedValuesFinal);
				List<QFilter> qFilters = null;
				if (null != cacheMap) {
					// 获取审批人的过滤条件
					qFilters = ParticipantRangeUtil.getQFilters(cacheMap, cacheMap.get("currenttaskdefinitionkey"),
							selectedValuesFinal);
					ListFilterParameter filter = ParticipantRangeUtil.getListFilterParameter(qFilters);
					if (null != filter) {
						paraList.setListFilterParameter(filter);
					}
					// 通过传入的参数进行必传人员的输出
					finalSelectedPersonValues = ParticipantRangeUtil.getFinalSelectedPersonValues(cacheMap,
							cacheMap.get("currenttaskdefinitionkey"), selectedValuesFinal);
					// The required-person value is cached per node, under
					// "selectedPersonValueForRequired" followed by the node key.
					String selectedPersonValueForRequired = cacheMap
							.get("selectedPersonValueForRequired" + cacheMap.get("currenttaskdefinitionkey"));
					if (WfUtils.isNotEmpty(selectedPersonValueForRequired)) {
						paraList.setCustomParam("selectedPersonValueForRequired", selectedPersonValueForRequired);
					}
				}
				if (null != finalSelectedPersonValues && 0 != finalSelectedPersonValues.length) {
					paraList.setSelectedRows(finalSelectedPersonValues);
				}
				if (title != null) {
					paraList.setCaption(title);
				}
				// The approve branch builds its parameter without the custom person filters that
				// the generic path applies.
				para = ParticipantRangeUtil.getAllowPersonParameterForMob(paraList, callBack);
			}
		}
		// The generic path applies person filters from custom events and preselects
		// selectedValuesFinal. That list is null unless the call came from the detail page.
		if (null == para) {
			List<QFilter> qFilters = ApprovalPluginUtil.addPersonFiltersCustomEvent(getView(), null);
			para = ParticipantRangeUtil.getAllowPersonParameterForMob(paraList, callBack, selectedValuesFinal,
					qFilters);
		}
		// A false "isShow" flag on the built parameter means the user's person type could not be
		// determined, so no picker is shown.
		Object isShow = para.getCustomParams().get("isShow");
		if (isShow != null && !((Boolean) isShow).booleanValue()) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("无法确定您的人员类型，请及时联系管理员处理。",
							"UserShowFormUtil_1", "bos-wf-formplugin", new Object[0]));
			return;
		}
		this.getView().showForm(para);
	}

	/**
	 * 根据审批记录中selectedUserIds是否有值判断取哪个
	 *
	 * @param type
	 * @param selectedUserIds
	 * @return
	 */
	private List<Object> getSelectedValues(String type, List<Object> selectedUserIds) {
		// For "approve", the given ids are used. Otherwise ids come from the cached "dataItems"
		// JSON: the first entry of "nextNodeMapList", with its "returnDataUserId" split on commas,
		// so "11,12" gives ["11","12"]. Null values are dropped, the rest become strings, and the
		// list is cached as JSON under "selectedValuesFinal".
		List<Object> selectedValuesFinal = new ArrayList<>();
		List<Object> selectedValues = null;
		if ("approve".equals(type)) {
			selectedValues = selectedUserIds;
		} else {
			@SuppressWarnings("unchecked")
			Map<String, Object> customParam = (Map<String, Object>) SerializationUtils
					.fromJsonString(this.getPageCache().get("dataItems"), Map.class);
			// 从传递参数中获取数据
			List<Map<String, Object>> returnDataList = (List<Map<String, Object>>) customParam.get("nextNodeMapList");
			// The non-approve path requires "dataItems" to be cached with at least one next-node
			// entry.
			Map<String, Object> returnData = returnDataList.get(0);
			String selectOpenIds = returnData.get("returnDataUserId").toString();
			Object[] openIds = selectOpenIds.split(",");
			selectedValues = Arrays.asList(openIds);
		}

		if (null != selectedValues) {
			for (Object value : selectedValues) {
				if (null != value) {
					selectedValuesFinal.add(value.toString());
				}
			}
			this.getPageCache().put("selectedValuesFinal", SerializationUtils.toJsonString(selectedValuesFinal));
		}

		return selectedValuesFinal;
	}

	/**
	 * 展示附加信息
	 */
	private void showAddFeedbackClickHandler() {
		// Opens the floating feedback form for the cached bill and process instance. When it
		// closes with ADDFEEDBACKCALLBACK, closedCallBack reloads the feedback list.
		String formId = FEEDBACKMOBILE;
		ShowType showType = ShowType.Floating;

		Map<String, Object> customParam = new HashMap<>();
		customParam.put("businesskey", this.getPageCache().get("businesskey"));
		customParam.put("processInstanceId", Long.valueOf(this.getPageCache().get("processInstanceId")));
		ApprovalPluginUtil.showMobileFormByClickEvent(showType, formId, customParam,
				ResManager.loadKDString("添加附加说明", "ApprovalPageMobilePluginNew_1", "bos-wf-formplugin", new Object[0]),
				getPluginName(), ADDFEEDBACKCALLBACK, getView());
	}

	/**
	 * 针对节点的同意、驳回、终止审批操作，呼出审批操作页面
	 *
	 * @param auditNumber
	 * @param context
	 */
	public void showApprovalBtn(String auditNumber, TaskHandleContext context) {
		// Opens the deal form for one decision. Suspended tasks and failed required-field checks
		// stop first. Then the next-node data is resolved by type, the submit parameters are
		// assembled, and either the terminate form, the modal reject-node picker or the floating
		// deal form is opened. Exceptions are logged; only WFMessageServiceException is shown to
		// the user.
		try {
			String taskId = this.getPageCache().get("taskid");
			if (TaskUtils.isTaskSuspended(Long.valueOf(taskId))) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("该任务已挂起，请稍后再试或联系管理员。", "ApprovalPageMobilePluginNew_41", "bos-wf-formplugin",
								new Object[0]));
				return;
			}
			String formId = null;
			ShowType showType = null;
			// Each decision button's full decision string is cached under its key followed by
			// "mobMode". A key "b" is looked up as "bmobMode", so the key's case must match the
			// case used when the string was cached.
			String decision = this.getPageCache().get(auditNumber + "mobMode");
			boolean requiredValidatorSuccess = ApprovalPluginUtil.isRequiredValidatorSuccess(this.getView(), decision);
			if (!requiredValidatorSuccess) {
				return;
			}
			// 值为字符串"null"时视为空
			String auditName = (decision.split("_and_")[0].equals("null")) ? null : decision.split("_and_")[0];
			// The decision splits into name, number and type, as in addDynamicButtonsForDecision.
			// Only the number and type drive the lookups below.
			String auditNumber_true = (decision.split("_and_")[1].equals("null")) ? null : decision.split("_and_")[1];
			String auditType = (decision.split("_and_")[2].equals("null")) ? null : decision.split("_and_")[2];
			// 获取下一节点map
			Map<String, Object> nextUserTaskNodeMap;
			Map<String, Object> getNextNodeMap = new HashMap<>(8);
			// An approve decision whose next-step display is off skips the lookup. It uses a map
			// with "isShowHref" false and an empty "nextNodeMapList".
			if (!WFApprovalMobilePageBUS.getShowStatus(this.getPageCache()) && "approve".equals(auditType)) {
				HashMap<String, Object> map = new HashMap<>();
				map.put("isShowHref", false);
				map.put("nextNodeMapList", new ArrayList<>(0));
				nextUserTaskNodeMap = map;
				getNextNodeMap = map;
			} else if ("reject".equals(auditType) || "forceReject".equals(auditType)) {
				nextUserTaskNodeMap = super.getNextNodeData(auditNumber_true, auditType, context);
				getNextNodeMap = super.getNextNodeEntryEntityData(nextUserTaskNodeMap, auditType,
						auditNumber_true, context);
			} else {
				nextUserTaskNodeMap = AssignPersonMobUtil.getNextUserTaskNodeMap(this.getView(), auditNumber, auditType);
				getNextNodeMap = AssignPersonMobUtil.getAfterNodeEntryEntityData(this.getView(), nextUserTaskNodeMap,
						auditType, auditNumber_true, context);
			}
			logger.debug("nextUserTaskNodeMap:" + nextUserTaskNodeMap);
			logger.debug("getNextNodeMap:" + getNextNodeMap);
			String callBackId = null;
			// getSumbitDataParams copies the shared cache values. apptype, mobileMobFlag, summary
			// details and type are added afterwards.
			Map<String, Object> customParam = getSumbitDataParams(getNextNodeMap, auditType, decision, auditNumber_true);
			logger.debug("customParam:" + customParam);

			// The serialized FormShowParameter must be cached, because its CustomParams map is
			// read here without a null check.
			String formShowParameter = this.getPageCache().get(FORMSHOWPARAMETER);
			Map<String, Map<String, String>> mapData = (Map<String, Map<String, String>>) SerializationUtils
					.fromJsonString(formShowParameter, Map.class);
			Object apptypeObj = mapData.get(CUSPARAMS).get(APPTYPE);
			String apptype = ApprovalPluginUtil.getApptype(apptypeObj);
			logger.debug("apptype:" + apptype);
			customParam.put(APPTYPE, apptype);

			Object mobileMobFlag = mapData.get("CustomParams").get("mobileMobFlag");
			logger.debug("mobileMobFlag:" + mobileMobFlag);
			if (mobileMobFlag != null) {
				customParam.put("mobileMobFlag", mobileMobFlag);
			}
			initBillSummaryBillInfo(customParam);
			customParam.put("type", mapData.get("CustomParams").get("type"));
			// 终止
			if ("terminate".equals(auditType)) {
				// Terminate caches its decision under "operateforterminate" and opens a smaller
				// parameter set with callback "terminate". closedCallBack then calls
				// showSubmitTerminate, which reads that decision back.
				this.getPageCache().put("operateforterminate", decision);
				Map<String, Object> param = new HashMap<>();
				param.put("taskid", this.getPageCache().get("taskid"));
				param.put("auditType", auditType);
				param.put("auditNumber", auditNumber_true);
				param.put("processDefinitionId", this.getPageCache().get("processDefinitionId"));
				param.put("taskdefinitionkey", this.getPageCache().get("taskdefinitionkey"));
				param.put("processInstanceId", this.getPageCache().get("processInstanceId"));
				param.put("isPCShow", this.getPageCache().get("isPCShow"));
				param.put("category", this.getPageCache().get("category"));
				param.put("type", mapData.get(CUSPARAMS).get("type"));

				ApprovalPluginUtil.showMobileFormByClickEvent(ShowType.Floating, WF_APPROVALDEALPAGEMOBILE, param, auditName,
						getPluginName(), "terminate", this.getView());
				return;
			}

			// 现在目标节点是动态表格 驳回
			if ("reject".equals(auditType) && ((Boolean) getNextNodeMap.get("isShowHref"))) {
				// A reject whose "isShowHref" is true opens the modal node picker first. The map
				// must contain that key, because its value is unboxed.
				formId = WF_APPROVALREJECTMOBILE;
				showType = ShowType.Modal;
				customParam.put(ISFROMAPPROVALDEALPAGE, Boolean.FALSE);
				callBackId = FROMREJECTMOBILE;
				if (null != getNextNodeMap) {
					customParam.put("dataItems", getNextNodeMap.get("dataItems"));
				}
			} else {// 只能选择一个节点 驳回 同意等等
				// Approve, forceReject and reject without a picker go straight to the floating
				// deal form. The next-node assignment value from the cache is added to the
				// parameters.
				formId = WF_APPROVALDEALPAGEMOBILE;
				showType = ShowType.Floating;
				callBackId = APPROVALBTN;
				customParam.put("nodeassignvalue", getPageCache().get("sceneNextNodeAssignValue"));
			}

			// A reject with no reachable node shows a tip and opens nothing.
			boolean tips = showDealPageTips(auditType, customParam);
			if (tips) {
				return;
			}
			// 在参数中，添加下一步场景
			Object nextStepScene = nextUserTaskNodeMap.get("NEXT_STEP_SCENE");
			// The next-step scene from the node lookup is forwarded when present. The final
			// parameters are serialized into the "approvalmobtest" cache entry before the form
			// opens.
			if (null != nextStepScene) {
				customParam.put("NEXT_STEP_SCENE", nextStepScene);
			}
			this.getPageCache().put("approvalmobtest", SerializationUtils.toJsonString(customParam));
			// 弹出动态表单
			ApprovalPluginUtil.showMobileFormByClickEvent(showType, formId, customParam, auditName, getPluginName(),
					callBackId, this.getView());
		} catch (Exception e) {
			logger.error(e);
			if (e instanceof WFMessageServiceException) {
				this.getView().showErrorNotification(((WFMessageServiceException) e).getMessage());
			}
		}
	}

	/**
	 * 终止流程处理方法
	 */
	private String showSubmitTerminate() {
		// Terminates without extra variables. confirmCallBack uses this form for the
		// "operateforterminate" id.
		return showSubmitTerminate(null);
	}
	/**
	 * 终止流程处理方法
	 * @return
	 */
	private String showSubmitTerminate(Map<String,Object> variables) {
		// Completes the task as an abort, using the decision cached by showApprovalBtn. It returns
		// a success message, or null when the task is gone or completion fails. Callers treat any
		// non-empty result as success.
		String successMsg = null;
		String decision = this.getPageCache().get("operateforterminate");
		String auditNumber = (decision.split("_and_")[1].equals("null")) ? null : decision.split("_and_")[1];
		// 获取审批动作的名称
		String auditName = (decision.split("_and_")[0].equals("null")) ? null : decision.split("_and_")[0];
		// 获取审批动作的类型
		String auditType = (decision.split("_and_")[2].equals("null")) ? null : decision.split("_and_")[2];
		Map<String, Object> mapParams = new HashMap<>();
		mapParams.put("auditNumber", auditNumber);
		mapParams.put("auditName", auditName);
		mapParams.put("auditType", auditType);

		// A terminate message cached from the terminate form becomes the audit message. A blank
		// one falls back to the localized terminate caption.
		String terminateMsg = this.getPageCache().get("terminatemsg");
		if (StringUtils.isNotBlank(terminateMsg)) {
			mapParams.put("auditMessage", terminateMsg);
		}else {
			mapParams.put("auditMessage", ResManager.loadKDString("终止", "ApprovalPageMobilePluginNew_17", "bos-wf-formplugin", new Object[0]));
		}

		mapParams.put("dynType", "auditAbort");
		mapParams.put("terminal", getTerminalWay("mobile"));
		// Variables are merged last, so a variable with the same name as a built key, such as
		// "auditMessage", replaces that key.
		if (WfUtils.isNotEmptyForMap(variables)){
			mapParams.putAll(variables);
		}
		try {
			// 获取任务
			TaskService taskService = super.getTaskService();
			// A task that is missing or no longer displayed counts as already handled. The method
			// then returns null without completing anything.
			TaskEntity task = (TaskEntity) taskService.getTask(Long.parseLong(this.getPageCache().get("taskid")));
			if (task == null || !task.isDisplay()) {
				this.getView().showTipNotification(
						ResManager.loadKDString("该任务已被处理。", "ApprovalPluginNew_60", "bos-wf-formplugin", new Object[0]));
				return successMsg;
			}
			// 提交任务
			taskService.updateBillAndComplete(Long.valueOf(this.getPageCache().get("taskid")),
					null, mapParams);
			successMsg = ApprovalPluginUtil.getSuccessTips(
					ResManager.loadKDString("终止", "ApprovalPageMobilePluginNew_17", "bos-wf-formplugin", new Object[0]), null);
		} catch (Exception e) {
			// The exception type decides the display. Operation results go to a result dialog,
			// business, engine and other errors go to a stack-trace dialog, and a missing object
			// shows the already-handled message. The return value stays null in every case.
			if (e instanceof WFBizOperationException) {
				// 显示业务逻辑操作异常
				this.getView().showOperationResult(((WFBizOperationException) e).getOperationResult());
			} else if (e instanceof WFBizException) {
				// 显示错误信息的Dialog
				this.getView()
						.showErrMessage(WfUtils.getExceptionStacktrace(e),
								ResManager.loadKDString("执行业务操作时发生未知异常。", "ApprovalPageMobilePluginNew_20",
										"bos-wf-formplugin", new Object[0]));
			} else if (e instanceof WFEngineException) {
				// 显示错误信息的Dialog
				this.getView()
						.showErrMessage(WfUtils.getExceptionStacktrace(e),
								ResManager.loadKDString("工作流引擎异常。", "ApprovalPageMobilePluginNew_21", "bos-wf-formplugin",
										new Object[0]));
			} else if (e instanceof WFObjectNotFoundException) {
				this.getView().showMessage(WFMultiLangConstants.getTaskAlreadyDealName());
			} else {
				// 显示错误信息的Dialog
				this.getView().showErrMessage(WfUtils.getExceptionStacktrace(e),
						ResManager.loadKDString("系统异常。", "ApprovalPageMobilePluginNew_22", "bos-wf-formplugin",
								new Object[0]));
			}
		}
		return successMsg;
	}

	/**
	 * 在点击驳回时，如果没有可驳回的节点，给予用户提示
	 *
	 * @param auditType
	 * @param customParam
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean showDealPageTips(String auditType, Map<String, Object> customParam) {
		// Returns true when the caller must stop: only a reject whose next-node list is null or
		// empty. forceReject and other types always return false. customParam must hold
		// GETNEXTNODEMAP with a "nextNodeMapList" entry for reject.
		Boolean showDealPage = Boolean.TRUE;
		if ("reject".equals(auditType)) {
			Map<String, Object> getNextNodeMap = (Map<String, Object>) customParam.get(GETNEXTNODEMAP);
			List<Map<String, Object>> nextNodeMapList = (List<Map<String, Object>>) getNextNodeMap
					.get("nextNodeMapList");
			showDealPage = (null != nextNodeMapList && 0 != nextNodeMapList.size());
			if (!showDealPage) {
				// 这里需要设置给予用户提示
				this.getView().showTipNotification(ResManager.loadKDString("没有可驳回的节点。",
						"ApprovalPageMobilePluginNew_23", "bos-wf-formplugin", new Object[0]), 3000);
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取提交参数数组
	 *
	 * @param getNextNodeMap
	 * @param auditType
	 * @param decision
	 * @return
	 */
	private Map<String, Object> getSumbitDataParams(Map<String, Object> getNextNodeMap, String auditType,
													String decision, String auditNumber) {
		// Collects the values the deal form needs. The next-node map, type, decision and number
		// come from the arguments; the other values are copied verbatim from the page cache, where
		// a missing entry becomes null; and hideChat comes from isHideYzj.
		Map<String, Object> customParam = new HashMap<>(29);
		customParam.put(GETNEXTNODEMAP, getNextNodeMap);
		customParam.put("auditType", auditType);
		customParam.put(DECISION, decision);

		customParam.put("taskid", this.getPageCache().get("taskid"));
		customParam.put("businesskey", this.getPageCache().get("businesskey"));
		customParam.put("isBackToBackVote", this.getPageCache().get("isBackToBackVote"));
		customParam.put("isYunzhijiaTask", this.getPageCache().get("isYunzhijiaTask"));
		customParam.put("parenttaskid", this.getPageCache().get("parenttaskid"));
		customParam.put("processDefinitionId", this.getPageCache().get("processDefinitionId"));
		customParam.put("taskdefinitionkey", this.getPageCache().get("taskdefinitionkey"));
		customParam.put("category", this.getPageCache().get("category"));
		customParam.put("isPCShow", this.getPageCache().get("isPCShow"));
		customParam.put("processInstanceId", this.getPageCache().get("processInstanceId"));
		customParam.put("billPageId", this.getPageCache().get("billPageId"));
		// 动态表单标识
		customParam.put("realFormKey", this.getPageCache().get("realFormKey"));
		customParam.put("auditNumber", auditNumber);

		customParam.put("validateOperation", this.getPageCache().get("validateOperation"));
		customParam.put("SUSPENSIONSTATE", this.getPageCache().get("SUSPENSIONSTATE"));
		customParam.put("ACTIVESTATE", this.getPageCache().get("ACTIVESTATE"));

		customParam.put("BILLNO", this.getPageCache().get("BILLNO"));
		customParam.put("btnAllowNextPerson_blackList_list", this.getPageCache().get("btnAllowNextPerson_blackList_list"));
		customParam.put("btnAllowNextPerson_allowAnyOne", this.getPageCache().get("btnAllowNextPerson_allowAnyOne"));
		customParam.put("btnAllowNextPerson_allow_list", this.getPageCache().get("btnAllowNextPerson_allow_list"));
		customParam.put("btnAllowNextPerson_allow_required_list", this.getPageCache().get("btnAllowNextPerson_allow_required_list"));
		customParam.put("btnAllowNextPerson_allow_list_exist", this.getPageCache().get("btnAllowNextPerson_allow_list_exist"));

		customParam.put("hideChat", super.isHideYzj());
		customParam.put("CURNODE", this.getPageCache().get("CURNODE"));
		customParam.put("entitynumber", this.getPageCache().get("entitynumber"));
		customParam.put("decisionsInfoMap", this.getPageCache().get("decisionsInfoMap"));

		return customParam;
	}

	/**
	 * 关闭页面回调方法
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// Dispatches each closed child form by action id. The user-picker id is compared
		// case-insensitively. The reject-node picker reopens the deal form with the returned data
		// under the APPROVALBTN id, so a second close arrives in the APPROVALBTN branch.
		String actionId = e.getActionId();
		logger.info("ApprovalPageMobilePluginNew.closedCallBack actionId:" + actionId);
		if (SHOWUSERF7PAGEFROMMAIN.equalsIgnoreCase(actionId)) {
			showDealDataFromUserF7(e);
		} else if (ADDFEEDBACKCALLBACK.equalsIgnoreCase(actionId)) {
			this.showFeedbackInfo();
		} else if (FROMREJECTMOBILE.equals(actionId)) {
			// 驳回按钮
			ApprovalPluginUtil.showMobileFormByClickEvent(ShowType.Floating, WF_APPROVALDEALPAGEMOBILE,
					(Map<String, Object>) e.getReturnData(),
					ResManager.loadKDString("驳回", "ApprovalPageMobilePluginNew_24", "bos-wf-formplugin", new Object[0]),
					getPluginName(), APPROVALBTN, this.getView());
		} else if (APPROVALBTN.equals(actionId)) {
			// After a submit, cancel stops everything. If executeClosePageAfterSubmitTask reports
			// success, nothing else runs. Otherwise a message channel of category
			// "customIntegration" chooses between closing the browser window and the view state,
			// and other channels choose by isShowPageForSubmit.
			String operation = (String) e.getReturnData();
			if (OPERATION_CANCEL.equals(operation)) {
				return;
			}
			boolean success = ApprovalPluginUtil.executeClosePageAfterSubmitTask(false, this.getView());
			if (success) {
				return;
			}

			MsgChannelInfo msgChannelInfo = this.getMsgChannelInfo();
			if (msgChannelInfo != null && StringUtils.equalsIgnoreCase("customIntegration", msgChannelInfo.getCategory())) {
				if (msgChannelInfo.isClosePage()) {
					ApprovalPluginUtil.addCloseExploreWindowCallBack(this.getView());
				} else {
					this.viewAuditPage();
				}
			} else {
				//如果显示审批视图，关闭动态表单，展示审批视图
				if (super.isShowPageForSubmit()) {
					this.viewAuditPage();
				} else {//关闭动态表单，关闭审批工作台
					ApprovalPluginUtil.showAfterSubmitClosePage(this.getView());
				}
			}
		} else if (BTNTRANSFER.equals(actionId)) {
			// A transfer that was not cancelled and not fully handled either switches to the view
			// state or closes the page.
			String operation = (String) e.getReturnData();
			if (OPERATION_CANCEL.equals(operation)) {
				return;
			}
			boolean success = ApprovalPluginUtil.executeClosePageAfterSubmitTask(false, this.getView());
			if (success) {
				return;
			}
			if (super.isShowPageForView()) {
				super.showPageForView(MTOOLBARAPBUTTNOS);
				if( WfConfigurationUtil.getShowTabFeedback() ){
					this.getView().setVisible(Boolean.FALSE, new String[]{LABELAP_ADDFEEDBACK});
					this.showFeedbackInfo();
				}
			} else {
				Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
				if (BTNTRANSFER.equals(actionId)) {
					// Before closing, the parameters are set to view "toHandle" with onlyView true
					// and the cached task id, so a reopened page loads as view-only.
					customParams.put("onlyView", Boolean.TRUE);
					customParams.put("taskId", this.getPageCache().get("taskid"));
					customParams.put("type", "toHandle");
				}
				ApprovalPluginUtil.showAfterClosePage(this.getView());
			}
		} else if (MBARITEM_COORDINATE.equals(actionId)) {
			// 执行关闭句柄前先执行和任务相关操作
			boolean success = ApprovalPluginUtil.executeClosePageAfterSubmitTask(false, this.getView());
			// After a coordinate reply, success from the close helper ends handling. Otherwise the
			// page switches to view state, reloading feedback if that tab is enabled, or closes
			// with onlyView set.
			if (success) {
				return;
			}
			// 如果是协办意见返回后，关闭页面
			if (super.isShowPageForView()) {
				super.showPageForView(MTOOLBARAPBUTTNOS);
				if( WfConfigurationUtil.getShowTabFeedback() ){
					this.getView().setVisible(Boolean.FALSE, new String[]{LABELAP_ADDFEEDBACK});
					this.showFeedbackInfo();
				}
			} else {
				Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
				customParams.put("onlyView", Boolean.TRUE);
				ApprovalPluginUtil.showAfterClosePage(this.getView());
			}
		} else if (BTNCOORDINATE.equals(actionId)) {
			// 转协办效果的实现
			boolean isTaskCoordinate = Boolean.parseBoolean(this.getPageCache().get("is_taskcoordinate"));
			// The coordinate deal form's callback matters only when the current task is itself a
			// coordinate task, that is, a co-transfer. Otherwise the close is ignored.
			if (isTaskCoordinate) {
				// 执行关闭句柄前先执行和任务相关操作
				boolean success = ApprovalPluginUtil.executeClosePageAfterSubmitTask(false, this.getView());
				if (success) {
					return;
				}
				// 如果是协办意见返回后，关闭页面
				if (super.isShowPageForView()) {
					super.showPageForView(MTOOLBARAPBUTTNOS);
					if( WfConfigurationUtil.getShowTabFeedback() ){
						this.getView().setVisible(Boolean.FALSE, new String[]{LABELAP_ADDFEEDBACK});
						this.showFeedbackInfo();
					}
				} else {
					ApprovalPluginUtil.showAfterClosePage(this.getView());
				}
			}
		}
		else if("showAddSignPageCallBack".equals(actionId)) {
			// Add-sign follow-up runs only when the result says "addsignsucces". Type "2" notifies
			// this view only. Type "1" notifies the parent and sends it a form action, then closes
			// or switches this page like the other handlers. Without a parent view there is no
			// notification, but type "1" still closes.
			Map<String,Object> result  = (Map<String, Object>) e.getReturnData();
			if(result !=null &&  "addsignsucces".equals((String)result.get("addsignsucces"))) {
				String addSignType = (String) result.get("addsigntype");
				if (this.getView().getParentView() != null) {
					if ("2".equals(addSignType)){
						this.getView().showSuccessNotification(WFMultiLangConstants.getTitleAddSignSuccess());
					}else if ("1".equals(addSignType)){
						this.getView().getParentView().showSuccessNotification(WFMultiLangConstants.getTitleAddSignSuccess());
						getView().sendFormAction(getView().getParentView());
					}
				}
				if ("1".equals(addSignType)) {
					boolean success = ApprovalPluginUtil.executeClosePageAfterSubmitTask(false, this.getView());
					if (success) {
						return;
					}
					if (super.isShowPageForView()) {
						super.showPageForView(MTOOLBARAPBUTTNOS);
						if( WfConfigurationUtil.getShowTabFeedback() ){
							this.getView().setVisible(Boolean.FALSE, new String[]{LABELAP_ADDFEEDBACK});
							this.showFeedbackInfo();
						}
					} else {
						ApprovalPluginUtil.showAfterClosePage(this.getView());
					}
				}
			}
		} else if ("terminate".equals(actionId)){
			// The terminate form returns its message and extra variables. The message is cached
			// first, because showSubmitTerminate reads "terminatemsg" from the cache.
			Object returnData = e.getReturnData();
			if (returnData != null) {
				Map<String, Object> returnMap = (Map<String, Object>) returnData;
				this.getPageCache().put("terminatemsg", (String) returnMap.get("terminatemsg"));
				Map<String, Object> variables = (Map<String, Object>) returnMap.get("terminalVariables");
				String successMsg = showSubmitTerminate(variables);
				if (WfUtils.isNotEmpty(successMsg)) {
					this.getView().showSuccessNotification(successMsg);
					// 执行关闭句柄前先执行和任务相关操作
					boolean success = ApprovalPluginUtil.executeClosePageAfterSubmitTask(false, this.getView());
					if (success) {
						return;
					}
					// After a successful terminate whose close helper did not handle the page, the
					// page is closed and the view toolbar and feedback are refreshed.
					ApprovalPluginUtil.showAfterClosePage(this.getView());
					super.showPageForView(MTOOLBARAPBUTTNOS);
					if(WfConfigurationUtil.getShowTabFeedback()) {
						this.getView().setVisible(Boolean.FALSE, new String[]{LABELAP_ADDFEEDBACK});
						this.showFeedbackInfo();
					}
				}
			}
		}
	}

	@Override
	public void clientCallBack(ClientCallBackEvent e) {
		// Closes the browser window when the client calls back "closeExploreWindows". That
		// callback is requested by addCloseExploreWindowCallBack in closedCallBack.
		if (StringUtils.equals("closeExploreWindows", e.getName())) {
			ApprovalPluginUtil.closeExploreWindow(this.getView());
		}
	}

	/**
	 * Switches to the view toolbar. When the feedback tab is enabled, it also hides the
	 * add-feedback label and reloads the feedback rows.
	 */
	private void viewAuditPage() {
		super.showPageForView(MTOOLBARAPBUTTNOS);
		if( WfConfigurationUtil.getShowTabFeedback() ){
			this.getView().setVisible(Boolean.FALSE, new String[]{LABELAP_ADDFEEDBACK});
			this.showFeedbackInfo();
		}
	}

	/**
	 * 根据UserF7获取处理信息
	 *
	 * @param e
	 */
	protected void showDealDataFromUserF7(ClosedCallBackEvent e) {
		// Continues a picker flow when the picker returns a non-empty row collection. The cached
		// type and title are removed before use, so the next picker starts without stale values.
		// Then the ids are resolved and the deal form opens.
		ListSelectedRowCollection returnDatas = null;
		Object returnData = e.getReturnData();
		if (returnData instanceof ListSelectedRowCollection) {
			returnDatas = (ListSelectedRowCollection) returnData;
		}

		if (null != returnDatas && 0 != returnDatas.size()) {
			List<Object> returnUserIds = Arrays.asList(returnDatas.getPrimaryKeyValues());
			// 获取当前页面类型
			String type = this.getPageCache().get(SHOWPAGETYPE);
			String title = this.getPageCache().get(SHOWPAGETITLE);
			this.getPageCache().remove(SHOWPAGETYPE);
			this.getPageCache().remove(SHOWPAGETITLE);

			if (null != returnUserIds && 0 != returnUserIds.size()) {
				List<Map<String, Object>> returnDataList = getReturnDataListFromUserF7(returnUserIds, type);
				showDealPageInfoForUserF7(returnDataList, type, title);
			}
		}
	}

	/**
	 * 接收处理信息并跳转到处理页面
	 */
	@Override
	public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
		// The base class handles the box first. "callBack_withdraw" closes the page whatever the
		// answer. Every other id acts only on Yes or OK.
		super.confirmCallBack(messageBoxClosedEvent);
		MessageBoxResult messageResult = messageBoxClosedEvent.getResult();
		String callBackId = messageBoxClosedEvent.getCallBackId();
		logger.info(String.format("ApprovalPageMobilePluginNew.confirmCallBack callBackId is %s", callBackId));
		if ("callBack_withdraw".equals(callBackId)) {
			// 执行关闭句柄前先执行此方法提供给子类扩展操作
			ApprovalPluginUtil.showAfterClosePage(this.getView());
			return;
		}
		// 不是确认框的“是”选项
		if (!MessageBoxResult.Yes.equals(messageResult) && !MessageBoxResult.OK.equals(messageResult)) {
			return;
		}
		// The reminder confirmation continues into the reminder lookup. The three delegate-recall
		// ids resume the picker or form that the click had deferred.
		if (BTNREMINDER.equals(callBackId)) {
			showReminderFunc();
		} else if ("tranDeleTaskRecall".equals(callBackId)) {
			showUserF7PageByType("auditType_transfer", WfConfigurationUtil.getTransferName(),
					SHOWUSERF7PAGEFROMMAIN, null,
					new CloseCallBack(this, SHOWUSERF7PAGEFROMMAIN));
		} else if ("cooDeleTaskRecall".equals(callBackId)) {
			showUserF7PageByType("audittype_coordinate", WfConfigurationUtil.getCoordinateName(),
					SHOWUSERF7PAGEFROMMAIN, null,
					new CloseCallBack(this, SHOWUSERF7PAGEFROMMAIN));
		} else if ("addsignDeleTaskRecall".equals(callBackId)) {// 加签
			this.showAddSignPageMobile();
		} else if ("submitDeleTaskRecall".equals(callBackId) || callBackId.equals("submitDeleTaskRecall")) {
			String key = this.getPageCache().get("submitDeleTaskRecall_auditNumber");
			logger.info(String.format("ApprovalPageMobilePluginNew.confirmCallBack 1601 approvalTypeKey is %s", key));
			this.showApprovalBtn(key, null);
		} else {
			// 撤回、终止的处理
			String successMsg = null;
			// The remaining ids are withdraw and terminate. Both produce a success message, and a
			// non-empty message closes the page below.
			if (BTNWITHDRAW.equals(callBackId)) {
				Long executionId = null;
				Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
				// A "taskId" custom parameter, when present, is used as the execution id.
				// Otherwise the cached "executionid" is used.
				Object executionIdObj = customParams.get("taskId");
				if (!WfUtils.isEmptyString((executionIdObj))) {
					executionId = Long.valueOf(executionIdObj.toString());
				} else {
					executionId = Long.valueOf(this.getPageCache().get("executionid"));
				}
				Long taskId = Long.valueOf(this.getPageCache().get("taskid"));
				// The coordinate path applies when the current user has a coordinate record on the
				// task. A series of checks must pass before taskCoordinateWithdraw runs, and each
				// failure shows a tip and returns.
				boolean isCoordianteRecored = CoordinateRecordUtil.isCoordinateRecord(taskId,
						RequestContext.get().getUserId());
				if (isCoordianteRecored) {
					// 判断是在未办任务里面
					boolean exist = QueryServiceHelper.exists("wf_task", taskId);
					// When the task is no longer in wf_task, it has been handled. Only a
					// historical "participant" of it may withdraw, through the normal withdraw
					// helper.
					if (!exist) {// 已办
						if (CoordinateRecordUtil.isHiparticipant(taskId, RequestContext.get().getUserId(),
								"participant")) {
							successMsg = ApprovalPluginUtil.showWithdrawFunc(this.getPageCache().get("tasktype"),
									Long.valueOf(this.getPageCache().get("taskid")), executionId, this.getView());
							if (WfUtils.isNotEmpty(successMsg)) {
								this.getView().showSuccessNotification(successMsg);
								ApprovalPluginUtil.showAfterClosePage(this.getView());
							}
							return;
						} else {
							this.getView().showTipNotification(
									ResManager.loadKDString("任务已处理，不能撤回。", "ApprovalPageMobilePluginNew_32", "bos-wf-formplugin",
											new Object[0]));
							return;
						}
					}
					// 存在未办任务（协办任务/评审任务）
					exist = CoordinateRecordUtil.coordinateRecoredIsExist(taskId);
					// Open coordinate records mean the coordinate work is still pending, so
					// withdraw is refused.
					if (exist) {
						this.getView().showTipNotification(String.format(
								ResManager.loadKDString("还有未完成的%1$s任务，无需撤回，%2$s完成后直接覆盖。",
										"ApprovalPageMobilePluginNew_33", "bos-wf-engine", new Object[0]),
								WfConfigurationUtil.getCoordinateName(),
								WfConfigurationUtil.getCoordinateName()));
						return;
					}
					// 当前用户已是任务参与人时不能撤回
					boolean isParticipant = CoordinateRecordUtil.isParticipant(taskId,
							RequestContext.get().getUserId(), "participant");
					// A user who is already a participant of the task cannot withdraw the
					// coordinate task.
					if (isParticipant) {
						this.getView().showTipNotification(String.format(
								ResManager.loadKDString("您已经是任务的审批人，%s任务不能撤回。",
										APPROVAL_PAGE_MOBILE_PLUGIN_NEW_34, "bos-wf-engine", new Object[0]),
								WfConfigurationUtil.getCoordinateName()));
						return;
					}
					// 判断我是否有转办
					Boolean isTransfered = CoordinateRecordUtil.isTransfered(taskId, RequestContext.get().getUserId());
					if (isTransfered) {
						this.getView().showTipNotification(String.format(
								ResManager.loadKDString("“%2$s”任务不能撤回，您已经将任务“%1$s”给其他人。",
										"ApprovalPageMobilePluginNew_35", "bos-wf-formplugin", new Object[0]),
								WfConfigurationUtil.getTransferName(),
								WfConfigurationUtil.getCoordinateName()));
						return;
					}
					// 判断是否是已办任务
					boolean isHiparticipant = CoordinateRecordUtil.isHiparticipant(taskId,
							RequestContext.get().getUserId(), "coordinate");
					// The user must still appear as a historical "coordinate" participant.
					// Otherwise the task was transferred and recalled after coordination, and
					// withdraw is refused.
					if (!isHiparticipant) {
						this.getView()
								.showTipNotification(
										String.format(
												ResManager.loadKDString(
														"任务已在%2$s后发生过%1$s并且被撤回转交，因此您不能再撤回%2$s任务。",
														"ApprovalPageMobilePluginNew_36",
														"bos-wf-formplugin", new Object[0]),
												WfConfigurationUtil.getTransferName(),
												WfConfigurationUtil.getCoordinateName()));
						return;
					}
					WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
					successMsg = wfService.getTaskService().taskCoordinateWithdraw(taskId);
				} else {
					// 当前用户不是任务办理人时，仅代理任务可撤回
					if (WfUtils.isNotEmpty(taskId)
							&& !WfPermUtils.isTaskAssignee(taskId, RequestContext.get().getCurrUserId())) {
						// A user who is not the assignee may withdraw only a task that
						// isDelegateTask accepts. Any other case gets a no-permission tip.
						if (isDelegateTask(taskId)) {
							successMsg = ApprovalPluginUtil.showWithdrawFunc(this.getPageCache().get("tasktype"),
									taskId, executionId, this.getView());
						} else {
							this.getView().showTipNotification(ResManager.loadKDString("您不是任务办理人，无权操作。",
									"WorkflowTCDataPlugin_43", "bos-wf-formplugin", new Object[0]));
						}
					} else {
						successMsg = ApprovalPluginUtil.showWithdrawFunc(this.getPageCache().get("tasktype"),
								Long.valueOf(this.getPageCache().get("taskid")), executionId, this.getView());
					}
				}
				// Set after every withdraw attempt, even one that only showed a tip. It suppresses
				// the missing-task message if afterCreateNewData reloads this page.
				this.getPageCache().put("notShowConfirmTips", "true");

			} else if ("operateforterminate".equals(callBackId)) {
				successMsg = showSubmitTerminate();
			}
			// Withdraw or terminate succeeded, so the page is closed and the view toolbar and
			// feedback are refreshed.
			if (WfUtils.isNotEmpty(successMsg)) {
				this.getView().showSuccessNotification(successMsg);
				ApprovalPluginUtil.showAfterClosePage(this.getView());
				super.showPageForView(MTOOLBARAPBUTTNOS);
				if (WfConfigurationUtil.getShowTabFeedback()) {
					this.getView().setVisible(Boolean.FALSE, new String[]{LABELAP_ADDFEEDBACK});
					this.showFeedbackInfo();
				}
			}
		}
	}

	/**
	 * 根据用户选择数据呼出处理意见页面
	 *
	 * @param returnData
	 * @param audiType
	 */
	public void showDealPageInfoForUserF7(Object returnData, String audiType, String title) {
		// Opens the floating deal form for reminder, transfer, circulation or coordinate. Reminder
		// sends the process instance as "executionid" and no task id or node text. Coordinate must
		// pass showValidateCoordinate, which caches the "user_ids" forwarded here. Transfer and
		// coordinate get callback ids that closedCallBack handles, while circulation and reminder
		// get null and match no branch there.
		logger.info("showTransferOrCirculationOrReminderInfo接收参数returnData：           " + returnData);
		logger.info("showTransferOrCirculationOrReminderInfo接收参数audiType：           " + audiType);
		logger.info("showTransferOrCirculationOrReminderInfo接收参数title：           " + title);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> returnDataList = null;
		Map<String, Object> customParam = new HashMap<>();
		String nodeText = null;
		returnDataList = (List<Map<String, Object>>) returnData;
		if ("audittype_reminder".equals(audiType)) {
			customParam.put("executionid", Long.valueOf(this.getPageCache().get("processInstanceId")));
		} else {
			if ("audittype_coordinate".equals(audiType)) {
				// Stops when a chosen coordinator is already a participant or an unfinished
				// coordinator. The error is shown by the validation itself.
				if (!showValidateCoordinate(returnDataList)) {
					return;
				}
				customParam.put("user_ids", this.getPageCache().get("user_ids"));
			}
			logger.info("showTransferOrCirculationOrReminderInfo接收参数returnDataList：           " + returnDataList);
			nodeText = getCurrentNodeText();
			customParam.put("taskid", this.getPageCache().get("taskid"));
		}
		customParam.put("is_taskcoordinate", this.getPageCache().get("is_taskcoordinate"));
		customParam.put("parenttaskid", this.getPageCache().get("parenttaskid"));
		customParam.put("isBackToBackVote", this.getPageCache().get("isBackToBackVote"));
		customParam.put("isYunzhijiaTask", this.getPageCache().get("isYunzhijiaTask"));
		customParam.put("auditType", audiType);
		customParam.put(NODETEXT, nodeText);
		customParam.put("nextNodeMapList", returnDataList);
		logger.info("转交跳转参数："+customParam);
		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		// 抄送、转办、协办等基本操作需要回传移动端标识mobileMobFlag和apptype到后台
		if (WfUtils.isNotEmptyForMap(customParams)) {
			// mobileMobFlag and apptype come from the page's own custom parameters and are
			// forwarded only when that map is not empty.
			customParam.put("mobileMobFlag", customParams.get("mobileMobFlag"));
			customParam.put(APPTYPE, customParams.get(APPTYPE));
		}
		String callBackId = null;
		// Transfer and coordinate map their audit types to the button keys that closedCallBack
		// compares against.
		if ("auditType_transfer".equals(audiType)) {
			callBackId = "btntransfer";
		} else if ("audittype_coordinate".equals(audiType)) {
			callBackId = "btncoordinate";
		}
		// The full parameter map is serialized into "approvalmobtest" before the form opens, as in
		// showApprovalBtn.
		this.getPageCache().put("approvalmobtest", SerializationUtils.toJsonString(customParam));
		ApprovalPluginUtil.showMobileFormByClickEvent(ShowType.Floating, WF_APPROVALDEALPAGEMOBILE, customParam,
				title, getPluginName(), callBackId, this.getView());
	}

	/**
	 * Looks up the BPMN task for the cached process instance, process definition and activity key,
	 * and returns its name. All three cache entries must be present, and the lookup must find a
	 * task.
	 */
	private String getCurrentNodeText() {
		Long processInstanceId = Long.valueOf(this.getPageCache().get("processInstanceId"));
		Long processDefinitionId = Long.valueOf(this.getPageCache().get("processDefinitionId"));
		String actId = this.getPageCache().get("taskdefinitionkey");
		Task task = super.getTaskService().getBPMNTaskInfoByProcessInstanceIdAndActId(processInstanceId,
				processDefinitionId, actId);
		logger.info("当前节点名称：" + task.getName());
		return task.getName();
	}

	/**
	 * 校验所选人员不是任务参与人或未处理的协办人，通过后缓存所选人员ID
	 *
	 * @param returnDataList
	 */
	protected boolean showValidateCoordinate(List<Map<String, Object>> returnDataList) {
		// Each returned map carries comma-joined ids, and all of them are checked against the
		// task's current participants. Any existing participant blocks the action first; only if
		// there is none does an unfinished coordinator block it. For example, "11,12" where 12 is
		// a participant gives an error naming user 12. On success the joined ids, such as "11,12",
		// are cached as "user_ids".
		if (returnDataList == null || returnDataList.size() == 0) {
			this.getView().showErrorNotification(String.format(
					ResManager.loadKDString("%s人不能为空，请联系管理员。", "ApprovalPageMobilePluginNew_28", "bos-wf-formplugin", new Object[0]),
					WfConfigurationUtil.getCoordinateName()));
			return false;
		}
		Long taskId = Long.valueOf(this.getPageCache().get("taskid"));
		// The map's values are role markers, "participant" or "coordinate", keyed by user id.
		// Users absent from it pass.
		Map<Long, String> userInfos = CoordinateRecordUtil.getParticipantsByTaskId(taskId);
		List<String> existPartipanters = new ArrayList<>();
		List<String> existCoordinaters = new ArrayList<>();
		StringBuilder userIds = new StringBuilder();
		for (Map<String, Object> userInfo : returnDataList) {
			String returnId = (String) userInfo.get("returnDataUserId");
			String[] returnUserIds = returnId.split(",");
			for (int i = 0; i < returnUserIds.length; i++) {
				long userId = Long.parseLong(returnUserIds[i]);
				if (userInfos.get(userId) != null) {
					ILocaleString userName = WfUtils.findUserName(userId);
					if ("participant".equals(userInfos.get(userId))) {
						existPartipanters.add(userName.getLocaleValue());
					} else if ("coordinate".equals(userInfos.get(userId))) {
						existCoordinaters.add(userName.getLocaleValue());
					}
				}
				userIds.append(userId).append(',');
			}
		}
		if (existPartipanters.size() > 0) {
			String tips = ResManager.loadKDString("%s为任务参与人，不能邀请协办。",
					"ApprovalPageMobilePluginNew_38", "bos-wf-formplugin", new Object[0]);
			String join = Joiner.on(",").join(existPartipanters);
			String format = String.format(tips, join);
			this.getView().showErrorNotification(format);
			return false;
		} else if (existCoordinaters.size() > 0) {
			String tips = ResManager.loadKDString("%1$s为任务%2$s人，且还未处理%3$s，不能再次邀请%4$s。",
					"ApprovalPageMobilePluginNew_39", "bos-wf-formplugin", new Object[0]);
			String join = Joiner.on(",").join(existCoordinaters);
			String format = String.format(tips, join, WfConfigurationUtil.getCoordinateName(),
					WfConfigurationUtil.getCoordinateName(),
					WfConfigurationUtil.getCoordinateName());
			this.getView().showErrorNotification(format);
			return false;
		}
		// Removing the trailing comma assumes at least one id was appended. An empty list has
		// already been rejected above.
		this.getPageCache().put("user_ids", userIds.substring(0, userIds.length() - 1));

		return true;
	}

	/**
	 * Fills the header: starter name in the title, subject in the reason label (falling back to a
	 * localized bill-number text when no subject is cached), and the starter's avatar when user
	 * info is found. Each control is set only if it exists.
	 */
	protected void showInitUserInfo() {
		Label labelap_title = (Label) getControl(LABELAP_TITLE);
		if (null != labelap_title) {
			labelap_title.setText(this.getPageCache().get("bizStarterName"));
		}

		String reson = this.getPageCache().get("subjectformob");
		if (WfUtils.isEmpty(reson)) {
			String billNo = this.getPageCache().get("BILLNO");
			if (WfUtils.isNotEmpty(billNo)) {
				reson = String.format(ResManager.loadKDString("单据编号：%s", "ApprovalPageMobilePluginNew_37", "bos-wf-formplugin", new Object[0]), billNo);
			}
		}

		if (WfUtils.isNotEmpty(reson)) {
			Label labelap_reason = (Label) getControl(LABELAP_REASON);
			if (null != labelap_reason) {
				labelap_reason.setText(reson);
			}
		}

		// Without a cached starter id, the avatar lookup is skipped.
		String bizApplier = this.getPageCache().get("bizStarter");
		if (WfUtils.isEmpty(bizApplier)) {
			return;
		}
		Map<String, Object> userInfos = super.getTaskService()
				.getUserInfosByUserId(Long.valueOf(bizApplier));
		String imageUrl = "";
		if (null != userInfos && !userInfos.isEmpty()) {
			imageUrl = (String) userInfos.get("avatar");
			Image imageap_photo = (Image) getControl(IMAGEAP_PHOTO);
			if (null != imageap_photo) {
				imageap_photo.setUrl(imageUrl);
			}
		}

	}

	private void showFeedbackInfo() {
		// Feedback is shown only while "isTaskExist" is "true". Otherwise the feedback panel is
		// hidden.
		boolean isTaskExist = Boolean.parseBoolean(super.getPageCache().get("isTaskExist"));
		if (!isTaskExist) {
			this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap3"});
			return;
		}

		IDataModel model = getModel();
		String entryName = ENTRYENTITY;
		// Existing rows are cleared first, so repeated calls, for example after a recall, do not
		// duplicate entries.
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
				// One row is created per feedback item. The recall flag is "1" only when the
				// string form of the item's creator id equals the current user id.
				model.batchCreateNewEntryRow(entryName, feedbackInfos.size());
				for (Map<String, Object> feedbackInfo : feedbackInfos) {
					model.setValue(IMAGEAP_FEEDBACK, (String) feedbackInfo.get("avatar"), i);
					model.setValue(FEEDBACK_USERNAME_FIELD, (String) feedbackInfo.get("username"), i);
					model.setValue(FEEDBACKMSG, (ILocaleString) feedbackInfo.get(FEEDBACKMSG), i);
					model.setValue(TEXTFIELD_FEEDBACKID, feedbackInfo.get("id"), i);
					// 当前用户创建的附加说明显示撤回
					if (userid.equals(feedbackInfo.get(FEEDBACK_CREATORID).toString())) {
						model.setValue(TEXTFIELD_ISSHOWRECALL, "1", i);
					} else {
						model.setValue(TEXTFIELD_ISSHOWRECALL, "0", i);
					}
					i++;
				}
			}
		}
		Label labelap_feedbackcount = (Label) getControl("labelap_feedbackcount");

		String all = ResManager.loadKDString("全部 ", "ApprovalPageMobilePluginNew_25", "bos-wf-formplugin", new Object[0]);

		String barFeedBack = ResManager.loadKDString(" 条附加说明", "ApprovalPageMobilePluginNew_26", "bos-wf-formplugin",
				new Object[0]);
		// The count label reads "all N notes". For en_US, spaces are added around the number, so
		// three items give "all 3 notes" with spacing. The label control must exist.
		String text = all + count + barFeedBack;
		if (RequestContext.get().getLang().equals(Lang.en_US)) {
			text = all + " " + count + " " + barFeedBack;
		}

		labelap_feedbackcount.setText(text);
		// The entry list is visible only when there is at least one feedback item.
		this.getView().setVisible(isShowFeedBack, new String[]{entryName});
	}

	/**
	 * Deletes the feedback of the selected entry row and redraws the list. A row must be selected,
	 * and its id field must hold a string.
	 */
	private void showFeedbackRecallFunc() {
		DynamicObject object = getSelectRowData(ENTRYENTITY);
		String feedbackId = (String) object.get(TEXTFIELD_FEEDBACKID);
		super.deleteFeedbackInfoById(feedbackId);
		// 重新加载
		this.showFeedbackInfo();
	}

	/**
	 * Loads each tab's content only on its first selection. The page cache keyed by the tab key is
	 * set to "true" afterwards, so a second visit does nothing. A disabled user returns before the
	 * mark is set, so the tab loads on a later selection.
	 */
	@Override
	public void tabSelected(TabSelectEvent evt) {
		boolean userEnable = UserServiceHelper.isUserEnable(Long.parseLong(RequestContext.get().getUserId()));
		if (!userEnable) {
			this.getView().showTipNotification(
					ResManager.loadKDString("您的账号已被禁用，不能操作。", "ApprovalPluginNew_56", "bos-wf-formplugin", new Object[0]));
			return;
		}
		String key = evt.getTabKey();
		if (null == this.getPageCache().get(key)) {
			switch (key) {
				case TAB_FEEDBACK:
					if (WfConfigurationUtil.getShowTabFeedback()) {
						this.showFeedbackInfo();
					}
					break;
				case "tab_approvalrecord":
					super.showApprovalRecord(ISPCSHOWVALUE, Boolean.FALSE, super.isHideYzj(), false);
					break;
				default:
					break;
			}
			this.getPageCache().put(key, "true");
		}
	}

	/**
	 * Adds the More bar item and its dropdown: flow chart always, then discussion, pre-computation
	 * and all-records when allowed, and circulation only when showCirculation is true and
	 * canShowCirculationButton agrees. The count, at least 1, is cached as "moreBtnNo".
	 */
	private void addDynamicMoreButtonsForViewFlow(StringBuilder btnkeys, String backColor, String foreColor,
												  ArrayList<ApprovalButtonSetting> settingList, TaskHandleContext context, boolean showCirculation) {
		// 更多
		ApprovalButtonSettingUtil.setApprovalButtonSettingForMBarItem(settingList, btnkeys, null,
				this.getPageCache().get("mbaritem_morename"), MBARITEM_MORE, backColor, foreColor);
		int moreBtnNo = 0;
		// 查看流程
		ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
				ApprovalButtonSetting.BUSINESSSCENE_BUTTON_VIEWFLOWCHART, "btnviewflowchart",
				this.getPageCache().get("btnviewflowchartname"), PictureResourceEnum.MOBILE_GENERAL_FUNCTION.getValue());
		moreBtnNo++;
		// 讨论组
		int count = addDynamicButtonsForMoreYunzhijiaDiscuss(btnkeys, settingList);
		moreBtnNo += count;

		//预计算结果
		if(canShowPreComputerBtn()){
			ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
					ApprovalButtonSetting.BUSINESSSCENE_BUTTON_PRECOMPUTATOR, "btnprecomputator",
					this.getPageCache().get("btnprecomputator"), PictureResourceEnum.MOBILE_GENERAL_FUNCTION.getValue());
			moreBtnNo++;
		}

		//查看全部审批记录
		if(showAllApprovalRecord()){
			ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
					ApprovalButtonSetting.BUSINESSSCENE_BUTTON_ALL_APPROVAL_RECORD, "btnallapprovalrecord",
					this.getPageCache().get("btnallapprovalrecord"), PictureResourceEnum.MOBILE_GENERAL_FUNCTION.getValue());
			moreBtnNo++;
		}

		// 抄送
		if (showCirculation && canShowCirculationButton(context)) {
			ApprovalButtonSettingUtil.setApprovalButtonSettingForDropdownItem(settingList, btnkeys, MBARITEM_MORE,
					ApprovalButtonSetting.BUSINESSSCENE_BUTTON_CIRCULATION, BTNCIRCULATION,
					this.getPageCache().get("btncirculationname"), PictureResourceEnum.MOBILE_TRANSFER.getValue());
			moreBtnNo++;
		}
		this.getPageCache().put("moreBtnNo", String.valueOf(moreBtnNo));
	}


	/**
	 * Locate events need no handling on this page.
	 */
	@Override
	public void locate(LocateEvent evt) { }

	/**
	 * Upload events need no handling on this page.
	 */
	@Override
	public void uploadFile(EventObject evt) { }
}
