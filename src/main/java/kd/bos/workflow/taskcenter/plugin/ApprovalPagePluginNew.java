/*
 * Runs the PC task-approval page. afterCreateNewData loads the task context, picks handling,
 * coordinate or view-only mode, and fills the decision control, the next-node card entry and the
 * toolbar. The event handlers then route clicks, property changes, confirm boxes and closed-form
 * callbacks into the submit, transfer, coordinate, circulation and participant-selection flows.
 * Shared state lives in the page cache as strings or JSON, for example taskid, dataItems,
 * decisionparticipant and onlyView. Decision values join name, number and audit type with "_and_";
 * the literal "null" marks a missing part and "choosedesicionresult" means no decision is chosen.
 * Submission passes several checks and optional dialogs before doSubmit, which then closes or
 * reloads the page.
 */
package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.SignCallbackEvent;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.entity.commonfield.RadioGroupField;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.bpmn.model.AllowNextPersonSettingModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.ExtendBtn;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.component.YzjChat;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfConstanst;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.calculator.ParticipantRangeUtil;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.design.AuditPointInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricIdentityLinkEntity;
import kd.bos.workflow.engine.impl.persistence.entity.operationlog.OperationLogEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.impl.util.ParticipantHelper;
import kd.bos.workflow.engine.impl.util.ViewFlowchartUtil;
import kd.bos.workflow.engine.msg.quantitysum.LocalVariables;
import kd.bos.workflow.engine.task.TaskDelegateUtil;
import kd.bos.workflow.engine.task.TaskUtils;
import kd.bos.workflow.engine.task.auditpoint.AuditPointCheckResult;
import kd.bos.workflow.engine.task.auditpoint.AuditPointType;
import kd.bos.workflow.exception.WFMessageServiceException;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.taskcenter.plugin.entity.PreCalculateParam;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalButtonSettingUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.AssignPersonToNextNodes;
import kd.bos.workflow.taskcenter.plugin.util.SubmitRemarkUtil;
import kd.bos.workflow.taskcenter.plugin.util.WorkflowTCDataPluginUtil;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSetting;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSettingCustomEvent;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalDecisionCustomEvent;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeSubmitCustomEventArgsClosedCallBack;
import kd.bos.workflow.util.UserShowFormUtil;
import kd.bos.workflow.util.WfBOUtil;

/**
 * Besides the parent's handlers, this class listens for tab selection and progress-bar ticks, and
 * both listeners are registered in initialize. Parent methods such as getTaskHandleContext,
 * canDoOperation, submitData and the entry-clearing helpers do the task work. This class decides
 * what is visible and in which order the steps run.
 */
