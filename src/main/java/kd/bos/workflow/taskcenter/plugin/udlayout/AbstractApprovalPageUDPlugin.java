/*
 * Drives the workflow approval page: when the page opens it loads the task context, writes the
 * task and process data into the page cache, and builds one of three views (handled, coordinate or
 * audit). Each view ends by firing a custom event so that other plugins on the same view can
 * extend it. A submission runs handleTask, then basic checks, the sensitive-field form, the
 * extension event, a confirm dialog and optional data signing, and finally performTask completes
 * the task. When a dialog or a signing step interrupts this path, the decision and variables are
 * parked as JSON in the page cache. confirmCallBack, signCallback and closedCallBack then resume
 * from those entries. The page cache is the state shared across requests, and the context,
 * flowElement and decisionOptionList fields are rebuilt from it lazily.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.ErrorCode;
import kd.bos.form.ClientCallback;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.SignCallbackEvent;
import kd.bos.form.control.Button;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.SignOperateCallback;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.lang.Lang;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.entity.commonfield.RadioGroupField;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.domain.model.NodeForkJoinModel;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.AgentTaskHandleContext;
import kd.bos.workflow.engine.impl.cmd.task.TashHandleParam;
import kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.impl.util.SignatureUtils;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.TaskUtils;
import kd.bos.workflow.exception.WFBizOperationException;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFTaskException;
import kd.bos.workflow.management.plugin.ApprovalPageTpl;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForCoordinateCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForHandledCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.BeforeSubmitCustomEvent;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.SignServiceUtil;

import org.apache.commons.lang.ObjectUtils;
import org.jsoup.Jsoup;

/**
 * Subclasses fill in the empty hooks initCommonPanelShow, initApprovalDecision,
 * initApproveProcessAttachment, initNextNode and submitCoordinateReply, while this class fixes the
 * order in which they run and the submit flow around them.
 */
public class AbstractApprovalPageUDPlugin extends ApprovalPageTpl {
    
    private static final long serialVersionUID = 4341019285837231567L;

    /**
     * Key of the panel whose visibility showRejectBackToNode sets; setRejectVariables reads the
     * REJECTBACKTONODE model value only when a control with this key exists.
     */
    protected static final String FLEXPANEL_BACKTONODE = "backtonodepanel";
    
    /**
     * Callback id given to the "task not available" messages; confirmCallBack closes the page for
     * this id whatever button the user pressed.
     */
    protected static final String CALLBACK_WITHDRAW = "callBack_withdraw";
    
    /**
     * Model field that receives the transfer opinion on a coordinate page; auditTaskShowAndHideen
     * hides it on audit pages.
     */
    protected static final String CONTENT_COORDINATE = "content_coordinate";
    /**
     * 协办任务PC提交按钮
     */
    protected static final String BTNSUBMIT_TASKCOORDINATE = "btnsubmit_taskcoordinate";
    /**
     * 协办任务移动提交按钮
     */
    protected static final String MBTNSUBMIT_TASKCOORDINATE = "mbtnsubmit_taskcoordinate";

    /**
     * Control hidden by coordinateTaskShowAndHideen, so coordinate tasks do not show it.
     */
    protected static final String COMMONAUDITCOMMENT = "commonauditcomment";
    
    /**
     * Single-line message field; getAuditMessage falls back to it when the multi-line or rich-text
     * message is empty.
     */
    protected static final String MSG_APPROVAL = "msg_approval";
    
    /**
     * Rich-text editor; setNeedPageCache caches isMultiLine=true when this control is absent or
     * invisible, which switches message handling to MULTILINE_MSG_APPROVAL.
     */
    protected static final String RICH_MSG_APPROVAL = "rich_msg_approval";
    
    /**
     * Multi-line message field, used when isMultiLine is cached as true and this or the rich-text
     * control exists.
     */
    protected static final String MULTILINE_MSG_APPROVAL = "multiline_msg_approval";
    
    /**
     * Model field whose value, converted with String.valueOf, becomes the rejectBackToNode
     * variable when the back-to-node panel exists.
     */
    protected static final String REJECTBACKTONODE = "rejectbacktonode";
    
    /**
     * Variables key for the audit message; the value may be an ILocaleString, a Map of language to
     * text or a String, and performTask accepts all three.
     */
    protected static final String AUDITMESSAGE = "auditMessage";
    
    /**
     * Callback id of the OK/Cancel dialog from verifiedConfirm; confirming it resumes the parked
     * submission through continuePerformTask.
     */
    protected static final String CONFIRMTIPS = "confirmTips";
    
    /**
     * Variables key holding the raw rich-text HTML; verifiedBasalCanSubmit treats the message as
     * missing only when this and the plain message are both empty.
     */
    protected static final String RICHTEXTMESSAGE = "richTextMessage";

    protected static final String FLEXPANELAP_SUBSCRIBEPANEL = "subscribepanel";
    
    /**
     * Model field read in getVariables only for a Yunzhijia task without back-to-back voting; in
     * every other case subscribeSign is false.
     */
    protected static final String SUBSCRIBESIGN = "subscribe";
    
    /**
     * Map key for the display text in each entry that getNextNodeInfo returns.
     */
    protected static final String NEXTNODETEXT = "nextNodeText";
    
    /**
     * Toolbar hidden by dataQueryAndStorage when the task cannot be shown.
     */
    protected static final String TOOLBARAP = "toolbarap1";
    
    /**
     * Page cache key: dataQueryAndStorage writes "false" when the task cannot be shown, and
     * setNeedPageCache writes "true".
     */
    protected static final String ISTASKEXIST = "isTaskExist";
    
    
    /**
     * Filled on first use by getAgentTaskHandleContext and reused while it is non-null.
     */
    protected AgentTaskHandleContext context = null;
    
    /**
     * Set in dataQueryAndStorage; when it is null, getFlowElement rebuilds it from the cached
     * process definition id, process instance id and task definition key.
     */
    protected FlowElement flowElement = null;
    
    /**
     * Set in setNeedPageCache; when it is null or empty, getDecisionOptionList reloads it from the
     * JSON cached under "decisionOptionList".
     */
    protected List<DecisionOption> decisionOptionList = null;
    
    @Override
    public void afterCreateNewData(EventObject e) {
        try {
            //将档案路由信息注入到页面
            ArchiveFormService.create().injectArchiveRouteInfo(getView());
            // A true result means the task is missing: the message is already shown and the
            // toolbar hidden, so no view is built.
            boolean isStop = dataQueryAndStorage();
            if(isStop) {
                return;
            }
            initCommonPanelShow();
            // Read after dataQueryAndStorage, because context is only loaded inside it.
            Boolean isTaskCoordinateStr = context.getTaskCoordinate();
            
            String type = (String)getView().getFormShowParameter().getCustomParam("type");
            //跳转到正确的页面上
            boolean jumpToRightPageForApproval = ApprovalPluginUtil.jumpToRightPageForApproval(context.getTask(), true,this.getView());
            if(jumpToRightPageForApproval) {
                return;
            }
            
            // A "handled" type, or a user who fails the wf_participant operation check, gets the
            // read-only handled view; otherwise the coordinate flag picks between the coordinate
            // and audit views.
            if ("handled".equals(type) || !canDoOperation("wf_participant", false)) {
                //初始化已处理页面
                initHandledPage();
            } else {
                if (isTaskCoordinateStr) {
                    //初始化协办任务处理页面
                    initCoordinatePage();
                } else {
                    //初始化审批页
                    initAuditTaskPage();
                }
            }

            //记录加签时是否允许修改单据字段
            showAllowModifyBillFieldForAddSign(context);

            //记录已阅时间
            ApprovalPluginUtil.callRecordReadTime(context, getView().getFormShowParameter().getCustomParams());
        } catch (Exception exception) {
            // An exception from any step ends setup at that step; the stack trace goes to the warn
            // log and the user sees an "initialisation failed" tip that includes the exception
            // message.
            String tips = ResManager.loadKDString("初始化失败，原因：%s。", "AbstractApprovalPageUDPlugin_1", "bos-wf-formplugin");
            String format = String.format(tips, exception.getMessage());
            logger.warn(WfUtils.getExceptionStacktrace(exception));
            getView().showTipNotification(format);
        }
    }
    
    /**
     * 
     * *显示加签是否允许修改单据字段
     * @param context
     *
     */
    private void showAllowModifyBillFieldForAddSign(AgentTaskHandleContext context){
        // Writes allowModifyBillField only when the node is a UserTask with a bill setting; for
        // any other node the cache key is left untouched. The node is looked up again from the
        // task ids rather than taken from the flowElement field.
        if (context != null && context.getTask() != null) {
            TaskInfo taskInfo = context.getTask();
            FlowElement flowElement = this.getFlowElement(taskInfo.getProcessDefinitionId(), taskInfo.getProcessInstanceId(), taskInfo.getTaskDefinitionKey());
            if (flowElement instanceof UserTask && ((UserTask)flowElement).getBillSetting() != null) {
                boolean fieldModified = ((UserTask)flowElement).getBillSetting().isFieldModified();
                this.getPageCache().put("allowModifyBillField", String.valueOf(fieldModified));
            }
        }
    }

