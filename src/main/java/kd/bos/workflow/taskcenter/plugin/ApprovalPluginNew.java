package kd.bos.workflow.taskcenter.plugin;
import com.alibaba.fastjson.JSONObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BillTask;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFTaskException;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;

/**
 * Approval page plugin. Shared state is written to the page cache as strings keyed by the
 * constants below, and lists and maps go in as JSON text.
 */
public class ApprovalPluginNew extends AbstractWorkflowPlugin implements SignCallbackLisenter {

	private static final long serialVersionUID = -6172489486048136824L;

	private static final String APPTYPE = "apptype";

	private static final String OPENTYPE = "opentype";

	private static final String CURRENT_NODE_FOR_NEXT_DEAL_PERSON_ITEMS = "currentNodeForNextDealPersonItems";
	/** 出错错误变量 */
	private static final String ERROR = "error";
	private static final String FLEXPANELAP_BILLNOTEXIST = "flexpanelap_billnotexist";
	/** 单据不存在图片控件 */
	private static final String IMAGEAP_BILLNOTEXIST = "imageap_billnotexist";
	private static final String FLEXPANELAP_BILLEXCEPTION = "flexpanelap_billexception";
	/**
	 * Label made visible in place of the bill when the bill URL is "CT".
	 */
	private static final String LABEL_NOSHOWBILLPAGE = "label_noshowbillpage";

	private static final String NUMBER = "number";
	/** 变量查询场景 */
	private static final String QUERY_SCENE = "queryScene";
	/**
	 * Resource key of the system error text shown when customEvent fails.
	 */
	private static final String APPROVAL_PLUGIN_NEW_25 = "ApprovalPluginNew_25";
	/**
	 * 显示群聊回调check
	 */
	private static final String SHOWGROUPDISCUSSFUNC_CALL_BACK_CONFIRM = "showGroupDiscussFuncCallBackConfirm";
	/**
	 * 提交任务事件相关变量
	 */
	protected static final String SELECTPERSONINDEX = "selectPersonIndex";
	protected static final String FLEXPANELAP_NEXTNODE = "flexpanelap_nextnode";
	protected static final String FLEXPANELAP_SETPERSON = "flexpanelap_setperson";
	protected static final String USERINFO = "userInfo";
	protected static final String NEXTPRECOMPUTORRECORDITEM = "nextPreComputorRecordItem";
	protected static final String AFTERASSIGNNODE = "afterAssignNode";
	protected static final String OPINFO_CLOSEICON = "opinfo_closeicon";
	protected static final String OPINFO_CLOSEICON1 = "opinfo_closeicon1";
	protected static final String COMBO_DECISION = "combo_decision";
	protected static final String USERDATA = "userData";
	protected static final String BTNTRANSFER = "btntransfer";
	protected static final String BTNCOORDINATE = "btncoordinate";
	protected static final String BTNCOTRANSFER = "btnco_transfer";
	protected static final String BTNCIRCULATION = "btncirculation";
	

	protected static final String FLEXPANEL_YYYM = "flexpanel_yyym";
	 
	private static final String FLEXPANEL_HTML = "flexpanel_html";