public class ApprovalPagePluginNew extends ApprovalPluginNew
        implements RowClickEventListener, TabSelectListener, ProgresssListener {

    private static final long serialVersionUID = 8414258301711270766L;

    private static final String SELECTDESIGNTIP = "selectdesigntip";
    private static final String APPROVAL_PAGE_PLUGIN_NEW_18 = "ApprovalPagePluginNew_18";
    private static final String TOOLBARAP = "toolbarap";
    private static final String BTNWORKFLOW = "btnworkflow";
    private static final String BTNCIRCULATION = "btncirculation";
    private static final String BTNCIRCULATELOG = "circulatelog";
    private static final String BTNEXIT = "btnexit";
    private static final String RADIOGROUPFIELD_TASKDEAL = "radiogroupfield_taskdeal";
    private static final String RADIOGROUPFIELD_TASKDEAL_APPROVAL = "approval";
    private static final String RADIOGROUPFIELD_TASKDEAL_TRANSFER = "transfer";
    protected static final String TABAP = "tabap";
    protected static final String TABAP_TASKDEAL = "tabap_taskdeal";
    protected static final String TABPAGEAP_APPROVALRECORD = "tabpageap_approvalrecord";
    protected static final String TABPAGEAP_FEEDBACK = "tabpageap_feedback";
    protected static final String DYNPARTICIPANTFLEXPANELAP = "dynparticipantflexpanelap";
    protected static final String NODEINFOMAP = "nodeinfomap";
    protected static final String MODIFYNODEIDS = "modifynodeids";
    protected static final String CHECKED = "_checked";
    private static final String FLEXPANELAP_CAMEPROGRESSPANEL = "cameprogresspanel";
    private static final String PROGRESSLABEL = "progresslabel";
    private static final String POSTDISCUSSIONSKEY = "postdiscussions";
    private static final String FLEXPANELAP_SUBSCRIBEPANEL = "subscribepanel";
    private static final String SUBSCRIBESIGN = "subscribe";
    private static final String FLEXPANELAP_APPROVAL = "flexpanelap_approval";
    public static final String COMBO_DECISION = "combo_decision";
    private static final String LABELAP_NEXTNODE = "labelap_nextnode";
    protected static final String ENTRYENTITY_NEXTNODE = "entryentity_nextnode";
    private static final String NEXTNODE_TITLE = "flexpanelap7";
    protected static final String CARDENTRYFLEXPANELAP1 = "cardentryflexpanelap1";
    public static final String PICTUREFIELD_NEXTNODE = "picturefield_nextnode";
    protected static final String ENTRYENTITY_SELNEXTNODE = "entryentity_selnextnode";
    public static final String CARDENTRYFLEXPANELAP12 = "cardentryflexpanelap12";
    public static final String CARDENTRYFLEXPANELAP14 = "cardentryflexpanelap14";
    public static final String CARDENTRYFLEXPANELAP16 = "cardentryflexpanelap16";
    public static final String CARDENTRYFLEXPANELAP17 = "cardentryflexpanelap17";
    public static final String PICTUREFIELD_SELNEXTNODE = "picturefield_selnextnode";
    public static final String FLEXPANELAP20 = "flexpanelap20";
    public static final String SELNEXTNODE_NODE = "selnextnode_node";
    public static final String SELNEXTNODE_PERSON = "selnextnode_person";
    public static final String TEXTFIELD_NEXTNODE_NODE = "textfield_nextnode_node";
    public static final String TEXTFIELD_NEXTNODE_CONCAT = "textfield_nextnode_concat";
    public static final String TEXTFIELD_NEXTNODE_PERSON = "textfield_nextnode_person";
    private static final String CLICK_SHOW_NEXTNODE_PANEL = "click_show_nextnode_panel";
    private static final String CLICK_SHOW_NEXTNODE_LABEL = "click_show_nextnode_label";
    private static final String IMAGEAP_QUESTION = "imageap_question";
    private static final String BTNSUBMIT_APPROVAL = "btnsubmit_approval";
    public static final String MSG_APPROVAL = "msg_approval";
    private static final String MODIFYPERSON = "returnPersonCallBack";
    private static final String REJECTSTATUS = "rejectstatus";
    private static final String ALLINSTANCE = "all";
    private static final String WF_TASKNODEHANDLERLISTF7 = "wf_tasknodehandlerlistf7";
    private static final String ERRORINFO = "errorinfo";
    private static final String NEXTNODETITLE = "nextnodetitle";
    private static final String SELECTNODES = "selectnodes";
    private static final String FORMATPERSONSENCE = "personsecne";
    private static final String SELECTEDUSER = "selecteduser";
    private static final String DEFAULTUSER = "defaultuser";
    protected static final String DECISIONPARTICIPANT = "decisionparticipant";
    private static final String NEXTNODEDATALIST = "nextNodeDataList";
    protected static final String TASKTRANSFER = "tasktransfer";
    protected static final String ENTRYENTITY_TRANSFER = "entryentity_transfer";
    protected static final String FLEXPANELAP_TRANSFER = "flexpanelap_transfer";
    protected static final String PICTUREFIELD_TRANSFER = "picturefield_transfer";
    protected static final String TEXTFIELD_TRANSFERID = "textfield_transferid";
    protected static final String TEXTFIELD_TRANSFERNAME = "textfield_transfername";
    protected static final String IMAGEAP_SHOWTRANSFERPAGE = "imageap_showtransferpage";
    protected static final String MSG_TRANSFER = "msg_transfer";
    protected static final String SUBSCRIBE_TRANSFER = "subscribe_transfer";
    protected static final String BTNSUBMIT_TRANSFER = "btnsubmit_transfer";
    private static final String KEY_MYFIELDCONTAINER = "designflexpanel";
    private static final String RADIOGROUPFIELD = "designradiogroupfield";
    private static final String DEFAULTSELECTVALUE = "defaultSelectValue";
    private static final String FLEXPANEL_OPINFO = "flexpanel_opinfo";
    private static final String FLEXPANEL_OPINFO1 = "flexpanel_opinfo1";
    private static final String LABELAP_OPOPINION = "labelap_opopinion";
    private static final String LABELAP_OPPERSON = "labelap_opperson";
    private static final String LABELAP_OPTYPE = "labelap_optype";
    protected static final String ENTRYENTITY_FEEDBACK = "entryentity_feedback";
    protected static final String PICTUREFIELD_FEEDBACK = "picturefield_feedback";
    protected static final String TEXTFIELD_FEEDBACKID = "textfield_feedbackid";
    protected static final String TEXTFIELD_FEEDBACKNAME = "textfield_feedbackname";
    protected static final String TEXTFIELD_FEEDBACKTIME = "textfield_feedbacktime";
    protected static final String TEXTFIELD_FEEDBACKCONTENT = "textfield_feedbackcontent";
    protected static final String TEXTFIELD_ISSHOWRECALL = "textfield_isshowrecall";
    protected static final String BTN_FEEDBACKRECALL = "btn_feedbackrecall";
    protected static final String MSG_FEEDBACK = "msg_feedback";
    protected static final String BTNSUBMIT_FEEDBACK = "btnsubmit_feedback";
    protected static final String FLEXPANELAP_FEEDBACKNOMSG = "flexpanelap_feedbacknomsg";
    protected static final String FEEDBACK_CREATORID = "creatorid";
    private static final String SETCLOSETRANSFERPAGEDATAKEY = "setCloseTransferPageData";
    private static final String SELECTVALUE = "selectValue";
    /**
     * Always TRUE. It is passed to the parent and to the helpers as the PC-display flag, and
     * initialize writes it as "true" under isPCShow.
     */
    protected final Boolean ISPCSHOWVALUE = Boolean.TRUE;
    private static final String WF_APPROVALPAGEREJECT = "wf_approvalpagereject";
    private static final String WF_TASKCIRCULATION = "wf_taskcirculation";
    private static final String WF_TASKCOORDINATE = "wf_taskcoordinate";
    private static final String SHOWMODIFYPAGE = "showModifyPage";
    private static final String SHOWCIRCULATIONPAGE = "showCirculationPage";
    private static final String SHOWTRANSFERPAGE = "showTransferPage";
    private static final String SHOWCOORDINATEPAGE = "showCoordinate";
    protected static final String TABAP_TASKCOORDINATE = "tabap_taskcoordinate";
    protected static final String ENTRYENTITY_TASKCOORDINATE = "entryent_taskcoordinate";
    protected static final String PICTUREFIELD_TASKCOORDINATE = "pic_taskcoordinate";
    protected static final String TEXTFIELD_COORDINATE = "textfield_coordinate";
    protected static final String TEXTFIELD_COORDINATE_NODE = "textfield_coordinate_node";
    protected static final String TEXTFIELD_COORDINATE_CONCAT = "textfield_coordinate_con";
    protected static final String TEXTFIELD_COORDINATE_PERSON = "textfield_coordinate_pers";
    protected static final String MSG_TASKCOORDINATE = "msg_taskcoordinate";
    protected static final String ATTACHMENT_TASKCOORDINATE = "attachment_taskcoordinate";
    protected static final String BTNSUBMIT_TASKCOORDINATE = "btnsubmit_taskcoordinate";
    protected static final String KEY_PROGRESSBAR = "progressbarap";
    private static final String SUCCESSMSG = "successMsg";
    /**
     * Value of the prompt item that showComboDecision inserts when no decision is preselected.
     * Handlers compare combo_decision against this literal to mean that nothing has been chosen
     * yet.
     */
    private static final String COMBO_DECISION_ERROR_VALUE = "choosedesicionresult";
    private static final String APPROVALPAGEPLUGINNEW_38 = "ApprovalPagePluginNew_38";
    /**
     * The same text is used as a literal page-cache key by getConfig and clickToShowNextNode. It
     * holds "true" or "false" for whether the next-node list is shown at once.
     */
    public static final String REDIS_NEXTNODE_SHOW_STATUS = "ApprovalPagePluginNew::NEXTNODE_SHOW_STATUS";
    private static final String FLEXPANELAP = "flexpanelap";
    private static final String SHRINK_APP = "shrink_app";
    private static final String FLOAT_FLEXPANELAP = "float_flexpanelap";
    private static final String FLOAT_VECTORAP = "float_vectorap";
    private static final String SSC = "SSC";
	
	/**
	 * These next-node types get special treatment. setEntryEntityForNextnode forces their
	 * participant-edit link on in the assign scene, and setNodePersonText gives them an empty or
	 * hidden person text when no participant text exists.
	 */
	private static final List<String> NODE_ADDITIONALS = Arrays.asList("CallActivity", "SSCImageUploadNew", "SSCApprove", "SSCImageUpload", "EndNoneEvent");

    /**
     * Lets the parent prepare the form with the PC flag set. ApprovalPluginUtil then adds the
     * approval plugins to the show parameter before the form is shown.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.setPreOpenForm(e, Boolean.TRUE);
        FormShowParameter parameter = e.getFormShowParameter();

        ApprovalPluginUtil.addAllApprovalPluginsBeforeShowForm(parameter);

    }

    // ===========================事件处理==============================
    @Override
    public void initialize() {
        // 1.页面初始化时，初始化参数
        this.initFormShowParam();

        // 2.标记为电脑端显示
        getPageCache().put("isPCShow", ISPCSHOWVALUE.toString());

        // 3.初始化时，添加按钮点击事件监听
        this.addItemClickListeners(new String[] {TOOLBARAP});
        // Every control key that click() branches on must be registered here, or its click never
        // reaches click(). Toolbar items go to itemClick through the toolbarap listener instead,
        // and dynamically added ones are registered again in onGetControl.
        this.addClickListeners(new String[] {"btncoordinate", POSTDISCUSSIONSKEY, "imageap_showchoosepage",
            "btn_recallmodify", BTNSUBMIT_APPROVAL, IMAGEAP_SHOWTRANSFERPAGE, BTNSUBMIT_TRANSFER, REJECTSTATUS,
            CARDENTRYFLEXPANELAP1, BTN_FEEDBACKRECALL, BTNSUBMIT_FEEDBACK, BTNSUBMIT_TASKCOORDINATE,
            TASKTRANSFER, "shrink_app","float_vectorap","float_flexpanelap","opinfo_closeicon",
            "opinfo_closeicon1"});

        // The tab listener drives lazy loading of the approval-record and feedback tabs in
        // tabSelected. The null checks here and below accept layouts that lack the tab, label or
        // progress-bar control.
        Tab tab = this.getControl(TABAP);
        if (tab != null) {
            tab.addTabSelectListener(this);
        }

        // 4.主页面下一节点选择描述信息
        Label label = this.getControl(CLICK_SHOW_NEXTNODE_LABEL);
        if (label != null) {
            label.addClickListener(this);
        }

        // 初始化时控制进度显示
        ProgressBar progressBar = this.getControl(KEY_PROGRESSBAR);
        // showClosePageForView starts this bar after a submit. Each tick calls onProgress, which
        // turns the page into a view-only reload once the current user can no longer operate the
        // task.
        if (null != progressBar) {
            progressBar.addProgressListener(this);
        }
    }

    /**
     * Builds the page in a fixed order: archive route, task existence and redirect checks, bill
     * loading, view-state control, tab setup, toolbar buttons, read-time record, caption, then
     * add-sign fields. Every early return leaves the remaining steps undone, and any exception
     * goes to dealWithExceptionForInitial.
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        try {
            // 注入归档路由信息
            ArchiveFormService.create().injectArchiveRouteInfo(this.getView());
            // The context is fetched once and reused by every step below. injectArchiveRouteInfo
            // runs before anything else here, and tabSelected repeats it before its lazy loads.
            TaskHandleContext context = this.getTaskHandleContext();

            // 1.安全校验，初始化任务处理信息，异常时给出提示，并直接返回
            if (!context.getTaskExist()) {
                // For a task that no longer exists, the read time is still recorded, but only when
                // the reason is taskNotExistReason_notExist. The reason text is shown with confirm
                // id callBack_withdraw, and confirmCallBack answers that id by closing the page
                // with closeType closeWin, whichever button was pressed.
                if ("taskNotExistReason_notExist".equals(context.getTaskNotExistReason())) {
                    ApprovalPluginUtil.callRecordReadTime(context, this.getView().getFormShowParameter().getCustomParams());
                }
                String taskNotExistInfo = super.getTaskNotExistInfo(context.getTaskNotExistReason());
                this.getView().showMessage(taskNotExistInfo, MessageTypes.Default,
                    new ConfirmCallBackListener("callBack_withdraw"));
                // Hides the toolbar so that no action can be started on a task that is gone.
                this.getView().setVisible(Boolean.FALSE, TOOLBARAP);
                return;
            }

            // 2.安全校验，是否在新页面启动流程，是的话只进行跳转和提示
            boolean jumpToRightPageForApproval =
                ApprovalPluginUtil.jumpToRightPageForApproval(context.getTask(), ISPCSHOWVALUE, this.getView());
            // When the helper reports that the task belongs on another page, it has already acted
            // on the view, so nothing more is built here.
            if (jumpToRightPageForApproval) {
                return;
            }

            if (context.getForceRejectTask()) {
                this.getView().showTipNotification(WFMultiLangConstants.getTaskIsForceRejectName());
            }

            // The collapsed floating panel starts hidden. click() swaps it with flexpanelap on
            // shrink_app and on the two float keys.
            getView().setVisible(Boolean.FALSE, FLOAT_FLEXPANELAP);
            // 3.初始化pagecache数据
            // 3.1 设置当前处理信息
            UserTask fe = context.getFlowElement();
            // A null node, or a node whose type is exactly UserTask, is forced to view-only. Only
            // other node types, such as audit tasks, get the handling tab and the decision
            // buttons.
            if (null == fe || "UserTask".equals(fe.getType())) {
                context.setOnlyView(Boolean.TRUE);
            }

            // 3.2 加载并校验单据
            loadBillPage(context);

            // 3.3 判断仅查看标识，控制页面入口可见性
            this.viewStateControl(context.getOnlyView());

            // loadBillPage and viewStateControl have already run at this point. The coordinate
            // flag is cached as "true" or "false" because collectAppBtnSettingFortransfer,
            // collectAppBtnSettingForAddSign and showCoordinatePage read it from the page cache,
            // not from the context.
            Boolean isTaskCoordinate = context.getTaskCoordinate();
            getPageCache().put("is_taskcoordinate", isTaskCoordinate.toString());
            // Decision options go into the page cache before the tab is built, because
            // showComboDecision reads its items from the cached decisionsInfoMap. A coordinate
            // task shows only the coordinate tab; a handling task shows only the handling tab.
            if (!context.getOnlyView()) {
                // 3.4 初始化，设置基本数据到页面
                // 3.4.1 设置决策选项到页面缓存
                setDecisionOptionIntoPageCache();
                // 3.4.2 处理任务处理页签
                Tab tab = this.getView().getControl(TABAP);
                if (isTaskCoordinate) {
                    // 任务协办页签
                    this.loadTaskCoordinateTab();
                    tab.activeTab(TABAP_TASKCOORDINATE);
                } else {
                    // 任务处理页签
                    setPageCacheForAudit(context);
                    // The cache is prepared for the audit task before loadTaskDealTab. That method
                    // reads page-cache keys such as processDefinitionId, processInstanceId and
                    // taskdefinitionkey.
                    this.loadTaskDealTab(context);
                    tab.activeTab(TABAP_TASKDEAL);
                }
                // 3.4.3 设置页签可见性
                this.getView().setVisible(isTaskCoordinate, TABAP_TASKCOORDINATE);
                this.getView().setVisible(!isTaskCoordinate, TABAP_TASKDEAL);
            } else {
                // 只查看时，默认显示审批记录页签
                super.showApprovalRecord(ISPCSHOWVALUE, Boolean.FALSE, super.isHideYzj(), Boolean.FALSE);
                // Marks the approval-record tab as already loaded, so tabSelected does not load it
                // a second time when the user clicks that tab.
                getPageCache().put(TABPAGEAP_APPROVALRECORD, "true");
            }
            // 3.4.4 设置反馈页签显示
            this.getView().setVisible(WfConfigurationUtil.getShowTabFeedback(), TABPAGEAP_FEEDBACK);
            // 4.设置按钮可见性
            collectAndSetAppBtn(context);
            // 5.记录阅读时间
            ApprovalPluginUtil.callRecordReadTime(context, this.getView().getFormShowParameter().getCustomParams());
            // 6.设置页签标题
            this.setExploreTabCaptain(context);
            // 7.处理加签的可编辑字段
            this.showAllowModifyBillFieldForAddSign(context);
        } catch (Exception e) {
            // Any failure while building the page goes to the parent's initial-error handling
            // instead of propagating out of the event.
            super.dealWithExceptionForInitial(e);
        }
    }


    /**
     * 获取控件时，为动态添加的按钮注册点击监听
     * @param e
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        // Keys of dynamically added toolbar buttons are kept comma-separated under addControlKeys.
        // When the requested control's key is not in that string, item-click listeners are added
        // for every listed key, so a click on any of them reaches itemClick. For example, "b1,b2"
        // registers b1 and b2. A null event or an empty cache does nothing.
        if (null == e) {
            return;
        }

        String key = e.getKey();
        String btnkeys = this.getPageCache().get("addControlKeys");
        if (null != btnkeys && !btnkeys.contains(key)) {
            this.addItemClickListeners(btnkeys.split(","));
            return;
        }

    }

    // ================按钮开关===============

    /**
     * 聚合按钮开关
     * 
     * @param context
     */
    private void collectAndSetAppBtn(TaskHandleContext context) {

        // Settings are collected in a fixed order: decision buttons first, then the built-in
        // toolbar items, then extend and exit buttons. The capacity of 3 is only a size hint.
        List<ApprovalButtonSetting> settingList = new ArrayList<>(3);

        // 1.收集内置按钮开关数据
        this.collectAppBtnSettingForDecision(settingList, context);
        // Besides filling settingList, the collectors set the visibility of existing buttons
        // directly. They also write cache flags such as addExtendBtns and isAddExitBtns, which the
        // fallback below reads.
        this.collectToolBarItems(settingList, context);

        // 2.收集动态增加按钮数据
        this.collectAddToolBarItems(settingList);

        // 3.触发自定义事件
        ApprovalButtonSettingCustomEvent settingCustomEvent =
            super.fireCustomEventForAppBtnSetting(TOOLBARAP, settingList, getPageCache().get("tasktype"));

        // 4.设置数据
        boolean isCustomButton = settingCustomEvent.isModified();

        // If any listener of the custom event changed the settings, the helper builds the toolbar
        // from the event and this method returns. The fallback that adds extend and exit buttons
        // is then skipped entirely.
        if (isCustomButton) {
            ApprovalButtonSettingUtil.addDynamicApprovalButtonSettingForPC(settingCustomEvent, TOOLBARAP, getView());
            return;
        }

        // Fallback path: only extend buttons and the exit button are added as new toolbar
        // controls, each depending on a cache flag written during collection. With neither flag
        // set, the toolbar keeps its designed items.
        List<Map<String, Object>> toolbars = new ArrayList<>(2);
        // 扩展按钮
        addExtendBtns(toolbars);
        // 退出按钮
        addExitBtns(toolbars);
        if (!toolbars.isEmpty()) {
            Toolbar toolbar = (Toolbar)getControl("toolbarap");
            toolbar.addControls(toolbars);
        }

    }

    /**
     * 添加退出按钮
     * 
     * @param toolbars
     */
    private void addExitBtns(List<Map<String, Object>> toolbars) {
        // Adds the exit button only when collectAddToolBarItems wrote "true" under isAddExitBtns.
        // Any other value, including no value, means no button.
        String isAddExitBtnsStr = this.getPageCache().get("isAddExitBtns");
        if (!Boolean.parseBoolean(isAddExitBtnsStr)) {
            return;
        }

        // The key and id are both btnexit. itemClick answers that key by clearing the data-changed
        // flag and closing the view.
        BarItemAp itemAp = ApprovalButtonSettingUtil.getBarItemAp(
            ResManager.loadKDString("退出", "ApprovalPagePluginNew_10", "bos-wf-formplugin", new Object[0]),
            BTNEXIT, BTNEXIT);
        toolbars.add(itemAp.createControl());
    }

    /**
     * 添加扩展按钮
     * 
     * @param toolbars
     */
    private void addExtendBtns(List<Map<String, Object>> toolbars) {
        // collectAddExtendBtns writes addExtendBtns. An empty or absent value means the node had
        // no PC extend buttons, so nothing is added.
        String addExtendBtns = getPageCache().get("addExtendBtns");
        // 是否需要设置扩展按钮
        if (WfUtils.isEmpty(addExtendBtns)) {
            return;
        }

        // 获取扩展按钮
        List<ExtendBtn> extendBtns = super.getExtendBtns();
        if (extendBtns == null || extendBtns.isEmpty()) {
            return;
        }

        BarItemAp itemAp = null;
        for (ExtendBtn extendBtn : extendBtns) {
            // Buttons marked for mobile display are left out on this PC page, the same rule
            // collectAddExtendBtns applies.
            if ("mobile".equals(extendBtn.getDisplayType())) {
                // 移动端按钮不显示
                continue;
            }
            // Key and id are both the button number, which is what itemClick's default branch
            // looks for in the cached addExtendBtns list.
            itemAp = ApprovalButtonSettingUtil.getBarItemAp(extendBtn.getBtnName(), extendBtn.getBtnNumber(),
                extendBtn.getBtnNumber());
            toolbars.add(itemAp.createControl());
        }
    }

    // ================ 设置审批决策按钮开关===============
    /**
     * 审批决策按钮开关
     * 
     * @param settingList
     * @param context
     */
    private void collectAppBtnSettingForDecision(List<ApprovalButtonSetting> settingList, TaskHandleContext context) {

        // 1.仅查看或者任务协办时，直接返回
        if (context.getOnlyView() || context.getTaskCoordinate()) {
            // View-only and coordinate tasks contribute no decision buttons. Otherwise the helper
            // adds them according to the task node.
            return;
        }

        // 2.根据任务节点设置默认启用状态
        ApprovalButtonSettingUtil.collectAppBtnSettingForDecision(settingList, context);
    }

    /**
     * 设置页签标题
     * 
     * @param context
     */
    protected void setExploreTabCaptain(TaskHandleContext context) {
        // 1.非URL打开页面，直接返回
        boolean showByUrl = Boolean.parseBoolean(this.getPageCache().get("isShowByURL"));
        // Sets the browser tab caption only for pages opened by URL, and not for those whose
        // parent form is wf_msg_center. The caption comes from getCaptain and is sent to the
        // client only when it has a non-empty value in the current locale.
        if (!showByUrl) {
            return;
        }

        // 2.个人消息打开的不处理
        String parentForm = this.getView().getFormShowParameter().getParentFormId();
        if ("wf_msg_center".equals(parentForm)) {
            return;
        }

        ILocaleString caption = getCaptain(Boolean.TRUE, context);
        if (null != caption && !WfUtils.isEmpty(caption.getLocaleValue())) {
            this.getView().executeClientCommand("setCaption", new Object[] {caption.getLocaleValue()});
        }
    }

    // ===========================表单控件==============================

    /**
     * 动态加载参与者选项，并将单人的状态改为radio组
     * 
     * @param items
     */
    private FlexPanelAp createDynamicPanel(List<Map<String, Object>> items) {
        // Builds the radio-mode decision panel. Each decision becomes a RadioField whose id, key
        // and item value are the decision number (the second _and_ segment), all grouped under
        // designradiogroupfield, so picking a radio sets that field to the number. For example,
        // "Agree_and_A1_and_approve" gives a radio keyed A1, captioned by approvaldecisiontext.
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey(DYNPARTICIPANTFLEXPANELAP);
        String firRadioId = "";
        for (Map<String, Object> map : items) {
            String radioValue = (String)map.get("approvaldecisionvalue");
            // Each approvaldecisionvalue must contain at least one "_and_". A value without it has
            // no segment 1, and indexing the array throws.
            String[] radioIdArr = radioValue.split("_and_");
            String radioId = radioIdArr[1];
            if (StringUtils.isBlank(firRadioId)) {
                firRadioId = radioId;
            }
            String radioName = (String)map.get("approvaldecisiontext");

            FieldAp fieldAp = new FieldAp();
            fieldAp.setId(radioId);
            fieldAp.setKey(radioId);
            Margin margin = new Margin();
            margin.setRight("14px");
            margin.setTop("12px");
            margin.setBottom("0px");
            Style style = new Style();
            style.setMargin(margin);
            fieldAp.setStyle(style);
            fieldAp.setWidth(new LocaleString("auto"));
            fieldAp.setHeight(new LocaleString("auto"));
            fieldAp.setName(new LocaleString(radioName));
            fieldAp.setFireUpdEvt(true);

            RadioField radiofield = new RadioField();
            radiofield.setId(radioId);
            radiofield.setKey(radioId);
            radiofield.setName(new LocaleString(radioName));
            radiofield.setItems(radioId);
            radiofield.setGroup(RADIOGROUPFIELD);
            fieldAp.setField(radiofield);
            headPanelAp.getItems().add(fieldAp);
        }

        // The group field is appended after all radios. propertyChanged maps its value back to the
        // full decision and writes that decision to combo_decision.
        FieldAp fieldAp2 = new FieldAp();
        fieldAp2.setKey(RADIOGROUPFIELD);
        fieldAp2.setFieldStyle(1);
        RadioGroupField rf = new RadioGroupField();
        rf.setKey(RADIOGROUPFIELD);
        fieldAp2.setField(rf);
        headPanelAp.getItems().add(fieldAp2);

        return headPanelAp;
    }



    /**
     * Acts only when onlyView is true: it hides the handling tab, activates the approval-record
     * tab and hides the coordinate tab. A false value leaves the layout untouched.
     */
    public void viewStateControl(Boolean onlyView) {
        if (onlyView) {
            this.showHideTaskDeal();
            this.getView().setVisible(Boolean.FALSE, TABAP_TASKCOORDINATE);
        }
    }

    /**
     * Reads the cached onlyView flag, where an absent value counts as false. It applies the same
     * visibility changes as viewStateControl and returns the flag.
     */
    public boolean isViewState() {
        boolean viewState = Boolean.parseBoolean(getPageCache().get("onlyView"));
        this.viewStateControl(viewState);
        return viewState;
    }


    /**
     * Assumes the tab control exists. getControl is not null-checked here, unlike in initialize.
     */
    protected void showHideTaskDeal() {
        this.getView().setVisible(Boolean.FALSE, TABAP_TASKDEAL);
        Tab tab = this.getView().getControl(TABAP);
        tab.activeTab(TABPAGEAP_APPROVALRECORD);
    }

    /**
     * Loads the current user's coordinate identity links for the cached task into the coordinate
     * card entry. taskid must be in the page cache as a parsable number.
     */
    private void loadTaskCoordinateTab() {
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
        // Collects the extend and exit buttons. onProgress sets loadAgain to "true" when the page
        // reloads after a submission; in that case all of this is skipped and the two lazy-tab
        // flags are removed, so tabSelected loads the approval record and feedback again for the
        // reloaded page.
        boolean isAddItems = true;
        FormShowParameter parameter = this.getView().getFormShowParameter();
        if (null != parameter) {
            Object loadAgain = parameter.getCustomParam("loadAgain");
            if (!WfUtils.isEmptyString(loadAgain)) {
                isAddItems = !Boolean.parseBoolean((String) loadAgain);

            }
        }
        if (!isAddItems) {
            getPageCache().remove("tabpageap_approvalrecord");
            getPageCache().remove("tabpageap_feedback");
            return;
        }

        // Extend buttons are collected before the URL check below, so pages opened by URL still
        // get them.
        this.collectAddExtendBtns(settingList);

        logger.info("addToolBarItems ISSHOWBYURL:" + this.getPageCache().get("isShowByURL") + ";parentFormId:"
                + this.getView().getFormShowParameter().getParentFormId());
        // Pages opened by URL get no exit button unless their parent form is wf_msg_center.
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

            // Records under isAddExitBtns that the exit button is wanted. This is reached only
            // when the page has an initFormId parameter, or was opened as a new tab from
            // wf_msg_center.
            getPageCache().put("isAddExitBtns", "true");
        }
    }

    /**
     * The view-flowchart button is always collected. Circulation, handle, add-sign, coordinate and
     * transfer follow, and each collector also sets its own button's visibility directly.
     */
    private void collectToolBarItems(List<ApprovalButtonSetting> settingList, TaskHandleContext context) {
        // 查看流程图
        ApprovalButtonSettingUtil.setApprovalButtonSetting(settingList,
                ApprovalButtonSetting.BUSINESSSCENE_BUTTON_VIEWFLOWCHART, "btnworkflow",
                ResManager.getLocaleString("查看流程图", "ApprovalPagePluginNew_41",
                        "bos-wf-formplugin"));
        // 归档的工单
        boolean isArchiveDB = ArchiveFormService.create().isArchiveDBInView(this.getView());
        // The archive flag is computed once and passed down, so circulation and the coordinate and
        // transfer block agree on whether the view is archived.
        this.collectAppBtnSettingForCirculate(settingList, context, isArchiveDB);// 传阅
        this.collectAppBtnSettingForHandle(settingList);
        this.collectAppBtnSettingForAddSign(settingList, context);// 加签
        // 归档库或暂停状态下的工单，不显示【转交】、【协办】按钮
        if (isArchiveDB || this.isManualSuspend()) {
            // In the archive database, or for a manually suspended task, the coordinate,
            // coordinate-transfer and transfer buttons are hidden and their settings are never
            // collected.
            getView().setVisible(Boolean.FALSE, "btncoordinate", "btnco_transfer", "tasktransfer");
        } else {
            this.collectAppBtnSettingForCoordinate(settingList, context);
            this.collectAppBtnSettingFortransfer(settingList, context);
        }
    }

    /**
     * Shows transfer only when the cached btntransfer flag is true and the cache marks the task as
     * neither a coordinate task nor view-only. The button's visibility is set to that same result
     * either way.
     */
    private void collectAppBtnSettingFortransfer(List<ApprovalButtonSetting> settingList, TaskHandleContext context) {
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
        getView().setVisible(tasktransferExist, "tasktransfer");
    }

    /**
     * Chooses between coordinate and coordinate-transfer. When not view-only and the node allows
     * coordinating (the btncoordinate cache flag) on a normal task, only coordinate shows. A
     * coordinate task that allows transfer, where the current user is a coordinate participant,
     * shows only coordinate-transfer. Every other case, view-only included, shows neither.
     */
    private void collectAppBtnSettingForCoordinate(List<ApprovalButtonSetting> settingList, TaskHandleContext context) {
        Boolean isTaskCoordinate = context.getTaskCoordinate();
        boolean onlyView = context.getOnlyView();
        boolean isShowCoordinate = !onlyView;
        boolean isShowCoordinateTransfer = !onlyView;
        if (!onlyView) {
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

    /**
     * Add-sign passes a chain of gates that can only turn it off. First, view-only or manual
     * suspension disables it. Next, a delegated task disables it; the delegation comes from the
     * isDelegateTask cache or, when that is empty, from TaskDelegateUtil, and an empty taskid
     * counts as not delegated. Finally, allowaddsign must be "true" and the task must not be a
     * coordinate task.
     */
    private void collectAppBtnSettingForAddSign(List<ApprovalButtonSetting> settingList, TaskHandleContext context) {
        boolean isBtnAddSign = true;
        boolean onlyView = context.getOnlyView();
        if (onlyView || isManualSuspend()) {
            isBtnAddSign = false;
        }
        if (isBtnAddSign) {
            String t = getPageCache().get("isDelegateTask");
            if (WfUtils.isNotEmpty(t)) {
                isBtnAddSign = !Boolean.parseBoolean(t);
            } else {
                String taskId = getPageCache().get("taskid");
                isBtnAddSign = WfUtils.isEmpty(taskId)
                        || !TaskDelegateUtil.isDelegateTask(Long.valueOf(taskId), Long.valueOf(RequestContext.get().getUserId()));
            }
        }
        if (isBtnAddSign) {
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

    /**
     * The handle (convert) button appears only for toHandle tasks that have a cached process
     * instance whose workflow type is BizFlow. Any other task type, or an empty instance id, hides
     * it.
     */
    private void collectAppBtnSettingForHandle(List<ApprovalButtonSetting> settingList) {
        boolean isBtnHandle = true;
        String processInstanceIdStr = getPageCache().get("processInstanceId");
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

    /**
     * Circulation and its log button are collected together. In the archive database, or when the
     * node does not allow circulation, the circulation button is hidden and neither setting is
     * collected.
     */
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
        getView().setVisible(show, "btncirculation");
    }


    /**
     * 收集业务按钮扩展
     */
    private void collectAddExtendBtns(List<ApprovalButtonSetting> settingList) {
        // Only nodes that are AuditTask instances get extend buttons here. The PC button numbers
        // are cached with a trailing comma, for example "n1,n2,", and addExtendBtns and itemClick
        // read this string later. With no extend buttons, any value cached earlier stays as it
        // was.
        if (!AuditTask.class.isInstance(getAuditTaskElements())) {
            return;
        }
        List<ExtendBtn> extendBtns = super.getExtendBtns();
        if (null != extendBtns && !extendBtns.isEmpty()) {
            StringBuilder addExtendBtns = new StringBuilder();
            for (ExtendBtn extendBtn : extendBtns) {
                if ("mobile".equals(extendBtn.getDisplayType())) {  // 移动端的按钮不在此显示
                    continue;
                }

                addExtendBtns.append(extendBtn.getBtnNumber()).append(",");
                ApprovalButtonSettingUtil.setApprovalButtonSetting(settingList,
                        extendBtn.getBtnNumber(), extendBtn.getBtnNumber(), new LocaleString(extendBtn.getBtnName()));
            }
            this.getPageCache().put("addExtendBtns", addExtendBtns.toString());
        } else {
            return;
        }
    }

    /**
     * showTaskDeal runs before the remark flags are set. initSubmitRemarkOnNode only writes the
     * flags that showSubmitApprovalFunc checks at submit time.
     */
    private void loadTaskDealTab(TaskHandleContext context) {
        this.showTaskDeal(context);
        // 添加提交备注支持
        initSubmitRemarkOnNode();
    }

    /**
     * 初始化节点提交备注支持
     */
    private void initSubmitRemarkOnNode() {
        // Reads the process definition, process instance and node key from the cache, and records
        // whether a node submit remark is enabled and, if so, whether it is required. When remarks
        // are not enabled, neither key is written, and showSubmitApprovalFunc submits directly.
        Long processDefinitionId = WfUtils.normalizeId(getPageCache().get(
            "processDefinitionId"));
        Long processInstanceId = WfUtils.normalizeId(getPageCache().get(
            "processInstanceId"));
        String taskDefinitionKey = getPageCache().get("taskdefinitionkey");
        boolean remarkEnabled =
            SubmitRemarkUtil.isSubmitRemarkOnNodeEnabled(processDefinitionId, processInstanceId,
                taskDefinitionKey);
        if (remarkEnabled) {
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
        // Continues the submit after the remark dialog closes. The remark JSON is cached under
        // wf_nodeSubmitRemark only when it is non-empty, and doSubmit runs either way. Null return
        // data stops the submit.
        if (returnData == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>)returnData;
        String remarkJson = (String)data.get("remark");
        if (WfUtils.isNotEmpty(remarkJson)) {
            getPageCache().put("wf_nodeSubmitRemark", remarkJson);
        }
        doSubmit();
    }

    /**
     * Every toolbar item except btnexit first checks that the current account is enabled.
     * btnaddsign and btnhandle stop here without action. Coordinate, coordinate-transfer and
     * transfer also need the wf_participant operation check before their dialogs open.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String id = evt.getItemKey();
        if (!id.equals("btnexit")) {
            boolean userEnable = UserServiceHelper.isUserEnable(Long.parseLong(RequestContext.get().getUserId()));
            if (!userEnable) {
                this.getView().showTipNotification(ResManager.loadKDString("您的账号已被禁用，不能操作。", "ApprovalPluginNew_56",
                        "bos-wf-formplugin", new Object[0]));
                return;
            }
        }
        if ("btnaddsign".equals(id) || "btnhandle".equals(id)) {
            return;
        } else if ("btncoordinate".equals(id) || "btnco_transfer".equals(id) || "tasktransfer".equals(id)) {
            if (!super.canDoOperation("wf_participant", true)) {
                return;
            }
        }
        switch (id) {
            case "btnworkflow":
                this.showViewFlowchart();
                break;
            case "tasktransfer":// 转交
                // The transfer page opens through the delegate-recall helper. confirmCallBack maps
                // the id tranDeleTaskRecall back to showTaskTransfer, so a confirmation answered
                // with OK ends in the same dialog.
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
                // Same pattern with cooDeleTaskRecall, which confirmCallBack maps to
                // showCoordinatePage for both coordinate and coordinate-transfer.
                ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.parseLong(this.getPageCache().get("taskid")),
                        () -> showCoordinatePage(),
                        this.getView(), "cooDeleTaskRecall");
                break;
            case "btnexit":// 退出
                // Clearing the changed flag lets the view close without treating the page data as
                // modified.
                this.getModel().setDataChanged(false);
                this.getView().close();
                break;
            default:// 扩展按钮
                // Any other key counts as an extend button when it occurs in the cached
                // addExtendBtns string, for example "n1" in "n1,n2,". Unknown keys do nothing.
                String addExtendBtns = this.getPageCache().get("addExtendBtns");
                if (!WfUtils.isEmpty(addExtendBtns) && addExtendBtns.contains(id)) {
                    super.showExtenBtns(id);
                }
                break;
        }
    }

    /**
     * Re-checks that the task row still exists and is not suspended, then opens wf_taskcoordinate
     * modally. For a coordinate task the caption combines the coordinate and transfer names. The
     * closed callback showCoordinate goes to setCloseCoordinatePageData.
     */
    private void showCoordinatePage() {
        String taskId = getPageCache().get("taskid");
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
        customParams.put("is_taskcoordinate", this.getPageCache().get("is_taskcoordinate"));
        if (!ObjectUtils.isEmpty(getView()) && !ObjectUtils.isEmpty(getView().getFormShowParameter())) {
            customParams.put("apptype",
                    getView().getFormShowParameter().getCustomParam("apptype"));
        }
        FormShowParameter para = new FormShowParameter();
        para.getOpenStyle().setShowType(ShowType.Modal);
        para.setFormId("wf_taskcoordinate");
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
        para.setCloseCallBack(new CloseCallBack(this, "showCoordinate"));
        this.showForm(para);
    }

    /**
     * 查看流程图
     */
    protected void showViewFlowchart() {
        // When the page was opened with fromyzj "true" and device "pc", the flowchart form opens
        // modally with the process instance looked up from the business key. Otherwise the cached
        // instance id is put on this page's parameters, and the service helper shows the chart for
        // the cached entity number and business key.
        FormShowParameter parameter = this.getView().getFormShowParameter();

        String fromYzj = (String)parameter.getCustomParam("fromyzj");
        String device = (String)parameter.getCustomParam("device");
        String businessKey = this.getPageCache().get("businesskey");
        if ("true".equalsIgnoreCase(fromYzj) && "pc".equalsIgnoreCase(device)) {// 从云之家打开且为PC端
            FormShowParameter flowchartParameter = new FormShowParameter();
            Long procInstId = getRuntimeService().getProcInstIdByBusKey(businessKey);
            flowchartParameter.setClientParam("procInstId", String.valueOf(procInstId));
            flowchartParameter.setFormId("wf_viewflowchart");
            flowchartParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(flowchartParameter);
        } else {
            this.getView().getFormShowParameter().setCustomParam("procInstId", getPageCache().get("processInstanceId"));
            WorkflowServiceHelper.viewFlowchartWithEntityNumber(this.getView().getPageId(),
                    this.getPageCache().get("entitynumber"), this.getPageCache().get("businesskey"));
        }
    }
    /**
     * 转交任务
     */
    protected void showTaskTransfer() {
        // Checks existence and suspension again, then opens wf_transfertohandletask modally with a
        // one-element taskIds list. Its result returns through tasktransfercallback to
        // taskTransferCallback.
        String taskId = getPageCache().get("taskid");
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

        parameter.setCloseCallBack(new CloseCallBack(this, "tasktransfercallback"));

        this.getView().showForm(parameter);
    }

	/**
	 * 展示任务传阅页面
	 */
	protected void showCirculationPage() {
		// Opens wf_taskcirculation modally for the cached task, passing apptype when the view has
		// a show parameter. Any non-null result returning as showCirculationPage is reported as a
		// success in closedCallBack.
		HashMap<String, Object> customParams = new HashMap<String, Object>();
		customParams.put("taskid", Long.parseLong(getPageCache().get("taskid")));
		if (!ObjectUtils.isEmpty(getView()) && !ObjectUtils.isEmpty(getView().getFormShowParameter())) {
			customParams.put("apptype", getView().getFormShowParameter().getCustomParam("apptype"));
		}
		final FormShowParameter para = new FormShowParameter();
		para.getOpenStyle().setShowType(ShowType.Modal);
		para.setFormId("wf_taskcirculation");
		para.setCaption(String.format(
				ResManager.loadKDString("任务%s", "ApprovalPagePluginNew_3", "bos-wf-formplugin", new Object[0]),
				WfConfigurationUtil.getCirculationName()));
		para.setCustomParams(customParams);
		para.setCloseCallBack(new CloseCallBack(this, "showCirculationPage"));
		showForm(para);
	}

	/**
	 * Returns the next-node precomputation switch, cached per page as "true" or "false". The first
	 * call reads WfConfigurationUtil and stores the result; later calls parse the cached text.
	 * clickToShowNextNode writes "true" under the same key, so once the user has expanded the
	 * list, later calls report true for this page.
	 */
	private boolean getConfig() {
		String statusString = this.getPageCache().get("ApprovalPagePluginNew::NEXTNODE_SHOW_STATUS");
		if (statusString == null) {
			boolean status = this.getConfigFromConfigCenter();
			this.getPageCache().put("ApprovalPagePluginNew::NEXTNODE_SHOW_STATUS", status + "");
			return status;
		}
		Boolean status = Boolean.valueOf(statusString);
		return status;
	}

	/**
	 * Reads the configuration directly, bypassing the page cache. getConfig calls it only when
	 * nothing is cached yet.
	 */
	private boolean getConfigFromConfigCenter() {
		return WfConfigurationUtil.getNextNodePrecomputation();
	}

	/**
	 * 展示待办页面
	 *
	 * @param context
	 */
	@SuppressWarnings("unchecked")
	private void showTaskDeal(TaskHandleContext context) {
		// 显示审批面板，隐藏转交面板
		this.setPanelVisible("flexpanelap_approval", new String[] { "flexpanelap_transfer" });
		// labelap4 is hidden unless msg_approval is mandatory. flexpanelap20, the selected-node
		// panel, always starts hidden here.
		boolean displayMsgMi = ApprovalPluginUtil.isMustInputForApprovalMsg(this.getView(), "msg_approval");
		if (!displayMsgMi) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "labelap4" });
		}
		this.getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap20" });
		// A null context, as when radiogroupfield_taskdeal switches back to approval, runs only
		// the panel and label changes above. The decision control and the next-node list keep
		// their state.
		if (null != context) {
			String selectValue = this.showComboDecision(context);
			// The chosen value is also cached as defaultSelectValue for the radio-pattern branch
			// below, which reads it once and removes it.
			this.getPageCache().put("defaultSelectValue", selectValue);
			if (!WfUtils.isEmptyString(selectValue) && !"choosedesicionresult".equals(selectValue)) {
				String auditType = selectValue.split("_and_")[2].equals("null") ? null : selectValue.split("_and_")[2];
				// Segment 2 of the value is the audit type. The list is shown and computed at once
				// when precomputation is on or the decision is not approve. An approve decision
				// with precomputation off shows only the click-to-show panel; for example,
				// "Agree_and_A1_and_approve" with the switch off waits for clickToShowNextNode.
				if (getConfig() || !"approve".equals(auditType)) {
					this.getView().setVisible(Boolean.TRUE, new String[] { "entryentity_nextnode", "flexpanelap7" });
					this.getView().setVisible(Boolean.FALSE, new String[] { "click_show_nextnode_panel" });
					this.showNextNodePanel(selectValue, context);
				} else {
					this.getView().setVisible(Boolean.FALSE, new String[] { "entryentity_nextnode" });
					this.getView().setVisible(Boolean.TRUE,
							new String[] { "click_show_nextnode_panel", "flexpanelap7" });
				}
			} else {
				// With no preselected decision there is no next-node area at all until
				// propertyChanged sees a choice.
				this.getView().setVisible(Boolean.FALSE, new String[] { "entryentity_nextnode", "flexpanelap7" });
			}
			// 加签、云之家任务或不允许设置下一步处理人时隐藏选人图标
			FlowElement node = this.getAuditTaskElements();
			// The participant chooser is hidden, and isShowHref cached as false, for add-sign
			// nodes, for the task class tested below, and when next-person setting is not allowed.
			// setEntryEntityForNextnode reads isShowHref for the per-row edit links. The cast
			// requires the node to be an AuditTask.
			boolean addSign = node.isAddSign();
			boolean allow = this.AllowNextPersonSettingStatus((AuditTask)node); 
			if (addSign || node instanceof YunzhijiaTask || !allow) {
				this.getView().setVisible(Boolean.FALSE, new String[] { "imageap_showchoosepage" });
				this.getPageCache().put("isShowHref", String.valueOf(false));
			}
			/**
			 * 展示云之家关注、创建讨论组页面
			 */
			super.showYunzhijiaPage(Boolean.TRUE, new HashMap<String, Object>(), "cameprogresspanel", "subscribepanel",
					"progresslabel");
			// The discussion button shows only when WfConfigurationUtil enables that integration
			// and isHideYzj is false.
			this.getView().setVisible(
					WfConfigurationUtil.isYunzhijiaEnable() && !isHideYzj(),
					new String[] { "postdiscussions" });

			/**
			 * 展示电子签名
			 */
			ApprovalPluginUtil.initSignatureFP(this.getView());

			// 初始化流程附件
			this.initProcessAttachment();
			if (!WfUtils.isEmpty(selectValue)) {
				String[] selectSplit = selectValue.split("_and_");
				// The back-to-node area depends on the audit type and on the node id read from
				// textfield_nextnodevalue. It is refreshed again whenever that field or the
				// decision changes.
				if (selectSplit.length >= 3 && !WfUtils.isEmpty(selectSplit[2])) {
					String auditType = selectSplit[2];
					String nextNodeId = this.getNextNodeId();
					this.showRejectBackToNode(auditType, nextNodeId);
				}
			}
			/**
			 * 按配置的展示模式显示审批决策
			 */
			String designPattern = WfConfigurationUtil.getConfigValue("designpattern");
			// An unset designpattern falls back to selectpattern, the drop-down. radiopattern
			// replaces the drop-down with the dynamically built radio panel.
			if (WfUtils.isEmpty(designPattern)) {
				designPattern = "selectpattern";
			}
			// Drop-down mode only needs the custom decision event fired for the current value,
			// because showComboDecision has already filled the combo.
			if ("selectpattern".equals(designPattern)) {// 下拉选择模式
				this.getView().setVisible(Boolean.FALSE,
						new String[] { "designlabelap", "labelap6", "selectdesigntip", "designflexpanel" });
				this.getView().setVisible(Boolean.TRUE, new String[] { "combo_decision" });
				this.fireApprovalDecisionCustomEvent(selectValue);
			} else if ("radiopattern".equals(designPattern)) {// 单选模式
				this.getView().setVisible(Boolean.TRUE, new String[] { "designlabelap", "labelap6", "designflexpanel" });
				this.getView().setVisible(Boolean.FALSE, new String[] { "combo_decision" });
				// Radio mode rebuilds designflexpanel from the cached decisions and pushes it to
				// the client with updateControlMetadata.
				if (StringUtils.isNotBlank(this.getPageCache().get("decisionsInfoMap"))) {
					Map<String, Object> decisionsInfoMap = SerializationUtils
							.fromJsonString(getPageCache().get("decisionsInfoMap"), Map.class);
					List<Map<String, Object>> items = (List<Map<String, Object>>) decisionsInfoMap.get("decisionList");
					// 生成审批决策对应面板
					FlexPanelAp headPanelAp = this.createDynamicPanel(items);
					// 显示审批决策面板
					this.getView().updateControlMetadata("designflexpanel", headPanelAp.createControl());
					// 设置默认选中项
					String defaultSelectValue = getPageCache().get("defaultSelectValue");
					// defaultSelectValue is removed as soon as it is read, so a later call cannot
					// pick up a stale value.
					this.getPageCache().remove("defaultSelectValue");
					if (!"choosedesicionresult".equals(defaultSelectValue)) {
						// The radio value is the decision number, taken here as the third "_"
						// piece. "Agree_and_A1_and_approve" splits into Agree, and, A1, and,
						// approve, which gives A1. This holds only while the name part contains no
						// underscore.
						String[] selectValueArr = defaultSelectValue.split("_");
						this.getModel().setValue("designradiogroupfield", selectValueArr[2]);
					}
					this.fireApprovalDecisionCustomEvent(defaultSelectValue);
				}
			}
			// 处理FlexPanelAp_opinfo
			this.isShowOpinfoFlexPanel();
			/**
			 * 待办更多操作调用插件
			 * **/
			initApproveExtraPlugins();

		}
	}

	/**
	 * 是否展示上次操作信息
	 */
	protected void isShowOpinfoFlexPanel() {
		// 获取经办信息，使用最新数据
		List<OperationLogEntity> operationLog = this.getTaskService().getOperationLogsByTaskIdOrProcessInstanceId(
				Long.parseLong(super.getPageCache().get("taskid")),
				Long.parseLong(super.getPageCache().get("processInstanceId")), "");
		// Shows the first entry of the operation log for the task or process in flexpanel_opinfo.
		// Only transfer, coordinate-reply, add-sign, reminder and delegate entries get labels, and
		// delegate only when the current user is not the entry's owner. Any other type, or an
		// empty log, hides the panel.
		if (operationLog.size() > 0) {
			OperationLogEntity operationLogEntity = operationLog.get(0);
			String type = operationLogEntity.getType();
			String typeName = "";
			String typeNamer = "";
			String typeOpinion = "";
			if ("transfer".equals(type)) {
				// 转交：转交人、转交意见
				typeName = ResManager.loadKDString("转交", "ViewApprovalRecordPlugin_4", "bos-wf-formplugin",
						new Object[0]);
				typeNamer = ResManager.loadKDString("转交人：", "ApprovalPagePluginNew_47", "bos-wf-formplugin",
						new Object[0]);
				typeOpinion = ResManager.loadKDString("转交意见：", "ApprovalPagePluginNew_48", "bos-wf-formplugin",
						new Object[0]);
			} else if ("coordinateReply".equals(type)) {
				// 协办回复：协办回复人、协办回复意见
				typeName = ResManager.loadKDString("协办回复", "AbstractFullApprovalPageUDPlugin_12", "bos-wf-formplugin",
						new Object[0]);
				typeNamer = ResManager.loadKDString("协办回复人：", "ApprovalPagePluginNew_49", "bos-wf-formplugin",
						new Object[0]);
				typeOpinion = ResManager.loadKDString("协办回复意见：", "ApprovalPagePluginNew_50", "bos-wf-formplugin",
						new Object[0]);
			} else if ("addsign".equals(type)) {
				// 加签：加签人、加签意见
				typeName = ResManager.loadKDString("加签", "AbstractFullApprovalPageUDPlugin_9", "bos-wf-formplugin",
						new Object[0]);
				typeNamer = ResManager.loadKDString("加签人：", "ApprovalPagePluginNew_51", "bos-wf-formplugin",
						new Object[0]);
				typeOpinion = ResManager.loadKDString("加签意见：", "ApprovalPagePluginNew_52", "bos-wf-formplugin",
						new Object[0]);
			} else if ("reminders".equals(type)) {
				// 催办：催办人、催办意见
				typeName = ResManager.loadKDString("催办", "WfConfigurationUtil_8", "bos-wf-formplugin", new Object[0]);
				typeNamer = ResManager.loadKDString("催办人：", "ApprovalPagePluginNew_53", "bos-wf-formplugin",
						new Object[0]);
				typeOpinion = ResManager.loadKDString("催办意见：", "ApprovalPagePluginNew_54", "bos-wf-formplugin",
						new Object[0]);
			} else if ("delegate".equals(type)) {
				// 委托：委托人、委托意见。当前用户不是经办人时才显示
				Long currentUserId = Long.parseLong(RequestContext.get().getUserId());
				// A delegate entry owned by the current user leaves typeName empty, which hides
				// the panel below.
				if (!currentUserId.equals(operationLogEntity.getOwnerId())) {
					typeName = ResManager.loadKDString("委托", "ViewApprovalRecordPlugin_3", "bos-wf-formplugin",
							new Object[0]);
					typeNamer = ResManager.loadKDString("委托人：", "ApprovalPagePluginNew_55", "bos-wf-formplugin",
							new Object[0]);
					typeOpinion = ResManager.loadKDString("委托意见：", "ApprovalPagePluginNew_56", "bos-wf-formplugin",
							new Object[0]);
				}
			}
			if (WfUtils.isNotEmpty(typeName)) {
				// 经办人
				String owner = operationLogEntity.getOwner().getLocaleValue();
				// 经办意见
				String opinion = operationLogEntity.getNOpinion() != null
						? operationLogEntity.getNOpinion().getLocaleValue()
						: "";
				// 当前语言下获取不了时,取中文环境的值
				if (WfUtils.isEmpty(opinion) && operationLogEntity.getNOpinion() != null) {
					// When the opinion has no value in the current locale, its zh_CN value is used
					// instead.
					opinion = operationLogEntity.getNOpinion().getLocaleValue_zh_CN();
				}
				this.setOpInfoVisible(Boolean.TRUE);
				((Label) this.getControl("labelap_optype")).setText(typeName);
				((Label) this.getControl("labelap_opperson")).setText(typeNamer + owner);
				// The opinion line is written only when some text exists. The type and person
				// labels are always set once the panel is shown.
				if (WfUtils.isNotEmpty(opinion)) {
					this.getModel().setValue("labelap_opopinion", typeOpinion + opinion);
				}
			} else {
				this.setOpInfoVisible(Boolean.FALSE);
			}
		} else {
			this.setOpInfoVisible(Boolean.FALSE);
		}
	}

	/**
	 * Fires afterCreatNewDataForApprovalCustomEvent through the view's plugin proxy, passing the
	 * inherited context field and the audit node, so that other plugins can extend the handling
	 * tab after it is built.
	 */
	protected void initApproveExtraPlugins() {
		AfterCreatNewDataForApprovalCustomEvent args = new AfterCreatNewDataForApprovalCustomEvent(this.getView(),
				"keyForAfterCreatNewData", "afterCreatNewDataForApprovalCustomEvent",
				null, context, null, this.getAuditTaskElements());
		FormViewPluginProxy proxy = this.getView()
				.getService(FormViewPluginProxy.class);
		proxy.fireCustomEvent(args);
	}

	/**
	 * 设置面板是否可见
	 * @param showPanel
	 * @param hidePanels
	 */
	private void setPanelVisible(String showPanel ,String [] hidePanels){
		// Shows one panel and hides each listed panel. A null or empty list only shows.
		getView().setVisible(Boolean.TRUE, new String[] { showPanel });
		if(null != hidePanels && 0 != hidePanels.length){
			for(String panel:hidePanels){
				getView().setVisible(Boolean.FALSE, new String[] { panel});
			}
		}
	}

	/**
	 * 设置审批决策下拉框
	 *
	 *
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String showComboDecision(TaskHandleContext context) {
		// Fills combo_decision from the cached decisionsInfoMap and returns the value it selects.
		// A value cached under selectValue wins; otherwise the first item flagged
		// approvaldecisionselect is used. While no value is chosen, every item must carry that
		// flag, since toString is called on it.
		List<ComboItem> comboItems = new ArrayList<ComboItem>();
		ComboItem comboItem = null;
		LocaleString localeString = null;
		String comboValue = null;
		String comboText = null;
		String selectValue = getPageCache().get("selectValue");
		Map<String, Object> decisionsInfoMap = SerializationUtils
				.fromJsonString(getPageCache().get("decisionsInfoMap"), Map.class);
		List<Map<String, Object>> items = (List<Map<String, Object>>) decisionsInfoMap.get("decisionList");
		if (null != items && 0 != items.size()) {
			for (Map<String, Object> map : items) {
				comboValue = (String) map.get("approvaldecisionvalue");
				comboItem = new ComboItem();
				comboText = (String) map.get("approvaldecisiontext");
				localeString = new LocaleString();
				localeString.setLocaleValue(comboText);
				comboItem.setCaption(localeString);
				comboItem.setValue(comboValue);
				comboItems.add(comboItem);
				if (WfUtils.isEmpty(selectValue)) {
					if (Boolean.parseBoolean(map.get("approvaldecisionselect").toString())) {
						selectValue = comboValue;
					}
				}
			}
		}
		if (WfUtils.isEmpty(selectValue)) {
			comboItem = new ComboItem();
			selectValue = "choosedesicionresult";
			localeString = new LocaleString();
			localeString.setLocaleValue(ResManager.loadKDString("请选择审批决策", "ApprovalPagePluginNew_7", "bos-wf-formplugin", new Object[0]));
			comboItem.setCaption(localeString);
			comboItem.setValue(selectValue);
			// With no chosen value, a prompt item with value "choosedesicionresult" is inserted at
			// index 0 and selected.
			comboItems.add(0, comboItem);
		}
		ComboEdit operation = (ComboEdit) this.getControl("combo_decision");
		operation.setComboItems(comboItems);
		this.getView().getModel().setValue("combo_decision", selectValue);
		return selectValue;
	}

	/**
	 * 校验并展示下一节点面板
	 */
	private void showNextNodePanel(String selectValue, TaskHandleContext context) {
		// Segments 1 and 2 of the decision give its number and audit type. A terminate decision
		// hides the next-node area; any other loads it. Both values are cached afterwards, and
		// auditNumber is the key setDataItems uses to find the "<auditNumber>pcMode" entry.
		String auditNumber = selectValue.split("_and_")[1].equals("null") ? null : selectValue.split("_and_")[1];
		String auditType = selectValue.split("_and_")[2].equals("null") ? null : selectValue.split("_and_")[2];
		if ("terminate".equals(auditType)) {
			// 终止时不显示下一步处理人
			this.getView().setVisible(Boolean.FALSE, new String[] { "entryentity_nextnode", "flexpanelap7" });
		} else {
			this.getView().setVisible(Boolean.TRUE, new String[] { "entryentity_nextnode", "flexpanelap7" });
			this.showNextNodeData(auditNumber, auditType, context);

		}
		Map<String, String> cacheMap = new HashMap<String, String>();
		cacheMap.put("auditNumber", auditNumber);
		cacheMap.put("selectValue", selectValue);
		getPageCache().put(cacheMap);
	}

	/**
	 * Sets the next-node title, computes the next nodes for the decision, turns them into card
	 * rows and writes them to entryentity_nextnode. A WFMessageServiceException is shown as an
	 * error notification; any other exception is caught without a message.
	 */
	private void showNextNodeData(String auditNumber, String auditType, TaskHandleContext context) {
		try {

			super.setNextNodeTitle(auditType, "labelap_nextnode",  Boolean.parseBoolean(getPageCache().get("isYunzhijiaTask")));
			// 获取下一节点数据
			Map<String, Object> nextUserTaskNodeMap = this.getNextNodeData(auditNumber, auditType, context);
			List<Map<String, Object>> nextNodeMapList = this.showNextNodeEntryEntity(nextUserTaskNodeMap, auditType,
					auditNumber, context);
			this.setEntryEntityForNextnode(nextNodeMapList, false);
		} catch (Exception e) {
			if (e instanceof WFMessageServiceException) {
				getView().showErrorNotification(((WFMessageServiceException) e).getMessage());
			}
		}
	}

	/**
	 * 设置下一节点表格
	 * 
	 * @param nextUserTaskNodeMap
	 * @param auditType
	 * @param auditNumber
	 * @param context
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> showNextNodeEntryEntity(Map<String, Object> nextUserTaskNodeMap, String auditType,
			String auditNumber, TaskHandleContext context) {
		// 获取下一节点表格数据
		Map<String, Object> getNextNodeMap = this.getNextNodeEntryEntityData(nextUserTaskNodeMap, auditType, auditNumber,
				context);
		List<Map<String, Object>> nextNodeMapList = (List<Map<String, Object>>) getNextNodeMap.get("nextNodeMapList");
		return nextNodeMapList;
	}

	/**
	 * 展示转交面板
	 */
	public void showTransferPanel() {
		this.setPanelVisible("flexpanelap_transfer", new String[]{"flexpanelap_approval"});
	}


	/**
	 * Handles all registered click controls. The account must be enabled. Apart from the feedback
	 * and panel-fold keys, each click also needs the wf_participant operation check, and a failed
	 * check returns without action.
	 */
	@Override
	public void click(EventObject evt) {
		boolean userEnable = UserServiceHelper.isUserEnable(Long.parseLong(RequestContext.get().getUserId()));
		if (userEnable == false) {
			this.getView().showTipNotification(ResManager.loadKDString("您的账号已被禁用，不能操作。", "ApprovalPluginNew_56", "bos-wf-formplugin", new Object[0]));
			return;
		}
		String key = ((Control) evt.getSource()).getKey();
		// 反馈及面板折叠操作无需校验参与人权限
		if (!"btn_feedbackrecall".equals(key)
				&& !"btnsubmit_feedback".equals(key)
				&& !"shrink_app".equals(key)
				&& !"float_flexpanelap".equals(key)
				&& !"float_vectorap".equals(key)) {
			if (!super.canDoOperation("wf_participant", true)) {
				return;
			}
		}
		switch (key) {
			case "btn_recallmodify":
				this.showChangePersonRecall();
				break;
			case "float_flexpanelap":
			case "float_vectorap":
				this.getView().setVisible(Boolean.FALSE, new String[] { "float_flexpanelap" });
				this.getView().setVisible(Boolean.TRUE, new String[] { "flexpanelap" });
				break;
			// shrink_app folds the main panel into the floating one; the two float keys above
			// restore it.
			case "shrink_app":
				this.getView().setVisible(Boolean.TRUE, new String[] { "float_flexpanelap" });
				this.getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap" });
				break;
			// Before submitting a real decision other than reject, forceReject or terminate, the
			// next-step participant configuration is checked against the participants picked in
			// the chooser.
			case "btnsubmit_approval": {
				// 校验补签人设置的人员是否在下一节点列表中
				Object checkedValueDecision = this.getModel().getValue("combo_decision");
				// 仅在已选择审批决策时校验
				if (WfUtils.isNotEmptyString(checkedValueDecision)
						&& !"choosedesicionresult".equals(checkedValueDecision)) {
					String checkedValue = String.valueOf(checkedValueDecision);
					String auditType = checkedValue.split("_and_")[2].equals("null") ? null
							: checkedValue.split("_and_")[2];
					// 驳回、强制驳回、终止不校验补签人设置
					List<String> auditTypeFilterList = new ArrayList<String>();
					auditTypeFilterList.add("reject");
					auditTypeFilterList.add("forceReject");
					auditTypeFilterList.add("terminate");
					if(null != auditType && !auditTypeFilterList.contains(auditType)){
						// modifyPersonCallBack sets WF_NEXT_STEP_NODES_PERSON_SELECT to "true"
						// once the user has returned from the chooser. The check receives this
						// flag together with the next-node info from getAssignPersonData.
						String assignFlag = this.getPageCache().get("WF_NEXT_STEP_NODES_PERSON_SELECT");
						Map<String, String> assignPersonData = this.getAssignPersonData();
						Long processInstanceId = WfUtils.normalizeId(this.getPageCache().get("processInstanceId"));
						Long processDefinitionId = WfUtils.normalizeId(this.getPageCache().get("processDefinitionId"));
						String msg = AssignPersonToNextNodes.nextStepPersonConfCheck(assignFlag, assignPersonData, processInstanceId, processDefinitionId);
						if(WfUtils.isNotEmpty(msg)){
							// A non-empty message stops the submit and asks the user.
							// confirmCallBack has a CALLBACK_NEXT_STEP_PERSON_CONF case that calls
							// clickBtnSubmitApproval directly, going past this check.
							AssignPersonToNextNodes.showNextStepPersonConfConfimWithHorizontalLayout(getView(), msg);
							return;
						}
					}
				}
				// 确认提交操作
				clickBtnSubmitApproval();
				break;
			}
			// The chooser icon and the per-row reject-status link open the same page;
			// showChoosePage branches on the audit type.
			case "imageap_showchoosepage":
			case "rejectstatus":
				showChoosePage();
				break;
			case "imageap_showtransferpage":
				this.showTransferPage();
				break;
			case "btnsubmit_transfer":
				this.showSubmitTransferFunc();
				break;
			case "btn_feedbackrecall":
				this.showFeedbackRecallFunc();
				break;
			case "btnsubmit_feedback":
				this.showSubmitFeedbackFunc();
				break;
			case "cardentryflexpanelap1":
				// 仅在允许卡片分录点击时打开选人页面
				String cardEntryClick = this.getPageCache().get("cardEntryClick");
				if (null != cardEntryClick && Boolean.parseBoolean(cardEntryClick)) {
					showChoosePage();
					break;
				} else {
					return;
				}
			case "postdiscussions":
				postDiscussions();
				break;
			case "btnsubmit_taskcoordinate":
				LocalVariables.putLocalVariables(true, new String[]{"tohandle"});
				this.showSubmitTaskCoordinate();
				break;
			case "click_show_nextnode_label":
				this.clickToShowNextNode();
			case "opinfo_closeicon":
				this.setOpInfoVisible(Boolean.FALSE);
			case "opinfo_closeicon1":
				this.setOpInfoVisible1(Boolean.FALSE);
				break;
			default:
				break;
		}
	}

	/**
	 * Shows or hides the latest-operation panel filled by isShowOpinfoFlexPanel.
	 */
	protected void setOpInfoVisible(boolean isVisible){
		getView().setVisible(isVisible, new String[] { "flexpanel_opinfo" });
	}

	private void setOpInfoVisible1(boolean isVisible){
		getView().setVisible(isVisible, new String[] { "flexpanel_opinfo1" });
	}

	/**
	 * 正常提交待办任务：先进行签名
	 */
	private void clickBtnSubmitApproval() {
		// Starts submission. When the node needs a signature the helper returns true, and the flow
		// continues in signCallback, which calls doSubmit. Otherwise the delegate-recall helper
		// runs beforeShowSubmitApprovalFunc, or resumes through submitDeleTaskRecall, where the
		// undone-coordinate question is skipped.
		if (!ApprovalPluginUtil.doSignOperate(getAuditTaskElements(), this.getView(), getPageCache().get("entitynumber"),
				getPageCache().get("businesskey"))) {
			// 否则弹框二次确认
			ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.parseLong(getPageCache().get("taskid")),
					() -> beforeShowSubmitApprovalFunc(), this.getView(), "submitDeleTaskRecall");
		}

	}

	/**
	 * Expands the next-node list on demand when precomputation is off. Only an approve decision
	 * expands. Writing "true" under the getConfig key makes later decision changes on this page
	 * show the list at once. combo_decision must hold a full three-part value here.
	 */
	private void clickToShowNextNode() {
		// 开启配置收缩
		if (getConfig()) {
			return;
		}
		String decision = this.getModel().getValue("combo_decision").toString();
		String auditType = (decision.split("_and_")[2].equals("null") ? null : decision.split("_and_")[2]);
		// 如果是同意，设置下节点入口不可见，并显示下节点信息列表
		if ("approve".equals(auditType)) {
			getView().setVisible(Boolean.FALSE, new String[] { "click_show_nextnode_panel" });
			getView().setVisible(Boolean.TRUE, new String[] { "entryentity_nextnode", "flexpanelap7" });
			this.getPageCache().put("ApprovalPagePluginNew::NEXTNODE_SHOW_STATUS", "true");
			showNextNodePanel(decision, null);
		}
	}

	/**
	 * A failed or cancelled signature leaves the page as it is. Success is recorded under
	 * signSucess and submits at once through doSubmit.
	 */
	@Override
	public void signCallback(SignCallbackEvent evt) {
		// 返回结果 true/false
		boolean signSucess = ApprovalPluginUtil.isSignCallBackSucess(evt, this.getView());
		if (signSucess) {
			this.getPageCache().put("signSucess", "true");
			this.doSubmit();
		}
	}

	/**
	 * The button path always asks about undone coordinate tasks.
	 */
	private void beforeShowSubmitApprovalFunc() {
		beforeShowSubmitApprovalFunc(true);
	}
	
	/**
	 * Runs the pre-submit checks in order: fork reject rule, suspension, participant membership,
	 * then undone coordinate records. Passing confirm as false, as the delegate-recall
	 * confirmation does, skips the question about undone coordinate records and submits.
	 */
	private void beforeShowSubmitApprovalFunc(boolean confirm) {
		// 提交之前需要做以下判断
		// 1、判断任务是否拥有分支内拒绝权限
		String decisionStr = (String) this.getModel().getValue("combo_decision");
		// Only reject-type decisions, for example "Back_and_R1_and_reject", are checked against
		// fork rules. When another branch of the fork has already rejected, this one is blocked.
		if (WfUtils.isNotEmpty(decisionStr) && (decisionStr.endsWith("_reject") || decisionStr.endsWith("_forceReject"))) {
			Long processInstanceId = WfUtils.normalizeId(this.getPageCache().get("processInstanceId"));
			if (WfUtils.isNotEmpty(processInstanceId)) {
				String taskdefinitionkey = this.getPageCache().get("taskdefinitionkey");
				boolean removeReject = getTaskService().judgeForkTaskCanReject(processInstanceId, taskdefinitionkey);
				if (removeReject) {
					// 当前节点为分支内部节点，已经有其他分支节点驳回，暂时不能驳回
					getView().showTipNotification(ResManager.loadKDString("当前节点为分支内部节点，已经有其他分支节点驳回，暂时不能驳回。",
							"ApprovalPagePluginNew_22", "bos-wf-formplugin"), 3000);
					return;
				}
			}
		}
		// 2、对【挂起状态】的待办任务执行操作，弹出错误提示信息，阻断提交
		String taskId = this.getPageCache().get("taskid");
		// The suspension check reads the task again, so a task suspended after the page opened is
		// still blocked.
		if (TaskUtils.isTaskSuspended(Long.valueOf(taskId))) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("该任务为挂起状态，不能提交，请稍后再试或联系管理员解决。", "ApprovalPagePluginNew_25", "bos-wf-formplugin"));
			return;
		}
		// 增加判断任务节点协同记录
		boolean isParticipant = CoordinateRecordUtil.isParticipant(Long.parseLong(taskId),
				RequestContext.get().getUserId(), "participant");
		// The current user must be a participant of the task in the coordinate records, not merely
		// someone viewing the page.
		if (!isParticipant) {
			this.getView().showErrorNotification(WFMultiLangConstants.getIsNotTaskParticipant());
			return;
		}
		// 3、是否存在协同任务未处理，弹出确认信息，确认后继续提交，取消则不提交
		boolean isExistUndoCoordinateRecord = CoordinateRecordUtil.getIsExistUndoCoordinateRecord(taskId);
		// With undone coordinate records the user confirms first. OK returns as
		// callBack_isContainUndoCoordinate and goes straight to showSubmitApprovalFunc.
		if (isExistUndoCoordinateRecord && confirm) {
			this.getView().showConfirm(
					String.format(
							ResManager.loadKDString("当前任务包含未处理的“%s”任务，是否继续提交？",
									"ApprovalPagePluginNew_19", "bos-wf-formplugin"),
							WfConfigurationUtil.getCoordinateName()),
					MessageBoxOptions.OKCancel, new ConfirmCallBackListener("callBack_isContainUndoCoordinate"));
		} else {
			// 4、正常提交
			showSubmitApprovalFunc();
		}
	}

	/**
	 * 根据人员权限范围配置 控制自选下节点 参与人编辑
	 */
	private Map<String, String> getAssignPersonData() {
		// Builds next-node info for the submit check from the cached scene (allowNextPersonScene)
		// and the assigned-node JSON, the same inputs that showChoosePage uses.
		String personScence = getPageCache().get("allowNextPersonScene");
		String nodeAssignValue = getPageCache().get("sceneNextNodeAssignValue");
		Map<String, String> nextNodeInfo = getNextNodeIfo(personScence, nodeAssignValue);
		return nextNodeInfo;
	}

	/**
	 * Opens a discussion chat with the other historic participants of the parent task. The chat
	 * opens only when at least one remaining user has an open id; otherwise a tip says the user is
	 * the only participant. parenttaskid must be cached as a number.
	 */
	private void postDiscussions() {
		String businesskey = super.getPageCache().get("businesskey");
		Long taskid = WfUtils.normalizeId(super.getPageCache().get("taskid"));
		YzjChat yzjChat = (YzjChat) this.getControl("yzjchatap");
		yzjChat.setYzjParameter(businesskey, String.valueOf(taskid), "wf_taskCenter");
		Long currentId = Long.parseLong(RequestContext.get().getUserId());
		List<HistoricIdentityLinkEntity> entitys = getTaskService().getHiParticipantByParentTaskId(Long.parseLong(this.getPageCache().get("parenttaskid")));
		boolean canPostDiscussions = false;
		if (WfUtils.isNotEmptyForCollection(entitys)) {
			List<Long> userIds = new ArrayList<Long>(entitys.size());
			for (HistoricIdentityLinkEntity entity : entitys) {
				userIds.add(entity.getUserId());
			}
			// remove(Object) drops one occurrence of the current user's Long id, so the chat never
			// includes the caller.
			if (userIds.contains(currentId)) {
				userIds.remove(currentId);
			}
			if (userIds.size() > 0) {
				List<String> openIdsList = getTaskService().getUserOpenIdsByIds(userIds);
				if (openIdsList != null && openIdsList.size() > 0) {
					canPostDiscussions = true;
					getPageCache().put("procInstId", getPageCache().get("processInstanceId"));
					LinkedHashMap param = new LinkedHashMap(1);
					param.put("clickScene", "yzj");
					yzjChat.openChat(openIdsList.toArray(new String[openIdsList.size()]),
							ResManager.loadKDString("会审讨论组", "ApprovalPagePluginNew_11",
									"bos-wf-formplugin"),
							param);
				}
			}
		}
		if (!canPostDiscussions) {
			getView().showTipNotification(ResManager.loadKDString("当前节点参与人只有本人，不能创建讨论组。",
					"ApprovalPagePluginNew_12", "bos-wf-formplugin"), 3000);
		}
	}	
	
	/**
	 * Opens the single-select list of enabled users. The chosen user comes back as
	 * showTransferPage and is stored by setCloseTransferPageData.
	 */
	protected void showTransferPage() {
		showBosUserForm(Boolean.FALSE, "showTransferPage",
				String.format(ResManager.loadKDString("请选择%s人", "ApprovalPagePluginNew_2", "bos-wf-formplugin"),
						WfConfigurationUtil.getTransferName()),
				null);
	}
	
	/**
	 * Submits an inline transfer. An empty suspension state means the task row is gone, and is
	 * reported as the user not being a participant; a suspended task is blocked. A transferee must
	 * be stored under setCloseTransferPageData as a non-empty JSON map.
	 */
	protected void showSubmitTransferFunc() {
		String taskid = this.getPageCache().get("taskid");
		String suspensionState = TaskUtils.getTaskSuspensionStateById(WfUtils.getLongValueFromObj(taskid));
		if (WfUtils.isEmpty(suspensionState)) {
			getView().showTipNotification(WFMultiLangConstants.getIsNotTaskParticipant());
			return;
		}
		// 对【挂起状态】的待办任务执行操作，弹出错误提示信息，阻断提交
		else if (TaskUtils.isTaskSuspendedState(suspensionState)) {
			this.getView().showErrorNotification(String.format(
					ResManager.loadKDString("该任务为挂起状态，不能%s，请稍后再试或联系管理员解决。", "ApprovalPagePluginNew_27", "bos-wf-formplugin"),
					WfConfigurationUtil.getTransferName()));
			return;
		}
		String tips = String.format(ResManager.loadKDString("请选择%s人。", "ApprovalPagePluginNew_5", "bos-wf-formplugin"),
				WfConfigurationUtil.getTransferName());
		if (null == this.getPageCache().get("setCloseTransferPageData")) {
			getView().showErrorNotification(tips);
			return;
		}
		Map<String, Object> returnData = (Map<String, Object>) SerializationUtils
				.fromJsonString(this.getPageCache().get("setCloseTransferPageData"), Map.class);
		if (0 == returnData.size()) {
			getView().showErrorNotification(tips);
			return;
		}
		ILocaleString transferopinion = (ILocaleString) this.getModel().getValue("msg_transfer");
		Boolean transferSubscribe = (Boolean) this.getModel().getValue("subscribe_transfer");
		// The parent performs the transfer with the opinion and the subscribe flag and returns the
		// transferee's name. Null means it failed, and the page stays open.
		String transfererName = super.showSubmitTransfer(returnData, taskid, transferopinion, transferSubscribe);
		if (null != transfererName) {
			showClosePage(
					String.format(
							ResManager.loadKDString("已成功%1$s给%2$s。", "ApprovalPagePluginNew_37",
									"bos-wf-formplugin"),
							WfConfigurationUtil.getTransferName(), transfererName));
		}

	}
	
	/**
	 * Final checks before submitting, in order: audit points marked and explained and then saved,
	 * sensitive-field confirmation, bill loading finished, a decision chosen, then the optional
	 * remark dialog. Each failing check returns without submitting.
	 */
	private void showSubmitApprovalFunc() {
		DynamicObjectCollection auditPointEntryEntities = this.getModel().getEntryEntity("entryentity_auditpoint");
		if (auditPointEntryEntities != null && !auditPointEntryEntities.isEmpty()) {
			// The name lists from getAuditPointValidInfo fill the messages of the two checks
			// below.
			Map<String, String> auditPointValidInfo = getAuditPointValidInfo(auditPointEntryEntities);
			// 是否所有必填项需要手动检查的审批要点 已经标注都检查结果
			if (!isAllMarked(auditPointEntryEntities)) {
				this.getView().showErrorNotification(String.format(
						ResManager.loadKDString("请标注审批要点手动检查项“%s”的检查结果。", "ApprovalPagePluginNew_14", "bos-wf-formplugin"),
						auditPointValidInfo.get("checkResultInfo")));
				return;
			}
			// 是否所有必填项审批要点检查未通过的都写了未通过原因
			if (!isAllInstructe(auditPointEntryEntities)) {
				this.getView().showErrorNotification(String.format(
						ResManager.loadKDString("请填写审批要点手动检查项“%s”的未通过原因。", "ApprovalPagePluginNew_15", "bos-wf-formplugin"),
						auditPointValidInfo.get("failedReasonInfo")));
				return;
			}
			// 更新审批要点实例表
			updateAuditPoints(auditPointEntryEntities);
		}
		String decisionStr = (String) this.getModel().getValue("combo_decision");
		TaskHandleContext context = getTaskHandleContext();
		UserTask element = context.getFlowElement();
		String nodeType = element.getType();
		// When sensitive fields changed, the helper opens a confirmation form and returns true.
		// Its result comes back as WfSensitiveCallBackFlag in closedCallBack, which restarts from
		// beforeShowSubmitApprovalFunc.
		if (ApprovalPluginUtil.senstiveFieldChangeShowForm(this.getView(), this, getTaskService(),
				getAuditType(decisionStr), "pc", nodeType)) {
			return;
		}

		// While billLoadingNotEnded holds a value, the embedded bill is still loading and
		// submitting is refused.
		String billLoadingNotEnded = this.getPageCache().get("billLoadingNotEnded");
		if (WfUtils.isNotEmpty(billLoadingNotEnded)) {
			this.getView().showTipNotification(
					ResManager.loadKDString("当前页面未加载结束，请稍后提交。", "ApprovalPagePluginNew_39", "bos-wf-formplugin"), 3000);
			return;
		}
		Object checkedValueDecision = this.getModel().getValue("combo_decision");
		// Without a decision, radio mode shows the selectdesigntip hint. Drop-down mode shows a
		// not-null field tip whose isChange delete rule removes it once combo_decision changes.
		if (WfUtils.isEmptyString(checkedValueDecision) || "choosedesicionresult".equals(checkedValueDecision)) {
			String designPattern = WfConfigurationUtil.getConfigValue("designpattern");
			if (WfUtils.isEmpty(designPattern)) {
				designPattern = "selectpattern";
			}
			if ("radiopattern".equals(designPattern)) {
				getView().setVisible(Boolean.TRUE, "selectdesigntip");
			} else {
				FieldTip fieldTip = new FieldTip();
				fieldTip.setFieldKey("combo_decision");
				fieldTip.setLevel(FieldTip.FieldTipsLevel.Warning);
				fieldTip.setSuccess(false);
				fieldTip.setTipsType(FieldTip.FieldTipsTypes.notNull);
				fieldTip.setTip(ResManager.loadKDString("审批决策不能为空", "ApprovalPagePluginNew_31", "bos-wf-formplugin"));
				DeleteRule deleteRule = new DeleteRule();
				deleteRule.setAction("isChange");
				List<String> filedList = new ArrayList<String>(1);
				filedList.add("combo_decision");
				deleteRule.setFields(filedList);
				fieldTip.setDeleteRule(deleteRule);
				getView().showFieldTip(fieldTip);
			}
			getView().showTipNotification(
					ResManager.loadKDString("请在任务处理页签中选择您的审批决策，如：同意、驳回等。", "ApprovalPagePluginNew_28", "bos-wf-formplugin"));
			return;
		}

		LocalVariables.putLocalVariables(true, new String[] { "tohandle", "handled" });
		// When remarks are enabled for the node, the remark dialog opens, and submission continues
		// in handleSubmitRemarkOnNodeCallback through wfSubmitRemarkCallback. Otherwise doSubmit
		// runs directly.
		String remarkOnNodeEnabled = this.getPageCache().get("wf_remarkOnNodeEnabled");
		if ("true".equals(remarkOnNodeEnabled)) {
			boolean remarkRequired = "true".equals(this.getPageCache().get("wf_remarkOnNodeRequired"));
			FormShowParameter remarkParam = new FormShowParameter();
			remarkParam.setFormId("wf_submitremarkdialog");
			remarkParam.getOpenStyle().setShowType(ShowType.Modal);
			remarkParam
					.setCaption(ResManager.loadKDString("填写反馈意见", "SubmitRemarkUtil_1", "bos-wf-formplugin"));
			remarkParam.setCustomParam("remarkRequired", remarkRequired);
			remarkParam.setCustomParam("showPrevStep", false);
			// The callback is built from the class name rather than from this instance, and the
			// dialog is told not to show a previous step.
			remarkParam.setCloseCallBack(new CloseCallBack(this.getClass().getName(), "wfSubmitRemarkCallback"));
			getView().showForm(remarkParam);
		} else {
			this.doSubmit();
		}
	}
	
	/**
	 * 获取审批要点有效检查结果信息
	 *
	 * @param auditPointEntryEntities
	 * @return 包含检查检查结果及未通过原因的信息
	 */
	private Map<String, String> getAuditPointValidInfo(DynamicObjectCollection auditPointEntryEntities) {
		// Collects display names for the two error messages. The first list holds rows that need a
		// mark but are unconfirmed or empty; the second holds rows that need a reason, failed and
		// have none. Names are space-separated with a trailing space, so rows A and B give "A B ".
		Map<String, String> auditPointValidInfo = new HashMap<>();
		StringBuilder checkResultNotify = new StringBuilder();
		StringBuilder failedReasonNotify = new StringBuilder();
		for (int i = 0; i < auditPointEntryEntities.size(); i++) {
			Boolean isNeedMark = auditPointEntryEntities.get(i).getBoolean("isneedmark");
			String checkResult = auditPointEntryEntities.get(i).getString("combo_ispass");
			if (isNeedMark && (AuditPointCheckResult.UNCONFIRMED.getNumber().equals(checkResult)
					|| WfUtils.isEmpty(checkResult))) {
				String displayName = auditPointEntryEntities.get(i).getString("displayname");
				checkResultNotify.append(displayName).append(' ');
			}
			Boolean isNeedReason = auditPointEntryEntities.get(i).getBoolean("isneedreason");
			ILocaleString failedReason = auditPointEntryEntities.get(i)
					.getLocaleString("failedreason");
			if (isNeedReason && WfUtils.isEmpty(failedReason)
					&& AuditPointCheckResult.FAILED.getNumber().equals(checkResult)) {
				String displayName = auditPointEntryEntities.get(i).getString("displayname");
				failedReasonNotify.append(displayName).append(' ');
			}
		}
		auditPointValidInfo.put("checkResultInfo", checkResultNotify.toString());
		auditPointValidInfo.put("failedReasonInfo", failedReasonNotify.toString());
		return auditPointValidInfo;
	}

	/**
	 * 校验是否需要人工检查的审批要点是否都已经标注检查结果
	 *
	 * @param auditPointEntryEntities
	 * @return 标注了检查结果为true 未标注则返回false
	 */
	private boolean isAllMarked(DynamicObjectCollection auditPointEntryEntities) {
		// True unless some row needs a mark and its result is UNCONFIRMED or empty; it stops at
		// the first such row. An empty collection counts as all marked.
		boolean isAllMarked = true;
		for (DynamicObject auditPointEntryEntity : auditPointEntryEntities) {
			Boolean isNeedMark = auditPointEntryEntity.getBoolean("isneedmark");
			String checkResult = auditPointEntryEntity.getString("combo_ispass");
			if (isNeedMark && (AuditPointCheckResult.UNCONFIRMED.getNumber().equals(checkResult)
					|| WfUtils.isEmpty(checkResult))) {
				isAllMarked = false;
				break;
			}
		}
		return isAllMarked;
	}

	/**
	 * 校验需填写未通过原因的审批要点检查未通过是否都已经填写未通过原因
	 *
	 * @param auditPointEntryEntities 所有的审批要点实例数据
	 * @return 是否都已经填写 已填写则返回true
	 */
	private boolean isAllInstructe(DynamicObjectCollection auditPointEntryEntities) {
		// True unless a row that needs a reason failed without one. Every row is checked, without
		// stopping early.
		boolean isAllInstructe = true;
		for (DynamicObject auditPointEntryEntity : auditPointEntryEntities) {
			String checkResult = auditPointEntryEntity.getString("combo_ispass");
			Boolean isNeedReason = auditPointEntryEntity.getBoolean("isneedreason");
			ILocaleString failedReason = auditPointEntryEntity.getLocaleString("failedreason");
			if (isNeedReason && WfUtils.isEmpty(failedReason)
					&& AuditPointCheckResult.FAILED.getNumber().equals(checkResult)) {
				isAllInstructe = false;
			}
		}
		return isAllInstructe;
	}

	/**
	 * 更新审批要点实例表
	 *
	 * @param auditPointEntryEntities
	 */
	private void updateAuditPoints(DynamicObjectCollection auditPointEntryEntities) {
		// Writes the page results back to each audit-point instance found by auditpointinsid. Only
		// manual-check rows receive a check result, and only failed ones a reason. Every row,
		// manual or not, gets the current user as assignee and is saved.
		RepositoryService service = getRepositoryService();
		String currentUserId = RequestContext.get().getUserId();
		for (DynamicObject auditPointEntryEntity : auditPointEntryEntities) {
			Long auditPointsInsId = auditPointEntryEntity.getLong("auditpointinsid");
			AuditPointInstanceEntity auditPointInstanceEntity = (AuditPointInstanceEntity) service.findEntityById(
					auditPointsInsId, "wf_auditpointinstance");
			// 手动检查项设置检查结果
			if (AuditPointType.MANUALCHECKS.getNumber().equals(auditPointEntryEntity.getString("auditpoint_type"))) {
				String checkResult = auditPointEntryEntity.getString("combo_ispass");
				auditPointInstanceEntity.setCheckResult(checkResult);
				if (AuditPointCheckResult.FAILED.getNumber().equals(checkResult)) {
					// 若未通过 则设置未通过原因
					ILocaleString failedReason = auditPointEntryEntity.getLocaleString("failedreason");
					auditPointInstanceEntity.setFailedReason(failedReason);
				}
			}
			auditPointInstanceEntity.setAssigneeId(Long.valueOf(currentUserId));
			ILocaleString assigneeName = WfUtils.findUserName(Long.valueOf(currentUserId));
			auditPointInstanceEntity.setAssigneeName(assigneeName);
			service.saveOrUpdateEntity(auditPointInstanceEntity);
		}
	}
	
	/**
	 * Closes the page or switches it to view mode after transfer, coordinate and withdraw actions.
	 * A successful close helper ends it here, and closeType closeWin closes normally. Pages opened
	 * with fromyzj, with ado "view", or from the client tested by the parent's origin check go
	 * through the progress bar; all others close normally.
	 */
	protected void showClosePage(String message) {
		boolean success = ApprovalPluginUtil.executeClosePageAfterSubmitTask(true, this.getView());
		if (success) {
			return;
		}
		FormShowParameter parameter = this.getView().getFormShowParameter();
		if (super.isExpectValueFromParams("closeType", "closeWin")) {
			showClosePageNormal(message);
			return;
		}
		Object opParam_yzj = parameter.getCustomParam("fromyzj");
		Object opParam_email = parameter.getCustomParam("ado");
		if (WfUtils.isNotEmptyString(opParam_yzj) ||  (WfUtils.isNotEmptyString(opParam_email) && "view".equals(opParam_email))|| isFromWeLink()) { // 来自云之家、邮件查看或WeLink时 打开查看页面
			showClosePageForView(message);
			return;
		}
		showClosePageNormal(message);
	}

	/**
	 * 提交后关闭页面
	 */
	protected void showAfterSubmitClosePage(String message) {
		// Used after an approval submit. Unlike showClosePage, it honours the
		// close-page-after-submit configuration, which forces closeType closeWin and a normal
		// close, and it uses a different origin test for the view-mode path.
		boolean success = ApprovalPluginUtil.executeClosePageAfterSubmitTask(true, this.getView());
		if (success) {
			return;
		}
		FormShowParameter parameter = this.getView().getFormShowParameter();
		if (super.isExpectValueFromParams("closeType", "closeWin")) {
			this.showClosePageNormal(message);
			return;
		}
		Object opParam_yzj = parameter.getCustomParam("fromyzj");
		Object opParam_ado = parameter.getCustomParam("ado");
		boolean closePageAfterSubmitTask = WfConfigurationUtil.getClosePageAfterSubmitTask();
		if (closePageAfterSubmitTask) {
			parameter.setCustomParam("closeType", "closeWin");
			this.showClosePageNormal(message);
		} else if (WfUtils.isNotEmptyString(opParam_yzj)
				|| (WfUtils.isNotEmptyString(opParam_ado) && "view".equals(opParam_ado)) || isFromWeixinqy()) {
			this.showClosePageForView(message);
		} else {
			this.showClosePageNormal(message);
		}
	}

	/**
	 * With a device parameter, "pc" plus closeWin shows the message and closes the browser side.
	 * User agents containing the tested marker get a client API call; others get a client callback
	 * after 500 ms, handled by clientCallBack. Other devices use the view-mode path.
	 */
	private void showClosePageNormal(String message) {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		Object device = parameter.getCustomParam("device");
		if (null != device) {
			String closeType = (String) parameter.getCustomParam("closeType");
			if ("pc".equalsIgnoreCase(device.toString()) && "closeWin".equalsIgnoreCase(closeType)) {
				if (WfUtils.isNotEmpty(message)) {
					this.getView().showSuccessNotification(message);
				}
				String userAgent = RequestContext.get().getUserAgent();
				if (StringUtils.isNotBlank(userAgent) && userAgent.contains("Qing/")) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("method", "closeWebView");
					map.put("args", new HashMap<String, String>());
					this.getView().executeClientCommand("callAPPApi", new Object[] { map });
				} else {
					this.getView().addClientCallBack("closeExploreWindow", 500);
				}
			} else {
				this.showClosePageForView(message);
			}
		} else {
			// Without a device parameter the page closes, and a wf_msg_center parent first
			// receives the message.
			if (WfUtils.isNotEmpty(message)) {
				String parentFormId = this.getView().getFormShowParameter().getParentFormId();
				if ("wf_msg_center".equals(parentFormId)) {
					IFormView parentView = this.getView().getParentView();
					if (null != parentView) {
						parentView.showSuccessNotification(message);
						// Sends the parent's pending actions with this response so its
						// notification reaches the client.
						this.getView().sendFormAction(parentView);
					}
				}
			}
			// approvalScene changes on each pass: an absent value becomes "true", "false" is
			// removed, and "true" stays.
			String approvalScene = this.getPageCache().get("approvalScene");
			if (WfUtils.isEmpty(approvalScene)) {
				this.getPageCache().put("approvalScene", "true");
			} else if ("false".equals(approvalScene)) {
				this.getPageCache().remove("approvalScene");
			}
			// Clearing the changed flag before closing keeps unsaved edits from being treated as
			// pending.
			this.getModel().setDataChanged(false);
			this.getView().close();
		}
	}


	/**
	 * Answers the closeExploreWindow callback registered in showClosePageNormal by closing the
	 * browser window.
	 */
	public void clientCallBack(ClientCallBackEvent e) {
		ApprovalPluginUtil.closeExploreWindow(this.getView());
	}


	/**
	 * Reacts to the decision combo, the handling/transfer switch, the radio decision group and the
	 * next-node value field. Only the first change in the change set is read.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		IDataEntityProperty property = e.getProperty();
		String propName = property.getName();
		ChangeData[] changeData = e.getChangeSet();
		Object newValue = changeData[0].getNewValue();
		// 审批意见选项发生变化
		if ("combo_decision".equals(propName)) {
			// A real decision was chosen. The prompt value or an empty value takes the else
			// branch, which hides the next-node area.
			if (!WfUtils.isEmptyString(newValue) && !"choosedesicionresult".equals(newValue)) {
				// 为前端，展示返回参与人状态提供判定依据
				String decisionParticipantCache = this.getPageCache().get("decisionparticipant");
				Map<String, String> returnParticipantMap = new HashMap<>();
				if (decisionParticipantCache != null) {
					returnParticipantMap = SerializationUtils.fromJsonString(decisionParticipantCache, Map.class);
				}
				String selectValue = newValue.toString();
				String auditNum = selectValue.split("_and_")[1].equals("null") ? null
						: selectValue.split("_and_")[1];
				if (returnParticipantMap != null && returnParticipantMap.get(auditNum) != null) {
					String returnParticipant = returnParticipantMap.get(auditNum);
					this.getPageCache().put("participantvariable", returnParticipant);
					this.getView().setVisible(Boolean.TRUE, new String[] { "btn_recallmodify" });
					this.getView().setVisible(Boolean.TRUE, new String[] { "flexpanelap20" });
					this.getPageCache().put("btn_recallmodify", String.valueOf(Boolean.TRUE));
				} else {
					this.getPageCache().remove("participantvariable");
					this.getView().setVisible(Boolean.FALSE, new String[] { "btn_recallmodify" });
					this.getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap20" });
					this.getPageCache().remove("btn_recallmodify");
				}
				String auditType = selectValue.split("_and_")[2].equals("null") ? null
						: selectValue.split("_and_")[2];
				// The custom decision event fires before the next-node area is rebuilt.
				this.fireApprovalDecisionCustomEvent(selectValue);
				// For approve, the list is shown and computed at once when precomputation is on or
				// the list was expanded once; otherwise only the click-to-show panel appears with
				// the generic title. Every other decision always computes the list.
				if ("approve".equals(auditType)) {
					// 审批同意的时候显示下一步信息
					if (this.getConfig()) {
						// 显示下一步
						this.getView().setVisible(Boolean.TRUE,
								new String[] { "entryentity_nextnode", "flexpanelap7" });
						this.getView().setVisible(Boolean.FALSE, new String[] { "click_show_nextnode_panel" });
						this.showNextNodePanel((String) newValue, null);
					} else {
						// 不显示下一步
						this.getView().setVisible(Boolean.FALSE,
								new String[] { "entryentity_nextnode", "flexpanelap7" });
						this.getView().setVisible(Boolean.TRUE,
								new String[] { "click_show_nextnode_panel", "flexpanelap7" });
						Label labelapNextnode = (Label) this.getControl("labelap_nextnode");
						labelapNextnode.setText(ResManager.loadKDString("下一步节点",
								"ApprovalPluginNew_5", "bos-wf-formplugin"));
					}
				} else {
					// 显示下一步
					this.getView().setVisible(Boolean.TRUE,
							new String[] { "entryentity_nextnode", "flexpanelap7" });
					this.getView().setVisible(Boolean.FALSE, new String[] { "click_show_nextnode_panel" });
					this.showNextNodePanel((String) newValue, null);
				}
				// The chooser icon is decided only after the list is rebuilt, because with
				// precomputation on it depends on isshoworhidepariticipant, which
				// setEntryEntityForNextnode has just written. With precomputation off, an approve
				// decision alone is enough. In both cases the node must allow next-person setting.
				String isShowOrHidePariticipant = this.getPageCache().get("isshoworhidepariticipant");
				Boolean chooseStatus = Boolean.FALSE;
				AuditTask auditTask = context == null ? (AuditTask) this.getAuditTaskElements()
						: (AuditTask) context.getFlowElement();
				if (super.AllowNextPersonSettingStatus(auditTask)) {
					if (this.getConfig()) {
						chooseStatus = isShowOrHidePariticipant != null
								&& Boolean.parseBoolean(isShowOrHidePariticipant) && "approve".equals(auditType);
					} else {
						chooseStatus = "approve".equals(auditType);
					}
				}
				// cardEntryClick is updated here only for approve; for reject-type decisions
				// setEntryEntityForNextnode writes it.
				if ("approve".equals(auditType)) {
					this.getPageCache().put("cardEntryClick", chooseStatus.toString());
				}
				this.getView().setVisible(chooseStatus, new String[] { "imageap_showchoosepage" });
				// The recall button stays only for approve decisions that have saved participants.
				// For every other decision it and flexpanelap20 are hidden, even if they were
				// shown above.
				String isShowOrHideRecallModify = this.getPageCache().get("btn_recallmodify");
				if (null != isShowOrHideRecallModify && Boolean.parseBoolean(isShowOrHideRecallModify)
						&& "approve".equals(auditType)) {
					this.getView().setVisible(Boolean.TRUE, new String[] { "flexpanelap20" });
					this.getView().setVisible(Boolean.TRUE, new String[] { "btn_recallmodify" });
				} else {
					this.getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap20" });
					this.getView().setVisible(Boolean.FALSE, new String[] { "btn_recallmodify" });
				}
				String nextNodeId = this.getNextNodeId();
				this.showRejectBackToNode(auditType, nextNodeId);
			} else {
				// 没有下一步 隐藏
				this.getView().setVisible(Boolean.FALSE, new String[] { "entryentity_nextnode", "flexpanelap7" });
				// Going back to the prompt value clears the approval message, unless
				// auditCacheUnUsable is present in the cache.
				if ("choosedesicionresult".equals(newValue) && this.getPageCache().get("auditCacheUnUsable") == null) {
					this.getModel().setValue("msg_approval", null);
				}
				this.getView().setVisible(Boolean.FALSE, new String[] { "backtonodepanel" });
			}
		} else if ("radiogroupfield_taskdeal".equals(propName)) {
			// "approval" calls showTaskDeal with a null context, which only swaps the panels.
			// "transfer" shows the transfer panel.
			switch (newValue.toString()) {
			case "approval":
				showTaskDeal(null);
				break;
			case "transfer":
				this.showTransferPanel();
				break;
			}

		} else if ("designradiogroupfield".equals(propName)) {
			// 隐藏选择提示
			this.getView().setVisible(Boolean.FALSE, new String[] { "selectdesigntip" });
			// 获取审批界面展示的决策选项
			if (StringUtils.isNotBlank(this.getPageCache().get("decisionsInfoMap"))) {
				Map<String, Object> decisionsInfoMap = SerializationUtils
						.fromJsonString(this.getPageCache().get("decisionsInfoMap"), Map.class);
				List<Map<String, Object>> items = (List<Map<String, Object>>) decisionsInfoMap.get("decisionList");
				if (null != items && 0 != items.size()) {
					// 选中用户选择好的审批结果，并设置对应的值
					for (Map<String, Object> map : items) {
						String designValue = (String) map.get("approvaldecisionvalue");
						String[] designValueArr = designValue.split("_and_");
						// The radio value is the decision number. The matching full decision is
						// written to the hidden combo_decision, which stays the single value read
						// at submit time.
						if (designValueArr[1].equals(newValue)) {
							this.getModel().setValue("combo_decision", designValue);
						}
					}
				}
			}

		} else if ("textfield_nextnodevalue".equals(propName)) {
			// A change of the chosen next-node value refreshes the back-to-node area.
			// combo_decision must hold a three-part value.
			String checkedValue = (String) this.getModel().getValue("combo_decision");
			String auditType = checkedValue.split("_and_")[2].equals("null") ? null
					: checkedValue.split("_and_")[2];
			String nextNodeId = this.getNextNodeId();
			this.showRejectBackToNode(auditType, nextNodeId);
		}

	}

	/**
	 * Turns a decision value into a DecisionOption and fires approvalDecisionCustomEvent for
	 * decisioneventflexpanel. "Agree_and_A1_and_approve" gives name Agree, number A1 and audit
	 * type approve, and a "null" segment becomes null. A null value, the prompt value, or a value
	 * with fewer than three segments fires nothing.
	 */
	private void fireApprovalDecisionCustomEvent(String selectValue) {
		logger.info(
				"kd.bos.workflow.taskcenter.plugin.ApprovalPagePluginNew.fireApprovalDecisionCustomEvent(String):" + selectValue);
		if (null == selectValue || "choosedesicionresult".equals(selectValue)
				|| selectValue.split("_and_").length < 3) {
			return;
		}
		DecisionOption option = new DecisionOption();
		option.setName(selectValue.split("_and_")[0].equals("null") ? null : selectValue.split("_and_")[0]);
		option.setNumber(selectValue.split("_and_")[1].equals("null") ? null : selectValue.split("_and_")[1]);
		option.setAuditType(selectValue.split("_and_")[2].equals("null") ? null : selectValue.split("_and_")[2]);
		String customEventKey = "approvalDecisionCustomEvent";
		ApprovalDecisionCustomEvent args = new ApprovalDecisionCustomEvent(this.getView(), customEventKey, customEventKey,
				null, option, "decisioneventflexpanel");
		FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
		proxy.fireCustomEvent(args);
	}

	/**
	 * Returns segment 1 of textfield_nextnodevalue, the node id. It returns null when the field is
	 * empty, has fewer than two segments, or holds the literal "null".
	 */
	private String getNextNodeId() {
		String nextnodevalue = (String) this.getModel().getValue("textfield_nextnodevalue");
		if (WfUtils.isEmpty(nextnodevalue) || nextnodevalue.split("_and_").length < 2) {
			return null;
		}
		return nextnodevalue.split("_and_")[1].equals("null") ? null : nextnodevalue.split("_and_")[1];
	}

	/**
	 * 获取下一节点的信息
	 */
	public List<Map<String, Object>> buildDateItem() {
		// Returns the next-node items. They are computed once through getNextUserTaskNode with the
		// current decision and cached as JSON under dataItems. Later calls, and any writer of
		// dataItems such as setEntryEntityForNextnode, supply the cached list.
		if (this.getPageCache().get("dataItems") != null) {
			return SerializationUtils.fromJsonString(this.getPageCache().get("dataItems"), List.class);
		}
		PreCalculateParam param = this.buildPreCalculateParam();
		Map<String, Object> nextUserTaskNode = super.getNextUserTaskNode(param.getAuditType(), param.getAuditNumber(),
				param.getAuditTask(), param.getBusinessKey(), param.getTaskid(), param.getTaskInfo());
		List<Map<String, Object>> dataItems = (List<Map<String, Object>>) nextUserTaskNode.get("dataItems");
		this.getPageCache().put("dataItems", SerializationUtils.toJsonString(dataItems));
		return dataItems;
	}

	/**
	 * 构造预计算参数对象
	 */
	public PreCalculateParam buildPreCalculateParam() {
		// Fills the parameter from combo_decision (number and audit type), the cached taskid and
		// business key, and the audit node. Without a context the node comes from
		// getAuditTaskElements and the task info stays null. The prompt value has too few segments
		// to be split here.
		PreCalculateParam param = new PreCalculateParam();
		TaskHandleContext context = this.getTaskHandleContext();
		String checkedValue = (String) this.getModel().getValue("combo_decision");
		String auditType = checkedValue.split("_and_")[2].equals("null") ? null : checkedValue.split("_and_")[2];
		String auditNum = checkedValue.split("_and_")[1].equals("null") ? null : checkedValue.split("_and_")[1];
		AuditTask auditTask = context == null ? (AuditTask) this.getAuditTaskElements()
				: (AuditTask) context.getFlowElement();
		param.setAuditNumber(auditNum);
		param.setAuditType(auditType);
		param.setTaskid(Long.valueOf(this.getPageCache().get("taskid")));
		param.setBusinessKey(this.getPageCache().get("businesskey"));
		param.setAuditTask(auditTask);
		param.setTaskInfo(context == null ? null : context.getTask());
		return param;
	}

	/**
	 * 获取下个节点信息
	 * 
	 * @param personScence 操作类型
	 * @return 下个节点信息
	 */
	private Map<String, String> getNextNodeIfo(final String personScence, final String nodeAssignValue) {
		// Builds the chooser caption and parameters for the participant scene. "assign" reports
		// afterAssignNode and uses the configured nodes; "only" reports nextNode and names the
		// next node when there is just one. Any other scene returns only a null title.
		if (this.getPageCache().get("dataItems") == null) {
			this.buildDateItem();
		}
		List<Map<String, Object>> dataItems = SerializationUtils
				.fromJsonString(this.getPageCache().get("dataItems"), List.class);
		Map<String, String> nextNodeInfo = new HashMap<>();
		String nextNodeText = null;
		String keyListValue = "";
		if ("assign".equals(personScence)) {
			// 下一步为指定后续参与人
			nextNodeInfo.put("personsecne", "afterAssignNode");
			// An empty assigned-node setting gives nothing to choose from; showChoosePage shows
			// errorinfo and stops.
			if (StringUtils.isBlank(nodeAssignValue)) {
				nextNodeInfo.put("errorinfo",
						ResManager.loadKDString(
								"当前节点未配置“允许指定后续参与人”的“后续节点“，请联系流程管理员。",
								"ApprovalPagePluginNew_34", "bos-wf-formplugin"));
			} else {
				Map<String, String> nextNodeObject = SerializationUtils.fromJsonString(nodeAssignValue, Map.class);
				// ID 和 NAME
				Map<String, String> selectNodeInfo = new LinkedHashMap<>(nextNodeObject.size());
				String nodeTitle = null;
				for (Map.Entry<String, String> entry : nextNodeObject.entrySet()) {
					String nodeId = entry.getKey();
					String nodeName = entry.getValue();
					nodeTitle = nodeName;
					selectNodeInfo.put(nodeId, nodeName);
				}
				// selectnodes 参数
				keyListValue = SerializationUtils.toJsonString(selectNodeInfo);
				// 下一步节点名称信息
				nextNodeInfo.put("selectnodes", keyListValue);
				// With one configured node, for example {"N1":"Audit"}, the caption names Audit;
				// with several it uses the generic after-node text. nodeTitle ends up as the last
				// entry's name, and it is used only when there is exactly one.
				if (selectNodeInfo.size() == 1) {
					nextNodeText = String.format(ResManager.loadKDString("指定[%s]参与人",
							"ApprovalPagePluginNew_38", "bos-wf-formplugin"),
							nodeTitle);
				} else {
					nextNodeText = ResManager.loadKDString("指定后续节点参与人",
							"ApprovalPagePluginNew_36", "bos-wf-formplugin");
				}
			}
		} else if ("only".equals(personScence)) {
			nextNodeInfo.put("personsecne", "nextNode");
			// 只存在一个下一步节点直接显示该节点名称
			if (dataItems != null && dataItems.size() == 1) {
				// A single next item names its node directly, whatever its type.
				HashMap<String, Object> dataItem = (HashMap<String, Object>) dataItems.get(0);
				nextNodeText = String.format(ResManager.loadKDString("指定[%s]参与人",
						"ApprovalPagePluginNew_38", "bos-wf-formplugin"), (String) dataItem.get("nextNodeText"));
			} else if (dataItems != null) {
				List<String> nextNode = new ArrayList<>(dataItems.size());
				for (Map<String, Object> dataItem : dataItems) {
					String nodeName = (String) dataItem.get("nextNodeText");
					String nodeType = (String) dataItem.get("nextNodeType");
					// With several items, only audit-type nodes that have a name count. Exactly
					// one gives the named caption; zero, or more than one, gives the generic
					// caption.
					if (WfUtils.isAuditTypeNode(nodeType) && StringUtils.isNotEmpty(nodeName)) {
						nextNode.add(nodeName);
					}
				}
				if (nextNode.size() == 1) {
					nextNodeText = String.format(ResManager.loadKDString("指定[%s]参与人",
							"ApprovalPagePluginNew_38", "bos-wf-formplugin"),
							nextNode.get(0));
				} else {
					nextNodeText = ResManager.loadKDString("指定下一步节点参与人",
							"ApprovalPagePluginNew_35", "bos-wf-formplugin");
				}
			}
		}
		nextNodeInfo.put("nextnodetitle", nextNodeText);
		return nextNodeInfo;
	}

    /**
     * Opens the next-participant chooser for approve, or the reject page for reject and
     * forceReject; other decisions do nothing. combo_decision must hold a three-part value.
     */
    private void showChoosePage() {
        String checkedValue = (String) this.getModel().getValue("combo_decision");
        String auditType = checkedValue.split("_and_")[2].equals("null") ? null : checkedValue.split("_and_")[2];
        // With precomputation off, the list is expanded first, so that dataItems and
        // isshoworhidepariticipant match the decision before the checks below.
        if (!getConfig() && "approve".equals(auditType)) {
            clickToShowNextNode();
        }
        if ("approve".equals(auditType)) {
            // "false" under isshoworhidepariticipant means no next row offered an edit link, so
            // there is nobody to pick.
            if (Boolean.FALSE.toString().equals(this.getPageCache().get("isshoworhidepariticipant"))) {
                String tips = ResManager.loadKDString("当前节点不需要指定参与人。", "ApprovalPagePluginNew_40", "bos-wf-formplugin");
                this.getView().showTipNotification(tips);
                return;
            }
            Long processDefinitionId = WfUtils.normalizeId(this.getPageCache().get("processDefinitionId"));
            Long processInstanceId = WfUtils.normalizeId(this.getPageCache().get("processInstanceId"));
            String businessKey = this.getPageCache().get("businesskey");
            String businessNum = this.getPageCache().get("entitynumber");
            String taskDefinitionKey = this.getPageCache().get("taskdefinitionkey");
            String personScence = this.getPageCache().get("allowNextPersonScene");
            String personWay = this.getPageCache().get("allowNextPersonWayAssign");
            String nodeAssignValue = this.getPageCache().get("sceneNextNodeAssignValue");
            Map<String, String> nextNodeInfo = getNextNodeIfo(personScence, nodeAssignValue);
            if (nextNodeInfo.get("errorinfo") != null) {
                this.getView().showTipNotification(nextNodeInfo.get("errorinfo"));
                return;
            }
            ListShowParameter para = ShowFormHelper.createShowListForm("bos_user", true);
            //加载过滤条件
            QFilter qfilter = UserShowFormUtil.getUserFilterByCurUserType();
            // A null filter means the current user's type could not be determined, so the list is
            // not opened.
            if (qfilter == null) {
                this.getView().showTipNotification(ResManager.loadKDString("无法确定您的人员类型，请及时联系管理员处理。", "UserShowFormUtil_1", "bos-wf-formplugin"));
                return;
            }
            ListFilterParameter parameter = new ListFilterParameter();
            List<QFilter> qFilters = new ArrayList<>(1);
            qFilters.add(qfilter);
            parameter.setQFilters(qFilters);
            para.setListFilterParameter(parameter);
            para.setCaption(nextNodeInfo.get("nextnodetitle"));
            para.setShowTitle(false);
            para.setShowFrequent(true);
            para.setCustomParam("externalUserType", "all");
            para.setCustomParam("taskid", this.getPageCache().get("taskid"));
            para.setCustomParam("processdefinitionid", processDefinitionId);
            para.setCustomParam("processinstanceid", processInstanceId);
            para.setCustomParam("taskdefinitionkey", taskDefinitionKey);
            para.setCustomParam("personscence", nextNodeInfo.get("personsecne"));
            para.setCustomParam("personway", personWay);
            para.setCustomParam("nodeassignvalue", nextNodeInfo.get("selectnodes"));
            para.setCustomParam("formnum", businessNum);
            para.setCustomParam("formid", businessKey);
            para.setCustomParam("parentPageId", this.getPageCache().get("billPageId"));
            String auditNumber = checkedValue.split("_and_")[1].equals("null") ? null : checkedValue
                    .split("_and_")[1];
            // In the "only" scene, the participant info cached for this decision number is passed.
            // Other scenes send the clicked DecisionOption as JSON instead.
            if ("only".equals(personScence)) {
                String nextParticipantInfo = this.getPageCache().get("nextparticipantinfo" + auditNumber);
                para.setCustomParam("nextparticipantinfo", nextParticipantInfo);
            } else {
                DecisionOption decisionOption = getClickDecisionOption(auditNumber);
                if (null != decisionOption) {
                    para.setCustomParam("decisionoption", SerializationUtils.toJsonString(decisionOption));
                }
            }
            //决策自定义参与人缓存
            String decisionParticipantCache = this.getPageCache().get("decisionparticipant");
            Map<String, String> returnParticipantMap = new HashMap<>();
            if (decisionParticipantCache != null) {
                returnParticipantMap = SerializationUtils.fromJsonString(decisionParticipantCache, Map.class);
            }
            String auditNum = checkedValue.split("_and_")[1].equals("null") ? null : checkedValue.split("_and_")[1];
            String returnParticipant = null;
            // Participants saved earlier for this decision number are passed back, together with
            // the modified node ids and the show-all-nodes choice, so the chooser starts from the
            // user's last state.
            if (returnParticipantMap != null && returnParticipantMap.get(auditNum) != null) {
                returnParticipant = returnParticipantMap.get(auditNum);
            }
            para.setCustomParam("participantvariable", returnParticipant);
            para.setCustomParam("modifynodeids", this.getPageCache().get("modifynodeids"));
            //是否展示节点
            para.setCustomParam("checkbox_isshowallnode", this.getPageCache().get("checkbox_isshowallnode"));
            para.setMultiSelect(true);
            para.setFormId("wf_tasknodehandlerlistf7");
            // The result returns as returnPersonCallBack and is handled in modifyPersonCallBack.
            CloseCallBack callBack = new CloseCallBack(this, "returnPersonCallBack");
            para.setCloseCallBack(callBack);
            this.getView().showForm(para);
        } else if ("reject".equals(auditType) || "forceReject".equals(auditType)) {
            showApprovalPageReject(checkedValue);
        }
    }

    /**
     * 将选中人员转换为数组，无选中人员时返回null
     */
    private Object[] getSelectedPersonValuesFormat(List<Object> finalValues) {
        // Returns null for an empty list, otherwise an array copy in the same order.
        return 0 == finalValues.size() ? null : finalValues.toArray(new Object[finalValues.size()]);
    }

    /**
     * 显示bos_user
     *
     * @param isMultiSelect
     * @param closeCallBackName
     * @param caption
     */
    private void showBosUserForm(Boolean isMultiSelect, String closeCallBackName, String caption, String[] selectedPersonValues) {
        // Always delegates to the enabled-user variant.
        showEnableBosUserForm(isMultiSelect, closeCallBackName, caption, selectedPersonValues);
    }

    private void showEnableBosUserForm(Boolean isMultiSelect, String closeCallBackName, String caption, String[] selectedPersonValues) {
        ListShowParameter para = getBosUserFormParamter(isMultiSelect, closeCallBackName, caption, selectedPersonValues);
        List<QFilter> qFilter = new ArrayList<>();
        // Restricts the list to users whose enable field is '1'. The range helper may return no
        // filter parameter, and then none is set.
        qFilter.add(new QFilter("enable", "=", Character.valueOf('1')));//只能选择启用人员
        ListFilterParameter listFilterParameter = ParticipantRangeUtil.getListFilterParameter(qFilter);
        if (listFilterParameter != null) {
            para.setListFilterParameter(listFilterParameter);
        }
        showForm(para);
    }

    /**
     * 构建人员列表F7的显示参数。
     */
    public ListShowParameter getBosUserFormParamter(Boolean isMultiSelect, String closeCallBackName, String caption, String[] selectedPersonValues) {
        // Builds the normal participant-list parameters, with a callback to this plugin under
        // closeCallBackName, and switches the form to bos_listf7.
        CloseCallBack closeCallBack = new CloseCallBack(this, closeCallBackName);
        ListShowParameter para = ParticipantRangeUtil.getFormParameterForNormal(isMultiSelect, closeCallBack, caption, selectedPersonValues);
        para.setFormId("bos_listf7");
        return para;
    }

    /**
     * Opens wf_approvalpagereject with the reject targets cached for this decision number. It
     * passes the dataItems of "<auditNumber>pcMode", the row cached as "<auditNumber>_currentrow",
     * the process instance derived from that row, the auditNumber, and the cross-tenant flag
     * (false when absent). The pcMode entry must be cached.
     */
    private void showApprovalPageReject(String checkedValue) {
        String auditNumber = checkedValue.split("_and_")[1].equals("null") ? null : checkedValue
                .split("_and_")[1];
        Map<String, Object> nextUserTaskNodeMap = SerializationUtils.fromJsonString(
                this.getPageCache().get(auditNumber + "pcMode"), Map.class);
        List<Map<String, Object>> nextNodeDataList = (ArrayList<Map<String, Object>>) nextUserTaskNodeMap
                .get("dataItems");
        String nextNodeMapByReject = this.getPageCache().get(auditNumber + "_currentrow");
        //将json转化为Map
        Map<String, Object> nextNodeRejectMap = SerializationUtils.fromJsonString(nextNodeMapByReject,
                Map.class);
        Map<String, Object> params = new HashMap<>();
        params.put("nextNodeDataList", nextNodeDataList);
        params.put("processInstanceId", getProcessInstanceIdByNextNodeMap(nextNodeRejectMap, null));
        params.put("auditNumber", auditNumber);
        String isCrossTenant = this.getPageCache().get("isCrossTenant");
        params.put("isCrossTenant", WfUtils.isEmpty(isCrossTenant) ? Boolean.FALSE : Boolean.valueOf(isCrossTenant));
        params.put("nextNodeMapByReject", nextNodeMapByReject);
        this.showForm("wf_approvalpagereject", "wf_approvalpagereject",
                ResManager.loadKDString("请选择驳回至的节点", "ApprovalPagePluginNew_1", "bos-wf-formplugin"), params);
    }

    /**
     * Dispatches closed dialogs by action id. Null return data, as from a cancelled dialog, is
     * ignored for every id.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if (e.getReturnData() != null) {
            Object returnData = e.getReturnData();
            switch (e.getActionId()) {
                case "wf_approvalpagereject":
                    handleApprovalPageRejectCallback(returnData);
                    break;
                case "returnPersonCallBack":
                    modifyPersonCallBack(e);
                    break;
                case "showCirculationPage":
                    String ok = ResManager.loadKDString("传阅成功。", "AbstractFullApprovalPageUDPlugin_10", "bos-wf-formplugin");
                    this.getView().showSuccessNotification(ok);
                    break;
                case "showTransferPage":
                    setCloseTransferPageData(returnData);
                    break;
                case "showCoordinate":
                    setCloseCoordinatePageData(returnData);
                    break;
                case "tasktransfercallback":
                    taskTransferCallback(returnData);
                    break;
                case "WfSensitiveCallBackFlag":
                    // 确认是否批量审核敏感字段
                    boolean isConfirm = ApprovalPluginUtil.setCloseSensitiveFieldPageData(returnData, this.getPageCache());
                    if (isConfirm) {
                        // 继续审批
                        beforeShowSubmitApprovalFunc();
                    }
                    break;
                case "wfSubmitRemarkCallback":
                    handleSubmitRemarkOnNodeCallback(returnData);
                    break;
            }
        }
    }

    /**
     * Shows retmsg from the coordinate dialog. When is_taskcoordinate is true, the page also
     * closes or switches to view mode through showClosePage. Return data of any other type is
     * ignored.
     */
    private void setCloseCoordinatePageData(Object returnData) {
        if (returnData instanceof JSONObject) {
            JSONObject ret = (JSONObject) returnData;
            this.getView().showSuccessNotification(ret.getString("retmsg"));
            if (ret.getBoolean("is_taskcoordinate")) {
                showClosePage(ret.getString("retmsg"));
            }
        }
    }

    /**
     * Makes the chosen reject target the only row of the next-node entry and caches it as
     * "<auditNumber>_currentrow", so reopening the reject page starts from it.
     */
    private void handleApprovalPageRejectCallback(Object returnData) {
        if (returnData instanceof Map) {
            Map<String, Object> returnDataMap = (Map<String, Object>) returnData;
            Map<String, Object> nextNodeRejectMap = (Map<String, Object>) returnDataMap.get("nextNodeMapList");
            String auditNumber = (String) returnDataMap.get("auditNumber");
            List<Map<String, Object>> nextNodeMapList = new ArrayList<>();
            nextNodeMapList.add(nextNodeRejectMap);
            setEntryEntityForNextnode(nextNodeMapList, false);
            this.getPageCache().put(auditNumber + "_currentrow", SerializationUtils.toJsonString(nextNodeRejectMap));
        }
    }

    /**
     * Appends one map per non-blank id, holding the Long id and the user's locale name. Blank ids
     * are skipped, and a non-numeric id throws NumberFormatException.
     */
    private void getUserInfo(List<String> userIds, List<Map<String, Object>> returnDataList) {
        for (String userId : userIds) {
            if (StringUtils.isNotBlank(userId)) {
                Long formatUserId = Long.valueOf(userId);
                String userserName = WfUtils.findUserName(formatUserId).getLocaleValue();
                Map<String, Object> userInfo = new LinkedHashMap<>();
                userInfo.put("returnDataUserId", formatUserId);
                userInfo.put("returnDataUserName", userserName);
                returnDataList.add(userInfo);
            }
        }
    }

    /**
     * Applies the chooser result. The map holds selecteduser (node key to user ids), nodeinfomap,
     * modifynodeids, checkbox_isshowallnode and defaultuser, each wrapped in a map of lists. A
     * ListSelectedRowCollection result is ignored, and modifynodeids must be present.
     */
    private void modifyPersonCallBack(ClosedCallBackEvent e) {
        if ("returnPersonCallBack".equals(e.getActionId()) && e.getReturnData() != null
                && !(e.getReturnData() instanceof ListSelectedRowCollection)) {
            Map<String, Map<String, List<String>>> returnInfo = (Map<String, Map<String, List<String>>>) e
                    .getReturnData();
            Map<String, List<String>> selectRowInfo = returnInfo.get("selecteduser");
            Map<String, List<String>> nodeInfoMap = returnInfo.get("nodeinfomap");
            //仅修改节点信息。
            Map<String, List<String>> modifyNodeIdMap = returnInfo.get("modifynodeids");
            List<String> modifyNodeIdList = modifyNodeIdMap.get("modifynodeids");
            //是否展示节点
            Map<String, List<String>> isShowAllNodeMap = returnInfo.get("checkbox_isshowallnode");
            if (isShowAllNodeMap != null && isShowAllNodeMap.get("checkbox_isshowallnode") != null) {
                List<String> isShowAllNodeList = isShowAllNodeMap.get("checkbox_isshowallnode");
                if (!isShowAllNodeList.isEmpty()) {
                    this.getPageCache().put("checkbox_isshowallnode", isShowAllNodeList.get(0));
                }
            }
            // An empty modified-node list means nothing was changed, so the recall button is
            // hidden.
            if (modifyNodeIdList != null && modifyNodeIdList.size() == 0) {
                //取消recallmodify按钮的显示
                this.getView().setVisible(Boolean.FALSE, "btn_recallmodify");
            }
            this.getPageCache().put("modifynodeids", SerializationUtils.toJsonString(modifyNodeIdList));
            // Without selected users, only the modified-node ids and the show-all choice are
            // cached.
            if (selectRowInfo == null) {
                return;
            }
            List<Map<String, Object>> dataItems = (List<Map<String, Object>>) SerializationUtils.fromJsonString(this.getPageCache().get("dataItems"), List.class);
            int i = 0;
            for (Map<String, Object> dataItem : dataItems) {
                String nodeName = (String) dataItem.get("nextNodeValue");
                String personId = (String) dataItem.get("nextDealPersonValueSb");
                // Person ids inside a row are joined by the ideographic comma. Each row is rebuilt
                // from the chooser's users for its node when there are any, otherwise from the ids
                // stored in the row.
                String[] personIds = personId.split("、");
                // The row index is cached under selectPersonIndex just before the parent rebuilds
                // that row from returnDataList.
                this.getPageCache().put("selectPersonIndex", String.valueOf(i));
                List<Map<String, Object>> returnDataList = new ArrayList<>();
                boolean hasNodeInfo = false;
                //如果该节点用户做了相关的人员修改，则根据人员修改数据处理，以人员修改数据为主
                if (selectRowInfo != null && selectRowInfo.get(nodeName) != null) {
                    List<String> userIds = selectRowInfo.get(nodeName);
                    getUserInfo(userIds, returnDataList);
                    hasNodeInfo = true;
                } else if (nodeName != null) {
                    //使用原始参与人数据
                    List<String> userList = Arrays.asList(personIds);
                    getUserInfo(userList, returnDataList);
                    hasNodeInfo = true;
                }
                if (returnDataList != null && hasNodeInfo) {
                    List<Map<String, Object>> pageDataItems = super.setCloseModifyPageDataItems("entryentity_nextnode", "textfield_nextnodevalue", returnDataList);
                    // A row whose node is in the modified list is marked as assigned, and that
                    // node is taken out of the list. Any other row has the marker removed.
                    if (modifyNodeIdList != null && modifyNodeIdList.contains(nodeName)) {
                        modifyNodeIdList.remove(nodeName);
                        setyzd(true, pageDataItems, nodeName);
                    } else {
                        //原始数据不再添加已指定信息
                        setyzd(false, pageDataItems, nodeName);
                    }
                    // Both caches and the card entry are refreshed after every row, so the next
                    // iteration starts from the updated items.
                    setDataItems(pageDataItems);
                    setEntryEntityForNextnode(pageDataItems, false);
                }
                i++;
            }
            // finalUserInfo keeps nodes whose selection differs from the defaults, plus nodes that
            // have no defaults.
            if (selectRowInfo != null && selectRowInfo.size() > 0) {
                Map<String, List<String>> finalUserInfo = new LinkedHashMap<>();
                Map<String, List<String>> defaultUserInfo = returnInfo.get("defaultuser");
                List<Map<String, Object>> nextNodeDataList = new ArrayList<>();
                for (Map.Entry<String, List<String>> finalNode : selectRowInfo.entrySet()) {
                    String finalNodekey = finalNode.getKey();
                    List<String> tempUserList = finalNode.getValue();
                    //设置全部修改后的参与人员信息
                    if (defaultUserInfo == null || defaultUserInfo.get(finalNodekey) == null) {
                        finalUserInfo.put(finalNodekey, tempUserList);
                    } else {
                        List<String> defaultUserList = defaultUserInfo.get(finalNodekey);
                        if (defaultUserList != null) {
                            // A selection counts as changed when size, membership or order
                            // differs, or when both lists are empty. For example, default [1,2]
                            // and selection [2,1] have equal size and members, but equals fails on
                            // order, so the node is recorded.
                            if (defaultUserList.size() != tempUserList.size() ||
                                    !tempUserList.containsAll(defaultUserList) ||
                                    !defaultUserList.equals(tempUserList) || (defaultUserList.isEmpty() && tempUserList.isEmpty())) {
                                finalUserInfo.put(finalNodekey, tempUserList);
                            }
                        }
                    }
                    // Modified nodes with at least one user become rows of the selected-next-node
                    // entry. With none, that panel is hidden and its entry cleared.
                    if (modifyNodeIdList != null && modifyNodeIdList.contains(finalNodekey)) {
                        List<Map<String, Object>> returnDataList = new ArrayList<>();
                        getUserInfo(tempUserList, returnDataList);
                        if (!returnDataList.isEmpty()) {
                            Map<String, Object> nextNodeDataItems = super.setNextNodeDataItemsItems(returnDataList, finalNodekey, nodeInfoMap);
                            nextNodeDataList.add(nextNodeDataItems);
                        }
                    }
                }
                if (nextNodeDataList.size() > 0) {
                    setEntryEntityForSelNextnode(nextNodeDataList);
                } else {
                    //设置默认隐藏。
                    this.getView().setVisible(Boolean.FALSE, "flexpanelap20");
                    super.showClearEntryEntity(this.getModel(), "entryentity_selnextnode");
                }
                String decisionParticipantCache = this.getPageCache().get("decisionparticipant");
                Map<String, String> returnParticipantMap = new HashMap<>();
                if (decisionParticipantCache != null) {
                    returnParticipantMap = SerializationUtils.fromJsonString(decisionParticipantCache, Map.class);
                }
                String checkedValue = (String) this.getModel().getValue("combo_decision");
                // Changed participants are saved per decision number (segment 1) in
                // decisionparticipant and as participantvariable, and the recall button is shown.
                // With no changes, the decision's entry is dropped instead.
                if (finalUserInfo.size() > 0 && checkedValue != null) {
                    //放开recallmodify按钮的显示
                    this.getView().setVisible(Boolean.TRUE, "btn_recallmodify");
                    this.getPageCache().put("btn_recallmodify", String.valueOf(Boolean.TRUE));
                    String participantCache = SerializationUtils.toJsonString(finalUserInfo);
                    String auditType = checkedValue.split("_and_")[1].equals("null") ? null : checkedValue.split("_and_")[1];
                    returnParticipantMap.put(auditType, participantCache);
                    this.getPageCache().put("decisionparticipant", SerializationUtils.toJsonString(returnParticipantMap));
                    this.getPageCache().put("participantvariable", participantCache);
                } else if (checkedValue != null) {
                    //移除当前决策的自定义参与人。
                    String auditType = checkedValue.split("_and_")[1].equals("null") ? null : checkedValue.split("_and_")[1];
                    if (returnParticipantMap.get(auditType) != null) {
                        returnParticipantMap.remove(auditType);
                        this.getPageCache().put("decisionparticipant", SerializationUtils.toJsonString(returnParticipantMap));
                    }
                    this.getPageCache().remove("participantvariable");
                }
            }
            // Marks that the chooser has been used. The submit click passes this flag to the
            // next-step person check.
            this.getPageCache().put("WF_NEXT_STEP_NODES_PERSON_SELECT", "true");
        }
    }

    /**
     * Adds or removes the localized assigned suffix on nextNodeText. When isadd is true, the
     * suffix is appended once to the row whose nextNodeValue equals nodeName. When it is false,
     * the suffix is removed from that row, or from every row when nodeName is empty, as
     * showChangePersonRecall uses it. For example, "Audit" becomes "Audit" plus the suffix.
     */
    private void setyzd(Boolean isadd, List<Map<String, Object>> pageDataItems, String nodeName) {
        for (Map<String, Object> item : pageDataItems) {
            String nextNodeText = (String) item.get("nextNodeText");
            boolean isTargetNode = nodeName.equals(item.get("nextNodeValue"));
            boolean isResetAll = !isadd && StringUtils.isEmpty(nodeName);

            if (!isTargetNode && !isResetAll) continue;

            String yzd = ResManager.loadKDString("-已指定", "ApprovalPagePluginNew_46", "bos-wf-formplugin");

            // The indexOf check keeps the suffix from being appended twice when the same node is
            // chosen again.
            if (nextNodeText.indexOf(yzd) == -1 && isadd) {
                item.put("nextNodeText", nextNodeText + yzd);
                continue;
            }

            if (nextNodeText.indexOf(yzd) > -1 && !isadd) {
                item.put("nextNodeText", nextNodeText.replaceAll(yzd, ""));
            }
        }
    }

    /**
     * Keeps the two copies of the next-node items in step: dataItems, and the dataItems inside
     * "<auditNumber>pcMode". It uses the auditNumber cached by showNextNodePanel, and that pcMode
     * entry must already exist.
     */
    protected void setDataItems(List<Map<String, Object>> dataItems) {
        this.getPageCache().put("dataItems", SerializationUtils.toJsonString(dataItems));
        String auditNumber = this.getPageCache().get("auditNumber");
        Map nextUserTaskNodeMap = SerializationUtils.fromJsonString(this.getPageCache().get(auditNumber + "pcMode"), Map.class);
        nextUserTaskNodeMap.put("dataItems", dataItems);
        this.getPageCache().put(auditNumber + "pcMode", SerializationUtils.toJsonString(nextUserTaskNodeMap));
    }


    /**
     * A non-blank details string from the transfer dialog is shown as an error. Otherwise the
     * transfer succeeded and the page closes through showClosePage. A null map does nothing.
     */
    private void taskTransferCallback(Object returnData) {
        Map<String, String> returnInfo = (Map<String, String>) returnData;
        if (returnInfo != null) {
            String details = returnInfo.get("details");
            if (StringUtils.isNotBlank(details)) {
                this.getView().showErrorNotification(details);
            } else {
                String message = ResManager.loadKDString("转交成功。", "AbstractFullApprovalPageUDPlugin_11", "bos-wf-formplugin");
                showClosePage(message);
            }
        }
    }

    /**
     * Converts the selected user rows, adds avatars, and shows them in the transfer entry. Only
     * the first row is cached under setCloseTransferPageData, for showSubmitTransferFunc. A row
     * without an id receives the previous row's avatar, or null for the first row.
     */
    private void setCloseTransferPageData(Object returnData) {
        List<Map<String, Object>> returnDataList = this.getReturnDataFromBosUser(returnData, "showTransferPage");
        if (0 == returnDataList.size()) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("请选择%s人。", "ApprovalPagePluginNew_5", "bos-wf-formplugin"), WfConfigurationUtil.getTransferName()));
            return;
        }
        String avatar = null;
        Object userId = null;
        Map<String, Object> userInfos = null;
        for (Map<String, Object> returnDataMap : returnDataList) {
            userId = returnDataMap.get("returnDataUserId");
            if (WfUtils.isNotEmptyString(userId)) {
                userInfos = super.getTaskService().getUserInfosByUserId(Long.valueOf(userId.toString()));
                avatar = userInfos.get("avatar").toString();
            }
            returnDataMap.put("avatar", avatar);
        }
        setEntryEntityForTransfer(returnDataList);
        this.getPageCache().put("setCloseTransferPageData", SerializationUtils.toJsonString(returnDataList.get(0)));
    }

	

	/**
	 * Converts selected list rows into maps of returnDataUserId and returnDataUserName, loading
	 * each user by primary key. No rows, or more than 90 rows, gives an empty list, with a tip in
	 * the second case. returnData must be a ListSelectedRowCollection or null; null also gives an
	 * empty list.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected List<Map<String, Object>> getReturnDataFromBosUser(Object returnData, String showPageType) {
		// 以闭包方式打开节点 节点变更获取人员
		List<Map<String, Object>> returnDataList = new ArrayList<Map<String, Object>>();// 返回的结果集
		ListSelectedRowCollection collection	 = (ListSelectedRowCollection) returnData;
		if(null!=collection	) {
			int valueLength = collection.size();
			if(0==valueLength) {
				return returnDataList;
			} else if (valueLength > 90) {
				getView().showTipNotification(ResManager.loadKDString("当前设置参与人过多，不能超过90人，请重新设置。", "ApprovalPagePluginNew_30", "bos-wf-formplugin"));
				return returnDataList;
			}
			Object returnPkValue = null;
			Object returnName = null;
			Object returnId = null;
			Map<String, Object> returnDataMap = null;
			Map<String, Object> noRepeatMap = new HashMap<String, Object>();
			DynamicObject model = null;// 获取人名称
			List<String> returnDatas = new ArrayList<String>();
			List<Object> returnList = new ArrayList<Object>();
			MainEntityType dt = EntityMetadataCache.getDataEntityType("bos_user");
            for (ListSelectedRow selectedRow: collection) {//选择的行集合

                returnDataMap = new HashMap<String, Object>();
                returnPkValue = selectedRow.getPrimaryKeyValue();
                model = getModel().loadReferenceData(dt, returnPkValue);// 获取人名称
                returnId = model.get("id");

                returnList.add((Long) returnPkValue);

                // A row is kept only when its loaded id is present and differs from the id last
                // stored in noRepeatMap. An empty name becomes "".
                if (WfUtils.isNotEmptyString(returnId) && !noRepeatMap.containsValue(returnId)) {

                    noRepeatMap.put("returnDataUserId", returnId);

                    returnName = model.get("name");

                    returnDataMap.put("returnDataUserId", returnId);
                    
                    returnDataMap.put("returnDataUserName", WfUtils.isEmptyString(returnName) ? "" : returnName.toString());
                    returnDataList.add(returnDataMap);
                    
                    returnDatas.add(String.valueOf(returnPkValue));
                }
            }
            //修改和添加加签人
            if("showModifyPage".equals(showPageType)){
            	// For showModifyPage, the primary keys of all selected rows are also cached as the
            	// full person list.
            	setPageCacheForAllPersonList(returnList);
            	
            	String selectedPersonValueForCurrentString = getPageCache().get("selectedPersonValueForCurrent");
            	if (WfUtils.isNotEmpty(selectedPersonValueForCurrentString)) {
					List selectedPersonValueForCurrent = SerializationUtils.fromJsonString(selectedPersonValueForCurrentString, List.class);
					if (Arrays.equals(getSelectedPersonValuesFormat(selectedPersonValueForCurrent), returnDatas.toArray())) {
						return returnDataList;
					}
            	}
            	
            }
		}
		logger.info("returnDataList:" + returnDataList);
		return returnDataList;
	}
	
	/**
	 * 设置意见区域
	 */
	protected void showFeedbackInfo() {
		// Hides flexpanelap9 when the cached isTaskExist flag is not "true"; otherwise it reloads
		// the feedback list into its entry.
		boolean isTaskExist = Boolean.parseBoolean(super.getPageCache().get("isTaskExist"));
		
		if(!isTaskExist){
			getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap9"});
			return;
		}
		List<Map<String, Object>> feedbackInfos = super.getFeedbackInfo();
		setEntryEntityForFeedback(feedbackInfos);
	}
	
	/**
	 * Deletes the feedback of the selected row by its id and reloads the list. A row must be
	 * selected.
	 */
	protected void showFeedbackRecallFunc() {		
		DynamicObject object = getSelectRowData("entryentity_feedback");
		String feedbackId = (String) object.get("textfield_feedbackid");
		super.deleteFeedbackInfoById(feedbackId);
		this.showFeedbackInfo();
	}
	
	protected void showSubmitFeedbackFunc() {
		ILocaleString feedbackMsg= (ILocaleString)getModel().getValue("msg_feedback");
		// Blank or whitespace-only text is refused. After saving, the list reloads and the input
		// is cleared.
		if(WfUtils.isEmpty(feedbackMsg) || WfUtils.isEmpty(feedbackMsg.getLocaleValue().trim())){
			getView().showMessage(ResManager.loadKDString("请按要求填写“附加说明”。", "ApprovalPagePluginNew_6", "bos-wf-formplugin", new Object[0]));
			return;
		}
			
		super.saveFeedbackInfo(feedbackMsg);
		showFeedbackInfo();
		getModel().setValue("msg_feedback", null);
	}
	
	/**
	 * 撤回变更节点人及信息
	 */
	@SuppressWarnings("unchecked")
	protected void showChangePersonRecall() {
		
		// 撤回点变更
		String decisionParticipantCache = getPageCache().get("decisionparticipant");
		// Undoes the participant changes for the current decision. Its decisionparticipant entry
		// and participantvariable are removed, the next-node items are restored from
		// originalDatas, and the rows are rebuilt without the assigned marker. Finally the recall
		// button, the selected-node panel and entry, and the related cache keys are cleared.
		Map<String, String> returnParticipantMap = new HashMap<String, String>();
		if (decisionParticipantCache != null) {
			returnParticipantMap = (Map<String, String>) SerializationUtils.fromJsonString(decisionParticipantCache, Map.class);
			String checkedValue = (String) getModel().getValue("combo_decision");
			// 撤回节点ID
			String auditNum = checkedValue.split("_and_")[1].equals("null") ? null :checkedValue.split("_and_")[1];
			// 判断并移除变更参与人信息
			if(returnParticipantMap.get(auditNum) != null) {
				returnParticipantMap.remove(auditNum);
				getPageCache().put("decisionparticipant", SerializationUtils.toJsonString(returnParticipantMap));
				getPageCache().remove("participantvariable");
			}
		}
		
		// 原始数据(选中人)
		if(getPageCache().get("originalDatas") != null && getPageCache().get("dataItems") != null) {
			List<Map<String, Object>> originalDatas = (List<Map<String, Object>>)SerializationUtils.fromJsonString(getPageCache().get("originalDatas"), List.class);
			List<Map<String, Object>> dataItems = (List<Map<String, Object>>)SerializationUtils.fromJsonString(getPageCache().get("dataItems"), List.class);
			if(originalDatas != null && originalDatas.size() > 0 && dataItems != null) {
				for(Map<String, Object> originalMap : originalDatas) {
					for(Map.Entry<String, Object> originalInfo: originalMap.entrySet())
					{
						String originalTaskKey = originalInfo.getKey();
						Map<String, Object> selectData = (Map<String, Object>)originalInfo.getValue();
						// Each originalDatas map is keyed by node value. A matching item is
						// replaced in place through the list iterator, so the order of dataItems
						// is kept.
						ListIterator <Map<String, Object>> dataItemsIterator = dataItems.listIterator();
						while (dataItemsIterator.hasNext()) {
							Map<String, Object> dataItem = dataItemsIterator.next();
							String dataTaskKey = (String)dataItem.get("nextNodeValue");
							if (originalTaskKey != null && originalTaskKey.equals(dataTaskKey)) {
								dataItemsIterator.remove();
								dataItemsIterator.add(selectData);
							}
						}
					}
				}
			}
			if (dataItems != null) {
				int i = 0;
				for (Map<String, Object> dataItem : dataItems) {
					String personId = (String) dataItem.get("nextDealPersonValueSb");
					String nodeType = (String) dataItem.get("nextNodeType");
					String[] personIds = personId.split("、");
					getPageCache().put("selectPersonIndex", String.valueOf(i));
					List<Map<String, Object>> returnDataList = new ArrayList<Map<String, Object>>();
					List<String> userList = Arrays.asList(personIds);
					getUserInfo(userList, returnDataList);
					// Only audit-type nodes are rebuilt. As in modifyPersonCallBack,
					// selectPersonIndex is cached just before the parent call for the row.
					if (userList != null && returnDataList != null && nodeType != null && WfUtils.isAuditTypeNode(nodeType)) {
						List<Map<String, Object>> pageDataItems = super.setCloseModifyPageDataItems("entryentity_nextnode", "textfield_nextnodevalue",returnDataList);
						// An empty node name removes the assigned suffix from every row.
						setyzd(false,pageDataItems,"");
						setDataItems(pageDataItems);
						setEntryEntityForNextnode(pageDataItems,false);
					}
					i++;
				}
			} 
		}	
		getView().setVisible(Boolean.FALSE, new String[]{"btn_recallmodify"});
		getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap20"});
		super.showClearEntryEntity(this.getModel(), "entryentity_selnextnode");
		getPageCache().remove("btn_recallmodify");
		getPageCache().remove("modifynodeids");
		getPageCache().remove("checkbox_isshowallnode");
	}
	
	/**
	 * 提交审批中的返回事件消息
	 * @param messageBoxClosedEvent
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		
		// The parent handles the answer first. callBack_withdraw, from the message shown for a
		// task that is gone, always closes the page with closeType closeWin, whatever the answer.
		// Every other id acts only on Yes or OK.
		super.confirmCallBack(messageBoxClosedEvent);
		
		MessageBoxResult callBackResult = messageBoxClosedEvent.getResult();
		// 获取消息框标识
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// 打开撤回按钮时提示是否确认撤回
		if (callBackId.equals("callBack_withdraw")) {
			getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap"});
			getView().getFormShowParameter().setCustomParam("closeType", "closeWin");
			this.showClosePage(null);
			return;
		}
		// 根据返回结果进行相应处理
		Boolean callBackSure = MessageBoxResult.Yes == callBackResult ||  MessageBoxResult.OK == callBackResult;
		if (null != callBackSure && callBackSure) {
			switch (callBackId) {
			// The answer is cached under isSubmitWhenNoNextPerson as "true" before
			// showSubmitApprovalFunc runs again.
			case "isSubmitWhenNoNextPerson":
				getPageCache().put(callBackId, callBackSure.toString());
				this.showSubmitApprovalFunc();
				break;
			case "confirmCallBackIdForValidator":
				// A validator confirmation records "true" under confirmCallBackIdForValidator plus
				// the cached operation. It then resumes either the coordinate reply, when
				// reSubmitTaskcoordinate is "true" (which is then removed), or the approval
				// submit.
				String reSubmitTaskcoordinate = getPageCache().get("reSubmitTaskcoordinate");
				String operation = getPageCache().get("confirmCallBackIdForValidator");
				if (StringUtils.equals(reSubmitTaskcoordinate, "true")) {
					// 设置已点击标识
					getPageCache().put("confirmCallBackIdForValidator" + operation, String.valueOf(true));
					getPageCache().remove("reSubmitTaskcoordinate");
					this.showSubmitTaskCoordinate();
				} else {
					// 设置已点击标识
					getPageCache().put("confirmCallBackIdForValidator" + operation, String.valueOf(true));
					this.showSubmitApprovalFunc();
				}
				break;
			case "callBack_isContainUndoCoordinate":
				this.showSubmitApprovalFunc();
				break;	
			case "tranDeleTaskRecall":// 任务转交撤回
				showTaskTransfer();
				break;
			case "cooDeleTaskRecall":// 协同处理撤回
				showCoordinatePage();
				break;
			case "submitDeleTaskRecall":// 提交审批撤回
				// After the delegate-recall confirmation, the undone-coordinate question is
				// skipped.
				this.beforeShowSubmitApprovalFunc(false);
				break;
			case "usertaskTranDeleTaskRecall":// 转交提交撤回
				this.showSubmitTransferFunc();
				break;
			case "CALLBACK_NEXT_STEP_PERSON_CONF":
				this.clickBtnSubmitApproval();
				break;
			default:
				break;
			}
		} else {
			return;
		}
	}
	
	/**
	 * Rewrites entryentity_nextnode from entryData and caches entryData as dataItems. An empty
	 * list gives one row: blank when isEmpty is true, otherwise the to-do text with the question
	 * icon. Otherwise each row gets avatars, node and person text, and the values getNextNodeId
	 * reads, and isshoworhidepariticipant records whether any approve row offers an edit link.
	 */
	protected void setEntryEntityForNextnode(List<Map<String, Object>> entryData, boolean isEmpty) {
		IDataModel model = getModel();
		String entryName = "entryentity_nextnode";
		super.showClearEntryEntity(model, entryName);
		int i = 0;
		Boolean isShowPicturefieldNextnode = Boolean.FALSE;
		Boolean isShowImageapQuestion = Boolean.FALSE;
		String showText = null;
		CardEntry cardEntry = this.getView().getControl("entryentity_nextnode");
		// isShowHref is false when showTaskDeal hid the chooser, and then no row gets an edit
		// link.
		boolean isShowHref = Boolean.parseBoolean(getPageCache().get("isShowHref"));

		String auditType = null;

		if (entryData == null || 0 >= entryData.size()) {
			model.batchCreateNewEntryRow(entryName, 1);
			if(isEmpty) {
				isShowImageapQuestion = Boolean.FALSE;
				showText = " ";
				isShowHref = false;
			}else {
				isShowImageapQuestion = Boolean.TRUE;
				showText = WFMultiLangConstants.getToDoTextName();
			}
			
			model.setValue("textfield_nextnode_node", showText, i);
			// 控制前端按钮显示
			ApprovalPluginUtil.setControlVisibleForCardEntry(getView(),
					"entryentity_nextnode", isShowHref,
					"rejectstatus");
			ApprovalPluginUtil.setControlVisibleForCardEntry(getView(),
					"entryentity_nextnode",
					isShowPicturefieldNextnode,
					"cardentryflexpanelap12");
			ApprovalPluginUtil.setControlVisibleForCardEntry(getView(),
					"entryentity_nextnode",
					isShowPicturefieldNextnode,
					"cardentryflexpanelap14");
			ApprovalPluginUtil
					.setControlVisibleForCardEntry(
							getView(),
							"entryentity_nextnode",
							isShowImageapQuestion, "imageap_question");
		} else {
			Object checkedValueObj = getModel().getValue("combo_decision");
			if (WfUtils.isNotEmptyString(checkedValueObj)) {
				String checkedValue = checkedValueObj.toString();
				auditType = checkedValue.split("_and_")[2].equals("null") ? null :checkedValue.split("_and_")[2];
			}
			AllowNextPersonSettingModel allowNextPersonSettingModel = null;
			if ("approve".equals(auditType)) {
				UserTask elements = (UserTask) this.getAuditTaskElements();
				if(null != elements) {
					allowNextPersonSettingModel = elements.getAllowNextPersonSettingModel();
				}
			}
			
			model.batchCreateNewEntryRow(entryName, entryData.size());
			boolean isShowHrefFinal = false;
			List<Boolean> isShowEditButton = new ArrayList<Boolean>(entryData.size());
			for (Map<String, Object> data : entryData) {
				// 获取选择处理人编辑按钮是否显示，重写isShowHref变量可以理解成选择处理人编辑按钮的显示隐藏
				isShowHrefFinal = isShowHref;
				// Avatars show for every row except autoNode rows and EndNoneEvent rows.
				if(!("autoNode".equals(data.get("nextNodeValue"))) && !"EndNoneEvent".equals(String.valueOf(data.get("nextNodeType")))) {
					isShowPicturefieldNextnode = Boolean.TRUE;
				}else {
					isShowPicturefieldNextnode = Boolean.FALSE;
				}
				// User任务节点并且是提交操作
				Object nodeType = data.get("nextNodeType");

				// For approve, a row's edit link needs isShowHref, an audit-type node and a node
				// that is not a join node. NODE_ADDITIONALS types in the assign scene force it on
				// and show the chooser icon. Finally isAllowNextPerson applies the node's setting,
				// given whether the row has participants.
				if ("approve".equals(auditType)) {
					if(isShowHrefFinal) {
						if(WfUtils.isEmptyString(nodeType) || !WfUtils.isAuditTypeNode(nodeType.toString())) {
							isShowHrefFinal = false;
						}
					}
					Object joinNode =  data.get("isJoinNode");
					if (isShowHrefFinal && joinNode != null && (boolean)joinNode) {
						isShowHrefFinal = false;
					}
					// 获取userTask配置的下一节点处理人、节点值是否为空，以此来判断是否可以选择下一审批人
					String assignScene = getPageCache().get("allowNextPersonScene");
					if (NODE_ADDITIONALS.contains(nodeType) && "assign".equalsIgnoreCase(assignScene)) {
						isShowHrefFinal = true;
						this.getView().setVisible(true, new String[] { "imageap_showchoosepage" });
					}
					// 如果有配置，根据配置去确定是否可选
					if (isShowHrefFinal) {
						isShowHrefFinal = isAllowNextPerson(allowNextPersonSettingModel,
									WfUtils.isEmptyString(data.get("nextDealPersonValueSb")));
					}
					isShowEditButton.add(isShowHrefFinal);
				}
				
				// 设置是否显示配置可选审批的节点设置
				if("EndNoneEvent".equals(nodeType)){
					// EndNoneEvent rows skip setAvatarView, and both avatar panels get the row
					// flag, which is false for them.
					ApprovalPluginUtil
					.setControlVisibleForCardEntry(
							getView(),
							"entryentity_nextnode",
							isShowPicturefieldNextnode, "cardentryflexpanelap12");
					ApprovalPluginUtil
					.setControlVisibleForCardEntry(
							getView(),
							"entryentity_nextnode",
							isShowPicturefieldNextnode, "cardentryflexpanelap14");
				}else{
					
					this.setAvatarView(i, data, model, cardEntry, isShowPicturefieldNextnode,
							"picturefield_nextnode","cardentryflexpanelap14","cardentryflexpanelap12");
				}
				
				if (StringUtils.isNotBlank(data.get("nextNodeText"))) {
					model.setValue("textfield_nextnode_node", data.get("nextNodeText"), i);
				}
				setNodePersonText(i, data, model, cardEntry, "textfield_nextnode_person");
				if (StringUtils.isNotBlank(data.get("nextNodeText")) && StringUtils.isNotBlank(data.get("nextDealPersonText"))) {
					model.setValue("textfield_nextnode_concat", "-", i);
				}
				// textfield_nextnodevalue holds the row's participant value, and
				// textfield_nextnodevalue_c holds its node value.
				model.setValue("textfield_nextnodevalue", data.get("nextDealPersonValue"), i);
				model.setValue("textfield_nextnodevalue_c", data.get("nextNodeValue"), i);
				
				cardEntry.setChildVisible(isShowImageapQuestion, i,
						new String[] { "imageap_question" });
				// The reject-status link shows on a row only for reject and forceReject decisions,
				// and only when isShowHref is true.
				if ("reject".equals(auditType) || "forceReject".equals(auditType)) {
					if (isShowHref) {
						cardEntry.setChildVisible(true, i,
								new String[] { "rejectstatus" });
					} else {
						cardEntry.setChildVisible(false, i,
								new String[] { "rejectstatus" });
					}
				} else {
					cardEntry.setChildVisible(false, i,
							new String[] { "rejectstatus" });
				}

				i++;
			}
			// 设置隐藏请选择额按钮是否显示
			if (isShowEditButton.contains(Boolean.TRUE)) {
				getPageCache().put("isshoworhidepariticipant", String.valueOf(Boolean.TRUE));
			} else {
				getPageCache().put("isshoworhidepariticipant", String.valueOf(Boolean.FALSE));
			}
		}
		// 缓存下一节点数据
		getPageCache().put("dataItems", SerializationUtils.toJsonString(entryData));
		// For reject decisions, card clicks follow isShowHref. Approve decisions set
		// cardEntryClick in propertyChanged instead.
		if ("reject".equals(auditType) || "forceReject".equals(auditType)) {
			getPageCache().put("cardEntryClick", isShowHref ? "true" : "false");
		}
	}
	
	/**
	 * 填充已选中的节点信息到页面
	 */
	protected void setEntryEntityForSelNextnode(List<Map<String, Object>> entryData) {
		// Shows flexpanelap20 and rewrites entryentity_selnextnode with the customised nodes;
		// avatars always show here. A null or empty list leaves the entry cleared but the panel
		// visible.
		IDataModel model = getModel();
		getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap20"});
		int i = 0;
		super.showClearEntryEntity(model, "entryentity_selnextnode");
		CardEntry cardEntry = this.getView().getControl("entryentity_selnextnode");
		if (entryData != null && 0 < entryData.size()) {
			model.batchCreateNewEntryRow("entryentity_selnextnode", entryData.size());
			for (Map<String, Object> data : entryData) {
				this.setAvatarView(i, data, model, cardEntry, true, "picturefield_selnextnode",
						"cardentryflexpanelap17","cardentryflexpanelap16");
				if (StringUtils.isNotBlank(data.get("nextNodeText"))) {
						model.setValue("selnextnode_node", data.get("nextNodeText"), i);
				}
				setNodePersonText(i, data, model, cardEntry, "selnextnode_person");
				i++;
			}
		}
	}
	
	/**
	 * More than one avatar fills picfield1 to picfield4, hides the unused slots and shows the
	 * multi panel; two avatars, for example, set picfield1 and picfield2 and hide picfield3 and
	 * picfield4. Beyond four, only the first four show. One or no avatar uses the single field,
	 * which is filled only when there is one. data must contain an avatar list.
	 */
	@SuppressWarnings("unchecked")
	private void setAvatarView(int i, Map<String, Object> data, IDataModel model, CardEntry cardEntry, Boolean isShowPicturefieldNextnode, String picfield, String multiPicfield, String singlePicfield) {
		List<String> avatarList = (List<String>) data.get("avatar");
		if(avatarList.size() > 1) {
			for(int j = 1; j < 5; j++) {
				if(j <= avatarList.size()) {
					model.setValue(picfield + j, avatarList.get(j - 1), i);
				} else {
					cardEntry.setChildVisible(false, i, new String[] { picfield + j });
				}
			}
			cardEntry.setChildVisible(false, i, new String[] { singlePicfield });
			cardEntry.setChildVisible(isShowPicturefieldNextnode, i, new String[] { multiPicfield });
		} else {
			if(avatarList.size() == 1) {
				model.setValue(picfield, avatarList.get(0), i);
			}
			cardEntry.setChildVisible(isShowPicturefieldNextnode, i, new String[] { singlePicfield });
			cardEntry.setChildVisible(isShowPicturefieldNextnode, i, new String[] { picfield });
			cardEntry.setChildVisible(false, i, new String[] { multiPicfield });
		}
	}
	
	/**
	 * @param i
	 *            行号
	 * @param data
	 *            单个处理人的根据节点和处理人进行分组的数据
	 * @param model
	 *            数据层代理
	 * @param cardEntry
	 *            控件
	 * @param field
	 *            字段名称
	 * @desc 拓展支持userTask节点默认处理人为空时的默认参与人赋值，只要是userTask节点必须显示为有办理人
	 */
	private void setNodePersonText(int i, Map<String, Object> data, IDataModel model, CardEntry cardEntry,
			String field) {
		// Writes the row's participant text through getRealValue. Without text, EndNoneEvent and
		// CallActivity hide the field, the three SSC types get an empty value, and other types get
		// a no-participant label. In all those cases the row's field is greyed with font colour
		// #ccc.
		if (!ObjectUtils.isEmpty(data.get("nextDealPersonText"))) {
			String userName = "";
			String nextdealPersonText = data.get("nextDealPersonText").toString();
			if (StringUtils.isNotBlank(nextdealPersonText)) {
				userName = (String) super.getRealValue(nextdealPersonText);
			}
			model.setValue(field, userName, i);
		} else {
			Object nodeTypeObj = data.get("nextNodeType");
			String nodeType = nodeTypeObj != null ? nodeTypeObj.toString() : "";
			// 结束节点、发起子流程节点、图片上传、SSC审批，默认为空
			if ("EndNoneEvent".equals(nodeType)
					|| "CallActivity".equals(nodeType)) {
				this.getView().setVisible(Boolean.FALSE, new String[] { field });
			} else if ("SSCImageUploadNew".equals(nodeType)
					|| "SSCApprove".equals(nodeType)
					|| "SSCImageUpload".equals(nodeType)) {
				model.setValue(field, "", i);
			} else {
				model.setValue(field, ResManager.loadKDString("暂无参与人", "ApprovalParticipantChoosePlugin_20", "bos-wf-formplugin", new Object[0]), i);
			}
			Map<String, Object> map_textfield = new HashMap<String, Object>();
			Map<String, Object> prop_textfield = new HashMap<String, Object>();
			prop_textfield.put("fc", "#ccc");
			map_textfield.put(field, prop_textfield);
			cardEntry.setCustomProperties(cardEntry.getKey(), i, map_textfield);
		}
	}

    /**
     * Rewrites the feedback entry. Rows created by the current user get textfield_isshowrecall
     * "1", all others "0". The entry shows only when there is data, and the no-message panel only
     * when it is empty and the page is view-only. entryData must not be null.
     */
    private void setEntryEntityForFeedback(List<Map<String, Object>> entryData) {
        IDataModel model = this.getModel();
        String entryName = "entryentity_feedback";
        super.showClearEntryEntity(model, entryName);

        int i = 0;
        String userid;
        Boolean onlyView = Boolean.parseBoolean(this.getPageCache().get("onlyView")); // 是否仅可看

        Boolean isShowFeedBack = Boolean.FALSE;
        if (0 < entryData.size()) {
            isShowFeedBack = Boolean.TRUE;
            Date createdate = null;
            userid = RequestContext.get().getUserId();
            model.batchCreateNewEntryRow(entryName, entryData.size());
            for (Map<String, Object> data : entryData) {
                createdate = (Date)data.get("createdate");
                if (null != createdate) {
                    model.setValue("textfield_feedbacktime", createdate, i);
                }

                model.setValue("picturefield_feedback", (String)data.get("avatar"), i);
                model.setValue("textfield_feedbackname", (String)data.get("username"), i);
                model.setValue("textfield_feedbackcontent", ((ILocaleString)data.get("feedbackmsg")).toString(), i);
                model.setValue("textfield_feedbackid", data.get("id"), i);

                // The creator id is compared as a string with the current user id, so every row
                // must carry a creatorid.
                if (userid.equals(data.get("creatorid").toString())) {
                    model.setValue("textfield_isshowrecall", "1", i); // 是否显示撤回
                } else {
                    model.setValue("textfield_isshowrecall", "0", i); // 是否显示撤回
                }
                i++;
            }
        }

        this.getView().setVisible(isShowFeedBack, new String[] {entryName});
        this.getView().setVisible(!isShowFeedBack && onlyView, new String[] {"flexpanelap_feedbacknomsg"});
    }

    /**
     * Rewrites the transfer entry with avatar, id and name per selected user. An empty list leaves
     * it cleared.
     */
    private void setEntryEntityForTransfer(List<Map<String, Object>> entryData) {
        IDataModel model = this.getModel();
        String entryName = "entryentity_transfer";
        super.showClearEntryEntity(model, entryName);

        int i = 0;
        if (0 < entryData.size()) {
            model.batchCreateNewEntryRow(entryName, entryData.size());
            for (Map<String, Object> data : entryData) {
                model.setValue("picturefield_transfer", data.get("avatar"), i);
                model.setValue("textfield_transferid", data.get("returnDataUserId"), i);
                model.setValue("textfield_transfername", data.get("returnDataUserName"), i);
                i++;
            }
        }
    }

    /**
     * 显示任务协办人意见
     */
    private void setEntryEntityForTaskCoordinate(List<IdentityLinkEntity> identityLinkEntities) {
        // Fills the coordinate card with one row per identity link: avatar and node-person text,
        // using the usernameformatter from wf_participant when present. The first link's transfer
        // opinion and the joined owner names fill the opinion labels. The coordinate message,
        // signature panel and attachments are loaded too, and the names are cached as
        // taskCoordinateOwnerName.
        IDataModel model = this.getModel();
        String entryName = "entryent_taskcoordinate";
        super.showClearEntryEntity(model, entryName);

        int i = 0;
        if (null != identityLinkEntities && !identityLinkEntities.isEmpty()) {

            model.batchCreateNewEntryRow(entryName, identityLinkEntities.size());
            Object userName = null; // 协办人名称
            StringBuilder nameSb = new StringBuilder();
            FlowElement element = this.getAuditTaskElements();
            String nodeName = ((UserTask)element).getName();
            for (IdentityLinkEntity data : identityLinkEntities) {
                Map userInfo = super.getTaskService().getUserInfosByUserId(data.getOwnerId());
                String contxtPath = UrlService.getDomainContextUrl();
                userName = userInfo.get("username");

                // A link owned by the administrator id gets a fixed icon and a participant name
                // from ParticipantHelper for its row. The system-automatic label is used in the
                // joined owner names instead.
                if (WfConstanst.ADMIN.equals(data.getOwnerId())) {
                    model.setValue("pic_taskcoordinate", contxtPath + "/icons/pc/other/xieban.png", i); // 协办头像
                    userName = ParticipantHelper.getUserName(element, data.getTaskId());
                    setTextCoordinateMessage(model, nodeName, userName, i);
                    userName = ResManager.loadKDString("系统自动","AbstractFullApprovalPageUDPlugin_13", "bos-wf-formplugin", new Object[0]);
                } else {
                    String avatar = (String)userInfo.get("avatar");
                    if (WfUtils.isEmpty(avatar)) {
                        avatar = contxtPath + "/images/pc/emotion/default_person_82_82.png"; // 默认头像
                    }
                    model.setValue("pic_taskcoordinate", avatar, i); // 协办头像

                    QFilter filter1 = new QFilter("taskid", "=", data.getTaskId());
                    QFilter filter2 = new QFilter("userid", "=", data.getOwnerId());
                    QFilter[] filters = new QFilter[] {filter1, filter2};
                    DynamicObject identityLink = QueryServiceHelper.queryOne("wf_participant", "usernameformatter", filters);
                    String userNameFormatter = null != identityLink ? (String)identityLink.get("usernameformatter") : null;
                    if (WfUtils.isNotEmpty(userNameFormatter)) {
                        setTextCoordinateMessage(model, nodeName, userNameFormatter, i);
                    } else {
                        setTextCoordinateMessage(model, nodeName, userName, i);
                    }
                }
                // Names are joined with commas, and the trailing comma is cut before display and
                // caching; "A,B," becomes "A,B".
                nameSb.append(userName).append(',');
                i++;
            }

            // 显示协办意见
            ResManager.loadKDString("协办", "AbstractFullApprovalPageUDPlugin_7", "bos-wf-formplugin", new Object[0]);
            if (WfUtils.isNotEmpty(identityLinkEntities.get(0).getTransferOpinion())) {
                String opinion = WfUtils.getLocaleValue((identityLinkEntities.get(0)).getTransferOpinion());
                String typeNamer = ResManager.loadKDString("协办人：", "ApprovalPagePluginNew_58", "bos-wf-formplugin", new Object[0]);
                String typeOpinion= ResManager.loadKDString("协办内容：", "ApprovalPagePluginNew_57", "bos-wf-formplugin", new Object[0]);
                this.getModel().setValue("labelap_opopinion1", typeOpinion + opinion);
                ((Label)this.getControl("labelap_opperson1")).setText(typeNamer + nameSb.substring(0, nameSb.length() - 1));
            }

            // 业务设置协办信息
            String coordinateMsg = CoordinateRecordUtil.getCoordinateMsg(this.getPageCache().get("taskid"), RequestContext.get().getUserId(), "coordinate");
            if (coordinateMsg != null) {
                model.setValue("msg_taskcoordinate", coordinateMsg);
            }

            // 签字
            ApprovalPluginUtil.initSignatureFP(this.getView(), "flexpanelap_signature_crd", "signaturefield_crd");
            // Attachments go to row 0 only.
            Object[] attIds = CoordinateRecordUtil.getCoordinateAttachments(this.getPageCache().get("taskid"), RequestContext.get().getUserId());
            if (attIds != null) {
                model.setValue("attachment_taskcoordinate", attIds, 0);
            }

            if (0 != nameSb.length()) {
                this.getPageCache().put("taskCoordinateOwnerName", nameSb.substring(0, nameSb.length() - 1));
            }
        }
    }

    /**
     * Submits the coordinate reply after required-field validation. It checks that the task and
     * its coordinate record still exist, that the task is not suspended, that an opinion was
     * entered and that any forced signature is present. Success closes the page or switches it to
     * view mode.
     */
    private void showSubmitTaskCoordinate() {
        boolean requiredValidatorSuccess = ApprovalPluginUtil.isRequiredValidatorSuccess(this.getView(), null);
        if (!requiredValidatorSuccess) {
            return;
        }
        String taskid = this.getPageCache().get("taskid");
        boolean exists = WfBOUtil.existByORM("wf_task", taskid);
        if (!exists) {
            this.getView().showTipNotification(ResManager.loadKDString("当前任务不存在，可能已被处理。", "ApprovalPagePluginNew_18", "bos-wf-formplugin", new Object[0]));
            return;
        }
        exists = CoordinateRecordUtil.coordinateRecoredIsExist(Long.parseLong(taskid));
        if (!exists) {
            this.getView().showTipNotification(ResManager.loadKDString("当前任务不存在，可能已被处理。", "ApprovalPagePluginNew_18", "bos-wf-formplugin", new Object[0]));
            return;
        }

        if (TaskUtils.isTaskSuspended(Long.valueOf(taskid).longValue())) {
            this.getView().showErrorNotification(ResManager.loadKDString("该任务为挂起状态，不能提交，请稍后再试或联系管理员解决。", "ApprovalPagePluginNew_25", "bos-wf-formplugin", new Object[0]));
            return;
        }

        ILocaleString taskCoordinateOpinion = (ILocaleString)this.getModel().getValue("msg_taskcoordinate");
        if (WfUtils.isEmpty(taskCoordinateOpinion)) {
            this.getView().showTipNotification(WFMultiLangConstants.getTaskCoordinateMsgName());
            return;
        }

        // 验证强制签字
        boolean b = ApprovalPluginUtil.checkForceSignature(this.getView(), "signaturefield_crd");
        // A true result from the signature check stops the submit.
        if (b) {
            return;
        }

        Boolean isSuccess = super.showSubmitTaskCoordinate(taskid, taskCoordinateOpinion, "attachment_taskcoordinate");
        if (isSuccess) {
            showClosePage(getTaskCoordinaterpSucMsg());
        }
    }

    /**
     * Loads a tab's content only on its first selection, then caches the tab key as "true".
     * Approval record and, when enabled, feedback are the lazily loaded tabs; any other tab is
     * only marked. The account must be enabled, and the archive route is injected first.
     */
    @Override
    public void tabSelected(TabSelectEvent evt) {
        boolean userEnable = UserServiceHelper.isUserEnable(Long.parseLong(RequestContext.get().getUserId()));
        if (!userEnable) {
            this.getView().showTipNotification(ResManager.loadKDString("您的账号已被禁用，不能操作。", "ApprovalPluginNew_56", "bos-wf-formplugin", new Object[0]));
            return;
        }

        ArchiveFormService.create().injectArchiveRouteInfo(this.getView());

        String key = evt.getTabKey();
        if (null == this.getPageCache().get(key)) {
            switch(key) {
                case "tabpageap_approvalrecord":
                    super.showApprovalRecord(ISPCSHOWVALUE, Boolean.FALSE, super.isHideYzj(), Boolean.FALSE); // 获取审批记录
                    break;
                case "tabpageap_feedback":
                    if (WfConfigurationUtil.getShowTabFeedback()) {
                        showFeedbackInfo(); // 获取反馈信息
                    }
                    break;
                default:
                    break;
            }
            this.getPageCache().put(key, "true");
        }
    }

    /**
     * Polls after a submit started through showClosePageForView. Once a task id is cached and the
     * user can no longer operate the task, the bar stops and the cached success message (or a
     * default) is shown. The page is then rebuilt as a read-only handled task: onlyView, loadAgain
     * and notClose are set, type becomes handled unless it is dynApply, and the model data is
     * recreated.
     */
    @Override
    public void onProgress(ProgressEvent evt) {
        String taskId = this.getPageCache().get("taskid");
        if (WfUtils.isNotEmpty(taskId) && !super.canDoOperation("wf_participant", false)) {
            ProgressBar progressBar = (ProgressBar)this.getView().getControl("progressbarap");
            if (null != progressBar) {
                progressBar.stop();
            }
            String message = this.getPageCache().get("successMsg");
            if (WfUtils.isEmpty(message)) {
                message = ResManager.loadKDString("操作成功。", "ApprovalPagePluginNew_24", "bos-wf-formplugin", new Object[0]);
            }
            this.getView().showSuccessNotification(message);
            FormShowParameter parameter = this.getView().getFormShowParameter();
            parameter.setCustomParam("onlyView", Boolean.TRUE);
            parameter.setCustomParam("loadAgain", "true");
            parameter.setCustomParam("notClose", "true");
            if (!"dynApply".equals(parameter.getCustomParam("type"))) {
                parameter.setCustomParam("type", "handled");
            }
            this.getModel().createNewData();
            this.getView().updateView();
        }
    }

    /**
     * Stores the message for onProgress and starts the progress bar instead of closing the page.
     */
    private void showClosePageForView(String message) {
        this.getPageCache().put("successMsg", message);
        this.getView().setVisible(Boolean.TRUE, new String[] {"progressbarap"});
        ProgressBar progressBar = (ProgressBar)this.getView().getControl("progressbarap");
        if (null != progressBar) {
            progressBar.start();
        }
    }

    /**
     * Builds the submit payload from the approval opinion, the subscribe flag, the page id, the
     * decision and the cached dataItems, adds whether the opinion is mandatory, and submits
     * through the parent. Success closes the page through showAfterSubmitClosePage.
     */
    private void doSubmit() {
        ILocaleString approvalMsg = (ILocaleString)this.getModel().getValue("msg_approval"); // 审批意见
        Boolean isBackToBackVote = Boolean.parseBoolean(this.getPageCache().get("isBackToBackVote")); // 是否背靠背表决
        Boolean isYunzhijiaTask = Boolean.parseBoolean(this.getPageCache().get("isYunzhijiaTask")); // 是否Yunzhijia任务

        boolean subscribeSign = false;
        // subscribe is read only for tasks cached as isYunzhijiaTask that are not back-to-back
        // votes; otherwise false is sent.
        if (!isBackToBackVote && isYunzhijiaTask) {
            subscribeSign = (Boolean)this.getModel().getValue("subscribe");
        }
        String checkedValue = (String)this.getModel().getValue("combo_decision");

        // Required-field validation also receives the decision, and a failure stops the submit
        // before any payload is built.
        boolean requiredValidatorSuccess = ApprovalPluginUtil.isRequiredValidatorSuccess(this.getView(), checkedValue);
        if (!requiredValidatorSuccess) {
            return;
        }

        JSONObject arg = super.showSubmitApprovalData(approvalMsg, subscribeSign, this.getView().getPageId(), checkedValue, this.getPageCache().get("dataItems"));
        arg.put("mustInputForApprovalMsg", ApprovalPluginUtil.isMustInputForApprovalMsg(this.getView(), "msg_approval"));
        Boolean isSubmitSuccess = super.submitData(arg);
        if (isSubmitSuccess) {
            showAfterSubmitClosePage(ResManager.loadKDString("操作成功。", "ApprovalPagePluginNew_24", "bos-wf-formplugin", new Object[0]));
        }
    }

    /**
     * 根据节点元素获取审批动作选项.
     *
     * @param element
     *            节点元素
     * @return List<DecisionOption>
     *         审批动作选项
     */
    @Override
    @Deprecated
    public List<DecisionOption> getDecisionOptions(FlowElement element) {
        // Kept only as a deprecated pass-through to the parent.
        return super.getDecisionOptions(element);
    }

    /**
     * 显示流转记录
     */
    protected void showCirculateLog() {
        // Opens the circulation log form for the cached task; taskid must be a parsable number.
        String taskId = this.getPageCache().get("taskid");
        FormShowParameter para = WorkflowTCDataPluginUtil.getCirculateLogParameter(Long.valueOf(taskId));
        this.getView().showForm(para);
    }

    /**
     * A BeforeSubmitCustomEventArgsClosedCallBack event that asks to submit calls doSubmit
     * directly. All other events are ignored.
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        if (e instanceof BeforeSubmitCustomEventArgsClosedCallBack) {
            BeforeSubmitCustomEventArgsClosedCallBack event = (BeforeSubmitCustomEventArgsClosedCallBack)e;
            if (event.isDoSubmitTask()) {
                doSubmit();
            }
        }
    }

    /**
     * Fills the three text parts of coordinate row i: node, separator and person.
     */
    public void setTextCoordinateMessage(IDataModel model, String nodeName, Object userName, int i) {
        model.setValue("textfield_coordinate_node", nodeName, i);
        model.setValue("textfield_coordinate_con", "-", i);
        model.setValue("textfield_coordinate_pers", userName, i);
    }

}