    /**
     * 
     * *初始化已处理页面
     *
     */
    private void initHandledPage() {
        // The handled view has no local setup: it fires a custom event carrying the context and
        // flow element so that listening plugins build the page.
        AfterCreatNewDataForHandledCustomEvent args = new AfterCreatNewDataForHandledCustomEvent(getView(),
                "keyForHandledAfterCreatNewData", "afterCreatNewDataForHandledCustomEvent", null, context, flowElement);
        FormViewPluginProxy proxy = getView().getService(FormViewPluginProxy.class);
        proxy.fireCustomEvent(args);
    }
    
    /**
     * 查询任务的信息并存储在缓存
     */
    private boolean dataQueryAndStorage() {
        // Returns true on two failure paths, a task that does not exist or task info that is null.
        // Both cache ISTASKEXIST=false, show a message tied to CALLBACK_WITHDRAW and hide the
        // toolbar. On success it resolves the flow element and caches everything through
        // setNeedPageCache.
        Map<String,Object> customParams = getView().getFormShowParameter().getCustomParams();
        context = getAgentTaskHandleContext();
        // The read time is still recorded here, but only when no reason is given or the reason is
        // "taskNotExistReason_notExist".
        if(!context.getTaskExist()) {
            String tips = "";
            if(WfUtils.isEmpty(context.getTaskNotExistReason())) {
                tips = ResManager.loadKDString("任务不存在，不能查看。", "ApprovalPluginUtil_19", "bos-wf-formplugin");
                ApprovalPluginUtil.callRecordReadTime(context, customParams);
            } else {
                if("taskNotExistReason_notExist".equals(context.getTaskNotExistReason())) {
                    ApprovalPluginUtil.callRecordReadTime(context, customParams);
                }
                tips = ApprovalPluginUtil.getTaskNotExistInfo(context.getTaskNotExistReason());
            }
            getPageCache().put(ISTASKEXIST, "false");
            getView().showMessage(tips, MessageTypes.Default, new ConfirmCallBackListener(CALLBACK_WITHDRAW));
            getView().setVisible(Boolean.FALSE, TOOLBARAP);
            return true;
        }
        TaskInfo taskInfo = context.getTask();
        if(taskInfo == null) {
            getView().showMessage(ApprovalPluginUtil.getTaskNotExistInfo(context.getTaskNotExistReason()),
                    MessageTypes.Default, new ConfirmCallBackListener(CALLBACK_WITHDRAW));
            getPageCache().put(ISTASKEXIST, "false");
            getView().setVisible(Boolean.FALSE, TOOLBARAP);
            return true;
        }
        // Kept in the field so that setNeedPageCache and the view builders use this element
        // without looking it up again.
        this.flowElement = this.getFlowElement(taskInfo.getProcessDefinitionId(), taskInfo.getProcessInstanceId(), taskInfo.getTaskDefinitionKey());
        // The client caption is set only for pages opened by URL whose parent form is not
        // wf_msg_center, and only when the PC caption has a non-empty value.
        if (context.isShowByURL() && !"wf_msg_center".equals(getView().getFormShowParameter().getParentFormId())) {
            ILocaleString caption = getCaptain(Boolean.TRUE);
            if (null != caption && !WfUtils.isEmpty(caption.getLocaleValue())) {
                getView().executeClientCommand("setCaption", new Object[]{caption.getLocaleValue()});
            }
        }
        // This may throw when the node has no decision options; afterCreateNewData catches the
        // exception and shows it as an initialisation tip.
        setNeedPageCache(taskInfo);
        return false;
    }
    
    /**
     * Uses the task's PC or mobile caption when it is not empty. Otherwise PC builds a caption
     * from the starter's name and the entity name, and mobile returns the entity name when the
     * bill exists or a localised "bill does not exist" prompt when it does not.
     */
    protected ILocaleString getCaptain(Boolean isPCShow) {
        TaskInfo entity = context.getTask();
        ILocaleString captain = null;
        if (isPCShow) {
            captain = entity.getCaptionPC();
        } else {
            captain = entity.getCaptionMob();
        }
        if (null != captain && WfUtils.isNotEmpty(captain)) {
            return captain;
        }
        ILocaleString entityNameLocal = entity.getEntityName();
        ILocaleString entityName = WfUtils.isNotEmpty(entityNameLocal) ? entityNameLocal : WfUtils.getMultiLangValue("");
        if (isPCShow) {
            return WfMultiLangUtils.getMultiLangValueCaption(entity.getStartName(), entityName);
        } else {
            if (context.getBillExist()) {
                return entityName;
            }
            return WfUtils.getPromptWordLocaleString("单据不存在，可能已被删除", "WFMultiLangConstants_12", "bos-wf-engine");
        }
    }
    
    /**
     * 设置缓存
     * @param taskInfo
     */
    protected void setNeedPageCache(TaskInfo taskInfo) {
        //设置流程页面缓存
        Map<String, String> pageCacheMap = new HashMap<>(40);
        // Every value that later requests read is staged in this map and written in a single put
        // at the end. An exception thrown partway through therefore leaves none of these keys in
        // the cache.
        pageCacheMap.put("processInstanceId",String.valueOf(taskInfo.getProcessInstanceId()));
        pageCacheMap.put("processDefinitionId",String.valueOf(taskInfo.getProcessDefinitionId()));
        pageCacheMap.put("taskDefinitionKey",String.valueOf(taskInfo.getTaskDefinitionKey()));
        pageCacheMap.put("taskId",String.valueOf(taskInfo.getId()));
        pageCacheMap.put("businesskey",taskInfo.getBusinessKey());
        pageCacheMap.put("BILLNO", taskInfo.getBillNo());
        pageCacheMap.put("formKey",context.getFormKey());
        pageCacheMap.put("entitynumber", taskInfo.getEntityNumber());
        pageCacheMap.put("nodeId",taskInfo.getTaskDefinitionKey());
        pageCacheMap.put("billView", context.getBillView().toString());
        //决策选项
        this.decisionOptionList = this.getDecisionOptions(flowElement);
        // A node without decision options cannot be submitted, so setup fails here.
        if(decisionOptionList == null || decisionOptionList.isEmpty()) {
            throw new WFTaskException(WFErrorCode.decisionOptionsNotExist());
        }
        pageCacheMap.put("decisionOptionList", SerializationUtils.toJsonString(decisionOptionList));
        // The isYunzhijiaTask and isBackToBackVote entries are read by getVariables to decide
        // whether the subscribe field matters.
        if(flowElement instanceof YunzhijiaTask) {
            pageCacheMap.put("isYunzhijiaTask", "true");
            YunzhijiaTask task = (YunzhijiaTask)flowElement;
            pageCacheMap.put("isBackToBackVote", String.valueOf(task.getBackToBackVote()));
        }
        Boolean isTaskCoordinate = context.getTaskCoordinate();
        pageCacheMap.put("is_taskcoordinate", String.valueOf(isTaskCoordinate));
        RichTextEditor richText = (RichTextEditor)getControl(RICH_MSG_APPROVAL);
        // Because the key is only written here, getAuditMessage and initCoordinateData see
        // Boolean.valueOf(null), which is false, and so take the rich-text path whenever the
        // editor is present and visible.
        if(richText == null || richText.isInvisible()) {
            logger.debug("AbstractApprovalPageUDPlugin:richText is not null,it's:" + richText);
            pageCacheMap.put("isMultiLine", String.valueOf(true));
        }
        logger.debug("AbstractApprovalPageUDPlugin:richText it's:" + richText);
        //任务是否存在
        pageCacheMap.put(ISTASKEXIST, "true");
        // ISTASKEXIST and taskExist are separate keys with the same meaning; both are written
        // here.
        pageCacheMap.put("type", context.getType());
        //控制项 
        pageCacheMap.put("taskcontrol",String.valueOf(taskInfo.getControl()));
        //是否只读
        pageCacheMap.put("onlyView",context.getOnlyView().toString());
        //任务是否存在
        pageCacheMap.put("taskExist",context.getTaskExist().toString());
        //单据是否存在
        pageCacheMap.put("billExist",context.getBillExist().toString());
        pageCacheMap.put("pcShow", context.getPcShow().toString());
        //协办任务
        pageCacheMap.put("taskCoordinate",context.getTaskCoordinate().toString());
        //是否是URL打开的
        pageCacheMap.put("showByURL",context.isShowByURL().toString());
        //关联任务信息
        pageCacheMap.put("relateTaskInfos",SerializationUtils.toJsonString(context.getRelateTaskInfos()));
        pageCacheMap.put("fromHistory",context.isFromHistory().toString());
        if(context.getPageParameter() != null) {
            pageCacheMap.put("pageParameter", context.getPageParameter());
        }
        if(context.getStartAppId() != null) {
            pageCacheMap.put("startAppId", context.getStartAppId());
        }
        if(WfUtils.isNotEmpty(taskInfo.getStarterId())) {
            pageCacheMap.put("applierId", taskInfo.getStarterId().toString());
        }
        if(WfUtils.isNotEmpty(taskInfo.getStartName())) {
            pageCacheMap.put("applierName", taskInfo.getStartName().getLocaleValue());
        }
        if(context.getMobileFormKey() != null) {
            pageCacheMap.put("mobileFormKey",context.getMobileFormKey());
        }
        if(context.getDocumentation() != null) {
            pageCacheMap.put("documentation",context.getDocumentation());
        }
        if(WfUtils.isNotEmpty(taskInfo.getEntityNumber())) {
            pageCacheMap.put("entityNumber", taskInfo.getEntityNumber());
        }
        //任务状态
        pageCacheMap.put("ACTIVESTATE", String.valueOf(taskInfo.isActive()));
        if(WfUtils.isNotEmpty(taskInfo.getSuspensionState())) {
            pageCacheMap.put("SUSPENSIONSTATE", taskInfo.getSuspensionState());
        }
        if(WfUtils.isNotEmpty(taskInfo.getParentTaskId())) {
            pageCacheMap.put("parentTaskId", taskInfo.getParentTaskId().toString());
        }
        if(WfUtils.isNotEmpty(taskInfo.getSubject())) {
            pageCacheMap.put("subject", taskInfo.getSubject().getLocaleValue());
        }
        // CURNODE holds the node's number, while taskDefinitionKey and nodeId hold its definition
        // key.
        pageCacheMap.put("CURNODE", flowElement.getNumber());
        String realFormKey = null;
        // realFormKey is the PC form key on PC and the mobile form key otherwise.
        if (context.getPcShow()) {
            realFormKey = context.getFormKey();
        } else {
            realFormKey = context.getMobileFormKey();
        }
        pageCacheMap.put("realFormKey", realFormKey);
        //记录写入缓存的内容
        logger.info(String.format("The setNeedPageCache method puts %s into the cache", SerializationUtils.toJsonString(pageCacheMap)));
        //删除空值
        Iterator<Map.Entry<String, String>> pageCacheMapIterator = pageCacheMap.entrySet().iterator();
        // Entries that WfUtils.isEmpty judges empty (for example a null bill number) are dropped,
        // so readers must expect any of these keys to be missing rather than blank.
        while (pageCacheMapIterator.hasNext()) {
            Map.Entry<String, String> entry = pageCacheMapIterator.next();
            if (WfUtils.isEmpty(entry.getValue())) {
                pageCacheMapIterator.remove();
            }
        }

        this.getPageCache().put(pageCacheMap);
    }