	protected static final String APPROVALRECORDAP = "approvalrecordap";
	protected static final String BTNPUSH = "btnhandle";
	protected static final String ISPCSHOW = "isPCShow";
	protected static final String ONLYVIEW = "onlyView";
	protected static final String APPROVALMSG = "textAreaValue";
	protected static final String CHECKEDVALUE = "checkedValue";
	protected static final String NEXTNODENUMBER = "nextNodeNumber";
	protected static final String NEXTPARTICIPANTINFO = "nextparticipantinfo";
	protected static final String APPROVALDECISIONTEXT = "approvaldecisiontext";
	protected static final String APPROVALDECISIONVALUE = "approvaldecisionvalue";
	protected static final String APPROVALDECISIONSELECT = "approvaldecisionselect";
	protected static final String FEEDBACK_CREATEDATE = "createdate";
	protected static final String FEEDBACK_AVATAR = "avatar";
	protected static final String FEEDBACK_USERNAME = "username";
	protected static final String FEEDBACK_MSG = "feedbackmsg";
	protected static final String FEEDBACK_ID = "id";
	protected static final String DATAITEMS = "dataItems";
	protected static final String NEXTNODEVALUE = "nextNodeValue";
	protected static final String NEXTNODETEXT = "nextNodeText";
	protected static final String NEXTNODETYPE = "nextNodeType";
	protected static final String NEXTDEALPERSONVALUE = "nextDealPersonValue";
	protected static final String NEXTDEALPERSONTEXT = "nextDealPersonText";
	protected static final String TEXTFIELD_NEXTNODEVALUE = "textfield_nextnodevalue_c";
	protected static final String AVATAR = "avatar";
	/** 是否显示href标签 */
	protected static final String ISSHOWHREF = "isShowHref";
	/** 移动端预计算标识 */
	protected static final String AUTONODE = "autoNode";
	/** 是否结束节点标识 */
	protected static final String ISENDEVENT = "isEndEvent";
	/** 点击提交选择下一节点集合 */
	protected static final String NEXTNODEMAPLIST = "nextNodeMapList";
	protected static final String CURRENTROW = "_currentrow";
	protected static final String NEXTNODE = "nextNode";
	/**
	 * 图片控件唯一标识
	 */
	protected static final String IMAGEAP_SHOWCHOOSEPAGE = "imageap_showchoosepage";
	/** 撤回修改 */
	protected static final String BTN_RECALLMODIFY = "btn_recallmodify";
	/**
	 * 是否隐藏参与者信息flag
	 */
	protected static final String ISSHOWORHIDEPARITICIPANT = "isshoworhidepariticipant";
	/**
	 * 是否单人指派判断变量
	 */
	protected static final String ISSINGLEPERSONASSIGN = "issinglepersonassign";
	/**
	 * 是否为空判断变量
	 */
	protected static final String ISEMPTYPARTICIPANT = "isemptyparticipant";
	/**
	 * type常量变量
	 */
	protected static final String TYPEVARIABLE = "type";
	protected static final String NOTFINDNODE = "notFindNode";
	protected static final String NULLVARIABLE = "null";
	protected static final  String TEXTFIELD_NEXTNODEALLVALUE= "textfield_nextnodevalue";
	protected static final String NODEID = "nodeId";

	protected static final String BIZ_STARTER = "bizStarter";
	protected static final String BIZ_STARTER_NAME = "bizStarterName";
	/** 发起栏单据信息 */
	public static final String ENTITYNUMBER = "entitynumber";
	protected static final String FORMKEY = "formkey";
	protected static final String ENTITYNAME = "entityname";
	protected static final String STARTNAME = "startName";
	protected static final String SUBJECT = "subject";
	protected static final String STARTERID = "starterid";

	protected static final String TASKDEFINITIONKEY = "taskdefinitionkey";
	protected static final String CATEGORY = "category";
	protected static final String PROCESSDEFINITIONID = "processDefinitionId";
	protected static final String FROMHISTORY = "fromHistory";

	public static final String TASKID = "taskid";
	protected static final String PROCESSINSTANCEID = "processInstanceId";
	protected static final String BUSINESSKEY = "businesskey";
	protected static final String MOBILEFORMKEY = "mobileformkey";
	protected static final String PARENTTASKID = "parenttaskid";
	protected static final String ISYUNZHIJIATASK = "isYunzhijiaTask";
	protected static final String ISBACKTOBACKVOTE = "isBackToBackVote";
	protected static final String ISSHOWRECALL = "isShowRecall";
	/** 单据定位标识加载控件 标识 */
	public static final String BILLPAGEID = "billPageId";
	/**
	 * Form key read by loadBillPage, together with the entity number and business key, to build
	 * the bill URL.
	 */
	protected static final String REALFORMKEY = "realFormKey";
	protected static final String BILLPARAMABOUTSCENE = "SCENE";
	/**
	 * Custom parameter key that initFormShowParam sets to "WF" whenever the view and its show
	 * parameters exist.
	 */
	public static final String BILLPARAMABOUTSOURCE = "SOURCE";
	protected static final String BILLPARAMABOUTCURNODE = "CURNODE";
	protected static final String BIZIDENTIFYKEY = "bizIdentifyKey";
	protected static final String TASKCOORDINATEOWNERNAME = "taskCoordinateOwnerName";
	protected static final String SUBJECTFORMOB = "subjectformob";
	protected static final String CURRENTTASKDEFINITIONKEY = "currenttaskdefinitionkey";

