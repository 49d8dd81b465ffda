/*
 * Runs the workflow approval page on PC and mobile: it resolves the task from the page's open
 * parameters into a TaskHandleContext, flattens task, node and decision data into string entries
 * of the page cache, shows the business bill, and builds next-node and participant rows for each
 * decision. Submission takes a per-task distributed lock, collects variables, fires before-submit
 * events, validates and saves the bill, and completes the task through the task service.
 * Page-cache keys such as taskid, processInstanceId and realFormKey are the shared state, so
 * getTaskHandleContext must fill them before other methods parse them. It also handles transfer,
 * coordinate replies, feedback, chats and extension buttons.
 */
package kd.bos.workflow.taskcenter.plugin;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.stream.Collectors;
import kd.bos.base.BaseShowParameter;
import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.dlock.DLockInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.ClientCallback;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.SignCallbackEvent;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Html;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.SignOperateCallback;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.login.util.ThirdLightAppUtils;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.form.mcontrol.MBarItemAp;
import kd.bos.mservice.form.FormService;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.Pair;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.bpmn.converter.constants.StencilConstants;
import kd.bos.workflow.bpmn.model.AdvAppScheme;
import kd.bos.workflow.bpmn.model.AdvAppSchemeModel;
import kd.bos.workflow.bpmn.model.AllowNextPersonSetting;
import kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.AutoTask;
import kd.bos.workflow.bpmn.model.BillSetting;
import kd.bos.workflow.bpmn.model.BillTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.BtnModel;
import kd.bos.workflow.bpmn.model.CallActivity;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.EndEvent;
import kd.bos.workflow.bpmn.model.ExtendBtn;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.NotifyTask;
import kd.bos.workflow.bpmn.model.ParticipantStrategy;
import kd.bos.workflow.bpmn.model.ParticipatantModel;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.component.ApprovalRecord;
import kd.bos.workflow.component.approvalrecord.ApprovalAttachmentInfo;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.domain.model.NodeForkJoinModel;
import kd.bos.workflow.engine.BillPagePluginUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.delegate.VariableScope;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.bpmn.behavior.TaskBehaviorUtil;
import kd.bos.workflow.engine.impl.calculator.ParticipantRangeUtil;
import kd.bos.workflow.engine.impl.cmd.task.TashHandleParam;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricAttachmentEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricAttachmentEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTaskInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.BillPageAttributeConfigEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.impl.util.DynamicObjectJsonSerializer;
import kd.bos.workflow.engine.impl.util.SignatureUtils;
import kd.bos.workflow.engine.impl.util.TaskHelper;
import kd.bos.workflow.engine.impl.util.ViewFlowchartUtil;
import kd.bos.workflow.engine.msg.util.yzj.YunzhijiaCommonUtil;
import kd.bos.workflow.engine.task.Task;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.TaskUtils;
import kd.bos.workflow.exception.WFBizException;
import kd.bos.workflow.exception.WFBizOperationException;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFObjectNotFoundException;
import kd.bos.workflow.exception.WFTaskException;
import kd.bos.workflow.management.plugin.WFBillSummaryUtil;
import kd.bos.workflow.service.WfJobThreadTruck;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.entity.ApprovalRecordParam;
import kd.bos.workflow.taskcenter.plugin.entity.MobileApprovalRecordParam;
import kd.bos.workflow.taskcenter.plugin.entity.YzjParam;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.BeforeSubmitCustomEvent;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalButtonSettingUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;
import kd.bos.workflow.taskcenter.plugin.util.ShowForm;
import kd.bos.workflow.taskcenter.plugin.util.ShowFormResult;
import kd.bos.workflow.taskcenter.plugin.util.SignServiceUtil;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSetting;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSettingCustomEvent;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeSubmitCustomEventArgs;
import kd.bos.workflow.taskcenter.plugin.validate.NextUserTaskNode;
import kd.bos.workflow.util.WfBOUtil;

/**
 * Plugin base for the approval pages; ApprovalPagePluginNew and ApprovalDealPageMobilePluginNew
 * are tested with instanceof in getSubmitData and getTerminalWay, so those branches depend on the
 * concrete page plugin. It implements SignCallbackLisenter so a SignOperateCallback created during
 * submission can report back to it. Most protected constants name page-cache or control keys, but
 * the methods below often repeat the same text as literals, so renaming a constant does not change
 * those call sites.
 */
@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
public class ApprovalPluginNew extends AbstractWorkflowPlugin implements SignCallbackLisenter {

	private static final long serialVersionUID = -6172489486048136824L;

	// Same text as the apptype custom parameter that isHideYzj, isFromDingDing, isFromWxqyh and
	// getMsgChannelInfo read by literal to tell which client opened the page.
	private static final String APPTYPE = "apptype";

	// Custom parameter read in isHideYzj; the value "100" there keeps the channel panels visible
	// when no apptype was passed.
	private static final String OPENTYPE = "opentype";

	// Page-cache key of a JSON list of the per-node cache keys (audit number followed by node id)
	// written by getNextUserTaskNode; each call loads the list, appends to it and stores it back.
	private static final String CURRENT_NODE_FOR_NEXT_DEAL_PERSON_ITEMS = "currentNodeForNextDealPersonItems";
	/** 出错错误变量 */
	private static final String ERROR = "error";
	// Mobile panel shown by setBillExceptionInfo when the bill record is missing; the image
	// control named below then receives the not-exist picture.
	private static final String FLEXPANELAP_BILLNOTEXIST = "flexpanelap_billnotexist";
	/** 单据不存在图片控件 */
	private static final String IMAGEAP_BILLNOTEXIST = "imageap_billnotexist";
	// Mobile container shown by setBillExceptionInfo whenever either the bill page or the bill
	// data is unavailable, with the normal bill panel hidden in its place.
	private static final String FLEXPANELAP_BILLEXCEPTION = "flexpanelap_billexception";
	// Label revealed on PC by showBillPage and showBillInfoForUserTask when the bill form could
	// not be built, and by loadBillPage when the external URL builder answers "CT".
	private static final String LABEL_NOSHOWBILLPAGE = "label_noshowbillpage";

	private static final String NUMBER = "number";
	/** 变量查询场景 */
	private static final String QUERY_SCENE = "queryScene";
	// Resource key of the generic system-exception text used by customEvent, dealWithException,
	// showSubmitTransfer and showSubmitTaskCoordinate.
	private static final String APPROVAL_PLUGIN_NEW_25 = "ApprovalPluginNew_25";
	/**
	 * 显示群聊回调check
	 */
	private static final String SHOWGROUPDISCUSSFUNC_CALL_BACK_CONFIRM = "showGroupDiscussFuncCallBackConfirm";
	/**
	 * 提交任务事件相关变量
	 */
	protected static final String SELECTPERSONINDEX = "selectPersonIndex";
	// Control keys of the next-node and person-setting panels in the approval page layout.
	protected static final String FLEXPANELAP_NEXTNODE = "flexpanelap_nextnode";
	protected static final String FLEXPANELAP_SETPERSON = "flexpanelap_setperson";
	protected static final String USERINFO = "userInfo";
	protected static final String NEXTPRECOMPUTORRECORDITEM = "nextPreComputorRecordItem";
	protected static final String AFTERASSIGNNODE = "afterAssignNode";
	protected static final String OPINFO_CLOSEICON = "opinfo_closeicon";
	protected static final String OPINFO_CLOSEICON1 = "opinfo_closeicon1";
	protected static final String COMBO_DECISION = "combo_decision";
	protected static final String USERDATA = "userData";
	// Besides naming the transfer button, the same text is the cache key where
	// setPageCacheForElementButtonVisible stores its visibility as "true" or "false" and
	// setTaskDealPanelDetail reads it back.
	protected static final String BTNTRANSFER = "btntransfer";
	// Also the cache key for coordinate-button visibility, set to false for delegated tasks while
	// trust handling is enabled.
	protected static final String BTNCOORDINATE = "btncoordinate";
	protected static final String BTNCOTRANSFER = "btnco_transfer";
	// Also the cache key holding the result of ApprovalPluginUtil.isAllowCirculate for the current
	// node and task.
	protected static final String BTNCIRCULATION = "btncirculation";
	

	// Container of the embedded bill page; showOtherBill hides it and showBillPage shows it, each
	// putting the HTML panel below in the opposite state.
	protected static final String FLEXPANEL_YYYM = "flexpanel_yyym";
	 
	// Panel holding the htmlap control into which showOtherBill writes an iframe for an external
	// bill URL.
	private static final String FLEXPANEL_HTML = "flexpanel_html";

	// Key of the ApprovalRecord control that showApprovalRecord fills and that showDiscussFunc and
	// confirmCallBack use to open chats.
	protected static final String APPROVALRECORDAP = "approvalrecordap";
	protected static final String BTNPUSH = "btnhandle";
	// Cache key holding "true" or "false" for PC display; getTaskInfo defaults it to true when the
	// open parameters omit it.
	protected static final String ISPCSHOW = "isPCShow";
	protected static final String ONLYVIEW = "onlyView";
	// Key under which the submit argument carries the approval message, an ILocaleString read by
	// getSubmitData.
	protected static final String APPROVALMSG = "textAreaValue";
	// Key of the chosen decision in the submit argument, in the form name_and_number_and_auditType
	// built by setApprovalDecisionsByInit.
	protected static final String CHECKEDVALUE = "checkedValue";
	protected static final String NEXTNODENUMBER = "nextNodeNumber";
	// Prefix to which the audit number is appended when getNextUserTaskNode caches the next nodes
	// and participant ids of an approve decision.
	protected static final String NEXTPARTICIPANTINFO = "nextparticipantinfo";
	protected static final String APPROVALDECISIONTEXT = "approvaldecisiontext";
	protected static final String APPROVALDECISIONVALUE = "approvaldecisionvalue";
	protected static final String APPROVALDECISIONSELECT = "approvaldecisionselect";
	protected static final String FEEDBACK_CREATEDATE = "createdate";
	protected static final String FEEDBACK_AVATAR = "avatar";
	protected static final String FEEDBACK_USERNAME = "username";
	protected static final String FEEDBACK_MSG = "feedbackmsg";
	protected static final String FEEDBACK_ID = "id";
	// Key of the next-node row list, both in the submit argument and inside the audit number plus
	// "pcMode" cache entry.
	protected static final String DATAITEMS = "dataItems";
	protected static final String NEXTNODEVALUE = "nextNodeValue";
	protected static final String NEXTNODETEXT = "nextNodeText";
	protected static final String NEXTNODETYPE = "nextNodeType";
	// Row field in the form ids_and_nodeId_and_isYunzhijiaTask, for example
	// "101、102、_and_node2_and_false"; getSubmitData splits it on "_and_" and on the ideographic
	// comma.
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
	// Suffix appended to the audit number to cache the reject target row currently chosen, read by
	// getNextNodeEntryEntityData and showSubmitApprovalData.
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
	// Value of a next-node map's "type" telling getNextUserTaskNode that no next node was found,
	// in which case no rows are built.
	protected static final String NOTFINDNODE = "notFindNode";
	protected static final String NULLVARIABLE = "null";
	// Entry field that setCloseModifyPageDataItems reads by row index when selectPersonIndex is
	// cached.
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

	// Page-cache key of the current task id; submitData, doSubmitData and many lookups parse it
	// with Long.parseLong, so once a task exists it must hold a number.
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
	// Cache key of the form key chosen for the current terminal, PC formkey or mobile formkey. A
	// trailing "$" marks a bill summary, a trailing "&mfm" a mobile form model, and "billSummary"
	// inside the key is also treated as a summary.
	protected static final String REALFORMKEY = "realFormKey";
	protected static final String BILLPARAMABOUTSCENE = "SCENE";
	// Custom parameter set to "WF" on this page by initFormShowParam and on bill show parameters
	// built here.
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
	// Page-cache key of the recall stack kept by setOriginalData; its presence also makes
	// getSubmitData pass assigned participants for approve decisions.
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
	
	// Suffix appended to an audit number to form the cache key of that decision's next-node data,
	// written at the end of getNextUserTaskNode.
	public static final String PCMODE = "pcMode";
	/**
	 * 是否展示任务领办页面
	 */
	protected static final String SHOWTASKDEALPANEL = "showTaskDealPanel";
	/**
	 * 移动端领办页面容器
	 */
	protected static final String TASKDEALPANEL = "flexpanelap3";

	// Cache key copied from the open parameters by setPageCacheData when present.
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
	// Paired with SUSPENSIONSTATE; both come from the task entity and are handed, with BILLNO, to
	// TaskHelper.validateTaskStatus before bill validation.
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
	// Cache key of a participant-variable JSON that, when present, getSubmitData passes as the
	// current node's assigned participants in place of the row choices.
	protected static final String PARTICIPANTVARIABLE = "participantvariable";

	protected static final String ISTASKCOORDINATE = "is_taskcoordinate";

	protected static final String BTNVIEWFLOWCHART = "btnviewflowchart";

	protected static final String BTNPRECOMPUTATOR = "btnprecomputator";
	// Row field holding only the chosen ids with trailing separators, e.g. "101、102、", which
	// fireCustomEvent hands to listeners as the person value.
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
	
	// Prefix of a per-node "true" flag that lets setPageCacheForPersonRange compute a node's
	// allowed-person ranges only once per page.
	protected static final String LOADPAGECACHEFORPERSONRANGE = "loadPageCacheForPersonRange";

	// Key of the terminate message returned to the parent by
	// trigTerminalBeforeSubmitCustomEventOrClose, next to terminalVariables.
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

	// Memo of the current node's decision options. setDecisionOptionIntoPageCache fills it from
	// the flow element, getDecisionOptionList reloads it from the "decisionOptionList" cache entry
	// when it is null or empty, and getClickDecisionOption refreshes it before matching.
	protected List<DecisionOption> decisionOptionList = null;
	/** 处理类型 */
	protected static final String DECISIONOPTIONS = "decisionOptionList";

	protected static final String AUDITMESSAGE = "auditMessage";

	// Separator placed after each person id or name in row values, e.g. "101、102、".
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

    // Rebuilt by each getNextUserTaskNode call with one false entry per CallActivity among the
    // next nodes; getIsOpenAfterParticipant compares its size with the number of next nodes.
    protected List<Boolean> isOpenAfterParticipantList = null;

    // Memo for getAuditTaskElements; a null lookup result is not remembered, so the lookup repeats
    // until it finds a node.
    FlowElement elements = null;
	// Memo for getTaskHandleContext, shared by the before-submit and after-create events; it is
	// filled once per plugin instance and not cleared here.
	TaskHandleContext context = null;

	
	private static final String WFTASKMARK = "wf_taskmark";

	// Sets the SOURCE=WF marker in initialize so it is already on the show parameter for the page
	// events that follow.
	@Override
	public void initialize() {
		initFormShowParam();
	}

	/**
	 * 初始化页面来源参数
	 */
	protected void initFormShowParam() {
		IFormView view = getView();
		// A missing view or show parameter leaves the page unmarked instead of failing.
		if (view == null) {
			return;
		}
		FormShowParameter formShowParameter = view.getFormShowParameter();
		if (formShowParameter == null) {
			return;
		}
		formShowParameter.setCustomParam(BILLPARAMABOUTSOURCE, "WF");
	}

