/*
 * Base plugin for workflow approval pages. It reads the task context (process definition and
 * instance ids, node key, business key, form key and flags) from string entries in this page's
 * cache and in a separate approval page's cache. From these it resolves the current BPMN node and
 * uses its configuration to build the embedded bill view, compute next-step nodes and participant
 * text, open the modify-person and add-sign dialogs and apply their callbacks. A decision goes
 * through completeTask, which copies the approval cache into this page's cache, checks the
 * decision option and routes to agreeTask. agreeTask runs under a per-task distributed lock, and
 * inside it doAgreeTask validates and saves the bill before completing the task.
 */
package kd.bos.workflow.management.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.dlock.DLockInfo;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.SignCallbackEvent;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.plugin.utils.MobileFormUtils;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.mservice.form.FormService;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.bpmn.model.AdvAppScheme;
import kd.bos.workflow.bpmn.model.AdvAppSchemeModel;
import kd.bos.workflow.bpmn.model.AllowNextPersonSetting;
import kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel;
import kd.bos.workflow.bpmn.model.AuditCommentModel;
import kd.bos.workflow.bpmn.model.AuditPointModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BillSetting;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.BtnModel;
import kd.bos.workflow.bpmn.model.CirculateModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.ExtendBtn;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.ParticipatantModel;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.domain.model.NodeForkJoinModel;
import kd.bos.workflow.engine.HistoryService;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.VariableScope;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.bpmn.behavior.TaskBehaviorUtil;
import kd.bos.workflow.engine.impl.calculator.ParticipantRangeUtil;
import kd.bos.workflow.engine.impl.cmd.task.AgentTaskHandleContext;
import kd.bos.workflow.engine.impl.cmd.task.TashHandleParam;
import kd.bos.workflow.engine.impl.persistence.entity.design.AuditPointInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.BillPageAttributeConfigEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.impl.util.SensitiveFieldUtil;
import kd.bos.workflow.engine.impl.util.TaskHelper;
import kd.bos.workflow.engine.impl.util.condition.ConditionUtil;
import kd.bos.workflow.engine.msg.util.yzj.YunzhijiaCommonUtil;
import kd.bos.workflow.engine.task.Comment;
import kd.bos.workflow.engine.task.Task;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.TaskUtils;
import kd.bos.workflow.engine.task.auditpoint.AuditPointCheckResult;
import kd.bos.workflow.exception.WFBizException;
import kd.bos.workflow.exception.WFBizOperationException;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFException;
import kd.bos.workflow.exception.WFObjectNotFoundException;
import kd.bos.workflow.exception.WFTaskException;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.DynamicParticipateModel;
import kd.bos.workflow.taskcenter.plugin.udlayout.WorkflowFloatFullPageUDPlugin;
import kd.bos.workflow.taskcenter.plugin.udlayout.WorkflowTileFullPageUDPlugin;
import kd.bos.workflow.taskcenter.plugin.udlayout.bus.WFApprovalPageUDFloFullBUS;
import kd.bos.workflow.taskcenter.plugin.udlayout.bus.WFApprovalPageUDTiFullBUS;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForCoordinateCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForHandledCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterSubmitCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.BeforeSubmitCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.IApproverPageEventListener;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.util.WfBOUtil;
import kd.sdk.annotation.SdkPublic;

/**
 * Abstract form plugin shared by the approval page variants. A subclass must supply the approval
 * page id, the bill page id and the PC/mobile flag. It also receives the custom events that
 * customEvent dispatches by exact event class name, and the sign callbacks declared by
 * SignCallbackLisenter.
 */