	/**
	 * 审批检查点变量
	 */
	protected static final String ENTRYENTITY_AUDITPOINT = "entryentity_auditpoint";
	/**
	 * 审批检查点实例ID
	 */
	protected static final String AUDITPOINTS_INSID = "auditpointinsid";
	/**
	 * 审批检查点数据类型
	 */
	protected static final String AUDITPOINTS_TYPE = "auditpoint_type";
	/**
	 * 审批检查点展示名称
	 */
	protected static final String AUDITPOINTS_DISPLAYNAME = "displayname";

	/**
	 * 是否通过检查项
	 */
	protected static final String AUDITPOINTS_ISPASS = "combo_ispass";	
	/**
	 * 未通过时是否必须填写原因
	 */
	protected static final String AUDITPOINTS_ISNEEDREASON = "isneedreason";
	/**
	 * 未通过原因
	 */
	protected static final String AUDITPOINTS_FAILEDREASON = "failedreason";
	/**
	 * 审批检查点是否需要打标页面
	 */
	protected static final String AUDITPOINTS_ISNEEDMARK = "isneedmark";

	/**
	 * 处理类型选项map
	 */
	protected static final String DECISIONSINFOMAP = "decisionsInfoMap";

	/**
	 * 处理类型选项是否显示更多
	 */
	protected static final String DECISIONISMORE = "decisionIsMore";

	/**
	 * 处理类型选项是否显示更多
	 */
	protected static final String DECISIONAPPROVALMORE = "decisionApprovalMore";
	/**
	 * 处理类型选项是否显示更多
	 */
	protected static final String DECISIONNOTAPPROVALMORE = "decisionNotApprovalMore";
	
	/**
	 * 审批处理类型
	 */
	protected static final String DECISIONLIST = "decisionList";

	protected static final String EXECUTIONID = "executionid";

	/**
	 * 是否从待办打开审批页面参数
	 */
	protected static final String CURRENTPAGETAB = "hasCurrentPageTab";

	/**
	 * 上下游关联任务信息
	 */
	protected static final String ORIGINALMAP = "originalMap";
	protected static final String ORIGINALDATAS = "originalDatas";

	/**
	 * 审批记录
	 */
	protected static final String APPROVALRECORDITEMS = "approvalRecordItems";

	/**
	 * 知会审批记录openids集合
	 */
	protected static final String APPROVALRECORDITEMSFORREVIEW = "approvalRecordOpenIdsForReview";
	/**
	 * 任务自身类型
	 */
	protected static final String TASKTYPE = "tasktype";

	/**
	 * 是否提交任务时需要校验操作人
	 */
	protected static final String TASKSUBMITOPERATION = "validateOperation";
	
	/**
	 * 任务是否允许转办标识ISALLOWTRANSFER
	 */
	protected static final String ISALLOWTRANSFER = "isAllowTransfer";
	
	
	/**
	 * 委托取数标识
	 */
	public static final String ISDELEGATETASK = "isDelegateTask";
	
	/**
	 * 分隔符
	 */
	public static final String SPLITCHAR = "_and_";

	/** 通过用户id查询用户名 */
	protected static final String USERNAMEBYUSERID = "username";
	/** 通过用户id查询openid */
	protected static final String USEROPENIDBYUSERID = "openid";

	protected static final String CALLBACK_WITHDRAW = "callBack_withdraw";
	// 是否包含撤销协办
	protected static final String CALLBACK_ISCONTAINUNDOCOORDINATE = "callBack_isContainUndoCoordinate";
	protected static final String RETURN_DATA_USERID = "returnDataUserId";
	protected static final String RETURN_DATA_OPENID = "returnDataOpenId";
	protected static final String RETURN_DATA_USERNAME = "returnDataUserName";

	/**
	 * 默认用户类型
	 */
	protected static final String BOS_USER = "bos_user";

	/***********************************************************************************************************
	 * 互动任务类型:
	 *
	 * 1.转办
	 *
	 * 2.任务协办
	 *
	 * 3.传阅
	 *
	 * 4.提醒
	 *
	 ***********************************************************************************************************/
	protected static final String AUDITTYPE_TRANSFER = "auditType_transfer";
	protected static final String AUDITTYPE_CIRCULATION = "audittype_circulation";
	protected static final String AUDITTYPE_REMINDER = "audittype_reminder";
	protected static final String AUDITTYPE_COORDINATE = "audittype_coordinate";
	protected static final String AUDITTYPE_COORDINATERP = "audittype_coordinaterp";