    /**
     * Hook run after the cache is filled and before the redirect check; empty here.
     */
    protected void initCommonPanelShow() {

    }
    
    /**
     * *初始化协办任务界面
     */
    protected void initCoordinatePage() {
        // Order matters: the view hides the operation area first, then fills the coordinate data,
        // then sets up the signature, and fires the extension event last so that listeners see the
        // filled values.
        coordinateTaskShowAndHideen();
        initCoordinateData();
        ApprovalPluginUtil.initSignatureFP(this.getView());
        initCoordinateExtraPlugins();
    }
    
    /**
     * *协办PC和移动控制项隐藏显示
     */
    protected void coordinateTaskShowAndHideen() {
        // 隐藏操作区域
        getView().setVisible(Boolean.FALSE, COMMONAUDITCOMMENT);
    }
    
    /**
     * *协办初始化数据
     */
    protected void initCoordinateData() {
        //读取协办内容
        List<IdentityLinkEntity> identityLinkEntities = this.getTaskService().getIdentityLinkEntitiesByTaskIdUserIdType(
                        Long.valueOf(Long.parseLong(getPageCache().get("taskId"))),
                        Long.valueOf(Long.parseLong(RequestContext.get().getUserId())), "coordinate",
                        "transferopinion");
        // Reads taskId from the cache, so it needs setNeedPageCache to have run first;
        // Long.parseLong throws if the key is missing. Only the first identity link's transfer
        // opinion is shown.
        IDataModel model = getModel();
        if (identityLinkEntities != null && !identityLinkEntities.isEmpty() && identityLinkEntities.get(0) != null
                && WfUtils.isNotEmpty(identityLinkEntities.get(0).getTransferOpinion())) {
            String identityLinkMessage = identityLinkEntities.get(0).getTransferOpinion().toString();
            String message = identityLinkMessage;
            model.setValue(CONTENT_COORDINATE, message);
        }
        String coordinateMsg = CoordinateRecordUtil.getCoordinateMsg(getPageCache().get("taskId"),
                RequestContext.get().getUserId(), "coordinate");
        if (WfUtils.isNotEmpty(coordinateMsg)) {
            // "<br>" becomes a space for the single-line field, so "ok<br>done" shows as "ok
            // done". The same text then goes to the multi-line field or the rich editor according
            // to isMultiLine, but only when one of those controls exists.
            coordinateMsg = coordinateMsg.replace("<br>", " ");
            model.setValue(MSG_APPROVAL, coordinateMsg);
            Boolean isMultiLine = Boolean.valueOf(getPageCache().get("isMultiLine"));
            if(getControl(MULTILINE_MSG_APPROVAL) != null || getControl(RICH_MSG_APPROVAL) != null) {
                if(isMultiLine) {
                    model.setValue(MULTILINE_MSG_APPROVAL, coordinateMsg);
                } else {
                    RichTextEditor richText = (RichTextEditor)getControl(RICH_MSG_APPROVAL);
                    richText.setText(coordinateMsg);
                }
            }
        }
        // Replaces the field's empty-text tip through a metadata update, with the tip keyed by the
        // current request language only.
        TextEdit msgCtrl = (TextEdit) getControl("msg_approval");
        if (msgCtrl != null) {
            Map<String, Object> data = new HashMap<>();
            Map<String, Object> item = new HashMap<>();
             //协办意见
            Map<String, String> tip = new HashMap<>();
            tip.put(RequestContext.get().getLang().toString(),
                    ResManager.loadKDString("请输入协办意见", "AbstractApprovalPageUDPlugin_11", "bos-wf-formplugin"));
            item.put("emptytip", tip);
            data.put("item", item);
            this.getView().updateControlMetadata("msg_approval", data);
        }
    }
    
    /**
     * Fires the coordinate extension event with the context and flow element after the coordinate
     * view is set up.
     */
    protected void initCoordinateExtraPlugins() {
        AfterCreatNewDataForCoordinateCustomEvent args = new AfterCreatNewDataForCoordinateCustomEvent(getView(),
                "keyForCoordinateAfterCreatNewData", "afterCreatNewDataForCoordinateCustomEvent", null, context, flowElement);
        FormViewPluginProxy proxy = getView().getService(FormViewPluginProxy.class);
        proxy.fireCustomEvent(args);
    }

    /**
     * 初始化审批界面
     */
    protected void initAuditTaskPage() {
        // Fixed build order for the audit view: hide the coordinate controls, then the decision,
        // signature, attachment, next-node and extension steps, and finally the required-message
        // label.
        auditTaskShowAndHideen();
        initApprovalDecision();
        ApprovalPluginUtil.initSignatureFP(getView());
        initApproveProcessAttachment();
        initNextNode();
        initApproveExtraPlugins();
        // Checks whether a message is required on the multi-line field when that control exists,
        // otherwise on msg_approval, and hides labelap_mi when no message is required.
        String msgKey = MULTILINE_MSG_APPROVAL;
        if (getControl(MULTILINE_MSG_APPROVAL) == null){
            msgKey = MSG_APPROVAL;
        }
        boolean displayMsgMi = ApprovalPluginUtil.isMustInputForApprovalMsg(getView(), msgKey);  //审批意见是否展示必填标签
        if (!displayMsgMi) {
            getView().setVisible(Boolean.FALSE, "labelap_mi");
        }
    }
    
    /**
     *  审批界面初始化显示
     */
    protected void auditTaskShowAndHideen() {
        //隐藏协办项
        getView().setVisible(Boolean.FALSE, CONTENT_COORDINATE, BTNSUBMIT_TASKCOORDINATE, MBTNSUBMIT_TASKCOORDINATE);
        
    }
    
    /**
     *  审批界面初始化决策选项
     */
    protected void initApprovalDecision() {
    
    }
    
    /**
     * Hook for process attachments; empty here.
     */
    protected void initApproveProcessAttachment() {
    
    }

    /**
     * Hook for next-node display; empty here.
     */
    protected void initNextNode() {

    }