@SdkPublic
public abstract class ApprovalPageTpl extends AbstractFormPlugin
		implements IApproverPageEventListener, SignCallbackLisenter {

	private static final long serialVersionUID = -4739000519033283002L;
	/**
	 * Built from the runtime class, so log entries are tagged with the concrete subclass rather
	 * than this base class.
	 */
	protected Log logger = LogFactory.getLog(this.getClass());

	/** 业务模型变量Start */
	public static final String CONFIRMCALLBACKIDFORVALIDATOR = "confirmCallBackIdForValidator";

	/**
	 * Page cache key for the reason a task cannot be acted on; getTaskNotExistInfo passes its
	 * value to ApprovalPluginUtil to get the message text.
	 */
	public static final String TASKNOTEXISTREASON = "taskNotExistReason";

	public static final String TYPE = "type";

	/**
	 * Custom parameter key. getTaskHandleParam reads it into the handle parameter.
	 * getEmbeddedPageParameter sets it on the bill page to true when the bill is being viewed, was
	 * opened from the handled list, or the task is suspended.
	 */
	public static final String ONLYVIEW = "onlyView";

	/**
	 * Camel-case key under which the task id sits in the page caches; the lower-case variant below
	 * is the name used when the id is passed as a custom parameter to the bill page and the
	 * add-sign page.
	 */
	public static final String TASKID = "taskId";

	public static final String TASK_ID_LOWERCASE = "taskid";

	public static final String IS_PC_SHOW = "isPCShow";

	public static final String TASKEXIST = "taskExist";

	/**
	 * Page cache flag stored as text; Boolean.parseBoolean treats a missing value as false, so
	 * getEmbeddedPageParameter refuses to build a bill view unless the entry is exactly "true"
	 * (case-insensitive).
	 */
	public static final String BILLEXIST = "billExist";

	/**
	 * Page cache flag for PC display; read with Boolean.parseBoolean, so a missing entry means
	 * mobile.
	 */
	public static final String PCSHOW = "pcShow";

	public static final String TASKCOORDINATE = "taskCoordinate";

	/**
	 * Set to true in the task handle parameters only when the page was opened with a pkId plus the
	 * encoded source marker and a non-empty accountId.
	 */
	public static final String SHOWBYURL = "showByURL";

	public static final String RELATETASKINFOS = "relateTaskInfos";

	/**
	 * Page cache key of the business (bill) primary key, stored as text and converted to the
	 * entity's key type where a bill view needs it.
	 */
	public static final String BUSINESSKEY = "businesskey";

	public static final String FORMKEY = "formKey";

	public static final String MOBILEFORMKEY = "mobileFormKey";

	public static final String DOCUMENTATION = "documentation";

	public static final String PROCESSINSTANCEID = "processInstanceId";

	public static final String PROCESSDEFINITIONID = "processDefinitionId";

	public static final String TASKDEFINITIONKEY = "taskDefinitionKey";

	public static final String APPLIERID = "applierId";

	public static final String APPLIERNAME = "applierName";

	public static final String ENTITYNUMBER = "entityNumber";

	public static final String BILLVIEW = "billView";

	public static final String FROMHISTORY = "fromHistory";

	public static final String HITASKDESCRIPTION = "hiTaskDescription";

	// 多应用
	public static final String STARTAPPID = "startAppId";

	/**
	 * Same text as the literal key that getEmbeddedPageParameter writes the generated bill page id
	 * under; validateBillInfo reads it back to find the live bill view.
	 */
	public static final String BILLPAGEID = "billPageId";

	public static final String SUBJECT = "subject";

	/**
	 * Cached JSON object that getBillShowParameter turns into the bill page's custom parameters; a
	 * value that does not parse is logged and ignored.
	 */
	public static final String PAGEPARAMETER = "pageParameter";

	/** 业务模型变量End */

	protected static final String SUSPENSIONSTATE = "SUSPENSIONSTATE";

	/**
	 * Passed with the suspension state and bill number to TaskHelper.validateTaskStatus before any
	 * bill validation runs.
	 */
	protected static final String ACTIVESTATE = "ACTIVESTATE";

	protected static final String BILLNO = "BILLNO";

	// 表单标识
	protected static final String REALFORMKEY = "realFormKey";

	protected static final String PARENTTASKID = "parentTaskId";// 父任务ID

	/**
	 * completeTask lower-cases this cached value to build the sensitive-field key, so the entry
	 * must be present before a decision is submitted.
	 */
	protected static final String NODEID = "nodeId";

	protected static final String ISYUNZHIJIATASK = "isYunzhijiaTask";

	protected static final String ISBACKTOBACKVOTE = "isBackToBackVote";

	protected static final String ISTASKCOORDINATE = "is_taskcoordinate";

	protected static final String ISMULTILINE = "isMultiLine";

	protected static final String DECISIONOPTIONS = "decisionOptionList";

	/**
	 * Priority levels accepted by addPriorityForCompleteTask and addPriorityForOperate, which
	 * translate them to "urgency" and "important"; any other value yields no priority.
	 */
	public static final String URGENCY = "URGENCY";

	public static final String IMPORTANT = "IMPORTANT";

	/**
	 * Reminder types accepted by taskReminders, which sends them to the task service as "query"
	 * and "submit".
	 */
	public static final String REMINDQUERY = "remindQuery";

	public static final String REMINDSUBMIT = "remindSubmit";

	/**
	 * Cache key of the serialized next-node list; getNextUserTaskNodeFromCache looks in this
	 * page's cache first and then in the approval page's cache.
	 */
	private static final String NEXTUSERTASKNODE = "nextUserTaskNode";

	// 移动端单据摘要字段参数
	public static final String BACKCOLORFORAPPROVAL = "backColorForApproval";

	public static final String FORECOLORFORAPPROVAL = "forColorForApproval";

	public static final String BACKCOLORFORAPPROVALNOT = "backColorForApprovalNot";

	public static final String FORECOLORFORAPPROVALNOT = "forColorForApprovalNot";

	public static final String BACKCOLORFORDYNBTN = "backColorForDynBtn";

	public static final String FORECOLORFORDYNBTN = "forColorForDynBtn";

	// 移动端按钮操作
	// 讨论组
	public static final String GROUPDISCUSSNAME = "groupdiscussname";

	public static final String REVIEWDISCUSSNAME = "reviewdiscussname";

	public static final String DISCUSSNAME = "discussname";

	// 撤回
	public static final String BTNWITHDRAWNAME = "btnwithdrawname";

	public static final String BTNWITHDRAWPROCESSNAME = "btnwithdrawprocessname";

	public static final String BTNVIEWFLOWCHARTNAME = "btnviewflowchartname";

	public static final String BTNPRECOMPUTATOR = "btnprecomputator";

	public static final String BTN_ALL_APPROVAL_RECORD = "btnallapprovalrecord";

	public static final String BTNREMINDERNAME = "btnremindername";

	public static final String MBARITEM_COORDINATENAME = "mbaritem_coordinatename";

	public static final String MBARITEM_MORENAME = "mbaritem_morename";

	// 审批更多按钮
	public static final String BTNTRANSFERNAME = "btntransfername";

	public static final String BTNCIRCULATIONNAME = "btncirculationname";

	public static final String BTNCOORDINATENAME = "btncoordinatename";

	public static final String BTNCOORDINATETRANSFERNAME = "btncoordinatetransfername";

	public static final String BTNADDSIGNNAME = "btnaddsignname";

	public static final String MBARITEM_APPROVALNAME = "mbaritem_approvalname";

	public static final String MBARITEM_REJECTNAME = "mbaritem_rejectname";

	public static final String APPROVALBUTTONNAMECACHEKEY = "approvalbuttonnamecachekey";

	// 审批智能数据洞察图谱
	private static final String ISADVAPPSCHEME = "isAdvAppScheme";

	/**
	 * Page cache key for the comma-joined numbers of the matched insight schemes, e.g. schemes S1
	 * and S2 are stored as "S1,S2".
	 */
	protected static final String SCHEMENUMBER = "schemeNumber";

	protected static final String SCANALSCHEMENUMBER = "scAnalSchemeNumber";

	/**
	 * Cached "true"/"false" flags that decide whether the two insight panels may be shown; a
	 * missing flag reads as false and only produces a tip when a scheme number is present.
	 */
	protected static final String SUCCESSFORADDINGPLUGIN = "successForAddingPlugin";

	protected static final String SUCCESSFORADDINGPLUGIN_SC = "successForAddingPlugin_sc";

	/**
	 * 参与者变更
	 */
	protected static final String MODIFYPERSON_BOS_USER = "bos_user";

	/**
	 * Holds the callback id the caller chose for the modify-person dialog, so
	 * getModifyPersonCallBack only handles closes carrying that exact id.
	 */
	protected static final String MODIFYPERSON_CLOSECALLBACKIDFORMODIFYPERSON = "closeCallBackIdForModifyPerson";

	/**
	 * JSON of node id to selected user ids, written by getModifyPersonCallBack and consumed by
	 * addModifyPerson.
	 */
	protected static final String MODIFYPERSON_PARTICIPANTVARIABLE = "participantVariable";

	/**
	 * 加签
	 */
	protected static final String ADDSIGN_CLOSECALLBACKIDFORADDSIGN = "closeCallBackIdForAddSign";

	/**
	 * Progress bar control that showClosePageForView makes visible and starts.
	 */
	protected static final String KEY_PROGRESSBAR = "progressbarap";

	protected static final String SUCCESSMSG = "successMsg";

	/**
	 * Key inside each next-node map whose value is the FlowElement of that next node.
	 */
	protected static final String NEXTNODE = "nextNode";

	/**
	 * Key and value are the same text; the add-sign dialog returns this pair to ask the page to
	 * undo add-sign display state.
	 */
	private static final String ADDSIGNCLEARCALLBACK = "addSignClearCallBack";

	/**
	 * addAuditInfo reads the cached JSON of the form show parameter under this key, then takes
	 * apptype and device from its CustomParams map.
	 */
	private static final String FORMSHOWPARAMETER = "FormShowParameter";

	private static final String CUSTOMPARAMS = "CustomParams";

	private static final String APPTYPE = "apptype";

	private static final String DEVICE = "device";

	/**
	 * Builds the agent task handle context through the workflow task service; identical to
	 * getTaskInfo but public.
	 */
	public AgentTaskHandleContext getAgentTaskHandleContext(TashHandleParam param) {
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		return wfService.getTaskService().setUpAgentTaskHandleContext(param);
	}

	/**
	 * Resolves the node by key within the model for the given ids; returns null when no model is
	 * found instead of failing.
	 */
	public FlowElement getFlowElement(Long processDefinitionId, Long processInstanceId, String taskDefinitionKey) {
		BpmnModel model = getBpmnModel(processDefinitionId, processInstanceId);
		return model == null ? null : model.getFlowElement(taskDefinitionKey);
	}

	/**
	 * Passes both ids to the repository service, which selects the model; either id may be null
	 * when taken from normalizeId.
	 */
	public BpmnModel getBpmnModel(Long processDefinitionId, Long processInstanceId) {
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		return wfService.getRepositoryService().getBpmnModel(processDefinitionId, processInstanceId);
	}

	/**
	 * 获得具体的审批节点
	 */
	public AuditTask getAuditTaskElements() {
		// Reads the ids and node key from the approval page's cache, not this page's, and returns
		// the node only when it is an AuditTask. Any other node type, or a missing model, gives
		// null. getApprovalPageCache throws when the approval page id is empty, so the null check
		// only covers a view that has no cache service.
		IPageCache pageCache = getApprovalPageCache();
		if (null != pageCache) {
			Long processDefinitionId = WfUtils.normalizeId(pageCache.get(PROCESSDEFINITIONID));
			Long processInstanceId = WfUtils.normalizeId(pageCache.get(PROCESSINSTANCEID));
			String taskdefinitionkey = pageCache.get(TASKDEFINITIONKEY);
			FlowElement t = getFlowElement(processDefinitionId, processInstanceId, taskdefinitionkey);
			if (t instanceof AuditTask) {
				return (AuditTask) t;
			}
		}
		return null;
	}

	/**
	 * Fills the user id, task id, timestamp and assignee name from the current request. The caller
	 * still sets message and result, and must pass the comment to a service to save it.
	 */
	protected Comment createComment(Long taskId) {
		IWorkflowService service = kd.bos.service.ServiceFactory.getService(IWorkflowService.class);
		Comment comment = service.createNewComment();
		comment.setUserId(Long.valueOf(RequestContext.get().getUserId()));
		comment.setTaskId(taskId);
		comment.setTime(WfUtils.now());
		comment.setAssignee(new LocaleString(RequestContext.get().getUserName()));
		return comment;
	}

	public List<IApprovalRecordGroup> queryApprovalRecord(Long processInstanceId, String businesskey,
			String curTaskId) {
		// Ascending overload; same as passing isDesc false.
		return queryApprovalRecord(processInstanceId, businesskey, curTaskId, false);
	}

	public List<IApprovalRecordGroup> queryApprovalRecord(Long processInstanceId, String businesskey, String curTaskId,
			boolean isDesc) {
		// The task service returns grouped records for the instance; sortRecordItems then reverses
		// them in place when isDesc is set, so callers get the same list object back.
		List<IApprovalRecordGroup> approvalRecordItems = null;
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		approvalRecordItems = wfService.getTaskService().queryApprovalRecord(processInstanceId, businesskey, curTaskId);
		sortRecordItems(approvalRecordItems, isDesc);
		return approvalRecordItems;
	}

	public List<ApprovalRecordItem> queryAllApprovalRecord(Long processInstanceId, String businesskey) {
		return queryAllApprovalRecord(processInstanceId, businesskey, false);
	}

	public List<ApprovalRecordItem> queryAllApprovalRecord(Long processInstanceId, String businesskey, boolean isDesc) {
		List<ApprovalRecordItem> approvalRecordItems = null;
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		approvalRecordItems = wfService.getTaskService().queryAllApprovalRecord(processInstanceId, businesskey);
		// Only the flat list is reversed here; unlike the grouped variant there are no children to
		// reorder.
		if (isDesc) {
			Collections.reverse(approvalRecordItems);
		}
		return approvalRecordItems;
	}

	/*
	 * 分组排序
	 */
	private void sortRecordItems(List<IApprovalRecordGroup> arData, boolean isDesc) {
		// Reverses the group list and then each group's children, in place. Lists of zero or one
		// child are left alone. Example: [g1(a,b), g2(c)] becomes [g2(c), g1(b,a)]. With isDesc
		// false the service order is kept unchanged.
		if (isDesc) {
			Collections.reverse(arData);
			for (IApprovalRecordGroup item : arData) {
				List<IApprovalRecordItem> children = item.getChildren();
				if (children != null && children.size() > 1) {
					Collections.reverse(children);
				}
			}
		}
	}

	public List<DecisionOption> getDecisionOptions(FlowElement element) {
		// Null for anything that is not a UserTask, including a null element.
		if (element instanceof UserTask) {
			return ((UserTask) element).getDecisionOptions();
		}
		return null;
	}

	/**
	 * @param element
	 * @return
	 */
	public Map<String, String> getFlementConfigInfo(FlowElement element) {
		// Flattens the node's settings into a string map ("true"/"false" and JSON) for page use.
		// Non-UserTask nodes yield an empty map, not null. Audit-only entries (comments, audit
		// point, insight schemes, add-sign) are added only when the node is an AuditTask.
		Map<String, String> info = new HashMap<String, String>();
		if (element instanceof UserTask) {
			UserTask uTask = (UserTask) element;
			Boolean isAuditTask = (element instanceof AuditTask);
			Boolean isTransfer = uTask.isAllowTransfer();
			Boolean isCoordinate = uTask.isAllowCoordinate();
			// Circulation defaults to allowed: with no circulate model the flag is true, and with
			// a model it follows isCirculateWhenMatch.
			Boolean isCirculate = Boolean.FALSE;
			CirculateModel circulateModel = uTask.getCirculateModel();
			if (null != circulateModel) {
				isCirculate = circulateModel.isCirculateWhenMatch();
			} else {
				isCirculate = Boolean.TRUE;
			}
			// Null-safe: without a next-person model assigning next participants is reported as
			// false.
			Boolean isAllowAssignNextPerson = uTask.getAllowNextPersonSettingModel() != null
					&& uTask.getAllowNextPersonSettingModel().isAllowNextPersonWhenMatch();
			info.put("isAuditTask", isAuditTask.toString());
			info.put("isTransfer", isTransfer.toString());
			info.put("isCoordinate", isCoordinate.toString());
			info.put("isCirculate", isCirculate.toString());
			info.put("isAllowAssignNextPerson", isAllowAssignNextPerson.toString());

			if (isAuditTask) {
				AuditTask aTask = (AuditTask) element;
				AuditCommentModel auditCommentModel = aTask.getAuditCommentModel();
				// Preset audit comments are exported as JSON only when the comment model exists
				// and its condition matched; otherwise the key is absent.
				if (null != auditCommentModel && auditCommentModel.isAuditCommentWhenMatch()) {
					info.put("auditComments", SerializationUtils.toJsonString(auditCommentModel.getAuditComments()));
				}

				// 审批要点查询
				AuditPointModel auditPointModel = aTask.getAuditPointModel();
				Boolean isAuditPoint = auditPointModel != null && auditPointModel.isAuditPointWhenMatch();
				info.put("isAuditPoint", isAuditPoint.toString());

				// 审批智能数据洞察图谱查询
				boolean isAdvAppSchemeWhenMatch = false;
				AdvAppSchemeModel advAppSchemeModel = aTask.getAdvAppSchemeModel();
				if (null != advAppSchemeModel) {
					isAdvAppSchemeWhenMatch = advAppSchemeModel.isAdvAppSchemeWhenMatch();
					if (isAdvAppSchemeWhenMatch) {
						// When the insight model matched, each scheme list is joined with commas
						// and the trailing comma cut off. Null entries are skipped, and if every
						// entry was null the builder stays empty and no key is written.
						logger.info("advAppSchemeModel:" + SerializationUtils.toJsonString(advAppSchemeModel));
						List<AdvAppScheme> advAppSchemes = advAppSchemeModel.getAdvAppSchemes();
						if (null != advAppSchemes && !advAppSchemes.isEmpty()) {
							StringBuilder advAppSchemeSb = new StringBuilder();
							for (AdvAppScheme advAppScheme : advAppSchemes) {
								if (null != advAppScheme) {
									advAppSchemeSb.append(advAppScheme.getSchemeNumber()).append(",");
								}
							}
							if (WfUtils.isNotEmptyString(advAppSchemeSb)) {
								info.put(SCHEMENUMBER,
										advAppSchemeSb.substring(0, advAppSchemeSb.length() - 1).toString());
							}
						}
						List<AdvAppScheme> scAnalSchemes = advAppSchemeModel.getScAnalSchemes();
						if (null != scAnalSchemes && !scAnalSchemes.isEmpty()) {
							StringBuilder scAnalSchemeSb = new StringBuilder();
							for (AdvAppScheme advAppScheme : scAnalSchemes) {
								if (null != advAppScheme) {
									scAnalSchemeSb.append(advAppScheme.getSchemeNumber()).append(",");
								}
							}
							if (WfUtils.isNotEmptyString(scAnalSchemeSb)) {
								info.put(SCANALSCHEMENUMBER,
										scAnalSchemeSb.substring(0, scAnalSchemeSb.length() - 1).toString());
							}
						}
					}
				}
				// Written for every audit task, so a node without an insight model still reports
				// "false".
				info.put("isAdvAppScheme", String.valueOf(isAdvAppSchemeWhenMatch));
				// Add-sign permission follows the node's countersign setting.
				info.put("allowaddsign", String.valueOf(aTask.isCountersigned()));
			}
		}
		return info;
	}

	/**
	 * @param auditType
	 * @param auditNumber
	 * @param element
	 * @param businesskey
	 * @param taskid
	 * @param throwException
	 * @return
	 */
	public List<Map<String, Object>> getNextUserTaskNode(String auditType, String auditNumber, FlowElement element,
			String businesskey, Long taskid, boolean throwException) {
		// 根据实例id得到下一审批节点数
		List<Map<String, Object>> nextUserTaskNode = null;
		// Next-node computation only applies to audit nodes; other nodes get a new empty list
		// rather than null.
		if (!(element instanceof AuditTask)) {
			return new ArrayList<>();
		}

		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("auditType", auditType);
		mapParam.put("auditNumber", auditNumber);
		// The flag is only put when true, so the service sees an absent key for the default false
		// case.
		if (throwException) {
			mapParam.put("throwException", throwException);
		}
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		nextUserTaskNode = wfService.getTaskService().getNextUserTaskNode((AuditTask) element, businesskey, taskid,
				mapParam);
		// For dynamic reject the candidate list is narrowed to nodes the instance actually passed
		// through. The instance id comes from this page's cache, so it must be present there as a
		// number.
		if ("reject".equals(auditType) && ((AuditTask) element).isDynamicReject()) {
			// 过滤未流经节点
			nextUserTaskNode = ApprovalPluginUtil.filterUnFlowThrough(nextUserTaskNode,
					Long.valueOf(this.getPageCache().get(PROCESSINSTANCEID)), this.getHistoryService());
		}
		return nextUserTaskNode;
	}

	/**
	 * @param auditType
	 * @param auditNumber
	 * @param element
	 * @param businesskey
	 * @param taskid
	 * @return
	 */
	public List<Map<String, Object>> getNextUserTaskNode(String auditType, String auditNumber, FlowElement element,
			String businesskey, Long taskid) {
		// Overload that does not ask the service to throw on errors.
		return getNextUserTaskNode(auditType, auditNumber, element, businesskey, taskid, false);
	}

	/**
	 * 缓存数据获取
	 * 
	 * @return
	 */
	public List<Map<String, Object>> getNextUserTaskNodeFromCache() {
		// Prefers this page's cache and falls back to the approval page's cache. Returns null when
		// neither holds a value, otherwise the JSON list deserialized as generic maps.
		List<Map<String, Object>> nextUserTaskNode = null;
		String nextUserTaskNodeStr = this.getPageCache().get(NEXTUSERTASKNODE);
		// 直接从新页面的缓存中获取
		if (WfUtils.isEmpty(nextUserTaskNodeStr)) {
			IPageCache approvalPageCache = getApprovalPageCache();
			if (null != approvalPageCache) {
				nextUserTaskNodeStr = approvalPageCache.get(NEXTUSERTASKNODE);
			}
		}

		if (WfUtils.isNotEmpty(nextUserTaskNodeStr)) {
			nextUserTaskNode = SerializationUtils.fromJsonString(nextUserTaskNodeStr, List.class);
		}
		return nextUserTaskNode;
	}

	/**
	 * Matches the decision number case-insensitively, e.g. "APPROVE" finds an option numbered
	 * "approve". Returns null for a null node or no match; the node's option list and each option
	 * number must be non-null.
	 */
	protected DecisionOption getDecisionOption(AuditTask auditTask, String auditNumber) {
		if (auditTask == null) {
			return null;
		}
		List<DecisionOption> dos = auditTask.getDecisionOptions();
		for (DecisionOption d : dos) {
			if (d.getNumber().equalsIgnoreCase(auditNumber)) {
				return d;
			}
		}
		return null;

	}

	/**
	 * Builds the parameter for the business page embedded in the approval page, from cached
	 * context only. It fails with WFException when no form key is cached and with KDBizException
	 * when the bill is flagged as missing. The id entries must hold numbers, because they are
	 * parsed with Long.valueOf. The result is a bill-summary form, a bill or base-data form, or
	 * null when the form key fits neither.
	 */
	protected FormShowParameter getEmbeddedPageParameter() throws Exception {
		FormShowParameter parameter = null;
		String formkey = getPageCache().get(REALFORMKEY);
		if (WfUtils.isEmpty(formkey)) {
			throw new WFException(ResManager.loadKDString("该单据未定义业务显示页面。", "ApprovalPageTpl_0", "bos-wf-formplugin"));
		}
		boolean billExist = Boolean.parseBoolean(getPageCache().get(BILLEXIST));
		if (!billExist) {
			throw new KDBizException(ResManager.loadKDString("单据已删除。", "ApprovalPageTpl_1", "bos-wf-formplugin"));
		}

		boolean pcShow = Boolean.parseBoolean(getPageCache().get(PCSHOW));
		String businesskey = getPageCache().get(BUSINESSKEY);
		Long applierId = Long.valueOf(getPageCache().get(APPLIERID));
		String applierName = getPageCache().get(APPLIERNAME);
		String entitynumber = getPageCache().get(ENTITYNUMBER);
		Long processDefinitionId = Long.valueOf(getPageCache().get(PROCESSDEFINITIONID));
		Long processInstanceId = Long.valueOf(getPageCache().get(PROCESSINSTANCEID));
		String taskDefinitionKey = getPageCache().get(TASKDEFINITIONKEY);
		Long taskId = Long.valueOf(getPageCache().get(TASKID));
		// 单据查阅
		boolean billView = Boolean.parseBoolean(getPageCache().get(BILLVIEW));
		// 从 我的审批-已审批列表 进入审批页面
		boolean fromHistory = Boolean.parseBoolean(getPageCache().get(FROMHISTORY));
		// Anything other than the active state code counts as suspended, including a missing
		// entry.
		boolean suspended = !ManagementConstants.ACTIVE.getStateCode()
				.equals(getPageCache().get(SUSPENSIONSTATE));
		// 多应用
		String startAppId = getPageCache().get(STARTAPPID);
		// 获得当前节点
		UserTask flowElement = this.getAuditTaskElements();
		// 单据摘要
		if (!pcShow && formkey.endsWith("$")) {
			// 单据摘要，以$结尾
			String billSummaryNumber = formkey.substring(0, formkey.length() - 1);
			// A mobile form key ending in "$" names a bill summary template: "sum01$" becomes
			// "sum01", which must exist in wf_mbillsummary_cfg or a KDBizException is thrown.
			QFilter qfilter = new QFilter("number", "=", billSummaryNumber);
			boolean exists = QueryServiceHelper.exists("wf_mbillsummary_cfg", new QFilter[] { qfilter });
			if (exists) {
				return getEmbeddedPageParameterForSummary(formkey, businesskey, flowElement, pcShow, applierId,
						applierName);
			} else {
				throw new KDBizException(ResManager.loadKDString("单据摘要不存在。", "ApprovalPageTpl_2", "bos-wf-formplugin"));
			}
		} else if (formkey.contains("billSummary") || ApprovalPluginUtil.isExistForFormId(formkey)) {
			MainEntityType entityType = EntityMetadataCache.getDataEntityType(entitynumber);

			// Entity types that are not bill types fall through and the method returns null.
			if (entityType instanceof BillEntityType) {
				FormShowParameter para_base = null;
				// 单据摘要
				if (formkey.contains("billSummary")) {
					List<String> disVisbleNumber = getDisVisbleNumbersForBill(flowElement, pcShow);
					String billSummaryKey = "billSummary_@_";
					String billSummaryNumber = null;
					// The summary number is the text after the marker, e.g. "x_billSummary_@_S01"
					// gives "S01". Without the marker the first key of the entity's summary map is
					// used, or null when none exist.
					if (formkey.contains(billSummaryKey)) {
						billSummaryNumber = formkey.split(billSummaryKey)[1];
					} else {
						Map<String, String> billSummarys = MobileFormUtils.getBillSummarys(entitynumber);
						if (null != billSummarys && 0 != billSummarys.size()) {
							Set<String> billSummaryKeys = billSummarys.keySet();
							Iterator<String> billSummaryIte = billSummaryKeys.iterator();
							billSummaryNumber = billSummaryIte.next();
						}
					}
					// A missing applier id is sent as an empty string.
					para_base = getEmbeddedPageParameterForSummaryOld(entitynumber, businesskey, disVisbleNumber, billSummaryNumber,
							WfUtils.isNotEmpty(applierId) ? applierId.toString() : "", applierName);
				}
				else {
					// Full bill or base-data page: the control plugin is added and the process
					// context, form key, business key, view-only flag, PC flag and task id travel
					// as custom parameters, overriding any same-named keys from the cached page
					// parameter.
					para_base = getBillShowParameter(pcShow, businesskey, formkey, entitynumber, flowElement);
					para_base.addCustPlugin("kd.bos.workflow.runtime.plugin.ApprovalBillControlPlugIn");
					para_base.setCustomParam(PROCESSDEFINITIONID, processDefinitionId);
					para_base.setCustomParam(PROCESSINSTANCEID, processInstanceId);
					para_base.setCustomParam(TASKDEFINITIONKEY, taskDefinitionKey);
					para_base.setCustomParam("formkey", formkey);
					para_base.setCustomParam("businessKey", businesskey);
					// 单据查阅、已处理、挂起状态不支持操作
					para_base.setCustomParam(ONLYVIEW, billView || fromHistory || suspended);
					para_base.setCustomParam(PCSHOW, pcShow);
					para_base.setCustomParam(TASK_ID_LOWERCASE, taskId);
				}
				// Both the summary and the bill variants open read-only.
				para_base.setStatus(OperationStatus.VIEW);
				// 业务单据所属应用
				String appId = WfUtils.getAppIdForEntity(entitynumber);
				// ServiceAppId is the entity's own app and is only set when that app is known.
				if (WfUtils.isNotEmptyString(appId)) {
					para_base.getCustomParams().put("ServiceAppId", appId);
				}
				// 设置单据页面id
				String billPageId = ApprovalPluginUtil.getBillPageId();
				// A fresh page id is assigned and cached so later bill operations and validations
				// can address this embedded view.
				para_base.setPageId(billPageId);
				getPageCache().put("billPageId", billPageId);
				// 支持多应用下的审批场景
				if (WfUtils.isNotEmpty(processInstanceId) && WfUtils.isNotEmpty(startAppId)) {
					// With a process instance and a start app, rights are checked against the
					// start app. ServiceAppId keeps the entity app, e.g. entity app "fi" and start
					// app "hr" give ServiceAppId "fi" and checkRightAppId "hr".
					appId = startAppId;
				}
				// The platform app "bos" (any case) is exempt from a separate rights-check app.
				if (!"bos".equalsIgnoreCase(appId)) {
					para_base.setCustomParam("checkRightAppId", appId);
				}

				// 所有限制应用都可以查看
				para_base.setHasRight(true);
				// 去license时，待办跳表单页面时，不需要校验该参数
				para_base.getCustomParams().put("isIgnoreLicense", Boolean.TRUE);
				return para_base;
			}
		}
		// Reached when the form key is neither a summary key nor a known form id, or the entity is
		// not a bill type.
		return parameter;
	}

	/**
	 * 获得业务单据显示参数
	 * 
	 * @param isPCShow
	 * @param businesskey
	 * @param formId
	 * @param entitynumber
	 * @param element
	 * @return
	 */
	protected BillShowParameter getBillShowParameter(Boolean isPCShow, String businesskey, String formId,
			String entitynumber, UserTask element) {
		// Reads the entity's model type from bos_formmeta: "BaseFormModel" selects a base-data
		// parameter, anything else a bill parameter, each in a PC or mobile variant. The entity
		// must have a metadata row, since the loaded object is used without a null check.
		QFilter q = new QFilter("number", "=", entitynumber);
		QFilter[] filters = { q };
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "modeltype",
				filters);
		String modelType = dynamicObject.getString("modeltype");
		FormShowParameter parameter;
		// 基础资料与单据使用不同的显示参数
		if (isPCShow) {
			if ("BaseFormModel".equals(modelType)) {
				parameter = new BaseShowParameter();
			} else {
				parameter = new BillShowParameter();
			}
		} else if ("BaseFormModel".equals(modelType)) {
			parameter = new MobileBaseShowParameter();
		} else {
			parameter = new MobileBillShowParameter();
		}
		BillShowParameter billParameter = (BillShowParameter) parameter;
		billParameter.setBillStatus(BillOperationStatus.VIEW);
		// An empty business key leaves the primary key unset; the key is otherwise converted to
		// the entity's key type.
		if (0 != businesskey.length()) {
			billParameter.setPkId(WfUtils.getBusinessKeyFromEntityType(businesskey, entitynumber));
		}
		billParameter.setFormId(formId);
		String pageParameter = getPageCache().get(PAGEPARAMETER);
		if (WfUtils.isNotEmpty(pageParameter)) {
			try {
				// The cached page parameter replaces the custom parameter map wholesale, so it
				// must be applied before the SOURCE, SCENE and node entries that are added after
				// it.
				billParameter.setCustomParams(SerializationUtils.fromJsonString(pageParameter, Map.class));
			} catch (Exception e) {
				logger.info(WfUtils.getExceptionStacktrace(e));
			}
		}
		billParameter.setCustomParam("SOURCE", "WF");
		billParameter.setCustomParam("SCENE", "AUDITFLOW");
		// Node number and business identify key are passed only when a node is known.
		if (!ObjectUtils.isEmpty(element)) {
			billParameter.setCustomParam("CURNODE", element.getNumber());
			billParameter.setCustomParam("bizIdentifyKey", element.getBizIdentifyKey());
		}
		logger.info("getBillShowParameter setDisableLayoutScheme:" + !WfConfigurationUtil.isJumpEmbeddedPageByBillType());
		// The bill type is disabled exactly when the configuration does not allow jumping to the
		// embedded page by bill type.
		billParameter.setCustomParam("disableBillType", !WfConfigurationUtil.isJumpEmbeddedPageByBillType());
		return billParameter;
	}

	/**
	 * 获得节点配置中需要隐藏的单据字段
	 * 
	 * @param currentNode
	 * @param pcShow
	 * @return
	 */
	private List<String> getDisVisbleNumbersForBill(UserTask currentNode, Boolean pcShow) {
		// Collects field numbers marked hidden in the node's PC or mobile page settings. Returns
		// an empty list when the node has no bill setting; the node itself must not be null.
		List<String> disVisbleNumber = new ArrayList<>();
		BillSetting billSetting = currentNode.getBillSetting();
		if (billSetting == null) {
			return disVisbleNumber;
		}
		if (pcShow) {
			List<BillPageAttributeConfigEntity> pcConfigs = billSetting.getPageAttrConfig();
			if (pcConfigs != null && !pcConfigs.isEmpty()) {
				for (BillPageAttributeConfigEntity cfg : pcConfigs) {
					if (cfg.isHide()) {
						disVisbleNumber.add(cfg.getFieldnumber());
					}
				}
			}
		} else {
			List<BillPageAttributeConfigEntity> mobileConfigs = billSetting.getMobilePageAttrConfig();
			if (mobileConfigs != null && !mobileConfigs.isEmpty()) {
				for (BillPageAttributeConfigEntity cfg : mobileConfigs) {
					if (cfg.isHide()) {
						disVisbleNumber.add(cfg.getFieldnumber());
					}
				}
			}
		}
		return disVisbleNumber;
	}

	/**
	 * 获取业务单据页面弹窗参数
	 * 
	 * @param entitynumber
	 *            单据标识
	 * @param businesskey
	 *            业务主键
	 * @param disVisbleNumber
	 *            隐藏字段集合
	 * @param billSummaryNumber
	 *            单据摘要标识
	 * @param bizApplierId
	 *            申请人id
	 * @param bizApplierName
	 *            申请人名称
	 * @return
	 */
	public static FormShowParameter getEmbeddedPageParameterForSummaryOld(String entitynumber, String businesskey,
			List<String> disVisbleNumber, String billSummaryNumber, String bizApplierId, String bizApplierName) {
		// Opens the generic mobile summary form wf_billsummary_mob for the given bill, passing the
		// summary template, hidden fields and applier as custom parameters. "configNumber" is sent
		// as the literal text "null", and the page opens in preview mode.
		HashMap para = new HashMap();
		para.put("formId", "wf_billsummary_mob");
		FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
		Map<String, Object> customParam = new HashMap<>();
		customParam.put("number", "bos_mobileform");
		customParam.put("businessPkId", businesskey);
		customParam.put("businessNumber", entitynumber);
		customParam.put("billSummaryNumber", billSummaryNumber);
		customParam.put("configNumber", "null");
		customParam.put("disVisbleNumber", disVisbleNumber);
		customParam.put("bizApplier", bizApplierId);
		customParam.put("bizApplierName", bizApplierName);
		showParameter.setCustomParams(customParam);
		showParameter.setClientParam("preview", "true");
		return showParameter;
	}

	/**
	 * 获得单据摘要显示参数
	 * 
	 * @param formkey
	 * @param businesskey
	 * @param flowElement
	 * @param isPCShow
	 * @return
	 */
	public FormShowParameter getEmbeddedPageParameterForSummary(final String formkey, final String businesskey,
			UserTask flowElement, Boolean isPCShow, Long applierId, String applierName) {
		// Opens the summary template itself as the form: "sum01$" gives form id "sum01". Its
		// configuration row is loaded from wf_mbillsummary_cfg and must exist, which the caller
		// checks before calling.
		String billSummaryNumber = formkey.substring(0, formkey.length() - 1);

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(billSummaryNumber);
		// 单据id
		showParameter.setCustomParam("billid", businesskey);

		QFilter qfilter = new QFilter("number", "=", billSummaryNumber);
		// Loads header settings and the field entry rows, which are passed on as configfields
		// together with the row counts.
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("wf_mbillsummary_cfg",
				"defaultrows,defaultdatarows,billtype,entryentity.fieldid," + "entryentity.fieldkey,"
						+ "entryentity.fieldname," + "entryentity.isheadfield," + "entryentity.isdefaultshow,"
						+ "entryentity.entrylocation," + "entryentity.entrylocationid,"
						+ "entryentity.entrylocationname," + "entryentity.fieldpercent,"
						+ "entryentity.fontcolor," + "entryentity.fontsize",
				new QFilter[] { qfilter });

		// 单据类型
		showParameter.setCustomParam("billtype", dynamicObject.getString("billtype_id"));

		// 配置字段
		showParameter.setCustomParam("configfields", dynamicObject.get("entryentity"));

		// 默认行数
		showParameter.setCustomParam("defaultrows", dynamicObject.get("defaultrows"));

		// 重要字段
		showParameter.setCustomParam("defaultdatarows", dynamicObject.get("defaultdatarows"));

		// 申请人
		showParameter.setCustomParam("applier", applierId);

		// 单据摘要模版编码
		showParameter.setCustomParam("billsummarynumber", billSummaryNumber);

		// Fields hidden for this node on the current device are removed from the summary.
		showParameter.setCustomParam("disvisblenumber", getDisVisbleNumbersForBill(flowElement, isPCShow));

		// 申请名称
		showParameter.setCustomParam("appliername", applierName);

		// 设置单据可编辑与否
		showParameter.setStatus(OperationStatus.VIEW);

		// 所有限制应用都可以查看
		showParameter.setHasRight(true);
		// 去license时，待办跳表单页面时，不需要校验该参数
		showParameter.getCustomParams().put("isIgnoreLicense", Boolean.TRUE);
		return showParameter;
	}

	/**
	 * @param e
	 */
	public void preOpenForm(PreOpenFormEventArgs e, Boolean isPCShow) {
		// Sets the caption only when a non-empty localized caption was found, and defaults the app
		// id to "wf" when none is set.
		FormShowParameter parameter = (FormShowParameter) e.getSource();
		ILocaleString captain = getCaptainForInitial(parameter.getCustomParams(), isPCShow);
		if (null != captain && !WfUtils.isEmpty(captain.getLocaleValue())) {
			parameter.setCaption(captain.getLocaleValue());
		}
		// 标题应该为即将打开的表单应用
		if (parameter.getAppId() == null) {
			parameter.setAppId("wf");
		}

	}

	/**
	 * @param customParams
	 *            参数集合
	 * @return
	 */
	public ILocaleString getCaptainForInitial(Map<String, Object> customParams, Boolean isPCShow) {
		// A null or empty map is replaced with a new one. The queryScene marker is added so
		// getTaskHandleParam forwards it to the service, and removed again after the context is
		// built. No caption is produced when the context has no task.
		ILocaleString caption = null;
		if (WfUtils.isEmptyForMap(customParams)) {
			customParams = new HashMap<String, Object>();
		}
		customParams.put("queryScene", "getCaptain");
		TashHandleParam param = getTaskHandleParam(customParams);
		AgentTaskHandleContext context = getTaskInfo(param);
		customParams.remove("queryScene");
		if (null != context && context.getTask() != null) {
			caption = getCaptain(isPCShow, context);
		}
		return caption;
	}

	/**
	 * @param customParams
	 *            参数集合
	 * @return
	 */
	public ILocaleString getCaptainForInitialCopy(Map<String, Object> customParams, Boolean isPCShow) {
		// Uses a context already stored under "taskHandleContext" instead of querying the service;
		// that value must be an AgentTaskHandleContext or the cast fails.
		ILocaleString caption = null;
		Object object = customParams.get("taskHandleContext");
		AgentTaskHandleContext context = null != object ? (AgentTaskHandleContext) object : null;
		customParams.remove("queryScene");
		if (null != context && context.getTask() != null) {
			caption = getCaptain(isPCShow, context);
		}
		return caption;
	}

	/**
	 * @param param
	 * @return
	 */
	protected AgentTaskHandleContext getTaskInfo(TashHandleParam param) {
		// Asks the task service to assemble the task, bill and permission context described by the
		// handle parameter.
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		return wfService.getTaskService().setUpAgentTaskHandleContext(param);
	}

	/**
	 * 获取标题
	 * 
	 * @param isPCShow
	 * @param context
	 * @return
	 */
	private ILocaleString getCaptain(Boolean isPCShow, AgentTaskHandleContext context) {
		// Uses the task's PC or mobile caption when set. Otherwise PC gets the start name combined
		// with the entity name (empty when unknown), and mobile gets the entity name, or a "bill
		// may have been deleted" prompt when the bill no longer exists.
		TaskInfo entity = context.getTask();
		ILocaleString captain = null;
		if (isPCShow) {
			captain = entity.getCaptionPC();
		} else {
			captain = entity.getCaptionMob();
		}

		if (WfUtils.isNotEmpty(captain)) {
			return captain;
		}
		// 获取单据名称
		ILocaleString entityNameLocal = entity.getEntityName();
		ILocaleString entityName = WfUtils.isNotEmpty(entityNameLocal) ? entityNameLocal
				: WfUtils.getMultiLangValue("");
		if (isPCShow) {
			return WfMultiLangUtils.getMultiLangValueCaption(entity.getStartName(), entityName);
		}
		if (context.getBillExist()) {
			return entityName;
		}
		// 单据不存在
		return WfUtils.getPromptWordLocaleString("单据不存在，可能已被删除", "WFMultiLangConstants_12", "bos-wf-engine");

	}

	/**
	 * Maps page custom parameters onto a handle parameter. "taskId" falls back to "tId". When
	 * neither a task nor an activity id is given but a process instance id is, that id is used as
	 * the task id and the type defaults to "dynApply", e.g. {processInstanceId: 123} gives task id
	 * 123 and type "dynApply".
	 */
	public TashHandleParam getTaskHandleParam(Map<String, Object> customParams) {
		TashHandleParam param = new TashHandleParam();
		// 标记节点
		Object activityId = customParams.get("activityId");
		param.setActivityId(WfUtils.getLongValueFromObj(activityId));
		Object taskId = customParams.get("taskId");
		if (WfUtils.isEmptyString(taskId)) {
			taskId = customParams.get("tId");
		}
		Object billExist = customParams.get(BILLEXIST);
		if (billExist != null) {
			param.setBillExist(Boolean.parseBoolean(billExist.toString()));
		}
		Object onlyView = customParams.get(ONLYVIEW);
		if (onlyView != null) {
			param.setOnlyView(Boolean.valueOf(onlyView.toString()));
		}
		// 类型
		Object type = customParams.get(TYPE);
		Object processInstanceId = customParams.get(PROCESSINSTANCEID);
		if (WfUtils.isEmptyString(taskId) && WfUtils.isEmptyString(activityId) && WfUtils.isNotEmptyString(processInstanceId)) {
			// 仅有流程实例id时按流程实例打开
			taskId = processInstanceId;
			if (type == null) {
				type = "dynApply";
			}
		}
		if (type != null) {
			param.setType(type.toString());
		}
		param.setTaskId(WfUtils.getLongValueFromObj(taskId));
		// The PC flag comes from the subclass, not from the parameters.
		param.setPCShow(isPCShow());
		// 是否查询切换
		Object queryScene = customParams.get("queryScene");
		if (WfUtils.isNotEmptyString(queryScene)) {
			param.setCustomParams("queryScene", queryScene);
		}
		if (customParams.containsKey("bizTask")) {
			param.setCustomParams("bizTask", customParams.get("bizTask"));
		}
		Object checkRight = customParams.get("checkRight");
		if (WfUtils.isNotEmptyString(checkRight)) {
			param.setCustomParams("checkRight", checkRight);
		}
		// 消息跳转
		Object businessKeyObj = customParams.get("pkId");
		// A pkId turns into the business key. The URL-display flag is added only when "src" equals
		// the encoded "wf" value and an accountId is present.
		if (WfUtils.isNotEmptyString(businessKeyObj)) {
			param.setBusinessKey(businessKeyObj.toString());
			// 功能中心
			if (YunzhijiaCommonUtil.encode("wf").equals(customParams.get("src"))
					&& WfUtils.isNotEmptyString(customParams.get("accountId"))) {
				param.setCustomParams(SHOWBYURL, true);
			}
		}
		return param;
	}

	/**
	 * 是否显示审批智能数据洞察图谱信息
	 * 
	 * @param schemeNumber
	 * @return
	 */
	public boolean showAdvAppSchemeInfo(String schemeNumber) {
		// Shows the insight panel only when the cached plugin flag is "true" and a scheme number
		// is given. It then writes the scheme number, plus tab keys on PC, into the page cache.
		// With a scheme but no flag it shows a configuration tip. Returns whether the panel may be
		// shown.
		boolean successForAddingPlugin = Boolean
				.parseBoolean(this.getPageCache().get(SUCCESSFORADDINGPLUGIN));
		boolean isShowAdvAppSchemeInfo = successForAddingPlugin && WfUtils.isNotEmpty(schemeNumber);
		if (isShowAdvAppSchemeInfo) {
			Map<String, String> schemeInfo = new HashMap<>();
			schemeInfo.put("schemenumber", schemeNumber);
			if (isPCShow()) {
				schemeInfo.put("schemescene", "wfforpc");
				schemeInfo.put("schemetab", "tabap");
				schemeInfo.put("schemetabdetail", "tabpageap_advappscheme");
				schemeInfo.put("schemetabSceAnal", "tabpageap_advscanalscheme");
			}
			this.getPageCache().put(schemeInfo);
		} else if (!successForAddingPlugin && WfUtils.isNotEmpty(schemeNumber)) {
			this.getView().showTipNotification(ResManager.loadKDString("“智能数据洞察”功能缺少配置，无法正常加载，请联系管理员更新环境。",
					"ApprovalAdvAppSchemePlugin_1", "bos-wf-formplugin"));
		}
		return isShowAdvAppSchemeInfo;
	}

	/**
	 * 是否显示审批智能数据洞察图谱信息
	 *
	 */
	public boolean showScAnalSchemeInfo(String schemeNumber) {
		// Same rule as showAdvAppSchemeInfo but gated by its own flag, and the scheme number is
		// cached under the scene-analysis key; both write the same PC tab keys.
		boolean successForAddingPlugin_sc = Boolean
				.parseBoolean(this.getPageCache().get(SUCCESSFORADDINGPLUGIN_SC));
		boolean isShowAdvAppSchemeInfo = successForAddingPlugin_sc && WfUtils.isNotEmpty(schemeNumber);
		if (isShowAdvAppSchemeInfo) {
			Map<String, String> schemeInfo = new HashMap<>();
			schemeInfo.put(SCANALSCHEMENUMBER, schemeNumber);
			if (isPCShow()) {
				schemeInfo.put("schemescene", "wfforpc");
				schemeInfo.put("schemetab", "tabap");
				schemeInfo.put("schemetabdetail", "tabpageap_advappscheme");
				schemeInfo.put("schemetabSceAnal", "tabpageap_advscanalscheme");
			}
			this.getPageCache().put(schemeInfo);
		} else if (!successForAddingPlugin_sc && WfUtils.isNotEmpty(schemeNumber)) {
			this.getView().showTipNotification(ResManager.loadKDString("“智能数据洞察”功能缺少配置，无法正常加载，请联系管理员更新环境。",
					"ApprovalAdvAppSchemePlugin_1", "bos-wf-formplugin"));
		}
		return isShowAdvAppSchemeInfo;
	}

	public void invokeBillOperationForExtenBtns(final String operation, final String entityNumber,
			final String businessKey) {
		try {
			// Only the text after the last dot is executed: "bill.audit" runs "audit", and a name
			// without a dot runs unchanged. It is called as an ignore-warning scene, so no cached
			// warning confirmation is applied.
			Object result = invokeBillOperation(
					operation.substring(operation.lastIndexOf('.') + 1), null, entityNumber,
					businessKey, true);// 忽略警告场景
			// 由于有不同类型的返回值，因此需要单独处理返回值
			sendActionResultForBillOperation(result);
		} catch (Exception e) {
			// Failures are not rethrown. They are wrapped with the localized operation name and
			// the cause message and shown through dealWithException.
			Exception bizOperationException = new WFBizOperationException(e,
					WFErrorCode.businessOperationError(), new Object[] {
							WfUtils.getOperationLocaleName(entityNumber, operation).getLocaleValue(),
							e.getMessage() });
			dealWithException(bizOperationException, null);
		}
	}

	/**
	 * 执行服务端单据操作
	 * 
	 * @param operation
	 *            执行的操作
	 * @param variable
	 *            参数（包括变量和参数等设置）
	 * @param entityNumber
	 *            实体标识
	 * @param businessKey
	 *            主键id
	 * @param ignorewarnScene
	 *            是否是忽略警告场景
	 * @return
	 */
	private Object invokeBillOperation(final String operation, Map<String, String> variable,
			final String entityNumber, final String businessKey, boolean ignorewarnScene) {
		// Runs a bill operation on the server through the bill page's service app. A null or empty
		// variable map is replaced; a non-empty caller map is changed in place. Fixed entries set
		// the business context, workflow scene and rights flag, and turn off assignee prompts and
		// the standard signing steps.
		String billPageId = getBillPageId();
		String appId = getView().getServiceAppId(billPageId);
		if (WfUtils.isEmptyForMap(variable)) {
			variable = new HashMap<>();
		}
		variable.put("entitynumber", entityNumber);
		variable.put("businesskey", businessKey);

		variable.put("ignoreAssignPerson", "true");
		// 提交时应是具有权限的（否则无法进入到提交环节）
		variable.put("ishasright", String.valueOf(Boolean.TRUE));
		// 执行场景
		variable.put("WF", "TRUE");
		// 电子签章 removeSignOperate
		variable.put("cancle_standard_caSign", String.valueOf(true));
		// 取消签章验证
		variable.put("cancle_standard_caVerify", String.valueOf(true));

		// 拒绝操作不需要做校验，传ignorewarn会导致校验不过
		variable.remove("ignorewarn");
		// The "ignorewarn" entry is always cleared first. Outside the ignore scene it is restored
		// from the cache key formed by prefix plus operation, e.g.
		// "confirmCallBackIdForValidatorsubmit" for "submit".
		if (!ignorewarnScene) {
			String ignorewarnStr = this.getPageCache()
					.get(ApprovalPageTpl.CONFIRMCALLBACKIDFORVALIDATOR + operation);
			// 配置了会进行的场景处理
			if (null != ignorewarnStr) {
				variable.put("ignorewarn", ignorewarnStr);
			}
		}
		// The remote FormService call receives the bill page id, the operation and the variables
		// in that order.
		Object result = DispatchServiceHelper.invokeBOSService(
				appId, FormService.class.getSimpleName(), "invokeOperationFromService",
				new Object[] { billPageId, operation, variable });
		return result;
	}

	/**
	 * 处理单据操作后的返回结果
	 * 
	 * @param result
	 *            单据操作后的返回结果
	 */
	@SuppressWarnings("unchecked")
	private void sendActionResultForBillOperation(Object result) {
		// Only a Map result with a non-empty "actionResult" list is forwarded to the client, as a
		// sendDynamicFormAction aimed at the bill page. Other non-null results are only logged.
		String billPageId = getBillPageId();
		logger.debug("ApprovalPluginNew actionResult :   "
				+ (result == null ? "null" : result.toString()));
		try {
			if (null != result) {
				if (result instanceof Map) {
					Map<String, Object> map = (Map<String, Object>) result;
					List<Object> actionResult = (List<Object>) map.get("actionResult");
					if (actionResult != null && actionResult.size() > 0) {
						HashMap arg = new HashMap();
						arg.put("pageId", billPageId);
						arg.put("actions", actionResult);
						getView().getService(IClientViewProxy.class)
								.addAction("sendDynamicFormAction", arg);
					}
				} else {
					logger.debug("the return value of [ApprovalPluginNew bill operation] is illegal.");
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 异常处理
	 * 
	 * @param e
	 * @param otherInfo
	 */
	protected void dealWithException(Exception e, String otherInfo) {
		// Logs the stack trace, then picks the message by exception type in this order, and the
		// first match wins. Not-found means the task was already handled. A business-operation
		// exception is red only when its second argument is a FatalError level. Other workflow or
		// business exceptions give an error notification, and anything else opens a system-error
		// dialog with the stack trace.
		logger.error(WfUtils.getExceptionStacktrace(e));
		if (e instanceof WFObjectNotFoundException) {
			getView().showErrorNotification(
					String.format(
							ResManager.loadKDString("任务已处理，无法再次提交。%s", "ApprovalPluginNew_2", "bos-wf-formplugin"),
							WfUtils.isNotEmpty(otherInfo) ? otherInfo : ""));
		} else if (e instanceof WFBizOperationException) {
			String tips = e.getMessage() + (WfUtils.isNotEmpty(otherInfo) ? otherInfo : "");
			// 如果需要根据类型弹出不同提示，则在args中处理
			Object[] args = ((WFBizOperationException) e).getArgs();
			boolean isRedError = false;
			if (null != args && args.length > 1 && args[1] instanceof ErrorLevel) {
				isRedError = ErrorLevel.FatalError == args[1];
			}
			if (isRedError) {
				getView().showErrorNotification(tips);
			} else {
				getView().showTipNotification(tips);
			}
		} else if (e instanceof WFBizException || e instanceof WFEngineException
				|| e instanceof KDBizException) {
			getView().showErrorNotification(e.getMessage() + (WfUtils.isNotEmpty(otherInfo) ? otherInfo : ""));
		} else {
			getView().showErrMessage(WfUtils.getExceptionStacktrace(e),
					ResManager.loadKDString("系统异常。", "ApprovalPluginNew_25", "bos-wf-formplugin"));
		}
	}

	/**
	 * Returns the node's extension buttons only when the current node is an audit task with a
	 * button model whose condition matched; otherwise null.
	 */
	public List<ExtendBtn> getExtendBtns() {
		AuditTask auditTask = this.getAuditTaskElements();
		if (ObjectUtils.isEmpty(auditTask)) {
			return null;
		}
		BtnModel btnModel = auditTask.getBtnModel();
		if (null != btnModel) {
			boolean extendBtnsWhenMatch = btnModel.isExtendBtnsWhenMatch();
			if (extendBtnsWhenMatch) {
				return btnModel.getExtendBtns();
			}
		}
		return null;
	}

	/**
	 * Adds toolbar buttons for every extension button not marked "mobile", including ones with no
	 * display type. The button number serves as both control id and key. The toolbar is touched
	 * only if at least one button was built.
	 */
	protected void addExtendBtns(final String toolBarName) {
		FlowElement flowElement = this.getAuditTaskElements();
		if (flowElement instanceof AuditTask) {
			// 扩展按钮
			List<ExtendBtn> extendBtns = getExtendBtns();
			if (null != extendBtns && 0 != extendBtns.size()) {
				ArrayList toolbars = new ArrayList();
				BarItemAp itemAp = null;
				for (ExtendBtn extendBtn : extendBtns) {
					// 仅显示非移动端的扩展按钮
					if (!"mobile".equals(extendBtn.getDisplayType())) {
						itemAp = this.getBarItemAp(extendBtn.getBtnName(), extendBtn.getBtnNumber(),
								extendBtn.getBtnNumber());
						toolbars.add(itemAp.createControl());
					}
				}
				if (WfUtils.isNotEmptyForCollection(toolbars)) {
					Toolbar toolbar = this.getControl(toolBarName);
					toolbar.addControls(toolbars);
				}
			}
		}
	}

	/**
	 * Creates a toolbar item whose id and key come from the caller; the name is wrapped as a
	 * LocaleString in the current language.
	 */
	public BarItemAp getBarItemAp(String btnName, String btnId, String btnKey) {
		BarItemAp itemAp = new BarItemAp();
		itemAp.setName(new LocaleString(btnName));
		itemAp.setId(btnId);
		itemAp.setKey(btnKey);
		itemAp.setButtonStyle(1);
		itemAp.setRadius("0");
		return itemAp;
	}

	/**
	 * 任务催办
	 * 
	 * @param processInstanceId
	 *            流程实例ID
	 * @param reminderMsg
	 *            催办消息
	 * @param type
	 *            催办类型 remindQuery:认知提醒:指仅催对方认知单据，不催任务;remindSubmit:流程提醒:同时催任务，单据
	 * @return 执行修改后的任务实例id和参与者 {"taskid": [userId，username]}
	 */
	public Map<String, Object> taskReminders(Long processInstanceId, ILocaleString reminderMsg, String type) {
		// Converts the page's reminder type to the service's: REMINDQUERY becomes "query",
		// REMINDSUBMIT or an empty type becomes "submit". Any other non-empty value is passed
		// through unchanged.
		if (REMINDQUERY.equals(type)) {
			type = "query";
		} else if (REMINDSUBMIT.equals(type)) {
			type = "submit";
		}
		if (WfUtils.isEmpty(type)) {
			type = "submit";
		}
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		return wfService.getTaskService().taskReminders(processInstanceId, reminderMsg, type);
	}

	/**
	 * 任务催办 仅流程提醒
	 * 
	 * @param executionId
	 *            流程实例ID
	 * @param reminderMsg
	 *            催办消息
	 * @return 执行修改后的任务实例id和参与者 {"taskid": [userId，username]}
	 */
	public Map<String, Object> taskReminders(Long executionId, ILocaleString reminderMsg) {
		// Defaults to the process reminder that urges both the task and the bill.
		return taskReminders(executionId, reminderMsg, REMINDSUBMIT);
	}

	/**
	 * 任务协助回复
	 * 
	 * @param taskId
	 *            任务ID
	 * @param taskCoordinateOpinion
	 *            协助意见
	 * @param attachmentKey
	 *            附件控件标识
	 */
	public void taskCoordinateReply(Long taskId, ILocaleString taskCoordinateOpinion,
			String attachmentKey) {
		taskCoordinateReply(taskId, taskCoordinateOpinion, attachmentKey, null);
	}

	/**
	 * 任务协助回复
	 * 
	 * @param taskId
	 *            任务ID
	 * @param taskCoordinateOpinion
	 *            协助意见
	 * @param attachmentKey
	 *            附件控件标识
	 * @param signature
	 *            电子签章
	 */
	public void taskCoordinateReply(Long taskId, ILocaleString taskCoordinateOpinion,
			String attachmentKey, String signature) {
		// Attachments from the given control are collected into the map, serialized under
		// "procAttachInfos", and sent with the reply; the signature may be null.
		Map<String, Object> attch = new HashMap<>();
		// 添加附件
		addAttachment(attachmentKey, attch);
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		wfService.getTaskService().taskCoordinateReply(taskId, taskCoordinateOpinion, attch, signature);
	}

	/**
	 * 任务协助回复扩展 新增richtextMessage
	 * 
	 * @param taskId
	 *            任务ID
	 * @param taskCoordinateOpinion
	 *            协助意见
	 * @param richTextMessage
	 *            富文本意见
	 * @param attachmentKey
	 *            附件控件标识
	 */
	public void taskCoordinateReplyWithRichTextMessage(Long taskId, ILocaleString taskCoordinateOpinion,
			String richTextMessage, String attachmentKey) {
		// Same attachment handling as taskCoordinateReply, but sends a rich-text message and no
		// signature.
		Map<String, Object> attch = new HashMap<>();
		// 添加附件
		addAttachment(attachmentKey, attch);
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		wfService.getTaskService().taskCoordinateReply(taskId, taskCoordinateOpinion, richTextMessage, attch);
	}

	/**
	 * 抄送
	 * 
	 * @param taskId
	 *            任务实例id
	 * @param circulationPersons
	 *            人员范围 参与者id
	 * @param circulationMsg
	 *            抄送意见
	 */
	public Map<String, Object> taskCirculation(Long taskId, List<Long> circulationPersons, ILocaleString circulationMsg) {
		// The current request user is recorded as the sender of the circulation.
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		return wfService.getTaskService().taskCirculation(taskId, circulationPersons, circulationMsg,
				Long.valueOf(RequestContext.get().getUserId()));
	}

	/**
	 * 获取抄送记录
	 * 
	 * @param processInstanceId
	 *            流程实例id
	 */
	public List<Map<String, Object>> getOperationLogsForCirculation(Long processInstanceId) {
		return getOperationLogs(processInstanceId, "circulation");
	}

	/**
	 * 读取日志
	 * 
	 * @param processInstanceId
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unused")
	private List<Map<String, Object>> getOperationLogs(Long processInstanceId, String type) {
		return null;
	}

	/**
	 * 显示参与者变更界面
	 * 
	 * @param closeCallBackIdForModifyPerson
	 */
	public void showModifyPersonForm(final String closeCallBackIdForModifyPerson) {
		// Opens the participant picker for later nodes. The node's next-person setting model and
		// setting must both exist. Scene "all" maps to "afterNode", "assign" to "afterAssignNode"
		// (a tip and no dialog when no nodes are configured) and "only" to "nextNode". Way "empty"
		// is sent as "emptyallow".
		IPageCache pageCache = getApprovalPageCache();
		if (null != pageCache) {
			Long processDefinitionId = WfUtils
					.normalizeId(getPageCache().get(PROCESSDEFINITIONID));
			Long processInstanceId = WfUtils
					.normalizeId(getPageCache().get(PROCESSINSTANCEID));
			String businessKey = getPageCache().get(BUSINESSKEY);
			String formKey = getPageCache().get(FORMKEY);
			String taskDefinitionKey = getPageCache().get(TASKDEFINITIONKEY);

			FlowElement flowElement = getFlowElement(processDefinitionId, processInstanceId,
					taskDefinitionKey);
			if (flowElement instanceof UserTask) {
				UserTask element = (UserTask) flowElement;

				AllowNextPersonSettingModel allowNextPersonSettingModel = element
						.getAllowNextPersonSettingModel();
				AllowNextPersonSetting allowNextPersonSetting = allowNextPersonSettingModel
						.getAllowNextPersonSetting();
				String personScence = allowNextPersonSetting.getAllowNextPersonScene();
				// 节点指定人员
				String nodeAssignValue = allowNextPersonSetting.getSceneNextNodeAssignValue();
				if ("all".equals(personScence)) {
					// 审批流程后续的所有节点
					personScence = "afterNode";
				} else if ("assign".equals(personScence)) {
					// 需要指定人员的后续节点
					personScence = "afterAssignNode";
					if (StringUtils.isBlank(nodeAssignValue)) {
						getView().showTipNotification(ResManager.loadKDString(
								"当前节点未配置“需要指定人员的后续节点”，请联系流程管理员。", "ApprovalFollowNodePlugin_0",
								"bos-wf-formplugin"));
						return;
					}
				} else if ("only".equals(personScence)) {
					// 仅下一个节点
					personScence = "nextNode";
				}
				
				String personWay = allowNextPersonSetting.getAllowNextPersonWayAssign();
				if ("empty".equals(personWay)) {
					// 跟流程配置保持一致，选择空，使用 emptyallow 而不是 emptyalloc
					personWay = "emptyallow";
				}
				// The callback id is cached before the form opens so the close callback can be
				// matched to this dialog.
				this.getPageCache().put(MODIFYPERSON_CLOSECALLBACKIDFORMODIFYPERSON,
						closeCallBackIdForModifyPerson);
				// Starts from the user list helper but switches the form to
				// wf_tasknodehandlerlistf7 with multi-select, passing the process context and the
				// chosen scene and way.
				ListShowParameter para = ShowFormHelper.createShowListForm(MODIFYPERSON_BOS_USER, false);
				para.setCustomParam(PROCESSDEFINITIONID, processDefinitionId);
				para.setCustomParam(PROCESSINSTANCEID, processInstanceId);
				para.setCustomParam(TASKDEFINITIONKEY, taskDefinitionKey);
				para.setCustomParam("personScence", personScence);
				para.setCustomParam("personWay", personWay);
				para.setCustomParam("nodeAssignValue", nodeAssignValue);
				para.setCustomParam(FORMKEY, formKey);
				para.setCustomParam("businessKey", businessKey);
				para.setMultiSelect(true);
				para.setFormId("wf_tasknodehandlerlistf7");
				CloseCallBack callBack = new CloseCallBack(this, closeCallBackIdForModifyPerson);
				para.setCloseCallBack(callBack);
				getView().showForm(para);
			}
		}
	}

	/**
	 * Acts only on closes carrying the cached callback id. A null result or a plain row-selection
	 * collection is ignored; a map of node id to user ids is cached as JSON for addModifyPerson.
	 */
	public void getModifyPersonCallBack(ClosedCallBackEvent e) {
		if (e.getActionId().equals(this.getPageCache().get(MODIFYPERSON_CLOSECALLBACKIDFORMODIFYPERSON))) {
			if (e.getReturnData() != null && !(e.getReturnData() instanceof ListSelectedRowCollection)) {
				@SuppressWarnings("unchecked")
				Map<String, List<String>> selectRowInfo = (Map<String, List<String>>) e.getReturnData();
				String participantCache = SerializationUtils.toJsonString(selectRowInfo);
				this.getPageCache().put(MODIFYPERSON_PARTICIPANTVARIABLE, participantCache);
			}
		}
	}

	/**
	 * 显示加签界面
	 * 
	 * @param closeCallBackIdForAddSign
	 */
	public void showAddSignPage(final String closeCallBackIdForAddSign) {
		// The cached task id must be numeric. The dialog opens only if the task still exists in
		// wf_task and is not suspended; each failed check shows a tip and returns.
		Long taskId = Long.valueOf(this.getPageCache().get(ApprovalPageTpl.TASKID));
		// 校验任务是否存在
		boolean exists = WfBOUtil.existByORM("wf_task", this.getPageCache().get(ApprovalPageTpl.TASKID));
		if (!exists) {
			this.getView().showTipNotification(ResManager.loadKDString("当前任务不存在，可能已被处理。",
					"ApprovalPagePluginNew_18", "bos-wf-formplugin"));
			return;
		}
		// 校验挂起
		if (TaskUtils.isTaskSuspended(taskId)) {
			this.getView().showTipNotification(ResManager.loadKDString("该任务为挂起状态，不能加签，请稍后再试或联系管理员解决。",
					"ApprovalPageAddSignPlugin_2", "bos-wf-formplugin"));
			return;
		}
		IPageCache pageCache = getApprovalPageCache();
		if (null != pageCache) {
			this.getPageCache().put(ADDSIGN_CLOSECALLBACKIDFORADDSIGN, closeCallBackIdForAddSign);
			// 加签窗口的形式为：模态
			FormShowParameter parameter = new FormShowParameter();
			parameter.getOpenStyle().setShowType(ShowType.Modal); // 设置模态
			parameter.setFormId("wf_addsignpage"); // 指定打开的表单标识
			parameter.setCustomParam(TASK_ID_LOWERCASE, pageCache.get(TASKID));
			parameter.setCustomParam(PROCESSINSTANCEID, pageCache.get(PROCESSINSTANCEID));
			// 是否允许修改单据字段
			parameter.setCustomParam("allowModifyBillField", pageCache.get("allowModifyBillField"));
			// 参数：回调ID
			parameter.setCloseCallBack(new CloseCallBack(this, closeCallBackIdForAddSign));// 页面关闭回调事件
			this.getView().showForm(parameter);
		}
	}

	public void getAddSignPageCallBack(ClosedCallBackEvent e, final String nextNodeId) {
		// Handles three results of the add-sign dialog. Type 1 success closes the approval page.
		// Type 2 success, with a target field, shows the added signers as the next step. A clear
		// result restores the next-node display. The type arrives as text and defaults to 0 when
		// absent.
		Object returnData = e.getReturnData();
		if (returnData == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> result = (Map<String, Object>) returnData;
		int addSignType = result.get("addsigntype") != null
				? Integer.parseInt((String) result.get("addsigntype"))
				: 0;
		IPageCache pageCache = getPageCache();
		Long processDefinitionId = Long.valueOf(pageCache.get(ApprovalPageTpl.PROCESSDEFINITIONID));
		Long processInstanceId = Long.valueOf(pageCache.get(ApprovalPageTpl.PROCESSINSTANCEID));
		String taskDefinitionKey = pageCache.get(ApprovalPageTpl.TASKDEFINITIONKEY);
		FlowElement element = getFlowElement(processDefinitionId, processInstanceId, taskDefinitionKey);
		String businesskey = pageCache.get(ApprovalPageTpl.BUSINESSKEY);
		Long taskid = Long.valueOf(pageCache.get(ApprovalPageTpl.TASKID));
		String currDecisionOptionString = pageCache.get("currDecisionOption");
		String consentDecisionString = pageCache.get("currConsentDecisionList");

		logger.debug("getAddSignPageCallBack,start");
		logger.debug(String.format("getAddSignPageCallBack,addSignType is %s", addSignType));

		// Type 1: the parent view is notified and refreshed, the model is marked clean so closing
		// raises no prompt, and the page closes, either through the close-after-submit helper or
		// directly.
		if ("addsignsucces".equals(result.get("addsignsucces")) && addSignType == 1) {
			logger.debug(String.format("view is %s,parentView is %s", this.getView(), this.getView().getParentView()));
			if (this.getView().getParentView() != null) {
				this.getView().getParentView().showSuccessNotification(WFMultiLangConstants.getTitleAddSignSuccess());
				this.getView().sendFormAction(this.getView().getParentView());
			}
			this.getModel().setDataChanged(false);
			boolean success = ApprovalPluginUtil.executeClosePageAfterSubmitTask(
					Boolean.parseBoolean(getPageCache().get(ApprovalPageTpl.PCSHOW)), this.getView());
			if (success) {
				return;
			}
			this.getPageCache().put("approvalScene", "true");
			this.getView().close();
		} else if ("addsignsucces".equals(result.get("addsignsucces")) && addSignType == 2 && nextNodeId != null) {
			// 设置前端flexPanel状态为下一步流向可见
			if (this instanceof WorkflowTileFullPageUDPlugin) {
				// Only the two full-page layouts toggle their next-step panels and record the
				// visible state in the page cache.
				this.getView().setVisible(Boolean.TRUE, new String[] { "flexpanelap1" });
				this.getView().setVisible(Boolean.FALSE, new String[] { "show_next_node_user" });
				WFApprovalPageUDTiFullBUS.setShowStatus(getPageCache(), true);
			}
			if (this instanceof WorkflowFloatFullPageUDPlugin) {
				this.getView().setVisible(Boolean.FALSE, new String[] { "show_next_node_lable" });
				WFApprovalPageUDFloFullBUS.setShowStatus(getPageCache(), true);
			}
			this.getView().showSuccessNotification(WFMultiLangConstants.getTitleAddSignSuccess());
			// 根据用户id换取下一节点的参与者名称进行拼装显示
			VariableScope execution = this.getTaskService().getTaskExecutionById(
					Long.parseLong(pageCache.get(ApprovalPageTpl.TASKID)));
			@SuppressWarnings("unchecked")
			List<Long> nextNodeUserId = (List<Long>) result.get("nextNodeUserId");
			// Builds the signer names from the returned user ids, drops the trailing separator and
			// prefixes the add-sign name, e.g. "Sign" with names "A,B," gives "Sign: A,B ; ".
			StringBuilder nextNodeTextSB = getNextNodeText(new LocaleString(), execution, nextNodeUserId);
			String nextNodeText = nextNodeTextSB.toString();
			nextNodeText = result.get("addsignname") + ": "
					+ nextNodeText.substring(0, nextNodeTextSB.length() - 1) + " ; ";
			this.getModel().setValue(nextNodeId, nextNodeText);
			this.getPageCache().put("addsign", nextNodeText);
			// 如果是审批决策类节点 还需要获取下一步配置的节点
			if (currDecisionOptionString != null) {
				// When a decision option is cached, the next nodes are recomputed and the previous
				// "nextNodeIds" is saved under a backup key so a later clear can restore it.
				List<Map<String, Object>> nextNodeList = new ArrayList<Map<String, Object>>();
				DecisionOption currDecisionOption = SerializationUtils.fromJsonString(currDecisionOptionString,
						DecisionOption.class);
				String auditType = currDecisionOption.getAuditType();
				String auditNumber = currDecisionOption.getNumber();
				try {
					nextNodeList = getNextUserTaskNode(auditType, auditNumber, element, pageCache.get(BUSINESSKEY),
							Long.valueOf(pageCache.get(TASKID)));
				} catch (Exception e1) {
					// A failure to compute next nodes is rethrown as a task exception naming the
					// current node key.
					String message = String.format(
							ResManager.loadKDString(
									"节点ID“%s”在计算下一步参与人时出现异常。原因是：在流程设计时，节点没有做拆分导致有多条出口线。",
									"AbstractApprovalPageUDPlugin_3", "bos-wf-formplugin"),
							pageCache.get(TASKDEFINITIONKEY));
					ErrorCode errorCode = new ErrorCode("bos.wf.getNextNodeErrorProcessDesigenEr", message);
					throw new WFTaskException(e1, errorCode, new Object[] { e1.getMessage() });
				}
				List<String> nextNodeIdList = new ArrayList<String>(nextNodeList.size());
				for (Map<String, Object> nextNodeMap : nextNodeList) {
					FlowElement nextNodeFlowelement = (FlowElement) nextNodeMap.get(NEXTNODE);
					if (nextNodeFlowelement != null) {
						String nextNodId = nextNodeFlowelement.getId();
						nextNodeIdList.add(nextNodId);
					}
				}
				pageCache.put("nextNodeIdsBeforeAddsign", pageCache.get("nextNodeIds"));
				pageCache.put("nextNodeIds", SerializationUtils.toJsonString(nextNodeIdList));
			}
		} else if (ADDSIGNCLEARCALLBACK.equals(result.get(ADDSIGNCLEARCALLBACK))) {
			// Clear with a cached decision: the text of the first computed next node is shown
			// again and the backed-up node ids are put back. The computed list must not be empty.
			if (currDecisionOptionString != null) {
				DecisionOption currDecisionOption = SerializationUtils.fromJsonString(currDecisionOptionString,
						DecisionOption.class);
				String auditType = currDecisionOption.getAuditType();
				String auditNumber = currDecisionOption.getNumber();
				List<Map<String, Object>> nextUserTaskNode = getNextUserTaskNode(auditType, auditNumber, element,
						businesskey, taskid);
				String nextNodeText = getNextNodeText(nextUserTaskNode.get(0), taskid);
				this.getModel().setValue(nextNodeId, nextNodeText);
				pageCache.put("nextNodeIds", pageCache.get("nextNodeIdsBeforeAddsign"));
				pageCache.remove("nextNodeIdsBeforeAddsign");
			} else if (consentDecisionString != null) {
				// 对同意操作进行操作
				List<DecisionOption> consentDecisionList = SerializationUtils
						.fromJsonStringToList(consentDecisionString, DecisionOption.class);
				// The view-all button is shown only when more than one consent decision exists,
				// and hidden when there are none.
				if (consentDecisionList == null || consentDecisionList.isEmpty()) {
					this.getView().setVisible(Boolean.FALSE, new String[] { "viewallnextnodes" });
					return;
				}
				if (consentDecisionList.size() > 1) {
					this.getView().setVisible(Boolean.TRUE, new String[] { "viewallnextnodes" });
				} else {
					this.getView().setVisible(Boolean.FALSE, new String[] { "viewallnextnodes" });
				}

				// The next-step text is refreshed only when the float page's show flag is set,
				// using the first consent option.
				if (WFApprovalPageUDFloFullBUS.getShowStatus(getPageCache())) {
					// 取第一个节点显示下一步 默认取consentDecisionList第一个决策项 查询下个节点信息
					List<Map<String, Object>> nextUserTaskNode = getNextUserTaskNode(
							consentDecisionList.get(0).getAuditType(), consentDecisionList.get(0).getNumber(), element,
							businesskey, taskid);
					String nextNodeText = getNextNodeText(nextUserTaskNode.get(0), taskid);
					this.getModel().setValue(nextNodeId, nextNodeText);
				}

			}
			// 移除 决策参与人 参数
			getPageCache().remove("decisionparticipant");
			// Decision participants, participant variables, consent state and add-sign text are
			// removed so a later submit does not carry stale add-sign data.
			getPageCache().remove("participantvariable");
			getPageCache().remove("Consent");
			// 移除加签信息缓存
			getPageCache().remove("addsign");
		}
	}

	/**
	 * @param processAttachPanel
	 */
	protected void initProcessAttachment(String processAttachPanel) {
		// The process attachment panel is hidden unless the current audit node allows process
		// attachment upload.
		Boolean showProcAttach = Boolean.FALSE;
		AuditTask auditTask = getAuditTaskElements();
		if (null != auditTask) {
			boolean allowUploadProcAttach = auditTask.isAllowUploadProcAttach();
			if (allowUploadProcAttach) {
				showProcAttach = Boolean.TRUE;
			}
		}
		this.getView().setVisible(showProcAttach, processAttachPanel);
	}

	/**
	 * 获取附件相关信息
	 * 
	 * @return
	 */
	protected List<Map<String, Object>> getAttachmentInfos(String attachmentKey) {
		List<Map<String, Object>> taskCoordinateAttachmentInfos = null;

		// Reads the attachment field from the model and returns one map per row with attachmentId
		// and attachmentName, or null when the field is empty. Temporary uploads of this page are
		// saved once rows exist.
		DynamicObjectCollection cols = (DynamicObjectCollection) this.getModel().getValue(attachmentKey);
		if (cols != null && !cols.isEmpty()) {
			taskCoordinateAttachmentInfos = new ArrayList<Map<String, Object>>();

			DynamicObject dynamicObject = null;
			Long attachmentId = null;
			ILocaleString attachmentName = null;
			for (DynamicObject obj : cols) {
				attachmentId = (Long) obj.getLong("fbasedataid_id");
				dynamicObject = (DynamicObject) obj.get("fbasedataid");
				if (null != dynamicObject) {
					attachmentName = dynamicObject.getLocaleString("name");
				}
				Map<String, Object> t = new HashMap<String, Object>();
				// 附件id
				t.put("attachmentId", attachmentId);
				// 附件名称
				t.put("attachmentName", attachmentName);
				taskCoordinateAttachmentInfos.add(t);
			}
			// 保存临时附件
			AttachmentFieldServiceHelper.saveTempAttachments(getView().getPageId());
		}
		return taskCoordinateAttachmentInfos;
	}

	/**
	 * 添加任务相关任务意见和附件意见
	 * 
	 * @param comment
	 * @param attachmentKey
	 */
	protected void addCommentWithAttachment(Comment comment, String attachmentKey) {
		// 添加审批意见
		if (WfUtils.isEmpty(attachmentKey)) {
			// Without an attachment control the comment is added directly; otherwise the
			// attachment infos are collected and saved together with it.
			IWorkflowService service = kd.bos.service.ServiceFactory.getService(IWorkflowService.class);
			service.addComment(comment);
		} else {
			Map<String, Object> attch = new HashMap<>();
			// 添加附件
			addAttachment(attachmentKey, attch);
			WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
			wfService.getTaskService().addCommentWithAttachment(comment, attch);
		}
	}

	/**
	 * 完成任务
	 * 
	 * @param taskId
	 *            任务实例id
	 * @param decOptionNumber
	 *            决策项编码
	 * @param auditMessage
	 *            审批意见
	 */
	public void completeTask(Long taskId, String decOptionNumber, String auditMessage) {
		// The current request user is recorded as the one completing the task.
		Long userId = Long.valueOf(RequestContext.get().getUserId());
		IWorkflowService service = kd.bos.service.ServiceFactory.getService(IWorkflowService.class);
		service.completeTask(taskId, userId, decOptionNumber, auditMessage);
	}

	/**
	 * 扩展完成任务
	 * 
	 * @param taskId
	 * @param decOptionNumber
	 * @param auditMessage
	 * @param params
	 *            完成任务的参数
	 */
	public void completeTask(Long taskId, String decOptionNumber, String auditMessage, Map<String, Object> params) {
		// Copies every approval page cache entry into this page's cache first, so the later reads
		// of node, business key and task id see the approval page's values. It throws when that
		// cache is empty, when no audit node is found, or when the decision number does not match
		// an option. params must not be null.
		Map<String, String> approvalPageCacheMap = null;
		IPageCache approvalPageCache = this.getApprovalPageCache();
		if (null != approvalPageCache) {
			approvalPageCacheMap = approvalPageCache.getAll();
		}
		if (WfUtils.isEmptyForMap(approvalPageCacheMap)) {
			throw new KDBizException("cannot find right approvalPageCache information, please refresh the page!");
		}
		this.getPageCache().put(approvalPageCacheMap);
		AuditTask ut = getAuditTaskElements();

		if (ut == null) {
			throw new KDBizException("cannot find right node information!");
		}
		DecisionOption op = getDecisionOption(ut, decOptionNumber);

		if (op == null) {
			// 校验提交是否合法
			throw new KDBizException("Invalid decisionNumber Parameters!");
		}

		// 添加决策项相关信息
		addAuditInfo(auditMessage, params, op);
		// 敏感字段改变加签
		String buildSensitiveFieldKey = SensitiveFieldUtil.buildSensitiveFieldKey(this.getPageCache().get(BUSINESSKEY),
				this.getPageCache().get(NODEID).toLowerCase());
		// The sensitive-field data is keyed by business key plus the lower-cased node id, which
		// must be cached.
		params.put(buildSensitiveFieldKey, getPageCache().get("sensitivefieldinfo"));
		String auditType = op.getAuditType();
		// Approve runs the approval page's required-field check first; reject and forceReject pass
		// an optional target node; terminate aborts. Any other audit type submits nothing.
		if ("approve".equalsIgnoreCase(auditType)) {
			// 必录项校验
			boolean isSaveBillSuccess = isRequiredValidatorSuccess();
			if (!isSaveBillSuccess) {
				throw new WFBizOperationException(null, WFErrorCode.businessBizOperationValidateError(),
						new Object[] { "", ErrorLevel.Error });
			}
			agreeTask(decOptionNumber, auditMessage, params, taskId);
		}
		// 拒绝或者强制拒绝
		else if ("reject".equalsIgnoreCase(auditType)
				|| "forceReject".equalsIgnoreCase(auditType)) {
			// 驳回类型指定去向传递节点参数
			String nextNodeId = null;
			if (WfUtils.isNotEmptyForMap(params)) {
				// The reject target is taken from params only when it is non-empty text.
				Object nextNodeIdObj = params.get("nextNodeId");
				if (WfUtils.isNotEmptyString(nextNodeIdObj)) {
					nextNodeId = nextNodeIdObj.toString();
				}
			}
			// 执行拒绝任务
			rejectTask(decOptionNumber, auditMessage, nextNodeId, params, taskId);
		}
		// 终止
		else if ("terminate".equalsIgnoreCase(auditType)) {
			// 执行终止任务
			terminateTask(decOptionNumber, auditMessage, params, taskId);
		}
	}

	/**
	 * 获得新页面缓存
	 * 
	 * @return
	 */
	private IPageCache getApprovalPageCache() {
		// Throws when the subclass supplies no approval page id, and otherwise returns the cache
		// service of that view looked up from this view.
		String approvalPageId = this.getApprovalPageId();
		if (WfUtils.isEmpty(approvalPageId)) {
			throw new KDBizException("cannot find right approvalPageId information!");
		}
		IPageCache pageCache = this.getView().getView(approvalPageId).getService(IPageCache.class);
		return pageCache;
	}

	/**
	 * 审批同意
	 * 
	 * @param decisionNumber
	 *            决策项编码
	 * @param auditMessage
	 *            审批意见
	 * @param variables
	 *            完成任务的参数
	 * @param taskId
	 *            任务实例id
	 */
	protected void agreeTask(String decisionNumber, String auditMessage, Map<String, Object> variables, Long taskId) {
		// Serializes completion per task with a distributed lock keyed like
		// "wf/taskcomplete/1001". If lock info already exists it fails at once. Otherwise it waits
		// up to 60000 ms, i.e. 60 seconds, and throws "taskHasLock" on timeout. Try-with-resources
		// releases the lock after doAgreeTask, and reject and terminate also come through here.
		String key = String.format("wf/taskcomplete/%s", taskId);
		DLockInfo lockInfo = DLock.getLockInfo(key);
		String message = null;
		if (lockInfo == null) {
			logger.debug(String.format("taskApproval_thread, begine newThread deal data, taskId[%s]",
					getPageCache().get(ApprovalPageTpl.TASKID)));
			try (DLock lock = DLock.create(key, "completeTaskOuterSet[" + taskId + "]").fastMode();) {
				if (lock.tryLock(60000L)) {
					logger.debug(String.format("taskApproval_thread, get lock, taskId[%s] ", taskId));
					doAgreeTask(decisionNumber, auditMessage, variables, taskId);
				} else {
					// 该任务被锁定，可能在处理中，请稍后再试。
					message = ResManager.loadKDString("当前任务被锁定，可能在处理中，请稍后再试。", "AbstractApprovalPageUDPlugin_15",
							"bos-wf-formplugin");
					throw new WFTaskException(new ErrorCode("taskHasLock", message));
				}
			}
		} else {
			// 该任务被锁定，可能在处理中，请稍后再试。
			message = ResManager.loadKDString("当前任务被锁定，可能在处理中，请稍后再试。", "AbstractApprovalPageUDPlugin_15",
					"bos-wf-formplugin");
			throw new WFTaskException(new ErrorCode("taskHasLock", message));
		}
		return;
	}

	/**
	 * @param decisionNumber
	 * @param auditMessage
	 * @param variables
	 * @param taskId
	 */
	protected void doAgreeTask(String decisionNumber, String auditMessage, Map<String, Object> variables, Long taskId) {
		// Re-reads the task using the cached task id, not the parameter, and throws when it is
		// gone or no longer displayed. After that the order is fixed: fill decision info, validate
		// the bill (not for terminate), save the bill (approve only), do the second signature,
		// then complete.
		Long userId = Long.parseLong(RequestContext.get().getUserId());
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		TaskService taskService = wfService.getTaskService();
		TaskEntity task = (TaskEntity) taskService.getTask(Long.parseLong(getPageCache().get(TASKID)));
		if (null == task || !task.isDisplay()) {
			throw new WFTaskException(
					new ErrorCode("taskCompleted", ResManager.loadKDString("该任务已被处理。",
							"AbstractApprovalPageUDPlugin_16", "bos-wf-formplugin")));
		}
		if (variables == null) {
			variables = new HashMap<>();
		}
		AuditTask auditTask = getAuditTaskElements();
		// 未带决策项信息时补充决策项相关信息
		if (variables.get("auditNumber") == null) {
			// Decision details are added only when the caller has not already supplied an
			// auditNumber.
			DecisionOption op = getDecisionOption(auditTask, decisionNumber);
			// 添加决策项相关信息
			addAuditInfo(auditMessage, variables, op);
		}
		Object auditMessageVariables = variables.get("auditMessage");
		// A localized message object supplied by the caller is kept; anything else is replaced by
		// the plain message.
		if (!(auditMessageVariables instanceof ILocaleString)) {
			variables.put("auditMessage", auditMessage);
		}

		// 校验业务单据是否可以完成任务（单据是否作废、是否被删除）
		boolean isValidateSuccess = true;
		// Bill checks get their own string map, so flags such as onlyvalidate never reach the task
		// variables.
		Map<String, String> variableForBill = new HashMap<String, String>();
		variableForBill.put("auditType", (String) variables.get("auditType"));
		variableForBill.put("auditNumber", (String) variables.get("auditNumber"));
		variableForBill.put("CURNODE", this.getPageCache().get("CURNODE"));
		if (!"terminate".equals(variables.get("auditType"))) {
			// Terminate skips bill validation; its result is checked right below.
			isValidateSuccess = validateBillInfo(taskId, variableForBill, auditTask);
		}

		if (!isValidateSuccess) {
			throw new WFBizOperationException(null, WFErrorCode.businessBizOperationValidateError(),
					new Object[] { "", ErrorLevel.Error });
		}

		// 保存单据功能
		boolean isSaveBillSuccess = true;
		if ("approve".equals(variables.get("auditType"))) {
			// Only approve decisions run the configured save operations.
			isSaveBillSuccess = saveBillInfo(variableForBill, auditTask);
		}
		if (!isSaveBillSuccess) {
			throw new WFBizOperationException(null, WFErrorCode.businessBizOperationValidateError(),
					new Object[] { "", ErrorLevel.Error });
		}

		/*** 电子签章业务流程直接提交处理的二次签名处理 start ***/
		ApprovalPluginUtil.saveSignOperate(this.getView(), getPageCache().get(ENTITYNUMBER));
		/*** 电子签章业务流程直接提交处理的二次签名处理 end ***/

		variables.put("verify", false);

		String terminal = ApprovalPluginUtil.getTerminalWay(this.getView(), "mobile");
		variables.put("terminal", terminal);

		// 执行任务提交操作
		wfService.completeTaskForNewPage(taskId, userId, decisionNumber, auditMessage, variables);
	}

	/**
	 * 保存表单上面的单据信息
	 * 
	 * @return
	 */
	protected boolean saveBillInfo(Map<String, String> variables, FlowElement flow) {
		// Applies only to real form pages: not bill summaries and not keys ending in "$". Runs
		// when the node's bill setting has field changes and save operations. The list is split on
		// commas, trimmed, empties skipped, and it stops at the first failure. E.g. "save, submit"
		// runs "save", then "submit". The node must be an AuditTask.
		Boolean isSaveBillSuccess = Boolean.TRUE;
		String realFormkey = this.getPageCache().get(ApprovalPageTpl.REALFORMKEY);
		// 目前仅表单页面支持
		if (WfUtils.isNotEmpty(realFormkey) && !realFormkey.contains("billSummary") && !realFormkey.endsWith("$")) {
			try {
				// flow为空时不处理
				if (null != flow) {
					BillSetting billSetting = ((AuditTask) flow).getBillSetting();
					if (null != billSetting && billSetting.isFieldModified()
							&& WfUtils.isNotEmpty(billSetting.getOperationWhenSave())) {
						String operationStr = ((AuditTask) flow).getBillSetting().getOperationWhenSave();
						String[] operations = operationStr.split(",");
						for (String singleOp : operations) {
							String trimOp = singleOp.trim();
							if (!WfUtils.isEmpty(trimOp)) {
								isSaveBillSuccess = doBillOperation(trimOp, variables);
								if (!isSaveBillSuccess) {
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				throw e;
			}
		}
		return isSaveBillSuccess;
	}

	/**
	 * 校验业务单据是否可以完成任务（单据是否作废、是否被删除）
	 * 
	 * @param taskId   任务id
	 * @param variables  参数
	 * @param flow  业务节点
	 * @return
	 */
	protected boolean validateBillInfo(Long taskId, Map<String, String> variables, FlowElement flow) {
		// Always checks the task status first. For real form pages the node must be exactly
		// AuditTask or its one named subclass. An extension-point value validates once, otherwise
		// each comma-separated operation runs until the first failure. Other pages validate
		// against the stored bill. The onlyvalidate flag is always removed in finally blocks.
		Boolean isSaveBillSuccess = Boolean.TRUE;
		String realFormkey = this.getPageCache().get(ApprovalPageTpl.REALFORMKEY);
		String auditType = variables.get("auditType");
		String validateOp = null;
		try {
			String suspensionState = getPageCache().get(ApprovalPageTpl.SUSPENSIONSTATE);
			String activeState = getPageCache().get(ApprovalPageTpl.ACTIVESTATE);
			// 单据是否可以完成环节：作废状态校验
			String billno = getPageCache().get(ApprovalPageTpl.BILLNO);
			String entityNumber = getPageCache().get(ApprovalPageTpl.ENTITYNUMBER);
			String businessKey = getPageCache().get(ApprovalPageTpl.BUSINESSKEY);
			TaskHelper.validateTaskStatus(billno, suspensionState, activeState);

			// 表单页面通过单据页面执行校验
			if (WfUtils.isNotEmpty(realFormkey) && !realFormkey.contains("billSummary") && !realFormkey.endsWith("$")) {
				// flow为空时不处理
				if (null != flow
						&& (flow.getClass().getTypeName().equalsIgnoreCase(AuditTask.class.getTypeName())
								|| flow.getClass().getTypeName()
										.equalsIgnoreCase(YunzhijiaTask.class.getTypeName()))) {
					// An extension-point value is validated in a single call; otherwise the comma
					// list is run operation by operation.
					BillSetting billSetting = ((AuditTask) flow).getBillSetting();
					if (null != billSetting) {
						// 获取操作/验证
						validateOp = TaskBehaviorUtil.getValidateByAuditTypeForBillSetting(billSetting, auditType);
						// No validation is configured for this audit type when the bill setting
						// yields an empty value, so the result stays true.
						if (WfUtils.isNotEmpty(validateOp)) {
							boolean onlyValidate = billSetting.isOnlyValidate();
							if (onlyValidate) {
								variables.put("onlyvalidate", String.valueOf(true));
							}
							try {
								// 扩展点类名（扩展点Id）
								if (ExternalInterfaceUtil.isValidValue(validateOp)) {
									return isSaveBillSuccess = invokeValidate(entityNumber, businessKey,
											this.getPageCache().get(BILLPAGEID), validateOp, variables);
								}
								// 提交，拒绝等操作
								String[] operations = validateOp.split(",");
								for (String singleOp : operations) {
									String trimOp = singleOp.trim();
									if (!WfUtils.isEmpty(trimOp)) {
										isSaveBillSuccess = invokeValidate(entityNumber, businessKey,
												this.getPageCache().get(BILLPAGEID), trimOp, variables);
										if (!isSaveBillSuccess) {
											break;
										}
									}
								}
							} finally {
								if (onlyValidate) {
									variables.remove("onlyvalidate");
								}
							}
						}
					}
				}
			} else {
				// Summary or non-form pages: validation is skipped (true) when the node class does
				// not match, no bill setting exists, no task id is given, or no validation
				// operation is configured.
				if (null == flow || !(flow.getClass().getTypeName().equalsIgnoreCase(AuditTask.class.getTypeName())
						|| flow.getClass().getTypeName().equalsIgnoreCase(YunzhijiaTask.class.getTypeName()))) {
					return isSaveBillSuccess;
				}
				BillSetting billSetting = ((AuditTask) flow).getBillSetting();
				// 1.未配置业务设置
				if (null == billSetting) {
					return isSaveBillSuccess;
				}

				// 2.没有任务id
				if (!WfUtils.isNotEmpty(taskId)) {
					return isSaveBillSuccess;
				}
				validateOp = TaskBehaviorUtil.getValidateByAuditTypeForBillSetting(billSetting, auditType);
				// 3.未配置校验操作
				if (!WfUtils.isNotEmpty(validateOp)) {
					return isSaveBillSuccess;
				}
				boolean onlyValidate = billSetting.isOnlyValidate();
				if (onlyValidate) {
					variables.put("onlyvalidate", String.valueOf(true));
				}
				try {
					// 扩展点类名（扩展点Id）
					if (ExternalInterfaceUtil.isValidValue(validateOp)) {
						// 基于单据主键查询当前单据数据后执行扩展点校验
						DynamicObject billInfo = BusinessDataServiceHelper.loadSingle(businessKey, entityNumber);
						return ExternalInterfaceUtil.invokeValidateExtItf(billInfo, validateOp);
					}
					// 提交，拒绝等操作
					variables.put("ignoreIdempotent", String.valueOf(true));
					// Operations run with ignoreIdempotent set; this branch reports true once
					// every non-empty operation has run.
					String[] operations = validateOp.split(",");
					for (String singleOp : operations) {
						String trimOp = singleOp.trim();
						if (!WfUtils.isEmpty(trimOp)) {
							ApprovalPluginUtil.executeOperateAndValidate(trimOp, entityNumber, businessKey,
									variables);
						}
					}
					return true;
				} finally {
					if (onlyValidate) {
						variables.remove("onlyvalidate");
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return isSaveBillSuccess;
	}

	/**
	 * 执行扩展点或者单据操作
	 * 
	 * @param entityNumber
	 * @param businessKey
	 * @param billPageId
	 * @param extItfValue
	 * @param variable
	 * @return
	 */
	private boolean invokeValidate(final String entityNumber, String businessKey, String billPageId,
			String extItfValue, Map<String, String> variable) {
		// 扩展点类名（扩展点Id）
		if (ExternalInterfaceUtil.isValidValue(extItfValue)) {
			// For an extension point, the live bill data of the embedded page is used so unsaved
			// edits are validated. Any failure reaching that view is logged and the stored bill is
			// loaded instead. Other values are run as bill operations.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("wfBillPageId", billPageId);
			DynamicObject billInfo = null;
			try {
				// 0.通过模型获取单据当前数据
				IFormView view = SessionManager.getCurrent().getView(billPageId);
				billInfo = view.getModel().getDataEntity(true);
			} catch (Exception e) {
				logger.warn(e);
				// 1.基于传入ID查询当前单据数据
				billInfo = BusinessDataServiceHelper.loadSingle(businessKey, entityNumber);
			}
			return ExternalInterfaceUtil.invokeValidateExtItf(billInfo, extItfValue, params);
		}
		// 提交，拒绝等操作
		return doBillOperation(extItfValue, variable);
	}

	/**
	 * 执行业务处理操作
	 * 
	 * @param operation
	 * @param variable
	 * @return
	 */
	protected Boolean doBillOperation(String operation, final Map<String, String> variable) {
		try {
			// Runs outside the ignore-warning scene, so a cached warning confirmation for this
			// operation is applied.
			Object result = invokeBillOperation(operation, variable, getPageCache().get(ApprovalPageTpl.ENTITYNUMBER),
					getPageCache().get(ApprovalPageTpl.BUSINESSKEY), false);
			boolean onlyValidate = String.valueOf(true).equals(variable.get("onlyvalidate"));
			// In validate-only mode the result is judged without writing the business-operation
			// log.
			if (onlyValidate) {
				return ApprovalPluginUtil.getResultForBillOperationOnlyValidate(result, operation, this.getView(),
						this.getClass().getTypeName());
			}
			// 记录执行业务操作日志
			WfUtils.addOpLog("wf_task", "executeBusinessLogic", new MultiLangEnumBridge("执行业务操作",
					"ApprovalPluginNew_17", "bos-wf-formplugin"), new MultiLangEnumBridge(
							"操作成功。", "ApprovalPageTpl_3", "bos-wf-formplugin"));
			return ApprovalPluginUtil.getResultForBillOperation(result, operation, this.getView(),
					this.getClass().getTypeName());
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 审批终止
	 * 
	 * @param decOptionNumber
	 *            决策项编码
	 * @param auditMessage
	 *            审批意见
	 * @param variables
	 *            完成任务的参数
	 * @param taskId
	 *            任务实例id
	 */
	protected void terminateTask(String decOptionNumber, String auditMessage, Map<String, Object> variables,
			Long taskId) {
		// Terminate is a completion tagged with dynType "auditAbort", under the same lock and
		// checks as approval.
		if (variables == null) {
			variables = new HashMap<>();
		}
		variables.put("dynType", "auditAbort");
		this.agreeTask(decOptionNumber, auditMessage, variables, taskId);

	}

	/**
	 * 审批拒绝
	 * 
	 * @param decisionNumber
	 *            决策项编码
	 * @param auditMessage
	 *            审批意见
	 * @param nextNodeId
	 *            驳回去向节点
	 * @param variables
	 *            完成任务的参数
	 * @param taskId
	 *            任务实例id
	 */
	protected void rejectTask(String decisionNumber, String auditMessage, String nextNodeId,
			Map<String, Object> variables, Long taskId) {
		// Reject is a completion tagged "dynReject", with the target node added only when one is
		// given.
		if (variables == null) {
			variables = new HashMap<>();
		}
		if (WfUtils.isNotEmpty(nextNodeId)) {
			variables.put("nextNodeId", nextNodeId);
		}
		variables.put("dynType", "dynReject");
		agreeTask(decisionNumber, auditMessage, variables, taskId);
	}

	/**
	 * Builds and saves a comment whose result is always a reject, with the given result name and
	 * message, from the current user.
	 */
	protected void addComment(Long taskId, String resultName, String commentMessage) {
		IWorkflowService service = kd.bos.service.ServiceFactory.getService(IWorkflowService.class);
		Comment comment = service.createNewComment();
		comment.setUserId(Long.valueOf(RequestContext.get().getUserId()));
		comment.setTaskId(taskId);
		comment.setTime(WfUtils.now());
		comment.setAssignee(new LocaleString(RequestContext.get().getUserName()));
		comment.setResultName(new LocaleString(resultName));
		comment.setMessage(new LocaleString(commentMessage));
		comment.setResultNumber("Reject");
		comment.setDecisionType("reject");
		service.addComment(comment);
	}

	/**
	 * 添加审批意见
	 * 
	 * @param taskId
	 *            任务实例id
	 * @param decisionNumber
	 *            决策项编码
	 * @param commentMessage
	 *            任务意见
	 */
	protected void addCommentByDecisionNumber(Long taskId, String decisionNumber, String commentMessage) {
		// 添加审批意见
		IWorkflowService service = kd.bos.service.ServiceFactory.getService(IWorkflowService.class);
		// Uses the current node's option for the decision number as result name, number and type;
		// the option must exist.
		Comment comment = service.createNewComment();
		comment.setUserId(Long.valueOf(RequestContext.get().getUserId()));
		comment.setTaskId(taskId);
		comment.setTime(WfUtils.now());
		comment.setAssignee(new LocaleString(RequestContext.get().getUserName()));
		comment.setMessage(new LocaleString(commentMessage));

		AuditTask auditTask = getAuditTaskElements();

		DecisionOption op = getDecisionOption(auditTask, decisionNumber);

		comment.setResultName(new LocaleString(op.getName()));
		comment.setResultNumber(op.getNumber());
		comment.setDecisionType(op.getAuditType());

		service.addComment(comment);
	}

	/**
	 * 获得可指定参与者的范围，根据当前单据流转规则计算（包含节点指定情景下的预计算）
	 * 
	 * @return
	 */
	public Map<String, String> getPersonRangeForAllowNextPerson(String taskDefinitionKey) {
		// Computes the range of participants that may be assigned for the given node, using the
		// live task execution. The removed key is the node-specific list, e.g. node "n1" drops
		// "btnAllowNextPerson_allow_list_newn1". Returns null when the execution is missing.
		Map<String, String> personRangeMap = null;
		IPageCache pageCache = getApprovalPageCache();
		if (null != pageCache) {
			Long processDefinitionId = Long.parseLong(pageCache.get(PROCESSDEFINITIONID));
			Long processInstanceId = Long.parseLong(pageCache.get(PROCESSINSTANCEID));
			UserTask element = ParticipantRangeUtil.getFlowElement(processDefinitionId, processInstanceId,
					taskDefinitionKey, null);
			WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
			VariableScope taskExecution = wfService.getTaskService()
					.getTaskExecutionById(Long.parseLong(pageCache.get(TASKID)));
			if (null != taskExecution) {
				personRangeMap = ParticipantRangeUtil.setPageCacheForAllowNextPerson(element, taskExecution,
						taskDefinitionKey, pageCache.get(BUSINESSKEY));
				if (WfUtils.isNotEmptyForMap(personRangeMap)) {
					personRangeMap.remove("btnAllowNextPerson_allow_list_new" + taskDefinitionKey);
				}
			}
		}
		return personRangeMap;
	}

	/**
	 * 获取审批要点信息
	 * 
	 * @return
	 */
	public List<AuditPointInstanceEntity> getAuditPoint() {

		// Loads the task's audit point instances when the current audit node has a matched audit
		// point model. Automatic checks flagged immediate are re-evaluated and saved, except on
		// pages opened from the handled list. Other check types are returned as stored.
		List<AuditPointInstanceEntity> auditPointIntances = null;

		IPageCache pageCache = getApprovalPageCache();
		if (null != pageCache) {

			String taskIdStr = pageCache.get(ApprovalPageTpl.TASKID);
			if (WfUtils.isNotEmpty(taskIdStr)) {
				Long taskId = Long.valueOf(taskIdStr);

				AuditTask auditTask = getAuditTaskElements();
				if (null != auditTask) {
					AuditPointModel auditPointModel = auditTask.getAuditPointModel();
					if (auditPointModel != null && auditPointModel.isAuditPointWhenMatch()) {
						WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
						auditPointIntances = wfService.getTaskService().getAuditPointInstancesByTaskId(taskId);
						if (WfUtils.isNotEmptyForCollection(auditPointIntances)) {
							for (AuditPointInstanceEntity auditPointIntance : auditPointIntances) {
								String type = auditPointIntance.getType();
								ILocaleString description = auditPointIntance.getDescription();

								// A null type is treated as the empty string so the switch cannot
								// fail.
								switch (type == null ? "" : type) {
								case "automaticchecks":
									ILocaleString failedReason = auditPointIntance.getFailedReason();
									String checkResult = auditPointIntance.getCheckResult();

									boolean isImmediately = auditPointIntance.isImmediately();
									// 立即执行且非已处理场景时重新计算检查结果
									if (isImmediately && !Boolean.parseBoolean(pageCache.get(ApprovalPageTpl.FROMHISTORY))) {
										// 重新解析描述和失败信息，TRUE=验证通过
										TaskEntity taskEntity = (TaskEntity) wfService.getTaskService().getTask(taskId);
										// 任务
										RepositoryService service = wfService.getRepositoryService();
										// Rule evaluation uses the condition key for the audit
										// point of this node.
										String key = ConditionUtil.getConInstKey(auditTask.getNumber(),
												"auditPoint");
										Map<String, Object> resultAndFailedReason = service
												.calculateAuditPointCheckResult(auditPointIntance.getBusinessRule(), taskEntity,
														key);
										Boolean isPassed = (Boolean) resultAndFailedReason
												.get("isPassed");
										String exceptionMessage = (String) resultAndFailedReason.get("failedReason");
										AuditPointInstanceEntity auditPointInstanceEntity = (AuditPointInstanceEntity) service
												.findEntityById(auditPointIntance.getId(),
														"wf_auditpointinstance");
										// The result map must carry a Boolean "isPassed", which
										// selects the APPROVE or FAILED result number.
										if (isPassed) {
											checkResult = AuditPointCheckResult.APPROVE.getNumber();
											auditPointInstanceEntity.setCheckResult(checkResult);
										} else {
											checkResult = AuditPointCheckResult.FAILED.getNumber();
											auditPointInstanceEntity.setCheckResult(checkResult);

											// 有异常信息时显示后台异常信息
											if (!WfUtils.isEmpty(exceptionMessage)) {
												// 存库字段最大2000
												if (exceptionMessage.length() > 2000) {
													// Reasons longer than 2000 chars are cut to their
													// first 1999, e.g. a 2500-char message keeps 1999.
													exceptionMessage = exceptionMessage.substring(0, 1999);
												}
												failedReason = WfUtils.getMultiLangValue(exceptionMessage);
												auditPointInstanceEntity.setFailedReason(failedReason);
											} else {
												// Without a service message, the failure expression
												// is parsed per language and written into the reason
												// object, with the same 1999-character cut.
												ILocaleString failedReasonExpression = auditPointInstanceEntity
														.getFailedReasonExpression();
												if (WfUtils.isNotEmpty(failedReasonExpression)) {
													for (String langKey : failedReasonExpression.keySet()) {
														String failedReasonParsed = service.getBillExpressionParsedValue(
																taskEntity.getBusinessKey(),
																taskEntity.getEntityNumber(),
																failedReasonExpression.get(langKey),
																taskEntity);
														if (failedReasonParsed.length() > 2000) {
															failedReasonParsed = failedReasonParsed.substring(0, 1999);
														}
														failedReason.setItem(langKey, failedReasonParsed);
													}
													auditPointInstanceEntity.setFailedReason(failedReason);
												}
											}
										}
										ILocaleString descriptionExpression = auditPointIntance.getDescriptionExpression();
										if (WfUtils.isNotEmpty(descriptionExpression)) {
											for (String langKey : descriptionExpression.keySet()) {
												String descriptionParsed = service.getBillExpressionParsedValue(
														taskEntity.getBusinessKey(),
														taskEntity.getEntityNumber(),
														descriptionExpression
																.get(langKey),
														taskEntity);
												// Parsed descriptions over 510 chars keep their
												// first 509.
												if (descriptionParsed.length() > 510) {
													descriptionParsed = descriptionParsed.substring(0, 509);
												}
												description.setItem(langKey, descriptionParsed);
											}
											auditPointInstanceEntity.setDescription(description);
										}
										// Result, reason and description changes are persisted
										// before moving to the next instance.
										service.saveOrUpdateEntity(auditPointInstanceEntity);
										auditPointIntance = auditPointInstanceEntity;
									}
									break;
								case "manualchecks":
								case "textreminder":
								case "":
								default:
									break;
								}
							}
						}
					}
				}
			}
		}
		return auditPointIntances;
	}

	protected void showClosePage(String message) {
		// Decides how to leave the page after an operation. The message defaults to "operation
		// succeeded" unless "isClose" is "true". A closeWin request closes normally, the shared
		// close-after-submit helper may handle it, and otherwise the view-style exit is used for
		// yzj, the email view, or the "wl" channel.
		FormShowParameter parameter = this.getView().getFormShowParameter();
		// isClose 为true 无更新信息，不显示信息
		String isCloseStr = this.getPageCache().get("isClose");
		boolean isClose = (!WfUtils.isEmpty(isCloseStr)) && Boolean.parseBoolean(isCloseStr);

		if (null == message && !isClose) {
			message = ResManager.loadKDString("操作成功。", "ApprovalPagePluginNew_24", "bos-wf-formplugin");
		}
		// 关闭自己页面 这里不用包括移动端
		if (ApprovalPluginUtil.isExpectValueFromParams(this.getView().getFormShowParameter().getCustomParams(),
				"closeType", "closeWin")) {
			showClosePageNormal(message);
			return;
		}
		boolean success = ApprovalPluginUtil.executeClosePageAfterSubmitTask(
				Boolean.parseBoolean(getPageCache().get(ApprovalPageTpl.PCSHOW)), this.getView());
		if (success) {
			return;
		}

		// 管理员查阅
		Object opParamYzj = parameter.getCustomParam("fromyzj");
		Object opParamEmail = parameter.getCustomParam("ado");
		boolean isTaskExist = !WfUtils.isEmpty(getPageCache()
				.get("isTaskExist"))
				&& Boolean.parseBoolean(getPageCache().get("isTaskExist"));

		if (WfUtils.isNotEmptyString(opParamYzj)
				|| ((WfUtils.isNotEmptyString(opParamEmail) && ("view".equals(opParamEmail)) && isTaskExist))
				|| isFromExpectedChannel("wl")) {
			showClosePageForView(message);
		} else {
			showClosePageNormal(message);
		}
	}

	protected void showAfterSubmitClosePage(String message) {
		// Same as showClosePage, plus the close-after-submit configuration, which forces closeWin
		// and a normal close. The view-style exit checks the "wxqyh" channel instead of "wl".
		FormShowParameter parameter = this.getView().getFormShowParameter();
		// isClose 为true 无更新信息，不显示信息
		String isCloseStr = this.getPageCache().get("isClose");
		boolean isClose = (!WfUtils.isEmpty(isCloseStr)) && Boolean.parseBoolean(isCloseStr);

		if (null == message && !isClose) {
			message = ResManager.loadKDString("操作成功。", "ApprovalPagePluginNew_24", "bos-wf-formplugin");
		}
		// 关闭自己页面 这里不用包括移动端
		if (ApprovalPluginUtil.isExpectValueFromParams(this.getView().getFormShowParameter().getCustomParams(),
				"closeType", "closeWin")) {
			showClosePageNormal(message);
			return;
		}
		boolean success = ApprovalPluginUtil.executeClosePageAfterSubmitTask(
				Boolean.parseBoolean(getPageCache().get(ApprovalPageTpl.PCSHOW)), this.getView());
		if (success) {
			return;
		}

		// 管理员查阅
		Object opParamYzj = parameter.getCustomParam("fromyzj");
		Object opParamEmail = parameter.getCustomParam("ado");
		boolean isTaskExist = !WfUtils.isEmpty(getPageCache().get(
				"isTaskExist"))
				&& Boolean.parseBoolean(getPageCache().get("isTaskExist"));

		boolean closePageAfterSubmitTask = WfConfigurationUtil.getClosePageAfterSubmitTask();
		if (closePageAfterSubmitTask) {
			parameter.setCustomParam("closeType", "closeWin");
			showClosePageNormal(message);
		} else if (WfUtils.isNotEmptyString(opParamYzj)
				|| ((WfUtils.isNotEmptyString(opParamEmail) && ("view".equals(opParamEmail)) && isTaskExist))
				|| isFromExpectedChannel("wxqyh")) {
			showClosePageForView(message);
		} else {
			showClosePageNormal(message);
		}
	}

	/**
	 * 是否从指定渠道打开
	 * 
	 * @param channel
	 *            wl：YZJ wxqyh:企业微信
	 * @return
	 */
	protected boolean isFromExpectedChannel(String channel) {
		// Compares the "apptype" custom parameter with the channel text; false when there are no
		// custom parameters or the value is empty.
		FormShowParameter parameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = parameter.getCustomParams();
		if (WfUtils.isNotEmptyForMap(customParams)) {
			Object customParamValue = customParams.get("apptype");
			return WfUtils.isNotEmptyString(customParamValue) && StringUtils.equals(channel, customParamValue.toString());
		}
		return false;
	}

	/**
	 * 审批页面的提示
	 * 
	 * @param message
	 *            提示信息
	 */
	protected void showClosePageForView(String message) {
		// Keeps the page open: the message is cached and the progress bar control is shown and
		// started.
		this.getPageCache().put(SUCCESSMSG, message);
		this.getView().setVisible(Boolean.TRUE, new String[] { KEY_PROGRESSBAR });
		ProgressBar progressBar = (ProgressBar) this.getView().getControl(KEY_PROGRESSBAR);
		if (null != progressBar) {
			progressBar.start();
		}
	}

	/**
	 * 审批提交后关闭审批页面
	 * PC端关闭浏览器窗口或应用内页面，否则通知父页面后关闭当前页面
	 */
	protected void showClosePageNormal(String message) {
		// With a device parameter, PC plus closeWin shows the message and closes the window. A
		// specific user-agent marker selects the client API command, otherwise the browser window
		// is closed. Other devices use the view-style exit. Without a device, the message center
		// parent is notified, the model is marked clean and the page closes.
		FormShowParameter parameter = this.getView().getFormShowParameter();
		Object device = parameter.getCustomParam(DEVICE);
		if (null != device) {
			// 关闭网页类型
			String closeType = (String) parameter.getCustomParam("closeType");
			if ("pc".equalsIgnoreCase(device.toString())
					&& "closeWin".equalsIgnoreCase(closeType)) {
				if (WfUtils.isNotEmpty(message)) {
					this.getView().showSuccessNotification(message);
				}
				// 适配APP内页面
				String userAgent = RequestContext.get().getUserAgent();
				if (StringUtils.isNotBlank(userAgent) && userAgent.contains("Qing/")) {
					// 客户端调用
					HashMap<String, Object> map = new HashMap<>();
					map.put("method", "closeWebView");
					map.put("args", new HashMap<>());
					this.getView().executeClientCommand("callAPPApi", new Object[]{map});
				} else {
					ApprovalPluginUtil.closeExploreWindow(this.getView());
				}
			} else {
				showClosePageForView(message);
			}
		} else {
			if (WfUtils.isNotEmpty(message)) {
				String parentFormId = this.getView().getFormShowParameter().getParentFormId();
				if ("wf_msg_center".equals(parentFormId)) {
					IFormView parentView = this.getView().getParentView();
					if (null != parentView) {
						parentView.showSuccessNotification(message);
						this.getView().sendFormAction(parentView);
					}
				}
			}
			this.getModel().setDataChanged(false);
			this.getPageCache().put("approvalScene", "true");
			this.getView().close();
		}
	}

	/**
	 * 判断当前人员是否可维护处理意见和附件
	 * 
	 * @return true 可以添加
	 */
	protected boolean canDoOperation(String entityName, boolean isShowTips) {
		// Checks whether the current user is a participant or coordinator of the cached task; a
		// missing task id is passed as null.
		String taskId = getPageCache().get(ApprovalPageTpl.TASKID);
		boolean isParticipant = CoordinateRecordUtil.isParticipant(WfUtils.isEmpty(taskId) ? null
				: Long.valueOf(taskId), RequestContext.get().getUserId(),
				new String[] { "participant", "coordinate" },
				entityName);
		if (!isParticipant && isShowTips) {
			this.getView().showTipNotification(WFMultiLangConstants.getIsNotTaskParticipant());
		}
		return isParticipant;
	}

	/**
	 * 添加决策项相关审批信息
	 * 
	 * @param params
	 *            完成任务的参数
	 * @param op
	 *            决策项对象
	 */
	protected void addAuditInfo(String auditMessage, Map<String, Object> params, DecisionOption op) {
		// Fills the decision details: number, localized name (looked up by node and option id in
		// the instance, falling back to the option name), type, scene, message and current node.
		// apptype and device come from the cached form show parameter, which must hold a
		// CustomParams map.
		params.put("auditNumber", op.getNumber());// 决策项
		// 带入决策项名称支持多语
		Object decisionName = null;
		AuditTask auditTask = this.getAuditTaskElements();
		if (null != auditTask) {
			// 获得多语存储的字段key
			String multiKey = BpmnModelUtil.getDecisionNameMultiKey(auditTask.getId(), op.getId());
			IPageCache pageCache = this.getApprovalPageCache();
			if (null != pageCache) {
				Long processInstanceId = WfUtils.normalizeId(pageCache.get(PROCESSINSTANCEID));
				// 获得按语言存储的对应值
				decisionName = BpmnModelUtil.getMultiLangFieldValue(processInstanceId, multiKey, op.getName());
			}
		}
		if (null == decisionName) {
			// 否则从配置拿到
			decisionName = op.getName();
		}

		params.put("auditName", decisionName);
		params.put("auditType", op.getAuditType());// 决策项类型

		params.put("decisionscene", op.getDecisionScene());// 决策项场景
		Object auditMessageVariables = params.get("auditMessage");
		if (!(auditMessageVariables instanceof ILocaleString)) {
			// 审批意见不传递国际化对象，由后台存储时根据当前语言处理
			params.put("auditMessage", auditMessage);
		}
		// 当前节点
		params.put("CURNODE", this.getPageCache().get("CURNODE"));
		String formShowParameter = this.getPageCache().get(FORMSHOWPARAMETER);
		@SuppressWarnings("unchecked")
		Map<String, Map<String, String>> mapData = (Map<String, Map<String, String>>) SerializationUtils
				.fromJsonString(formShowParameter, Map.class);
		Object apptype = mapData.get(CUSTOMPARAMS).get(APPTYPE);
		String device = mapData.get(CUSTOMPARAMS).get(DEVICE);
		params.put(APPTYPE, apptype);
		params.put(DEVICE, device);
	}

	/**
	 * 添加附件相关参数
	 * 
	 * @param attachmentKey
	 * @param variables
	 */
	protected void addAttachment(String attachmentKey, Map<String, Object> variables) {
		// Adds "procAttachInfos" only when a control key is given and it yields attachments.
		if (WfUtils.isNotEmpty(attachmentKey)) {
			List<Map<String, Object>> procAttachInfos = getAttachmentInfos(attachmentKey);
			// 处理下附件
			if (WfUtils.isNotEmptyForCollection(procAttachInfos)) {
				variables.put("procAttachInfos", SerializationUtils.toJsonString(procAttachInfos));
			}
		}
	}

	/**
	 * 添加决策项的动态参与者信息
	 * 
	 * @param dynamicParticipateModels
	 * @param variables
	 */
	public void addDynParticipant(List<DynamicParticipateModel> dynamicParticipateModels,
			Map<String, Object> variables) {
		// Example: node "n1" with users [1, null, 2] gives {"nodeId":"n1","userIds":"1,2"}. Models
		// with no non-empty user ids are dropped, and "dynParticipant" is set only when at least
		// one remains.
		if (WfUtils.isNotEmptyForCollection(dynamicParticipateModels)) {
			List<Map<String, String>> dynParticipantList = new ArrayList<Map<String, String>>(
					dynamicParticipateModels.size());
			Map<String, String> dynParticipantMap = null;
			StringBuilder userIdSb = null;
			List<Object> userIds = null;
			for (DynamicParticipateModel model : dynamicParticipateModels) {
				userIdSb = new StringBuilder();
				userIds = model.getUserIds();
				// 这里需要过滤掉空的节点信息
				if (WfUtils.isNotEmptyForCollection(userIds)) {
					for (Object userId : userIds) {
						if (WfUtils.isNotEmptyString(userId)) {
							userIdSb.append(userId).append(",");
						}
					}
				}
				if (WfUtils.isNotEmptyString(userIdSb)) {
					dynParticipantMap = new HashMap<String, String>(1);
					dynParticipantMap.put("nodeId", model.getNodeId());
					dynParticipantMap.put("userIds", userIdSb.substring(0, userIdSb.length() - 1));
					dynParticipantList.add(dynParticipantMap);
				}
			}
			if (WfUtils.isNotEmptyForCollection(dynParticipantList)) {
				variables.put("dynParticipant", SerializationUtils.toJsonString(dynParticipantList));
			}
		}
	}

	/**
	 * 完成时，添加紧急或者重要
	 * 
	 * @param level
	 * @param nodeIds
	 * @param variables
	 */
	protected void addPriorityForCompleteTask(String level, List<String> nodeIds, Map<String, Object> variables) {
		// Example: URGENCY with nodes [a,b] gives
		// {"a":{"priority":"urgency"},"b":{"priority":"urgency"}}, with the same detail map shared
		// by every node. Unknown levels or no nodes add nothing.
		String l = null;
		if (ApprovalPageTpl.URGENCY.equals(level)) {
			l = "urgency";
		} else if (ApprovalPageTpl.IMPORTANT.equals(level)) {
			l = "important";
		}
		if (l != null && WfUtils.isNotEmptyForCollection(nodeIds)) {
			Map<String, Object> nodeInfoDetail = new HashMap<String, Object>(1);
			nodeInfoDetail.put("priority", l);
			Map<String, Object> dynNodeInfo = new HashMap<String, Object>(nodeIds.size());
			for (String nodeId : nodeIds) {
				dynNodeInfo.put(nodeId, nodeInfoDetail);
			}
			if (WfUtils.isNotEmptyForMap(dynNodeInfo)) {
				variables.put("dynNodeInfo", SerializationUtils.toJsonString(dynNodeInfo));
			}
		}
	}

	/**
	 * Unlike the completion variant, an unknown level still writes a null "priority" entry.
	 */
	protected void addPriorityForOperate(String level, Map<String, Object> variables) {
		String taskLevel = null;
		if (ApprovalPageTpl.URGENCY.equals(level)) {
			taskLevel = "urgency";
		} else if (ApprovalPageTpl.IMPORTANT.equals(level)) {
			taskLevel = "important";
		}
		variables.put("priority", taskLevel);
	}

	protected void addModifyPerson(Map<String, Object> variables) {
		// Converts the cached selection, e.g. {"n1":["1","2"]} becomes
		// [{"nodeId":"n1","userIds":"1,2"}], and writes it as "dynParticipant". It replaces any
		// value addDynParticipant put there, so call order decides which one is kept.
		String participantVariable = getPageCache().get(ApprovalPageTpl.MODIFYPERSON_PARTICIPANTVARIABLE);
		if (StringUtils.isNotBlank(participantVariable)) {
			@SuppressWarnings("unchecked")
			Map<String, List<String>> selectRowInfo = (Map<String, List<String>>) SerializationUtils
					.fromJsonString(participantVariable, Map.class);

			List<Map<String, String>> returnInfo = new ArrayList<Map<String, String>>(selectRowInfo.size());

			for (Map.Entry<String, List<String>> entry : selectRowInfo.entrySet()) {
				Map<String, String> map = new HashMap<String, String>();
				StringBuilder userIdBuilder = new StringBuilder();
				String nodeId = entry.getKey();
				List<String> userIds = entry.getValue();
				for (String userId : userIds) {
					userIdBuilder.append(userId);
					userIdBuilder.append(',');
				}
				map.put("nodeId", nodeId);
				map.put("userIds", userIdBuilder.substring(0, userIdBuilder.length() - 1));

				returnInfo.add(map);
			}

			if (0 != returnInfo.size()) {
				variables.put("dynParticipant", SerializationUtils.toJsonString(returnInfo));
			}
		}
	}

	/**
	 * 任务不能被加签和转办的提示信息
	 * 
	 * @return
	 */
	public String getTaskNotExistInfo() {
		// Reads the cached reason and lets ApprovalPluginUtil turn it into the message text.
		return ApprovalPluginUtil.getTaskNotExistInfo(getPageCache().get(TASKNOTEXISTREASON));
	}

	/**
	 * Opens any form with rights forced on and the license check skipped, the same flags the
	 * embedded pages get.
	 */
	public void showForm(FormShowParameter parameter) {
		// 所有限制应用都可以查看
		parameter.setHasRight(true);
		// 去license时，待办跳表单页面时，不需要校验该参数
		parameter.getCustomParams().put("isIgnoreLicense", Boolean.TRUE);
		this.getView().showForm(parameter);
	}

	/**
	 * Overwrites any existing reject target in the variables.
	 */
	public void addRejectNodeIdForCompleteTask(String nextNodeId, Map<String, Object> variables) {
		variables.put("nextNodeId", nextNodeId);
	}

	/**
	 * 获得参数-审批页面标识
	 */
	public abstract String getApprovalPageId();

	/**
	 * Page id of the embedded bill view; bill operations, their results and validations are sent
	 * to this page.
	 */
	public abstract String getBillPageId();

	/**
	 * Drives PC vs mobile choices such as the handle parameter and insight tab keys.
	 */
	public abstract boolean isPCShow();

	/**
	 * Dispatches on the exact runtime class name, so subclasses of these event types fall to the
	 * default and are ignored. Before-submit handling is skipped once the event is cancelled.
	 */
	@Override
	public void customEvent(CustomEventArgs e) {
		if (e == null) {
			return;
		}
		switch (e.getClass().toString()) {
		/**
		 * 审批意见弹出后执行的方法
		 */
		case "class kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent":
			afterCreatNewDataForApprovalCustomEvent((AfterCreatNewDataForApprovalCustomEvent) e);
			break;
		/**
		 * 审批协作弹出后执行的方法
		 */
		case "class kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForCoordinateCustomEvent":
			afterCreatNewDataForCoordinateCustomEvent((AfterCreatNewDataForCoordinateCustomEvent) e);
			break;
		/**
		 * 提交前执行的方法
		 */
		case "class kd.bos.workflow.taskcenter.plugin.udlayout.entity.BeforeSubmitCustomEvent":
			BeforeSubmitCustomEvent event = (BeforeSubmitCustomEvent) e;
			if (!event.isCancel()) {
				beforeSubmitCustomEvent(event);
			}
			break;
		// 提交后执行方法
		case "class kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterSubmitCustomEvent":
			afterSubmitCustomEvent((AfterSubmitCustomEvent) e);
			break;
		/**
		 * 已处理意见弹出后执行的方法
		 */
		case "class kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForHandledCustomEvent":
			afterCreatNewDataForHandledApprovalCustomEvent((AfterCreatNewDataForHandledCustomEvent) e);
			break;
		default:
			break;
		}
	}

	/**
	 * Each accessor fetches the workflow service anew and returns its sub-service; none is cached
	 * on the plugin.
	 */
	protected RepositoryService getRepositoryService() {
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		return wfService.getRepositoryService();
	}

	protected HistoryService getHistoryService() {
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		return wfService.getHistoryService();
	}

	protected TaskService getTaskService() {
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		return wfService.getTaskService();
	}

	/**
	 * 获得下一节点
	 * 
	 * @param nextNodeMap
	 * @param taskId
	 * @return
	 */
	public String getNextNodeText(Map<String, Object> nextNodeMap, long taskId) {
		// No FlowElement gives the "pending (no next node)" text, and a non-audit node gives just
		// its name plus ";". An audit node lists its users formatted by the participant display
		// setting, e.g. "Manager：A,B; ", or "Manager ; " when no names resolve.
		Object nextNodeObject = nextNodeMap.get(NEXTNODE);
		if (!(nextNodeObject instanceof FlowElement)) {
			return ResManager.loadKDString("待定（无下一步节点）", "AbstractApprovalPageUDPlugin_4", "bos-wf-formplugin");
		}
		FlowElement flowElement = (FlowElement) nextNodeObject;
		String type = flowElement.getType();
		// 当前节点为审批类节点
		if (WfUtils.isAuditTypeNode(type)) {
			UserTask nextNode = (UserTask) nextNodeMap.get(NEXTNODE);
			StringBuilder nextNodeText = new StringBuilder();
			DynamicObjectCollection users = (DynamicObjectCollection) nextNodeMap.get("users");
			// 后续节点为审批类节点 获取所有人员,预览人员名称格式
			ParticipatantModel participant = nextNode.getParticipant();
			String displayInfoStr = "";
			if (participant != null) {
				displayInfoStr = participant.getDisplayInfo();
			}
			// 查询当前任务执行
			VariableScope execution = getTaskService().getTaskExecutionById(taskId);
			Task task = getTaskService().getTask(taskId);
			ILocaleString displayInfo = new LocaleString();
			// The display format is looked up under the current task's key, e.g.
			// "node1.participant.displayInfo", falling back to the raw display text.
			if (WfUtils.isNotEmpty(displayInfoStr)) {
				displayInfo = BpmnModelUtil.getMultiLangFieldValue(task.getProcessInstanceId(),
						String.format("%s.participant.displayInfo", task.getTaskDefinitionKey()),
						displayInfoStr);
			}
			// 按参与人显示格式拼装下一节点参与人
			if (users != null && !users.isEmpty()) {
				List<Long> userIdList = new LinkedList<Long>();
				for (DynamicObject user : users) {
					userIdList.add(user.getLong("id"));
				}
				nextNodeText = getNextNodeText(displayInfo, execution, userIdList);
			}
			return WfUtils.isEmpty(nextNodeText.toString()) ? nextNode.getName() + " ; "
					: nextNode.getName() + "："
							+ nextNodeText.substring(0, nextNodeText.length()
									- 1)
							+ "; ";
		} else {
			return flowElement.getName() + ";";
		}
	}

	/**
	 * 获得下一节点的显示值
	 * 
	 * @param displayInfo
	 * @param execution
	 * @param userIdList
	 * @return
	 */
	protected StringBuilder getNextNodeText(ILocaleString displayInfo, VariableScope execution,
			List<Long> userIdList) {
		// Loads the users by id. With position pre-computation disabled, plain names are joined
		// with '、'. Otherwise the repository formats each user through the display expression and
		// entries are joined with ','. The trailing separator is left for the caller to remove.
		StringBuilder nextNodeText = new StringBuilder();

		String entitynumber = this.getPageCache().get("entitynumber");
		String businesskey = this.getPageCache().get("businesskey");

		// 查询所有参与者明细
		DynamicObject[] usersArray = BusinessDataServiceHelper.load("bos_user",
				"id,name,entryentity.position,entryentity.dpt,simplepinyin,fullpinyin,number,usertype,phone,email,username",
				new QFilter[] { new QFilter("id", "in", userIdList) });

		DynamicObjectCollection users = new DynamicObjectCollection();
		Collections.addAll(users, usersArray);

		// 关闭参与人职位预计算时仅显示名称
		if (WfConfigurationUtil.disablePreComputeParticipantPosition()) {
			if (WfUtils.isNotEmptyForCollection(users)) {
				for (DynamicObject user : usersArray) {
					nextNodeText.append(user.get("name")).append('、');
				}
			}
		} else {
			WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
			RepositoryService repositoryService = wfService.getRepositoryService();
			// 使用流程变量批量转换用户的名称
			Map<Long, ILocaleString> expressionMap = repositoryService.getParticipantDisplayValue(users, execution,
					displayInfo, entitynumber, businesskey);

			for (Iterator<Map.Entry<Long, ILocaleString>> iterator = expressionMap.entrySet()
					.iterator(); iterator.hasNext();) {
				Map.Entry<Long, ILocaleString> entry = iterator.next();
				if (WfUtils.isNotEmpty(entry.getValue())) {
					nextNodeText.append(entry.getValue().getLocaleValue())
							.append(',');
				}
			}
		}
		return nextNodeText;
	}

	/**
	 * 获得下一节点的显示值
	 * 
	 * @param displayInfo
	 * @param execution
	 * @param userIdList
	 * @return
	 */
	@Deprecated
	protected StringBuilder getNextNodeText(String displayInfo, VariableScope execution,
			List<Long> userIdList) {

		// Older variant that always formats through the display expression, wrapping the text in a
		// LocaleString.
		StringBuilder nextNodeText = new StringBuilder();

		String entitynumber = this.getPageCache().get("entitynumber");
		String businesskey = this.getPageCache().get("businesskey");
		DynamicObjectCollection userDynamic = QueryServiceHelper.query("bos_user",
				"id,name,entryentity.position,entryentity.dpt,simplepinyin,fullpinyin,"
						+ "number,usertype,phone,email,username",
				new QFilter[] { new QFilter("id", "in", userIdList) });

		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		RepositoryService repositoryService = wfService.getRepositoryService();

		// 使用流程变量批量转换用户的名称
		Map<Long, ILocaleString> expressionMap = repositoryService.getParticipantDisplayValue(userDynamic,
				execution, new LocaleString(displayInfo), entitynumber, businesskey);

		for (Iterator<Map.Entry<Long, ILocaleString>> iterator = expressionMap.entrySet()
				.iterator(); iterator.hasNext();) {
			Map.Entry<Long, ILocaleString> entry = iterator.next();
			if (WfUtils.isNotEmpty(entry.getValue())) {
				nextNodeText.append(entry.getValue().getLocaleValue())
						.append(',');
			}
		}
		return nextNodeText;
	}

	protected List<Map<String, Object>> getAttachmentInfoList(DynamicObjectCollection attachments) {
		// One map per attachment row; the name is included only when the attachment's base data
		// object is loaded.
		List<Map<String, Object>> attachmentInfoList = new ArrayList<Map<String, Object>>();

		for (DynamicObject attachment : attachments) {
			Map<String, Object> procAttachInfo = new HashMap<String, Object>(2);
			Long attachmentId = (Long) attachment.getLong("fbasedataid_id");
			procAttachInfo.put("attachmentId", attachmentId);
			DynamicObject dynamicObject = (DynamicObject) attachment.get("fbasedataid");
			if (dynamicObject != null) {
				ILocaleString attachmentName = dynamicObject.getLocaleString("name");
				procAttachInfo.put("attachmentName", attachmentName);
			}
			attachmentInfoList.add(procAttachInfo);
		}
		return attachmentInfoList;
	}

	/**
	 * @param entityNumber
	 * @param businessKey
	 * @param signOperateCallBackId
	 * @return
	 */
	protected boolean doSignOperate(final String entityNumber, final String businessKey,
			final String signOperateCallBackId) {
		// Runs the signature step for the current audit node on this view; the callback id
		// parameter is not passed on.
		return ApprovalPluginUtil.doSignOperate(getAuditTaskElements(), this.getView(), entityNumber, businessKey);
	}

	public boolean isSignCallBackSucess(final SignCallbackEvent evt) {
		// Lets ApprovalPluginUtil decide from the event and view whether the signature succeeded.
		return ApprovalPluginUtil.isSignCallBackSucess(evt, this.getView());
	}

	/**
	 * 是否手动挂起
	 *
	 * @return
	 */
	protected boolean isManualSuspend() {
		// True only when a state is cached and differs from the active code. A missing entry
		// counts as not suspended here, unlike in getEmbeddedPageParameter.
		boolean isManualSuspend = false;

		String suspensionState = getPageCache().get(ApprovalPageTpl.SUSPENSIONSTATE);
		if (WfUtils.isNotEmpty(suspensionState) && !ManagementConstants.ACTIVE.getStateCode()
				.equals(suspensionState)) {
			isManualSuspend = true;
		}
		return isManualSuspend;
	}

	public void addRejectBackToNodeForCompleteTask(boolean rejectBackToNode, Map<String, Object> variables) {

		// Both flags go into the variables only for audit nodes other than the excluded AuditTask
		// subclass.
		AuditTask auditTask = this.getAuditTaskElements();
		if (null != auditTask && !(auditTask instanceof YunzhijiaTask)) {
			// 驳回时，通用规则也要传参数， 这样校验判断就不要都再放一份了
			variables.put("allowRejectAndGoBack", String.valueOf(auditTask.isAllowRejectAndGoBack()));
			// 只有配置了规则才有效
			variables.put("rejectBackToNode", String.valueOf(rejectBackToNode));
		}
	}

	protected boolean showRejectBackToNode(String auditType, String nextNodeId) {
		// True only when the node allows reject-and-go-back, the decision is reject, both nodes
		// have fork-join models and their fork structures are equal. The node under the cached key
		// must be an AuditTask or missing, since it is cast directly.
		Long processDefinitionId = WfUtils
				.normalizeId(this.getPageCache().get(PROCESSDEFINITIONID));
		Long processInstanceId = WfUtils
				.normalizeId(this.getPageCache().get(PROCESSINSTANCEID));
		String srcNodeId = this.getPageCache().get(TASKDEFINITIONKEY);

		RepositoryService repositoryService = WfUtils.getWfService().getRepositoryService();
		BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinitionId, processInstanceId);
		// 节点配置
		AuditTask auditTask = (AuditTask) bpmnModel.getFlowElement(srcNodeId);
		// 各节点的分支汇聚结构
		Map<String, NodeForkJoinModel> models = bpmnModel.getMainProcess().getForkJoinModels();

		return (null != auditTask && !(auditTask instanceof YunzhijiaTask))
				&& auditTask.isAllowRejectAndGoBack()
				&& "reject".equals(auditType)
				&& srcNodeId != null && nextNodeId != null && models.get(srcNodeId) != null
				&& models.get(nextNodeId) != null
				&& models.get(srcNodeId).getForkStructure()
						.equals(models.get(nextNodeId).getForkStructure());
	}

	/**
	 * @param view
	 * @param form
	 * @param taskService
	 * @param decisionStr
	 * @param scene
	 *            场景 Operation_Switch:非提交和终止
	 *            Operation_Self：自己处理；Operation_Other：委托他人处理
	 * @param nodeType
	 * @return
	 */
	protected Boolean senstiveFieldChangeShowForm(IFormView view, IFormPlugin form, TaskService taskService,
			String decisionStr, String scene, String nodeType) {
		// Delegates to ApprovalPluginUtil with the given view, plugin, task service, decision,
		// scene and node type.
		return ApprovalPluginUtil.senstiveFieldChangeShowForm(view, form, taskService, decisionStr, scene, nodeType);
	}

	protected boolean setCloseSensitiveFieldPageData(Object returnData, IPageCache pageCache) {
		// Delegates to ApprovalPluginUtil, handing it the dialog's return data and the target page
		// cache.
		return ApprovalPluginUtil.setCloseSensitiveFieldPageData(returnData, pageCache);
	}

	/**
	 * 校验审批页面必录项
	 * 
	 * @return
	 */
	public boolean isRequiredValidatorSuccess() {
		// Runs the required-field check against the approval page's view, not this view.
		return ApprovalPluginUtil.isRequiredValidatorSuccess(this.getView().getView(this.getApprovalPageId()), null);
	}

	public static boolean isMustInputForApprovalMsg(final IFormView view, final String controlKey) {
		// Static helper that delegates the must-input check for the approval message control.
		return ApprovalPluginUtil.isMustInputForApprovalMsg(view, controlKey);
	}

	/**
	 * Shared key text for the sensitive-field callback flag.
	 */
	public static final String WFSENSITIVECALLBACKFLAG = "WfSensitiveCallBackFlag";
	
	/**
	 * Shared control key for the custom parameter flex panel.
	 */
	public static final String CUSTOMEPARAMFLEXPANEL="customeparamflexpanel";
	
}