	/**
	 * 检查单据是否存在
	 */
	protected static final String ISBILLEXIST = "isBillExist";

	/**
	 * 移动模式下打开页面
	 */
	protected static final String MOBMODE = "mobMode";
	
	public static final String PCMODE = "pcMode";
	/**
	 * 是否展示任务领办页面
	 */
	protected static final String SHOWTASKDEALPANEL = "showTaskDealPanel";
	/**
	 * 移动端领办页面容器
	 */
	protected static final String TASKDEALPANEL = "flexpanelap3";

	protected static final String USER_IDS = "user_ids";

	/**
	 * bill summary 的固定key前缀标识
	 */
	public static final String NEWMBILLSUMMARYKEY = "$";

	/**
	 * 任务申请人展示
	 */
	protected static final String ISSHOWREQUIREDPERSON = "isShowRequiredPerson";

	/**
	 * 是否是加签节点
	 */
	protected static final String ISJOINNODE = "isJoinNode";

	/**
	 * 根据url显示页面 true:根据url判断是否显示参与者，false:根据默认情况判断是否显示参与者
	 */
	protected static final String ISSHOWBYURL = "isShowByURL";

	/**
	 * 任务是否存在
	 */
	protected static final String ISTASKEXIST = "isTaskExist";

	/**
	 * 数据状态
	 */
	protected static final String SUSPENSIONSTATE = "SUSPENSIONSTATE";
	protected static final String ACTIVESTATE = "ACTIVESTATE";

	/**
	 * 单据号key
	 */
	protected static final String BILLNO = "BILLNO";

	/**
	 * 任务提交校验配置返回值字段
	 */
	protected static final String ISSUBMITWHENNONEXTNODE = "isSubmitWhenNoNextPerson";
	protected static final String PROCESSINGMOBILEPAGE = "processingMobilePage";
	protected static final String PARTICIPANTVARIABLE = "participantvariable";

	protected static final String ISTASKCOORDINATE = "is_taskcoordinate";

	protected static final String BTNVIEWFLOWCHART = "btnviewflowchart";

	protected static final String BTNPRECOMPUTATOR = "btnprecomputator";
	protected static final String NEXTDEALPERSONVALUESB = "nextDealPersonValueSb";

	protected static final String ASSIGNEE = "assigneeid";
	/**
	 * 方案编号
	 */
	protected static final String SCHEMENUMBER = "schemeNumber";
	/**
	 * 方案编号(审批流模板标识)
	 */
	protected static final String SCANALSCHEMENUMBER = "scAnalSchemeNumber";

	/**
	 * 展示流程附件
	 */
	protected static final String FLEXPANEL_PROCATTACH = "flexpanel_procattach";

	/**
	 * 流程附件附件容器
	 */
	protected static final String PROCESS_ATTACHMENT = "process_attachment";

	/** 审批-驳回至任意节点 */
	protected static final String FLEXPANEL_BACKTONODE = "backtonodepanel";
	/** 是否是回退至当前操作人的提交节点 **/
	protected static final String REJECTBACKTONODE = "rejectbacktonode";

	/**
	 * 手动挂起状态标识
	 */
	protected static final String MANUALSUSPEND = "manualSuspend";

	/**
	 * 即时绩效动态对象
	 */
	public static final String DYNAMICOBJECTINFO = "dynamicObjectInfo";
	
	protected static final String LOADPAGECACHEFORPERSONRANGE = "loadPageCacheForPersonRange";

	protected static final String TERMINATEMSG = "terminatemsg";

	protected static final String AUDITTYPE = "auditType";
	protected static final String AUDITNUMBER = "auditNumber";

	/**
	 * 存储审批页面终止变量
	 */
	protected static final String TERMINAL_VARIABLES = "terminalVariables";

	/**
	 * 审批页面缓存不可用标识
	 */
	protected static final String AUDITCACHEUNUSABLE = "auditCacheUnUsable";

	/**
	 * formplugin 包名
	 */
	public static final String BOS_WF_FORMPLUGIN = "bos-wf-formplugin";
	/**
	 * engine 包名
	 */
	public static final String BOS_WF_ENGINE = "bos-wf-engine";

	public static final String WFSENSITIVECALLBACKFLAG = "WfSensitiveCallBackFlag";

	/** 卡片点击key */
	protected static final String PAGECACHEFORCARDENTRYCLICK = "cardEntryClick";