    /**
     * *获取下一个用户任务节点
     * @param auditType
     * @param auditNumber
     * @return List<NextNodeInfo>
     */
    protected List<Map<String, String>> getNextNodeInfo(String auditType, String auditNumber){
        // Returns one map per next node with "nextNodId" and the display text, and caches
        // nextNodeIds and showappointnextparticipant as a side effect. If getNextUserTaskNode
        // throws, it shows an error naming the current node and returns an empty list without
        // touching the cache.
        List<Map<String, Object>> nextNodeList = new ArrayList<>();
        IPageCache pageCache = getPageCache();
        try {
            nextNodeList =
                getNextUserTaskNode(auditType, auditNumber, getFlowElement(), pageCache.get("businesskey"), Long.valueOf(pageCache.get("taskId")));
        } catch (Exception e) {
            String message = String.format(
                ResManager.loadKDString("节点ID“%s”在计算下一步参与人时出现异常。原因是：在流程设计时，节点没有做拆分导致有多条出口线。",
                    "AbstractApprovalPageUDPlugin_3", "bos-wf-formplugin"),
                getPageCache().get("taskDefinitionKey"));
            logger.warn(WfUtils.getExceptionStacktrace(e));
            getView().showErrorNotification(message);
            return new ArrayList<>();
        }
        List<Map<String, String>> nextNodeIdAndTextList = new ArrayList<>(nextNodeList.size());
        List<String> nextNodeIdList = new ArrayList<>(nextNodeList.size());
        // With no next node at all, the result is a single placeholder entry and neither cache key
        // is written.
        if (nextNodeList.isEmpty()) {
            String nextNodeText = ResManager.loadKDString("待定（无下一步节点）", "AbstractApprovalPageUDPlugin_4", "bos-wf-formplugin");
            Map<String, String> nextNodeIdAndText = new HashMap<>(1);
            nextNodeIdAndText.put(NEXTNODETEXT, nextNodeText);
            nextNodeIdAndTextList.add(nextNodeIdAndText);
            return nextNodeIdAndTextList;
        }
        boolean showappointnextparticipant = true;
        // The text starts with "Name：" and, for each user, appends the value stored in the same
        // map under that user's id, followed by a comma. For example, node "Review" with users u1
        // and u2 mapped to "A" and "B" gives "Review：A,B" once the last comma is trimmed.
        for (Map<String, Object> nextNodeMap : nextNodeList) {
            Map<String, String> nextNodeIdAndTextMap = new HashMap<>(2);
            FlowElement nextNodeFlowelement = (FlowElement)nextNodeMap.get("nextNode");
            String reason = (String)nextNodeMap.get("reason");
            DynamicObjectCollection users = (DynamicObjectCollection)nextNodeMap.get("users");
            if (nextNodeFlowelement != null) {
                String nextNodId = nextNodeFlowelement.getId();
                StringBuilder nextNodeText = new StringBuilder(nextNodeFlowelement.getName()).append("：");
                nextNodeIdList.add(nextNodId);
                String nextNodeTextStr = "";
                if (users != null && !users.isEmpty()) {
                    for (DynamicObject dynamicObject : users) {
                        nextNodeText = nextNodeText.append(nextNodeMap.get(dynamicObject.getString("id"))).append(",");
                    }
                    nextNodeTextStr = nextNodeText.substring(0, nextNodeText.length() - 1);
                }
                // With no users the text is just the node name, without the colon.
                if (WfUtils.isEmpty(nextNodeTextStr)) {
                    nextNodeTextStr = nextNodeFlowelement.getName();
                }
                nextNodeIdAndTextMap.put("nextNodId", nextNodId);
                nextNodeIdAndTextMap.put(NEXTNODETEXT, nextNodeTextStr);
            } else if (!WfUtils.isEmpty(reason)) {
                String nextNodeText = ResManager.loadKDString("待定（无下一步节点）", "AbstractApprovalPageUDPlugin_4", "bos-wf-formplugin");
                nextNodeIdAndTextMap.put(NEXTNODETEXT, nextNodeText);
            }
            nextNodeIdAndTextList.add(nextNodeIdAndTextMap);
            // Latches to false once any entry has no node or ends at an EndNoneEvent; after that
            // it stays false for the rest of the loop.
            if (showappointnextparticipant) {
                showappointnextparticipant = null != nextNodeFlowelement && !"EndNoneEvent".equals(nextNodeFlowelement.getType());
            }

        }
        // Filtering can remove every entry (for example when all entries are reason-only), so the
        // placeholder is added again below.
        nextNodeIdAndTextList = filterSameNodeIdForNextNode(nextNodeIdAndTextList);
        if (nextNodeIdAndTextList.isEmpty()) {
            Map<String, String> nextNodeIdAndTextMap = new HashMap<>(1);
            String nextNodeText = ResManager.loadKDString("待定（无下一步节点）", "AbstractApprovalPageUDPlugin_4", "bos-wf-formplugin");
            nextNodeIdAndTextMap.put("nextNodeText", nextNodeText);
            nextNodeIdAndTextList.add(nextNodeIdAndTextMap);
        }
        // The cached id list is built before filtering, so it keeps duplicate node ids.
        getPageCache().put("nextNodeIds", SerializationUtils.toJsonString(nextNodeIdList));
        getPageCache().put("showappointnextparticipant", String.valueOf(showappointnextparticipant));
        return nextNodeIdAndTextList;
    }

    /**
     * Keeps the first entry for each node id, in the original order, and drops entries without an
     * id; ids [n1, n1, none, n2] give [n1, n2]. A null or empty list is returned as it is.
     */
    private static List<Map<String, String>> filterSameNodeIdForNextNode(List<Map<String, String>> nextNodeTextIdAndTextList) {
        if (nextNodeTextIdAndTextList == null || nextNodeTextIdAndTextList.isEmpty()) {
            return nextNodeTextIdAndTextList;
        }
        Set<String> nodeIdSet = new HashSet<>(nextNodeTextIdAndTextList.size());
        List<Map<String, String>> filtered = new ArrayList<>(nextNodeTextIdAndTextList.size());
        for (Map<String, String> nextNodeMap : nextNodeTextIdAndTextList) {
            String nextNodId = nextNodeMap.get("nextNodId");
            // 只保留有节点ID且未重复的项
            if (!StringUtils.isEmpty(nextNodId)) {
                if (nodeIdSet.add(nextNodId)) {
                    filtered.add(nextNodeMap);
                }
            }
        }
        return filtered;
    }

    protected void initApproveExtraPlugins() {
        // Uses the lazy getters rather than the fields, so the event still gets the options and
        // node when the fields were not set in this request.
        AfterCreatNewDataForApprovalCustomEvent args = new AfterCreatNewDataForApprovalCustomEvent(getView(),
                "keyForAfterCreatNewData", "afterCreatNewDataForApprovalCustomEvent", null, context, getDecisionOptionList(), getFlowElement());
        FormViewPluginProxy proxy = getView().getService(FormViewPluginProxy.class);
        proxy.fireCustomEvent(args);
    }

    /**
     * 
     * *根据用户点击事件，来获取点击的按钮是哪个决策选项
     * @param key 用户点击的审批结果按钮
     * @return DecisionOption
     *
     */
    protected DecisionOption getClickDecisionOption(String key) {
        // Matches the key against option numbers ignoring case, so "AGREE" finds "agree". When
        // nothing matches, it returns a new empty DecisionOption, never null.
        DecisionOption decisionOption = new DecisionOption();
        for (DecisionOption decisionOptionOne : getDecisionOptionList()) {
            if (key.equalsIgnoreCase(decisionOptionOne.getNumber())) {
                decisionOption = decisionOptionOne;
                break;
            }
        }
        return decisionOption;
    }
    
    /**
     * Rebuilds the node from the cached ids when the field is null; Long.valueOf throws
     * NumberFormatException if those ids were never cached.
     */
    public FlowElement getFlowElement() {
        if (flowElement == null) {
            IPageCache pageCache = this.getPageCache();
            Long processDefinitionId = Long.valueOf(pageCache.get("processDefinitionId"));
            Long processInstanceId = Long.valueOf(pageCache.get("processInstanceId"));
            String taskDefinitionKey = pageCache.get("taskDefinitionKey");
            flowElement = this.getFlowElement(processDefinitionId, processInstanceId, taskDefinitionKey);
        }
        return flowElement;
    }
    
    @SuppressWarnings("unchecked")
    protected List<DecisionOption> getDecisionOptionList() {
        // Reloads the options from the JSON cached by setNeedPageCache whenever the field is null
        // or empty.
        if (decisionOptionList == null || decisionOptionList.isEmpty()) {
            String decisionOptions = getPageCache().get("decisionOptionList");
            decisionOptionList = (List<DecisionOption>) SerializationUtils.fromJsonStringToList(
                decisionOptions, DecisionOption.class);
        }
        return decisionOptionList;
    }
    