	// Handles the "InCurrentForm" event an embedded bill raises when it reopens in place. Its JSON
	// arguments, e.g. {"newPageId":"p2"}, carry the new page id, which replaces billPageId so
	// later bill operations target the live page. Parse errors are shown as a system error and
	// logged rather than thrown.
	@Override
	public void customEvent(CustomEventArgs e) {
		if (null == e) {
			return;
		}
		String customEventKey = e.getKey();
		if (WfUtils.isNotEmpty(customEventKey) && "InCurrentForm".equals(customEventKey)) {
			String eventArgs = e.getEventArgs();
			try {
				if (WfUtils.isNotEmpty(eventArgs)) {
					JSONObject eventArgsForJson = SerializationUtils.fromJsonString(eventArgs, JSONObject.class);
					if (null != eventArgsForJson) {
						String newPageId = eventArgsForJson.getString("newPageId");
						if (WfUtils.isNotEmpty(newPageId)) {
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
		// Asks WfUtils.buildTrdBillShowPageURL for an external bill URL built from business key,
		// entity number and realFormKey. A blank answer embeds the bill through showBillPage, the
		// literal "CT" only reveals the no-show label, and any other text is loaded into an
		// iframe.
		String businessKey = getPageCache().get(BUSINESSKEY);
		String formkey = getPageCache().get(REALFORMKEY);
		String url = WfUtils.buildTrdBillShowPageURL(businessKey, entityNumber, formkey);
		if (StringUtils.isNotBlank(url)) {
			if ("CT".equals(url)) {
				getView().setVisible(Boolean.TRUE, LABEL_NOSHOWBILLPAGE);
			} else {
				this.showOtherBill(url);
			}
		} else {
			this.showBillPage(context);
		}
	}

	// Stores the node's decision options as JSON under "decisionOptionList", the entry
	// getDecisionOptionList reads when the field is empty. A node that is not a UserTask, or has
	// no options, throws WFTaskException with the decisionOptionsNotExist code and stops page
	// setup.
	protected void setDecisionOptionIntoPageCache(){
		Map<String, String> pageCacheMap = new HashMap<>();
		decisionOptionList = getDecisionOptions(this.getAuditTaskElements());
		if(Objects.isNull(decisionOptionList) || decisionOptionList.isEmpty()){
			throw new WFTaskException(WFErrorCode.decisionOptionsNotExist());
		}
		pageCacheMap.put(DECISIONOPTIONS, SerializationUtils.toJsonString(decisionOptionList));
		this.getPageCache().put(pageCacheMap);
	}

	// Only UserTask nodes carry decision options; every other element type, and null, yields null,
	// which setDecisionOptionIntoPageCache turns into an exception.
	protected List<DecisionOption> getDecisionOptions(FlowElement element){
		if(element instanceof UserTask){
			UserTask userTask = (UserTask) element;
			return userTask.getDecisionOptions();
		}
		return null;
	}

	// Lets other plugins on the page react once the approval data exists; the event carries the
	// view, the task context and the current node. The options are cached only after the event has
	// been fired through FormViewPluginProxy.
	protected void trigAfterCreatNewDataForApprovalCustomEvent(){
		AfterCreatNewDataForApprovalCustomEvent args = new AfterCreatNewDataForApprovalCustomEvent(getView(), "keyForAfterCreatNewData",
				"afterCreatNewDataForApprovalCustomEvent", null, getTaskHandleContext(), null, this.getAuditTaskElements());
		FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
		proxy.fireCustomEvent(args);
		setDecisionOptionIntoPageCache();
	}

	
	/**
	 * 节点加载时初始化页面缓存
	 */
	protected void setPageCacheForAudit(TaskHandleContext context) {
		// Reads the node from the context, so the context must carry a flow element:
		// setPageCacheForYzj calls getClass on it. Decision choices are cached only for tasks that
		// may be handled (not view-only) on AuditTask or BillTask nodes.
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
		if (WfUtils.isNotEmptyForMap(cacheMap)) {
			getPageCache().put(cacheMap);
		}
	}

	/**
	 * 获取任务数据
	 */
	protected TaskHandleContext getTaskInfoByParams(Map<String, Object> customParams) {
		// Order matters: setPageCacheForTaskInfo first writes processDefinitionId,
		// taskdefinitionkey and isDelegateTask, which setPageCacheForElementButtonVisible and
		// getAuditTaskElements then read back. Node and button data go into the cache as one
		// batch, with process variables serialized under procVariableValues.
		TaskHandleContext context = this.getTaskInfo(customParams);
		this.setPageCacheForTaskInfo(context, customParams);
		UserTask element = context.getFlowElement();
		Map<String, String> cacheMap = new HashMap<>();
		setPageCacheInfoFlowElement(element, cacheMap);
        // Button visibility is only computed for AuditTask nodes; other user tasks leave
        // btntransfer and the related keys unset.
        if(element instanceof AuditTask){
			setPageCacheForElementButtonVisible((AuditTask) element, cacheMap,context);
        }
		// 加入流程变量
		Map<String, Object> varaibles = context.getVaraibles();
		if (null != varaibles && !varaibles.isEmpty()) {
			cacheMap.put("procVariableValues", SerializationUtils.toJsonString(varaibles));
		}
		if (WfUtils.isNotEmptyForMap(cacheMap)) {
			getPageCache().put(cacheMap);
		}
		return context;
	}


    /**
     * 根据自定义传参获取任务信息
     */
    private TaskHandleContext getTaskInfo(Map<String, Object> customParams) {
        // Builds a TashHandleParam from the open parameters and lets
        // TaskService.setUpTaskHandleContext resolve the task. A disabled current user gets a
        // context marked not existing with reason taskNotExistReason_userAccount, without any
        // service call.
        TaskHandleContext context = new TaskHandleContext();
        boolean userEnable = UserServiceHelper.isUserEnable(Long.parseLong(RequestContext.get().getUserId()));
        if (!userEnable) {
            context.setTaskExist(Boolean.FALSE);
            context.setTaskNotExistReason("taskNotExistReason_userAccount");
            return context;
        }

        TashHandleParam param = new TashHandleParam();
        // getValueFromMap gives null for a missing key, and normalizeId turns the textual activity
        // id into a Long.
        Long activityId = WfUtils.normalizeId(getValueFromMap(customParams, "activityId"));
        param.setActivityId(activityId);
        String obj = getValueFromMap(customParams, "onlyView");
        // Only text that Boolean.valueOf reads as true makes the task view-only; a missing value
        // allows handling.
        param.setOnlyView((obj == null) ? Boolean.FALSE : Boolean.valueOf(obj));
        Object taskId = getValueFromMap(customParams, "taskId");
        // Task id lookup order: "taskId", then "tId", then on mobile "taskid", and finally
        // processInstanceId when neither task nor activity id was given. For example
        // {"processInstanceId":"88","apptype":"dd"} becomes task id 88 with type dynApply.
        if (WfUtils.isEmptyString(taskId)) {
            taskId = customParams.get("tId");
        }
        //未传参数时默认为PC端展示
        Boolean isPCShow = Boolean.TRUE;
        Object isPCShowFromCustom = customParams.get("isPCShow");
        if (null != isPCShowFromCustom) {
            isPCShow = Boolean.parseBoolean(isPCShowFromCustom.toString());
        }
        param.setPCShow(isPCShow);
        if (WfUtils.isEmptyString(taskId) && !isPCShow) {
            taskId = customParams.get("taskid");
        }
        String type = getValueFromMap(customParams, "type");

        Object processInstanceId = customParams.get("processInstanceId");
        //没有任务和活动时，以流程实例id作为任务id
        if (WfUtils.isEmptyString(taskId) && WfUtils.isEmptyString(activityId) && WfUtils.isNotEmptyString(processInstanceId)) {
            taskId = processInstanceId;
            // The channel checks use the given map, since setPreOpenForm calls this with the
            // parameters of a page that is not built yet.
            if (isFromDingDing(customParams) || isFromCustomIntegration(customParams)) {
                type = "dynApply";
            }
        }

        param.setTaskId(WfUtils.getLongValueFromObj(taskId));
        param.setType(type);

        obj = getValueFromMap(customParams, "billExist");
        // The flag is only set when the parameter reads true; false or missing leaves the param's
        // default.
        if (obj != null && Boolean.parseBoolean(obj)) {
            param.setBillExist(Boolean.parseBoolean(obj));
        }
        String queryScene = getValueFromMap(customParams, "queryScene");
        if (WfUtils.isNotEmpty(queryScene)) {
            param.setCustomParams("queryScene", queryScene);
        }

        String checkRight = getValueFromMap(customParams, "checkRight");
        if (WfUtils.isNotEmpty(checkRight)) {
            param.setCustomParams("checkRight", checkRight);
        }
        //从页面缓存获取流程变量名
        if (null != getPageCache()) {
            // Cached process variable names make the context return their values, which
            // getTaskInfoByParams caches as procVariableValues.
            String procVariableNames = getPageCache().get("procVariableNames");
            if (WfUtils.isNotEmpty(procVariableNames)) {
                param.setCustomParams("procVariableNames", procVariableNames);
            }
        }

        //通过链接打开时根据当前单据判断
        Object businessKeyObj = customParams.get("pkId");
        // pkId is the bill's business key for link entries. When src equals
        // YunzhijiaCommonUtil.encode("wf") and an accountId is present, showByURL is set, which
        // later surfaces as the cached isShowByURL.
        if (WfUtils.isNotEmptyString(businessKeyObj)) {
            param.setBusinessKey(businessKeyObj.toString());
            if (YunzhijiaCommonUtil.encode("wf").equals(customParams.get("src"))
                    && WfUtils.isNotEmptyString(customParams.get("accountId"))) {

                param.setCustomParams("showByURL", Boolean.valueOf(true));
            }
        }


        TaskService taskService = super.getTaskService();
        context = taskService.setUpTaskHandleContext(param);
        return context;
    }

    /**
     * 页面缓存任务信息
     */
    private void setPageCacheForTaskInfo(TaskHandleContext taskInfos, Map<String, Object> customParams) {
        // Flattens the context into about thirty string entries written in one put. Without a task
        // only taskid and processInstanceId from the parameters are kept, so later calls still
        // know them; isShowByURL, isTaskExist and the filter keys are written in both cases.
        TaskInfo entity = taskInfos.getTask();
        //记录任务的基本信息
        Map<String, String> cacheMap = new HashMap<>(33);
        if (null != entity) {
            String entitynumber = entity.getEntityNumber();
            String businesskey = entity.getBusinessKey();
            Boolean isBillExist = taskInfos.getBillExist();
            Object onlyView = taskInfos.getOnlyView();
            String type = taskInfos.getType();
            Long taskid = taskInfos.getTaskId();
            Long processInstanceId = entity.getProcessInstanceId();
            Long executionid = entity.getExecutionId();
            Long processDefinitionId = entity.getProcessDefinitionId();
            // A null task definition key becomes "", like an empty category below, so readers get
            // empty text rather than a missing entry.
            String taskdefinitionkey = (null == entity.getTaskDefinitionKey()) ? "" : entity.getTaskDefinitionKey();
            Long parenttaskid = entity.getParentTaskId();
            String entityname = entity.getEntityName().getLocaleValue();
            String subject = entity.getSubject().getLocaleValue();
            String startName = null;
            ILocaleString startNameLoc = entity.getStartName();
            if (null != startNameLoc) {
                startName = startNameLoc.getLocaleValue();
                // A start name whose current-locale value is the literal text "null" falls back to
                // the zh_CN value.
                if ("null".equals(startName)) {
                    startName = startNameLoc.getLocaleValue_zh_CN();
                }
            }
            UserTask flowElement = taskInfos.getFlowElement();
            Long starterid = entity.getStarterId();
            // Add-sign follows the AuditTask's countersigned flag; other node types never allow
            // it.
            Boolean isAllowTransfer = ApprovalPluginUtil.isAllowTransfer(flowElement, taskInfos.getTask());
            Boolean isAllowAddSign = Boolean.FALSE;
            String curNode = "";
            if (null != flowElement) {
                if (AuditTask.class.isInstance(flowElement)) {
                    AuditTask auditElement = (AuditTask) taskInfos.getFlowElement();
                    isAllowAddSign = auditElement.isCountersigned();
                }
                curNode = flowElement.getNumber();
            }

            Boolean isDelegateTask = taskInfos.getDelegate();
            // Delegate status is cached as "true"/"false" here, before
            // setPageCacheForElementButtonVisible reads it from the cache.
            cacheMap.put("isDelegateTask", (null == isDelegateTask) ? "false" : isDelegateTask.toString());
            /*
             代理任务在开启信任处理时不允许加签
             */
            if (null != isDelegateTask && isDelegateTask && WfConfigurationUtil.isTrustHandle()) {
                // With trust handling enabled, a delegated task cannot add signers even when the
                // node allows it.
                isAllowAddSign = Boolean.FALSE;
            }

            cacheMap.put("allowaddsign", String.valueOf(isAllowAddSign));
            cacheMap.put("isAllowTransfer", String.valueOf(isAllowTransfer));
            cacheMap.put("taskid", String.valueOf(taskid));
            cacheMap.put("businesskey", businesskey);
            cacheMap.put("executionid", String.valueOf(executionid));
            cacheMap.put("processInstanceId", String.valueOf(processInstanceId));
            cacheMap.put("processDefinitionId", String.valueOf(processDefinitionId));
            cacheMap.put("taskdefinitionkey", taskdefinitionkey);
            cacheMap.put("category", Optional.ofNullable(entity.getCategory()).orElse(""));
            cacheMap.put("fromHistory", String.valueOf(taskInfos.isFromHistory()));
            cacheMap.put("entitynumber", entitynumber);
            cacheMap.put("entityname", WfUtils.isNotEmptyString(entityname) ? entityname : "");
            cacheMap.put("startName", WfUtils.isNotEmpty(startName) ? startName : "");
            cacheMap.put("subject", WfUtils.isNotEmpty(subject) ? subject : "");
            cacheMap.put("starterid", WfUtils.isNotEmpty(starterid) ? starterid.toString() : "");
            // The parent task id defaults to "0" rather than "null"; showYunzhijiaPage parses it
            // with Long.parseLong.
            cacheMap.put("parenttaskid", WfUtils.isEmpty(parenttaskid) ? "0" : String.valueOf(parenttaskid));
            if (null != onlyView) {
                cacheMap.put("onlyView", onlyView.toString());
            }
            cacheMap.put("tasktype", type);
            //流程发起人
            ILocaleString startNameFormat = null;
            // Prefers the formatted start name of historic or runtime task entities, then the
            // plain start name; bizStarterName is "" when neither exists.
            if (entity instanceof HistoricTaskInstanceEntity) {
                startNameFormat = ((HistoricTaskInstanceEntity) entity).getStartNameFormat();
            } else if (entity instanceof TaskEntity) {
                startNameFormat = ((TaskEntity) entity).getStartNameFormat();
            }
            if (null == startNameFormat) {
                startNameFormat = entity.getStartName();
            }
            cacheMap.put("bizStarterName", (null == startNameFormat) ? "" : startNameFormat.getLocaleValue());
            cacheMap.put("bizStarter", String.valueOf(entity.getStarterId()));
            //获取验证方法
            if (WfUtils.isNotEmpty(entity.getValidateOperation())) {
                cacheMap.put("validateOperation", entity.getValidateOperation());
            }
            //单据是否存在
            cacheMap.put("isBillExist", isBillExist.toString());
            //是否为pc页面展示
            Boolean isPCShow = taskInfos.getPcShow();
            cacheMap.put("isPCShow", isPCShow.toString());
            // On mobile with an existing bill a separate mobile subject is fetched;
            // getParameterForYzjChat uses it as chat content.
            if (!isPCShow && null != isBillExist && isBillExist) {
                String subjectformob = null;
                ILocaleString mobSubject = getTaskService().getSubjectValue(businesskey, entitynumber, Boolean.FALSE);
                if (mobSubject != null) {
                    subjectformob = mobSubject.getLocaleValue();
                }
                cacheMap.put("subjectformob", subjectformob);
            }
            //PC的formkey
            String formKey = taskInfos.getFormKey();
            if (WfUtils.isNotEmpty(formKey)) {
                cacheMap.put("formkey", formKey);
            }
            //移动端的formkey
            String mobileFormKey = taskInfos.getMobileFormKey();
            if (WfUtils.isNotEmpty(mobileFormKey)) {
                cacheMap.put("mobileformkey", mobileFormKey);
            }
            //预设一个根据移动端和pc端判断的任务formkey
            String realFormKey = null;
            if (isPCShow) {
                realFormKey = formKey;
            } else {
                realFormKey = mobileFormKey;
                //移动端formkey以&mfm结尾时记录模型类型
                if (mobileFormKey.endsWith("&mfm")) {
                    cacheMap.put("modelType", "&mfm");
                }
            }
            cacheMap.put("realFormKey", realFormKey);

            //挂起状态和激活状态
            cacheMap.put("SUSPENSIONSTATE", entity.getSuspensionState());
            // Suspension state, active state and bill number are the values validateBillInfo
            // passes to TaskHelper.validateTaskStatus.
            cacheMap.put("ACTIVESTATE", String.valueOf(entity.isActive()));
            //单据编号
            cacheMap.put("BILLNO", entity.getBillNo());
            //当前节点
            cacheMap.put("CURNODE", curNode);
            //记录当前任务自定义的处理中页面
            cacheMap.put("processingMobilePage", entity.getProcessingMobilePage());
            //记录历史任务的处理人
            if (entity instanceof HistoricTaskInstanceEntity) {
                // Historic tasks record their handler as assigneeid, the value isShowWithdraw
                // takes.
                Long assigneeId = ((HistoricTaskInstanceEntity) entity).getAssigneeId();
                if (WfUtils.isNotEmpty(assigneeId)) {
                    cacheMap.put("assigneeid", assigneeId.toString());
                }
            }
            //记录任务的数据管控权限
            cacheMap.put("taskcontrol", String.valueOf(entity.getControl()));
        } else {
            //没有任务时也缓存tid和processInstanceId
            if (null != taskInfos) {
                // Same task-id lookup as getTaskInfo, without its mobile and process-instance
                // fallbacks.
                Object taskId = customParams.get("taskId");
                if (WfUtils.isEmptyString(taskId)) {
                    taskId = customParams.get("tId");
                }
                if (WfUtils.isNotEmptyString(taskId)) {
                    cacheMap.put("taskid", taskId.toString());
                }
                Object processInstanceId = customParams.get("processInstanceId");
                if (WfUtils.isNotEmptyString(processInstanceId)) {
                    cacheMap.put("processInstanceId", processInstanceId.toString());
                }
            }
        }

        //是否为链接入口
        cacheMap.put("isShowByURL", String.valueOf(taskInfos.isShowByURL()));
        //是否存在
        cacheMap.put("isTaskExist", String.valueOf(taskInfos.getTaskExist()));

        //if it's a cross tenant task, infomation should be set
        Object crossTenantInfo = taskInfos.getVaraibleValue("crossTenantInfo");
        // Cross-tenant tasks carry these process variables; filterUnFlowThrough returns reject
        // targets unfiltered when isCrossTenant is "true".
        Object isCrossTenant = taskInfos.getVaraibleValue("isCrossTenant");
        if(crossTenantInfo != null){
            cacheMap.put("crossTenantInfo", String.valueOf(crossTenantInfo));
        }
        if(isCrossTenant != null){
            cacheMap.put("isCrossTenant", String.valueOf(isCrossTenant));
        }
        //补充用于过滤的缓存信息
        WfUtils.getCacheMapForFilter(cacheMap);

        // WfUtils.getCacheMapForFilter has already added its filter entries to the batch, which is
        // written only when non-empty.
        if (WfUtils.isNotEmptyForMap(cacheMap)) {
            getPageCache().put(cacheMap);
        }
    }

    /**
     * 以iframe方式展示其他单据
     */
    protected void showOtherBill(String formkey) {
        // 隐藏单据界面控件，显示html面板
        this.getView().setVisible(Boolean.FALSE, "flexpanel_yyym");
        // Hides the embedded bill container, shows the HTML panel and writes the URL into an
        // iframe filling the control, so the external page takes the bill's place.
        this.getView().setVisible(Boolean.TRUE, "flexpanel_html");
        // 设置html
        Html htmlap = (Html) this.getView().getControl("htmlap");
        // 设置iframe内容
        htmlap.setConent("<iframe style=\"width:100%;height:100%\" src=" + formkey + "></iframe>");
    }

    /**
     * 设置页面缓存填补云之家信息
     */
    private void setPageCacheForYzj(UserTask element, Map<String, String> cacheMap) {
        // Both flags are always written as "true" or "false", so showYunzhijiaPage can parse them;
        // back-to-back voting is only true for a YunzhijiaTask (or subclass) that has it switched
        // on.
        Boolean isYunzhijiaTask = Boolean.FALSE;
        Boolean isBackToBackVote = Boolean.FALSE;
        if (YunzhijiaTask.class.isAssignableFrom(element.getClass())) {
            isYunzhijiaTask = Boolean.TRUE;
            if (((YunzhijiaTask) (Object) element).getBackToBackVote()) {
                isBackToBackVote = Boolean.TRUE;
            }
        }
        cacheMap.put("isYunzhijiaTask", isYunzhijiaTask.toString());
        cacheMap.put("isBackToBackVote", isBackToBackVote.toString());
    }

    //用于获取任务信息
    protected TaskHandleContext getTaskHandleContext() {
        // Resolves the task once per plugin instance; ApprovalPluginUtil.getTypeFromParams runs on
        // the same parameter map first, before getTaskInfoByParams reads "type" from it.
        if (context != null) {
            return context;
        }
        //获取打开页面的自定义参数
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

        ApprovalPluginUtil.getTypeFromParams(customParams);

        context = this.getTaskInfoByParams(customParams);
        return context;
    }

    //用于获取当前节点元素
    public FlowElement getAuditTaskElements() {
        // Finds the current node through ParticipantRangeUtil from three cache entries, so it only
        // works after setPageCacheForTaskInfo or setPageCacheData has filled processDefinitionId,
        // processInstanceId and taskdefinitionkey. A found node is kept in elements.
        if (elements != null) {
            return elements;
        }

        Long processDefinitionId = WfUtils.normalizeId(getPageCache().get("processDefinitionId"));
        Long processInstanceId = WfUtils.normalizeId(getPageCache().get("processInstanceId"));
        String taskdefinitionkey = getPageCache().get("taskdefinitionkey");
        elements = ParticipantRangeUtil.getFlowElement(processDefinitionId, processInstanceId, taskdefinitionkey, null);
        return elements;
    }

    /**
     * 设置元素按钮是否显示
     */
    protected void setPageCacheForElementButtonVisible(UserTask element, Map<String, String> cacheMap, TaskHandleContext context) {
        // Writes five visibility flags as text. For an AuditTask the task-deal panel follows the
        // transfer permission captured before the delegate override, so trust handling hides the
        // transfer and coordinate buttons without changing the panel's flag.
        Boolean isAuditTask = AuditTask.class.isInstance(element);
        //设置转办
        Boolean btntransferVisible = ApprovalPluginUtil.isAllowTransfer(element, context.getTask());
        //设置协办
        Boolean btnCoordinateVisible = element.isAllowCoordinate();
        //是否展示审批面板
        Boolean isShowTaskDealPanelFinal = Boolean.FALSE;
        if (isAuditTask) {
            //人工节点是否展示审批面板依赖转办属性
            isShowTaskDealPanelFinal = btntransferVisible;
        }

        //代理任务且开启信任处理时，隐藏转办和协办
        String isDelegateTask = getPageCache().get("isDelegateTask");
        // isDelegateTask comes from the entry setPageCacheForTaskInfo wrote earlier in the same
        // getTaskInfoByParams call.
        if (!WfUtils.isEmpty(isDelegateTask) && Boolean.parseBoolean(isDelegateTask) && WfConfigurationUtil.isTrustHandle()) {
            btntransferVisible = Boolean.FALSE;
            btnCoordinateVisible = Boolean.FALSE;
        }

        //设置传阅
        Boolean isShowCirculateBtn = ApprovalPluginUtil.isAllowCirculate(element, context.getTask());

        //判断任务是否手动挂起
        Boolean isManualSuspend = isManualSuspend();

        cacheMap.put("btntransfer", btntransferVisible.toString());
        cacheMap.put("btncoordinate", btnCoordinateVisible.toString());
        cacheMap.put("showTaskDealPanel", isShowTaskDealPanelFinal.toString());
        cacheMap.put("btncirculation", isShowCirculateBtn.toString());
        cacheMap.put("manualSuspend", isManualSuspend.toString());

    }

    /**
     * 是否是手动挂起的任务
     */
    protected boolean isManualSuspend() {
        // Any non-empty suspension state other than the ACTIVE state code counts as manually
        // suspended; an empty or missing state does not.
        boolean isManualSuspend = false;
        String suspensionState = getPageCache().get("SUSPENSIONSTATE");
        if (WfUtils.isNotEmpty(suspensionState)
                && !(ManagementConstants.ACTIVE.getStateCode().equals(suspensionState))) {
            isManualSuspend = true;
        }
        return isManualSuspend;
    }


    /**
     * 设置审批决策的缓存部分数据
     */
    private void setApprovalDecisionsByInit(UserTask elements, Map<String, String> cacheMap) {
        // Builds decisionsInfoMap, the JSON the page renders decision choices from. Each entry has
        // approvaldecisionvalue, approvaldecisiontext, approvaldecisionselect and the decision
        // number mapped to its localized name. When no option is flagged default and defaults are
        // not cancelled, the first listed entry is selected instead.
        List<Map<String, Object>> decisionList = new ArrayList<>();
        HashMap<String, Object> mapParam = null;

        //是否有多个通过和多个不通过
        Map<String, Boolean> decisionIsMore = new HashMap<>();
        Map<String, Object> decisionsInfoMap = new HashMap<>();
        int decisionApproval = 0;
        int decisionReject = 0;
        int decisionTerminate = 0;
        String decisionValue = null;
        String decisionText = null;
        Boolean isSelect = false;
        String auditType = null;

        //获取任务的审批决策
        List<DecisionOption> decisionOptions = elements.getDecisionOptions();
        // The raw options go under "decisionOptions", a different key from the
        // "decisionOptionList" entry read by getDecisionOptionList.
        getPageCache().put("decisionOptions", SerializationUtils.toJsonString(decisionOptions));
        if (null != decisionOptions && 0 != decisionOptions.size()) {
            //为审批决策添加多语种
            Long processInstanceId = WfUtils.normalizeId(super.getPageCache().get("processInstanceId"));
            String multiKey = null;
            ILocaleString decisionName = null;
            boolean cancelDefaultDecision = WfConfigurationUtil.isCancelDefaultDecision();
            JSONObject multiLangDatas = BpmnModelUtil.getMultiLangDatas(processInstanceId);
            for (DecisionOption d : decisionOptions) {
                //根据审批方式判断审批处理方式
                auditType = d.getAuditType();
                // Options without an audit type are left out entirely, including from the counts
                // and the mobMode keys.
                if (WfUtils.isEmpty(auditType)) {
                    continue;
                }

                // The display name comes from the process instance's multi-language data keyed by
                // node id and option id, falling back to the option's own name.
                multiKey = BpmnModelUtil.getDecisionNameMultiKey(elements.getId(), d.getId());
                decisionName = BpmnModelUtil.getMultiLangFieldValue(multiLangDatas, multiKey, d.getName());
                if (null != decisionName) {
                    decisionText = decisionName.getLocaleValue();
                } else {
                    decisionText = d.getName();
                }
                // For example name "Agree", number "AGR01" and type "approve" give
                // "Agree_and_AGR01_and_approve"; getSubmitData later reads index 1 as audit number
                // and index 2 as audit type.
                decisionValue = decisionText + "_and_" + d.getNumber() + "_and_" + auditType;
                mapParam = new HashMap<>();
                mapParam.put("approvaldecisionvalue", decisionValue);
                mapParam.put("approvaldecisiontext", decisionText);
                // Keying the localized name by decision number lets getAuditNameByNumber recover
                // it at submit time.
                mapParam.put(d.getNumber(), decisionName);

                //第一个默认决策选中
                //若为禁用了审批决策领域设置的默认值，那么这儿不设置默认选中
                if (!cancelDefaultDecision && !isSelect && d.isDefaultDecision()) {
                    // Only the first option flagged default is preselected, and none when the
                    // configuration cancels default decisions.
                    isSelect = true;
                    mapParam.put("approvaldecisionselect", Boolean.TRUE);
                } else {
                    mapParam.put("approvaldecisionselect", Boolean.FALSE);
                }
                decisionList.add(mapParam);

                // Mobile lookup per decision, e.g. number "AGR01" is cached as "agr01mobMode" with
                // the composite value; the number must not be null.
                cacheMap.put(d.getNumber().toLowerCase() + "mobMode", decisionValue);

                //记录审批同意的个数
                if ("approve".equals(auditType)) {
                    decisionApproval += 1;
                }
                //记录审批不同意的个数
                if ("reject".equals(auditType) || "forceReject".equals(auditType)) {
                    // reject and forceReject both count as not-approve choices, together with
                    // terminate below.
                    decisionReject += 1;
                }
                //记录终止个数
                if ("terminate".equals(auditType)) {
                    decisionTerminate += 1;
                }
            }

            //没有默认决策时选中第一个；禁用了默认值时不设置默认选中
            if (!cancelDefaultDecision && !isSelect && !decisionList.isEmpty()) {
                ((HashMap<String, Object>) decisionList.get(0)).put("approvaldecisionselect", !isSelect);
            }
        }
        // For example two approve options set decisionApprovalMore true, and one reject plus one
        // terminate set decisionNotApprovalMore true.
        decisionIsMore.put("decisionApprovalMore", decisionApproval > 1);
        decisionIsMore.put("decisionNotApprovalMore", decisionReject + decisionTerminate > 1);
        decisionsInfoMap.put("decisionIsMore", decisionIsMore);
        decisionsInfoMap.put("decisionList", decisionList);
        cacheMap.put("decisionsInfoMap", SerializationUtils.toJsonString(decisionsInfoMap));

    }

	// Builds the audit-node bill show parameter through ShowForm from realFormKey and the page's
	// "type" parameter, targeting flexpanel_yyym. On PC a failure only reveals the no-show label;
	// on mobile setBillExceptionInfo picks the normal or exception panels. A built parameter gets
	// archive routing before being shown; otherwise the builder's error is shown.
	private void showBillPage(TaskHandleContext context) {
		getView().setVisible(Boolean.TRUE, new String[] {"flexpanel_yyym"});
		getView().setVisible(Boolean.FALSE, new String[] {"flexpanel_html"});
		String formkey = getPageCache().get("realFormKey");
		ShowFormResult showFormResult = new ShowForm(context, ShowForm.NODETYPE_AUDIT, formkey)
				.setPageCache(getView().getPageCache()).setTargetKey("flexpanel_yyym")
				.setParameterType(getView().getFormShowParameter().getCustomParam("type")).build();
		boolean success = showFormResult.isSuccess();
		if (context.getPcShow()) {
			getView().setVisible(!success, new String[] {"label_noshowbillpage"});
		} else {
			setBillExceptionInfo(success, context.getBillExist(), "flexpanelap_billexception",
					"label_noshowbillpage", "flexpanelap_billnotexist", "imageap_billnotexist", "flexpanel_yyym");
		}
		if (success) {
			FormShowParameter parameter = showFormResult.getParameter();
			ArchiveFormService.create().setArchiveRouteInfo(getView(), parameter);
			showForm(parameter);
		} else {
			getView().showErrorNotification(showFormResult.getErrorMsg());
		}
	}

	// Collects the field numbers the node's bill settings mark hidden, from the PC or mobile list
	// per pcShow; showBillPageForSummary passes them as disvisblenumber. Missing settings or lists
	// give an empty list, never null; pcShow must not be null.
	private List<String> getDisVisbleNumbersForBill(UserTask currentNode, Boolean pcShow) {
		List<String> disVisbleNumber = new ArrayList();

		BillSetting billSetting = currentNode.getBillSetting();
		if (billSetting == null) {
			return disVisbleNumber;
		}

		if (pcShow.booleanValue()) {

			List<BillPageAttributeConfigEntity> pcConfigs = billSetting.getPageAttrConfig();

			if ((pcConfigs == null) || (pcConfigs.isEmpty())) {
				return disVisbleNumber;
			}

			for (BillPageAttributeConfigEntity cfg : pcConfigs) {
				if (cfg.isHide()) {
					disVisbleNumber.add(cfg.getFieldnumber());
				}
			}
		} else {
			List<BillPageAttributeConfigEntity> mobileConfigs = billSetting.getMobilePageAttrConfig();

			if ((mobileConfigs == null) || (mobileConfigs.isEmpty())) {
				return disVisbleNumber;
			}

			for (BillPageAttributeConfigEntity cfg : mobileConfigs) {
				if (cfg.isHide()) {
					disVisbleNumber.add(cfg.getFieldnumber());
				}
			}
		}

		return disVisbleNumber;
	}

	// Shows the exception panel when the page failed or the data is missing, and the normal panel
	// otherwise. Inside it, missing data wins: page built but data missing shows the
	// data-not-exist panel with its picture and hides the page label, while page failed with data
	// present shows only the label.
	protected void setBillExceptionInfo(Boolean isBillPageExist, Boolean isBillDataExist, String billPanelException,
			String billPageNoExistLabel, String billDataNoExistPanel, String billDataNoExistImageKey,
			String billPanelNormal) {
		Boolean isShowBillPanelException = !isBillPageExist || !isBillDataExist;
		this.getView().setVisible(isShowBillPanelException, new String[] {billPanelException});
		this.getView().setVisible(!isShowBillPanelException, new String[] {billPanelNormal});
		if (isShowBillPanelException) {
			getView().setVisible(isBillDataExist, new String[] {billPageNoExistLabel});
			getView().setVisible(!isBillDataExist, new String[] {billDataNoExistPanel});
			if (!isBillDataExist) {
				Image billImageLabel = (Image) getControl(billDataNoExistImageKey);
				billImageLabel.setUrl(PictureResourceEnum.MOBILE_BILL_NOTEXIST.getValue());
			}
		}
	}

	// Same flow as showBillPage for plain user-task nodes: NODETYPE_USER, a caller-chosen target
	// and type, a close callback and this view as parent page; the mobile normal panel here is
	// flexpanelap_bill.
	protected void showBillInfoForUserTask(Object type, CloseCallBack callBack, Boolean isPCShow,
			TaskHandleContext context, String targetKey) {

		getView().setVisible(Boolean.FALSE, new String[] {"flexpanel_html"});

		String formkey = getPageCache().get("realFormKey");

		ShowFormResult showFormResult = new ShowForm(context, ShowForm.NODETYPE_USER, formkey)
				.setPageCache(getView().getPageCache()).setTargetKey(targetKey).setParameterType(type)
				.setCallBack(callBack).setParentPageId(getView().getPageId()).build();
		boolean success = showFormResult.isSuccess();
		if (context.getPcShow()) {
			getView().setVisible(!success, new String[] {"label_noshowbillpage"});
		} else {
			setBillExceptionInfo(success, context.getBillExist(), "flexpanelap_billexception",
					"label_noshowbillpage", "flexpanelap_billnotexist", "imageap_billnotexist", "flexpanelap_bill");
		}
		if (success) {
			FormShowParameter parameter = showFormResult.getParameter();
			ArchiveFormService.create().setArchiveRouteInfo(getView(), parameter);
			showForm(parameter);
		} else {
			getView().showErrorNotification(showFormResult.getErrorMsg());
		}

	}

	// Looks up the model type in bos_formmeta by entity number: BaseFormModel entities get a base
	// show parameter, others a bill one, in PC or mobile form. The bill opens in view status with
	// SOURCE, SCENE AUDITFLOW, CURNODE and bizIdentifyKey from the cache. An empty business key
	// leaves the primary key unset; a null one is not accepted.
	@Deprecated
	protected BillShowParameter getBillShowParameter(Boolean isPCShow, String businesskey, String formId,
			String entitynumber) {
		BillShowParameter para_base = null;
		QFilter q = new QFilter("number", "=", entitynumber);
		QFilter[] filters = new QFilter[] {q};
		DynamicObject dynamicObject =
				BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "modeltype", filters);
		String modelType = dynamicObject.getString("modeltype");
		FormShowParameter parameter;
		if (isPCShow.booleanValue()) {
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
		((BillShowParameter) parameter).setBillStatus(BillOperationStatus.VIEW);
		if (0 != businesskey.length()) {
			((BillShowParameter) parameter)
					.setPkId(WfUtils.getBusinessKeyFromEntityType(businesskey, entitynumber));
		}
		((BillShowParameter) parameter).setFormId(formId);
		((BillShowParameter) parameter).setCustomParam("SOURCE", "WF");
		((BillShowParameter) parameter).setCustomParam("SCENE", "AUDITFLOW");
		((BillShowParameter) parameter).setCustomParam("CURNODE", getPageCache().get("CURNODE"));

		((BillShowParameter) parameter).setCustomParam("bizIdentifyKey",
				getPageCache().get("bizIdentifyKey"));

		return (BillShowParameter) parameter;
	}



	// A realFormKey ending with "&mfm" marks a mobile form model; the key must be cached, since
	// null is not handled here.
	private boolean isMobileFormModel() {
		String formkey = getPageCache().get("realFormKey");
		return formkey.endsWith("&mfm");
	}

	// Shows the process-attachment panel only when the node allows uploading process attachments.
	// The node is cast to AuditTask, so this serves audit pages; a missing node hides the panel.
	protected void initProcessAttachment() {
		Boolean showProcAttach = Boolean.FALSE;
		AuditTask auditTask = (AuditTask) getAuditTaskElements();
		if ((null != auditTask) && auditTask.isAllowUploadProcAttach()) {
			showProcAttach = true;
		}
		this.getView().setVisible(showProcAttach, new String[] {"flexpanel_procattach"});
	}

	// Decides whether the reject-back-to-node option appears. It needs an AuditTask allowing
	// reject-and-go-back, a reject decision on ordinary nodes or forceReject on a YunzhijiaTask,
	// and both the current and target node in the main process's fork-join models with equal fork
	// structures.
	protected void showRejectBackToNode(String auditType, String nextNodeId) {
		Boolean showRejectBackToNode = Boolean.FALSE;
		Long processDefinitionId =
				WfUtils.normalizeId(getPageCache().get("processDefinitionId"));
		Long processInstanceId =
				WfUtils.normalizeId(getPageCache().get("processInstanceId"));
		String srcNodeId = getPageCache().get("taskdefinitionkey");
		RepositoryService repositoryService = WfUtils.getWfService().getRepositoryService();
		BpmnModel bpmnModel =
				repositoryService.getBpmnModel(processDefinitionId, processInstanceId);
		AuditTask auditTask = (AuditTask) bpmnModel.getFlowElement(srcNodeId);
		Map<String, NodeForkJoinModel> models = bpmnModel.getMainProcess().getForkJoinModels();
		if ((null != auditTask) && auditTask.isAllowRejectAndGoBack()
				&& ((!(auditTask instanceof YunzhijiaTask)) && "reject".equals(auditType)
						|| ((auditTask instanceof YunzhijiaTask) && "forceReject".equals(auditType)))) {
			if ((srcNodeId != null) && (nextNodeId != null)) {
				if ((models.get(srcNodeId) != null) && (models.get(nextNodeId) != null)) {
					if (models.get(srcNodeId).getForkStructure()
							.equals(models.get(nextNodeId).getForkStructure())) {
						showRejectBackToNode = Boolean.TRUE;
					}
				}
			}
		}
		getView().setVisible(showRejectBackToNode, new String[] {"backtonodepanel"});
	}

	// Fills the approval record control for an existing task and caches the participants' open
	// ids. A web client whose terminal is not web is switched to mobile for the fetch and restored
	// in finally, even when the fetch fails.
	protected void showApprovalRecord(Boolean isPCShow, Boolean approvalIsNew, Boolean hideChat,
			Boolean isNewApprovalRecord) {
        boolean isTaskExist = Boolean.parseBoolean(super.getPageCache().get("isTaskExist"));
        if (!isTaskExist) {
            return;
        }
        Long processInstanceId = WfUtils.normalizeId(super.getPageCache().get("processInstanceId"));
        String businesskey = super.getPageCache().get("businesskey");
        String curTaskId = getPageCache().get("taskid");
        String oriClient = RequestContext.get().getClient();
        List<IApprovalRecordGroup> approvalRecordItems = null;
        try {
            if ("web".equalsIgnoreCase(oriClient) && !"web".equalsIgnoreCase(getTerminalWay())) {
                RequestContext.get().setClient("mobile");
            }
            approvalRecordItems = ApprovalPluginUtil.getApprovalRecordItems(super.getTaskService(), processInstanceId, businesskey,
                    curTaskId, isNewApprovalRecord);
        } finally {
            RequestContext.get().setClient(oriClient);
        }
        ApprovalRecord approvalRecord = (ApprovalRecord) this.getControl("approvalrecordap");
        approvalRecord.setYzjParameter(businesskey, String.valueOf(processInstanceId),
                "wf_taskCenter");
        Map<String, Object> parameters = new HashMap<>();
		// hideMoreChat is "" only on PC without hideChat; every mobile view and every hidden chat
		// sends "true".
		parameters.put("hideMoreChat", isPCShow && !hideChat ? "" : "true");
		parameters.put("hideChat", hideChat ? "true" : "");
        parameters.put("isPC", isPCShow.toString());
        parameters.put("approvalIsNew", approvalIsNew);
        String billPageId = getPageCache().get("billPageId");
        parameters.put("pageId", billPageId);
        boolean isDDOrQYWX = isNotFromYZJ();
        parameters.put("isDDOrQYWX", isDDOrQYWX);
        parameters.put("procInstId", processInstanceId);
        approvalRecord.setParameters(parameters);
        for (IApprovalRecordGroup approvalRecordItem : approvalRecordItems) {
            List<IApprovalRecordItem> children = approvalRecordItem.getChildren();
            if (WfUtils.isEmptyForCollection(children)) {
                continue;
            }
            for (IApprovalRecordItem child : children) {
                // On the new mobile layout, children whose node type is in
                // HIDE_AUDIT_GROUP_CATEGORIES get user id -1 before display.
                if (!isPCShow && approvalIsNew
                        && StencilConstants.HIDE_AUDIT_GROUP_CATEGORIES.contains(child.getNodeType())) {
                    child.setUserId(-1L);
                }
                SignatureUtils.handleApprovalRecordSignatureUrl(child);
                List<ApprovalAttachmentInfo> attachments = child.getAttachments();
                if (CollectionUtils.isEmpty(attachments)) {
                    continue;
                }
                // Attachment links get this page's id appended, e.g. ".../download?id=5" becomes
                // ".../download?id=5&pageId=" plus this page id; blank links are left untouched.
                String appendUrl = "&pageId=" + getView().getPageId();
                for (ApprovalAttachmentInfo attachmentInfo : attachments) {
                    String downloadUrl = attachmentInfo.getDownloadUrl();
                    if (StringUtils.isNotBlank(downloadUrl)) {
                        attachmentInfo.setDownloadUrl(downloadUrl + appendUrl);
                    }
                    String previewUrl = attachmentInfo.getPreviewUrl();
                    if (StringUtils.isNotBlank(previewUrl)) {
                        attachmentInfo.setPreviewUrl(previewUrl + appendUrl);
                    }
                }
            }
		}
        approvalRecord.setArData(approvalRecordItems);
		// The open ids are cached under approvalRecordItems, so confirmCallBack can start the
		// group chat without reloading the records.
		List openIds = ApprovalPluginUtil.getOpenIdsForApprovalRecord(approvalRecordItems);
        if (WfUtils.isNotEmptyForCollection(openIds)) {
            getPageCache().put("approvalRecordItems", SerializationUtils.toJsonString(openIds));
        }
    }

    protected Boolean submitData(JSONObject arg) {
		// Without a cached task id there is nothing to submit; the caller gets false without any
		// message.
		if (WfUtils.isEmpty(getPageCache().get("taskid")))
			return Boolean.valueOf(false);

		Long taskId = Long.parseLong(getPageCache().get("taskid"));
		// One lock key per task, e.g. task 123 gives "wf/taskcomplete/123". Existing lock info
		// means another submission holds it, so the user gets the locked tip straight away.
		String key = String.format("wf/taskcomplete/%s", taskId);
		DLockInfo lockInfo = DLock.getLockInfo(key);
		if (lockInfo == null) {
			// tryLock waits up to 60000 ms. Try-with-resources closes the lock after doSubmitData
			// returns or throws, and a failed tryLock falls through to the locked tip.
			try (DLock lock = DLock.create(key, "completeTaskOuterSet[" + taskId + "]").fastMode()) {
				boolean lockSuccess = lock.tryLock((long) 60000);
				if (lockSuccess)
					return doSubmitData(arg);
			}
		}
		getView()
				.showTipNotification(ResManager.loadKDString("当前任务被锁定，可能在处理中，请稍后再试。", "ApprovalPluginNew_61",
						"bos-wf-formplugin", new Object[0]));
		return Boolean.valueOf(false);
	}

    protected Boolean doSubmitData(JSONObject arg) {

        // Stage timings collect in logStrBuilder and are logged only when the whole submission
        // took more than 2500 ms.
        StringBuilder logStrBuilder = new StringBuilder();
        long cuttentTime = System.currentTimeMillis();
        long startTime = System.currentTimeMillis();

        TaskService taskService = super.getTaskService();
        // Reloads the task, so a task that no longer exists or is no longer displayed stops with
        // the already-handled tip. The cast expects a runtime TaskEntity.
        TaskEntity task = (TaskEntity) taskService.getTask(Long.parseLong(getPageCache().get("taskid")));
        if (task == null || !task.isDisplay()) {
            getView().showTipNotification(
                ResManager.loadKDString("该任务已被处理。", "ApprovalPluginNew_60", "bos-wf-formplugin"));
            return false;
        } else {
            // A signature drawn on the page joins the argument before getSubmitData, which checks
            // forced signing against it.
            String signature = SignatureUtils.getSignatureFromModel(getView());
            if (WfUtils.isNotEmpty(signature)) {
                arg.put("signature", signature);
            }
            Boolean isSubmitSuccess = Boolean.FALSE;
            // 获取输入的数据
            Map<String, Object> variables = getSubmitData(arg);
            // null means attachments are still uploading and getAttachmentInfos already showed a
            // tip; a map carrying "error" is handled later by validateSubmitInfo.
            if (null == variables) {
                return Boolean.FALSE;
            }
            logStrBuilder.append(String.format("getSubmitData:%s;", (System.currentTimeMillis() - cuttentTime)));
            cuttentTime = System.currentTimeMillis();
            Boolean isPCShow = Boolean.TRUE;
            if (arg.get("isPCShow") != null) {
                isPCShow = Boolean.valueOf((String) arg.get("isPCShow"));
            }
            // 获取按钮
            String checkedValue = arg.getString("checkedValue");
            // When the chosen decision is found among the node's options, the
            // keyForAppointBeforeSubmit event lets plugins cancel with a message or replace the
            // variables map.
            if (WfUtils.isNotEmpty(checkedValue)) {
                // 按钮组的提交事件
                String[] strArray = checkedValue.split("_and_");
                if (WfUtils.isNotEmptyForArrays(strArray)) {
                    // The composite value stores the text "null" for a missing number, which
                    // becomes null here.
                    String auditNumber = strArray[1].equals("null") ? null : strArray[1];
                    DecisionOption decisionOption = getClickDecisionOption(auditNumber);
                    if (decisionOption != null) {
                        // 获取提交前的额外变量
                        BeforeSubmitCustomEvent extraVariablesResult =
                            getExtraVariablesBeforeSubmit(variables, decisionOption, null);
                        boolean isCancel = extraVariablesResult.isCancel();
                        // A cancel without verify information does not stop submission; only a
                        // cancel with a message returns false.
                        if (isCancel && WfUtils.isNotEmpty(extraVariablesResult.getVerifyInformation())) {
                            getView().showErrorNotification(extraVariablesResult.getVerifyInformation());
                            return isSubmitSuccess;
                        }
                        variables = extraVariablesResult.getVariables();
                    }
                }
            }
            boolean isCanSubmit = true;
            BeforeSubmitCustomEventArgs args = null;
            // 单据提交校验
            String isSubmitWhenNoNextNode = getPageCache().get("isSubmitWhenNoNextPerson");
            // Once the user confirmed submitting without next persons (cache flag "true"), the
            // before-submit event is not fired again; args stays null and no confirm tips are
            // requested.
            if (WfUtils.isEmpty(isSubmitWhenNoNextNode) || !Boolean.parseBoolean(isSubmitWhenNoNextNode)) {
                // 触发提交前事件
                args = fireCustomEvent(variables);
            }
            logStrBuilder.append(String.format("beforeSubmitEvent:%s;", (System.currentTimeMillis() - cuttentTime)));
            // needCheck is false after a signature succeeded, so the re-submit that follows
            // signing skips these checks.
            if (needCheck()) {
                if (null != args && args.isCancel()) {
                    return isSubmitSuccess;
                }

                boolean isShowConfirmTips = null == args ? false : args.isShowConfirmTips();
                cuttentTime = System.currentTimeMillis();
                // Errors in variables, or confirm tips the event asked for, stop this call; the
                // confirm box comes back through the isSubmitWhenNoNextPerson callback.
                isCanSubmit = validateSubmitInfo(variables, isShowConfirmTips);
                logger.debug("submitData validateSubmitInfo cost:" + (System.currentTimeMillis() - cuttentTime) + "ms");
            }
            // 校验成功
            if (variables != null && isCanSubmit) {
                String taskid = getPageCache().get("taskid");
                // The event's dynamic node info and custom variables are merged only after
                // validation has run on the plain map.
                setVariablesForCustomEvent(variables, args);
                try {
                    boolean isValidateSuccess = true;
                    // 获取流程信息，用于更新单据
                    Map<String, String> variable = new HashMap<>();
                    // variable is the string map given to bill operations; invokeBillOperation
                    // adds entitynumber, businesskey and flags to it, which saveBillInfo reads
                    // back for its log text.
                    variable.put("auditType", (String) variables.get("auditType"));
                    variable.put("auditNumber", (String) variables.get("auditNumber"));
                    variable.put("CURNODE", getPageCache().get("CURNODE"));
                    cuttentTime = System.currentTimeMillis();
                    FlowElement flow = getAuditTaskElements();
                    logger.debug("submitData getAuditTaskElements cost:{}ms,提交参数：taskid:{}",
                        (System.currentTimeMillis() - cuttentTime), taskid);

                    // Terminate skips bill validation; other decisions validate with the chosen
                    // next participants and the task id.
                    if (needCheck() && !"terminate".equals(variables.get("auditType"))) {
                        cuttentTime = System.currentTimeMillis();
                        String nextdealperson = (String) variables.get("nextnodedealperson");
                        if (WfUtils.isNotEmpty(nextdealperson)) {
                            variable.put("nextnodedealperson", nextdealperson);
                        }
                        variable.put("taskid", taskid);
                        isValidateSuccess = validateBillInfo(taskid, variable, flow);
                        logStrBuilder.append(String.format("validateBillInfo:%s;", (System.currentTimeMillis() - cuttentTime)));
                    }
                    if (isValidateSuccess) {
                        // On PC with the dataSignedAdd control and no earlier signature, the
                        // signing component starts with callback key signForApproval; once it has
                        // started, this call returns false.
                        if (isPCShow
                                && SignServiceUtil.isControlSetting(getPageCache().get("taskcontrol"), "dataSignedAdd")
                                && needCheck()) {
                            SignOperateCallback signOperate =
                                new SignOperateCallback(getView(), this, null, ClientCallback.SignClientType.Secondry, "signForApproval");
                            boolean signOperateSucess =
                                ApprovalPluginUtil.isSignOperateSucess(getView(), getPageCache().get("entitynumber"),
                                    getPageCache().get("billPageId"), signOperate);// 启动签章控件.进入签章回调方法
                            if (signOperateSucess) {
                                return false;
                            }
                        }
                        // 保存页面数据到单据
                        boolean isSaveBillSuccess = true;
                        // Bill edits made on the page are saved only for approve; reject and
                        // terminate complete without saving.
                        if ("approve".equals(variables.get("auditType"))) {
                            cuttentTime = System.currentTimeMillis();
                            isSaveBillSuccess = saveBillInfo(variable, flow);
                            logStrBuilder.append(String.format("saveBillInfo:%s;", (System.currentTimeMillis() - cuttentTime)));
                        }
                        if (isSaveBillSuccess) {
                            if (isPCShow) {
                                // On PC the signing state is saved for the bill entity before
                                // completion.
                                ApprovalPluginUtil.saveSignOperate(getView(), getPageCache().get("entitynumber"));
                            }
                            cuttentTime = System.currentTimeMillis();
                            // The terminal ("web", "mobile" or null from getTerminalWay) is passed
                            // to the engine in the variables.
                            variables.put("terminal", getTerminalWay());
                            boolean syncCompensation = isSyncCompensation();
                            // forceSyncCompensation is put into WfJobThreadTruck only around the
                            // completion call and removed in finally, so it does not remain set
                            // after an exception.
                            if (syncCompensation) {
                                WfJobThreadTruck.put("forceSyncCompensation", Boolean.TRUE);
                            }
                            String jsonString;
                            try {
                                jsonString = taskService.updateBillAndComplete(Long.valueOf(taskid), null, variables);
                            } finally {
                                if (syncCompensation) {
                                    WfJobThreadTruck.remove("forceSyncCompensation");
                                }
                            }
                            logStrBuilder.append(String.format("updateBillAndComplete:%s;", (System.currentTimeMillis() - cuttentTime)));
                            // The service answers with JSON such as
                            // {"success":false,"message":"..."}; the message is shown as a tip
                            // when success is false. An empty answer leaves the result false.
                            if (WfUtils.isNotEmpty(jsonString)) {
                                JSONObject jsonObject = JSON.parseObject(jsonString);
                                isSubmitSuccess = jsonObject.getBoolean("success");
                                if (WfUtils.isNotEmptyString(isValidateSuccess) && !isSubmitSuccess) {
                                    getView().showTipNotification(jsonObject.getString("message"));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure in validation, saving or completion is shown through
                    // dealWithException and the method returns false.
                    dealWithException(e, null);
                }
            }
            if (System.currentTimeMillis() - startTime > 2500) {
                logger.info(logStrBuilder.toString());
            }
            return isSubmitSuccess;
        }
    }

    protected boolean isSyncCompensation() {
        // Only the exact text "true" of the syncCompensation parameter enables it; "TRUE" or any
        // other value does not.
        Object param = getView().getFormShowParameter().getCustomParam("syncCompensation");
        return param != null && Boolean.TRUE.toString().equals(param.toString());
    }

    private void setVariablesForCustomEvent(Map<String, Object> variables, BeforeSubmitCustomEventArgs args) {

        // Without event args there is nothing to merge. WfUtils.mapFilter runs on both maps first;
        // dynNodeInfo is stored as JSON under one key, while custom variables are merged flat and
        // overwrite same-named submit variables.
        if (null == args) {
            return;
        }
        Map<String, Object> dynNodeInfo = args.getDynNodeInfo();
        WfUtils.mapFilter(dynNodeInfo);
        if (WfUtils.isNotEmptyForMap(dynNodeInfo)) {
            variables.put("dynNodeInfo", SerializationUtils.toJsonString(dynNodeInfo));
        }
        Map<String, Object> customVariables = args.getCustomVariables();
        WfUtils.mapFilter(customVariables);
        if (WfUtils.isNotEmptyForMap(customVariables)) {
            variables.putAll(customVariables);
        }
    }

    // Derives the terminal from the concrete plugin class: the three classes in the first test
    // report "web", the six in the second "mobile", and any other subclass null.
    // ApprovalPluginUtil.getTerminalWay turns the chosen value into the final one using the view.
    public String getTerminalWay() {
        if (this instanceof ApprovalPageAuditCommentPlugin || this instanceof ApprovalPagePluginNew
            || this instanceof ApprovalPageRejectPlugin) {
            return getTerminalWay("web");
        }
        if (this instanceof ApprovalBillMobPlugin || this instanceof ApprovalOpinionDetailMobPlugin
            || this instanceof ApprovalPageMobilePluginNew || this instanceof ApprovalPageMobPlugin
            || this instanceof ApprovalProgressPageMobilePluginNew || this instanceof FeedbackMobilePlugin) {
            return getTerminalWay("mobile");
        }
        return null;
    }

    /**
     * 提供给子类调用的获取终端常量方法
     */
    public String getTerminalWay(String terminal) {
        // Lets subclasses outside both lists supply their own terminal value.
        return ApprovalPluginUtil.getTerminalWay(getView(), terminal);
    }

    // Rebuilds the next-node rows from the audit number plus "pcMode" cache entry written by
    // getNextUserTaskNode and hands them, with bizIdentifyKey and the variables, to
    // BeforeSubmitCustomEventArgs fired through FormViewPluginProxy. Missing cache data gives an
    // empty node list. The returned args tell doSubmitData whether to cancel, show confirm tips or
    // add variables.
    private BeforeSubmitCustomEventArgs fireCustomEvent(Map<String, Object> variables) {
        List<NextUserTaskNode> nextUserTaskNodes = new ArrayList<>();
        if (WfUtils.isNotEmptyForMap(variables)) {
            String nextNodeInfo = getPageCache().get(variables.get("auditNumber") + "pcMode");
            if (WfUtils.isNotEmpty(nextNodeInfo)) {
                Map nextNodeInfoMap = SerializationUtils.fromJsonString(nextNodeInfo, Map.class);
                if (WfUtils.isNotEmptyForMap(nextNodeInfoMap)) {
                    Object dataItemsObj = nextNodeInfoMap.get("dataItems");
                    if (dataItemsObj instanceof List) {
                        NextUserTaskNode userTaskNode = null;
                        List dataItems = (List) dataItemsObj;
                        Map itemMap = null;
                        for (Object item : dataItems) {
                            if (item instanceof Map) {
                                itemMap = (Map) item;
                                if (null != itemMap) {
                                    userTaskNode = new NextUserTaskNode();
                                    userTaskNode.setNodeValue((String) itemMap.get("nextNodeValue"));
                                    userTaskNode.setNodeText((String) itemMap.get("nextNodeText"));
                                    userTaskNode.setNodeType((String) itemMap.get("nextNodeType"));
                                    // The person value is nextDealPersonValueSb, the ids without
                                    // the node suffix, e.g. "101、102、".
                                    userTaskNode.setPersonValue((String) itemMap.get("nextDealPersonValueSb"));
                                    userTaskNode.setPersonName((String) itemMap.get("nextDealPersonText"));
                                    userTaskNode.setPersonAvatar(SerializationUtils.toJsonString(itemMap.get("avatar")));
                                    userTaskNode.setEndEvent((Boolean) itemMap.get("isEndEvent"));
                                    nextUserTaskNodes.add(userTaskNode);
                                }
                            }
                        }
                    }
                }
            }
        }

        String pagecacheKeyForSubmit = "pagecacheKeyForSubmit";
        BeforeSubmitCustomEventArgs args =
            new BeforeSubmitCustomEventArgs(getView(), pagecacheKeyForSubmit, pagecacheKeyForSubmit, null,
                nextUserTaskNodes, getPageCache().get("bizIdentifyKey"), variables);
        FormViewPluginProxy proxy = getView().getService(FormViewPluginProxy.class);
        proxy.fireCustomEvent(args);
        return args;
    }

    /**
     * 为手机端按钮组添加动态审批按钮，并把按钮的key值存入pagecache
     *
     * @param mToolbarName 按钮组
     */
    protected void addDynamicApprovalButtonForMob(String scene, List<ApprovalButtonSetting> settingList,
        String btnkeys, String mToolbarName, String cacheKey) {
        // The mToolBarButtonsName parameter may replace the toolbar name; the settings event fires
        // before the button keys are cached under cacheKey and the buttons are added.
        mToolbarName = getMToolbarName(getView(), mToolbarName);
        // 提供数据给业务方
        ApprovalButtonSettingCustomEvent settingCustomEvent =
            fireCustomEventForAppBtnSetting(mToolbarName, settingList, scene);
        getPageCache().put(cacheKey, btnkeys);
        ApprovalButtonSettingUtil.addDynamicApprovalButtonSettingForMob(settingCustomEvent, mToolbarName, getView());
    }

    /**
     * 触发审批按钮设置事件
     */
    protected ApprovalButtonSettingCustomEvent fireCustomEventForAppBtnSetting(String settingListKey,
        List<ApprovalButtonSetting> settingList, String scene) {
        // The event payload is a one-entry map from the toolbar name to its settings, so listeners
        // find the list by the toolbar key.
        Map<String, List<ApprovalButtonSetting>> settingMap = new HashMap<>(1);
        settingMap.put(settingListKey, settingList);
        return ApprovalButtonSettingUtil.fireCustomEvent(scene, settingMap, getView());
    }

    // Returns false to stop submission. An "error" entry wins and shows as a tip for 5000 ms;
    // otherwise confirm tips are shown only when the event asked for them, as a Yes/No box with
    // callback id isSubmitWhenNoNextPerson. Null variables pass.
    private boolean validateSubmitInfo(Map<String, Object> variables, boolean isShowConfirmTips) {
        boolean canSubmit = true;
        if (null != variables) {
            // 不能提交，返回页面错误信息
            Object errorInfo = variables.get("error");
            if (null != errorInfo) {
                getView().showTipNotification((String) errorInfo, 5000);
                canSubmit = false;
            }
            // 提示信息不为空，需要提示用户
            else {
                if (isShowConfirmTips) {
                    Object confirmTips = variables.get("confirmTips");
                    if (null != confirmTips) {
                        getView().showConfirm(confirmTips.toString(), MessageBoxOptions.YesNo,
                            new ConfirmCallBackListener("isSubmitWhenNoNextPerson"));
                        canSubmit = false;
                    }
                }
            }
        }
        return canSubmit;
    }

    /**
     * 处理页面初始化时的异常
     */
    protected void dealWithExceptionForInitial(Exception e) {
        // Passes the page-initialization text as otherInfo, which dealWithException appends to, or
        // formats into, the shown message.
        dealWithException(e,
            ResManager.loadKDString(" 页面初始化失败。", "ApprovalPluginNew_16", "bos-wf-formplugin"));
    }

    /**
     * 处理异常
     *
     * @param otherInfo 描述文字
     */
    protected void dealWithException(Exception e, String otherInfo) {
        // Logs every exception, then picks the display by type: a not-found task gets the
        // already-handled text with otherInfo in its %s; business-operation errors are red only
        // when their second argument is ErrorLevel.FatalError, a tip otherwise; known workflow and
        // business exceptions show their message; anything else shows the stack trace under the
        // system-exception title.
        logger.error(e);
        // 任务已被处理，无法再次提交
        if (e instanceof WFObjectNotFoundException) {
            String approvalPluginNew_2 =
                ResManager.loadKDString("任务已处理，无法再次提交。%s", "ApprovalPluginNew_2", "bos-wf-formplugin");
            String format = String.format(approvalPluginNew_2, WfUtils.isNotEmpty(otherInfo) ? otherInfo : "");
            getView().showErrorNotification(format);
        } else if (e instanceof WFBizOperationException) {
            String tips = e.getMessage() + (WfUtils.isNotEmpty(otherInfo) ? otherInfo : "");
            Object[] args = ((WFBizOperationException) e).getArgs();
            boolean isRedError = false;
            if (null != args && args.length > 1 && args[1] instanceof ErrorLevel) {
                isRedError = ErrorLevel.FatalError == (ErrorLevel) args[1];
            }
            if (isRedError) {
                getView().showErrorNotification(tips);
            } else {
                getView().showTipNotification(tips);
            }
        } else if (e instanceof WFBizException || e instanceof WFEngineException || e instanceof KDBizException) {
            getView().showErrorNotification(e.getMessage() + (WfUtils.isNotEmpty(otherInfo) ? otherInfo : ""));
        } else {
            getView().showErrMessage(WfUtils.getExceptionStacktrace(e),
                ResManager.loadKDString("系统异常。", "ApprovalPluginNew_25", "bos-wf-formplugin"));
        }
    }

  // Runs the node's validation operation configured for the chosen audit type before completion,
  // after TaskHelper.validateTaskStatus checks the cached bill number and states. Only nodes whose
  // class name is exactly AuditTask or YunzhijiaTask and that have bill settings take part. The
  // onlyvalidate flag is put into variable for the operations and removed again in finally.
  private boolean validateBillInfo(String taskID, Map<String, String> variable, FlowElement flow) {
    Boolean isSaveBillSuccess = Boolean.TRUE;
    String realFormkey = this.getPageCache().get("realFormKey");
    String auditType = variable.get("auditType");
    String validateOp = null;
    try {
      String suspensionstate = this.getPageCache().get("SUSPENSIONSTATE");
      String activestate = this.getPageCache().get("ACTIVESTATE");
      String billno = this.getPageCache().get("BILLNO");
      TaskHelper.validateTaskStatus(billno, suspensionstate, activestate);
      if (flow != null) {
        if (flow.getClass().getTypeName().equalsIgnoreCase(AuditTask.class.getTypeName()) || flow.getClass().getTypeName().equalsIgnoreCase(YunzhijiaTask.class.getTypeName())) {
          BillSetting billSetting = ((AuditTask)flow).getBillSetting();
          if (billSetting != null) {
            validateOp = TaskBehaviorUtil.getValidateByAuditTypeForBillSetting(billSetting, auditType);
            if (WfUtils.isNotEmpty(validateOp)) {
              boolean onlyValidate = billSetting.isOnlyValidate();
              if (onlyValidate) {
                variable.put("onlyvalidate", String.valueOf(true));
              }

              try {
                String entityNumber = this.getPageCache().get("entitynumber");
                String businessKey = this.getPageCache().get("businesskey");
                // Three routes by realFormKey. Empty, or containing "billSummary" without a
                // trailing "$": the stored bill is checked directly and true is returned. Trailing
                // "$": the bill-summary path. Anything else: the open bill page through
                // invokeValidate.
                if (!WfUtils.isNotEmpty(realFormkey) || realFormkey.contains("billSummary") || realFormkey.endsWith("$")) {
                  if (!WfUtils.isNotEmpty(realFormkey) || !realFormkey.endsWith("$")) {
                    // An external-interface value decides the result on its own through
                    // validateExtItf.
                    if (ExternalInterfaceUtil.isValidValue(validateOp)) {
                      return this.validateExtItf(entityNumber, businessKey, this.getPageCache().get("billPageId"), validateOp);
                    }

                    // Operations are comma-separated, e.g. "submit, audit" runs "submit" then
                    // "audit" after trimming, and empty pieces are skipped; ignoreIdempotent is
                    // passed with each run.
                    variable.put("ignoreIdempotent", String.valueOf(true));
                    String[] operations = validateOp.split(",");

                    for(String opkey : operations) {
                      opkey = opkey.trim();
                      if (!WfUtils.isEmpty(opkey)) {
                        ApprovalPluginUtil.executeOperateAndValidate(opkey, entityNumber, businessKey, variable);
                      }
                    }

                    return true;
                  }

                  // Summary path: isSaveBill false makes invoteBillOperateForBillSummary validate
                  // rather than save, and the loop stops at the first failing operation.
                  if (ExternalInterfaceUtil.isValidValue(validateOp)) {
                    isSaveBillSuccess = this.invoteBillOperateForBillSummary(validateOp, realFormkey, false, taskID, variable);
                  } else {
                    String[] operations = validateOp.split(",");

                    for(String opkey : operations) {
                      opkey = opkey.trim();
                      if (!WfUtils.isEmpty(opkey)) {
                        isSaveBillSuccess = this.invoteBillOperateForBillSummary(opkey, realFormkey, false, taskID, variable);
                        if (!isSaveBillSuccess) {
                          break;
                        }
                      }
                    }
                  }
                } else {
                  // Open-bill path: each operation goes through invokeValidate against billPageId,
                  // stopping at the first false result.
                  if (ExternalInterfaceUtil.isValidValue(validateOp)) {
                    isSaveBillSuccess = this.invokeValidate(entityNumber, businessKey, this.getPageCache().get("billPageId"), validateOp, variable);
                  } else {
                    String[] operations = validateOp.split(",");

                    for(String opkey : operations) {
                      opkey = opkey.trim();
                      if (!WfUtils.isEmpty(opkey)) {
                        isSaveBillSuccess = this.invokeValidate(entityNumber, businessKey, this.getPageCache().get("billPageId"), opkey, variable);
                        if (!isSaveBillSuccess) {
                          break;
                        }
                      }
                    }
                  }
                }
              } finally {
                if (onlyValidate) {
                  variable.remove("onlyvalidate");
                }

              }
            }
          }
        }
      }
    } catch (Exception ex) {
      throw ex;
    }

    return isSaveBillSuccess;
  }

  // Values recognised by ExternalInterfaceUtil.isValidValue go to an external validation
  // interface; plain operation keys run on the bill page through doBillOperation.
  private boolean invokeValidate(String entityNumber, String businessKey, String billPageId, String extItfValue, Map<String, String> variable) {
    if (ExternalInterfaceUtil.isValidValue(extItfValue)) {
      return this.validateExtItf(entityNumber, businessKey, billPageId, extItfValue);
    } else {
      return this.doBillOperation(billPageId, extItfValue, variable);
    }
  }

  // Validates against the data currently in the bill page's model. If that view cannot be reached,
  // the failure is logged as a warning and the stored bill is loaded by business key instead.
  private boolean validateExtItf(String entityNumber, String businessKey, String billPageId, String extItfValue) {
    Map<String, Object> params = new HashMap<>();
    params.put("wfBillPageId", billPageId);
    DynamicObject billInfo = null;

    try {
      IFormView view = SessionManager.getCurrent().getView(billPageId);
      billInfo = view.getModel().getDataEntity(true);
    } catch (Exception ex) {
      logger.warn(ex);
      billInfo = BusinessDataServiceHelper.loadSingle(businessKey, entityNumber);
    }

    return ExternalInterfaceUtil.invokeValidateExtItf(billInfo, extItfValue, params);
  }

  // Saves the page's bill edits before completion, only when the node's bill settings allow field
  // changes and name save operations. Normal bill pages run each operation through doBillOperation
  // and log on success; "$" summaries save through invoteBillOperateForBillSummary; keys
  // containing "billSummary" without "$" save nothing. The node is cast to AuditTask.
  private boolean saveBillInfo(Map<String, String> variable, FlowElement flow) {
    Boolean isSaveBillSuccess = Boolean.TRUE;
    String realFormkey = this.getPageCache().get("realFormKey");

    try {
      if (flow != null && WfUtils.isNotEmpty(realFormkey)) {
        BillSetting billSetting = ((AuditTask)flow).getBillSetting();
        if (billSetting != null && billSetting.isFieldModified() && WfUtils.isNotEmpty(billSetting.getOperationWhenSave())) {
          if (!realFormkey.contains("billSummary") && !realFormkey.endsWith("$")) {
            String operationStr = ((AuditTask)flow).getBillSetting().getOperationWhenSave();
            String[] operations = operationStr.split(",");

            // Stops at the first failing operation and leaves the rest unrun; a false result makes
            // doSubmitData skip completion.
            for(String opkey : operations) {
              opkey = opkey.trim();
              if (!WfUtils.isEmpty(opkey)) {
                isSaveBillSuccess = this.doBillOperation(this.getPageCache().get("billPageId"), opkey, variable);
                if (!isSaveBillSuccess) {
                  break;
                }
              }
            }

            if (isSaveBillSuccess) {
              String nodeId = variable.get("nodeId");
              String entitynumber = variable.get("entitynumber");
              String curnode = variable.get("CURNODE");
              String businesskey = variable.get("businesskey");
              String taskid = variable.get("taskid");
              String result = "curnode:" + curnode + ",businesskey:" + businesskey + ",nodeId: " + nodeId + ",entitynumber:" + entitynumber + ",taskid:" + taskid;
              // The op log is written against realFormKey once every save operation succeeded.
              WfUtils.addOpLog(realFormkey, "saveBill", new MultiLangEnumBridge("保存单据信息", "ApprovalPluginNew_32", "bos-wf-formplugin"), new MultiLangEnumBridge("操作成功。", "ApprovalPluginNew_80", "bos-wf-formplugin"), new Object[0]);
            }
          } else if (realFormkey.endsWith("$")) {
            // Summary save passes isSaveBill true; for a non-editable summary each call returns
            // true without running anything.
            String operationStr = ((AuditTask)flow).getBillSetting().getOperationWhenSave();
            String[] operations = operationStr.split(",");

            for(String opkey : operations) {
              opkey = opkey.trim();
              if (!WfUtils.isEmpty(opkey)) {
                isSaveBillSuccess = this.invoteBillOperateForBillSummary(opkey, realFormkey, true, variable.get("taskid"), variable);
                if (!isSaveBillSuccess) {
                  break;
                }
              }
            }
          }
        }
      }
    } catch (Exception ex) {
      throw ex;
    }

    return isSaveBillSuccess;
  }

  private Boolean invoteBillOperateForBillSummary(String operation, String realFormkey, boolean isSaveBill, String taskID, Map<String, String> variable) {
    // Strips the trailing "$", e.g. "expense_summary$" gives summary number "expense_summary",
    // whose wf_mbillsummary_cfg record names the bill type (billtype_id) and the editable fields.
    String billSummaryNumber = realFormkey.substring(0, realFormkey.length() - 1);
    String businesskey = this.getPageCache().get("businesskey");
    QFilter qfilter = new QFilter("number", "=", billSummaryNumber);
    DynamicObject mobileConfig = BusinessDataServiceHelper.loadSingleFromCache("wf_mbillsummary_cfg", "defaultrows,defaultdatarows,billtype,entryentity.fieldid,entryentity.fieldkey,entryentity.fieldname,entryentity.isheadfield,entryentity.isdefaultshow,entryentity.entrylocation,entryentity.entrylocationid,entryentity.entrylocationname,entryentity.editable,entryentity.fieldpercent,entryentity.fontcolor,entryentity.fontsize", new QFilter[]{qfilter});
    String entityNumber = mobileConfig.getString("billtype_id");
    boolean setEditable = WFBillSummaryUtil.editable(mobileConfig);
    // Not editable and saving does nothing; not editable and validating checks the stored bill,
    // through the external interface or by executing the operation with ignoreIdempotent; editable
    // rebuilds the bill from the edited JSON and runs the operation on it.
    if (!setEditable && isSaveBill) {
      return Boolean.TRUE;
    } else {
      if (!setEditable && !isSaveBill) {
        if (ExternalInterfaceUtil.isValidValue(operation)) {
          DynamicObject billInfo = BusinessDataServiceHelper.loadSingle(businesskey, entityNumber);
          return ExternalInterfaceUtil.invokeValidateExtItf(billInfo, operation);
        } else {
          variable.put("ignoreIdempotent", String.valueOf(true));
          ApprovalPluginUtil.executeOperateAndValidate(operation, entityNumber, businesskey, variable);
          return Boolean.TRUE;
        }
      } else {
        // The edited summary data comes from the dynamicObjectInfo custom parameter that
        // initBillSummaryBillInfo fills; without it this returns true without running the
        // operation.
        String dynamicObjectInfo = (String)this.getView().getFormShowParameter().getCustomParam("dynamicObjectInfo");
        if (WfUtils.isNotEmpty(dynamicObjectInfo)) {
          DynamicObject editBillInfo = DynamicObjectJsonSerializer.parseDynamicObjectJson(dynamicObjectInfo, entityNumber);
          // initBillInfo combines the stored bill with the edited values according to the summary
          // configuration.
          DynamicObject billInfo = ApprovalPluginUtil.initBillInfo(businesskey, entityNumber, editBillInfo, mobileConfig);
          if (ExternalInterfaceUtil.isValidValue(operation)) {
            return ExternalInterfaceUtil.invokeValidateExtItf(billInfo, operation);
          }

          // The option flags are fixed first (ishasright, isStrict false, WF, and the two
          // cancle_standard_ca flags); every non-null entry of variable is then copied in,
          // overriding these on equal names.
          OperateOption options = OperateOption.create();
          options.setVariableValue("ishasright", String.valueOf(true));
          options.setVariableValue("isStrict", String.valueOf(false));
          options.setVariableValue("WF", "TRUE");
          options.setVariableValue("cancle_standard_caSign", String.valueOf(true));
          options.setVariableValue("cancle_standard_caVerify", String.valueOf(true));

          for(Map.Entry<String, String> entry : variable.entrySet()) {
            String key = entry.getKey();
            String obj = entry.getValue();
            if (obj != null) {
              options.setVariableValue(key, obj);
            }
          }

          OperationResult ret = OperationServiceHelper.executeOperate(operation, entityNumber, new DynamicObject[]{billInfo}, options);
          // checkOperationResult deals with a failed OperationResult; reaching the return means it
          // passed.
          ApprovalPluginUtil.checkOperationResult(ret);
        }

        return Boolean.TRUE;
      }
    }
  }

  // Builds the edited bill for an editable "$" summary so later save or validate calls can use it.
  // It loads the stored bill, overlays each editable configured field from the summary view opened
  // by showBillPageForSummary (page id cached as "pageid"), and writes the JSON into customParam
  // under dynamicObjectInfo. Other keys and non-editable summaries leave customParam unchanged.
  protected void initBillSummaryBillInfo(Map<String, Object> customParam) {
    String realFormKey = this.getPageCache().get("realFormKey");
    if (WfUtils.isNotEmpty(realFormKey) && realFormKey.endsWith("$")) {
      String billSummaryNumber = realFormKey.substring(0, realFormKey.length() - 1);
      String businesskey = this.getPageCache().get("businesskey");
      QFilter qfilter = new QFilter("number", "=", billSummaryNumber);
      DynamicObject mobileConfig = BusinessDataServiceHelper.loadSingleFromCache("wf_mbillsummary_cfg", "defaultrows,defaultdatarows,billtype,entryentity.fieldid,entryentity.fieldkey,entryentity.fieldname,entryentity.isheadfield,entryentity.isdefaultshow,entryentity.entrylocation,entryentity.entrylocationid,entryentity.entrylocationname,entryentity.editable,entryentity.fieldpercent,entryentity.fontcolor,entryentity.fontsize", new QFilter[]{qfilter});
      boolean setEditable = WFBillSummaryUtil.editable(mobileConfig);
      if (!setEditable) {
        return;
      }

      String billType = mobileConfig.getString("billtype_id");
      MetadataReader reader = new MetadataReader();
      // Entity metadata supplies the field items, so date-range and time-range fields are
      // recognised and copied through their start and end keys.
      String fid = reader.loadIdByNumber(billType, MetaCategory.Entity);
      EntityMetadata entityMetadata = (EntityMetadata)MetadataDao.readRuntimeMeta(fid, MetaCategory.Entity);
      Map<String, EntityItem<?>> mapItems = WFBillSummaryUtil.getItems(entityMetadata);
      String pageId = this.getPageCache().get("pageid");
      IFormView view = this.getView().getView(pageId);
      PageCache pageCache = (PageCache)view.getService(IPageCache.class);
      // The summary view's own cache may hold the edited rows as JSON, the source for multi-row
      // entries below.
      String dynamicObjectInfo = pageCache.get("dynamicObjectInfo");
      MainEntityType entityType = EntityMetadataCache.getDataEntityType(billType);
      ISimpleProperty primaryKey = entityType.getPrimaryKey();
      Object pk = businesskey;
      // Bills with a Long primary key need the business key parsed; other key types use the text
      // as is.
      if (primaryKey instanceof LongProp) {
        pk = Long.parseLong(businesskey);
      }

      DynamicObject billInfo = BusinessDataServiceHelper.loadSingle(pk, entityType, -1, 100);
      DynamicObject editBillInfo = null;
      if (dynamicObjectInfo != null) {
        editBillInfo = DynamicObjectJsonSerializer.parseDynamicObjectJson(dynamicObjectInfo, billType);
      }

      DynamicObjectCollection entries = mobileConfig.getDynamicObjectCollection("entryentity");

      for(DynamicObject object : entries) {
        boolean editable = object.getBoolean("editable");
        if (editable) {
          try {
            String fieldkey = object.getString("fieldkey");
            EntityItem<?> entity = mapItems.get(fieldkey);
            // Head fields come from the summary view's model; range fields copy both start and end
            // properties, and only when both keys are non-blank.
            if (object.get("isheadfield") != null && object.getBoolean("isheadfield")) {
              if (!(entity instanceof DateRangeField) && !(entity instanceof TimeRangeField)) {
                billInfo.set(fieldkey, view.getModel().getValue(fieldkey));
              } else {
                Pair<String, String> startAndEndKey = WFBillSummaryUtil.getStartAndEndKey(entity);
                if (StringUtils.isNotBlank((CharSequence)startAndEndKey.getKey()) && StringUtils.isNotBlank((CharSequence)startAndEndKey.getValue())) {
                  billInfo.set((String)startAndEndKey.getKey(), view.getModel().getValue((String)startAndEndKey.getKey()));
                  billInfo.set((String)startAndEndKey.getValue(), view.getModel().getValue((String)startAndEndKey.getValue()));
                }
              }
            } else {
              String entryKey = object.getString("entrylocation");
              DynamicObjectCollection datas = billInfo.getDynamicObjectCollection(entryKey);
              // A single-row entry takes its values from the summary view's model.
              if (datas.size() == 1) {
                if (!(entity instanceof DateRangeField) && !(entity instanceof TimeRangeField)) {
                  datas.get(0).set(fieldkey, view.getModel().getValue(fieldkey));
                } else {
                  try {
                    Pair<String, String> startAndEndKey = WFBillSummaryUtil.getStartAndEndKey(entity);
                    if (StringUtils.isNotBlank((CharSequence)startAndEndKey.getKey()) && StringUtils.isNotBlank((CharSequence)startAndEndKey.getValue())) {
                      ((DynamicObject)datas.get(0)).set((String)startAndEndKey.getKey(), view.getModel().getValue((String)startAndEndKey.getKey()));
                      ((DynamicObject)datas.get(0)).set((String)startAndEndKey.getValue(), view.getModel().getValue((String)startAndEndKey.getValue()));
                    }
                  } catch (Exception e) {
                    logger.error("单据摘要处理时间/日期范围字段发生异常， e = ", e);
                  }
                }
              } else if (datas.size() >= 2 && editBillInfo != null) {
                // With two or more rows, row i is copied from the edited JSON only while the
                // edited entry has a row i; extra stored rows keep their values.
                DynamicObjectCollection editEntry = editBillInfo.getDynamicObjectCollection(entryKey);

                for(int i = 0; i < datas.size(); ++i) {
                  if (editEntry.size() > i) {
                    if (!(entity instanceof DateRangeField) && !(entity instanceof TimeRangeField)) {
                      datas.get(i).set(fieldkey, editEntry.get(i).get(fieldkey));
                    } else {
                      try {
                        Pair<String, String> startAndEndKey = WFBillSummaryUtil.getStartAndEndKey(entity);
                        if (StringUtils.isNotBlank((CharSequence)startAndEndKey.getKey()) && StringUtils.isNotBlank((CharSequence)startAndEndKey.getValue())) {
                          ((DynamicObject)datas.get(i)).set((String)startAndEndKey.getKey(), ((DynamicObject)editEntry.get(i)).get((String)startAndEndKey.getKey()));
                          ((DynamicObject)datas.get(i)).set((String)startAndEndKey.getValue(), ((DynamicObject)editEntry.get(i)).get((String)startAndEndKey.getValue()));
                        }
                      } catch (Exception e) {
                        logger.error("单据摘要处理时间/日期范围字段发生异常， e = ", e);
                      }
                    }
                  }
                }
              }
            }
          } catch (Exception e) {
            // A failure on one field is logged and that field skipped, so the remaining fields are
            // still copied.
            logger.error(e);
          }
        }
      }

      customParam.put("dynamicObjectInfo", DynamicObjectJsonSerializer.convertDynamicObjectToJson(billInfo));
    }

  }

	// Runs one bill operation on the bill page. Mobile form models return true without running
	// anything. With onlyvalidate set, the validation result is returned without an op log;
	// otherwise the op log is written and ApprovalPluginUtil turns the operation result into true
	// or false, showing messages on this view.
	private Boolean doBillOperation(String billPageId, String operation, Map<String, String> variable) {
        try {
            if (isMobileFormModel()) {
                return true;
            }
            Object result = invokeBillOperation(billPageId, operation, variable, false);
            boolean onlyValidate = String.valueOf(true).equals(variable.get("onlyvalidate"));
            if (onlyValidate) {
                return ApprovalPluginUtil.getResultForBillOperationOnlyValidate(result, operation, this.getView(), this.getClass().getTypeName());
            }
            WfUtils.addOpLog("wf_task", "executeBusinessLogic",
                    new MultiLangEnumBridge("执行业务操作", "ApprovalPluginNew_17", "bos-wf-formplugin"),
                    new MultiLangEnumBridge("操作成功。", "ApprovalPluginNew_81", "bos-wf-formplugin"));
            return ApprovalPluginUtil.getResultForBillOperation(result, operation, this.getView(), this.getClass().getTypeName());
        } catch (Exception e) {
            throw e;
        }

    }
	private Object invokeBillOperation(String billPageId, String operation, Map<String, String> variable, boolean ignorewarnScene) {
		// Dispatches in the bill page's service app, e.g. "submit" becomes
		// FormService.invokeOperationFromService(billPageId, "submit", variable).
		String appId = this.getView().getServiceAppId(billPageId);
		logger.info("ApprovalPluginNew invokeBillOperation :   " + operation + "_" + appId);
		// When WfUtils reports the map empty a new map is used, so the caller's map only gains the
		// entries below when it already had some.
		if (WfUtils.isEmptyForMap(variable)) {
			variable = new HashMap<>();
		}
		variable.put("entitynumber", this.getPageCache().get("entitynumber"));
		variable.put("businesskey", this.getPageCache().get("businesskey"));
		variable.put("isPCShow", this.getPageCache().get("isPCShow"));
		// These flags are set for every operation started here: ignoreAssignPerson, WF, needlog,
		// ishasright and both cancle_standard_ca flags.
		variable.put("ignoreAssignPerson", "true");
		variable.put("WF", "TRUE");
		variable.put("needlog", String.valueOf(true));
		variable.put("ishasright", String.valueOf(Boolean.TRUE));
		variable.put("cancle_standard_caSign", String.valueOf(true));
		variable.put("cancle_standard_caVerify", String.valueOf(true));
		// A stale ignorewarn from an earlier operation is dropped first. In the normal scene
		// data-permission checks are skipped and the stored warning confirmation, cached under
		// "confirmCallBackIdForValidator" plus the operation key, is passed on; the
		// extension-button scene sets neither.
		variable.remove("ignorewarn");
		if(!ignorewarnScene) {
			variable.put("skipCheckDataPermission", String.valueOf(Boolean.TRUE));
			String ignorewarnStr = this.getPageCache().get("confirmCallBackIdForValidator"+operation);
			if (null != ignorewarnStr) {
				variable.put("ignorewarn",ignorewarnStr);
			}
		}
		Object result = DispatchServiceHelper.invokeBOSService(appId, FormService.class.getSimpleName(),
						"invokeOperationFromService", new Object[] {billPageId, operation, variable });
		return result;
	}

    private void sendActionResultForBillOperation(Object result, String billPageId) {
        // Forwards client actions to the bill page: a Map result with a non-empty actionResult
        // list is sent as sendDynamicFormAction with the bill page id; any other result is
        // ignored.
        if (!(result instanceof Map)) {
            return;
        }
        try {
            Map<String, Object> map = (Map<String, Object>) result;
            List<Object> actionResult = (List<Object>) map.get("actionResult");
            if (actionResult != null && actionResult.size() > 0) {
                HashMap arg = new HashMap();
                arg.put("pageId", billPageId);
                arg.put("actions", actionResult);
                this.getView().getService(IClientViewProxy.class).addAction(
                        "sendDynamicFormAction", arg);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获取提交的数据
     */
    private Map<String, Object> getSubmitData(JSONObject arg) {
        // 构造提交参数
        Map<String, Object> variables = new HashMap<>(2);
        // 节点处理人
        String nextDealPerson = null;
        // Turns the submit argument into engine variables. Failures do not throw: a map with just
        // an "error" entry goes back to validateSubmitInfo, a "confirmTips" entry asks the user
        // first, and null means attachments are still uploading. The argument must carry
        // checkedValue as name_and_number_and_type and a Boolean mustInputForApprovalMsg.
        String[] nextDealPersons = null;
        //参与人
        String nextDealPersonNumber = null;
        //参与人数量
        int personNum = 0;
        String nodeId = null;
        String userIds = null;
        // 动态参与人
        Map<String, String> dynParticipantMap = null;
        List<Map<String, String>> nextNodeDealPersonList = new ArrayList<>();
        //审批意见
        ILocaleString auditMessage = (ILocaleString) arg.get("textAreaValue");
        //审批选项
        String checkedValue = arg.getString("checkedValue");
        //下一节点编码
        String nextNodeNumber = arg.getString("nextNodeNumber");
        //是否订阅签署
        boolean subscribeSign = arg.getBoolean("subscribeSign");
        // E.g. "Agree_and_AGR01_and_approve" gives audit type "approve"; the text "null" becomes
        // null.
        String auditType = checkedValue.split("_and_")[2].equals("null") ? null : checkedValue.split("_and_")[2];
        Object denyConfirm = arg.get("denyConfirm");
        // 是否强制填写审批意见
        Object mustInputObj = arg.get("mustInputForApprovalMsg");
        // A required message fails when missing or when its locale value is empty; this runs
        // before the signature and participant checks.
        if((boolean)mustInputObj && (null == auditMessage  || (null != auditMessage && WfUtils.isEmpty(WfUtils.getLocaleValue(auditMessage))))) {
            variables.put("error", ResManager.loadKDString("请按要求填写“审批意见”。", "ApprovalPluginNew_19", "bos-wf-formplugin"));
            return variables;
        }
        //签章数据
        String auditSignature = arg.getString("signature");
        // 判断是否需要强制签署
        String signatureError = SignatureUtils.checkForceSignature(this.getPageCache(), auditSignature);
        // checkForceSignature returns error text when the cached node settings require a signature
        // that was not given.
        if(WfUtils.isNotEmptyString(signatureError)) {
            variables.put("error", signatureError);
            return variables;
        }
        // The message is never null in the variables and always has a zh_CN value, "" when nothing
        // was entered.
        if (null == auditMessage) {
            auditMessage = new LocaleString();
        }
        if (null == auditMessage.getLocaleValue_zh_CN()) {
            auditMessage.setLocaleValue_zh_CN("");
        }
        // 各节点指定的参与人
        Map<String, List<String>> nodeInfo = new LinkedHashMap<>();
        // 分支判断是否是轻移动端 默认是pc端
        Boolean isPCShow = true;
        if (arg.get("isPCShow") != null) {
            isPCShow = Boolean.valueOf((String) arg.get("isPCShow"));
        }
        String auditNumber = checkedValue.split("_and_")[1].equals("null") ? null : checkedValue.split("_and_")[1];
        List<Map<String, Object>> dataItems = new ArrayList<>();
        // 校验指定参与人
        long cuttentTime = System.currentTimeMillis();
        // 作废时，无nextDealPersons
        if (!"terminate".equals(auditType)) {
            // When the client sent no rows ("[]", "{}" or nothing), ApprovalPagePluginNew and
            // ApprovalDealPageMobilePluginNew rebuild them with buildDateItem; other subclasses
            // keep an empty list.
            String argForDataItems = arg.getString("dataItems");
            if ((argForDataItems == null || ("[]").equals(argForDataItems) || ("{}").equals(argForDataItems))) {
                // 重新获取审批面板数据
                if (this instanceof ApprovalPagePluginNew) {
                    dataItems = ((ApprovalPagePluginNew) this).buildDateItem();
                } else if (this instanceof ApprovalDealPageMobilePluginNew) {
                    dataItems = ((ApprovalDealPageMobilePluginNew) this).buildDateItem();
                }
            }
            if (WfUtils.isNotEmpty(argForDataItems) || !dataItems.isEmpty()) {
                if (dataItems.isEmpty()){
                    dataItems = SerializationUtils.fromJsonString(arg.getString("dataItems"), List.class);
                }
                if (dataItems.size() != 0) {
                    StringBuilder validAllowNextPersonTips = new StringBuilder();
                    StringBuilder checkParticipantEmpty = new StringBuilder();
                    StringBuilder checkParticipantSingle = new StringBuilder();
                    String nextNodeType = null;
                    boolean isPersonNotExist = true;
                    // isPersonNotExist stays true for a row that yields no valid persons, and such
                    // rows are then tested against the allow-none rules below.
                    for (Map<String, Object> data : dataItems) {
                        isPersonNotExist = true;
                        if (!WfUtils.isEmptyString(data.get("nextDealPersonValue"))) {
                            nextDealPerson = data.get("nextDealPersonValue").toString();
                            // Row value e.g. "101、102、_and_node2_and_false": splitting on "、" only
                            // counts pieces, while the first "_and_" segment "101、102、" holds the
                            // ids.
                            nextDealPersons = nextDealPerson.split("、");
                            personNum = nextDealPersons.length;
                            if (0 != personNum) {
                                nextDealPersonNumber = nextDealPerson.split("_and_")[0];
                                Object emptyParticipant = data.get("isemptyparticipant");
                                boolean isEmptyParticipant = false;
                                if (emptyParticipant instanceof String) {
                                    isEmptyParticipant = Boolean.parseBoolean((String) emptyParticipant);
                                } else {
                                    isEmptyParticipant = emptyParticipant != null ? (boolean) emptyParticipant : false;
                                }
                                // A node that must not stay empty (isemptyparticipant) but has no
                                // ids adds its name to one combined error and the row is skipped;
                                // the flag may arrive as String or Boolean.
                                if (isEmptyParticipant && (0 == nextDealPersonNumber.length() || "、".equalsIgnoreCase(nextDealPersonNumber))) {
                                    String nextNodeName = (String) data.get("nextNodeText");
                                    if (null != nextNodeName && checkParticipantEmpty.length() > 0) {
                                        checkParticipantEmpty.append('、');
                                        checkParticipantEmpty.append(nextNodeName);
                                    } else {
                                        if (null != nextNodeName) {
                                            checkParticipantEmpty.append(nextNodeName);
                                        }
                                    }
                                    continue;
                                } else {
                                    if (0 < nextDealPersonNumber.length() && !"、".equalsIgnoreCase(nextDealPersonNumber)) {
                                        isPersonNotExist = false;
                                        dynParticipantMap = new HashMap<>();
                                        // Drops the trailing separator and switches to commas:
                                        // "101、102、" becomes "101,102", then the array
                                        // ["101","102"].
                                        userIds = nextDealPersonNumber.substring(0, nextDealPersonNumber.length() - 1).replaceAll("、", ",");
                                        String[] userArray = userIds.split(",");
                                        Object singlePersonAssign = data.get("issinglepersonassign");
                                        boolean isSinglePersonAssign = false;
                                        if (singlePersonAssign instanceof String) {
                                            isSinglePersonAssign = Boolean.parseBoolean((String) singlePersonAssign);
                                        } else {
                                            isSinglePersonAssign = null != singlePersonAssign ? (boolean) singlePersonAssign : false;
                                        }
                                        // A single-person node with more than one chosen id adds
                                        // its name to the single-participant error instead of
                                        // being assigned.
                                        if (isSinglePersonAssign && userArray.length > 1) {
                                            String nextNodeName = (String) data.get("nextNodeText");
                                            if (null != nextNodeName && checkParticipantSingle.length() > 0) {
                                                checkParticipantSingle.append('、');
                                                checkParticipantSingle.append(nextNodeName);
                                            } else {
                                                if (null != nextNodeName) {
                                                    checkParticipantSingle.append(nextNodeName);
                                                }
                                            }
                                            continue;
                                        }
                                        // The node id is the second "_and_" segment; nodeInfo
                                        // (insertion-ordered) feeds the assignparticipant
                                        // variable, nextNodeDealPersonList feeds
                                        // nextnodedealperson and rejectParticipant.
                                        nodeId = nextDealPerson.split("_and_")[1];
                                        nodeInfo.put(nodeId, Arrays.asList(userArray));
                                        dynParticipantMap.put("nodeId", nodeId);
                                        dynParticipantMap.put("userIds", userIds);
                                        nextNodeDealPersonList.add(dynParticipantMap);
                                    }
                                }
                            }
                        }
                        // Rows without persons are only checked when the user has not denied the
                        // confirm (no denyConfirm), and only for audit-type nodes whose definition
                        // does not allow running without participants.
                        if (isPersonNotExist && denyConfirm == null) {
                            nextNodeType = (String) data.get("nextNodeType");
                            if (WfUtils.isAuditTypeNode(nextNodeType)) {
                                String way = this.getPageCache().get("allowNextPersonWayAssign");
                                if (!allowNoneParticipant((String) data.get("nextNodeValue"))) {
                                    // With the assign way "empty" the node must get persons, so
                                    // the first such row ends with an error at once.
                                    if ("empty".equals(way)) {
                                        String format = String.format(
                                                ResManager.loadKDString("请为“%s”节点指定参与人。", "ApprovalParticipantChoosePlugin_5", "bos-wf-formplugin"),
                                                data.get("nextNodeText"));
                                        variables.put("error", format);
                                        return variables;
                                    }
                                    String isSubmitWhenNoNextNode = this.getPageCache().get("isSubmitWhenNoNextPerson");
                                    // After the user confirmed submitting without next persons,
                                    // empty rows pass silently.
                                    if (!WfUtils.isEmpty(isSubmitWhenNoNextNode) && Boolean.parseBoolean(isSubmitWhenNoNextNode)) {
                                        continue;
                                    }
                                    // Names collect with a trailing "、" that is cut when the
                                    // confirm text is built, e.g. "Review、Finance、" becomes
                                    // "Review、Finance".
                                    validAllowNextPersonTips.append(data.get("nextNodeText")).append("、");
                                }
                            }
                        }
                    }
                    logger.debug("getSubmitData participant verify cost:"
                            + (System.currentTimeMillis() - cuttentTime) + "ms");
                    // Empty-participant errors come first, then single-participant errors, then
                    // confirm tips; each error returns at once.
                    if (checkParticipantEmpty.length() > 0) {
                        variables.put("error",
                                String.format(ResManager.loadKDString("请为“%s”节点指定参与人。", "ApprovalParticipantChoosePlugin_5", "bos-wf-formplugin"),
                                        StringUtils.strip(checkParticipantEmpty.toString(), "[]")));
                        return variables;
                    }
                    if (checkParticipantSingle.length() > 0) {
                        variables.put("error",
                                ResManager.loadKDString("“{0}”节点的指定参与人控制策略为“参与人只能选择一个人”，请为该节点指定一位参与人。", "ApprovalParticipantChoosePlugin_17",
                                        "bos-wf-formplugin", StringUtils.strip(checkParticipantSingle.toString(), "\"\"")));
                        return variables;
                    }
                    // With the ignorenextnode setting on, empty next nodes raise no confirm tip.
                    Boolean ignoreNextNode = WfConfigurationUtil.ignoreNextNode("ignorenextnode");
                    if (!ignoreNextNode && WfUtils.isNotEmpty(validAllowNextPersonTips.toString())) {
                        String tips = String.format(ResManager.loadKDString("“%s”参与人为空，是否确定提交？", "ApprovalPluginNew_22", "bos-wf-formplugin"),
                                validAllowNextPersonTips.substring(0, validAllowNextPersonTips.length() - 1));
                        variables.put("confirmTips", tips);
                    }
                }
            }
        }
        if (WfUtils.isNotEmptyForCollection(nextNodeDealPersonList)) {
            variables.put("nextnodedealperson", SerializationUtils.toJsonString(nextNodeDealPersonList));
        }
        String taskDefinitionKey = this.getPageCache().get("taskdefinitionkey");
        Map<String, Map<String, List<String>>> dynParticipant = new HashMap<>();
        String participantVariable = this.getPageCache().get("participantvariable");
        // Assigned participants are passed for non-approve decisions, when persons were changed
        // (originalDatas cached) or when a participant variable is cached; a plain approve without
        // changes passes none.
        if (!"approve".equals(auditType) || WfUtils.isNotEmpty(this.getPageCache().get("originalDatas")) ||
                StringUtils.isNotBlank(participantVariable)) {
            Map<String, List<String>> selectRowInfo = null;
            // A cached participant variable takes precedence over the rows; otherwise mobile
            // passes any assigned nodes and PC only for reject and forceReject.
            if (StringUtils.isNotBlank(participantVariable)) {
                selectRowInfo = SerializationUtils.fromJsonString(participantVariable, Map.class);
                dynParticipant.put(taskDefinitionKey, selectRowInfo);
            } else {
                if (!isPCShow && nodeInfo.size() > 0) {
                    dynParticipant.put(taskDefinitionKey, nodeInfo);
                } else if (nodeInfo.size() > 0 && ("forceReject".equals(auditType) || "reject".equals(auditType))) {
                    dynParticipant.put(taskDefinitionKey, nodeInfo);
                }
            }
        }
        // 驳回并指定了参与人时按驳回参与人提交，否则按指定参与人提交
        if (("reject".equals(auditType) || "forceReject".equals(auditType)) && WfUtils.isNotEmpty(nextNodeNumber)
                && CollectionUtil.isNotEmpty(nextNodeDealPersonList)) {
            // Reject with a target and persons gives target-lower-case plus "rejectParticipant";
            // otherwise assigned nodes give current-node-lower-case plus "assignparticipant". For
            // example node "audit1" with {"node2":["101","102"]} stores
            // {"audit1":{"node2":["101","102"]}} under "audit1assignparticipant".
            variables.put(nextNodeNumber.toLowerCase() + "rejectParticipant", SerializationUtils.toJsonString(nextNodeDealPersonList));
        } else if (0 != dynParticipant.size()) {
            variables.put(taskDefinitionKey.toLowerCase() + "assignparticipant", SerializationUtils.toJsonString(dynParticipant));
        }

        // 审批标识名称
        variables.put("auditNumber", auditNumber);
        // auditName is the localized name stored under the decision number in decisionsInfoMap, or
        // null when none matches.
        variables.put("auditName", getAuditNameByNumber(auditNumber));
        //审批类型
        variables.put("auditType", auditType);
        //审批意见
        variables.put("auditMessage", auditMessage);
        //签章信息
        auditSignature = SignatureUtils.getSignatureByCache(this.getPageCache(), auditSignature);
        // getSignatureByCache resolves the final signature from the page cache and the submitted
        // value; it is added only when non-empty.
        if(WfUtils.isNotEmptyString(auditSignature)) {
            variables.put("signature", auditSignature);
        }
        //附件信息
        cuttentTime = System.currentTimeMillis();
        // Process attachments come from the process_attachment field; null ends the method with
        // null because uploads are still running.
        List<HistoricAttachmentEntity> procAttachInfos = getAttachmentInfos("process_attachment");
        if (null == procAttachInfos) {
            return null;
        }
        logger.debug("getSubmitData getAttachmentInfos verify cost:{}ms,nextDealPerson:{}", (System.currentTimeMillis() - cuttentTime), nextDealPerson);
        if (WfUtils.isNotEmptyForCollection(procAttachInfos)) {
            variables.put("procAttachInfos", SerializationUtils.toJsonString(procAttachInfos));
        }
        // 是否订阅签署
        if (subscribeSign){
            variables.put("subscribeSign", subscribeSign);
        }

        // 驳回信息
        if ("reject".equals(auditType) || "forceReject".equals(auditType)) {
            // Reject decisions carry the target node and dynReject; allowRejectAndGoBack and the
            // page's rejectbacktonode value are added for reject on any audit node and for
            // forceReject on a YunzhijiaTask. Terminate uses auditAbort.
            variables.put("nextNodeId", nextNodeNumber);
            variables.put("dynType", "dynReject");
            AuditTask auditTask = (AuditTask) getAuditTaskElements();
            if (auditTask != null
                    && ("reject".equals(auditType) || (Object) auditTask instanceof YunzhijiaTask
                    && "forceReject".equals(auditType))) {
                variables.put("allowRejectAndGoBack", String.valueOf(auditTask.isAllowRejectAndGoBack()));
                variables.put("rejectBackToNode", String.valueOf(getModel().getValue("rejectbacktonode")));
            }
        } else if ("terminate".equals(auditType)) {
            variables.put("dynType", "auditAbort");
        }
        // 保存敏感字段信息
        String senstiveFieldInfoStr = this.getPageCache().get("sensitivefieldinfo");
        // The sensitive-field entry is stored whole under the key named by its params.changkey, so
        // the engine can find it by that name.
        if (StringUtils.isNotBlank(senstiveFieldInfoStr)) {
            Map<String, Object> sensitiveFieldInfoMap = SerializationUtils.fromJsonString(senstiveFieldInfoStr, Map.class);
            Map<String, Object> params = (Map<String, Object>) sensitiveFieldInfoMap.get("params");
            if (params != null && params.get("changkey") != null) {
                variables.put((String) params.get("changkey"), senstiveFieldInfoStr);
            }
        }
        // 提交时刻节点备注覆盖审批意见
        String nodeSubmitRemark = this.getPageCache().get("wf_nodeSubmitRemark");
        // A node remark cached for submit replaces the typed message and is removed, so it applies
        // to this submission only.
        if (WfUtils.isNotEmpty(nodeSubmitRemark)) {
            ILocaleString remarkLocale = SerializationUtils.fromJsonString(nodeSubmitRemark, LocaleString.class);
            if (remarkLocale != null) {
                variables.put("auditMessage", remarkLocale);
            }
            // 覆盖完毕删除服务端缓存信息
            this.getPageCache().remove("wf_nodeSubmitRemark");
        }
        return variables;
    }

    // True only when the node exists, has an allow-next-person model and that model is enabled.
    protected boolean AllowNextPersonSettingStatus(AuditTask elements) {
        if (elements == null)
            return false;
        AllowNextPersonSettingModel allowNextPersonSettingModel = elements.getAllowNextPersonSettingModel();
        if (allowNextPersonSettingModel == null)
            return false;
        return allowNextPersonSettingModel.isAllowNextPersonWhenMatch();
    }

    /**
     * 获取下一节点及其处理人信息，并写入页面缓存
     */
    protected Map<String, Object> getNextUserTaskNode(String auditType, String auditNumber, AuditTask elements,
                                                      String businesskey, Long taskid, TaskInfo taskInfo) {
        // Asks the task service which nodes follow the given decision and turns each into a row
        // map (ids, names, type, avatars, end-event and participant-strategy flags) for the
        // next-node panel. Rows are cached under audit number plus node id (and a "recall" copy),
        // the whole result under audit number plus "pcMode", and the current node's
        // allow-next-person settings under their own keys. elements is the current node.
        Map<String, String> cacheMap = new HashMap<String, String>();
        Map<String, Object> mapParam = new HashMap<String, Object>();
        // 是否经过下一节点处理人设置
        boolean isYunzhijiaTask = false;
        boolean isOpenAfterParticipant = false;
        String personScene = "";
        String presonWay = "";
        if (null != elements) {
            AllowNextPersonSettingModel allowNextPersonSettingModel = elements.getAllowNextPersonSettingModel();
            if(null != allowNextPersonSettingModel) {
                isOpenAfterParticipant = allowNextPersonSettingModel.isAllowNextPersonWhenMatch();
                // These cached settings are read again by getSubmitData and isAllowNextPerson
                // through allowNextPersonWayAssign.
                if (isOpenAfterParticipant) {
                    // 是否满足下一节点处理人的方式
                    AllowNextPersonSetting allownextpersonsetting = allowNextPersonSettingModel.getAllowNextPersonSetting();
                    presonWay = allownextpersonsetting.getAllowNextPersonWayAssign();
                    personScene = allownextpersonsetting.getAllowNextPersonScene();
                    this.getPageCache().put("allowNextPersonWayAssign", presonWay);
                    this.getPageCache().put("allowNextPersonScene", personScene);
                    this.getPageCache().put("sceneNextNodeAssignValue", allownextpersonsetting.getSceneNextNodeAssignValue());
                }
            }
        }
        List<Map<String, Object>> dataItems = new ArrayList<Map<String, Object>>();

        String nextNodeValue = null;
        String nextNodeText = null;
        String nextNodeType = null;
        String nextDealPersonValue = null;
        String nextDealPersonText = null;
        StringBuilder nextDealPersonValueSb = null;
        StringBuilder nextDealPersonValueMsg = null;
        StringBuilder nextDealPersonTextMsg = null;
        String avatar = null;
        Map<String, Object> nextUserTaskNode = null;
        List currentNodeForNextDealPersonItems = null;
        List isChangePersonByNodeList = new ArrayList();
        // The per-node key list grows across calls, since it is loaded from the cache here and
        // stored back at the end.
        if (null == this.getPageCache().get("currentNodeForNextDealPersonItems")) {
            currentNodeForNextDealPersonItems = new ArrayList();
        } else {
            currentNodeForNextDealPersonItems = SerializationUtils.fromJsonString(this.getPageCache().get("currentNodeForNextDealPersonItems"), List.class);
        }
        mapParam = new HashMap<String, Object>();
        mapParam.put("auditType", auditType);
        mapParam.put("auditNumber", auditNumber);
        mapParam.put("isPreAssign", true);
        TaskService taskService = super.getTaskService();
        List<Map<String, Object>> nextUserTaskNodeList = new ArrayList<>();
        // nextUserTaskNode 重复自动去除
        Set<Map<String, Object>> nextUserTaskNodeFilter = new LinkedHashSet<>();

        try {
            // With a TaskInfo the service works from the task itself; otherwise it looks the task
            // up by business key and id.
            if (taskInfo != null)
                //下一个节点用户节点的收集，包括explicit节点。通过taskInfo获取下一节点
                nextUserTaskNodeList = taskService.getNextUserTaskNode(elements, taskInfo, mapParam);
            else
                //下一个节点用户节点的收集，包括explicit节点。
                nextUserTaskNodeList = taskService.getNextUserTaskNode(elements, businesskey, taskid, mapParam);

            // The LinkedHashSet drops next-node maps that are equal, keeping the order of first
            // occurrence.
            if(nextUserTaskNodeList != null && nextUserTaskNodeList.size() > 0) {
                for(Map<String, Object> nextUserTask : nextUserTaskNodeList) {
                    nextUserTaskNodeFilter.add(nextUserTask);
                }
            }
        } catch (Exception e) {
            // Failures are logged and leave the list empty, so no rows are built; only the
            // process-design error code is shown to the user.
            logger.error("ApprovalPluginNew getNextUserTaskNode Exception:" + e.getMessage());
            if (e instanceof KDException && WFErrorCode.getNextNodeErrorProcessDesigenEr().equals(((KDException) e).getErrorCode())) {
                this.getView().showErrorNotification(((KDException) e).getMessage());
            }
        }

        boolean matchNextParticipantWay = false;
        boolean editParticipant = false;
        // A first entry typed notFindNode means no next node: no rows are built and assignment is
        // switched off.
        if (nextUserTaskNodeList != null && !nextUserTaskNodeList.isEmpty()
                && !(null != nextUserTaskNodeList.get(0).get("type") && "notFindNode".equals(nextUserTaskNodeList.get(0).get("type")))) {
            // 驳回时不允许指定下一节点处理人
            if("reject".equals(auditType) || "forceReject".equals(auditType)) {
                // Rejection never offers choosing persons for the target node.
                isOpenAfterParticipant = false;
            }
            List<Map<String, Object>> nextNodeParticipantInfo = new ArrayList<>(nextUserTaskNodeFilter.size());
            FlowNode node = null;
            isOpenAfterParticipantList = new ArrayList<>(nextUserTaskNodeFilter.size());
            List<Map<String, Object>> distinctNextUserTaskNodes = new ArrayList<>(nextUserTaskNodeFilter);
            // Walks the de-duplicated nodes by index through a list copy of the set.
            for (int i = 0; i < nextUserTaskNodeFilter.size(); i++) {
                Boolean isEndEvent = Boolean.FALSE;
                Map<String, Object> nextNodeInfo = new LinkedHashMap<>();
                nextNodeValue = null;
                nextNodeText = null;
                nextNodeType = null;
                nextDealPersonValue = null;
                nextDealPersonText = null;
                List avatarList = new ArrayList();
                isYunzhijiaTask = false;
                nextDealPersonValueSb = new StringBuilder();
                nextDealPersonValueMsg = new StringBuilder();
                nextDealPersonTextMsg = new StringBuilder();
                nextUserTaskNode = distinctNextUserTaskNodes.get(i);
                Object nextNode = nextUserTaskNode.get("nextNode");
                //多处理人任务是否是单个人指派
                Boolean isSinglePersonAssign = Boolean.FALSE;
                //是否设置了，禁用当前处理人
                Boolean isEmptyparticipant = Boolean.FALSE;
                if (null != nextNode) {
                    // UserTask supplies id, name and type; AuditTask adds its single-participant
                    // and empty-participant strategy only while assignment is open; YunzhijiaTask
                    // marks proportional voting and its empty-participant flag.
                    if (UserTask.class.isAssignableFrom(nextNode.getClass())) {
                        UserTask userTask = ((UserTask) nextNode);
                        nextNodeValue = userTask.getId();
                        nextNodeText = userTask.getName();
                        nextNodeType = userTask.getType();
                    }
                    // editParticipant is not reset per node, so one audit-type node (or the assign
                    // scene) turns it on for the call, and an EndEvent afterwards sets it from the
                    // archive-assign setting.
                    if (WfUtils.isAuditTypeNode(nextNodeType) || "assign".equals(personScene)) {
                        editParticipant = true;
                    }
                    if (AuditTask.class.isAssignableFrom(nextNode.getClass())) {
                        if (isOpenAfterParticipant) {
                            // 任务指定单个参与者
                            AuditTask auditTask = (AuditTask) nextNode;
                            ParticipantStrategy participantStrategy = auditTask.getParticipantStrategy();
                            if (participantStrategy != null) {
                                isSinglePersonAssign = participantStrategy.isSingleParticipant();
                                isEmptyparticipant = participantStrategy.isEmptyParticipant();
                            }
                        }
                    }
                    if (YunzhijiaTask.class.isAssignableFrom(nextNode.getClass())) {
                        YunzhijiaTask yunzhijiaTask = ((YunzhijiaTask) nextNode);
                        if ("voteOnProportion".equals(yunzhijiaTask.getBusinessModel())) {
                            isYunzhijiaTask = true;
                        }
                        ParticipantStrategy participantStrategy = yunzhijiaTask.getParticipantStrategy();
                        if (participantStrategy != null) {
                            if (isOpenAfterParticipant) {
                                isEmptyparticipant = participantStrategy.isEmptyParticipant();
                            }
                        }

                    }
                    // A CallActivity is displayed like an end and adds a false entry to
                    // isOpenAfterParticipantList.
                    if (CallActivity.class.isAssignableFrom(nextNode.getClass())) {
                        CallActivity callActivity = ((CallActivity) nextNode);
                        nextNodeValue = callActivity.getId();
                        nextNodeText = callActivity.getName();
                        nextNodeType = callActivity.getType();
                        isOpenAfterParticipantList.add(Boolean.valueOf(false));
                        isEndEvent = Boolean.TRUE;
                    }
                    if (EndEvent.class.isAssignableFrom(nextNode.getClass())) {
                        EndEvent event = (EndEvent) nextNode;
                        nextNodeValue = event.getId();
                        nextNodeText = event.getName();
                        nextNodeType = event.getType();
                        isEndEvent = Boolean.TRUE;
                        // 流程归档的情况下，也请选择下一节点人员(包括节点指派规则)
                        AllowNextPersonSettingModel allowNextPersonSettingModel = elements.getAllowNextPersonSettingModel();
                        // When the process ends, persons can still be chosen if the current node's
                        // assign scene has an assign value; elements must not be null here.
                        if (allowNextPersonSettingModel != null && allowNextPersonSettingModel.isAllowNextPersonWhenMatch()
                                && allowNextPersonSettingModel.getAllowNextPersonSetting() != null
                                && "assign".equals(allowNextPersonSettingModel.getAllowNextPersonSetting().getAllowNextPersonScene())
                                && WfUtils.isNotEmpty(allowNextPersonSettingModel.getAllowNextPersonSetting().getSceneNextNodeAssignValue())) {
                            editParticipant = true;
                        } else {
                            editParticipant = false;
                        }
                    } else if (AutoTask.class.isAssignableFrom(nextNode.getClass()) || NotifyTask.class.isAssignableFrom(nextNode.getClass())) {
                        nextNodeText = ((FlowNode) nextNode).getName();
                        nextNodeType = ((FlowNode) nextNode).getType();
                        nextNodeValue = ((FlowNode) nextNode).getId();
                    }
                    node = (FlowNode) nextNode;
                    // 下一节点为合流节点时，显示合并节点
                    if (node.getJoin() != null && node.getJoin() && "enterwhenallarrive".equals(node.getInSet())) {
                        // A join that waits for all branches shows the join node's own name and
                        // type.
                        nextNodeText = node.getName();
                        nextNodeType = node.getType();
                    }
                } else {
                    // Without a node object, the service's reason text and node id fill the row.
                    nextNodeText = (String) nextUserTaskNode.get("reason");
                    nextNodeValue = (String) nextUserTaskNode.get("nextNodeId");
                }

                // Per-node change flag, e.g. "_and_node2_and_false" starting as "false"; the list
                // of these keys is cached as isChangePersonByNodeList.
                cacheMap.put("_and_" + nextNodeValue + "_and_" + isYunzhijiaTask, "false");
                isChangePersonByNodeList.add("_and_" + nextNodeValue + "_and_" + isYunzhijiaTask);

                DynamicObjectCollection collection = (DynamicObjectCollection) nextUserTaskNode.get("users");
                // 判断处理人个数是否满足允许指定下一节点处理人的方式
                if (null != collection && isOpenAfterParticipant && "only".equals(personScene)) {
                    // In the "only" scene the way is matched against the user count: "empty" needs
                    // 0 users, "mul" more than 1, "multiorempty" 0 or more than 1, and "allow"
                    // always matches. For example "mul" with 3 users matches; one matching node
                    // turns the flag on for the call.
                    if ("empty".equals(presonWay) && collection.size() == 0) {
                        matchNextParticipantWay = true;
                    } else if ("mul".equals(presonWay) && collection.size() > 1) {
                        matchNextParticipantWay = true;
                    } else if ("multiorempty".equals(presonWay) && (collection.size() == 0 || collection.size() > 1)) {
                        matchNextParticipantWay = true;
                    } else if ("allow".equals(presonWay)) {
                        matchNextParticipantWay = true;
                    }
                }
                StringBuilder nextDealPersonTextBySetting = new StringBuilder();
                List<Long> participantInfo = new ArrayList<Long>();
                String avatarNoBody = PictureResourceEnum.NOBODY.getValue();
                if (null != collection && !collection.isEmpty()) {
                    // Ids and names collect with trailing "、"; display names configured per user
                    // (stored in the node map under the user id) replace the plain names as a
                    // whole when at least one exists.
                    for (DynamicObject obj : collection) {
                        nextDealPersonValue = obj.getString("id");
                        participantInfo.add(Long.valueOf(nextDealPersonValue));
                        nextDealPersonText = obj.getString("name");
                        String avatarpic = obj.getString("picturefield");
                        nextDealPersonValueSb.append(nextDealPersonValue).append('、');
                        nextDealPersonValueMsg.append(nextDealPersonValue).append('、');
                        nextDealPersonTextMsg.append(nextDealPersonText).append('、');
                        if (WfUtils.isNotEmpty((ILocaleString) nextUserTaskNode.get(nextDealPersonValue))) {
                            String settingDisplayName = ((ILocaleString) nextUserTaskNode.get(nextDealPersonValue)).getLocaleValue();
                            if (WfUtils.isNotEmpty(settingDisplayName)) {
                                // 此处配置名称
                                nextDealPersonTextBySetting.append(settingDisplayName).append('、');
                            }
                        }
                        // Avatars come from the user record, then the user info service, then the
                        // nobody picture, one per user.
                        if (WfUtils.isEmpty(avatarpic)) {
                            Map<String, Object> userInfo = taskService.getUserInfosByUserId(Long.valueOf(nextDealPersonValue));
                            if (WfUtils.isNotEmptyForMap(userInfo)) {
                                Object avatarObj = userInfo.get("avatar");
                                if (WfUtils.isNotEmptyString(avatarObj)) {
                                    avatarpic = avatarObj.toString();
                                }
                            }
                        }
                        if (WfUtils.isEmpty(avatarpic)) {
                            avatarpic = avatarNoBody;
                        }
                        avatarList.add(avatarpic);
                    }
                    if (avatarList.size() == 0) {
                        avatarList.add(avatarNoBody);
                    }
                }
                // Nodes without users still show one nobody avatar, except end events.
                if (avatarList.isEmpty() && null != nextNode
                        // 结束节点去掉显示默认头像 
                        && !EndEvent.class.isAssignableFrom(nextNode.getClass())) {
                    avatarList.add(avatarNoBody);
                }
                Object isRejectToParentProcess = nextUserTaskNode.get("isRejectToParentProcess");
                Object parentProcessInstanceId = nextUserTaskNode.get("parentProcessInstanceId");
                // For approve, the running list of {nextnodeid, nextnodetext, nextnodetype,
                // nextparticipant} is re-cached after each node under nextparticipantinfo plus the
                // audit number.
                if ("approve".equals(auditType)) {
                    nextNodeInfo.put("nextnodeid", nextNodeValue);
                    nextNodeInfo.put("nextnodetext", nextNodeText);
                    nextNodeInfo.put("nextnodetype", nextNodeType);
                    nextNodeInfo.put("nextparticipant", participantInfo);
                    nextNodeParticipantInfo.add(nextNodeInfo);
                    this.getPageCache().put("nextparticipantinfo" + auditNumber, SerializationUtils.toJsonString(nextNodeParticipantInfo));
                }
                // E.g. users 101 and 102 on node2 give "101、102、_and_node2_and_false", the format
                // getSubmitData parses.
                nextDealPersonValueMsg.append("_and_").append(nextNodeValue).append("_and_").append(isYunzhijiaTask);
                mapParam = new HashMap<String, Object>();
                mapParam.put("nextNodeValue", nextNodeValue);
                mapParam.put("nextNodeText", nextNodeText);
                mapParam.put("nextNodeType", nextNodeType);
                mapParam.put("nextDealPersonValueSb", nextDealPersonValueSb.toString());
                mapParam.put("nextDealPersonValue", nextDealPersonValueMsg.toString());
                mapParam.put("nextDealPersonText", nextDealPersonTextMsg.toString());
                if (WfUtils.isNotEmpty(nextDealPersonTextBySetting.toString())) {

                    mapParam.put("nextDealPersonText", nextDealPersonTextBySetting.toString());
                }
                // 增加退回父子设置
                if (isRejectToParentProcess != null) {
                    mapParam.put("isRejectToParentProcess", isRejectToParentProcess);
                }
                if (parentProcessInstanceId != null) {
                    mapParam.put("parentProcessInstanceId", parentProcessInstanceId);
                }
                //头像
                mapParam.put("avatar", avatarList);
                mapParam.put("isEndEvent", isEndEvent);
                mapParam.put("issinglepersonassign", isSinglePersonAssign);
                mapParam.put("isemptyparticipant", isEmptyparticipant);
                cacheMap.put(auditNumber + nextNodeValue, SerializationUtils.toJsonString(mapParam));
                cacheMap.put(auditNumber + nextNodeValue + "recall", SerializationUtils.toJsonString(mapParam));

                currentNodeForNextDealPersonItems.add(auditNumber + nextNodeValue);
                dataItems.add(mapParam);
            }
        } else {
            isOpenAfterParticipant = false;
        }

        cacheMap.put("currentNodeForNextDealPersonItems", SerializationUtils.toJsonString(currentNodeForNextDealPersonItems));
        cacheMap.put("isChangePersonByNodeList", SerializationUtils.toJsonString(isChangePersonByNodeList));
        mapParam = new HashMap<String, Object>();
        mapParam.put("dataItems", dataItems);
        // getIsOpenAfterParticipant may override the flag when call activities are among the
        // targets; calcShowOrHideParticipant then decides whether the choose-person image shows.
        isOpenAfterParticipant = this.getIsOpenAfterParticipant(nextUserTaskNodeFilter, isOpenAfterParticipantList, isOpenAfterParticipant);
        Boolean isShowOrHidePariticipant = this.calcShowOrHideParticipant(elements, taskInfo, isOpenAfterParticipant, editParticipant, personScene, matchNextParticipantWay);

        this.getView().setVisible(isShowOrHidePariticipant, new String[]{"imageap_showchoosepage"});
        // Only approve updates isshoworhidepariticipant and cardEntryClick, so building reject
        // data leaves them as they are.
        if ("approve".equals(auditType)) {
            this.getPageCache().put("isshoworhidepariticipant", String.valueOf(isShowOrHidePariticipant));
            cacheMap.put("cardEntryClick", null == isShowOrHidePariticipant ? "false" : isShowOrHidePariticipant.toString());
        }
        mapParam.put("isShowHref", isShowOrHidePariticipant);
        // The result map {dataItems, isShowHref} is also returned; getNextNodeData and
        // fireCustomEvent read it back from this key.
        cacheMap.put(auditNumber + "pcMode", SerializationUtils.toJsonString(mapParam));
        if (WfUtils.isNotEmptyForMap(cacheMap)) {
            this.getPageCache().put(cacheMap);
        }
        return mapParam;
    }

    // The participant picker shows only when assignment is open and some node is editable, and
    // then always for the "assign" scene, for the "only" scene when the participant count matched
    // the configured way, and never for other scenes.
    private Boolean calcShowOrHideParticipant(AuditTask elements, TaskInfo taskInfo, boolean isOpenAfterParticipant, boolean editParticipant, String personScene, boolean matchNextParticipantWay) {
        Boolean isShowOrHidePariticipant = Boolean.FALSE;
        //防止任务丢失，从缓存拿一下
        if (taskInfo == null) {
            String taskId = this.getPageCache().get("taskid");
            if (WfUtils.isNotEmpty(taskId)) {
                WorkflowService workflowService = ServiceFactory.getService(WorkflowService.class);
                TaskService taskService = workflowService.getTaskService();
                taskInfo = taskService.findTaskByIdAndType(Long.valueOf(taskId), "toHandle");
            }
        }
        if (isOpenAfterParticipant && editParticipant) {
            if ("only".equals(personScene)) {
                if (matchNextParticipantWay) {
                    isShowOrHidePariticipant = Boolean.TRUE;
                } else {
                    isShowOrHidePariticipant = Boolean.FALSE;
                }
            } else if ("assign".equals(personScene)) {
                isShowOrHidePariticipant = Boolean.TRUE;
            } else {
                isShowOrHidePariticipant = Boolean.FALSE;
            }
        } else {
            isShowOrHidePariticipant = Boolean.FALSE;
        }
        return isShowOrHidePariticipant;
    }

    /**
     * 预览页面获取附言记录
     */
    public List<Map<String, Object>> getFeedbackInfo() {
        // Loads the feedback entries of the process instance from the cached processInstanceId.
        String processInstanceId = this.getPageCache().get("processInstanceId");
        TaskService taskService = super.getTaskService();
        List<Map<String, Object>> feedbackInfos = taskService.getFeedbackInfosByProcessInstanceId(processInstanceId);
        return feedbackInfos;
    }

    /**
     * 预览界面保存附言
     */
    public void saveFeedbackInfo(ILocaleString feedbackMsg) {
        // The process instance id is parsed from the cache, so the page must have a task context;
        // business key and message go with it.
        HashMap<String, Object> customParam = new HashMap<>();
        customParam.put("businesskey", this.getPageCache().get("businesskey"));
        customParam.put("processInstanceId", Long.parseLong(this.getPageCache().get("processInstanceId")));
        customParam.put("feedbackMsg", feedbackMsg);
        this.getTaskService().saveFeedbackInfo(customParam);
    }

    /**
     * 删除对应附言
     */
    public void deleteFeedbackInfoById(String feedbackId) {
        this.getTaskService().deleteFeedbackInfoById(feedbackId);
    }

    /**
     * 判断map中是否有值,若有获取
     */
    protected String getValueFromMap(Map<String, Object> map, String key) {
        if (WfUtils.isNotEmptyForMap(map)) {
            Object value = map.get(key);
            if (null != value) {
                return value.toString();
            }
        }
        return null;
    }

    // Generates a random page id for a task's tab and remembers it under "hasCurrentPageTab" plus
    // the task id, so hasCurrentPageTab can find the tab again.
    protected String getPageId(String taskId) {
        String tabItemPageid = UUID.randomUUID().toString();
        this.getPageCache().put("hasCurrentPageTab" + taskId, tabItemPageid);
        return tabItemPageid;
    }

    protected boolean hasCurrentPageTab(String taskId) {
        // Reuses an open tab: a remembered page that still exists is activated and sent to the
        // client; a stale id is removed so the next open creates a new tab.
        String pageId = getPageCache().get("hasCurrentPageTab" + taskId);
        if (WfUtils.isNotEmpty(pageId)) {
            IFormView formView = this.getView().getViewNoPlugin(pageId);
            if (formView != null) {
                formView.activate();
                this.getView().sendFormAction(formView);
                return true;
            } else {
                getPageCache().remove("hasCurrentPageTab" + taskId);
                return false;
            }
        }
        return false;
    }

    /** get the data of the focused row */
    protected DynamicObject getSelectRowData(String entryEntityName) {
        // Returns the entry row that has focus; no grid or no focused row (index -1) gives null.
        AbstractGrid grid = (AbstractGrid)this.getView().getControl(entryEntityName);
        if (grid != null) {
            int row = grid.getEntryState().getFocusRow();
            if (row > -1) {
                IDataModel model = this.getModel();
                DynamicObject dataEntity = model.getDataEntity(true);
                DynamicObjectCollection entrys = (DynamicObjectCollection)dataEntity.get(entryEntityName);
                return entrys.get(row);
            }
        }
        return null;
    }

    /** Get next node data, from the page cache while it is usable */
    protected Map<String, Object> getNextNodeData(String auditNumber, String auditType, TaskHandleContext context) {

        // Uses the cached next-node data for the decision unless an add-sign is cached or
        // auditCacheUnUsable is "true"; showAddSignPageMobile sets that flag so the next read
        // recomputes. Recomputing clears the flag and takes the node from the context or, without
        // one, from getAuditTaskElements.
        Map<String, Object> nextUserTaskNodeMap = null;
        String auditNumberCache = getPageCache().get(auditNumber + "pcMode");
        String auditCacheUnUsable = getPageCache().get("auditCacheUnUsable");
        String addsign = this.getPageCache().get("addsign");
        if (addsign == null && null != auditNumberCache
                                                        && (!WfUtils.isNotEmpty(auditCacheUnUsable) || !Boolean.parseBoolean(auditCacheUnUsable))) {
            nextUserTaskNodeMap = SerializationUtils.fromJsonString(auditNumberCache, Map.class);
        } else {
            AuditTask auditTask = context == null ? (AuditTask)getAuditTaskElements() : (AuditTask)context.getFlowElement();
            nextUserTaskNodeMap = getNextUserTaskNode(auditType, auditNumber, auditTask,
                                                            getPageCache().get("businesskey"),
                                                            Long.valueOf(getPageCache().get("taskid")),
                                                            context == null ? null : context.getTask());
            getPageCache().remove("auditCacheUnUsable");
        }
        return nextUserTaskNodeMap;
    }

    /** Get the next node entry data for the given audit type */
    protected Map<String, Object> getNextNodeEntryEntityData(Map<String, Object> nextUserTaskNodeMap, String auditType, String auditNumber,
                                                                TaskHandleContext context) {

        // Chooses the rows the panel shows for a decision. Approve, and reject on nodes without
        // dynamic reject, show every row, reject also caching the first row as current target.
        // forceReject and dynamic reject show one target, the cached current row or else the first
        // flowed-through node, with a change link when more than one target remains.
        Map<String, String> cacheMap = new HashMap<>();
        Map<String, Object> getNextNodeMap = new HashMap<>();
        List<Map<String, Object>> nextNodeData = (List<Map<String, Object>>)nextUserTaskNodeMap.get("dataItems");
        Boolean isShowHref = false;
        List<Map<String, Object>> nextNodeMapList = new ArrayList<Map<String, Object>>();
        Map<String, Object> nextNodeRejectMap = null;
        String nextNodeMapByReject = getPageCache().get(auditNumber + "_currentrow");
        if (null != nextNodeMapByReject) {
            nextNodeRejectMap = SerializationUtils.fromJsonString(nextNodeMapByReject, Map.class);
        }
        AuditTask auditTask = context == null ? (AuditTask)getAuditTaskElements() : (AuditTask)context.getFlowElement();
        if (null != nextNodeData && 0 < nextNodeData.size()) {
            if ("approve".equals(auditType)
                                                            || ("reject".equals(auditType) && !auditTask.isDynamicReject())) {
                nextNodeMapList = nextNodeData;
                isShowHref = (Boolean)nextUserTaskNodeMap.get("isShowHref");
                if ("reject".equals(auditType)) {
                    cacheMap.put(auditNumber + "_currentrow", SerializationUtils.toJsonString(nextNodeData.get(0)));
                }
            } else if ("reject".equals(auditType) || "forceReject".equals(auditType)) {

                // The whole filtered list is returned as dataItems so the link can offer every
                // allowed target.
                List<Map<String, Object>> nextNodeDataList = filterUnFlowThrough(nextNodeData,
                                                                    Long.valueOf(getPageCache().get("processInstanceId")));
                if (null == nextNodeRejectMap) {
                    nextNodeRejectMap = nextNodeDataList.get(0);
                }
                nextNodeMapList.add(nextNodeRejectMap);
                cacheMap.put(auditNumber + "_currentrow", SerializationUtils.toJsonString(nextNodeRejectMap));
                if (null != nextNodeDataList && nextNodeDataList.size() > 1) {
                    isShowHref = true;
                } else {
                    isShowHref = false;
                }
                getNextNodeMap.put("dataItems", nextNodeDataList);
            }
        }

        getNextNodeMap.put("isShowHref", isShowHref);
        cacheMap.put("isShowHref", isShowHref.toString());
        getNextNodeMap.put("nextNodeMapList", nextNodeMapList);
        if (WfUtils.isNotEmptyForMap(cacheMap)) {
            this.getPageCache().put(cacheMap);
        }
        return getNextNodeMap;
    }

    /** Returned as dto */
    public JSONObject showSubmitApprovalData(ILocaleString approvalMsg, Boolean subscribeSign, String pageId, String checkedValue,
                                                String dataItems) {

        // Packs the page inputs into the submit argument. For reject and forceReject the cached
        // current row supplies nextNodeNumber and nextNodeText; otherwise both stay null. E.g.
        // "Reject_and_REJ01_and_reject" reads the row cached under "REJ01_currentrow".
        String auditType = checkedValue.split("_and_")[2].equals("null") ? null : checkedValue.split("_and_")[2];
        String auditNumber = checkedValue.split("_and_")[1].equals("null") ? null : checkedValue.split("_and_")[1];
        String nextNodeNumber = null;
        String nextNodeText = null;
        if ("reject".equals(auditType) || "forceReject".equals(auditType)) {
            String nextNodeMapByReject = getPageCache().get(auditNumber + "_currentrow");
            if (null != nextNodeMapByReject) {
                Map<String, Object> nextNodeMap = SerializationUtils.fromJsonString(nextNodeMapByReject, Map.class);
                nextNodeNumber = (String)nextNodeMap.get("nextNodeValue");
                nextNodeText = (String)nextNodeMap.get("nextNodeText");
            }

        }
        JSONObject arg = new JSONObject();
        arg.put("textAreaValue", approvalMsg);
        arg.put("subscribeSign", subscribeSign);
        arg.put("pageId", pageId);
        arg.put("checkedValue", checkedValue);
        arg.put("nextNodeNumber", nextNodeNumber);
        arg.put("nextNodeText", nextNodeText);
        arg.put("dataItems", dataItems);
        return arg;

    }

    /**
     * Modify the next node information when the person selection page closes
     */
    protected List<Map<String, Object>> setCloseModifyPageDataItems(String entryentity_nextnode, String textfield_nextnodevalue,
                                                                        List<Map<String, Object>> returnDataList) {

        // Applies the chooser's persons to one row of the cached dataItems. The row's value, e.g.
        // "101、_and_node2_and_false", comes from the remembered selectPersonIndex row or the
        // focused row; the node id is its second segment, and the tail from the first "_and_"
        // ("_and_node2_and_false") is re-appended to the new ids. The original row is pushed for
        // recall and the updated row returns to the same index.
        Map<String, Object> selectData = new HashMap<>();
        List<Map<String, Object>> dataItems = SerializationUtils.fromJsonString(getPageCache().get("dataItems"), List.class);
        int index = 0;
        String nextDealPersonValues = "";
        String selectPersonIndex = getPageCache().get("selectPersonIndex");
        if (selectPersonIndex != null) {
            Integer personIndex = Integer.valueOf(selectPersonIndex);
            nextDealPersonValues = (String)this.getModel().getValue("textfield_nextnodevalue", personIndex.intValue());
            getPageCache().remove("selectPersonIndex");
        } else {

            DynamicObject object = getSelectRowData(entryentity_nextnode);
            if (null != object && null != object.get(textfield_nextnodevalue)) {
                nextDealPersonValues = object.get(textfield_nextnodevalue).toString();
            }
        }
        String nodeValue = nextDealPersonValues.split("_and_")[1];
        int personValueIndex = nextDealPersonValues.indexOf("_and_");
        String nodeValues = nextDealPersonValues.substring(personValueIndex, nextDealPersonValues.length());
        for (Map<String, Object> data : dataItems) {
            if (data.get("nextNodeValue") != null && data.get("nextNodeValue").equals(nodeValue)) {
                selectData = data;
                index = dataItems.indexOf(data);
                break;
            }
        }
        dataItems.remove(index);

        // Save raw data
        setOriginalData(nodeValue, selectData);

        // Set the user data
        setSelUserData(selectData, nodeValue, returnDataList, nodeValues);

        dataItems.add(index, selectData);
        getPageCache().put("isShowRecall", "true");
        return dataItems;
    }

    /**
     * Build the next node data of the given node with the selected users
     */
    protected Map<String, Object> setNextNodeDataItemsItems(List<Map<String, Object>> returnDataList, String nodeValue,
                                                                Map<String, List<String>> nodeInfoMap) {

        // Creates a row for a node not yet listed; the first element of the node's info list
        // becomes its display name.
        Map<String, Object> selectData = new HashMap<>();

        List nodeName = nodeInfoMap.get(nodeValue);
        selectData.put("nextNodeText", nodeName.get(0));

        // Set the user data
        setSelUserData(selectData, nodeValue, returnDataList, "");

        return selectData;
    }

    /**
     * Fill the selected users' values, names and avatars into the node data, caching user info in the page cache
     */
    private void setSelUserData(Map<String, Object> selectData, String nodeValue, List<Map<String, Object>> returnDataList,
                                    String nodeValues) {

        // Fills a row's nextDealPersonValue, nextDealPersonText and avatar from the returned
        // users. Known names and avatars are kept per node in the userData entry as {node:
        // {userInfo: {id: name}, avatar: {id: url}}}; unknown ids are loaded from bos_user in one
        // query. The value becomes the ids joined with "、" plus nodeValues, e.g.
        // "101、102、_and_node2_and_false".
        List avatarList = new ArrayList(returnDataList.size());
        Map<String, String> cacheUserMap = new HashMap<>();

        Map<String, String> cacheAvatarMap = new HashMap<>();

        Map<String, Object> cacheUserData = new HashMap<>();

        String userData = this.getPageCache().get("userData");

        if (WfUtils.isNotEmpty(userData)) {

            cacheUserData = SerializationUtils.fromJsonString(userData, Map.class);

            if (cacheUserData.get(nodeValue) != null) {
                cacheUserMap = (Map<String, String>)((Map<String, Object>)cacheUserData.get(nodeValue)).get("userInfo");
                cacheAvatarMap = (Map<String, String>)((Map<String, Object>)cacheUserData.get(nodeValue)).get("avatar");
            }
        }

        StringBuilder nextDealPersonTextMsg = new StringBuilder();
        StringBuilder nextDealPersonValueMsg = new StringBuilder();
        String processDefinitionId = getPageCache().get("processDefinitionId");
        String processInstanceId = getPageCache().get("processInstanceId");
        BpmnModel bpmnModel = getRepositoryService().getBpmnModel(Long.valueOf(processDefinitionId), Long.valueOf(processInstanceId));
        final kd.bos.workflow.bpmn.model.Process process = bpmnModel.getMainProcess();
        String displayInfoStr = "";
        // A UserTask target may define a participant display expression, localized through the
        // multi-language data of the current task's process.
        if (nodeValue != null && !"null".equals(nodeValue) && process.getFlowElement(nodeValue) instanceof UserTask) {
            final UserTask userTask = (UserTask)process.getFlowElement(nodeValue);
            ParticipatantModel participant = userTask.getParticipant();
            displayInfoStr = participant.getDisplayInfo();
        }
        final VariableScope execution = super.getTaskService()
                                                        .getTaskExecutionById(Long.parseLong(getPageCache().get("taskid")));
        ILocaleString displayInfo = new LocaleString();
        final Task task = getTaskService().getTask(Long.parseLong(this.getPageCache().get("taskid")));
        if (WfUtils.isNotEmpty(displayInfoStr)) {
            displayInfo = BpmnModelUtil.getMultiLangFieldValue(task.getProcessInstanceId(),
                                                            String.format("%s.participant.displayInfo", task.getTaskDefinitionKey()),
                                                            displayInfoStr);
        }
        String entityNumber = this.getPageCache().get("entitynumber");
        String avatarNoBody = PictureResourceEnum.NOBODY.getValue();
        List<Long> nextDealPersonValueList = new LinkedList<Long>();
        for (Map<String, Object> returnDataMap : returnDataList) {

            String nextDealPersonValue = null == returnDataMap.get("returnDataUserId") ? ""
                                                            : returnDataMap.get("returnDataUserId").toString();
            nextDealPersonValueMsg.append(nextDealPersonValue).append('、');

            if (WfUtils.isNotEmpty(nextDealPersonValue)) {

                String[] nextDealPersonValueArray = nextDealPersonValue.split(",");
                for (String string : nextDealPersonValueArray) {

                    // Cached names are appended during this loop and loaded names afterwards, so
                    // the text order can differ from the id order.
                    String name = cacheUserMap.get(string);
                    if (WfUtils.isEmpty(name)) {
                        nextDealPersonValueList.add(Long.valueOf(string));
                    } else {
                        nextDealPersonTextMsg.append(name).append('、');
                    }
                }
            }

            // Each returned entry gets one avatar: cached, else from the user info service, else
            // the nobody picture.
            String avatarpic = cacheAvatarMap.get(nextDealPersonValue);
            if (WfUtils.isEmpty(avatarpic)) {
                avatarpic = (String)super.getTaskService().getUserInfosByUserId(Long.valueOf(nextDealPersonValue)).get("avatar");
                if (WfUtils.isEmpty(avatarpic)) {
                    avatarpic = avatarNoBody;
                }
                cacheAvatarMap.put(nextDealPersonValue, avatarpic);
            }
            avatarList.add(avatarpic);
        }

        if (nextDealPersonValueList.size() > 0) {

            DynamicObject[] usersArray = BusinessDataServiceHelper.load("bos_user", "id,name,entryentity.position,entryentity.dpt,simplepinyin,fullpinyin,number,usertype,phone,email,username",
                                                            new QFilter[] {new QFilter("id", "in", nextDealPersonValueList)});
            final RepositoryService repositoryService = ServiceFactory.getService(WorkflowService.class)
                                                            .getRepositoryService();

            // Convert to dynamic collection
            DynamicObjectCollection users = new DynamicObjectCollection();
            for (int i = 0; i < usersArray.length; i++) {
                users.add(usersArray[i]);
            }

            // With position pre-computation disabled only plain user names are used; otherwise the
            // repository evaluates the display expression per user, falling back to the basic name
            // when it gives nothing.
            if (WfConfigurationUtil.disablePreComputeParticipantPosition()) {
                if (WfUtils.isNotEmptyForCollection(users)) {
                    for (DynamicObject user : users) {
                        String name = "";
                        if (user.get("name") instanceof OrmLocaleValue) {
                            name = ((OrmLocaleValue)user.get("name")).getLocaleValue();
                        } else if (user.get("name") instanceof String) {
                            name = (String)user.get("name");
                        }
                        nextDealPersonTextMsg.append(name).append('、');

                        cacheUserMap.put(String.valueOf(user.get("id")), name);
                    }
                }
            } else {
                final Map<Long, ILocaleString> expression = repositoryService.getParticipantDisplayValue(users, execution,
                                                                displayInfo, entityNumber, getPageCache().get("businesskey"));
                Set<Map.Entry<Long, ILocaleString>> expressionEntrySet = expression.entrySet();
                Map<String, String> userBasicNameMap = new HashMap<>();
                for (DynamicObject user : users) {
                    String basicName = "";
                    if (user.get("name") instanceof OrmLocaleValue) {
                        basicName = ((OrmLocaleValue)user.get("name")).getLocaleValue();
                    } else if (user.get("name") instanceof String) {
                        basicName = (String)user.get("name");
                    }
                    userBasicNameMap.put(String.valueOf(user.get("id")), basicName);
                }
                for (Map.Entry<Long, ILocaleString> entry : expressionEntrySet) {
                    String key = String.valueOf(entry.getKey());
                    ILocaleString value = entry.getValue();
                    String name = null;
                    if (WfUtils.isNotEmpty(value)) {
                        name = value.getLocaleValue();
                    }
                    if (WfUtils.isEmpty(name)) {
                        name = userBasicNameMap.get(key);
                    }
                    if (WfUtils.isNotEmpty(name)) {
                        nextDealPersonTextMsg.append(name).append('、');
                        cacheUserMap.put(key, name);
                    }
                }
            }
        }

        selectData.put("nextDealPersonValue", nextDealPersonValueMsg.append(nodeValues).toString());
        selectData.put("nextDealPersonText", nextDealPersonTextMsg.toString());
        if (avatarList.size() == 0) {
            avatarList.add(avatarNoBody);
        }

        Map<String, Object> userMap = new HashMap<>();

        userMap.put("avatar", cacheAvatarMap);

        userMap.put("userInfo", cacheUserMap);

        cacheUserData.put(nodeValue, userMap);

        // The node's updated name and avatar caches are written back, so the next selection on it
        // can skip the queries.
        this.getPageCache().put("userData", SerializationUtils.toJsonString(cacheUserData));

        selectData.put("avatar", avatarList);
    }

    /**
     * Keep the original data of a node on a stack in the page cache so that the change can be recalled
     */
    private void setOriginalData(String nodeValue, Map<String, Object> selectData) {

        // Keeps the recall history as a stack of one-entry maps {nodeId: row before its first
        // change}. A node changed again keeps its first saved row, moved to the top; a new node
        // pushes its current row. E.g. changing node2, node3, then node2 leaves node2 on top with
        // its original row.
        Stack<Map<String, Object>> originalDatas = null;
        Map<String, Object> originalMap = null;
        if (null != getPageCache().get("originalDatas")) {
            originalDatas = SerializationUtils.fromJsonString(getPageCache().get("originalDatas"), Stack.class);
        } else {
            originalDatas = new Stack<Map<String, Object>>();
        }
        if (0 != originalDatas.size()) {

            Iterator<Map<String, Object>> iterator = originalDatas.iterator();
            while (iterator.hasNext()) {
                Map<String, Object> map = iterator.next();
                if (map.containsKey(nodeValue)) {
                    originalMap = map;
                    break;
                }
            }
        }
        if (null != originalMap) {
            originalDatas.remove(originalMap);
        } else {
            originalMap = new HashMap<>();
            originalMap.put(nodeValue, selectData);
        }
        originalDatas.push(originalMap);
        getPageCache().put("originalDatas", SerializationUtils.toJsonString(originalDatas));
    }

    // Undoes the latest change: pops the top entry, puts its saved row back in place of the row
    // with the same node id and re-caches the stack. An emptied stack removes the entry and sets
    // isShowRecall "false". The originalDatas entry must exist.
    protected List<Map<String, Object>> setChangePersonRecall() {

        Stack<Map<String, Object>> originalDatas = SerializationUtils
                                                        .fromJsonString(getPageCache().get("originalDatas"), Stack.class);
        Map<String, Object> originalMap = originalDatas.pop();
        String nodeValue = null;
        Map<String, Object> selectData = null;
        if (null != originalMap) {
            Set<Map.Entry<String, Object>> entrySet = originalMap.entrySet();
            if (null != entrySet) {
                for (Map.Entry<String, Object> entry : entrySet) {
                    if (WfUtils.isEmpty(nodeValue)) {
                        nodeValue = entry.getKey();
                        selectData = (Map<String, Object>)entry.getValue();
                    }
                }
            }

        }
        List<Map<String, Object>> dataItems = SerializationUtils.fromJsonString(getPageCache().get("dataItems"), List.class);
        int index = 0;
        for (Map<String, Object> data : dataItems) {
            if (data.get("nextNodeValue") != null && data.get("nextNodeValue").equals(nodeValue)) {
                index = dataItems.indexOf(data);
                break;
            }
        }
        dataItems.remove(index);
        dataItems.add(index, selectData);
        Boolean isShowRecall = true;
        if (originalDatas.isEmpty()) {
            isShowRecall = false;
            getPageCache().remove("originalDatas");
        } else {
            getPageCache().put("originalDatas", SerializationUtils.toJsonString(originalDatas));
        }
        getPageCache().put("isShowRecall", isShowRecall.toString());
        return dataItems;
    }

    // For YunzhijiaTask pages shows the progress panel, hiding the subscribe panel during
    // back-to-back voting. Flags come from the cache when param is empty, else from param, which
    // must then hold both. The label reads the parent task's counts: 0 approvers gives the
    // first-approver text, otherwise approver and participant counts, e.g. 2 and 5.
    public void showYunzhijiaPage(Boolean isShowYunzhijiaPage,Map<String, Object> param, String flexpanelap_cameprogresspanel, String flexpanelap_subscribepanel, String progresslabel) {
        if (isShowYunzhijiaPage) {
            Boolean isYunzhijiaTask = null;
            Boolean isBackToBackVote = null;
            String parentTaskIdString = null;
            Long parentTaskId = null;
            if (param.isEmpty()){
                parentTaskIdString = this.getPageCache().get("parenttaskid");
                isYunzhijiaTask = Boolean.parseBoolean(this.getPageCache().get("isYunzhijiaTask"));
                isBackToBackVote = Boolean.parseBoolean(this.getPageCache().get("isBackToBackVote"));
            }else{
                parentTaskIdString = (String)param.get("parenttaskid");
                isYunzhijiaTask = Boolean.parseBoolean(param.get("isYunzhijiaTask").toString());
                isBackToBackVote = Boolean.parseBoolean(param.get("isBackToBackVote").toString());
            }
            
            // 云之家任务显示审批进度面板
            if (isYunzhijiaTask) {
                this.getView().setVisible(Boolean.TRUE, flexpanelap_cameprogresspanel);
                // 背靠背投票时隐藏订阅面板
                this.getView().setVisible(!isBackToBackVote, flexpanelap_subscribepanel);
                // 显示审批进度
                Label label = getControl(progresslabel);
                // The parent id is parsed before the label check, so it must be numeric for a
                // YunzhijiaTask; setPageCacheForTaskInfo caches "0" when there is none.
                parentTaskId = Long.parseLong(parentTaskIdString);
                Map<String, Integer> ParticipantAndApproverCount = getTaskService().getSignParticipantAndApproverCount(parentTaskId);
                if (label == null) {
                    return;
                }
                int approvaledUserCount = ParticipantAndApproverCount.get("approver").intValue();
                if (approvaledUserCount == 0)
                    label.setText(ResManager.loadKDString("您是第一个审批的人", "ApprovalPluginNew_23", "bos-wf-formplugin", new Object[0]));
                else {
                    int yzjParticipantCount = ParticipantAndApproverCount.get("participant").intValue();
                    String text = String.format(ResManager.loadKDString("%1$s/%2$s人已处理", "ApprovalPluginNew_59", "bos-wf-formplugin", new Object[0]), new Object[] { Integer.valueOf(approvaledUserCount), Integer.valueOf(yzjParticipantCount) });
                    label.setText(text);
                }
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[] { flexpanelap_cameprogresspanel, flexpanelap_subscribepanel });
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] { flexpanelap_cameprogresspanel, flexpanelap_subscribepanel });
        }
    }
	
	// 取最后一个顿号之前的内容，不含顿号时返回null
	protected Object getRealValue(String value) {
		// E.g. "101、102、" gives "101、102"; text without the separator gives null.
		String realValue = null;
		int index = 0;
		if (value.contains("、")) {
			index = value.lastIndexOf(12289);
			realValue = value.substring(0, index);
		}
		return realValue;
	}
	
	// Delegates clearing the named entry grid to ApprovalPluginUtil on this view.
	protected void showClearEntryEntity(IDataModel model, String entryName) {
		ApprovalPluginUtil.clearEntryEntity(getView(), entryName);
	}
	
	/**
	 * 按审批类型设置下一步节点区域的标题
	 */
	protected void setNextNodeTitle(String auditType, String controlName, Boolean isYunzhijiaTask) {
		// Sets the next-node area title per decision type; reject on a YunzhijiaTask gets the
		// final-result wording, and interaction types use configured names such as the transfer
		// name. Unknown types set the title to null.
		Label labelap_nextnode = this.getControl(controlName);
		String title = null;
		if ("approve".equals(auditType)) {
			title = ResManager.loadKDString("下一步节点", "ApprovalPluginNew_5", "bos-wf-formplugin", new Object[0]);
		} else if ("reject".equals(auditType)) {
			if (isYunzhijiaTask)
				title = ResManager.loadKDString("最终结果不同意驳回至", "ApprovalPluginNew_7", "bos-wf-formplugin", new Object[0]);
			else {
				title = ResManager.loadKDString("驳回至", "ApprovalPluginNew_6", "bos-wf-formplugin", new Object[0]);
			}
		} else if ("forceReject".equals(auditType)) {
			title = ResManager.loadKDString("驳回至", "ApprovalPluginNew_6", "bos-wf-formplugin", new Object[0]);
		} else if ("auditType_transfer".equals(auditType)) {
			title = String.format(ResManager.loadKDString("%s意见", "ApprovalPluginNew_8", "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getTransferName());
		} else if ("audittype_circulation".equals(auditType)) {
			title = String.format(ResManager.loadKDString("%s内容", "ApprovalPluginNew_9", "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getCirculationName());
		} else if ("audittype_reminder".equals(auditType)) {
			title = String.format(ResManager.loadKDString("%s内容", "ApprovalPluginNew_10", "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getUrgeName());
		} else if ("audittype_coordinate".equals(auditType)) {
			title = String.format(ResManager.loadKDString("%s内容", "ApprovalPluginNew_11", "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getCoordinateName());
		} else if ("audittype_coordinaterp".equals(auditType)) {
			title = String.format(ResManager.loadKDString("%s意见", "ApprovalPluginNew_12", "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getCoordinateName());
		}
		labelap_nextnode.setText(title);
	}
	
	/**
	 * 提交转签
	 * @return 转交人名称，失败时为null
	 */
	public String showSubmitTransfer(Map<String, Object> returnData, String taskid, ILocaleString transferopinion, Boolean transferSubscribe) {
		// Transfers the task to the returned user on behalf of the current user and returns that
		// user's name. On failure it shows engine errors as a notification and others with the
		// stack trace, then returns null.
		String transfererId = returnData.get("returnDataUserId").toString();
		try {
			super.getTaskService().taskTransfer(Long.parseLong(taskid), Long.parseLong(transfererId), transferopinion, transferSubscribe, Long.parseLong(RequestContext.get().getUserId()), false);
			return returnData.get("returnDataUserName").toString();
		} catch (Exception e) {
			if (e instanceof WFEngineException) {
				this.getView().showErrorNotification(e.getMessage());
			} else {
				this.getView().showErrMessage(WfUtils.getExceptionStacktrace(e), ResManager.loadKDString("系统异常。", "ApprovalPluginNew_25", "bos-wf-formplugin", new Object[0]));
			}
			return null;
		}
	}
	
	// 将父任务下的审批记录组装为一个分组
	protected List<Map<String, Object>> setApprovalRecordItems(Long parenttaskid){
		// Wraps the child records of a parent task in one group with decision type "wait", the
		// shape the approval record control takes.
		List<Map<String, Object>> approvalRecordChildren = super.getTaskService().getApprovalRecordItemsByParentTaskId(parenttaskid);
		List<Map<String, Object>> approvalRecordItems = new ArrayList<>();
		Map<String, Object> approvalRecordItem = new HashMap<>();
		approvalRecordItem.put("group", parenttaskid);
		approvalRecordItem.put("groupDecisionType", "wait");
		approvalRecordItem.put("children", approvalRecordChildren);
		approvalRecordItems.add(approvalRecordItem);
		return approvalRecordItems;
	}
	
	/**
	 * 拼接下一步节点与处理人的显示文本，并去掉末尾一个字符
	 */
	protected String getNextNodeEntryEntityText(Map<String, Object> map)
	{
		// Joins node text and person text with "-" and drops the last character: "Review" and
		// "Tom、" give "Review-Tom", while an empty person text gives "Review" because the dash is
		// dropped.
		String showText = null;
		StringBuilder showTextMsg = null;
		showTextMsg = new StringBuilder();
		showTextMsg.append(map.get("nextNodeText")).append('-');
		if (!WfUtils.isEmptyString(map.get("nextDealPersonText")))
		{
			showTextMsg.append(map.get("nextDealPersonText"));
		}
		showText = showTextMsg.toString().subSequence(0, showTextMsg.toString().length() - 1).toString();
		return showText;
	}
	
	/**
	 * 获取当前审批节点BTN配置的扩展按钮列表
	 * 
	 * @return
	 */
	public List<ExtendBtn> getExtendBtns() {
		// Returns extension buttons only for an AuditTask whose button model enables them;
		// otherwise null.
		FlowElement auditTaskElements = getAuditTaskElements();
		if (auditTaskElements instanceof AuditTask) {
			AuditTask auditTask = (AuditTask) auditTaskElements;
			BtnModel btnModel = auditTask.getBtnModel();
			if (null != btnModel) {
				boolean extendBtnsWhenMatch = btnModel.isExtendBtnsWhenMatch();
				if (extendBtnsWhenMatch) {
					return btnModel.getExtendBtns();
				}
			}
		}
		return null;
	}

	/**
	 * 执行扩展按钮调用单据操作
	 *
	 * @param operation
	 */
	public void showExtenBtns(String operation) {
		// Runs an extension button's operation on the bill page, or on the mobile bill opened by
		// showMobileBillForExtendBtn when there is none. The key is the part after the last '.',
		// e.g. "kd.x.audit" runs "audit", and a key without '.' runs whole. Client actions are
		// forwarded; failures are wrapped in WFBizOperationException with the localized operation
		// name.
		try {
			String billPageId = this.getPageCache().get("billPageId");
			if (WfUtils.isEmpty((billPageId))) {
				// 没有单据页面时，取为扩展按钮打开的移动单据页面
				billPageId = this.getPageCache().get("billSummmaryForExtendBtn");
				if (WfUtils.isEmpty(billPageId)) {
					this.getView().showErrorNotification(
							ResManager.loadKDString("缺少pageID，请确保该单据或基础资料存在“移动表单”。", "ApprovalPluginNew_53", "bos-wf-formplugin", new Object[0]));
					return;
				}
			}

			// 按参数决定是否向单据操作传递扩展按钮校验标识
			Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
			Object result = null;
			// A wfCheckForExtendBtns parameter of "true" (case-insensitive) is passed into the
			// operation's variables; both calls use the extension-button scene.
			if (customParams != null && customParams.get("wfCheckForExtendBtns") != null
					&& "true".equalsIgnoreCase((String) customParams.get("wfCheckForExtendBtns"))) {

				Map<String, String> variables = new HashMap<>(2);
				variables.put("wfCheckForExtendBtns", "true");

				result = invokeBillOperation(billPageId, operation.substring(operation.lastIndexOf('.') + 1), variables,
						true);
			} else {
				result = invokeBillOperation(billPageId, operation.substring(operation.lastIndexOf('.') + 1), null,
						true);
			}
			sendActionResultForBillOperation(result, billPageId);
		} catch (Exception e) {
			Exception bizOperationException = new WFBizOperationException(e,
					WFErrorCode.businessOperationError(),
					WfUtils.getOperationLocaleName(this.getPageCache().get("entitynumber"), operation).getLocaleValue(),
					e.getMessage());
			dealWithException(bizOperationException, null);
		}
	}
	
	/**
	 * 用于扩展按钮
	 * 手机端表单为单据汇总页面时，在容器中打开移动单据页面
	 *
	 * 同时負責将扩展按钮的PageId缓存
	 *
	 * @param context
	 */
	protected void showMobileBillForExtendBtn(TaskHandleContext context) {
		// For summary keys ("$" suffix or containing "billSummary") on AuditTask nodes with
		// extension buttons, opens the entity's "_mob" form in the flex_forbillsummary container
		// under a fresh page id, so the buttons have a bill page to run on. Nothing opens when the
		// configuration does not support this or the "_mob" form does not exist.
		this.getView().setVisible(Boolean.FALSE, new String[] { "flex_forbillsummary" });
		if (!WfConfigurationUtil.getMBillSummaryIsSupportExtendBtns()) {
			return;
		}
		String formkey = this.getPageCache().get("realFormKey");
		if (WfUtils.isNotEmpty(formkey)) {
			// formkey以$结尾或包含billSummary时为单据汇总页面
			if ((formkey.endsWith("$") || formkey.contains("billSummary")) && context.getFlowElement() instanceof AuditTask) {
				AuditTask auditTask = (AuditTask) context.getFlowElement();
				BtnModel btnModel = auditTask.getBtnModel();
				if (btnModel != null && btnModel.isExtendBtnsWhenMatch()) {
					if (!btnModel.getExtendBtns().isEmpty()) {
						String entitynumber = this.getPageCache().get("entitynumber");
						String businesskey = this.getPageCache().get("businesskey");
						String mobFormKey = entitynumber + "_mob";
						if (BillPagePluginUtil.isExistForFormId(mobFormKey)) {
							BillShowParameter parameter = getBillShowParameter(false, businesskey, mobFormKey,
									entitynumber);
							parameter.getOpenStyle().setTargetKey("flex_forbillsummary");
							parameter.getOpenStyle().setShowType(ShowType.InContainer);
							parameter.addCustPlugin("kd.bos.workflow.runtime.plugin.ApprovalBillControlPlugIn");
							parameter.setPkId(WfUtils.getBusinessKeyFromEntityType(businesskey, entitynumber));

							String pageId = UUID.randomUUID().toString();
							parameter.setPageId(pageId);

							this.showForm(parameter);

							// 缓存PageID
							this.getPageCache().put("billSummmaryForExtendBtn", pageId);
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * 提交协同回复
	 *
	 * @param taskId
	 * @param taskCoordinateOpinion
	 * @param taskCoordinateAttachmentName
	 * @return
	 */
	public Boolean showSubmitTaskCoordinate(String taskId, ILocaleString taskCoordinateOpinion, String taskCoordinateAttachmentName) {

		// Replies to a coordinate task that still exists in wf_task. When coordinators may edit
		// fields the bill is saved first; a failed save sets reSubmitTaskcoordinate and returns
		// false. Attachments and the reply go under this page's terminal as client type, restored
		// in finally even on the early return for running uploads. The signature comes from
		// signaturefield_crd on PC and signaturefield on mobile.
		boolean exists = WfBOUtil.existByORM("wf_task", taskId);
		if (!exists) {
			this.getView().showTipNotification(
					ResManager.loadKDString("当前任务不存在，可能已被处理。", "ApprovalPluginNew_33", "bos-wf-formplugin", new Object[0]));
			return Boolean.FALSE;
		}
		Boolean isSuccess = Boolean.TRUE;
		try {
			boolean isSaveBillSuccess = true;
			// 如果有在协同回复中编辑单据字段，则回复前保存单据。
			FlowElement flow = getAuditTaskElements();
			if (flow instanceof UserTask && ((UserTask) flow).getAutoCoordinateModel() != null
					&& ((UserTask) flow).getAutoCoordinateModel().isAutoCoordianteFieldModify()) {
				isSaveBillSuccess = saveBillInfo(new HashMap<String, String>(), flow);
			}

			if (isSaveBillSuccess) {
				// 附件信息
				String client = RequestContext.get().getClient();
				RequestContext requestContext = RequestContext.get();
				requestContext.setClient(this.getTerminalWay());
				try {
					List<HistoricAttachmentEntity> entities = getAttachmentInfos(taskCoordinateAttachmentName);
					if (null == entities) {
						return Boolean.FALSE;
					}
					boolean isPC = ApprovalPluginUtil.isPCShow(this.getView().getFormShowParameter());
					String signature = SignatureUtils.getSignatureFromModel(this.getView(), isPC ? "signaturefield_crd" : "signaturefield");
					super.getTaskService().taskCoordinateReply(Long.valueOf(Long.parseLong(taskId)), taskCoordinateOpinion, entities, signature);
				} finally {
					RequestContext rc = RequestContext.get();
					rc.setClient(client);
				}

				return isSuccess;
			} else {
				isSuccess = Boolean.FALSE;
				// 设置标识重新提交协同回复
				this.getPageCache().put("reSubmitTaskcoordinate", "true");
			}
		} catch (Exception e) {
			isSuccess = Boolean.FALSE;
			if (e instanceof WFEngineException) {
				this.getView().showErrorNotification(e.getMessage());
			} else {
				this.getView().showErrMessage(ResManager.loadKDString("系统异常。", "ApprovalPluginNew_25", "bos-wf-formplugin", new Object[0]), WfUtils.getExceptionStacktrace(e));
			}
		}

		return isSuccess;
	}
	/**
	 * 获取附件信息
	 * @param attachmentKey
	 * @return
	 */
	protected List<HistoricAttachmentEntity> getAttachmentInfos(String attachmentKey) {

		// Converts the attachment field into HistoricAttachmentEntity records carrying name and
		// file id. Returns null (with a tip) while a file or image upload for this page is
		// running, an empty list for an empty field, and otherwise saves the page's temporary
		// attachments before returning.
		String pageId = this.getView().getPageId();
		String uploadingAttJson = this.getPageCache().get("UploadingAtt" + pageId);
		String uploadingImgJson = this.getPageCache().get("UploadingImg:" + pageId);
		boolean isNotSave = WfUtils.isNotEmpty(uploadingAttJson) || WfUtils.isNotEmpty(uploadingImgJson);
		// 检查附件上传
		if (isNotSave) {
			this.getView().showTipNotification(ResManager.loadKDString("附件上传中，请稍后再试。", "WorkflowAttachmePlugin_1", "bos-wf-formplugin", new Object[0]));
			return null;
		}
		DynamicObjectCollection cols = (DynamicObjectCollection) this.getModel().getValue(attachmentKey);
		if (null == cols || cols.size() == 0)
			return new ArrayList<HistoricAttachmentEntity>(0);
		List<HistoricAttachmentEntity> taskCoordinateAttachmentInfos = new ArrayList<HistoricAttachmentEntity>(cols.size());
		HistoricAttachmentEntity attachmentInfo = null;
		DynamicObject dynamicObject = null;
		Long attachmentId = null;
		ILocaleString attachmentName = null;
		for (DynamicObject obj : cols) {
			attachmentId = obj.getLong("fbasedataid_id");
			dynamicObject = (DynamicObject) obj.get("fbasedataid");
			attachmentInfo = new HistoricAttachmentEntityImpl();
			if (null != dynamicObject) {
				attachmentName = dynamicObject.getLocaleString("name");
				attachmentInfo.setName(attachmentName);
			}
			attachmentInfo.setUrlId(attachmentId);
			taskCoordinateAttachmentInfos.add(attachmentInfo);
		}
		// 保存临时附件
		AttachmentFieldServiceHelper.saveTempAttachments(this.getView().getPageId());
		return taskCoordinateAttachmentInfos;
	}
	/**
	 * 获取提交协同回复后的消息。
	 *
	 * @return
	 */
	protected String getTaskCoordinaterpSucMsg() {
		return ResManager.loadKDString("协办任务处理成功。", "ApprovalPluginNew_26", "bos-wf-formplugin", new Object[0]);
	}
	
	/**
	 * 获取审批单标题显示
	 * @param customParams
	 * @param isPCShow
	 * @return
	 */

	public ILocaleString getCaptainForInitial(Map<String, Object> customParams, Boolean isPCShow) {
		// An empty caption is returned when the parameters carry no TaskHandleContext or the
		// context has no task.
		Object object = customParams.get("taskHandleContext");
		if (null == object) {
			return new LocaleString("");
		}
		TaskHandleContext context = (TaskHandleContext) object;
		TaskInfo task = context.getTask();
		if (null == task) {
			return new LocaleString("");
		}
		return getCaptain(isPCShow, context);
	}

	/**
	 * 获取审批单标题显示
	 * @param isPCShow
	 * @param context
	 * @return
	 */
	protected ILocaleString getCaptain(Boolean isPCShow, TaskHandleContext context) {
		// Prefers the caption configured for PC or mobile. Otherwise PC combines start name and
		// entity name, while mobile shows the entity name when the bill exists and the
		// bill-not-exist wording when not.
		TaskInfo entity = context.getTask();
		ILocaleString captain = null;
		if (isPCShow) {
			captain = entity.getCaptionPC();
		} else {
			captain = entity.getCaptionMob();
		}
		if (null != captain && WfUtils.isNotEmpty(captain))
			return captain;
		ILocaleString entityName = entity.getEntityName();
		if (isPCShow)
			return WfMultiLangUtils.getMultiLangValueCaption(entity.getStartName(), entityName);

		// 检查单据是否存在
		if (context.getBillExist())
			return entityName;
		return WfUtils.getPromptWordLocaleString(
				"单据不存在，可能已被删除",
				"WFMultiLangConstants_12", "bos-wf-engine");
	}

    /**
     *
     * 提取流程相关信息
     * @param processInstanceId 流程实例id
     * @return 业务申请人信息
     */
    public Map<String, Object> getBizApplierInfo(Long processInstanceId) {
        // Reads the business applicant data of the process instance from the runtime service.
        RuntimeService runtimeService = getRuntimeService();
        Map<String, Object>  bizApplierInfo = runtimeService.findBizApplierInfoByProcessInstanceId(processInstanceId);
        return bizApplierInfo;
    }

    /**
     * 预创建页面
     *
     * @param e
     */
    public void setPreOpenForm(PreOpenFormEventArgs e, Boolean isPCShow) {
        // Runs before the page opens. If entityNumber, control or pCaption is missing, the task is
        // resolved once with queryScene getCaptain to set the caption and fill entityNumber,
        // control, processDefinitionId, processInstanceId, category and taskdefinitionkey back
        // into the parameters; the temporary queryScene and taskHandleContext entries are removed.
        // An empty caption falls back to pCaption or "", and a missing app id becomes "wf".
        FormShowParameter parameter = (FormShowParameter) e.getSource();
        Map<String, Object> customParams = parameter.getCustomParams();

        if (WfUtils.isEmptyForMap(customParams)) {
            customParams = new HashMap<String, Object>();
        }
        Object pCaption = customParams.get("pCaption");
        Object entityNumber=customParams.get("entityNumber");
        Object control=customParams.get("control");
        TaskHandleContext context=null;
        String caption = null;
        if (WfUtils.isEmptyString(entityNumber)||WfUtils.isEmptyString(control)||WfUtils.isEmptyString(pCaption)) {
            customParams.put("queryScene", "getCaptain");
            context = getTaskInfo(customParams);
            customParams.remove("queryScene");
            if (WfUtils.isEmptyString(pCaption)) {
                customParams.put("taskHandleContext", context);
                ILocaleString captain = getCaptainForInitial(customParams,isPCShow);
                caption = WfUtils.getLocaleValue(captain);
                customParams.remove("taskHandleContext");
            } else {
                caption = pCaption.toString();
            }
            parameter.setCaption(caption);
            if(context == null || context.getTask() == null)
                return;
            TaskInfo taskInfo=context.getTask();
            customParams.put("entityNumber", taskInfo.getEntityNumber());
            customParams.put("control", taskInfo.getControl());
            customParams.put("processDefinitionId", taskInfo.getProcessDefinitionId());
            customParams.put("processInstanceId", taskInfo.getProcessInstanceId());
            customParams.put("category", taskInfo.getCategory());
            customParams.put("taskdefinitionkey", taskInfo.getTaskDefinitionKey());
        }
        if(WfUtils.isEmpty(caption)){
            caption = WfUtils.isNotEmptyString(pCaption)?pCaption.toString():"";
            parameter.setCaption(caption);
        }
        if(parameter.getAppId()==null){
        	parameter.setAppId("wf");
        }

    }


    /**
     *  流程参与人面板是否显示
     */
    public void setTaskDealPanelDetail() {
        // The task-deal panel follows the cached showTaskDealPanel flag; the transfer button
        // inside it is only updated when the panel is shown.
        Boolean showTaskDealPanel = Boolean.parseBoolean(this.getPageCache().get("showTaskDealPanel"));
        this.getView().setVisible(showTaskDealPanel,"flexpanelap3");
        if(showTaskDealPanel)
            this.getView().setVisible(Boolean.parseBoolean(this.getPageCache().get("btntransfer")), "btntransfer");

    }

    /**
     * 移动端提交审批数据
     *
     * @param view
     * @param approvalMsg
     */
    public void showSubmitDataForMob(IFormView view, ILocaleString approvalMsg) {

        // Submits from the mobile decision page: the opener's parameters supply decision, taskid,
        // executionid, businesskey, isPCShow and realFormKey, copied into this page's cache first
        // so the shared submit code finds them. isBackToBackVote and isYunzhijiaTask must be
        // present. A sensitive-field form or an unfinished bill load stops the call before
        // submitData; success opens the mobile success page.
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        String checkedValue = params.get("decision").toString();
        String isPCShow = (String) params.get("isPCShow");
        //保存上下文数据
        this.getPageCache().put("taskid", (String) (params.get("taskid")));
        this.getPageCache().put("executionid", (String) (params.get("executionid")));
        this.getPageCache().put("businesskey", (String) (params.get("businesskey")));
        this.getPageCache().put("isPCShow", isPCShow);
        Object realFormKey=params.get("realFormKey");
        if(null!=realFormKey)
        {
        	this.getPageCache().put("realFormKey", realFormKey.toString());
        }
        boolean subscribeSign = false;
        Boolean isBackToBackVote = Boolean.parseBoolean(params.get("isBackToBackVote").toString());
        Boolean isYunzhijiaTask = Boolean.parseBoolean(params.get("isYunzhijiaTask").toString());
        String nodeType = isYunzhijiaTask ? "YunzhijiaTask":"AuditTask";
        if (ApprovalPluginUtil.senstiveFieldChangeShowForm(this.getView(), this, this.getTaskService(),getAuditType(checkedValue),"mob",nodeType))
            return;
  		String billLoadingNotEnded = this.getPageCache().get("billLoadingNotEnded");
  		if(WfUtils.isNotEmpty(billLoadingNotEnded)){
  			this.getView().showTipNotification(ResManager.loadKDString("当前页面未加载结束，请稍后提交。", "ApprovalPagePluginNew_39", "bos-wf-formplugin", new Object[0]), 3000);
  			return;
  		}
        JSONObject arg = showSubmitApprovalData(approvalMsg, subscribeSign, view.getPageId(), checkedValue,this.getPageCache().get("dataItems"));
        
        arg.put("isPCShow", isPCShow);
        //设置留言是否为必填参数
        arg.put("mustInputForApprovalMsg", ApprovalPluginUtil.isMustInputForApprovalMsg(this.getView(), "textareafield_msg"));
        //数据处理提交
        Boolean isSubmitSuccess = submitData(arg);
        if (isSubmitSuccess) {
            String preTitle = ResManager.loadKDString("操作", "ApprovalPluginNew_29", "bos-wf-formplugin", new Object[0]);
            //显示移动端提交成功页面
            ApprovalPluginUtil.showApprovalMobSuccessPage(preTitle, null, view);
        }
    }
    /*
     * 放入到缓存中
     */
    protected void setPageCacheData(Map<String, Object> params){
    	// Copies each listed open parameter into the cache under the same name when present;
    	// absent ones keep their earlier cache values.
    	Map<String, String> cacheMap = new HashMap<String, String>(15);
        Object billPageId = params.get("billPageId");
        if(null!=billPageId)
        {
            cacheMap.put("billPageId", billPageId.toString());
        }
        Object realFormKey=params.get("realFormKey");
        if(null!=realFormKey)
        {
            cacheMap.put("realFormKey", realFormKey.toString());
        }
        Object processdefinitionid = params.get("processDefinitionId");
        if(null!=processdefinitionid)
        {
            cacheMap.put("processDefinitionId", processdefinitionid.toString());
        }
        Object processinstanceid = params.get("processInstanceId");
        if(null!=processinstanceid)
        {
            cacheMap.put("processInstanceId", processinstanceid.toString());
        }
        Object taskdefinitionkey = params.get("taskdefinitionkey");
        if(null!=taskdefinitionkey)
        {
            cacheMap.put("taskdefinitionkey", taskdefinitionkey.toString());
        }
        Object taskId = params.get("taskid");
        if(null!=taskId)
        {
            cacheMap.put("taskid", taskId.toString());
        }
        Object userIds = params.get("user_ids");
        if(null!=userIds)
        {
            cacheMap.put("user_ids", userIds.toString());
        }
        Object taskSubmitOperation = params.get("validateOperation");//将即将执行的按钮标志存入到缓存中
        if(null!=taskSubmitOperation)
        {
            cacheMap.put("validateOperation", taskSubmitOperation.toString());
        }
        Object taskDefinitionKey = params.get("currenttaskdefinitionkey");//将当前节点任务标志存入到缓存中
        if(null!=taskDefinitionKey)
        {
            cacheMap.put("currenttaskdefinitionkey", taskDefinitionKey.toString());
        }
        Object blackList = params.get("btnAllowNextPerson_blackList_list");
        if(null!=blackList)
        {
        	cacheMap.put("btnAllowNextPerson_blackList_list", blackList.toString());
        }
        Object allowAnyone = params.get("btnAllowNextPerson_allowAnyOne");
        if(null!=allowAnyone)
        {
        	cacheMap.put("btnAllowNextPerson_allowAnyOne", allowAnyone.toString());
        }
        Object allowList = params.get("btnAllowNextPerson_allow_list");
        if(null!=allowList)
        {
        	cacheMap.put("btnAllowNextPerson_allow_list", allowList.toString());
        }
        Object allowListRequired = params.get("btnAllowNextPerson_allow_required_list");
        if(null!=allowListRequired)
        {
        	cacheMap.put("btnAllowNextPerson_allow_required_list", allowListRequired.toString());
        }
        Object allowListExist = params.get("btnAllowNextPerson_allow_list_exist");
        if(null!=allowListExist)
        {
        	cacheMap.put("btnAllowNextPerson_allow_list_exist", allowListExist.toString());
        }
        Object suspenState = params.get("SUSPENSIONSTATE");//流程的中止状态
        if (suspenState != null) {
        	cacheMap.put("SUSPENSIONSTATE", suspenState.toString());
        }
        Object activeState = params.get("ACTIVESTATE");//流程的生效状态
        if (activeState != null) {
        	cacheMap.put("ACTIVESTATE", activeState.toString());
        }
        Object billNo = params.get("BILLNO");
        if (billNo != null) {
        	cacheMap.put("BILLNO", billNo.toString());
        }
        Object entityNumber = params.get("entitynumber");
        if (entityNumber != null) {
        	cacheMap.put("entitynumber", entityNumber.toString());
        }
        Object decisionsInfoMap = params.get("decisionsInfoMap");
        if (decisionsInfoMap != null) {
        	cacheMap.put("decisionsInfoMap", decisionsInfoMap.toString());
        }
        Object businesskey = params.get("businesskey");
        if (businesskey != null) {
        	cacheMap.put("businesskey", businesskey.toString());
        }
        Object auditNumber = params.get("auditNumber");
        if (auditNumber != null)
        {
        	cacheMap.put("auditNumber", auditNumber.toString());
        }
        Object auditType = params.get("auditType");
        if (auditType != null)
        {
        	cacheMap.put("auditType", auditType.toString());
        }
        if(WfUtils.isNotEmptyForMap(cacheMap))
        {
        	this.getPageCache().put(cacheMap);
        }
    }
    
    
    /**
     * 获取选择的处理人信息列表(下一步骤人信息，需要剔除黑名单里面的人员)
     * 
     * @param entryEntityName 分录标识
     * @param textFieldName    下一步骤人字段标识
     * @param blackList 黑名单
     * @return List<Long>
     */
    private List<Object> getCurrentSelectedPersonValue(String entryEntityName, String textFieldName, List blackList){
        // Reads the focused row's ids, e.g. "101、102、_and_node2" gives ["101","102"] because
        // String.split drops the trailing empty piece, and caches them unfiltered. With a
        // blacklist, ids equal to any blacklisted value are dropped. No focused row or no ids
        // gives null.
        List<Object> selectedPersonValueForCurrentFinal = new ArrayList<>();
        List<Object> selectedPersonValueForCurrent = null;
        DynamicObject object = getSelectRowData(entryEntityName);
        if (null != object) {

            String nextNodeValue = object.get(textFieldName).toString();
            /**
             * 初始化当前选择的值
             */
            String nextDealPersonNumber = nextNodeValue.split("_and_")[0];

            if (WfUtils.isNotEmpty(nextDealPersonNumber)) {
                String[] selectedPersonValues = nextDealPersonNumber.split("、");
                Object[] params = Arrays.copyOf(selectedPersonValues, selectedPersonValues.length);
                selectedPersonValueForCurrent = Arrays.asList(params);
                this.getPageCache().put("selectedPersonValueForCurrent",SerializationUtils.toJsonString(selectedPersonValueForCurrent));//得到作为参照对象的最原始的任务的人员
                //如果不存在黑名单，所有的对象都是当选参与人
      
                if (WfUtils.isEmptyForCollection(blackList) && null != selectedPersonValueForCurrent) {
                	for (String value : selectedPersonValues) {
                		if (null != value) {
                			selectedPersonValueForCurrentFinal.add(Long.valueOf(value));
                		}
                	}
                }
                else
                {
                	Long personL = null;
                	boolean exist = false;
                	for (String person : selectedPersonValues) {
                		exist = false;
                		personL = Long.valueOf(person);
                		//判断预选参与人在参与人的黑名单的情况
                		for (Object bl : blackList) {
                			exist = (null != bl) ? Long.valueOf(bl.toString()).equals(personL) : false;
                			if (exist) {
                				break;
                			}
                		}
                		if (!exist)
                		{
                			selectedPersonValueForCurrentFinal.add(personL); //根据黑名单进行一次处理
                		}
                	}
                	
                }
                return selectedPersonValueForCurrentFinal;
            }
        }
        return null;
    }
    
    
    /**
     * 获取选择的处理人信息列表(综合获取当前选择的下一步参与人，以及必选参与人并集的处理)
     * 
     * @param entryEntityName 分录标识
     * @param textFieldName    下一步骤人字段标识
     * @return List<Long>
     */
    public List<Object> getSelectedPersonValues(String entryEntityName, String textFieldName) {
    	// Returns the focused row's ids minus the blacklist plus the node's required participants,
    	// without duplicates, in first-seen order. Both lists are cached per node under their key
    	// plus currenttaskdefinitionkey, as setPageCacheForPersonRange writes them.
    	List<Object> selectedPersonValuesForFinal = new ArrayList<>();
    	String taskdefinitionkey = this.getPageCache().get("currenttaskdefinitionkey");//获取任务代码
        //获取当前节点的黑名单
    	List blackList = (List)WfUtils.transferToTypeValueFromStringValue(this.getPageCache().get("btnAllowNextPerson_blackList_list" + taskdefinitionkey), List.class);//加上任务后缀
        //获取当前选择的人员（已剔除黑名单）
    	List<Object> selectedPersonValueForCurrent = getCurrentSelectedPersonValue(entryEntityName, textFieldName, blackList);
        if(WfUtils.isNotEmptyForCollection(selectedPersonValueForCurrent))
        {
        	selectedPersonValuesForFinal.addAll(selectedPersonValueForCurrent);
        }
        //获取当前节点的必选参与人，与当前选择的人员取并集
        List requiredPerson = (List)WfUtils.transferToTypeValueFromStringValue(this.getPageCache().get("btnAllowNextPerson_allow_required_list" + taskdefinitionkey), List.class);//加上任务后缀
        List<Object> selectedPersonValueForRequired = ParticipantRangeUtil.getRequiredSelectedPersonValues(blackList, taskdefinitionkey, requiredPerson);
        if (WfUtils.isNotEmptyForCollection(selectedPersonValueForRequired)) {
        	this.getPageCache().put("selectedPersonValueForRequired" + taskdefinitionkey, SerializationUtils.toJsonString(selectedPersonValueForRequired));
            selectedPersonValuesForFinal.addAll(selectedPersonValueForRequired);
        }

        return selectedPersonValuesForFinal.stream().distinct().collect(Collectors.toList());
    }
    
    /**
     * 获取修改参与人的提示语
     * 
     * @param returnDataList 返回的人员数据
     * @return 提示语，无提示时为空字符串
     */
    public String getTipsForModifyPerson(List<Map<String, Object>> returnDataList) {
        // Builds a tip when a required participant is missing from the chooser's result, only for
        // nodes that show required persons. Matches are counted per required id, e.g. required
        // [1,2] with returned [1] gives 1 of 2, and the tip then lists the names of all required
        // persons. "" means no tip.
        String tips = "";
        int requiredNum = 0;  
        String taskdefinitionkey = this.getPageCache().get("currenttaskdefinitionkey");//获取任务代码
        
        String isShowRequiredPerson = this.getPageCache().get("isShowRequiredPerson" + taskdefinitionkey);
        if (WfUtils.isNotEmpty(isShowRequiredPerson) && Boolean.parseBoolean(isShowRequiredPerson)){
        	List requiredPerson = (List)WfUtils.transferToTypeValueFromStringValue(this.getPageCache().get("btnAllowNextPerson_allow_required_list" + taskdefinitionkey), List.class);//加上任务后缀
        	if(null != requiredPerson && 0 != requiredPerson.size()){
        		for(Object value : requiredPerson){
        			for(Map<String,Object> map : returnDataList){
        				if (value.toString().equals(map.get("returnDataUserId").toString())){
        					requiredNum++;
        				}
        			}
        		}
        		//说明有必选参与人被删除了
        		ArrayList<String> names = new ArrayList<>(requiredNum);
        		if(requiredNum != requiredPerson.size()){
        			Map<String, Object> userInfo = null;
        			for(Object value : requiredPerson){
        				// Required ids are read from their text form, so numeric and string values
        				// both work.
        				userInfo = UserServiceHelper.getUserInfoByID(Long.parseLong(value.toString()));
        				names.add(userInfo.get("name") + "");
                	}
        			String join = Joiner.on(",").join(names);
                    tips = ResManager.loadKDString("“%s”为必选人员，不可删除，请重新选择。", "ApprovalPluginNew_31", "bos-wf-formplugin", new Object[0]);
                    tips = String.format(tips, join);
        		}
        	}
        }
        return tips;
    	
    }
    
    // Returns no extra filters; subclasses may supply some.
    public List<QFilter> getFilterForPlugin() {
        return null;
    }

    /**
     * 隐藏云之家
     *
     * @return 是否隐藏
     */
    protected boolean isHideYzj() {
        // For link entries not opened from wf_msg_center, the channel panels stay visible when
        // apptype names a yunzhijia channel, when opentype is "100" without apptype, or when
        // fromyzj is "true". For other entries they are hidden for the apptype checks "dd",
        // "wxqyh", "wl" and custom integration channels.
        boolean isShowByURL = Boolean.parseBoolean(this.getPageCache().get("isShowByURL"));
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (isShowByURL && !"wf_msg_center".equals(this.getView().getFormShowParameter().getParentFormId())) {
            Object appType = customParams.get("apptype");
            String appTypeStr = appType instanceof String ? (String) appType : "";
            if (StringUtils.isEmpty(appTypeStr)) {
                Object opentype = customParams.get("opentype");
                /**
                 * 若opentype==100,是在云之家打开的审批页面
                 */
                if (opentype != null && StringUtils.equals((String) opentype, "100")) {
                    return false;
                }
            }
            boolean isFromYzj = StringUtils.equalsIgnoreCase("yunzhijiaup", appTypeStr)
                    || StringUtils.equalsIgnoreCase("yunzhijiaeco", appTypeStr)
                    || StringUtils.equalsIgnoreCase("yunzhijia", appTypeStr);
            if (appType != null && isFromYzj) {
                return Boolean.FALSE;
            }

            Object fromYzj = customParams.get("fromyzj");
            return WfUtils.isEmptyString(fromYzj) || !Boolean.parseBoolean(fromYzj.toString());
        } else {
            logger.debug("last,isShowByURL={}", isShowByURL);
            return isFromDingDing() || isFromWxqyh()|| isFromWeLink() || isFromCustomIntegration();
        }
    }

    protected boolean isFromDingDing() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        return isFromDingDing(customParams);
    }


    // Matches only the exact apptype "dd".
    protected boolean isFromDingDing(Map<String, Object> customParams){
        if (WfUtils.isNotEmptyForMap(customParams)) {
            Object  appType = customParams.get("apptype");
            return WfUtils.isNotEmptyString(appType) && "dd".equals(appType);
        }
        return false;
    }

    private boolean isFromCustomIntegration() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        return isFromCustomIntegration(customParams);
    }

    // A String apptype whose registered message channel has category customIntegration counts;
    // unknown channels do not.
    private boolean isFromCustomIntegration(Map<String, Object> customParams) {
        if (WfUtils.isNotEmptyForMap(customParams)) {
            Object appType = customParams.get("apptype");
            if (appType instanceof String) {
                MsgChannelInfo msgChannel = MsgServiceCache.getMsgChannel((String) appType);
                if (msgChannel != null) {
                    return StringUtils.equals(msgChannel.getCategory(), "customIntegration");
                }
            }
        }
        return false;
    }

    // A missing or non-String apptype looks up the channel for "".
    protected MsgChannelInfo getMsgChannelInfo() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String apptype = customParams.get("apptype") instanceof String ? String.valueOf(customParams.get("apptype")) : "";
        return MsgServiceCache.getMsgChannel(apptype);
    }

    /**
     * 判断是否显示当前页面
     * @return
     *  true - 显示当前页面不关闭 false - 关闭当前页面
     */
    public boolean isShowPageForView() {
        // The closeWin closeType always closes; otherwise the page stays for ado=view, apptype
        // "wl" or type dynApply.
        if (isExpectValueFromParams("closeType", "closeWin")) {
            return false;
        }
        return showViewAfterDoOperation() || isFromWeLink() || isFromDynApply();
    }

    public boolean isShowPageForSubmit() {
        // With closeWin or the close-after-submit setting the page closes; otherwise it stays only
        // for dynApply.
        boolean closePageAfterSubmitTask = WfConfigurationUtil.getClosePageAfterSubmitTask();
        if (!isExpectValueFromParams("closeType", "closeWin") && !closePageAfterSubmitTask) {
            return isFromDynApply();
        }
        return false;
    }

    private boolean isFromDynApply() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (WfUtils.isNotEmptyForMap(customParams)) {
            Object type = customParams.get("type");
            return WfUtils.isNotEmptyString(type) && "dynApply".equals(type);
        }
        return false;
    }

    public boolean isFromWxqyh() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (WfUtils.isNotEmptyForMap(customParams)) {
            Object  appType = customParams.get("apptype");
            return WfUtils.isNotEmptyString(appType) && "wxqyh".equals(appType);
        }
        return false;
    }

    // 是否不是从云之家打开
    public boolean isNotFromYZJ() {
        // Only a fromyzj parameter that parses as true marks the entry as coming from that
        // channel.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (WfUtils.isNotEmptyForMap(customParams)) {
            Object fromyzj = customParams.get("fromyzj");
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
        // Rebuilds the same page read-only: onlyView, the toolbar name and showPageForView go into
        // the parameters, type becomes "handled" unless it is dynApply, and the model is recreated
        // before the view is updated.
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // 设置只读模式的自定义参数
        parameter.setCustomParam("onlyView", Boolean.TRUE);
        parameter.setCustomParam("mToolBarButtonsName", mToolBarButtonsName);
        parameter.setCustomParam("showPageForView", true);
        if (!"dynApply".equals(parameter.getCustomParam("type"))) {
            parameter.setCustomParam("type", "handled");
        }
        // 重新构建model
        this.getModel().createNewData();
        this.getView().updateView();
    }

    // Withdraw is hidden for apptype "dd" and "wxqyh" entries.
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
        // Removes the current user's open id from the list, which must therefore be mutable, then
        // asks the record control to open a chat using the process instance id as business key and
        // the cached clickScene; the control's parameters are set to isPC "false" first.
        LinkedHashMap param = getParameterForYzjChat(false);
        // 过滤自己
        if (0 != openIds.size()) {
            openIds.remove(RequestContext.get().getUserOpenId());
        }
        param.put("openIds", openIds);
        param.put("groupName", groupName);
        StringBuilder businessKeyForGroup = new StringBuilder();
        String processinstanceId = getPageCache().get("processInstanceId");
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
        // Chat content is the subject (PC) or mobile subject, else the bill-number text; the title
        // pairs start name and entity name unless the start name is empty or "null". The web page
        // URL is added only for numeric task ids, and lightAppId is encoded when configured.
        String content = null;
        if (isPC) {
            content = getPageCache().get("subject");
        } else {
            content = getPageCache().get("subjectformob");
        }
        if (WfUtils.isEmpty(content)) {
            content = String.format(ResManager.loadKDString("单据编码：%s", "ApprovalPluginNew_42", "bos-wf-formplugin"),
                    getPageCache().get("BILLNO"));
        }
        String title = null;
        String entityName = getPageCache().get("entityname");
        String startName = getPageCache().get("startName");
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
        if (!StringUtils.isEmpty(getPageCache().get("taskid"))
                && StringUtils.isNumeric(getPageCache().get("taskid"))) {
            parameters.put("webpageUrl", getTaskService().getWebPageUrlByTaskId(
                    Long.valueOf(getPageCache().get("taskid")), getPageCache().get("processingMobilePage")));
        }
        String lightAppId = "";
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

    // Opens a "$" summary form in the target container with the stored bill serialized as
    // dynamicObjectInfo, the summary configuration and the node's hidden fields. It is editable
    // only for toHandle tasks on editable summaries, except coordinate tasks not allowed to edit
    // fields, and never for suspended processes. The new page id is cached as "pageid" for
    // initBillSummaryBillInfo; a missing configuration or bill shows an error.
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
        // Caches the node's bizIdentifyKey, used by the submit event and bill parameters, and for
        // AuditTask nodes the advanced scheme numbers. A null node adds nothing.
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
        // Marks the next-node cache unusable first, so getNextNodeData recomputes even if the
        // add-sign page never opens. Suspended tasks are refused; otherwise the mobile add-sign
        // form opens floating with task, process, apptype and field-edit values, calling
        // showAddSignPageCallBack on close.
        getPageCache().put("auditCacheUnUsable", "true");
        String taskId = getPageCache().get("taskid");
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

        parameter.setCloseCallBack(new CloseCallBack(this, "showAddSignPageCallBack"));
        showForm(parameter);
    }

    // 会审讨论
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void showReviewDiscussFunc() {
        // 优先取缓存，否则按父任务查询
        List openIds = null;
        // Review participants' open ids come from the cache, else from the parent task's records
        // and are cached once non-empty; clickScene "yzj" tells the chat which entry started it.
        String pagecache = getPageCache().get("approvalRecordOpenIdsForReview");
        if (WfUtils.isNotEmpty(pagecache)) {
            openIds = SerializationUtils.fromJsonString(pagecache, List.class);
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
        // After the base handling, a Yes to the group-discussion confirm opens a chat with the
        // open ids cached by showApprovalRecord, loading and caching them when missing, with
        // clickScene "moreChat" and no group name.
        super.confirmCallBack(evt);
        if ("showGroupDiscussFuncCallBackConfirm".equals(evt.getCallBackId())
                && MessageBoxResult.Yes.equals(evt.getResult())) {
            List openIds = null;
            String pagecache = getPageCache().get("approvalRecordItems");
            if (WfUtils.isNotEmpty(pagecache)) {
                openIds = SerializationUtils.fromJsonString(pagecache, List.class);
            } else {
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
        // Checks that the current user is a participant or coordinator of the cached task for the
        // entity; an empty task id is passed as null, and the tip is shown only when asked and the
        // check fails.
        String taskId = getPageCache().get("taskid");
        boolean isParticipant = CoordinateRecordUtil.isParticipant((WfUtils.isEmpty(taskId) ? null : Long.valueOf(taskId)),
                RequestContext.get().getUserId(), new String[]{"participant", "coordinate"}, entityName);
        if (!isParticipant && isShowTips) {
            this.getView().showTipNotification(WFMultiLangConstants.getIsNotTaskParticipant());
        }
        return isParticipant;
    }

    // 提醒：移动端暂不支持签名操作
    protected boolean needDoSign() {
        // Returns true after a tip when the task's control settings require verifying or adding a
        // signature, so mobile callers can stop; false otherwise.
        boolean verifySign = SignServiceUtil.isControlSetting(getView().getPageCache().get("taskcontrol"),
                "dataSignedVerify");
        boolean sign = SignServiceUtil.isControlSetting(getView().getPageCache().get("taskcontrol"),
                "dataSignedAdd");
        if (verifySign || sign) {
            getView().showTipNotification(WFMultiLangConstants.getNotSupportSign());
            return true;
        }
        return false;
    }

    // 参数ado为view时返回true，默认false
    protected boolean showViewAfterDoOperation() {
        // Only the ado parameter with the exact value "view" keeps the page after an operation.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (WfUtils.isNotEmptyForMap(customParams)) {
            Object appType = customParams.get("ado");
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

    // Compares one custom parameter with the expected value through ApprovalPluginUtil.
    protected boolean isExpectValueFromParams(String customParamKey, String expectValue) {
        return ApprovalPluginUtil.isExpectValueFromParams(getView().getFormShowParameter().getCustomParams(),
                customParamKey, expectValue);
    }

    // 隐藏云之家讨论
    protected Boolean isHideDiscuess() {
        // Discussion shows when the yunzhijia or yunzhijiaup channel is enabled. With only
        // yunzhijiaeco enabled it shows just for users whose eid equals the configured main eid;
        // otherwise it stays hidden.
        boolean hideDiscuss = true;
        if (WfConfigurationUtil.isEnabled("yunzhijia")
                || WfConfigurationUtil.isEnabled("yunzhijiaup")) {
            hideDiscuss = false;
        } else if (WfConfigurationUtil.isEnabled("yunzhijiaeco")) {
            // 云之家生态版，当前用户属于主企业时才显示
            String ecoMainEid = WfConfigurationUtil.getEcoMainEid("yunzhijiaeco", "flowassist", null);
            if (null != ecoMainEid && WfUtils.isNotEmpty(ecoMainEid)) {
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

    /**
     * 设置缓存：当方案生效时，设置方案编号集合
     *
     * @param task           任务
     * @param cacheMapObject 待放入缓存的内容
     */
    private void setPageCacheForAdvAppScheme(AuditTask task, Map<String, String> cacheMapObject) {
        // Only an enabled advanced scheme model is read. Scheme numbers are joined with commas,
        // e.g. S1 and S2 give "S1,S2" once the trailing comma is cut, and cached as schemeNumber
        // and scAnalSchemeNumber.
        if (null != task) {
            AdvAppSchemeModel advAppSchemeModel = task.getAdvAppSchemeModel();
            if (null != advAppSchemeModel && advAppSchemeModel.isAdvAppSchemeWhenMatch()) {
                List<AdvAppScheme> advAppSchemes = advAppSchemeModel.getAdvAppSchemes();
                if (null != advAppSchemes && !advAppSchemes.isEmpty()) {
                    StringBuilder advAppSchemeSb = new StringBuilder();
                    for (AdvAppScheme advAppScheme : advAppSchemes) {
                        if (null != advAppScheme) {
                            advAppSchemeSb.append(advAppScheme.getSchemeNumber()).append(",");
                        }
                    }
                    if (null != advAppSchemeSb && WfUtils.isNotEmptyString(advAppSchemeSb)) {
                        cacheMapObject.put("schemeNumber", advAppSchemeSb.substring(0, advAppSchemeSb.length() - 1));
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
                    if (null != scAnalSchemeSb && WfUtils.isNotEmptyString(scAnalSchemeSb)) {
                        cacheMapObject.put("scAnalSchemeNumber", scAnalSchemeSb.substring(0, scAnalSchemeSb.length() - 1));
                    }
                }
            }
        }
    }

    /**
     * 返回过滤后的可驳回节点：只保留流程实例中已流经的节点；
     * 一个都没有时，返回一条提示设置可驳回节点的记录
     *
     * @param list   可驳回节点集合，每个map包括 nextNodeText、nextNodeValue 等字段
     * @param procId 流程实例id
     * @return 过滤后的可驳回节点集合
     */
    protected List<Map<String, Object>> filterUnFlowThrough(List<Map<String, Object>> list, Long procId) {
        // Cross-tenant pages get the list unchanged. With the ignore-no-through-node setting, only
        // rows whose node id is in the activity history remain, using the parent process instance
        // when the first row rejects to the parent, and the result is also put into the show
        // parameter as rejectNode. Without it the rows are copied; a null list gives an empty one;
        // a lone row without node id is returned as is.
        String isCrossTenant = getPageCache().get("isCrossTenant");
        if ("true".equals(isCrossTenant)) {
            return list;
        }
        List<Map<String, Object>> nodeList = new ArrayList<Map<String, Object>>();
        if (list != null && !list.isEmpty() && WfConfigurationUtil.isIgnoreNoThroughNode()) {
            if (list.size() == 1 && list.get(0).get("nextNodeValue") == null) {
                return list;
            }
            Map<String, Object> data = null;
            String processInstId = getProcessInstanceIdByNextNodeMap(list.get(0), procId);
            if (WfUtils.isNotEmpty(processInstId)) {
                procId = Long.parseLong(processInstId);
            }
            List<HistoricActivityInstanceEntity> entities =
                    getHistoryService().getHistoricActivityByProcessInstanceId(procId);
            int len = list.size();
            for (int i = 0; i < len; i++) {
                data = list.get(i);
                String nextNodeId = (String) data.get("nextNodeValue");
                int length = entities.size();
                for (int j = 0; j < length; j++) {
                    if (nextNodeId.equals(entities.get(j).getActivityId())) {
                        nodeList.add(data);
                        break;
                    }
                }
            }
            // When no row remains, one row with a null node id and the set-rejectable-nodes
            // wording is returned so the panel shows a hint.
            if (nodeList.isEmpty()) {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                map.put("nextNodeValue", null);
                map.put("nextDealPersonValueSb", "");
                map.put("nextNodeType", null);
                map.put("nextDealPersonText", "");
                map.put("isEndEvent", false);
                map.put("nextNodeText", ResManager.loadKDString("请设置“可驳回节点”。",
                        "ApprovalPluginNew_50", "bos-wf-formplugin"));
                map.put("avatar", "");
                nodeList.add(map);
            }

            getView().getFormShowParameter().getCustomParams().put("rejectNode", nodeList);
            getView().cacheFormShowParameter();
        } else if (list != null) {
            nodeList.addAll(list);
        }
        return nodeList;
    }

    /**
     * @param nextNodeRejectMap 驳回节点集合返回结果map
     * @param processInstanceId 本流程实例id
     * @return
     */
    protected String getProcessInstanceIdByNextNodeMap(final Map<String, Object> nextNodeRejectMap,
            final Object processInstanceId) {
        // Uses the parent process instance id when the row rejects to the parent process;
        // otherwise the given id as text, or the cached processInstanceId when none is given.
        if (nextNodeRejectMap != null) {
            Object isRejectToParentProcess = nextNodeRejectMap.get("isRejectToParentProcess");
            Object parentProcessInstanceId = nextNodeRejectMap.get("parentProcessInstanceId");
            if (Boolean.TRUE.equals(isRejectToParentProcess) && parentProcessInstanceId != null) {
                return String.valueOf(parentProcessInstanceId);
            }
        }
        return processInstanceId == null ? getPageCache().get("processInstanceId") : String.valueOf(processInstanceId);
    }

    // Looks up the target node by id and returns its allow-none-participant setting; unknown nodes
    // or nodes without a participant model give false.
    private boolean allowNoneParticipant(String taskdefinitionkey) {
        Long processDefinitionId = WfUtils.normalizeId(getPageCache().get("processDefinitionId"));
        Long processInstanceId = WfUtils.normalizeId(getPageCache().get("processInstanceId"));
        UserTask nextUserTaskEle =
                ParticipantRangeUtil.getFlowElement(processDefinitionId, processInstanceId, taskdefinitionkey, null);
        if (null != nextUserTaskEle) {
            ParticipatantModel participant = nextUserTaskEle.getParticipant();
            if (null != participant) {
                return participant.isAllowNoneParticipant();
            }
        }
        return false;
    }

    // 判断是否需要允许指派,返回true，则允许指派，返回false时，则不允许指派
    protected boolean isAllowNextPerson(AllowNextPersonSettingModel allowNextPersonSettingModel,
            boolean isParticipantEmpty) {
        // Uses the cached assign way, else reads it from the model and caches it. The way "empty"
        // allows assigning only when participants are empty, any other way always allows it;
        // without a way and without a model assigning is not allowed.
        boolean isAllowNextPerson = true;
        String way = getPageCache().get("allowNextPersonWayAssign");
        if (WfUtils.isNotEmpty(way)) {
            if (!isParticipantEmpty && "empty".equals(way)) {
                isAllowNextPerson = false;
            }
        } else if (null != allowNextPersonSettingModel) {
            AllowNextPersonSetting allowNextPersonSetting = allowNextPersonSettingModel.getAllowNextPersonSetting();
            if (null != allowNextPersonSetting) {
                way = allowNextPersonSetting.getAllowNextPersonWayAssign();
                getPageCache().put("allowNextPersonWayAssign", way);
                if (!isParticipantEmpty && "empty".equals(way)) {
                    isAllowNextPerson = false;
                }
            }
        } else {
            isAllowNextPerson = false;
        }
        return isAllowNextPerson;
    }

    /**
     * 通过审批项的编号，获取审批项的名称
     *
     * @param auditNumber 审批项的编号
     * @return
     */
    private Object getAuditNameByNumber(String auditNumber) {
        // Finds the decision entry holding the number as a key (setApprovalDecisionsByInit puts
        // the localized name there) and returns that value; a null number or no match gives null.
        // decisionsInfoMap must be cached.
        Map<String, Object> decisionsInfoMap = (Map<String, Object>) SerializationUtils
                .fromJsonString(getPageCache().get("decisionsInfoMap"), Map.class);
        List<Map<String, Object>> items = (List<Map<String, Object>>) decisionsInfoMap.get("decisionList");
        if (WfUtils.isNotEmptyForCollection(items)) {
            for (Map<String, Object> map : items) {
                if (null != map) {
                    Set<Map.Entry<String, Object>> entrySet = map.entrySet();
                    if (null != entrySet) {
                        Iterator<Map.Entry<String, Object>> ite = entrySet.iterator();
                        if (null != ite) {
                            while (ite.hasNext()) {
                                Map.Entry<String, Object> entry = ite.next();
                                if (null != entry && null != auditNumber && auditNumber.equals(entry.getKey())) {
                                    return entry.getValue();
                                }
                            }
                        }

                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取颜色缓存cacheMap的值
     *
     * @param colorKey     颜色标识名
     * @param defaultColor 默认颜色
     * @param cacheMap     值集合
     */
    protected void getCacheMapForColor(String colorKey, String defaultColor, Map<String, String> cacheMap) {
        // Puts the default only when the cache has no value for the key, so colours cached earlier
        // win.
        if (WfUtils.isEmpty(getPageCache().get(colorKey))) {
            cacheMap.put(colorKey, defaultColor);
        }
    }

    // Records the node as currenttaskdefinitionkey and, once per node, computes its
    // allow-next-person ranges (blacklist, allow and required lists) from the node and the task's
    // execution into the cache, then marks the node loaded.
    protected void setPageCacheForPersonRange(String taskdefinitionkey) {
        if (null != taskdefinitionkey) {
            Map<String, String> cacheMap = new HashMap<String, String>();
            // 缓存「允许指派」节点选择页面标识，避免重复计算
            String loadPageCacheForPersonRange = getPageCache().get("loadPageCacheForPersonRange" + taskdefinitionkey);
            cacheMap.put("currenttaskdefinitionkey", taskdefinitionkey);
            if (WfUtils.isEmpty(loadPageCacheForPersonRange) || !Boolean.parseBoolean(loadPageCacheForPersonRange)) {
                Long processDefinitionId = Long.parseLong(getPageCache().get("processDefinitionId"));
                Long processInstanceId = Long.parseLong(getPageCache().get("processInstanceId"));
                UserTask element =
                        ParticipantRangeUtil.getFlowElement(processDefinitionId, processInstanceId, taskdefinitionkey, null);
                VariableScope taskExecution =
                        getTaskService().getTaskExecutionById(Long.parseLong(getPageCache().get("taskid")));
                if (null != taskExecution) {
                    cacheMap.putAll(ParticipantRangeUtil.setPageCacheForAllowNextPerson(element, taskExecution,
                            taskdefinitionkey, getPageCache().get("businesskey")));
                }
                cacheMap.put("loadPageCacheForPersonRange" + taskdefinitionkey, "true");
            }
            getPageCache().put(cacheMap);
        }
    }

    // 合并返回的人员列表与缓存中允许指派的人员列表
    protected void setPageCacheForAllPersonList(List<Object> returnList) {
        // Stores the returned ids followed by the node's cached allow list under the "_new" key;
        // duplicates are kept.
        String taskdefinitionkey = getPageCache().get("currenttaskdefinitionkey");
        List<Long> allowList = (List<Long>) WfUtils.transferToTypeValueFromStringValue(
                getPageCache().get("btnAllowNextPerson_allow_list" + taskdefinitionkey), List.class);
        List<Object> newAllowList = new ArrayList<>();
        if (returnList != null) {
            newAllowList.addAll(returnList);
        }
        if (allowList != null) {
            newAllowList.addAll(allowList);
        }
        getPageCache().put("btnAllowNextPerson_allow_list_new" + taskdefinitionkey,
                SerializationUtils.toJsonString(newAllowList));
    }

    // 获取工具栏名称，未传入时使用默认值
    public String getMToolbarName(IFormView view, String defaultMtoolbarap) {
        // A non-empty mToolBarButtonsName parameter overrides the default toolbar key.
        String mToolbarName = (String) view.getFormShowParameter().getCustomParam("mToolBarButtonsName");
        if (WfUtils.isEmpty(mToolbarName)) {
            mToolbarName = defaultMtoolbarap;
        }
        return mToolbarName;
    }

    /**
     * 如果缓存中已有签名成功的标识，则不需要check待办
     *
     * @return
     */
    public boolean needCheck() {
        // Once the signSucess entry exists, submit checks and the signing step are skipped.
        String singSucess = getPageCache().get("signSucess");
        return null == singSucess;
    }

    public String getTaskNotExistInfo(String taskNotExistReason) {
        return ApprovalPluginUtil.getTaskNotExistInfo(taskNotExistReason);
    }

    // ################################################################################################################################################################################
    // 签名
    // ################################################################################################################################################################################
    public void signCallback(SignCallbackEvent evt) {
    }

    // Fires the keyForAppointBeforeSubmit event with the variables, decision, node and task
    // context; listeners may cancel, set verify information or replace the variables, all read
    // back from the returned event.
    protected BeforeSubmitCustomEvent getExtraVariablesBeforeSubmit(Map<String, Object> variables,
            DecisionOption decisionOption, String scene) {
        BeforeSubmitCustomEvent args =
                new BeforeSubmitCustomEvent(getView(), "keyForAppointBeforeSubmit", "beforeSubmitCustomEvent", null,
                        variables, scene, decisionOption, getAuditTaskElements(), getTaskHandleContext());
        FormViewPluginProxy proxy = getView().getService(FormViewPluginProxy.class);
        proxy.fireCustomEvent(args);
        return args;
    }

    /**
     * 返回当前点击的审批项对象
     * 
     * @param key 审批项编号
     * @return 当前点击的审批项对象
     */
    protected DecisionOption getClickDecisionOption(String key) {
        // Refreshes the decision list, then matches the number case-insensitively; no list or no
        // match gives null.
        DecisionOption decisionOption = null;
        decisionOptionList = getDecisionOptionList();
        if (decisionOptionList != null && decisionOptionList.size() > 0) {
            // 按审批项编号匹配
            for (DecisionOption decisionOptionOne : decisionOptionList) {
                if (key.equalsIgnoreCase(decisionOptionOne.getNumber())) {
                    decisionOption = decisionOptionOne;
                    break;
                }
            }
        }
        return decisionOption;
    }

    /**
     * 获取审批类型
     *
     * @param auditKey 以 "_and_" 分隔的标识，第三段为审批类型
     * @return
     */
    protected String getAuditType(String auditKey) {
        // E.g. "Agree_and_AGR01_and_approve" gives "approve"; fewer than three parts give "".
        String auditType = "";
        if (WfUtils.isNotEmpty(auditKey)) {
            String[] parts = auditKey.split("_and_");
            if (WfUtils.isNotEmptyForArrays(parts) && parts.length > 2) {
                auditType = parts[2];
            }
        }
        return auditType;
    }

    /**
     * 获取审批项列表
     * 
     * @return
     */
    protected List<DecisionOption> getDecisionOptionList() {
        // Uses the field when it holds options, else parses the "decisionOptionList" cache entry;
        // null when neither exists.
        if (decisionOptionList == null || decisionOptionList.isEmpty()) {
            String decisionOptions = this.getPageCache().get("decisionOptionList");
            if (WfUtils.isNotEmpty(decisionOptions)) {
                decisionOptionList =
                        (List<DecisionOption>) SerializationUtils.fromJsonStringToList(decisionOptions, DecisionOption.class);
            }
        }
        return decisionOptionList;
    }

    /**
     * 默认工具栏
     * 
     * @return
     */
    protected Map<String, String> getApprovalDefaultSetting() {
        // Default button names keyed by control key; setPageCacheForApprovalSetting may replace
        // them with extended names before caching.
        Map<String, String> map = new HashMap<String, String>(17);
        map.put("discussname", ResManager.loadKDString("讨论", "ApprovalPageMobPlugin_18", "bos-wf-formplugin"));
        map.put("btnwithdrawname", ResManager.loadKDString("撤回任务", "ApprovalPageMobPlugin_12", "bos-wf-formplugin"));
        map.put("btnwithdrawprocessname",
                ResManager.loadKDString("撤销流程", "ApprovalPageMobPlugin_41", "bos-wf-formplugin"));
        map.put("btnviewflowchartname", WFMultiLangConstants.getFlowChartName());
        map.put("btnprecomputator", WFMultiLangConstants.getPreComputatorName());
        map.put("btnallapprovalrecord", WFMultiLangConstants.getAllApprovalRecordName());
        map.put("btnremindername", WfConfigurationUtil.getUrgeName());
        map.put("mbaritem_coordinatename",
                String.format(
                        ResManager.loadKDString("%s处理", "ApprovalPageMobPlugin_10", "bos-wf-formplugin"),
                        WfConfigurationUtil.getCoordinateName()));
        map.put("btntransfername", WfConfigurationUtil.getTransferName());
        map.put("btncirculationname", WfConfigurationUtil.getCirculationName());
        map.put("btncoordinatename", WfConfigurationUtil.getCoordinateName());
        map.put("btncoordinatetransfername", WFMultiLangConstants.getCoTransferName());
        map.put("btncoordinatetransfername", WFMultiLangConstants.getCoTransferName());
        map.put("btnaddsignname", WFMultiLangConstants.getTitleAddSign());
        map.put("groupdiscussname", WFMultiLangConstants.getGroupDiscussName());
        map.put("reviewdiscussname", WFMultiLangConstants.getReviewDiscussName());
        map.put("mbaritem_approvalname", ResManager.loadKDString("同意", "ApprovalPageMobPlugin_7", "bos-wf-formplugin"));
        return map;
    }

    /**
     * 保存默认工具栏配置，缓存中有扩展的按钮名称时覆盖默认名称
     * 
     * @param originalMap 原始map，key为按钮唯一标识，value为默认按钮名称
     */
    protected void setPageCacheForApprovalSetting(Map<String, String> originalMap) {
        // Extended names cached as JSON under approvalbuttonnamecachekey replace the defaults for
        // matching keys: strings as they are, multi-language maps by their non-empty locale value.
        // Unreadable JSON is logged and the defaults are cached unchanged.
        if (null != originalMap && !originalMap.isEmpty() && null != getPageCache()) {
            Map<String, Object> extMap = new HashMap<String, Object>();
            String extCacheValue = getPageCache().get("approvalbuttonnamecachekey");
            if (null != extCacheValue && !extCacheValue.isEmpty()) {
                try {
                    extMap = (Map<String, Object>) SerializationUtils.fromJsonString(extCacheValue, Map.class);
                } catch (Exception e) {
                    logger.error(e);
                }
            }
            if (extMap.isEmpty()) {
                getPageCache().put(originalMap);
                return;
            }
            Iterator<Map.Entry<String, String>> ite = originalMap.entrySet().iterator();
            Map.Entry<String, String> entry = null;
            String entryKey = null;
            Object extMapValue = null;
            ILocaleString localString = null;
            while (ite.hasNext()) {
                entry = ite.next();
                if (null == entry) {
                    continue;
                }
                entryKey = entry.getKey();
                if (!extMap.containsKey(entryKey)) {
                    continue;
                }
                extMapValue = extMap.get(entryKey);
                if (extMapValue instanceof String) {
                    entry.setValue(extMapValue.toString());
                } else if (extMapValue instanceof Map) {
                    localString = WfMultiLangUtils.getMultiLangValue((Map) extMapValue);
                    if (null != localString && !WfUtils.isEmpty(localString.getLocaleValue())) {
                        entry.setValue(localString.getLocaleValue());
                    }
                }
            }
            getPageCache().put(originalMap);
            return;
        }
    }

    /**
     * 流程实例处于激活状态，且不是自动化测试、未结束、不是业务流时，才展示预计算
     *
     * @return canShowPreComputerBtn
     */
    protected boolean canShowPreComputerBtn() {
        // True only for an active process instance that is not a test run, has no end time and is
        // not a business flow; a missing cached id gives false.
        boolean result = false;
        String processInstanceId = getPageCache().get("processInstanceId");
        if (WfUtils.isEmpty(processInstanceId)) {
            return result;
        }
        // 取实例
        Long procInstId = Long.parseLong(processInstanceId);
        ExecutionEntity entity = getRuntimeService().getProcessInstance(procInstId);
        // 判断实例是否挂起,挂起不显示
        if (entity != null
                && ManagementConstants.ACTIVE.getStateCode().equalsIgnoreCase(entity.getSuspensionState())) {
            // 非挂起
            result = true;
        }
        // 判断流程是否结束
        HistoricProcessInstanceEntity hisProInst = (HistoricProcessInstanceEntity) getRepositoryService()
                .findEntityById(procInstId, "wf_hiprocinst");
        // 自动化测试、终止或业务流，不显示
        if (isAutoTest(hisProInst) || isTerminate(hisProInst)
                || ProcessType.BizFlow.name().equals(getWorkFlowType(hisProInst))) {
            result = false;
        }
        return result;
    }

    /**
     * 是否是自动化测试
     *
     * @param procInstEntity
     * @return
     */
    private boolean isAutoTest(HistoricProcessInstanceEntity procInstEntity) {
        // Instances with a testing plan id count as test runs.
        if (procInstEntity == null) {
            return false;
        }
        return WfUtils.isNotEmpty(procInstEntity.getTestingPlanId());
    }

    /**
     * 是否是终止
     *
     * @param procInstEntity
     * @return
     */
    private boolean isTerminate(HistoricProcessInstanceEntity procInstEntity) {
        // Any recorded end time counts as terminated here.
        if (procInstEntity == null) {
            return false;
        }
        return procInstEntity.getEndTime() != null;
    }

    /**
     * 获取流程类型
     *
     * @param procInstEntity
     * @return
     */
    private String getWorkFlowType(HistoricProcessInstanceEntity procInstEntity) {
        if (procInstEntity == null) {
            return null;
        }
        return procInstEntity.getProcessType();
    }

    public void releaseURLCommand() {
        // Sends the share command without task data, so only the default title for the task type
        // is set.
        sendURLCommand(null);
    }

    /**
     * 分享链接
     */
    protected void sendURLCommand(TaskInfo taskInfo) {
        // Registers the onMenuShareAppMessage action through callAPPApi, only for handled, toApply
        // or toHandle pages opened with apptype "wxqyh" or a user agent containing "wxwork". With
        // a task, the link is the circulate URL plus apptype, corpid and agentid of the "weixinqy"
        // channel, passed through ThirdLightAppUtils.generateUrl, and title and description come
        // from the task.
        boolean wxqyh = isExpectValueFromParams("apptype", "wxqyh");
        String taskType = getPageCache().get("tasktype");
        String userAgent = RequestContext.get().getUserAgent();
        String lowerCaseUserAgent = "";
        if(StringUtils.isNotBlank(userAgent)) {
            lowerCaseUserAgent = userAgent.toLowerCase();
        }
        logger.info("sendURLCommand taskType："+taskType+"wxqyh: "+ wxqyh +"  userAgent: "+lowerCaseUserAgent);
        if (!"handled".equals(taskType) && !"toApply".equals(taskType) && !"toHandle".equals(taskType)) {
            return;
        }
        if (!wxqyh && !lowerCaseUserAgent.contains("wxwork")) {
            return;
        }
        StringBuilder urlSb = new StringBuilder();
        String url = ""; //分享url
        String title = ""; //分享单据名称
        String desc = ""; //分享描述 单据主题
        if (null != taskInfo) {
            url = getTaskService().getUrlByType(taskInfo.getId(), null, "circulate");
            logger.info("ApprovalPluginNew.sendURLCommand url:" + url);
            MsgChannelInfo weixinCacheInfo = MsgServiceCache.getMsgChannel("weixinqy");
            String agentid = null;
            String corpid = null;
            if (weixinCacheInfo != null) {
                agentid = weixinCacheInfo.getAgentid();
                corpid = weixinCacheInfo.getCorpid();
            }
            urlSb.append(url).append("&apptype=").append("wxqyh").append("&corpid=").append(corpid)
                    .append("&agentid=").append(agentid);
            try {
                url = ThirdLightAppUtils.generateUrl(urlSb.toString());
            } catch (UnsupportedEncodingException e) {
                logger.error(e);
            }

            ILocaleString titleLocal = WfMultiLangUtils.getMultiLangValueCaption(taskInfo.getStartName(),
                    taskInfo.getEntityName());
            title = WfUtils.isEmpty(titleLocal) ? "" : titleLocal.getLocaleValue();

            ILocaleString subject = taskInfo.getSubject();
            desc = WfUtils.isEmpty(subject) ? "" : subject.getLocaleValue();
        }

        if (WfUtils.isEmpty(title)) {
            if ("handled".equals(taskType)) {
                title = ResManager.loadKDString("已办任务", "ApprovalPluginNew_34", "bos-wf-formplugin");
            } else if ("toApply".equals(taskType)) {
                title = ResManager.loadKDString("在办申请", "ApprovalPluginNew_35", "bos-wf-formplugin");
            } else if ("toHandle".equals(taskType)) {
                title = ResManager.loadKDString("待办任务", "ApprovalPluginNew_36", "bos-wf-formplugin");
            }
        }
        Map<String, Object> map = new HashMap<>(2);
        map.put("method", "onMenuShareAppMessage");

        Map<String, Object> args = new HashMap<>(1);
        args.put("title", title);
        args.put("desc", desc);
        args.put("link", url);
        args.put("imgUrl", "");
        map.put("args", args);

        getView().executeClientCommand("callAPPApi", new Object[] { map });
    }

    /**
     * 是否显示所有审批意见按钮
     */
    protected boolean showAllApprovalRecord() {
        // Caches the answer per page: all records are offered when the bill entered a process more
        // than once; a blank business key gives false.
        String showAllApprovalRecord = getPageCache().get("showAllApprovalRecord");
        if(StringUtils.isNotBlank(showAllApprovalRecord)) {
            return Boolean.parseBoolean(showAllApprovalRecord);
        }
        String businesskey = getPageCache().get("businesskey");
        if (StringUtils.isBlank(businesskey)) {
            getPageCache().put("showAllApprovalRecord", String.valueOf(false));
            return false;
        }
        Long times = getRuntimeService().findBillEnterProcessTimes(businesskey);
        times = Optional.ofNullable(times).orElseGet(() -> 0L);

        boolean show = times > 1;
        getPageCache().put("showAllApprovalRecord", show + "");

        return show;
    }

    /**
     * 是否显示流转类按钮：归档库中或节点不允许传阅时不显示
     */
    protected boolean canShowCirculationButton(TaskHandleContext context) {
        // Hidden in the archive database view or when the node does not allow circulation.
        boolean show = true;
        boolean isArchiveDB = ArchiveFormService.create().isArchiveDBInView(getView());
        if (isArchiveDB || !ApprovalPluginUtil.isAllowCirculate(context.getFlowElement(), context.getTask())) {
            show = false;
        }
        return show;
    }


    /**
     * 构建移动端显示所有审批意见页面的参数
     */
    protected MobileApprovalRecordParam buildAllApprovalRecord(final Boolean hideChat, final Boolean isNew) {
        // Packs the parameters for the mobile all-records page; a missing task gives an empty
        // parameter object. hideMoreChat is always true here.
        boolean isTaskExist = Boolean.parseBoolean(super.getPageCache().get("isTaskExist"));
        if(!isTaskExist) {
            return new MobileApprovalRecordParam();
        }
        Long processInstanceId = WfUtils.normalizeId(super.getPageCache().get("processInstanceId"));  //流程实例id
        String businesskey = super.getPageCache().get("businesskey");  //业务主键
        String entityNumber = super.getPageCache().get("entitynumber"); //表单标示
        return new MobileApprovalRecordParam()
                    .setApprovalRecordParam(new ApprovalRecordParam().setHideMoreChat(true)
                    .setHideChat(hideChat).setIsPC(ApprovalPageMobilePluginNew.ISPCSHOWVALUE).setApprovalIsNew(isNew)
                    .setPageId(getPageCache().get("billPageId")).setIsDDOrQYWX(isNotFromYZJ()).setProcInstId(processInstanceId))
                    .setYzjParam(new YzjParam().setBillId(businesskey).setFeatureCode(processInstanceId + "").setScene("wf_taskCenter"))
                    .setBusinessKey(businesskey)
                    .setEntityNumber(entityNumber);
    }

    /**
     * 展示审批意见页面
     */
    protected void showAllApprovalRecordPage(MobileApprovalRecordParam param) {
        // Opens wf_mobilapprovalrecord floating with the packed parameters as JSON under "param".
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setFormId("wf_mobilapprovalrecord");
        parameter.setCustomParam("param", SerializationUtils.toJsonString(param));
        getView().showForm(parameter);
    }


    // Builds a full-height toolbar item using the key as id and key, button style 1 and radius
    // "0".
    protected MBarItemAp setMBarItem(String title, String key, String backColor, String foreColor) {
        MBarItemAp itemAp = new MBarItemAp();
        itemAp.setName(new LocaleString(title));
        itemAp.setId(key);
        itemAp.setKey(key);
        itemAp.setHeight(new LocaleString("100%"));
        itemAp.setButtonStyle(1);
        itemAp.setRadius("0");
        itemAp.setBackColor(backColor);
        itemAp.setForeColor(foreColor);
        return itemAp;
    }

    /**
     * 判断是否显示撤回按钮
     */
    protected boolean isShowWithdraw(String processInstanceId, String assigneeId) {
        // Withdraw is hidden once the process instance has ended; otherwise it needs a cached
        // assignee id greater than 0.
        if (WfUtils.isNotEmpty(processInstanceId)) {
            HistoricProcessInstanceEntity processInstance = getHistoryService()
                    .getHistoricProcessInstance(Long.valueOf(processInstanceId));
            if (null != processInstance && null != processInstance.getEndTime()) {
                return false;
            }
        }

        return WfUtils.isNotEmpty(assigneeId) ? Long.parseLong(assigneeId) > 0 : false;
    }

    /**
     * 终止前触发提交前自定义事件，校验通过则返回数据并关闭页面
     */
    protected void trigTerminalBeforeSubmitCustomEventOrClose(String terminateMsg) {
        // Before terminating, fires the before-submit event for the decision named by the
        // auditNumber parameter; an unknown decision does nothing. A cancel with verify text shows
        // it and stays; otherwise the terminate message and the event's variables, with the page
        // signature added, go back to the parent and the page closes.
        String auditNumber = (String) getView().getFormShowParameter().getCustomParam("auditNumber");
        DecisionOption decisionOption = getClickDecisionOption(auditNumber);
        if(WfUtils.isNullObject(decisionOption)) {
            return;
        }
        Map<String, Object> variables = Maps.newHashMap();
        BeforeSubmitCustomEvent extraVariablesResult = getExtraVariablesBeforeSubmit(variables, decisionOption, null);
        boolean isCancel = extraVariablesResult.isCancel();
        String verifyInformation = extraVariablesResult.getVerifyInformation();
        if(isCancel && WfUtils.isNotEmpty(verifyInformation)) {
            getView().showErrorNotification(verifyInformation);
            return;
        }
        Map<String, Object> returnData = Maps.newHashMapWithExpectedSize(2);
        returnData.put("terminatemsg", terminateMsg);
        variables = extraVariablesResult.getVariables();
        dealSignature(variables);
        returnData.put("terminalVariables", variables);
        getView().returnDataToParent(returnData);
        getView().close();
    }

    /**
     * 获取是否具有“是否在后面增减参与人”的权限
     */
    private Boolean getIsOpenAfterParticipant(Set<Map<String, Object>> nextUserTaskNodeFilter, List<Boolean> isOpenAfterParticipantList, Boolean isOpenAfterParticipant) {
        // Only matters when CallActivity nodes added false entries: a single next node turns
        // assignment off, while several next nodes outnumbering the false entries turn it on;
        // otherwise the value passes through.
        if (isOpenAfterParticipantList != null){
            //存在未开启“是否在后面增减参与人”的节点时，根据下一节点数量决定结果
            if (isOpenAfterParticipantList.contains(false) && nextUserTaskNodeFilter.size() == 1) {
                isOpenAfterParticipant = false;
            } else if (isOpenAfterParticipantList.contains(false) && nextUserTaskNodeFilter.size() > 1 && nextUserTaskNodeFilter.size() > isOpenAfterParticipantList.size()) {
                isOpenAfterParticipant = true;
            }
            return isOpenAfterParticipant;
        }else {
            return isOpenAfterParticipant;
        }
    }

    /**
     * 显示加签时可修改节点单据字段的控制
     */
    protected void showAllowModifyBillFieldForAddSign(TaskHandleContext context){
        // Caches allowModifyBillField for the add-sign page from the node's bill settings; no
        // context, node or settings leaves it unset.
        if (context == null || context.getFlowElement() == null) {
            return;
        }
        UserTask flowElement = context.getFlowElement();
        if (flowElement.getBillSetting() != null) {
            boolean fieldModified = flowElement.getBillSetting().isFieldModified();
            getPageCache().put("allowModifyBillField", String.valueOf(fieldModified));
        }
    }

    /**
     * 是否是委托任务
     */
    protected boolean isDelegateTask(Long taskId) {
        // A task counts as delegated when its comment record in wf_hicomment has positive delegate
        // and owner ids; a null id or a missing record gives false.
        if (null == taskId) {
            return false;
        }
        QFilter qTaskId = new QFilter("taskid", "=", taskId);
        QFilter qType = new QFilter("type", "=", "comment");
        String selectFields = "id,delegateid,ownerid";
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("wf_hicomment", selectFields, new QFilter[]{qTaskId, qType});
        if (dynamicObject != null) {
            Long delegateId = dynamicObject.getLong("delegateid");
            Long ownerId = dynamicObject.getLong("ownerid");
            if (delegateId != null && delegateId > 0 && ownerId != null && ownerId > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 服务端处理签章
     */
    protected void dealSignature(Map<String, Object> variables) {
        // Adds the signature drawn on the page to the variables only when there is one.
        String signature = SignatureUtils.getSignatureFromModel(getView());
        if(WfUtils.isNotEmpty(signature)) {
            variables.put("signature", signature);
        }
    }

}