	/**
	 * Filled by setDecisionOptionIntoPageCache and null before that call. The same list is kept in
	 * the page cache as JSON under DECISIONOPTIONS.
	 */
	protected List<DecisionOption> decisionOptionList = null;
	/** 处理类型 */
	protected static final String DECISIONOPTIONS = "decisionOptionList";

	protected static final String AUDITMESSAGE = "auditMessage";

	private static final String SPLIT_CHAR_ASSIGNEE = "、";

	/**
	 * 加载自定义按钮关键字
	 */
	private static final String WFCHECKFOREXTENDBTNS = "wfCheckForExtendBtns";

	/**
	 * true 字符串
	 */
	private static final String TRUE_STR = "true";

	/**
	 * 是否需要驳回给上一级流程的发起人的key
	 */
	public static final String ISREJECTTOPARENTPROCESS = "isRejectToParentProcess";

	/**
	 * 父流程实例id
	 */
	public static final String PARENTPROCESSINSTANCEID = "parentProcessInstanceId";

	protected List<Boolean> isOpenAfterParticipantList = null;
	FlowElement elements = null;
	TaskHandleContext context = null;

	
	private static final String WFTASKMARK = "wf_taskmark";

	@Override
	public void initialize() {
		// The source marker is put on the show parameters at plugin setup.
		initFormShowParam();
	}

	/**
	 * 初始化页面来源参数
	 */
	protected void initFormShowParam() {
		IFormView view = getView();
		if (view == null) {
			return;
		}
		FormShowParameter formShowParameter = view.getFormShowParameter();
		if (formShowParameter == null) {
			return;
		}
		// Marks the form as opened from the workflow by setting the custom parameter "SOURCE" to
		// "WF". When the view or its show parameters are null, nothing is set.
		formShowParameter.setCustomParam(BILLPARAMABOUTSOURCE, "WF");
	}

	@Override
	public void customEvent(CustomEventArgs e) {
		if (null == e) {
			return;
		}
		String customEventKey = e.getKey();
		// Only the "InCurrentForm" event is handled here, and every other key is ignored.
		if (WfUtils.isNotEmpty(customEventKey) && "InCurrentForm".equals(customEventKey)) {
			String eventArgs = e.getEventArgs();
			// Failures while parsing the payload or caching the page id are caught here. The stack
			// trace is shown to the user and the error is logged, so the exception does not leave
			// this method.
			try {
				if (WfUtils.isNotEmpty(eventArgs)) {
					JSONObject eventArgsForJson = SerializationUtils.fromJsonString(eventArgs, JSONObject.class);
					if (null != eventArgsForJson) {
						String newPageId = eventArgsForJson.getString("newPageId");
						if (WfUtils.isNotEmpty(newPageId)) {
							// The bill page id is replaced only when the payload carries a
							// non-empty newPageId. Otherwise the value already cached under
							// BILLPAGEID stays.
							getPageCache().put(BILLPAGEID, newPageId);
						}
					}
				}
			} catch (Exception exception) {
				getView().showErrMessage(WfUtils.getExceptionStacktrace(exception), ResManager.loadKDString("系统异常。", APPROVAL_PLUGIN_NEW_25, BOS_WF_FORMPLUGIN));
				logger.error(exception);
			}
		}

	}

	/**
	 * 加载单据
	 */
	protected void loadBillPage(TaskHandleContext context) {
		// 获取业务关联实例
		String entityNumber = getPageCache().get(ENTITYNUMBER);
		// Business key of the bill, read from the page cache and passed to the URL builder.
		String businessKey = getPageCache().get(BUSINESSKEY);
		String formkey = getPageCache().get(REALFORMKEY);
		// All three values come straight from the page cache and are passed on as they are, null
		// included.
		String url = WfUtils.buildTrdBillShowPageURL(businessKey, entityNumber, formkey);
		if (StringUtils.isNotBlank(url)) {
			// "CT" is a marker value returned by buildTrdBillShowPageURL, not an address. It makes
			// the page show the no-bill-page label instead of opening anything. Any other
			// non-blank value is opened with showOtherBill.
			if ("CT".equals(url)) {
				getView().setVisible(Boolean.TRUE, LABEL_NOSHOWBILLPAGE);
			} else {
				this.showOtherBill(url);
			}
		} else {
			// Only a blank URL falls back to showBillPage, and the context argument is used on
			// this branch alone.
			this.showBillPage(context);
		}
	}