    /**
     * Shows the back-to-node panel only when all of these hold: the node allows
     * reject-and-go-back; the audit type is "reject" for a non-Yunzhijia node or "forceReject" for
     * a Yunzhijia node; and the current node's fork-join model exists, has no latest join or fork
     * node and is not itself a join node. In every other case the panel is hidden.
     */
    protected Boolean showRejectBackToNode(String auditType) {
        FlowElement flowNode = this.getFlowElement();
        boolean isDynamicReject = ((AuditTask)flowNode).isDynamicReject();
        if(!isDynamicReject) {
            // This early return leaves the panel's visibility as it was, because setVisible is not
            // reached.
            return false;
        }
        Boolean showRejectBackToNode = false;
        Long processDefinitionId = WfUtils.normalizeId(getPageCache().get("processDefinitionId"));
        Long processInstanceId = WfUtils.normalizeId(getPageCache().get("processInstanceId"));
        String srcNodeId = getPageCache().get("taskDefinitionKey");
        RepositoryService repositoryService = WfUtils.getWfService().getRepositoryService();
        BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinitionId, processInstanceId);
        Map<String, NodeForkJoinModel> models = bpmnModel.getMainProcess().getForkJoinModels();
        FlowElement auditTask = this.getFlowElement();
        if (auditTask instanceof AuditTask && ((AuditTask)auditTask).isAllowRejectAndGoBack()
                && (!(auditTask instanceof YunzhijiaTask) && "reject".equals(auditType)
                        || (auditTask instanceof YunzhijiaTask) && "forceReject".equals(auditType))
                && models != null && models.get(srcNodeId) != null && models.get(srcNodeId).getLatestJoinNode() == null
                && models.get(srcNodeId).getLatestForkNode() == null && !models.get(srcNodeId).isJoinNode()) {
            showRejectBackToNode = true;
        }
        this.getView().setVisible(showRejectBackToNode, FLEXPANEL_BACKTONODE);
        return showRejectBackToNode;
    }
    /**
     * 
     * *将审批决策选项创建为工具栏按钮
     * @param decisions
     * @param btnKeys
     * @param approvalToolBar void
     *
     */
    protected void creatDecisionToolbar(List<DecisionOption> decisions, StringBuilder btnKeys, String approvalToolBar) {
        // The first option becomes the toolbar button. When there are more options, the button
        // gets operation style 1 and the remaining options become its dropdown items. Every number
        // is appended to btnKeys followed by a comma, so options agree and reject give
        // "agree,reject,".
        if(decisions == null || decisions.isEmpty()) {
            return;
        }
        List<Map<String, Object>> items = new ArrayList<>();
        DecisionOption decisionFirst = decisions.get(0);
        BarItemAp itemAp = this.getBarItemAp(decisionFirst.getName(), decisionFirst.getNumber(), decisionFirst.getNumber());
        btnKeys.append(decisionFirst.getNumber()).append(',');
        if(decisions.size() > 1) {
            itemAp.setOperationStyle(1);
            for(int i = 1; i < decisions.size(); i++) {
                DecisionOption decision = decisions.get(i);
                DropdownItem item = new DropdownItem();
                item.setKey(decision.getNumber());
                item.setTitle(new LocaleString(decision.getName()));
                btnKeys.append(decision.getNumber()).append(',');
                itemAp.getDropdownItems().add(item);
            }
        }
        items.add(itemAp.createControl());
        Toolbar toolbar = (Toolbar)getControl(approvalToolBar);
        toolbar.addControls(items);
    }
    
    @Override
    public void onGetControl(OnGetControlArgs e) {
        // When the key occurs in the cached btnKeys string, the view gets a Button bound to this
        // plugin for click and item-click events, so dynamically created decision buttons reach
        // this plugin's handlers. super runs in every case.
        String btnkeys = this.getPageCache().get("btnKeys");
        if (btnkeys != null && btnkeys.contains(e.getKey())) {
            Button btn = new Button();
            btn.setKey(e.getKey());
            btn.addClickListener(this);
            btn.addItemClickListener(this);
            e.setControl(btn);
        }
        super.onGetControl(e);
    }
    
    /**
     * 
     * *将决策选项创建为单选按钮
     * @param decisionOptions
     * @param flexPanelKey
     * @param radioGroupKey
     * @return
     * FlexPanelAp
     *
     */
    protected FlexPanelAp creatDecisionRadios(List<DecisionOption> decisionOptions, 
            String flexPanelKey, String radioGroupKey) {
        // Each option becomes a FieldAp holding a RadioField with the same id and key, with 14px
        // right and 5px bottom margins and update events on. All radio fields share radioGroupKey,
        // and the RadioGroupField added last ties them together. An empty list yields a panel
        // holding only the group field.
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey(flexPanelKey);
        
        for (DecisionOption decisionOption : decisionOptions) {
            String radioId = decisionOption.getNumber();
            String radioName = decisionOption.getName();
            FieldAp text = new FieldAp();
            text.setId(radioId);
            text.setKey(radioId);
            Margin margin = new Margin();
            margin.setRight("14px");
            margin.setBottom("5px");
            Style style = new Style();
            style.setMargin(margin);
            text.setStyle(style);
            text.setWidth(new LocaleString("auto"));
            text.setName(new LocaleString(radioName));
            text.setFireUpdEvt(true);
            RadioField radiofield = new RadioField();
            radiofield.setId(radioId);
            radiofield.setKey(radioId);
            radiofield.setName(new LocaleString(radioName));
            radiofield.setItems(radioId);
            radiofield.setGroup(radioGroupKey);
            text.setField(radiofield);
            
            headPanelAp.getItems().add(text);
        }
        FieldAp fieldAp2 = new FieldAp();
        fieldAp2.setKey(radioGroupKey);
        fieldAp2.setFieldStyle(0);
        RadioGroupField rf = new RadioGroupField();
        rf.setKey(radioGroupKey);
        fieldAp2.setField(rf);
        headPanelAp.getItems().add(fieldAp2);
        return headPanelAp;
    }
    
    /**
     * 
     * *处理任务
     * @param decisionOption 决策选项
     * @param scene 场景
     * void
     *
     */
    public void handleTask(DecisionOption decisionOption, String scene) {
        // Each check returns on its own after showing its message, and their order matters. The
        // sensitive-field check parks the decision and scene so that closedCallBack can run this
        // method again; that second run repeats every check.
        try {
            Map<String, Object> variables = getVariables(decisionOption);
            
            Boolean isSubmit = true;
            isSubmit = verifiedBasalCanSubmit(variables);
            if(!isSubmit) {
                return;
            }
            
            // 校验敏感字段是否修改，是否弹窗提示
            FlowElement flowElement = getFlowElement();
            String nodeType = flowElement.getType();
            if (senstiveFieldChangeShowForm(getView(), this, getTaskService(), decisionOption.getAuditType(), "pc",
                nodeType)) {
                getPageCache().put("SENSTIVEFIELD_DECISIONOPTION", SerializationUtils.toJsonString(decisionOption));
                getPageCache().put("SENSTIVEFIELD_SCENE", scene);
                return;
            }
            
            // A non-empty billLoadingNotEnded entry blocks submission until the bill page has
            // finished loading.
            String billLoadingNotEnded = getPageCache().get("billLoadingNotEnded");
            if (WfUtils.isNotEmpty(billLoadingNotEnded)) {
                getView().showTipNotification(ResManager.loadKDString("当前页面未加载结束，请稍后提交。", "ApprovalPagePluginNew_39", "bos-wf-formplugin"), 3000);
                return;
            }
            //提交前的扩展校验
            BeforeSubmitCustomEvent extraVariablesResult = getExtraVariablesBeforeSubmit(variables, decisionOption, scene);
            boolean isCancel = extraVariablesResult.isCancel();
            variables = extraVariablesResult.getVariables();
            isSubmit = verifiedExtraCanSubmit(isCancel, extraVariablesResult.getVerifyInformation());
            if(!isSubmit) {
                return;
            }
            
            //校验是否弹框，是否需要继续提交，继续提交的按钮，可以支持多个
            boolean confirmResult = verifiedConfirm(variables, extraVariablesResult.isShowConfirmTips(), extraVariablesResult.getConfirmTips());
            if (confirmResult) {
                // Signing applies when the cached task control contains dataSignedAdd. When the
                // sign operation reports success, submission waits for signCallback, which reads
                // the decision and variables parked below.
                boolean isSign = SignServiceUtil.isControlSetting(getPageCache().get("taskcontrol"), "dataSignedAdd");
                boolean isSignOperateSucess = false;
                if (isSign) {
                    SignOperateCallback signOperate = new SignOperateCallback(getView(), this, null, ClientCallback.SignClientType.Secondry, "signForApproval");
                    isSignOperateSucess = ApprovalPluginUtil.isSignOperateSucess(getView(), getPageCache().get("entitynumber"), getBillPageId(), signOperate);
                } 
                // When no signing is required, or signing did not start, the task is completed
                // right away.
                if(!isSignOperateSucess) {
                    performTask(decisionOption, variables);
                } else {
                    Map<String,String> confirmMap = new HashMap<>(2);
                    confirmMap.put("decisionOption", SerializationUtils.toJsonString(decisionOption));
                    confirmMap.put("variables", SerializationUtils.toJsonString(variables));
                    getPageCache().put(confirmMap);
                }
            } else {
                // A dialog is showing, so the decision, variables and node are parked for
                // confirmCallBack to pick up.
                Map<String,String> confirmMap = new HashMap<>(2);
                confirmMap.put("decisionOption", SerializationUtils.toJsonString(decisionOption));
                confirmMap.put("variables", SerializationUtils.toJsonString(variables));
                confirmMap.put("flowElement", SerializationUtils.toJsonString(flowElement));
                getPageCache().put(confirmMap);
            }
        } catch (Exception e) {
            // Any exception from the steps above is logged and shown as a "submit failed" error
            // that includes the exception message.
            logger.warn(WfUtils.getExceptionStacktrace(e));
            String tips = ResManager.loadKDString("提交失败，原因：%s。", "AbstractApprovalPageUDPlugin_12", "bos-wf-formplugin");
            String format = String.format(tips, e.getMessage());
            getView().showErrorNotification(format);
        }
    }
    
    /**
     * 签署后事件
     * @param evt
     */
    public void signCallback(SignCallbackEvent evt) {
        // Continues the parked submission only when isSignCallBackSucess accepts the event.
        boolean isSucess = isSignCallBackSucess(evt);
        if(!isSucess) {
            return;
        }
        continuePerformTask();
    }
    
    /**
     * *验证提交前的处理事情
     * @param variables
     * @param isShowConfirmTips
     * @param confirmTips
     * @return boolean
     */
    private boolean verifiedConfirm(Map<String, Object> variables, boolean isShowConfirmTips, String confirmTips) {
        // Builds one message from up to three causes: unhandled coordinate records on the task, a
        // next audit node with no participant, and extension confirm tips. It shows an OK/Cancel
        // dialog and returns false when there is something to ask, and returns true otherwise.
        String taskId = this.getPageCache().get("taskId");
        boolean isStop = false;
        StringBuilder tipsMessage = new StringBuilder();
        boolean isExistUndoCoordinateRecord = CoordinateRecordUtil.getIsExistUndoCoordinateRecord(taskId);
        if (isExistUndoCoordinateRecord) {
            tipsMessage.append(String.format(ResManager.loadKDString("当前任务包含未处理的“%s”任务，是否继续提交？",
                    "ApprovalPagePluginNew_19", "bos-wf-formplugin"), WfConfigurationUtil.getCoordinateName()))
                    .append("\n\r");
            isStop = true;
        }
        // Uses the participants carried in the dynParticipant variable when present; otherwise it
        // computes them with getNextUserTaskNode for this decision.
        String dynParticipant = (String)variables.get("dynParticipant");
        StringBuilder participantResult = new StringBuilder()
            .append(ResManager.loadKDString("节点", "AbstractApprovalPageUDPlugin_7", "bos-wf-formplugin"));
        List<Map<String, Object>> dynParticipantList = new ArrayList<>();
        if(WfUtils.isNotEmpty(dynParticipant)) {
            dynParticipantList = SerializationUtils.fromJsonStringToList(dynParticipant, Map.class);
        }
        if(dynParticipantList == null || dynParticipantList.isEmpty()) {
            dynParticipantList = this.getNextUserTaskNode((String)variables.get("auditType"), 
                    (String)variables.get("auditNumber"), this.getFlowElement(),
                    getPageCache().get("businesskey"), Long.valueOf(getPageCache().get("taskId")));
        }
        // For a reject with a target node, entries that point at other nodes are removed; entries
        // without a node are kept.
        if("reject".equals(variables.get("auditType"))) {
            String rejectNodeId = (String)variables.get("nextNodeId");
            Iterator<Map<String, Object>> dynParticipantIterator = dynParticipantList.iterator();
            while (dynParticipantIterator.hasNext()) {
                Map<String, Object> dynParticipantMap = dynParticipantIterator.next();
                FlowElement nextNode = (FlowElement)dynParticipantMap.get("nextNode");
                if (nextNode != null) {
                    if(WfUtils.isNotEmpty(rejectNodeId) && !nextNode.getId().equals(rejectNodeId)) {
                        dynParticipantIterator.remove();
                    }
                }
            } 
        }
        boolean isShow = false;
        // The first audit-type node with no users is named in the prompt and ends the scan, so
        // later nodes are not processed. For a node that has users, the first user is stored as a
        // variable: node "UserTask3" with pk 100 gives key "usertask3rejectParticipant" with value
        // [{"nodeId":"UserTask3","userIds":"100"}].
        for(Map<String, Object> map : dynParticipantList) {
            FlowElement nextNode = (FlowElement)map.get("nextNode");
            if (nextNode == null || !WfUtils.isAuditTypeNode(nextNode.getType())) {
                continue;
            }
            UserTask userTask = (UserTask)nextNode;
            String taskName = userTask.getName();
            DynamicObjectCollection users = (DynamicObjectCollection)map.get("users");
            if(users == null || users.isEmpty()) {
                participantResult.append(taskName);
                isShow = true;
                break;
            } else {
                DynamicObject nextUser = users.get(0);
                if(nextUser != null) {
                    String nodeId = nextNode.getId();
                    Map<String,String> m = new HashMap<>();
                    m.put("nodeId", nodeId);
                    m.put("userIds", String.valueOf(nextUser.getPkValue()));
                    List<Map<String,String>> nextNodeInfo = new ArrayList<>();
                    nextNodeInfo.add(m);
                    variables.put(nodeId.toLowerCase() + "rejectParticipant", SerializationUtils.toJsonString(nextNodeInfo));
                }
            }
        }
        participantResult.append(ResManager.loadKDString("缺少参与人，是否继续提交？", "AbstractApprovalPageUDPlugin_8", "bos-wf-formplugin"));
        // The ignorenextnode setting suppresses only the missing-participant prompt; coordinate
        // and extension tips still show.
        Boolean ignoreNextNode = WfConfigurationUtil.ignoreNextNode("ignorenextnode");
        if(isShow && !ignoreNextNode) {
            tipsMessage.append(participantResult).append("\n");
            isStop = true;
        }
        if(isShowConfirmTips) {
            tipsMessage.append(confirmTips);
            isStop = true;
        }
        if (isStop && WfUtils.isNotEmpty(tipsMessage.toString())) {
            getView().showConfirm(tipsMessage.toString(), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CONFIRMTIPS));
            return false;
        }
        return true;
    }
    
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // CALLBACK_WITHDRAW closes the window whatever the result. For the other ids only Yes or
        // OK continue; any other result drops the parked submission without clearing it from the
        // cache.
        MessageBoxResult callBackResult = messageBoxClosedEvent.getResult();
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if(CALLBACK_WITHDRAW.equals(callBackId)) {
            getView().getFormShowParameter().setCustomParam("closeType", "closeWin");
            this.showClosePage(null);
            return ;
        }
        Boolean callBackSure = (MessageBoxResult.Yes == callBackResult) || (MessageBoxResult.OK == callBackResult);
        if (null != callBackSure && callBackSure) {
            if (callBackId.equals(CONFIRMTIPS)) {
                // Refreshes the node before signing, because the field may be null in this
                // request.
                flowElement = getFlowElement();
                boolean isSign = SignServiceUtil.isControlSetting(getPageCache().get("taskcontrol"), "dataSignedAdd");
                boolean isSignOperateSucess = false;
                if (isSign) {
                    SignOperateCallback signOperate = new SignOperateCallback(getView(), this, null, ClientCallback.SignClientType.Secondry, "signForApproval");
                    isSignOperateSucess = ApprovalPluginUtil.isSignOperateSucess(getView(), getPageCache().get("entitynumber"), getBillPageId(), signOperate);
                } 
                if(!isSignOperateSucess) {
                    continuePerformTask();
                }
            } else if(callBackId.equals("confirmCallBackIdForValidator")){
                // For a validator confirmation, the operation named under
                // confirmCallBackIdForValidator is marked as confirmed with that key plus the
                // operation. The flow then either resubmits the coordinate reply, clearing the
                // reSubmitTaskcoordinate flag, or replays the task submission.
                String reSubmitTaskcoordinate = getPageCache().get("reSubmitTaskcoordinate");
                String operation = getPageCache().get("confirmCallBackIdForValidator");
                if (StringUtils.equals(reSubmitTaskcoordinate, "true")) {
                    getPageCache().put("confirmCallBackIdForValidator" + operation, String.valueOf(true));
                    getPageCache().remove("reSubmitTaskcoordinate");
                    this.submitCoordinateReply();
                    return;
                }
                getPageCache().put("confirmCallBackIdForValidator" + operation, String.valueOf(true));
                this.continuePerformTask();

            }
        }
    }

    /**
     * 提交协办
     */
    protected void submitCoordinateReply() {
        //子类实现具体操作
    }

    /**
     * *继续提交节点
     * void
     *
     */
    private void continuePerformTask() {
        // Replays the decision and variables that handleTask or performTask cached as JSON.
        // Because of this round trip, performTask accepts the audit message as an ILocaleString, a
        // Map or a plain String.
        String confirmCallBackDecisionOption = getPageCache().get("decisionOption");
        String confirmCallBackVariables = getPageCache().get("variables");
        DecisionOption decisionOption = SerializationUtils.fromJsonString(confirmCallBackDecisionOption, DecisionOption.class);
        @SuppressWarnings("unchecked")
        Map<String, Object> variables = (Map<String, Object>) SerializationUtils.fromJsonString(confirmCallBackVariables, Map.class);
        performTask(decisionOption, variables);
    }
    
    /**
     * 执行任务
     * @param decisionOption
     * @param variables
     * void
     *
     */
    private void performTask(DecisionOption decisionOption, Map<String, Object> variables) {
        // Turns the audit message into an ILocaleString; a Map value is copied only for the
        // supported languages. The decision and variables are cached before completing, so that a
        // validator confirmation can replay the same submission through continuePerformTask.
        String taskId = this.getPageCache().get("taskId");
        try {
            ILocaleString auditMessage = new LocaleString();
            Object auditMessageForVariables = variables.get(AUDITMESSAGE);
            if (auditMessageForVariables instanceof ILocaleString) {
                auditMessage = (ILocaleString)auditMessageForVariables;
            } else if (auditMessageForVariables instanceof Map) {
                Map auditMessageForMap = (Map)auditMessageForVariables;
                for (Lang lang : WfUtils.getSupportLangs()) {
                    auditMessage.put(lang.toString(), (String)auditMessageForMap.get(lang.toString()));
                }
            } else {
                auditMessage = WfUtils.getMultiLangValue((String)auditMessageForVariables);
            }
            
            this.getPageCache().put("decisionOption", SerializationUtils.toJsonString(decisionOption));
            this.getPageCache().put("variables", SerializationUtils.toJsonString(variables));
            // The page closes only after completeTask returns without throwing.
            completeTask(Long.valueOf(taskId),decisionOption.getNumber(),auditMessage.getLocaleValue(),variables);
            showAfterSubmitClosePage(null);
        } catch (WFBizOperationException e) {
            // A business validation error ends here without any further notification.
            if(WFErrorCode.businessBizOperationValidateError().equals(e.getErrorCode())) {
                return;
            }
            String tips = e.getMessage();
            Object[] args = e.getArgs();
            boolean isRedError = false;
            // A FatalError level in the second exception argument turns the message into a red
            // error; anything else shows as a tip.
            if (null != args && args.length > 1 && args[1] instanceof ErrorLevel) {
                isRedError = ErrorLevel.FatalError.equals((ErrorLevel)args[1]);
            }
            if (isRedError) {
                getView().showErrorNotification(tips);
            } else {
                getView().showTipNotification(tips);
            }
        } catch (WFTaskException e) {
            // A task exception with an empty localised message is wrapped and rethrown; one with a
            // message is shown as a tip.
            if (!WfUtils.isNotEmpty(e.getLocalizedMessage())) {
                ErrorCode errorCode =
                    new ErrorCode("bos.wf.AbstractApprovalPageUDPlugin", e.getLocalizedMessage());
                throw new WFTaskException(e, errorCode, new Object[]{e.getMessage()});
            }
            getView().showTipNotification(e.getLocalizedMessage());
        } catch (Exception e) {
            // Other exceptions are logged and rethrown as WFTaskException; when called from
            // handleTask, its catch shows them as "submit failed".
            logger.warn(WfUtils.getExceptionStacktrace(e));
            ErrorCode errorCode = new ErrorCode("bos.wf.AbstractApprovalPageUDPlugin", e.getLocalizedMessage());
            throw new WFTaskException(e, errorCode, new Object[] {e.getMessage()});
        }
    }

    /**
     * *验证提交前，提交能否继续的两层校验
     * @param isCancel
     * @param verifyInformation
     * @return Boolean
     */
    private Boolean verifiedExtraCanSubmit(boolean isCancel, String verifyInformation) {
        // A cancel from an extension always blocks; its verify text is shown only when it is not
        // empty.
        if(isCancel) {
            if (WfUtils.isNotEmpty(verifyInformation)) {
                getView().showErrorNotification(verifyInformation);
            }
            return false;
        }
       return true; 
    }

    
    /**
     * *提交前基础条件的校验
     * @param variables
     * @return
     * Boolean
     *
     */
    private Boolean verifiedBasalCanSubmit(Map<String, Object> variables) {
        
        // A true result from doSignOperate means a signing step is under way, so submission stops
        // here. The checks after it run in order (required message, forced signature, fork reject,
        // suspension), and the first failure shows its message and returns false.
        boolean success = super.doSignOperate(getPageCache().get("entitynumber"), getPageCache().get("businesskey"),
            null);
        // 提交前先签署单据
        if (success) {
            return Boolean.FALSE;
        }
        
        ILocaleString auditMessage = (ILocaleString)variables.get(AUDITMESSAGE);
        
        Boolean mustInputObj = (Boolean)variables.get("mustInputForApprovalMsg");
        String richAuditMessage = (String)variables.get(RICHTEXTMESSAGE);
        // The message counts as missing only when it is required, the message object is non-null,
        // and both its locale value and the rich-text HTML are empty.
        if (mustInputObj && auditMessage != null && WfUtils.isEmpty(WfUtils.getLocaleValue(auditMessage)) && WfUtils.isEmpty(richAuditMessage)) {
            getView().showTipNotification(
                ResManager.loadKDString("请按要求填写“审批意见”。", "AbstractApprovalPageUDPlugin_9", "bos-wf-formplugin"));
            return Boolean.FALSE;
        }
        String auditSignature = ObjectUtils.toString(variables.get("signature"));
        
        // Any non-empty text from checkForceSignature blocks the submission and is shown as a tip.
        String info = SignatureUtils.checkForceSignature(getPageCache(), auditSignature);
        if (WfUtils.isNotEmptyString(info)) {
            getView().showTipNotification(info);
            return Boolean.FALSE;
        }
        String auditType = (String)variables.get("auditType");
        // For reject and forceReject inside a fork, a sibling branch that has already rejected
        // blocks this reject. The check runs only when a process instance id is cached.
        if (WfUtils.isNotEmpty(auditType)
                && ("reject".equals(auditType) || "forceReject".equals(auditType))) {
            Long processInstanceId = WfUtils.normalizeId(this.getPageCache().get("processInstanceId"));
            if (WfUtils.isNotEmpty(processInstanceId)) {
                String taskdefinitionkey = this.getPageCache().get("taskDefinitionKey");
                boolean removeReject = getTaskService().judgeForkTaskCanReject(processInstanceId, taskdefinitionkey);
                if (removeReject) {
                    getView().showTipNotification(ResManager.loadKDString(
                        "当前节点为分支内部节点，已经有其他分支节点驳回，暂时不能驳回。", "ApprovalPagePluginNew_22", "bos-wf-formplugin"),3000);
                    return Boolean.FALSE;
                }
            }
        }
        String taskId = this.getPageCache().get("taskId");
        // A suspended task cannot be submitted; Long.valueOf needs taskId to be cached.
        if (TaskUtils.isTaskSuspended(Long.valueOf(taskId))) {
            getView().showErrorNotification(ResManager.loadKDString("该任务为挂起状态，不能提交，请稍后再试或联系管理员解决。",
                    "ApprovalPagePluginNew_25", "bos-wf-formplugin"));
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
    
    /**
     * 获取提交任务的流程变量
     * @param decisionOption
     * @return
     */
    protected Map<String, Object> getVariables(DecisionOption decisionOption) {
        // Produces auditNumber, auditName, auditType, auditMessage, richTextMessage,
        // mustInputForApprovalMsg, signature (only when non-empty), procAttachInfos (which may be
        // null) and subscribeSign. Reject and forceReject add the reject keys, and terminate adds
        // dynType=auditAbort.
        Map<String, Object> variablesMap = new HashMap<>();
        this.handleDecisionVariables(decisionOption, variablesMap);
        this.handleAuditMessage(variablesMap);
        String signature = SignatureUtils.getSignatureFromModel(getView());
        if (WfUtils.isNotEmpty(signature)) {
            variablesMap.put("signature", signature);
        }
        
        String attachmentInfoListStr = getPageCache().get("attachmentInfoList");
        variablesMap.put("procAttachInfos", attachmentInfoListStr);
        String auditType = decisionOption.getAuditType();
        Boolean isBackToBackVote = Boolean.parseBoolean(getPageCache().get("isBackToBackVote"));
        Boolean isYunzhijiaTask = Boolean.parseBoolean(getPageCache().get("isYunzhijiaTask"));
        boolean subscribeSign = false;
        // Missing cache flags parse as false, so for a non-Yunzhijia node the subscribe field is
        // never read.
        if (!isBackToBackVote && isYunzhijiaTask) {
            subscribeSign = (Boolean)getModel().getValue(SUBSCRIBESIGN);
        }
        variablesMap.put("subscribeSign", subscribeSign);
        if ("reject".equals(auditType) || "forceReject".equals(auditType)) {
            setRejectVariables(variablesMap);
        } else if ("terminate".equals(auditType)) {
            variablesMap.put("dynType", "auditAbort");
        }
        return variablesMap;
    }
    
    protected void setRejectVariables(Map<String, Object> variablesMap) {
        // Always sets dynType=dynReject. rejectBackToNode is added only when the node allows
        // reject-and-go-back and the type is "reject", or "forceReject" on a Yunzhijia node. The
        // value comes from the model field when the panel control exists, otherwise from the
        // cached showRejectBackToNode entry when that is present.
        variablesMap.put("dynType","dynReject");
        AuditTask auditTask = this.getAuditTaskElements();
        String auditType = (String)variablesMap.get("auditType");
        if (null != auditTask && auditTask.isAllowRejectAndGoBack()
                && ("reject".equals(auditType) || 
                        ((Object) auditTask instanceof YunzhijiaTask) && "forceReject".equals(auditType))) {
            variablesMap.put("allowRejectAndGoBack", String.valueOf(auditTask.isAllowRejectAndGoBack()));/* 驳回退回显控制 */
            if (this.getControl(FLEXPANEL_BACKTONODE) != null) {
                variablesMap.put("rejectBackToNode", String.valueOf(getModel().getValue(REJECTBACKTONODE)));
            } else {
                if (WfUtils.isNotEmpty(getPageCache().get("showRejectBackToNode"))) {
                    variablesMap.put("rejectBackToNode", getPageCache().get("showRejectBackToNode"));
                }
            }
           
        }
    }

    private void handleAuditMessage(Map<String, Object> variablesMap) {
        
        // Copies the message, rich text and required flag into the variables; if getAuditMessage
        // returns null, none of the three keys are added.
        Map<String, Object> auditMessageMap = this.getAuditMessage();
        if(auditMessageMap != null) {
            ILocaleString auditMessage = (ILocaleString)auditMessageMap.get(AUDITMESSAGE);
            String richTextMessage = (String)auditMessageMap.get(RICHTEXTMESSAGE);
            variablesMap.put(AUDITMESSAGE, auditMessage);
            variablesMap.put(RICHTEXTMESSAGE, richTextMessage);
            variablesMap.put("mustInputForApprovalMsg", auditMessageMap.get("mustInputForApprovalMsg"));
        }
    }

    private void handleDecisionVariables(DecisionOption decisionOption, Map<String, Object> variablesMap) {
        variablesMap.put("auditNumber", decisionOption.getNumber());
        variablesMap.put("auditName", getAuditNameByNumber(decisionOption));
        String auditType = decisionOption.getAuditType();
        variablesMap.put("auditType", auditType);
    }
    
    private ILocaleString getAuditNameByNumber(DecisionOption decisionOption) {
        // Looks up the decision name in the process instance's multi-language values, using a key
        // built from the node id and decision id and passing the option's own name along.
        String decisionId = decisionOption.getId();
        IPageCache pageCache = this.getPageCache();
        Long processInstanceId = Long.parseLong(pageCache.get("processInstanceId"));
        String nodeId = pageCache.get("taskDefinitionKey");
        String multiKey = BpmnModelUtil.getDecisionNameMultiKey(nodeId, decisionId);
        return BpmnModelUtil.getMultiLangFieldValue(processInstanceId, multiKey, decisionOption.getName());
    }
    
    /**
     * 提交之前 调用，添加额外的变量参数
     * @param variables
     * @param decisionOption
     * @param scene
     * @return
     */
    protected BeforeSubmitCustomEvent getExtraVariablesBeforeSubmit(Map<String, Object> variables, DecisionOption decisionOption, String scene) {

        // Passes the same variables map to the listeners and returns the event itself, which then
        // carries any cancel flag, replacement variables, verify text and confirm tips the
        // listeners set.
        BeforeSubmitCustomEvent args = new BeforeSubmitCustomEvent(getView(),
                "keyForAppointBeforeSubmit", "beforeSubmitCustomEvent", null, variables, scene, decisionOption, 
                getFlowElement(), getAgentTaskHandleContext());
        FormViewPluginProxy proxy = getView().getService(FormViewPluginProxy.class);
        proxy.fireCustomEvent(args);
        return args;
    }

    /**
     * 获取已打开的任务信息
     *
     * @return 当前任务信息
     */
    protected AgentTaskHandleContext getAgentTaskHandleContext() {
        // 已获取过则直接返回
        if (WfUtils.isNotNullObject(context)) {
            return context;
        }

        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        TashHandleParam param = getTaskHandleParam(customParams);
        context = getTaskInfo(param);
        return context;
    }
    
    /**
     * 获取审批意见
     * @return Map<String,Object>
     */
    protected Map<String, Object> getAuditMessage() {
        // The message source depends on the controls. When the multi-line or rich-text control
        // exists, isMultiLine picks which one is read. If that text is empty, even after removing
        // "<br>", the single-line value is used instead. For example, multi-line "<br><br>"
        // becomes "" and falls back to msg_approval.
        Map<String, Object> resultMap = new HashMap<>(2);

        ILocaleString singleMessage = (ILocaleString)getModel().getValue(MSG_APPROVAL);
        Boolean isMultiLine = Boolean.valueOf(getPageCache().get("isMultiLine"));
        
        ILocaleString multilineMessage = null;
        // The rich-text path never changes mustInput, so it stays false there. Only the multi-line
        // path, or the single-line fallback when mustInput is false, asks
        // isMustInputForApprovalMsg.
        boolean mustInput = false;
        if(getControl(MULTILINE_MSG_APPROVAL) != null || getControl(RICH_MSG_APPROVAL) != null) {
            if(isMultiLine) {
                multilineMessage = (ILocaleString)getModel().getValue(MULTILINE_MSG_APPROVAL);
                mustInput = ApprovalPageTpl.isMustInputForApprovalMsg(getView(), MULTILINE_MSG_APPROVAL);
            } else {
                // The raw HTML is kept for the variables, while the message itself holds getText's
                // plain text with "<br>" line breaks.
                RichTextEditor richText = (RichTextEditor)getControl(RICH_MSG_APPROVAL);
                String richTextMessage = richText.getText();
                resultMap.put("richTextMessage", richTextMessage);
                multilineMessage = new LocaleString(this.getText(richTextMessage));
            }
        }
        
        
        ILocaleString auditMessage = null;
        if (multilineMessage == null || multilineMessage.isEmpty()
                || WfUtils.isEmpty(multilineMessage.getLocaleValue())
                || WfUtils.isEmpty(multilineMessage.getLocaleValue().replace("<br>", ""))) {
            auditMessage = singleMessage;
            
            if(!mustInput) {
                mustInput = ApprovalPageTpl.isMustInputForApprovalMsg(getView(), MSG_APPROVAL);
            }
        } else {
            auditMessage = multilineMessage;
        }
        resultMap.put("mustInputForApprovalMsg", mustInput);
        resultMap.put(AUDITMESSAGE, auditMessage);
        return resultMap;
    }
    
    /**
     * 
     * *获取富文本框文本内容
     * @return
     */
    protected String getText(String richTextMessage) {
        // Carriage returns and line feeds are stripped first, so the non-greedy table regex, whose
        // "." does not cross line breaks, can match tables written over several lines. A
        // two-character marker (a backslash followed by n) is put before each "</p>", so paragraph
        // breaks survive Jsoup's text extraction and become "<br>" in the result.
        String result = null;
        if (WfUtils.isNotEmpty(richTextMessage)) {
            //去除正文<p>标签中的\n和\r字符
            String richTextRemoveNR = richTextMessage.replaceAll("\\n|\\r", "");
            //在</p>的前面添加\n,用于标识换行
            String richTextRemove = richTextRemoveNR.replace("</p>", "\\n</p>");
            //去除表格,截取表格正则
            String reg = "<table.+?</table>";
            String text = Jsoup.parse(richTextRemove.replaceAll(reg, "")).text();
            //去除换行标识和不间断空格后判断是否有内容
            String removeText = text.replace("\\n", "").replaceAll("\\u00a0", "");
            // Returns null when only markers, non-breaking spaces or whitespace remain, e.g. for
            // "<p>&nbsp;</p>".
            if (StringUtils.isNotBlank(removeText)) {
                result = text.replace("\\n", "<br>");
            }
        }
        return result;
    }
    
    @Override
    protected boolean isManualSuspend() {
        // Counts as suspended only when a SUSPENSIONSTATE was cached and differs from the ACTIVE
        // state code; a missing entry, which setNeedPageCache drops when empty, means not
        // suspended.
        boolean isManualSuspend = false;
        String suspensionState = getPageCache().get("SUSPENSIONSTATE");
        if (WfUtils.isNotEmpty(suspensionState)
                && !ManagementConstants.ACTIVE.getStateCode().equals(suspensionState)) {
            isManualSuspend = true;
        }
        return isManualSuspend;
    }

    /**
     * 判断当前人是否是任务参与人
     * @return true 是 /false 否
     */
    protected boolean isTaskParticipant() {
        //查询当前人是否为任务参与人
        QFilter wf_participant =
            new QFilter("userid", "=", RequestContext.get().getCurrUserId());
        // A missing taskId is queried as 0. The query checks wf_participant for a row matching the
        // task, the current user and the type "participant".
        Long taskId = WfUtils.isEmpty(getPageCache().get("taskId")) ? 0L
            : Long.parseLong(getPageCache().get("taskId"));
        QFilter wf_participant2 = new QFilter("taskid", "=", taskId);
        QFilter wf_participant3 = new QFilter("type", "=", "participant");
        QFilter[] qFilters = new QFilter[] {wf_participant2, wf_participant,wf_participant3};
        boolean isTaskParticipant =
            QueryServiceHelper.exists("wf_participant", qFilters);
        if (!isTaskParticipant) {
            // Shows an error before returning false, so callers do not need to report the failure
            // themselves.
            getView().showErrorNotification(WFMultiLangConstants.getIsNotTaskParticipant());
            return false;
        }
        return isTaskParticipant;
    }

    @Override
    public String getApprovalPageId() {
        // The approval page id is this view's own page id, while the bill page id comes from the
        // billPageId cache entry.
        return getView().getPageId();
    }

    @Override
    public String getBillPageId() {
        return getPageCache().get("billPageId");
    }

    @Override
    public boolean isPCShow() {
        // This plugin always reports a PC display; the mobile caption branch of getCaptain is
        // reached only when a caller passes false.
        return true;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        //敏感字段弹窗提示，保存后走二次校验，点击关闭则不允许提交
        if (e.getReturnData() != null && "WfSensitiveCallBackFlag".equals(e.getActionId())) {
            boolean isContinue  = super.setCloseSensitiveFieldPageData(e.getReturnData(), getPageCache());
            if (isContinue) {
                IPageCache pageCache = this.getPageCache();
                String decisionOptionStr = pageCache.get("SENSTIVEFIELD_DECISIONOPTION");
                String scene = pageCache.get("SENSTIVEFIELD_SCENE");
                handleTask(SerializationUtils.fromJsonString(decisionOptionStr, DecisionOption.class), scene);
            }
        }
    }
}