	protected void setDecisionOptionIntoPageCache(){
		Map<String, String> pageCacheMap = new HashMap<>();
		// The options are read from the current audit task element each time this runs,
		// overwriting the field.
		decisionOptionList = getDecisionOptions(this.getAuditTaskElements());
		// A null or empty option list throws WFTaskException and leaves the page cache untouched,
		// while the field decisionOptionList still holds that null or empty value.
		if(Objects.isNull(decisionOptionList) || decisionOptionList.isEmpty()){
			throw new WFTaskException(WFErrorCode.decisionOptionsNotExist());
		}
		pageCacheMap.put(DECISIONOPTIONS, SerializationUtils.toJsonString(decisionOptionList));
		this.getPageCache().put(pageCacheMap);
	}

	/**
	 * Only UserTask elements carry decision options. Any other element, null included, yields
	 * null, which setDecisionOptionIntoPageCache turns into an exception.
	 */
	protected List<DecisionOption> getDecisionOptions(FlowElement element){
		if(element instanceof UserTask){
			UserTask userTask = (UserTask) element;
			return userTask.getDecisionOptions();
		}
		return null;
	}

	/**
	 * Every listener of the custom event runs before the decision options are read through
	 * getAuditTaskElements and cached. If no options are found, the exception is thrown after the
	 * event has already fired.
	 */
	protected void trigAfterCreatNewDataForApprovalCustomEvent(){
		AfterCreatNewDataForApprovalCustomEvent args = new AfterCreatNewDataForApprovalCustomEvent(getView(), "keyForAfterCreatNewData",
				"afterCreatNewDataForApprovalCustomEvent", null, getTaskHandleContext(), null, this.getAuditTaskElements());
		// The plugin proxy comes from the view's services, and the event goes to every plugin it
		// holds.
		FormViewPluginProxy proxy = (FormViewPluginProxy) this.getView().getService(FormViewPluginProxy.class);
		proxy.fireCustomEvent(args);
		// Runs after fireCustomEvent returns, so a listener that throws stops the decision options
		// from being cached.
		setDecisionOptionIntoPageCache();
	}

	
	/**
	 * 节点加载时初始化页面缓存
	 */
	protected void setPageCacheForAudit(TaskHandleContext context) {
		UserTask element = context.getFlowElement();
		Map<String, String> cacheMap = new HashMap<>();
		// 判断是否为云之家处理待办跳转
		setPageCacheForYzj(element, cacheMap);
		// 是否只是查看任务
		if (!context.getOnlyView()) {
			// 设置审批决策选择项
			if (AuditTask.class.isInstance(element) || BillTask.class.isInstance(element)) {
				setApprovalDecisionsByInit(element, cacheMap);
			}
		}
		// Entries are gathered in one map and written with a single put. Nothing is written when
		// no entry was added.
		if (WfUtils.isNotEmptyForMap(cacheMap)) {
			getPageCache().put(cacheMap);
		}
	}

	/**
	 * 获取任务数据
	 */
	protected TaskHandleContext getTaskInfoByParams(Map<String, Object> customParams) {
		TaskHandleContext context = this.getTaskInfo(customParams);
		// Task info is written to the cache first. The element-based entries below are collected
		// separately and written afterwards in one put, so any entry with the same key replaces
		// the one written here.
		this.setPageCacheForTaskInfo(context, customParams);
		UserTask element = context.getFlowElement();
		Map<String, String> cacheMap = new HashMap<>();
		setPageCacheInfoFlowElement(element, cacheMap);
        // Button visibility entries depend on AuditTask settings, so other user tasks leave them
        // out.
        if(element instanceof AuditTask){
			setPageCacheForElementButtonVisible((AuditTask) element, cacheMap,context);
        }
		// 加入流程变量
		Map<String, Object> varaibles = context.getVaraibles();
		// Process variables go in as one JSON string under "procVariableValues". A null or empty
		// variable map adds no entry, and any value already cached under that key stays.
		if (null != varaibles && !varaibles.isEmpty()) {
			cacheMap.put("procVariableValues", SerializationUtils.toJsonString(varaibles));
		}
		if (WfUtils.isNotEmptyForMap(cacheMap)) {
			getPageCache().put(cacheMap);
		}
		return context;
	}

}
