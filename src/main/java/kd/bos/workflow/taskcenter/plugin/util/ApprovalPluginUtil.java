/*
 * Static helpers for approval-page form plugins in the workflow task center. They decide how the
 * approval page closes or redirects after an action on PC and mobile, and hide toolbar buttons on
 * bill views. They also drive client signing and signature checks, detect sensitive-field changes,
 * attach extra plugins to the approval form before it opens, check required fields (including
 * embedded forms), and turn bill operation results into exceptions or client actions. Most state
 * moves through the caller's IPageCache: some steps write keys such as "sign", "signTextsStr",
 * "clearPin" and the sensitive-field flag, and later steps read them. The signing steps therefore
 * have to run in their intended order.
 */
package kd.bos.workflow.taskcenter.plugin.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.ca.SignService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ca.SignScheme;
import kd.bos.entity.ca.VerifySignInfo;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.ClientMethodResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.SignCallbackEvent;
import kd.bos.form.StyleCss;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.MenuItem;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.SignOperateCallback;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.utils.personalSetting.MessageBussinessInfo;
import kd.bos.message.utils.personalSetting.MessageBussinessPublishUtil;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.ca.SignServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.util.Pair;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BillSetting;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.SensitiveFieldInfo;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.component.approvalrecord.ApprovalAttachmentInfo;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.design.plugin.nodetemplatelibrary.util.NodeTemplateLibraryUtil;
import kd.bos.workflow.engine.BillPagePluginUtil;
import kd.bos.workflow.engine.HistoryService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.bpmn.behavior.TaskBehaviorUtil;
import kd.bos.workflow.engine.impl.bpmn.helper.nodetemplate.NodeTemplateUtil;
import kd.bos.workflow.engine.impl.cmd.task.AgentTaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskHandleLogEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.DynamicObjectJsonSerializer;
import kd.bos.workflow.engine.impl.util.SignatureUtils;
import kd.bos.workflow.engine.msg.MessageServiceUtil;
import kd.bos.workflow.engine.msg.util.MessageUtils;
import kd.bos.workflow.engine.task.Task;
import kd.bos.workflow.engine.task.TaskDelegateUtil;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.exception.WFBizOperationException;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.management.plugin.WFBillSummaryUtil;
import kd.bos.workflow.relservice.BusinessLogicServiceHelper;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.validate.AddPersonFiltersCustomEvent;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalSuccessCustomEvent;
import kd.bos.workflow.taskcenter.plugin.validate.IApprovalSubPlugin;
import kd.bos.workflow.taskcenter.plugin.validate.RequiredValidator;
import kd.bos.workflow.util.WfCommonUtil;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Every member is static and the class keeps no state of its own. Per-page state lives in the
 * caller's page cache or form show parameters.
 */
public class ApprovalPluginUtil {

    private static final Log LOGGER = LogFactory.getLog(ApprovalPluginUtil.class);

    /**
     * Form id of the mobile to-do list. showProcessAssistantPage opens it, and getTerminalWay
     * compares the "mobileMobFlag" custom parameter against it, ignoring case.
     */
    private static final String WF_MOBILELIST_MOB = "wf_mobilelist_mob";
    public static final String DEVICE = "device";
    public static final String FROMYZJ = "fromyzj";
    private static final String OPERATION = "operation";
    public static final String MUSTINPUTFORAPPROVALMSG = "mustInputForApprovalMsg";
    public static final String AUDITTYPE_BILLSAVE = "audittype_billsave";
    public static final String TASKENTITY = "taskEntity";
    public static final String ONLYVIEW = "onlyView";
    public static final String TYPE = "TYPE";
    public static final String BILLSUMMARY = "billSummary";

    /**
     * Map keys used by getNotRepeatDataForUser for both its input and its output. Each value holds
     * a comma-joined list, where position i of the id list pairs with position i of the name list.
     */
    public static final String RETURN_DATA_USERID = "returnDataUserId";
    public static final String RETURN_DATA_USERNAME = "returnDataUserName";
    public static final String AVATAR = "avatar";

    /**
     * Key of the result map entry from getNotRepeatDataForUser. The entry holds the rejection
     * message, or null when no user was rejected.
     */
    public static final String ERRORTIPS = "errorTips";

    /**
     * Used both as the close-callback id of the sensitive-field dialog and as a page-cache flag.
     * setCloseSensitiveFieldPageData sets the flag to "true", and senstiveFieldChangeShowForm then
     * stops offering the dialog again on the same page.
     */
    private static final String WFSENSITIVECALLBACKFLAG = "WfSensitiveCallBackFlag";
    
    /**
     * Names of task-control settings. They are passed to SignServiceUtil.isControlSetting in
     * doSignOperate, and needDoSignOperate compares its type argument against the verify one.
     */
    public static final String DATASIGNEDVERIFY = "dataSignedVerify";
    public static final String DATASIGNEDADD = "dataSignedAdd";
    
    public static final String KEY_DELETASKRECALL = "deleTaskRecall";
    public static final String KEY_DELETASKRECALLTRANSFER = "deleTaskRecallTransfer";
    public static final String KEY_TRANDELETASKRECALL = "tranDeleTaskRecall";
    public static final String KEY_COODELETASKRECALL = "cooDeleTaskRecall";
    public static final String KEY_ADDSIGNDELETASKRECALL = "addsignDeleTaskRecall";
    public static final String KEY_SUBMITDELETASKRECALL = "submitDeleTaskRecall";
    public static final String CATEGORY = "category";
    public static final String PROCESSINSTANCEID = "processInstanceId";
    public static final String PROCESSDEFINITIONID = "processDefinitionId";
    public static final String TASKDEFINITIONKEY = "taskdefinitionkey";
    public static final String APPTYPE = "apptype";
    /**
     * The literal is split on "_" and only the first part is kept, so the constant holds
     * "creditcontrol". addExtraApprovalPluginsBeforeShowForm uses it as a boolean key inside the
     * task-control "extras" map.
     */
    private static final String CREDIT_CONTROL = "creditcontrol_ssc".split("_")[0];

    /**
     * Turns a JSON object of node entries into one display string made of its values. For example,
     * {"n1":"Review","n2":"Sign"} gives "Review，Sign". The order follows the parsed map's
     * iteration order. A blank argument returns an empty builder.
     */
    public static StringBuilder getAssignNodeNames(String nodeNames) {
        StringBuilder nodeNameBuilder = new StringBuilder();
        if (StringUtils.isNotBlank(nodeNames)) {
            Map<String, String> nextNodeObject = SerializationUtils.fromJsonString(nodeNames, Map.class);
            for (Map.Entry<String, String> entry : nextNodeObject.entrySet()) {
                String nodeName = entry.getValue();
                // Uses the full-width comma as the separator. Each name is followed by one, so
                // exactly one trailing separator remains after the loop.
                nodeNameBuilder.append(nodeName).append('，');
            }
            // Removes the single trailing separator added in the loop. It assumes the parsed map
            // had at least one entry.
            nodeNameBuilder.deleteCharAt(nodeNameBuilder.length() - 1);
        }
        return nodeNameBuilder;
    }

    /**
     * Opens a mobile form on the given view. Any null argument keeps the default of
     * MobileFormShowParameter. The close callback is registered only when callBackId is non-null,
     * and pluginName is used only in that case.
     */
    public static void showMobileFormByClickEvent(ShowType showType, String formId, Map<String, Object> customParam,
        String captain, String pluginName, String callBackId, IFormView formView) {
        MobileFormShowParameter showParam = new MobileFormShowParameter();
        showParam.getOpenStyle().setShowType(showType);
        showParam.setFormId(formId);

        if (null != customParam) {
            showParam.setCustomParams(customParam);
        }

        if (null != captain) {
            showParam.setCaption(captain);
        }

        if (null != callBackId) {
            showParam.setCloseCallBack(new CloseCallBack(pluginName, callBackId));
        }

        formView.showForm(showParam);
    }

    /**
     * Runs after an action ends on the approval page. In order: the "closeType"="closeWin"
     * parameter closes the browser window at once; a "device" parameter selects the mobile branch;
     * otherwise the PC branch tells the parent page to search or refresh and then closes the form.
     */
    public static void showAfterClosePage(IFormView formView) {
        Map<String, Object> customParams = formView.getFormShowParameter().getCustomParams();
        if (isExpectValueFromParams(customParams, "closeType", "closeWin")) {
            closeExploreWindow(formView);
            return;
        }
        // Only the presence of the "device" custom parameter separates mobile entry from PC entry
        // here. Its value is never inspected.
        Object device = customParams.get(DEVICE);
        if (null != device) {
            // 按钮单击事件或已办处理更新后，关闭当前页面（包括APP端自动添加审批操作）
            Object fromyzj = customParams.get(FROMYZJ);
            // The first mobile sub-branch needs either a "fromyzj" value that parses as true or an
            // apptype equal to the literal here. Any other mobile entry just closes the window.
            if ((WfUtils.isNotEmptyString(fromyzj) && Boolean.parseBoolean(fromyzj.toString()))
                || "yunzhijiaup".equals(customParams.get(APPTYPE))) {
                // Even in that sub-branch, the window is closed instead of opening the to-do list
                // when the return-to-to-do configuration is on and the "source" parameter is
                // "phone".
                if (WfConfigurationUtil.getReturnToYjzTodo() && "phone".equals(customParams.get("source"))) {
                    closeExploreWindow(formView);
                } else {
                    // 打开移动端待办列表
                    showProcessAssistantPage(formView);
                }
            } else {
                // 移动端处理任务
                closeExploreWindow(formView);
            }
        } else {
            // 表单内置按钮事件后更新前端页面显示
            Map map = new HashMap();
            // A non-empty "searchmap" makes the parent run a search with the same criteria, so its
            // filtered list is kept. A missing or empty one sends a plain "refresh".
            Object searchMap = customParams.get("searchmap");
            if (searchMap instanceof Map && !((Map)searchMap).isEmpty()) {
                map.put(OPERATION, "search");
                map.put("data", searchMap);
            } else {
                map.put(OPERATION, "refresh");
            }
            formView.returnDataToParent(map);
            // pc端审批场景处理结束标识，不主动刷新列表信息
            String approvalScene = formView.getPageCache().get("approvalScene");
            if (WfUtils.isEmpty(approvalScene)) {
                formView.getPageCache().put("approvalScene", "true");
            } else if ("false".equals(approvalScene)) {
                formView.getPageCache().remove("approvalScene");
            }
            // The close comes after returnDataToParent, so the parent gets the search or refresh
            // map before the page goes away.
            formView.close();
        }
    }

    /**
     * Same flow as showAfterClosePage except in the mobile branch that lacks the "fromyzj"/apptype
     * match. There, apptype "dd" or "wl" closes the window through a delayed client callback, and
     * every other apptype opens the mobile to-do list instead of closing.
     */
    public static void showAfterSubmitClosePage(IFormView formView) {
        Map<String, Object> customParams = formView.getFormShowParameter().getCustomParams();
        if (isExpectValueFromParams(customParams, "closeType", "closeWin")) {
            closeExploreWindow(formView);
            return;
        }
        Object device = customParams.get(DEVICE);

        if (null != device) {
            // 按钮单击事件或已办处理更新后，关闭当前页面（包括APP端自动添加审批操作）
            Object fromyzj = customParams.get(FROMYZJ);
            if ((WfUtils.isNotEmptyString(fromyzj) && Boolean.parseBoolean(fromyzj.toString()))
                || "yunzhijiaup".equals(customParams.get(APPTYPE))) {
                if (WfConfigurationUtil.getReturnToYjzTodo() && "phone".equals(customParams.get("source"))) {
                    closeExploreWindow(formView);
                } else {
                    // 打开移动端待办列表
                    showProcessAssistantPage(formView);
                }
            } else {
                // apptype is read only when it is a String. A list or array value counts as null
                // here, so it falls through to the to-do list.
                String apptype = customParams.get(APPTYPE) instanceof String ? (String)customParams.get(APPTYPE) : null;
                if (StringUtils.equals("dd", apptype) || StringUtils.equals("wl", apptype)) {
                    addCloseExploreWindowCallBack(formView);
                } else {
                    showProcessAssistantPage(formView);
                }
            }
        } else {
            // 表单内置按钮事件后更新前端页面显示
            Map map = new HashMap();
            Object searchMap = customParams.get("searchmap");

            if (searchMap instanceof Map && !((Map)searchMap).isEmpty()) {
                map.put(OPERATION, "search");
                map.put("data", searchMap);
            } else {
                map.put(OPERATION, "refresh");
            }
            formView.returnDataToParent(map);
            // pc端审批场景处理结束标识，不主动刷新列表信息
            String approvalScene = formView.getPageCache().get("approvalScene");
            if (WfUtils.isEmpty(approvalScene)) {
                formView.getPageCache().put("approvalScene", "true");
            } else if ("false".equals(approvalScene)) {
                formView.getPageCache().remove("approvalScene");
            }
            formView.close();
        }
    }
    
    /**
     * Does not close the form on the server side. It queues a "closeExploreWindow" client action
     * carrying this page's id for the front end to carry out.
     */
    public static void closeExploreWindow(IFormView formView) {

        LOGGER.debug("ApprovalPluginUtil.closeExploreWindow pageid:" + formView.getPageId());

        Map<String, Object> arg = new HashMap<>();
        arg.put("pageId" ,formView.getPageId());
        formView.getService(IClientViewProxy.class).addAction("closeExploreWindow", arg);
    }

    /**
     * A null view is ignored. Otherwise a client callback named "closeExploreWindows" is scheduled
     * with a 1000 ms delay, so the close happens later through the callback and not right away.
     */
    public static void addCloseExploreWindowCallBack(IFormView formView){
        if (formView == null){
            return;
        }
        formView.addClientCallBack("closeExploreWindows" ,1000);
    }

    /**
     * Lets form plugins take over the success step first. If any plugin marks the custom event as
     * executed, this method does nothing more. Otherwise it shows the formatted success tip and
     * closes the form.
     */
    public static void showApprovalMobSuccessPage(String successInfo, String successDetailInfo, IFormView formView) {
        boolean executeSuccess = fireCustomEventForApprovalSuccess(formView);
        if (executeSuccess) {
            return;
        }

        formView.showSuccessNotification(getSuccessTips(successInfo, successDetailInfo));
        formView.close();
    }

    /**
     * Fires the "approvalsuccesscustomevent" custom event through the view's plugin proxy and
     * returns the event's executeSuccess flag. The whole dispatch is timed. When it takes over
     * 1000 ms, the names of the plugins involved are logged to help find the slow one.
     */
    private static boolean fireCustomEventForApprovalSuccess(IFormView formView) {
        long start = System.currentTimeMillis();
        ApprovalSuccessCustomEvent args =
            new ApprovalSuccessCustomEvent(formView, "approvalsuccesscustomevent", "approvalsuccesscustomevent", null,
                null);
        FormViewPluginProxy proxy = formView.getService(FormViewPluginProxy.class);
        proxy.fireCustomEvent(args);
        boolean executeSuccess = args.isExecuteSuccess();
        long cost = System.currentTimeMillis() - start;
        LOGGER.info(String.format("success:%s, cost:%s", executeSuccess, cost));
        // The diagnostic logging is wrapped so that any exception while listing plugin names is
        // swallowed. The result returned to the caller never depends on it.
        try {
            if (cost > 1000) {
                StringBuilder pluginNames = new StringBuilder();
                // These three plugin classes are left out of the slow-dispatch log, so only the
                // other plugin names appear in it.
                Set<String> excludePluginName = new HashSet<>(3);
                excludePluginName.add("kd.bos.workflow.taskcenter.plugin.ApprovalDealPageMobilePluginNew");
                excludePluginName.add("kd.bos.form.plugin.MobFormDynamicProxyPlugin");
                excludePluginName.add("kd.bos.form.plugin.YzjContextMenuClickPlugin");
                for (IFormPlugin plugin : proxy.getPlugIns()) {
                    if (excludePluginName.contains(plugin.getPluginName())) {
                        continue;
                    }
                    pluginNames.append(plugin.getPluginName()).append(";");
                }
                LOGGER.info(String.format("请求超过1s, plugin:%s", pluginNames));
            }
        } catch (Exception ex) {

        }
        return executeSuccess;
    }

    /**
     * Same as the other overload, but the notification text is shown as given instead of being
     * built by getSuccessTips.
     */
    public static void showApprovalMobSuccessPage(String successInf, IFormView formView) {

        boolean executeSuccess = fireCustomEventForApprovalSuccess(formView);
        if (executeSuccess) {
            return;
        }

        formView.showSuccessNotification(successInf);
        formView.close();
    }
    
    /**
     * Fills the localized template with the action name and a suffix. An empty detail gives a full
     * stop; otherwise the suffix is a full-width colon plus the detail. With the default template,
     * ("Approve", "") gives "Approve成功。" and ("Approve", "done") gives "Approve成功：done".
     */
    public static String getSuccessTips(String successInfo, String successDetailInfo) {
    	return String.format(ResManager.loadKDString("%1$s成功%2$s", "ApprovalPluginUtil_3",
    			"bos-wf-formplugin", new Object[0]), successInfo,
    			WfUtils.isEmptyString(successDetailInfo) ? "。" : ("：" + successDetailInfo));
    }

    /**
     * 打开移动端-代办列表
     * 
     * @param formView
     */
    public static void showProcessAssistantPage(IFormView formView) {
        // Replaces the mobile home page with the to-do list form. The current page's caption is
        // changed first, through a client command on this view.
        MobileFormShowParameter showParam = new MobileFormShowParameter();
        showParam.getOpenStyle().setShowType(ShowType.ReplaceHomePage);
        // formId 必填
        showParam.setFormId(WF_MOBILELIST_MOB);
        formView.executeClientCommand("setCaption", new Object[] {ResManager.loadKDString("待办任务",
            "ApprovalPluginUtil_11", "bos-wf-formplugin", new Object[0])});
        // Forwards the search criteria only when they form a non-empty map, so the to-do list
        // opens already filtered in the same way.
        Object searchMap = formView.getFormShowParameter().getCustomParam("searchmap");
        if (searchMap instanceof Map && !((Map)searchMap).isEmpty()) {
            showParam.setCustomParam("searchmap", searchMap);
        }
        Map<String, Object> customParams = formView.getFormShowParameter().getCustomParams();
        // apptype is always forwarded, as a null entry when it is missing, because the target page
        // reads it from its own parameters.
        showParam.setCustomParam("apptype",customParams.get("apptype"));
        formView.showForm(showParam);
    }

    /**
     * 工作流撤回服务
     *
     * @param type 已办、已申请
     * @param taskId 已办任务id
     * @param executionId 实例id
     * @param formView 表单view
     */
    public static String showWithdrawFunc(String type, Long taskId, Long executionId, IFormView formView) {
        // Dispatches on type. "handled" withdraws by task id, "toApply" withdraws by execution id,
        // and any other type returns null. A KDException is shown as a 3-second tip and gives
        // null. Any other exception reaches the caller. On success the caller receives a localized
        // message to display.
        try {

            WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
            LOGGER.debug("showWithdrawFunc type:" + type + ";taskId:" + taskId + ";executionId:" + executionId);

            if ("handled".equals(type)) {
                return doWithdrawForHandled(wfService, taskId, formView);
            } else if ("toApply".equals(type)) {
                return doWithdrawForToApply(wfService, executionId, formView);
            } else {
                return null;
            }
        } catch (KDException e) {
            formView.showTipNotification(e.getMessage(), 3000);
            return null;
        }

    }

    private static String doWithdrawForToApply(WorkflowService wfService, Long executionId, IFormView formView) {
        // Passes only the execution id, with a null task id, so the whole process started by the
        // user is withdrawn, not one task.
        wfService.getTaskService().withdrawTask(null, executionId);
        return ResManager.loadKDString("流程撤销成功。", "ApprovalPluginUtil_6", "bos-wf-formplugin", new Object[0]);
    }

    private static String doWithdrawForHandled(WorkflowService wfService, Long taskId, IFormView formView) {
        TaskService taskService = wfService.getTaskService();
        taskService.withdrawTask(taskId, null);
        // Only the handled-task path writes an operation log entry ("wf_task", "withdraw"). A
        // process withdrawal logs nothing here.
        WfUtils.addOpLog("wf_task", "withdraw",
            new MultiLangEnumBridge("撤回", "ApprovalPluginUtil_21", "bos-wf-formplugin"),
            new MultiLangEnumBridge("操作成功。", "ApprovalPluginUtil_22", "bos-wf-formplugin"), new Object[0]);
        return ResManager.loadKDString("任务已成功撤回。", "ApprovalPluginUtil_12", "bos-wf-formplugin", new Object[0]);

    }

    /**
     * 隐藏BillView中的控件
     * 
     * @param billView
     *            单据视图
     */
    public static void hideBillControls(BillView billView) {
        // Delegates to the FormView overload, which hides both ordinary buttons and card-entry
        // buttons.
        hideFormControls(billView);
    }

    /**
     * 隐藏FormView中的控件
     *
     * @param formView 单据视图
     */
    public static void hideFormControls(FormView formView) {
        hideFormControls(formView, false);
    }

    /**
     * 隐藏BillView中的控件
     * 
     * @param billView
     *            单据视图
     * @param isOnleHideEntryBtn
     *            是否只隐藏分录按钮
     */
    public static void hideBillControls(BillView billView, boolean isOnleHideEntryBtn) {
        hideFormControls(billView, isOnleHideEntryBtn);
    }

    /**
     * 隐藏FormView中的控件
     *
     * @param billView 单据视图
     * @param isOnleHideEntryBtn 是否只隐藏分录按钮
     */
    public static void hideFormControls(FormView billView, boolean isOnleHideEntryBtn) {
        // Only the root's direct items are read here. getAllDefaultHideControlsByView walks nested
        // containers recursively and sorts each match into one of two lists.
        List<Control> items = billView.getRootControl().getItems();
        if (0 != items.size()) {
            List<Control> controlsForBtn = new ArrayList<Control>();
            List<Control> controlsForCardEntryBtn = new ArrayList<Control>();
            // 获取默认需要隐藏的控件和卡片分录中的控件
            getAllDefaultHideControlsByView(items, controlsForBtn, controlsForCardEntryBtn, Boolean.FALSE, null);
            // Ordinary toolbars, buttons and menu items are hidden only when the flag is false.
            // Card-entry controls are hidden in both cases.
            if (0 != controlsForBtn.size() && !isOnleHideEntryBtn) {
                for (Control control : controlsForBtn) {
                    setHideControl(billView, control.getKey());
                }
            }
            if (0 != controlsForCardEntryBtn.size()) {
                for (Control control : controlsForCardEntryBtn) {
                    // While collecting, the keys of card-entry controls were rewritten in place to
                    // "entryKey.controlKey". Splitting on the first dot gives back the entry key
                    // and the control key. For example, "cardentry1.btnadd" becomes entry
                    // "cardentry1" and control "btnadd".
                    String[] controlKeys = control.getKey().split("\\.");
                    setControlVisibleForCardEntry(billView, controlKeys[0], false, controlKeys[1]);
                }
            }
        }
    }

    private static void setHideControl(FormView billView, String key) {
        billView.setVisible(Boolean.FALSE, new String[] {key});
    }

    /**
     * 设置卡片分录里面的控件属性
     * 
     * @param view
     *            视图View
     * @param entryKey
     *            分录实体标识
     * @param isVisible
     *            是否可见
     * @param ctlKeys
     *            需要设置的控件标识，可以多个同样类型的控件
     */
    public static void setControlVisibleForCardEntry(IFormView view, String entryKey, boolean isVisible,
        String... ctlKeys) {
        // entryKey must name a CardEntry control or no control at all; any other control type
        // fails the cast. A missing control does nothing. Each existing row gets the visibility,
        // and then the same keys are set at view level. With zero rows, only the view-level call
        // runs.
        CardEntry cardEntry = (CardEntry)view.getControl(entryKey);
        if (null == cardEntry) {
            return;
        }
        int rowCount = view.getModel().getEntryRowCount(cardEntry.getEntryKey());
        if (0 != rowCount) {
            for (int i = 0; i < rowCount; i++) {
                cardEntry.setChildVisible(isVisible, i, ctlKeys);
            }
        }
        view.setVisible(isVisible, ctlKeys);
    }

    /*
     * 判断View中的控件是否为默认隐藏的控件
     */
    private static boolean defaultHide(Control item) {
        // Compares exact classes, not assignability, so a subclass of Toolbar, Button or MenuItem
        // is not matched and is never collected for hiding.
        Class<?> clazz = item.getClass();
        return Toolbar.class.equals(clazz) || Button.class.equals(clazz) || MenuItem.class.equals(clazz);
    }

    /**
     * 获取模板中默认需要隐藏的控件的key
     * 
     * @param items
     *            所有控件
     * @param controlsForBtn
     *            保存普通控件哟啊隐藏的集合
     * @param controlsForCardEntryBtn
     *            保存卡片分录中需要隐藏的控件
     * @param isFromCardEntry
     *            是否来自卡片分录
     * @param entryKeyForCardEntry
     *            卡片分录的标识
     */
    private static void getAllDefaultHideControlsByView(List<Control> items, List<Control> controlsForBtn,
        List<Control> controlsForCardEntryBtn, Boolean isFromCardEntry, String entryKeyForCardEntry) {

    	// Walks the control tree depth-first. A container is descended into unless it is a Toolbar
    	// or has no items. Leaf controls and empty containers go to
    	// setAllDefaultHideControlsByView, which keeps only exact Toolbar, Button or MenuItem
    	// classes.
    	Container container = null;
        List<Control> controlItems = null;

        for (Control control : items) {
            if (Container.class.isAssignableFrom(control.getClass())) {
                // A Toolbar that is a container is collected as one control, so its child buttons
                // are not collected separately.
                if (control instanceof Toolbar) {
                    // 若Toolbar在容器中则直接添加
                    setAllDefaultHideControlsByView(isFromCardEntry, control, entryKeyForCardEntry,
                        controlsForCardEntryBtn, controlsForBtn);
                    continue;
                }
                container = (Container)control;
                controlItems = container.getItems();
                if (0 != controlItems.size()) {// 容器不为空
                    Boolean childFromCardEntry = isFromCardEntry;
                    String childEntryKey = entryKeyForCardEntry;
                    // Only the outermost CardEntry sets the entry context. A card entry nested
                    // inside another keeps the outer key, because entryKeyForCardEntry is no
                    // longer empty.
                    if (control instanceof CardEntry && WfUtils.isEmpty(entryKeyForCardEntry)) {// 卡片分录
                        childFromCardEntry = Boolean.TRUE;
                        childEntryKey = control.getKey();
                    }
                    getAllDefaultHideControlsByView(controlItems, controlsForBtn, controlsForCardEntryBtn,
                        childFromCardEntry, childEntryKey);
                } else {// 容器中没有控件 添加容器
                    setAllDefaultHideControlsByView(isFromCardEntry, control, entryKeyForCardEntry,
                        controlsForCardEntryBtn, controlsForBtn);
                }
            } else {
                setAllDefaultHideControlsByView(isFromCardEntry, control, entryKeyForCardEntry, controlsForCardEntryBtn,
                    controlsForBtn);
            }
        }
    }

    /**
     * Inside a card entry, a matching control's key is prefixed with the entry key before the
     * control is added. That prefix is what hideFormControls later splits. Outside a card entry,
     * the key is kept as it is.
     */
    private static void setAllDefaultHideControlsByView(Boolean isFromCardEntry, Control control,
        String entryKeyForCardEntry, List<Control> controlsForCardEntryBtn, List<Control> controlsForBtn) {
        if (defaultHide(control)) {
            if (isFromCardEntry) {
                control.setKey(entryKeyForCardEntry + "." + control.getKey());
                controlsForCardEntryBtn.add(control);
            } else {
                controlsForBtn.add(control);
            }
        }
    }

    /**
     * 显示任务催办结果
     * 
     * @param executionId
     *            executionId
     * @param reminderMsg
     *            reminderMsg
     * @param type
     *            type
     */
    public static Map<String, Object> showTaskReminderResult(Long executionId, ILocaleString reminderMsg,
        String type) {
        // Sends a reminder for the execution through the workflow TaskService and returns the
        // service's result map unchanged. Nothing is shown on screen here, whatever the name
        // suggests.
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        TaskService taskService = wfService.getTaskService();
        Map<String, Object> returnInfo = taskService.taskReminders(executionId, reminderMsg, type);
        return returnInfo;
    }

    /**
     * 显示任务催办结果
     * 
     * @param executionId
     *            executionId
     * @param reminderMsg
     *            reminderMsg
     * @param type
     *            type
     * @param taskId
     *            taskId
     */
    public static Map<String, Object> showTaskReminderResult(Long executionId, ILocaleString reminderMsg, String type,
        Long taskId) {
        // Same as the three-argument overload, but passes taskId through so the reminder can
        // target one task.
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        TaskService taskService = wfService.getTaskService();
        Map<String, Object> returnInfo = taskService.taskReminders(executionId, reminderMsg, type, taskId);
        return returnInfo;
    }

    /**
     * 判断formId 是否在列表含有相应的平台单据内
     * 
     * @param formId
     *            formId 表单号
     * @return
     */
    public static boolean isExistForFormId(String formId) {
        // Delegates to BillPagePluginUtil.isExistForFormId and adds no logic of its own.
        return BillPagePluginUtil.isExistForFormId(formId);
    }

    /**
     * 超链打开的参数
     * 
     * @param customParams
     * @return
     */
    public static String getTypeFromParams(Map customParams) {
        // A non-empty "WFApprovalPageTestPlugin_Type" parameter overrides "type". Otherwise "type"
        // is used, or "" when it is empty, so the result is never null. customParams itself must
        // not be null.
        Object type = customParams.get("type");
        Object wfUnitTest = customParams.get("WFApprovalPageTestPlugin_Type");
        if (!WfUtils.isEmptyString(wfUnitTest)) {
            type = wfUnitTest;
        } else {
            type = WfUtils.isNotEmptyString(type) ? type : "";
        }
        return type.toString();
    }

    /**
     * 获取单据页面标识
     */
    public static String getBillPageId() {
        // Returns a random UUID with its hyphens removed, which is 32 hexadecimal characters, for
        // use as a fresh page id.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 获取协办任务执行人id
     * 
     * @return
     */
    public static List<Long> getExistUserIdsForCoordinate(Long taskId) {
        // Loads the "coordinate" handle logs of the task and keeps the assignee of each log whose
        // owner is the current user. It returns an empty list when there are no logs. Duplicates
        // are kept. The request context user id must parse as a long.
        List<Long> existUserIds = new ArrayList<>();

        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        TaskService taskService = wfService.getTaskService();
        List<TaskHandleLogEntity> entities =
            taskService.getTaskHandleLogEntitiesByTaskIdAndType(taskId, "coordinate");

        if (null == entities || 0 == entities.size()) {
            return existUserIds;
        }

        Long currentUserId = Long.parseLong(RequestContext.get().getUserId());

        for (TaskHandleLogEntity entity : entities) {
            if (entity.getOwnerId().equals(currentUserId)) {
                existUserIds.add(entity.getAssigneeid());
            }
        }

        return existUserIds;
    }

    /**
     * 获取返回的去重人员信息
     *
     * @param returnDataList 返回到前端的信息
     * @param existUserIds 已经存在的存在的人员id
     * @return
     */
    public static Map<String, Object> getNotRepeatDataForUser(List<Map<String, Object>> returnDataList,
        List<Long> existUserIds, List<Long> taskOwnerIds) {
        // Splits chosen users into accepted and rejected. A user already in existUserIds or
        // taskOwnerIds is rejected. Example: id "1,2", name "A,B", existUserIds [2]. Then "1"/"A"
        // are returned and errorTips names "B". A map whose id is empty is appended unchanged,
        // without any checks.
        Map<String, Object> data = new HashMap<>();
        StringBuilder userNames = new StringBuilder();
        StringBuilder userIds = new StringBuilder();

        String errorTips = null;
        StringBuilder userNamesForExist = new StringBuilder();

        Object returnId = null;
        Object returnName = null;

        boolean isExist = (null != existUserIds && 0 != existUserIds.size());
        boolean isOwner = (null != taskOwnerIds && 0 != taskOwnerIds.size());

        // The two flags are reset for every id, so each id is checked on its own against both
        // lists.
        Boolean isExistBreak = null;
        Boolean isOwnerBreak = null;

        char comma = ',';

        for (Map<String, Object> returnDataMap : returnDataList) {
            returnId = returnDataMap.get(RETURN_DATA_USERID);
            returnName = returnDataMap.get(RETURN_DATA_USERNAME);

            if (WfUtils.isNotEmptyString(returnId)) {
                String[] returnUserIds = returnId.toString().split(",");
                // The name list is split in step with the id list and indexed by the same counter
                // i. It must contain at least as many names as there are ids.
                String[] returnUserNames = returnName.toString().split(",");

                int i = 0;
                for (String id : returnUserIds) {
                    isExistBreak = Boolean.FALSE;
                    isOwnerBreak = Boolean.FALSE;
                    if (isExist) {
                        for (Long userId : existUserIds) {
                            // Each id is parsed as a long before it is compared, so a non-numeric
                            // id throws here.
                            if (userId.equals(Long.parseLong(id))) {
                                isExistBreak = Boolean.TRUE;
                                break;
                            }
                        }
                    }
                    if (isOwner) {
                        for (Long userId : taskOwnerIds) {
                            if (userId.equals(Long.parseLong(id))) {
                                isOwnerBreak = Boolean.TRUE;
                                break;
                            }
                        }
                    }

                    // Existing participants and task owners are both reported through the same
                    // rejected-name buffer, so the message does not tell them apart.
                    if (isExistBreak) {
                        userNamesForExist.append(returnUserNames[i]).append(comma);
                    } else if (isOwnerBreak) {
                        userNamesForExist.append(returnUserNames[i]).append(comma);
                    } else {
                        userIds.append(returnUserIds[i]).append(comma);
                        userNames.append(returnUserNames[i]).append(comma);
                    }

                    i++;
                }
            } else {
                userIds.append(returnId).append(comma);
                userNames.append(returnName).append(comma);
            }
        }

        // Builds the message only when someone was rejected. The substring drops the trailing
        // comma, so "B,C," is shown as "B,C".
        if (0 != userNamesForExist.length()) {
            errorTips = String.format(ResManager.loadKDString("“%s”为任务的参与人，不能重复设置。",
                "ApprovalPluginUtil_9", "bos-wf-formplugin", new Object[0]),
                userNamesForExist.substring(0, userNamesForExist.length() - 1));
        }
        data.put(ERRORTIPS, errorTips);
        // Each accepted list loses its trailing comma. An empty buffer maps to "", never null, so
        // callers can store the values directly.
        data.put(RETURN_DATA_USERID, WfUtils.isEmptyString(userIds) ? "" : userIds.substring(0, userIds.length() - 1));
        data.put(RETURN_DATA_USERNAME,
            WfUtils.isEmptyString(userNames) ? "" : userNames.substring(0, userNames.length() - 1));

        return data;
    }

    /**
     * 清空分录数据
     * 
     * @return
     */
    public static void showClearEntryEntity(IDataModel model, String entryName, IFormView view) {
        // entryName must be an entry collection property of the data entity, or the cast fails.
        // The view is refreshed only when rows were actually removed, which avoids an update with
        // nothing to show.
        DynamicObject dataEntity = model.getDataEntity(true);

        // 删除单据分录所有分录行
        DynamicObjectCollection entrys = (DynamicObjectCollection)dataEntity.get(entryName);
        if (entrys.size() > 0) {
            entrys.clear();
            view.updateView(entryName);
        }
    }

    /**
     * Sends a metadata patch to the front end: style key "s" holds margin key "m" with "t" and "b"
     * set to 11px and "l" and "r" set to empty. Nothing else about the panel is changed.
     */
    public static void showMtoolbarStyleForHide(IFormView view, String panelName) {
        JSONObject style = new JSONObject();
        JSONObject margin = new JSONObject();
        margin.put("r", "");
        margin.put("b", "11px");
        margin.put("t", "11px");
        margin.put("l", "");
        style.put("m", margin);
        Map<String, Object> prop = new HashMap<>(1);
        prop.put("s", style);
        view.updateControlMetadata(panelName, prop);
    }

    /**
     * 获取审批记录
     * 
     * @param taskService
     * @param processInstanceId
     * @param businesskey
     * @param curTaskId
     * @return
     */
    public static List<IApprovalRecordGroup> getApprovalRecordItems(TaskService taskService, Long processInstanceId,
        String businesskey, String curTaskId, Boolean isNewApprovalRecord) {
        // Thin wrapper over TaskService.queryApprovalRecord, kept so callers can go through this
        // helper.
        return taskService.queryApprovalRecord(processInstanceId, businesskey, curTaskId, isNewApprovalRecord);
    }

    /**
     * Collects the open ids of every record item in every group. Each single open id is added only
     * if it is not already present. An ApprovalRecordItem's trustee open ids are added as a block,
     * without that duplicate check.
     */
    public static List getOpenIdsForApprovalRecord(List<IApprovalRecordGroup> approvalRecordItems) {
        List openIds = new ArrayList<>();
        if (WfUtils.isNotEmptyForCollection(approvalRecordItems)) {
            Object openId = null;
            for (IApprovalRecordGroup approvalRecordItem : approvalRecordItems) {
                List<IApprovalRecordItem> children = approvalRecordItem.getChildren();
                for (IApprovalRecordItem child : children) {
                    openId = child.getOpenId();
                    if (!WfUtils.isEmptyString(openId)) {
                        if (!openIds.contains(openId)) {
                            openIds.add(openId);
                        }
                    }
                    if (child instanceof ApprovalRecordItem) {
                        List<String> trusteeOpenIds = ((ApprovalRecordItem)child).getTrusteeOpenIds();
                        if (trusteeOpenIds != null && !trusteeOpenIds.isEmpty()) {
                            openIds.addAll(trusteeOpenIds);
                        }
                    }
                }
            }
        }
        return openIds;
    }

    public static List getOpenIdsForApprovalRecord(TaskService taskService, Long processInstanceId, String businesskey,
        String curTaskId, Boolean isNewApprovalRecord) {
        List<IApprovalRecordGroup> approvalRecordItems =
            getApprovalRecordItems(taskService, processInstanceId, businesskey, curTaskId, isNewApprovalRecord);
        return getOpenIdsForApprovalRecord(approvalRecordItems);
    }

    /**
     * 获取审核审批记录
     * 
     * @param taskService
     * @param parenttaskid
     * @return
     */
    public static List<Map<String, Object>> getApprovalRecordItemsByParentTaskId(TaskService taskService,
        Long parenttaskid) {
        return taskService.getApprovalRecordItemsByParentTaskId(parenttaskid);
    }

    /**
     * Reads the "openId" key of each review record map and keeps the first occurrence of every
     * non-empty value.
     */
    private static List getOpenIdsForApprovalRecordReview(List<Map<String, Object>> approvalRecordChildren) {
        List openIds = new ArrayList<>();
        if (WfUtils.isNotEmptyForCollection(approvalRecordChildren)) {
            Object openId = null;
            for (Map<String, Object> child : approvalRecordChildren) {
                openId = child.get("openId");
                if (!WfUtils.isEmptyString(openId)) {
                    if (!openIds.contains(openId)) {
                        openIds.add(openId);
                    }
                }
            }
        }
        return openIds;
    }

    public static List getOpenIdsForApprovalRecordReview(TaskService taskService, Long parenttaskid) {
        List<Map<String, Object>> approvalRecordChildren = getApprovalRecordItemsByParentTaskId(taskService, parenttaskid);
        return getOpenIdsForApprovalRecordReview(approvalRecordChildren);
    }

    /**
     * 视图增加自定义插件
     * 
     * @param pluginName
     * @return
     */
    public static boolean addPluginsForView(String pluginName, IFormView view) {
        // Loads the class by name and builds it through its no-argument constructor. It adds the
        // plugin only if the class implements IFormPlugin. A missing class, a missing constructor
        // or any other failure is logged at debug level and gives false.
        try {
            Class pluginClass = Class.forName(pluginName);
            if (null == pluginClass) {
                return false;
            }
            Object plugin = pluginClass.newInstance();
            if (!(plugin instanceof IFormPlugin)) {
                return false;
            }
            view.addPlugin((IFormPlugin)plugin);
            return true;
        } catch (Exception e) {
            LOGGER.debug(WfUtils.getExceptionStacktrace(e));
            return false;
        }

    }

    /**
     * 从table formshowparameters取自定义参数
     * 
     * @param view
     * @param customName
     * @return
     */
    public static Object getCustomParamFromFormShowParameter(IFormView view, String customName) {
        // Null-safe lookup. A null view or a null show parameter gives null instead of throwing.
        if (null != view) {
            FormShowParameter formShowParameter = view.getFormShowParameter();
            if (null != formShowParameter) {
                return formShowParameter.getCustomParam(customName);
            }
        }
        return null;
    }

    /**
     * 判断签名回掉是否成功 并将签名的结果进行保存
     * 
     * @param evt
     * @return
     */
    public static boolean isSignCallBackSucess(SignCallbackEvent evt, IFormView view) {
        // Checks the client signing callback. A null event or an unsuccessful result shows the
        // signing error and gives false. A null result gives false silently. On success, the
        // signature JSON and the clear text are stored in the page cache together with
        // "sign"="true" for saveSignOperate.
        if (null == evt) {
            view.showErrorNotification(getErrorNotificationMsgForSign());
            return false;
        }
        ClientMethodResult ret = evt.getResult();
        if (null == ret) {
            return false;
        }
        Boolean signSucess = ret.getSuccess();
        if (null == signSucess || !signSucess) {
            view.showErrorNotification(getErrorNotificationMsgForSign());
            return false;
        }
        Map<String, String> signInfoMap = new HashMap<String, String>();

        // 获取签名结果
        Map<Object, Object> signTextsMap = ret.getResult();
        if (null != signTextsMap && !signTextsMap.isEmpty()) {
            String signTextsStr = SerializationUtils.toJsonString(signTextsMap);
            LOGGER.debug("ApprovalPluginUtil.isSignSucess result signTextsStr: " + signTextsStr);
            if (WfUtils.isNotEmpty(signTextsStr)) {
                signInfoMap.put("signTextsStr", signTextsStr);
            }
        }
        // 获取明文结果
        String clearTextStr = evt.getClearText();
        if (WfUtils.isNotEmpty(clearTextStr)) {
            LOGGER.debug("ApprovalPluginUtil.isSignSucess result clearTextStr: " + clearTextStr);
            signInfoMap.put("clearTextStr", clearTextStr);
        }
        if (!signInfoMap.isEmpty()) {
            signInfoMap.put("sign", "true");
            // The entries go into the cache in one call, and only when at least one of them
            // exists. The "sign" flag is therefore set only when there is something to save.
            view.getPageCache().put(signInfoMap);
        }
        return true;
    }

    public static String getErrorNotificationMsgForSign() {
        return ResManager.loadKDString("客户端签名失败。", "ApprovalPluginUtil_15", "bos-wf-formplugin", new Object[0]);
    }

    /**
     * 判断是否需要客户端签名
     * 
     * @param flow
     * @param view
     * @param entityNumber
     * @param businessKey
     * @return
     */
    public static boolean doSignOperate(FlowElement flow, IFormView view, String entityNumber, String businessKey) {

        // 判断是否开启客户端签名
        boolean verifySign = SignServiceUtil.isControlSetting(view.getPageCache().get("taskcontrol"), DATASIGNEDVERIFY);
        // Both settings are read from the JSON in the "taskcontrol" cache entry. The method
        // returns true only on paths that have shown an error notification. It returns false when
        // signing is off or fully set up; in the second case it first stores "clearPin" for
        // isSignOperateSucess.
        boolean sign = SignServiceUtil.isControlSetting(view.getPageCache().get("taskcontrol"), DATASIGNEDADD);

        LOGGER.debug("ApprovalPluginUtil.doSignOperate getSignConfig verifySign: " + verifySign + ";sign: " + sign);
        if (!verifySign && !sign) {
            return false;
        }

        SignScheme signScheme = SignService.getSignScheme(entityNumber);
        boolean configSignScheme = null != signScheme;

        // Verification runs before signing. If verification is required but there is no sign
        // scheme, or verification fails, the method returns without looking at the signing
        // settings.
        if (verifySign) {
            if (!configSignScheme) {
                view.showErrorNotification(ResManager.loadKDString("客户端验签失败：缺少【签名配置方案】。",
                    "ApprovalPluginUtil_17", "bos-wf-formplugin", new Object[0]));
                return true;
            }
            boolean verifySignSucess = isVerifySignSucess(view, entityNumber, businessKey);
            if (!verifySignSucess) {
                return true;
            }
        }

        // Verification alone, with signing off, ends here with false once verification has passed.
        if (!sign) {
            return false;
        }

        if (!configSignScheme) {
            view.showErrorNotification(ResManager.loadKDString("客户端签名失败：缺少【签名配置方案】。",
                "ApprovalPluginUtil_18", "bos-wf-formplugin", new Object[0]));
            return true;
        }

        String signOperateStr = signScheme.getSignOperate();
        if (WfUtils.isEmpty(signOperateStr)) {
            view.showErrorNotification(ResManager.loadKDString("客户端签名失败：缺少【签名配置方案】。",
                "ApprovalPluginUtil_18", "bos-wf-formplugin", new Object[0]));
            return true;
        }

        // sign-operate is a JSON list of maps. clearPin becomes "false" as soon as one map has a
        // Boolean ClearPin of false; otherwise it stays "true". Entries that are not maps, and
        // non-Boolean values, are ignored.
        List signOperateList = SerializationUtils.fromJsonString(signOperateStr, List.class);
        Object clearPinObj = null;
        String clearPinStr = "true";
        for (Object obj : signOperateList) {
            if (!(obj instanceof Map)) {
                continue;
            }
            clearPinObj = ((Map)obj).get("ClearPin");
            if (clearPinObj instanceof Boolean && !(Boolean)clearPinObj) {
                clearPinStr = "false";
                break;
            }
        }
        view.getPageCache().put("clearPin", clearPinStr);

        return false;
    }

    /**
     * 判断校验签名是否通过
     * 
     * @param view
     * @param entityNumber
     * @param businessKey
     * @return
     */
    public static boolean isVerifySignSucess(IFormView view, String entityNumber, String businessKey) {
        // A null verify result from the sign service counts as a pass. An exception is logged and
        // treated as a failure. On failure the service's message is shown, or the default message
        // when there is none, and the method gives false.
        String verifySignFailedMsg = null;
        try {
            LOGGER.debug("ApprovalPluginUtil.isVerifySignSucess params entityNumber: " + entityNumber + ";businessKey: "
                + businessKey);
            VerifySignInfo verifyInfo = SignServiceHelper.verifySignById(entityNumber, businessKey);
            if (null == verifyInfo) {
                return true;
            }
            boolean verifySignSucess = verifyInfo.isSuccess();
            if (verifySignSucess) {
                return true;
            }
            verifySignFailedMsg = verifyInfo.getMessage();
        } catch (Exception e) {
            LOGGER.debug("ApprovalPluginUtil.isVerifySignSucess Exception： " + WfUtils.getExceptionStacktrace(e));
        }
        if (null == verifySignFailedMsg) {
            verifySignFailedMsg = ResManager.loadKDString("验签失败，请联系管理员处理。", "ApprovalPluginUtil_16",
                "bos-wf-formplugin", new Object[0]);
        }
        view.showErrorNotification(verifySignFailedMsg);
        return false;
    }

    /**
     * 判断签名操作是否成功
     * 
     * @param view
     * @param entityNumber
     * @param billPageId
     * @param signOperateCallback
     * @return
     */
    public static boolean isSignOperateSucess(IFormView view, String entityNumber, String billPageId,
        SignOperateCallback signOperateCallback) {
        // Builds digests of the bill page's data entity and passes them as clear text to the
        // signing callback. It gives false, with no notification, when no digest could be built.
        // It gives true when the signed operation succeeds, and also after showing a failure
        // message.
        String opResultFailedMessage = null;
        try {
            DynamicObjectCollection docs = new DynamicObjectCollection();
            // The bill view is fetched without plugins and only its data entity is read, so this
            // step triggers no plugin events on the bill page.
            IFormView billView = view.getViewNoPlugin(billPageId);
            DynamicObject billInfo = billView.getModel().getDataEntity();
            docs.add(billInfo);
            LOGGER.debug("ApprovalPluginUtil.isSignOperateSucess clearTextMap params entityNumber: " + entityNumber);
            Map<Object, Object> clearTextMap = SignService.computeDigests(entityNumber, docs);
            if (null == clearTextMap || clearTextMap.isEmpty()) {
                return false;
            }
            String clearText = SerializationUtils.toJsonString(clearTextMap);
            OperationResult opResult = new OperationResult();
            opResult.setClearText(clearText);
            OperateOption options = OperateOption.create();
            options.setVariableValue("isStrict", "false");
            options.setVariableValue("signCallbackFlag", "true");
            // 不支持签完后再保存
            options.setVariableValue("signFirstSave", "false");
            options.setVariableValue("isStrict", "false");
            signOperateCallback.setOption(options);
            String clearPinStr = view.getPageCache().get("clearPin");
            LOGGER.debug(
                "ApprovalPluginUtil.isSignOperateSucess SignOperateCallback start and clearPinStr :" + clearPinStr);
            // A missing "clearPin" cache entry counts as true. It is false only when doSignOperate
            // stored "false" because a sign-operate entry set ClearPin to false.
            boolean clearPin = WfUtils.isEmpty(clearPinStr) || Boolean.parseBoolean(clearPinStr);
            opResult = signOperateCallback.sign(opResult, clearPin);
            if (null != opResult) {
                boolean opResultIsSuccess = opResult.isSuccess();
                if (opResultIsSuccess) {
                    return true;
                }
                opResultFailedMessage = opResult.getMessage();
            }
        } catch (Exception e) {
            LOGGER.debug("ApprovalPluginUtil.isSignOperateSucess Exception： " + WfUtils.getExceptionStacktrace(e));
        }

        if (WfUtils.isEmpty(opResultFailedMessage)) {
            opResultFailedMessage = getErrorNotificationMsgForSign();
        }
        view.showErrorNotification(opResultFailedMessage);
        return true;
    }

    /**
     * Does nothing unless isSignCallBackSucess stored "sign" earlier. The cached JSON strings are
     * turned back into maps, and a missing string leaves an empty map. The message is saved first
     * and then logged. Any exception is logged and then rethrown to the caller.
     */
    public static void saveSignOperate(IFormView view, String entityNumber) {
        if (WfUtils.isEmpty(view.getPageCache().get("sign"))) {
            return;
        }

        try {
            Map<Object, Object> signTextsMap = new HashMap<Object, Object>();
            String signTextsStr = view.getPageCache().get("signTextsStr");
            if (WfUtils.isNotEmpty(signTextsStr)) {
                signTextsMap = SerializationUtils.fromJsonString(signTextsStr, Map.class);
            }
            Map<Object, Object> clearTextsMap = new HashMap<Object, Object>();
            String clearTextStr = view.getPageCache().get("clearTextStr");
            if (WfUtils.isNotEmpty(clearTextStr)) {
                clearTextsMap = SerializationUtils.fromJsonString(clearTextStr, Map.class);
            }

            LOGGER.debug("ApprovalPluginUtil.saveSignOperate params entityNumber: " + entityNumber + ";signTextsStr: "
                + signTextsStr + ";clearTextStr: " + clearTextStr);

            SignService.saveSignMessage(entityNumber, signTextsMap, clearTextsMap);
            SignService.writeLog(entityNumber, signTextsMap, clearTextsMap);

        } catch (Exception e) {
            LOGGER.debug("ApprovalPluginUtil.saveSignOperate Exception： " + WfUtils.getExceptionStacktrace(e));
            throw e;
        }
    }

    /**
     * Gives TRUE only when it opened the sensitive-field dialog. It gives FALSE when the form key
     * ends with "&mfm", when the callback flag is already set, when the switch is off, when the
     * action is not "approve", when no data is available, or when nothing sensitive changed.
     */
    public static Boolean senstiveFieldChangeShowForm(IFormView view, IFormPlugin form, TaskService taskService,
        String auditType, String scene, String nodeType) {

        IPageCache pageCache = view.getPageCache();
        String formkey = pageCache.get("realFormKey");
        if (null != formkey && formkey.endsWith("&mfm")) {
            return Boolean.FALSE;
        }
        Object callBackFlag = pageCache.get(WFSENSITIVECALLBACKFLAG);
        // The flag is stored as text, so only a value that Boolean.valueOf reads as true, such as
        // "true" ignoring case, skips the check.
        if (Boolean.valueOf(callBackFlag == null ? "false" : callBackFlag.toString())) {
            return Boolean.FALSE;
        }

        if (!WfConfigurationUtil.sensitiveChangeSwitch()) {
            return Boolean.FALSE;
        }
        // 只有审批同意时才提示敏感字段更改
        if (WfUtils.isEmpty(auditType) || !"approve".equalsIgnoreCase(auditType)) {
            return Boolean.FALSE;
        }

        DynamicObject dataEntity = null;
        String entityId = null;

        String pageId = pageCache.get("billPageId");
        // With a bill page, its loaded model is used. If the model is not loaded yet,
        // "billLoadingNotEnded" is recorded in the cache and the check is skipped. Without a bill
        // page, the data is rebuilt from the mobile bill-summary parameters.
        if (WfUtils.isNotEmpty(pageId)) {
            IFormView formView = view.getViewNoPlugin(pageId);
            if (formView == null) {
                return Boolean.FALSE;
            }
            IDataModel model = formView.getModel();
            if (!model.isDataLoaded()) {
                pageCache.put("billLoadingNotEnded", "billLoadingNotEnded");
                return Boolean.FALSE;
            }
            dataEntity = model.getDataEntity(true);
            entityId = model.getDataEntityType().getAlias();
        } else {
            Map<String, Object> params = initParamsFromBillSummary(pageCache, view);
            dataEntity = (DynamicObject)params.get("dataEntity");
            entityId = (String)params.get("entityId");
        }

        if (dataEntity == null || entityId == null) {
            return Boolean.FALSE;
        }

        // The task id may be cached under "taskid" or "taskId". The lowercase key is tried first.
        // If neither is present, null is passed to the service.
        Long taskId = (WfUtils.isNotEmpty(pageCache.get("taskid")) ? Long.valueOf(pageCache.get("taskid")) : null);
        if (WfUtils.isEmpty(taskId)) {
            taskId = (WfUtils.isNotEmpty(pageCache.get("taskId")) ? Long.valueOf(pageCache.get("taskId")) : null);
        }

        SensitiveFieldInfo sensitiveFieldInfo =
            taskService.getSensitiveFieldInfo(entityId, dataEntity, "approve", nodeType, taskId);
        if (sensitiveFieldInfo == null || !sensitiveFieldInfo.getIsSensitiveChange()) {
            return Boolean.FALSE;
        }
        // When configured to show changes, the dialog opens with the serialized field info and a
        // close callback on the given plugin. Otherwise the info is only cached for later steps,
        // and FALSE lets the approval go on.
        if (WfConfigurationUtil.isShowSensitiveChange()) {

            // The mobile scene uses a centered 260x180 px modal of its own form. Any other scene
            // uses the PC modal form.
            if ("mob".equals(scene)) {
                MobileFormShowParameter mFormShowParameter = new MobileFormShowParameter();
                mFormShowParameter.setFormId("wf_sensitivfiledmobile");
                mFormShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                StyleCss styleCss = new StyleCss();
                styleCss.setHeight("180px");
                styleCss.setWidth("260px");
                mFormShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
                Map<String, String> positionMap = new HashMap<>(1);
                positionMap.put("position", "center");
                mFormShowParameter.getOpenStyle().setCustParam(positionMap);
                mFormShowParameter.setCloseCallBack(new CloseCallBack(form, WFSENSITIVECALLBACKFLAG));
                mFormShowParameter.setCustomParam("sensitivefieldinfo",
                    SerializationUtils.toJsonString(sensitiveFieldInfo));
                view.showForm(mFormShowParameter);
                return Boolean.TRUE;
            }

            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("wf_sensitivfiledchange");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCloseCallBack(new CloseCallBack(form, WFSENSITIVECALLBACKFLAG));
            formShowParameter.setCustomParam("sensitivefieldinfo",
                SerializationUtils.toJsonString(sensitiveFieldInfo));
            view.showForm(formShowParameter);
            return Boolean.TRUE;
        } else {
            pageCache.put("sensitivefieldinfo", SerializationUtils.toJsonString(sensitiveFieldInfo));
        }
        return Boolean.FALSE;
    }

    /**
     * Works only when realFormKey ends with "$". The bill-summary number is the key without it, so
     * "abc$" gives "abc". Otherwise, or when the edited JSON or entity number is missing, the
     * returned map is empty and the caller gives FALSE.
     */
    private static Map<String, Object> initParamsFromBillSummary(IPageCache pageCache, IFormView view) {
        Map<String, Object> params = new HashMap<>(2);
        String realFormKey = pageCache.get("realFormKey");
        if (!WfUtils.isNotEmpty(realFormKey) || !realFormKey.endsWith("$")) {
            return params;
        }
        String billSummaryNumber = realFormKey.substring(0, realFormKey.length() - 1);
        String businesskey = pageCache.get("businesskey");
        QFilter qfilter = new QFilter("number", "=", billSummaryNumber);
        DynamicObject mobileConfig = BusinessDataServiceHelper.loadSingleFromCache("wf_mbillsummary_cfg",
            "defaultrows,defaultdatarows,billtype,"
                + "entryentity.fieldid,entryentity.fieldkey,entryentity.fieldname,entryentity.isheadfield,entryentity.isdefaultshow,entryentity.entrylocation,"
                + "entryentity.entrylocationid,entryentity.entrylocationname,entryentity.editable,entryentity.fieldpercent,"
                + "entryentity.fontcolor,entryentity.fontsize",
            new QFilter[] {qfilter});
        String dynamicObjectInfo = (String)view.getFormShowParameter().getCustomParam("dynamicObjectInfo");
        String entityNumber = pageCache.get("entitynumber");
        if (WfUtils.isNotEmpty(dynamicObjectInfo) && WfUtils.isNotEmpty(entityNumber)) {
            DynamicObject editBillInfo = DynamicObjectJsonSerializer.parseDynamicObjectJson(dynamicObjectInfo, entityNumber);
            DynamicObject dataEntity = initBillInfo(businesskey, entityNumber, editBillInfo, mobileConfig);
            params.put("entityId", entityNumber);
            params.put("dataEntity", dataEntity);
        }
        return params;
    }

    /**
     * Loads the stored bill by businesskey and copies over only the fields that the summary
     * configuration marks as editable, taking their values from the edited copy. The merged object
     * is returned without being saved.
     */
    public static DynamicObject initBillInfo(String businesskey, String entityNumber, DynamicObject editBillInfo, DynamicObject mobileConfig) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        DynamicObject billInfo =
            BusinessDataServiceHelper.loadSingle(businesskey, entityType, -1, 100);
        DynamicObjectCollection entries = mobileConfig.getDynamicObjectCollection("entryentity");
        MetadataReader reader = new MetadataReader();
        String fid = reader.loadIdByNumber(entityNumber, MetaCategory.Entity);
        // The runtime entity metadata is loaded through its id so that WFBillSummaryUtil can map
        // each configured field key to its entity item.
        EntityMetadata entityMetadata = (EntityMetadata)MetadataDao.readRuntimeMeta(fid, MetaCategory.Entity);
        // 获取单据的字段项
        Map<String, EntityItem<?>> mapItems = WFBillSummaryUtil.getItems(entityMetadata);
        for (DynamicObject object : entries) {
            boolean editable = object.getBoolean("editable");
            if (!editable) {
                continue;// 不可修改的字段不同步
            }
            String fieldkey = object.getString("fieldkey");
            EntityItem<?> entity = mapItems.get(fieldkey);
            // A missing isheadfield value is treated as an entry field. Date-range and time-range
            // fields copy their start and end keys only when both are non-blank; all other fields
            // copy their own key.
            if (object.get("isheadfield") != null && object.getBoolean("isheadfield")) {
                // 不是分录字段
                if (entity instanceof DateRangeField || entity instanceof TimeRangeField) {
                    Pair<String, String> startAndEndKey = WFBillSummaryUtil.getStartAndEndKey(entity);
                    if (StringUtils.isNotBlank(startAndEndKey.getKey())
                        && StringUtils.isNotBlank(startAndEndKey.getValue())) {
                        billInfo.set(startAndEndKey.getKey(), editBillInfo.get(startAndEndKey.getKey()));
                        billInfo.set(startAndEndKey.getValue(), editBillInfo.get(startAndEndKey.getValue()));
                    }
                } else {
                    billInfo.set(fieldkey, editBillInfo.get(fieldkey));
                }
            } else {
                // 分录字段
                String entryKey = object.getString("entrylocation");
                DynamicObjectCollection datas = billInfo.getDynamicObjectCollection(entryKey);
                if (!datas.isEmpty()) {
                    DynamicObjectCollection editEntry = editBillInfo.getDynamicObjectCollection(entryKey);
                    // Rows are matched by index. Only rows that exist in both stored and edited
                    // data are updated. For example, with 3 stored rows and 2 edited rows, rows 0
                    // and 1 take the edits and row 2 keeps its stored values.
                    for (int i = 0; i < datas.size(); i++) {
                        if (editEntry.size() > i) {
                            if (entity instanceof DateRangeField || entity instanceof TimeRangeField) {
                                Pair<String, String> startAndEndKey = WFBillSummaryUtil.getStartAndEndKey(entity);
                                if (StringUtils.isNotBlank(startAndEndKey.getKey())
                                    && StringUtils.isNotBlank(startAndEndKey.getValue())) {
                                    datas.get(i).set(startAndEndKey.getKey(), editEntry.get(i).get(startAndEndKey.getKey()));
                                    datas.get(i).set(startAndEndKey.getValue(),
                                        editEntry.get(i).get(startAndEndKey.getValue()));
                                }
                            } else {
                                datas.get(i).set(fieldkey, editEntry.get(i).get(fieldkey));
                            }
                        }
                    }
                }
            }
        }
        return billInfo;
    }

    /**
     * Runs when the sensitive-field dialog closes. A non-empty returned map stores the info and
     * sets the flag, which stops the dialog from opening again, and gives true. Any other return
     * value leaves the cache unchanged and gives false.
     */
    public static boolean setCloseSensitiveFieldPageData(Object returnData, IPageCache pageCache) {
        if (returnData instanceof Map) {
            Map<String, Object> returnDataMap = (Map<String, Object>)returnData;
            if (!returnDataMap.isEmpty()) {
                String sensitiveFieldInfoStr = (String)returnDataMap.get("sensitivefieldinfo");
                pageCache.put("sensitivefieldinfo", sensitiveFieldInfoStr);
                pageCache.put(WFSENSITIVECALLBACKFLAG, "true");
                return true;
            }
        }
        return false;
    }

    /**
     * 获取默认审批意见
     * 
     * @param approvalMessage
     * @return
     */
    public static ILocaleString getDefaultApprovalMsg(ILocaleString approvalMessage) {

        // A null message gives a new locale string built from an empty value. Under zh_CN or
        // zh_TW, both Chinese values are copied. Under any other language, only the current
        // language's value is copied, under that language's key.
        ILocaleString defaultApprovalMsg = new LocaleString("");
        if (null == approvalMessage) {
            return defaultApprovalMsg;
        }

        if (Lang.zh_CN.equals(Lang.get()) || Lang.zh_TW.equals(Lang.get())) {
            defaultApprovalMsg.put(Lang.zh_CN.toString(), approvalMessage.getLocaleValue_zh_CN());
            defaultApprovalMsg.put(Lang.zh_TW.toString(), approvalMessage.getLocaleValue_zh_TW());
            return defaultApprovalMsg;
        }

        defaultApprovalMsg.put(Lang.get().toString(), approvalMessage.getLocaleValue());
        return defaultApprovalMsg;
    }
    
    /**
     * 获取多语
     *
     * @param approvalMsg
     * @return
     */
    public static ILocaleString getLocaleStringApprovalMsg(ILocaleString approvalMsg) {
        // Fills a blank value for the current language from the first non-blank source, in this
        // order: the "GLang" entry, the default language number, then the first non-blank value in
        // iteration order. The chosen value is written into the same object, which is then
        // returned. If every value is blank, nothing changes.
        String lang = RequestContext.get().getLang().toString();

        if (approvalMsg == null) {
            return null;
        }
        String langValve = approvalMsg.get(lang);
        if (StringUtils.isBlank(langValve)) {
            String gLang = approvalMsg.get("GLang");
            if (StringUtils.isBlank(gLang)) {
                String langNumber = InteServiceHelper.getDefaultLangNumber();
                String defaultLang = approvalMsg.get(langNumber);
                if (StringUtils.isBlank(defaultLang)) {
                    Set<Map.Entry<String, String>> entries = approvalMsg.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        String value = entry.getValue();
                        if (StringUtils.isNotBlank(value)) {
                            approvalMsg.setItem(lang, value);
                            break;
                        }
                    }
                } else {
                    approvalMsg.setItem(lang, defaultLang);
                }

            } else {
                approvalMsg.setItem(lang, gLang);
            }
        }
        return approvalMsg;
    }
    /**
     * Gives false unless data signing is enabled and flow's type name is AuditTask's, ignoring
     * case, with a bill setting present. Type DATASIGNEDVERIFY returns the verify flag, and any
     * other type returns the add-sign flag.
     */
    @Deprecated
    public static boolean needDoSignOperate(FlowElement flow, String type) {

        if (!WfConfigurationUtil.needDataSigned()) {
            return false;
        }

        if (null == flow || !flow.getClass().getTypeName().equalsIgnoreCase(AuditTask.class.getTypeName())) {
            return false;
        }

        BillSetting billSetting = ((AuditTask)flow).getBillSetting();
        if (null == billSetting) {
            return false;
        }

        if (DATASIGNEDVERIFY.equals(type)) {
            return billSetting.isDataSignedVerify();
        } else {
            return billSetting.isDataSignedAdd();
        }

    }
    
    /**
     * Queries every "msg_channel" number and returns the first one that appears as a substring of
     * apptype. For example, "x_abc" with channel "abc" gives "abc". A blank apptype, or one with
     * no match, is returned unchanged.
     */
    public static Object checkApptype(Object apptype) {
        if (StringUtils.isNotBlank(apptype)) {
            DynamicObjectCollection channelObjects = QueryServiceHelper.query("msg_channel", "number", null);
            if (channelObjects != null && !channelObjects.isEmpty()) {
                for (DynamicObject channelObject : channelObjects) {
                    String number = String.valueOf(channelObject.get("number"));
                    if (apptype.toString().contains(number)) {
                        return number;
                    }
                }
            }
        }
        return apptype;
    }
    
    /**
     * 发布记录任务阅读时间的业务消息，需有msgId和apptype参数
     * @param context
     * @param customParams
     */
    public static void callRecordReadTime(AgentTaskHandleContext context,Map<String, Object> customParams) {
        // The task id comes from the context when there is one. Otherwise it comes from "taskId"
        // and then "tId" in customParams, whose values must be Long. In that case customParams
        // must not be null. msgId and apptype are read only from a non-empty map, and apptype
        // keeps only the first element of a list or array.
        Long taskId = null;
        if(context != null) {
        	taskId = context.getTaskId();
        }else {
        	if(!WfUtils.isNullObject(customParams.get("taskId"))) {
        		taskId = (Long) customParams.get("taskId");
        	}else if(!WfUtils.isNullObject(customParams.get("tId"))) {
        		taskId = (Long) customParams.get("tId");
        	}
        }
        Object msgId = WfUtils.isNotEmptyForMap(customParams) ? customParams.get("msgId") : null;
        Object apptype = WfUtils.isNotEmptyForMap(customParams) ? getApptype(customParams.get(APPTYPE)) : null;
        callRecordReadTime(taskId,msgId,apptype);
    }
    
    /**
     * 发布记录任务阅读时间的业务消息，需有msgId和apptype参数
     * @param taskId
     * @param msgId
     * @param apptype
     */
    public static void callRecordReadTime(Long taskId,Object msgId,Object apptype) {
        // Publishes a RECORDREADTIME business message carrying the task id, message id and
        // normalized apptype, with "" passed when apptype is null. Any exception is logged as a
        // warning and swallowed, so a publishing failure never reaches the caller.
        try {
            LOGGER.debug("recordReadTime, taskId:" + taskId +  "msgId:"+ msgId + "apptype:" + apptype);
            Map<String ,Object> map = new HashMap<>(3);
            map.put("taskId", taskId);
            map.put("msgId", msgId);
            map.put("apptype", MessageUtils.getApptypeOrChannelNumber(null,(apptype != null)?apptype.toString():""));
            MessageBussinessInfo messageBussinessInfo = new MessageBussinessInfo();
            messageBussinessInfo.setType(MessageBussinessInfo.Type.RECORDREADTIME.getNumber());
            messageBussinessInfo.setData(map);
            MessageBussinessPublishUtil.publishBizMessage(messageBussinessInfo);
        } catch (Exception e) {
            LOGGER.warn("recordReadTime:" + e);
        }
    }
    
    /**
     * Maps the three known reason codes to localized tips and returns any other text unchanged. A
     * null argument makes the switch throw.
     */
    public static String getTaskNotExistInfo(String taskNotExistReason) {
        String tips = null;
        switch (taskNotExistReason) {
            case "taskNotExistReason_notExist":
                tips = ResManager.loadKDString("任务不存在，不能查看。", "ApprovalPluginUtil_19", "bos-wf-formplugin", new Object[0]);
                break;

            case "taskNotExistReason_checkRight":
                tips = ResManager.loadKDString("您不是任务的参与人，不能查看。", "ApprovalPluginUtil_58", "bos-wf-formplugin",
                    new Object[0]);
                break;

            case "taskNotExistReason_userAccount":
                tips = ResManager.loadKDString("您的账号已被禁用，不能查看。", "ApprovalPluginNew_57", "bos-wf-formplugin",
                    new Object[0]);
                break;
            default:
                tips = taskNotExistReason;
                break;
        }
        return tips;
    }

    /**
     * 审批时要过滤未流经的节点
     *
     * @param list
     * @param procId
     * @return
     */
    public static List<Map<String, Object>> filterUnFlowThrough(List<Map<String, Object>> list, Long procId,
        HistoryService historyService) {
        // Keeps only the next-node entries whose FlowNode id appears among the historic activities
        // of the process. For example, with list [A,B] and history holding A, the result is [A].
        // Entries without a FlowNode are dropped. When the process has no history, the result is
        // an empty list.
        if (null == list || list.isEmpty() || null == historyService) {
            return list;
        }
        // 审批，驳回,退回上一步有且只有一个并且为空，就直接返回，表示流程结束
        if (list.size() == 1 && list.get(0).get("nextNode") == null) {
            return list;
        }
        if (!WfConfigurationUtil.isIgnoreNoThroughNode()) {
            return list;
        }
        List<Map<String, Object>> nodeList = new ArrayList<>();

        Map<String, Object> nextNodeMap = list.get(0);

        // Only the first entry decides which process is checked. When it rejects to a parent
        // process with a known id, the parent's history is used instead of procId.
        Object isRejectToParentProcess = nextNodeMap.get("isRejectToParentProcess");
        Object parentProcessInstanceId = nextNodeMap.get("parentProcessInstanceId");
        if (Boolean.TRUE.equals(isRejectToParentProcess) && parentProcessInstanceId != null) {
            procId = Long.parseLong(String.valueOf(parentProcessInstanceId));
        }

        List<HistoricActivityInstanceEntity> entities =
            historyService.getHistoricActivityByProcessInstanceId(procId);
        if (null == entities || entities.isEmpty()) {
            return nodeList;
        }
        Object nextNodeObj = null;
        String nextNodeId = null;
        for (Map<String, Object> nodeMap : list) {
            if (null == nodeMap || nodeMap.isEmpty()) {
                continue;
            }
            nextNodeObj = nodeMap.get("nextNode");
            if (!(nextNodeObj instanceof FlowNode)) {
                continue;
            }
            nextNodeId = ((FlowNode)nextNodeObj).getId();
            if (null == nextNodeId || nextNodeId.isEmpty()) {
                continue;
            }
            for (HistoricActivityInstanceEntity entity : entities) {
                if (null == entity || !nextNodeId.equals(entity.getActivityId())) {
                    continue;
                }
                nodeList.add(nodeMap);
                break;
            }
        }
        return nodeList;
    }

    /**
     * 给审批页面增加插件 用于业务应用使用
     *
     * @param parameter
     */
    public static void addAllApprovalPluginsBeforeShowForm(FormShowParameter parameter) {
        // extra task control related plugins
        Map<String, Object> taskControl = queryTaskControlByParam(parameter);
        // The task control is queried once and shared by both steps. If any legal node-template
        // plugin belongs to a credit node template, the config-center extra plugins are skipped
        // altogether.
        boolean isSSCCreditNodeExt = addExtraNodeTplApprovalPluginsBeforeShowForm(parameter, taskControl);
        if (isSSCCreditNodeExt) {
            return;
        }
        addExtraApprovalPluginsBeforeShowForm(parameter, taskControl);
    }

    /**
     * 给审批页面增加插件 用于业务应用使用
     *
     * @param parameter
     */
    @Deprecated
    public static void addExtraApprovalPluginsBeforeShowForm(FormShowParameter parameter) {
        // Queries the task control itself and then runs only the config-center step, without the
        // node-template step.
        Map<String, Object> taskControl = queryTaskControlByParam(parameter);
        addExtraApprovalPluginsBeforeShowForm(parameter, taskControl);
    }

    /**
     * 给审批页面增加插件
     *
     * @param parameter 返回给页面的参数
     */
    public static void addExtraApprovalPluginsBeforeShowForm(FormShowParameter parameter,
        Map<String, Object> taskControl) {
        // Adds config-center plugins only when the "entityNumber" parameter is set and the
        // task-control extras carry a true "creditcontrol" flag. Every exception is logged as a
        // warning and the rest is skipped, so opening the form never fails here.
        try {
            String entityNumber = (String)parameter.getCustomParam("entityNumber");
            if (WfUtils.isEmpty(entityNumber)) {
                return;
            }

            Object extrasObj = WfCommonUtil.getValueFromJson(taskControl, "extras");
            if (!(extrasObj instanceof Map)) {
                return;
            }
            Map<String, Object> extras = (Map<String, Object>)extrasObj;
            boolean creditObj = WfCommonUtil.getBooleanValueFromJson(extras, CREDIT_CONTROL);
            if (!creditObj) {
                return;
            }

            Map<String, Object> extraPluginsMap = getExtraPluginInConfcenter();
            Map<String, Object> entryMap = null;
            for (Map.Entry<String, Object> entry : extraPluginsMap.entrySet()) {
                entryMap = (Map<String, Object>)entry.getValue();
                // Each config entry holds an "appids" string and an "approveplugin" map. The app
                // check is a case-insensitive substring test, so app number "ab" also matches
                // appids "abc".
                String appids = String.valueOf(entryMap.get("appids"));
                String appNumber = FormMetadataCache.getFormConfig(entityNumber).getBizAppNumber();
                Map<String, Object> approvepluginMap = (Map<String, Object>)entryMap.get("approveplugin");
                if (appids == null || appNumber == null || !appids.toLowerCase().contains(appNumber.toLowerCase())) {
                    continue;
                }
                if (WfUtils.isEmptyForMap(approvepluginMap)) {
                    continue;
                }
                Object model = approvepluginMap.get("model");
                Object pluginName = approvepluginMap.get("class");

                // The class must exist as an IFormPlugin and must not already be configured on the
                // form, which prevents adding the same plugin twice.
                Set<String> pluginNames = getPluginsByParam(parameter);
                if (model == null || pluginName == null || !isClassLegal((String)pluginName, pluginNames)) {
                    continue;
                }

                // Model "prop" adds the plugin only when the form's "control" JSON parameter has,
                // in its extras, the config key set to the string "true". Model "always" adds it
                // every time. Any other model adds nothing.
                if ("prop".equalsIgnoreCase((String)model)) {
                    String control = (String)parameter.getCustomParam("control");
                    Map<String, Object> controlMap =
                        WfUtils.isNotEmpty(control) ? (Map<String, Object>)SerializationUtils.fromJsonString(control,
                            Map.class) : new HashMap<>();
                    Map<String, Object> extrasMap = WfUtils.isNotEmptyForMap(controlMap)
                        ? (Map<String, Object>)controlMap.get("extras") : new HashMap<>();
                    Object value = WfUtils.isNotEmptyForMap(extrasMap) ? extrasMap.get(entry.getKey()) : null;
                    if (value != null && "true".equalsIgnoreCase((String)value)) {
                        parameter.addCustPlugin((String)pluginName);
                    }
                } else if ("always".equalsIgnoreCase((String)model)) {
                    parameter.addCustPlugin((String)pluginName);
                }
            }
        } catch (Exception e) {
            LOGGER.warn(
                "ApprovalPluginUtil.addExtraApprovalPluginsBeforeShowForm Exception： " + WfUtils.getExceptionStacktrace(
                    e));
        }
    }

    /**
     * 给审批页面增加插件 用于业务应用使用
     *
     */
    public static void addExtraNodeTplApprovalPluginsBeforeShowForm(FormShowParameter parameter) {
        // extra task control related plugins
        Map<String, Object> controlMap = queryTaskControlByParam(parameter);
        addExtraNodeTplApprovalPluginsBeforeShowForm(parameter, controlMap);
    }

    /**
     * 扩展节点模板使用，增加审批插件
     *
     * @param parameter
     */
    public static boolean addExtraNodeTplApprovalPluginsBeforeShowForm(FormShowParameter parameter,
        Map<String, Object> taskControl) {
        // Works only for categories that NodeTemplateLibraryUtil treats as scalable, and only with
        // a non-empty "extNum" list in the task control. Any exception is logged and gives false.
        try {
            String category = (String)parameter.getCustomParam(CATEGORY);
            if (!NodeTemplateLibraryUtil.isScalableNodes(category)) {
                return Boolean.FALSE;
            }

            final Object nodeExtObj = WfCommonUtil.getValueFromJson(taskControl, "extNum");
            if (!(nodeExtObj instanceof List)) {
                return Boolean.FALSE;
            }
            List<String> nodeExtNums = (List<String>)nodeExtObj;
            if (WfUtils.isEmptyForCollection(nodeExtNums)) {
                return Boolean.FALSE;
            }

            Set<String> pluginNames = getPluginsByParam(parameter);
            List<JSONObject> extPluginsByType =
                NodeTemplateUtil.getExtPluginsByType(category, "auditListeners");
            // Maps the control key built from each template number and plugin number to the
            // implementation class. Only legal "auditListeners" plugins are kept.
            Map<String, String> pluginMap = Maps.newHashMapWithExpectedSize(extPluginsByType.size());
            boolean isSSCCreditNodeExt = Boolean.FALSE;
            for (JSONObject extPlugin : extPluginsByType) {
                if (isClassLegal((extPlugin.getString("implementation")), pluginNames)) {
                    pluginMap.put(TaskBehaviorUtil.buildNodeExdNumControlKey(extPlugin.getString("nodeTemplateNum"),
                        extPlugin.getString("pluginNumber")), extPlugin.getString("implementation"));
                    // The credit-template flag is raised for any legal extension plugin of the
                    // category, whether or not its key appears in the task's extNum list.
                    if (!isSSCCreditNodeExt
                        && NodeTemplateUtil.isSSCCredit(extPlugin.getString("nodeTemplateNum"), category)) {
                        isSSCCreditNodeExt = Boolean.TRUE;
                    }
                }
            }

            // Plugins are added in the order of the task's extNum list. Numbers that have no legal
            // mapped class are skipped.
            nodeExtNums.stream().map(pluginMap::get).filter(WfUtils::isNotEmptyString)
                .forEach(parameter::addCustPlugin);
            return isSSCCreditNodeExt;
        } catch (Exception e) {
            LOGGER.error("ApprovalPluginUtil.addExtraNodeTplApprovalPluginsBeforeShowForm Exception： "
                + WfUtils.getExceptionStacktrace(e));
            return Boolean.FALSE;
        }
    }

    /**
     * PC pages read "taskId" and mobile pages read "taskid", with "tId" as the fallback. A Long is
     * normalized. Any other value is parsed, and one that cannot be parsed becomes 0. A missing
     * task gives null; otherwise the task's control JSON is returned as a map.
     */
    private static Map<String, Object> queryTaskControlByParam(FormShowParameter parameter) {
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        TaskService taskService = wfService.getTaskService();
        Object taskId = parameter.getCustomParam(isPCShow(parameter) ? "taskId" : "taskid");
        if (taskId == null) {
            taskId = parameter.getCustomParam("tId");
        }
        Long taskIdL = taskId instanceof Long ? WfUtils.normalizeId((Long)taskId).longValue()
            : NumberUtils.toLong(ObjectUtils.toString(taskId));
        Task task = taskService.getTask(taskIdL);
        if (WfUtils.isNullObject(task)) {
            return null;
        }

        return WfCommonUtil.getValueFromMapJson(task.getControl());
    }

    /**
     * A missing "isPCShow" parameter means PC. Otherwise its text is parsed with commons-lang
     * BooleanUtils.toBoolean, so "true", "on" and "yes" count as PC.
     */
    public static boolean isPCShow(FormShowParameter parameter) {
        Object isPCShow = parameter.getCustomParam("isPCShow");
        return WfUtils.isNullObject(isPCShow) || BooleanUtils.toBoolean(isPCShow.toString());
    }

    /**
     * Reads the global "extraApprovalPlugins" config value and parses it with fastjson. The value
     * must be a JSON object string. Without it, an empty map is returned.
     */
    public static Map<String, Object> getExtraPluginInConfcenter() {
        Map<String, Object> extraPluginsMap = new HashMap<>();
        Object extraPluginsObj = MessageServiceUtil.getConfigCenterProperty("global", "extraApprovalPlugins");
        if (extraPluginsObj != null) {
            extraPluginsMap = JSON.parseObject((String)extraPluginsObj);
        }
        return extraPluginsMap;
    }

    /**
     * Legal means the class can be loaded and built as an IFormPlugin and is not already among the
     * form's configured plugin classes.
     */
    private static boolean isClassLegal(String impl, Set<String> plugins) {
        return isExistClass(impl) && !plugins.contains(impl);
    }

    private static Set<String> getPluginsByParam(FormShowParameter parameter) {
        // initFormConfig must run before getFormConfig so that the configured plugin list is
        // loaded.
        parameter.initFormConfig();
        List<Plugin> plugins = parameter.getFormConfig().getPlugins();
        return plugins.stream().map(Plugin::getClassName).collect(Collectors.toSet());
    }

    /**
     * Checks the class by actually building an instance, so its no-argument constructor runs on
     * every check. Failures are logged as warnings and give false.
     */
    public static boolean isExistClass(String pluginName) {
        try {
            Class pluginClass = Class.forName(pluginName);
            if (null == pluginClass) {
                return false;
            }
            Object plugin = pluginClass.newInstance();
            if (!(plugin instanceof IFormPlugin)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            LOGGER.warn("isExistClass: " + WfUtils.getExceptionStacktrace(e));
            return false;
        }

    }

    /**
     * 显示转交记录
     *
     * @param view iFormView
     * @param taskId taskId
     * @param userId userId
     * @param coordinate coordinate
     */
    public static void showTransferRecord(IFormView view, String taskId, String userId, boolean coordinate) {
        // Uses the PC form unless the current view is an IMobileView or the current form is the
        // mobile approval record page. The new page id is cached under "transferRecordPageId"
        // before showing, so later callbacks can find the record page.
        FormShowParameter parameter = null;
        if (!(view instanceof IMobileView)
            && !"wf_mobilapprovalrecord".equals(view.getFormShowParameter().getFormId())) {
            parameter = new FormShowParameter();
            parameter.setFormId("wf_viewtransferrecord");
        } else {
            parameter = new MobileFormShowParameter();
            parameter.setFormId("wf_mobiletransferrecord");
        }
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("taskId", taskId);
        parameter.setCustomParam("userId", userId);
        parameter.setCustomParam("coordinate", coordinate);
        // 设置归档路由信息
        ArchiveFormService.create().setArchiveRouteInfo(view, parameter);
        IPageCache pageCache = view.getService(IPageCache.class);
        pageCache.put("transferRecordPageId", parameter.getPageId());
        view.showForm(parameter);
    }

    /**
     * A null view gives null. A null filter list is replaced by an empty one. The custom event
     * lets plugins change the filters, and the list held by the event afterwards is returned.
     */
    public static List<QFilter> addPersonFiltersCustomEvent(IFormView view, List<QFilter> qFilters) {
        if (null == view) {
            return null;
        }
        if (qFilters == null) {
            qFilters = new ArrayList<>(1);
        }
        AddPersonFiltersCustomEvent args = new AddPersonFiltersCustomEvent(view, "addPersonFiltersCustomEvent",
            "addPersonFiltersCustomEventName", null, qFilters);
        FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
        proxy.fireCustomEvent(args);
        return args.getQFilters();
    }

    /**
     * A list or an array gives its first element, a String gives itself, and any other type or
     * null gives null.
     */
    public static String getApptype(Object apptypeObj) {
        String apptype = null;
        if (apptypeObj == null) {
            return apptype;
        }
        if (apptypeObj instanceof java.util.List) {
            apptype = ((java.util.List<String>)apptypeObj).get(0);
        } else if (apptypeObj instanceof String[]) {
            apptype = ((String[])apptypeObj)[0];
        } else if (apptypeObj instanceof String) {
            apptype = (String)apptypeObj;
        }
        return apptype;
    }

    /**
     * 判断用户任务是否允许转交,会优先判断任务上的配置
     * 
     * @param element
     *            用户任务节点
     * @param task
     *            任务
     * @return
     */
    public static boolean isAllowTransfer(UserTask element, TaskInfo task) {
        // A task with control JSON overrides the node completely, even when "transfer" is missing,
        // which then gives false. The value must be a JSON boolean because it is cast to Boolean.
        // Without control JSON, the node's setting is used.
        if (task != null && StringUtils.isNotBlank(task.getControl())) {
            Map<String, Object> map = SerializationUtils.fromJsonString(task.getControl(), Map.class);
            Object transfer = map.get("transfer");
            return transfer != null && (Boolean)transfer;
        }
        if (element != null) {
            return element.isAllowTransfer();
        }
        return false;
    }

    /**
     * 判断用户任务是否允许抄送,会优先判断任务上的配置
     * 
     * @param element
     *            用户任务节点
     * @param task
     *            任务
     * @return
     */
    public static boolean isAllowCirculate(UserTask element, TaskInfo task) {
        // Like isAllowTransfer, except that "circulate" is cast to String and parsed, so it must
        // be stored as the text "true". Without control JSON, the node's circulate model decides,
        // and a missing model gives false.
        if (task != null && StringUtils.isNotBlank(task.getControl())) {
            Map<String, Object> map = SerializationUtils.fromJsonString(task.getControl(), Map.class);
            Object circulate = map.get("circulate");
            return circulate != null && Boolean.parseBoolean((String)circulate);
        }
        if (element != null && element.getCirculateModel() != null) {
            return element.getCirculateModel().isCirculateWhenMatch();
        }
        return false;
    }

    /**
     * 获取附件id
     * 
     * @param attachmentInfos
     * @return
     */
    public static Object[] getAttachment(List<ApprovalAttachmentInfo> attachmentInfos) {
        // The array is sized to the input, and null entries are skipped without moving the write
        // index. For example, [a, null, b] gives [idA, idB, null], with empty slots left at the
        // end. Ids are converted with Long.valueOf.
        if (null == attachmentInfos || attachmentInfos.isEmpty()) {
            return new Object[0];
        }
        Object[] attIds = new Object[attachmentInfos.size()];
        int i = 0;
        for (ApprovalAttachmentInfo approvalAttachmentInfo : attachmentInfos) {
            if (null == approvalAttachmentInfo) {
                continue;
            }
            attIds[i] = Long.valueOf(approvalAttachmentInfo.getId());
            i++;
        }
        return attIds;
    }

    /**
     * 清空分录数据
     * 
     * @param entryName
     *            分录标识
     */
    public static void clearEntryEntity(IFormView view, String entryName) {
        // Null-safe version of showClearEntryEntity. A missing view, model, data entity or entry,
        // or an entry with no rows, leaves everything unchanged and skips the refresh.
        if (null == view) {
            return;
        }
        IDataModel model = view.getModel();
        if (null == model) {
            return;
        }
        DynamicObject dataEntity = model.getDataEntity(true);
        if (null == dataEntity) {
            return;
        }
        DynamicObjectCollection entrys = (DynamicObjectCollection)dataEntity.get(entryName);
        if (null == entrys || 0 == entrys.size()) {
            return;
        }
        entrys.clear();
        view.updateView(entryName);
    }

    /**
     * 填充分录数据 entryEntityDatas中的数据结构必须是《属性名,属性值》，必须要求entryEntityDatas中的属性名在同一单据中是唯一的
     *
     * @param entryEntityName 分录标识
     * @param entryEntityDatas 分录数据
     */
    public static void setEntryEntity(IFormView view, String entryEntityName,
        List<Map<String, Object>> entryEntityDatas) {
        // Clears the entry and then creates one row per map up front. Each key is set as a
        // property name on row i. Null or empty maps do not advance i, so with [m1, {}, m2], m1
        // and m2 fill rows 0 and 1 and row 2 stays blank.
        if (null == entryEntityDatas || entryEntityDatas.isEmpty()) {
            return;
        }
        IDataModel model = view.getModel();
        if (null == model) {
            return;
        }
        clearEntryEntity(view, entryEntityName);
        model.batchCreateNewEntryRow(entryEntityName, entryEntityDatas.size());
        int i = 0;
        Set<Map.Entry<String, Object>> entrySet = null;
        Iterator<Map.Entry<String, Object>> iterator = null;
        Map.Entry<String, Object> entry = null;
        for (Map<String, Object> map : entryEntityDatas) {
            if (null == map || map.isEmpty()) {
                continue;
            }
            entrySet = map.entrySet();
            iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                entry = iterator.next();
                model.setValue(entry.getKey(), entry.getValue(), i);
            }
            i += 1;
        }
    }

    /**
     * 根据更新接口判断是否可以跳转页面
     * 
     * @param taskInfo
     * @param PCShow
     * @return
     */
    public static boolean jumpToRightPageForApproval(TaskInfo taskInfo, boolean PCShow, IFormView view) {
        // Opens the task's own processing page in place of the current one and gives true. It
        // gives false, without jumping, when input is missing, when the page was itself reached by
        // such a jump, when the parent or type excludes jumping, when the current form is already
        // the processing page, or when a matching view-only page is open.
        if (null == taskInfo || null == view) {
            LOGGER.debug("not skip 1：null == taskInfo || null == view");
            return false;
        }
        // 已由其他页面跳转而来时不再跳转
        String formId = (String)view.getFormShowParameter().getCustomParam("initFormId");
        if (WfUtils.isNotEmpty(formId)) {
            LOGGER.debug(String.format("not skip 2：formId : %s", formId));
            return false;
        }

        formId = view.getFormShowParameter().getFormId();
        String processingPage = null;
        if (PCShow) {
            processingPage = taskInfo.getProcessingPage();
        } else {
            processingPage = taskInfo.getProcessingMobilePage();
        }
        Object type = view.getFormShowParameter().getCustomParam("type");
        String noJumpFormIds =
            "wf_msg_center, wf_moverlist_mob, wf_mobilemylist_mob, wf_mobilemyoverlist_mob";
        String parentFormId = view.getFormShowParameter().getParentFormId();
        // && binds tighter than ||. A processing page of "botp_convertop" blocks the jump by
        // itself. Otherwise the jump is blocked only when the parent is one of the listed lists
        // and the type is set and is neither "toHandle" nor "dynApply". contains is a substring
        // test on the comma-joined string.
        if ("botp_convertop".equals(processingPage) || WfUtils.isNotEmptyString(parentFormId)
            && noJumpFormIds.contains(parentFormId) && WfUtils.isNotEmptyString(type) &&
            !"toHandle".equals(type) && !"dynApply".equals(type)) {
            LOGGER.debug(
                String.format("not skip 3：processingPage: %s、parentFormId: %s、type：%s；", processingPage,
                    parentFormId, type));
            return false;
        }
        // wf_approvalpage对应的处理页面为wf_approvalpage_bac
        if ("wf_approvalpage".equals(processingPage)) {
            processingPage = "wf_approvalpage_bac";
        }
        // 当前页面即为处理页面时不跳转
        if (formId.equals(processingPage)) {
            LOGGER.debug(
                String.format("not skip 4：formId: %s、processingPage: %s；", formId, processingPage));
            return false;
        }

        // Both membership checks are substring tests against comma-joined lists, so a form id that
        // is any part of the listed text also matches.
        boolean userTaskNode =
            "wf_approvalbill, wf_approvalbill_view, wf_approvalbillmob, wf_approvalbillmob_view"
                .contains(formId);
        boolean auditTaskNode =
            "wf_approvalpage_bac, wf_approvalpageview_bac, wf_approvalpagemobile_bac, wf_approvalmobileview_bac, wf_approvalpage_mob, wf_approvalpageview_mob"
            .contains(formId);
        String category = taskInfo.getCategory();

        // The userTask part and the auditTask part are or-ed. Only the audit part also needs the
        // cached "onlyView" flag to be "true".
        if (BpmnModelUtil.instanceofUserTaskOnly(category) && userTaskNode
            || BpmnModelUtil.instanceofAuditTask(category) && auditTaskNode
                && "true".equals(view.getPageCache().get(ONLYVIEW))) {
            LOGGER.debug(String.format(
                "not skip 5：category: %s、userTaskNode: %s、auditTaskNode: %s、onlyview: %s;", category,
                userTaskNode, auditTaskNode, view.getPageCache().get(ONLYVIEW)));
            return false;
        }

        FormShowParameter formShowParameter = null;
        ShowType showType = null;
        // PC reuses the current page id and opens in the current form. Mobile replaces the home
        // page.
        if (PCShow) {
            formShowParameter = new FormShowParameter();
            showType = ShowType.InCurrentForm;
            formShowParameter.setPageId(view.getPageId());
        } else {
            formShowParameter = new MobileFormShowParameter();
            showType = ShowType.ReplaceHomePage;
        }

        formShowParameter.setFormId(processingPage);
        formShowParameter.getOpenStyle().setShowType(showType);
        Long taskId = taskInfo.getId();
        // The original custom parameters are copied and then overridden. taskId falls back to the
        // process instance id when the task has no id. type becomes "toHandle" unless the target
        // page name contains "view". initFormId is set so the opened page skips the jump check.
        formShowParameter.setCustomParams(view.getFormShowParameter().getCustomParams());
        formShowParameter.setCustomParam("taskId",(null == taskId ? taskInfo.getProcessInstanceId() : taskId));
		formShowParameter.setCustomParam("type",
                processingPage.contains("view") ? view.getFormShowParameter().getCustomParam("type") : "toHandle");
        formShowParameter.setCustomParam("initFormId", formId);
        formShowParameter.setParentFormId(parentFormId);
        formShowParameter.setParentPageId(view.getFormShowParameter().getParentPageId());
        formShowParameter.setCloseCallBack(view.getFormShowParameter().getCloseCallBack());
        formShowParameter.addCustPlugin("kd.bos.workflow.autogonext.plugin.ApprovalBeforeClosedPlugin");
        view.showForm(formShowParameter);
        return true;
    }

    /**
     * 通过terminal得到终端的方式，如：mobile_dd、mobile_wl、mobile、mobile_other；
     * 如果是移动端则前缀为mobile
     * 
     * @param customParams
     * @return
     */
    public static String getTerminalWay(IFormView view, String terminal) {
        // Returns terminal unchanged for empty parameters, for "web" with no apptype, and for
        // apptype "mcenter". The mobile to-do flag gives "mobile", any other apptype gives
        // "mobile_" plus it (for example "dd" gives "mobile_dd"), and an empty terminal with no
        // apptype gives "mobile_other".
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        if (WfUtils.isEmptyForMap(customParams)) {
            return terminal;
        }
        // 我的任务移动待办进入的：mobileMobFlag参数值为 wf_mobilelist_mob
        Object mobileMobFlag = customParams.get("mobileMobFlag");
        if (WfUtils.isNotEmptyString(mobileMobFlag)
            && WF_MOBILELIST_MOB.equalsIgnoreCase((String)mobileMobFlag)) {
            return "mobile";
        }
        String appType = getApptype(customParams.get(APPTYPE));
        if ("web".equalsIgnoreCase(terminal) && WfUtils.isEmptyString(appType)) {
            return terminal;
        }
        // 消息中心
        if ("mcenter".equalsIgnoreCase(appType)) {
            return terminal;
        }
        // 移动端 带有appType的
        if (WfUtils.isNotEmptyString(appType)) {
            terminal = String.format("mobile_%s", appType);
        }
        // 移动端 不带有appType的
        else if (WfUtils.isEmpty(terminal)) {
            terminal = "mobile_other";
        }
        return terminal;
    }

    /**
     * 获取apptype
     *
     * @param view 单据视图View
     * @return String
     */
    public static String getAppType(IFormView view) {
        // Gives "" for a null view, for a null show parameter, or when "apptype" is not a String,
        // so callers never see null.
        if (kd.bos.dataentity.utils.ObjectUtils.isEmpty(view)) {
            return "";
        }
        if (kd.bos.dataentity.utils.ObjectUtils.isEmpty(view.getFormShowParameter())) {
            return "";
        }

        return view.getFormShowParameter().getCustomParam("apptype") instanceof String
            ? (String)view.getFormShowParameter().getCustomParam("apptype") : "";
    }

    /**
     * 执行插件校验
     * 
     * @param caseName
     */
    public static Object executeApprovalSubPlugin(String caseName, Object... args) {
        // Looks up the extension point named after the interface plus "." plus caseName. The first
        // interface method with that name is called on each non-null plugin with args, and
        // exceptions are logged. The value returned is the one held after the last plugin. With no
        // plugins or no matching method, the result is null.
        PluginProxy<IApprovalSubPlugin> pluginProxy = PluginProxy.create(IApprovalSubPlugin.class,
            "kd.bos.workflow.taskcenter.plugin.validate.IApprovalSubPlugin." + caseName);
        List<IApprovalSubPlugin> plugins = pluginProxy.getPlugins();

        if (null == plugins || plugins.isEmpty()) {
            LOGGER.debug("executeApprovalSubPlugin is null.");
            return null;
        }
        Class<IApprovalSubPlugin> approvalSubPlugin = IApprovalSubPlugin.class;
        Method[] methods = approvalSubPlugin.getMethods();
        Method method = null;
        for (Method m : methods) {
            if (caseName.equals(m.getName())) {
                method = m;
                break;
            }
        }
        if (null == method) {
            return null;
        }
        Object result = null;
        Object resultForExecute = null;
        for (IApprovalSubPlugin plugin : plugins) {
            if (null == plugin) {
                continue;
            }
            try {
                resultForExecute = method.invoke(plugin, args);
            } catch (Exception e) {
                LOGGER.error(WfUtils.getExceptionStacktrace(e));
            }
            if (resultForExecute instanceof Boolean && (Boolean)resultForExecute) {
                result = resultForExecute;
            } else {
                result = resultForExecute;
            }
        }
        return result;
    }

    /**
     * 根据提交任务后是否某用户任务走到了单据页面，确定是否需要关闭当前页面
     * @param isPCShow
     * @param customParams
     * @return
     */
    public static boolean executeClosePageAfterSubmitTask(boolean isPCShow, Map<String, Object> customParams) {
        // Asks the sub-plugins whether to close the page. A null answer means false. Any other
        // answer is cast to Boolean.
        Object closedPageByApprovalSubPlugin =
            executeApprovalSubPlugin("executeClosePageAfterSubmitTask", isPCShow, customParams);
        boolean result = null != closedPageByApprovalSubPlugin ? (Boolean)closedPageByApprovalSubPlugin : false;
        LOGGER.info("ApprovalPluginUtil executeApprovalSubPlugin end result: " + result);
        return result;
    }

    /**
     * Builds a fresh map from the custom parameters and adds the view under "formView". Plugins
     * receive the view without the show parameter's own map being changed.
     */
    public static boolean executeClosePageAfterSubmitTask(boolean isPCShow, IFormView view) {
        Map<String, Object> executeMap = new HashMap<>(10);
        executeMap.putAll(view.getFormShowParameter().getCustomParams());
        executeMap.put("formView", view);
        return executeClosePageAfterSubmitTask(isPCShow, executeMap);
    }

    /**
     * 进行审批提交时的校验，如果未通过校验则提示必录项的提示信息
     * 
     * @return
     */
    public static boolean isRequiredValidatorSuccess(IFormView view, String decisionOptionValue) {

        // Gives true when every cached required field is filled, or when there is nothing to
        // check. On the first failure it shows the validator's result and gives false. The check
        // applies only when the decision option has fewer than three "_and_" segments or its
        // segment at index 2 equals "approve".
        if (null == view) {
            return true;
        }
        IPageCache pageCache = view.getPageCache();
        if (null == pageCache) {
            return true;
        }

        // 只有在审批同意、提交时才会校验必录项
        // 此处的decisionOptionValue类型"Option_and_btnname_and_fnameedit$utOption_zh_cn,zh_tw_and_approve_and_fnameedit$null"
        if (null != decisionOptionValue && decisionOptionValue.split("_and_").length > 2
            && !"approve".equals(decisionOptionValue.split("_and_")[2])) {
            return true;
        }

        String mustInputFieldInfoStr = pageCache.get("mustInputFieldInfoMap");
        if (WfUtils.isEmpty(mustInputFieldInfoStr)) {
            return true;
        }

        Map<String, String> mustInputFieldInfoMap =
            SerializationUtils.fromJsonString(mustInputFieldInfoStr, Map.class);

        if (null != mustInputFieldInfoMap && !mustInputFieldInfoMap.isEmpty()) {
            LOGGER.debug(
                "ApprovalPluginUtil.isRequiredValidatorSuccess mustInputFieldInfoStr:" + mustInputFieldInfoStr);
            Map<String, String> mainFieldInfoMap = new HashMap<>();
            Map<String, Map<String, String>> embedFieldInfoByKey = new HashMap<>();
            // A key such as "emb.field" belongs to an embedded form only when the page cache holds
            // "embedEntityNumber_emb". Its remainder "field" is grouped under "emb". Keys without
            // that cache entry, or without a dot, are checked against the main bill.
            for (Map.Entry<String, String> entry : mustInputFieldInfoMap.entrySet()) {
                String fieldKey = entry.getKey();
                if (fieldKey == null) {
                    continue;
                }
                String[] segments = fieldKey.split("\\.");
                if (segments.length >= 2
                    && WfUtils.isNotEmpty(pageCache.get("embedEntityNumber_" + segments[0]))) {
                    String embedFormKey = segments[0];
                    String remainingKey = fieldKey.substring(embedFormKey.length() + 1);
                    embedFieldInfoByKey.computeIfAbsent(embedFormKey, k -> new HashMap<>())
                        .put(remainingKey, entry.getValue());
                } else {
                    mainFieldInfoMap.put(fieldKey, entry.getValue());
                }
            }

            // The bill view comes from the cached "billPageId". It is used both for the main-field
            // check and to find the embedded form controls.
            IFormView billView = view.getViewNoPlugin(pageCache.get("billPageId"));
            if (!mainFieldInfoMap.isEmpty()) {
                String entityNumber = pageCache.get("entitynumber");
                DynamicObject dataEntity = billView.getModel().getDataEntity(true);
                RequiredValidator requiredValidator =
                    new RequiredValidator(entityNumber, dataEntity, mainFieldInfoMap,
                        billView instanceof MobileBillView);
                OperationResult operationResult = requiredValidator.validate();
                if (null != operationResult) {
                    String title = ResManager.loadKDString("审批提交校验必录。", "RequiredValidator_5", "bos-wf-formplugin",
                        new Object[0]);
                    view.showOperationResult(operationResult, title);
                    return false;
                }
            }

            embedLoop:
            for (Map.Entry<String, Map<String, String>> embedEntry : embedFieldInfoByKey.entrySet()) {
                String embedFormKey = embedEntry.getKey();
                Map<String, String> embedFieldMap = embedEntry.getValue();
                if (null == embedFieldMap || embedFieldMap.isEmpty()) {
                    continue;
                }
                String embedEntityNumber = pageCache.get("embedEntityNumber_" + embedFormKey);
                if (WfUtils.isEmpty(embedEntityNumber)) {
                    LOGGER.info(
                        "isRequiredValidatorSuccess: embedEntityNumber is empty for " + embedFormKey);
                    continue;
                }
                // Any error while checking one embedded form is logged and that form is skipped,
                // so an error there never blocks the submit.
                try {
                    Control embedControl = billView.getControl(embedFormKey);
                    if (!(embedControl instanceof EmbedForm)) {
                        LOGGER.info("isRequiredValidatorSuccess: embedControl not EmbedForm, embedFormKey="
                            + embedFormKey + ", control=" + (null == embedControl ? "null" : embedControl.getClass().getName()));
                        continue;
                    }
                    IFormView embedView = ((EmbedForm)embedControl).getChildFormView(false);
                    if (null == embedView || null == embedView.getModel()) {
                        LOGGER.info(
                            "isRequiredValidatorSuccess: embedView is null for " + embedFormKey);
                        continue;
                    }
                    LOGGER.info("isRequiredValidatorSuccess: embedView ok for " + embedFormKey
                        + ", embedEntityNumber=" + embedEntityNumber + ", embedFieldMap=" + embedFieldMap);

                    // Separate fields at current level from deeper nested embedForm fields
                    Map<String, String> currentLevelFields = new HashMap<>(16);
                    Map<String, Map<String, String>> deeperEmbedFields = new HashMap<>();
                    for (Map.Entry<String, String> fieldEntry : embedFieldMap.entrySet()) {
                        String remainingKey = fieldEntry.getKey();
                        // A remaining key whose first segment names an EmbedForm inside this
                        // embedded view is deferred to the next level. For example, "inner.x" goes
                        // to group "inner" as "x". Any other key is checked at this level.
                        String[] remainingSegments = remainingKey.split("\\.");
                        if (remainingSegments.length >= 2) {
                            Control innerControl = embedView.getControl(remainingSegments[0]);
                            if (innerControl instanceof EmbedForm) {
                                String innerKey = remainingKey.substring(remainingSegments[0].length() + 1);
                                deeperEmbedFields.computeIfAbsent(remainingSegments[0], k -> new HashMap<>())
                                    .put(innerKey, fieldEntry.getValue());
                                continue;
                            }
                        }
                        currentLevelFields.put(remainingKey, fieldEntry.getValue());
                    }

                    // Validate fields at current level of this embedView
                    if (!currentLevelFields.isEmpty()) {
                        DynamicObject embedDataEntity = embedView.getModel().getDataEntity(true);
                        if (null != embedDataEntity) {
                            // Determine if embedView is mobile view and get actual form ID
                            boolean embedIsMobView = embedView instanceof MobileBillView;
                            String embedMobFormId = null;
                            if (embedIsMobView && null != embedView.getFormShowParameter()) {
                                embedMobFormId = embedView.getFormShowParameter().getFormId();
                            }
                            // For mobile view, map field keys to entry-based keys (e.g. entryentity.name)
                            // so that RequiredValidator's mobile entry prop resolution works correctly
                            Map<String, String> validatedFields = currentLevelFields;
                            // On mobile views, a key "p.name" whose "name" control is a FieldEdit
                            // with an entry control key is rewritten to "entrykey.name". Keys
                            // without a dot, or with no such control, stay as they are.
                            if (embedIsMobView) {
                                validatedFields = new HashMap<>(currentLevelFields.size());
                                for (Map.Entry<String, String> fieldEntry : currentLevelFields.entrySet()) {
                                    String key = fieldEntry.getKey();
                                    if (key != null && key.contains(".")) {
                                        String prefix = key.substring(0, key.indexOf('.'));
                                        String fieldName = key.substring(key.indexOf('.') + 1);
                                        // Look up the control by field name
                                        Control fieldCtrl = embedView.getControl(fieldName);
                                        if (fieldCtrl instanceof FieldEdit) {
                                            String entryKey = ((FieldEdit)fieldCtrl).getEntryControlKey();
                                            if (WfUtils.isNotEmpty(entryKey)) {
                                                key = entryKey + "." + fieldName;
                                            }
                                        }
                                    }
                                    validatedFields.put(key, fieldEntry.getValue());
                                }
                            }
                            LOGGER.info("isRequiredValidatorSuccess: embed validate, embedIsMobView="
                                + embedIsMobView + ", embedMobFormId=" + embedMobFormId
                                + ", embedEntityNumber=" + embedEntityNumber
                                + ", currentLevelFields=" + currentLevelFields
                                + ", validatedFields=" + validatedFields);
                            RequiredValidator embedValidator =
                                new RequiredValidator(embedEntityNumber, embedDataEntity, validatedFields,
                                    embedIsMobView, embedMobFormId);
                            OperationResult embedResult = embedValidator.validate();
                            if (null != embedResult) {
                                String title = ResManager.loadKDString("审批提交校验必录。", "RequiredValidator_5",
                                    "bos-wf-formplugin", new Object[0]);
                                view.showOperationResult(embedResult, title);
                                return false;
                            }
                        }
                    }

                    // Validate fields of deeper nested embedForms
                    for (Map.Entry<String, Map<String, String>> deeperEntry : deeperEmbedFields.entrySet()) {
                        String innerEmbedKey = deeperEntry.getKey();
                        Map<String, String> innerFieldMap = deeperEntry.getValue();
                        Control innerControl = embedView.getControl(innerEmbedKey);
                        if (!(innerControl instanceof EmbedForm)) {
                            continue;
                        }
                        IFormView innerView = ((EmbedForm)innerControl).getChildFormView(false);
                        if (null == innerView || null == innerView.getModel()) {
                            continue;
                        }
                        String innerEntityNumber;
                        try {
                            innerEntityNumber =
                                innerView.getModel().getDataEntityType().getName();
                        } catch (Exception innerEx) {
                            continue;
                        }
                        DynamicObject innerDataEntity = innerView.getModel().getDataEntity(true);
                        if (null == innerDataEntity) {
                            continue;
                        }
                        RequiredValidator innerValidator =
                            new RequiredValidator(innerEntityNumber, innerDataEntity, innerFieldMap, false);
                        OperationResult innerResult = innerValidator.validate();
                        if (null != innerResult) {
                            String title = ResManager.loadKDString("审批提交校验必录。", "RequiredValidator_5",
                                "bos-wf-formplugin", new Object[0]);
                            view.showOperationResult(innerResult, title);
                            return false;
                        }
                    }
                } catch (Exception ex) {
                    LOGGER.error("isRequiredValidatorSuccess: embed validate error for "
                        + embedFormKey + ": " + ex.getMessage());
                }
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * 判断参数中指定key的值是否为期望值
     */
    public static boolean isExpectValueFromParams(Map<String, Object> customParams, String customParamKey,
        String expectValue) {
        // expectValue must not be null. The raw value is compared with equals, so a non-String
        // value never matches even when its text is the same.
        if (null != customParams && !customParams.isEmpty()) {
            Object customParamValue = customParams.get(customParamKey);
            return WfUtils.isNotEmptyString(customParamValue) && expectValue.equals(customParamValue);
        }
        return false;
    }
    
    /**
     * 执行单据操作并校验操作结果，失败时抛出异常
     */
    public static void executeOperateAndValidate(String operation, String entityNumber, String businesskey, Map<String, String> variable) {
        // variable must not be null, and entries with a null value are skipped. Default options
        // are filled in after the caller's values. The operation runs on the single business key,
        // and a failed result is thrown by checkOperationResult.
        OperateOption tmp = OperateOption.create();
        for (Map.Entry<String, String> entry : variable.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value != null) {
                tmp.setVariableValue(key, value);
            }
        }
        BusinessLogicServiceHelper.fillDefaultOperateOptions(tmp);

        OperationResult ret =
            WfCommonUtil.executeOperate(operation, entityNumber, new Object[] {businesskey}, tmp);
        checkOperationResult(ret);
    }

    /**
     * 校验操作结果，如果失败就抛出校验过的异常
     *
     * @param ret
     */
    public static void checkOperationResult(OperationResult ret) {
        // A null or successful result returns quietly. Otherwise the message is the result message
        // followed by every "title:message" pair with no separator. The first non-empty error code
        // of an OperateErrorInfo selects the error code, and the thrown exception carries the
        // result.
        if (ret == null || ret.isSuccess()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(ret.getMessage());
        List<IOperateInfo> errs = ret.getAllErrorOrValidateInfo();
        String errorCode = null;
        if (errs != null && !errs.isEmpty()) {
            for (IOperateInfo info : errs) {
                if (info != null) {
                    if ((info instanceof OperateErrorInfo) && WfUtils.isEmpty(errorCode)) {
                        errorCode = ((OperateErrorInfo)info).getErrorCode();
                    }
                    sb.append(info.getTitle()).append(":").append(info.getMessage());
                }
            }
        }
        KDBizException e = new KDBizException(WFErrorCode.businessBizOperationValidateError(errorCode),
            new Object[] {sb.toString()});
        WFBizOperationException bizErr =
            new WFBizOperationException(e, WFErrorCode.businessBizOperationError(), new Object[] {sb.toString()});
        bizErr.setOperationResult(ret);
        throw bizErr;

    }

    /**
     * 获取一次操作后的OperationResult
     * 
     * @param result
     * @param operation
     * @param formView
     * @param confirmCallBackClassName
     * @return
     */
    public static Boolean getResultForBillOperation(Object result, String operation, IFormView formView,
        String confirmCallBackClassName) {
        // result must be a Map holding the serialized OperationResult under "operationResult".
        // Anything else gives FALSE. The bill-count check of the strategy applies here.
        if (null == result) {
            return Boolean.FALSE;
        }
        if (!(result instanceof Map)) {
            LOGGER.debug("the return value of [ApprovalPluginNew bill operation] is illegal.");
            return Boolean.FALSE;
        }
        Map<String, Object> resultMap = (Map<String, Object>)result;

        return validateOperationResult(resultMap, operation, formView, confirmCallBackClassName, false);
    }

    /**
     * 获取一次操作后的OperationResult
     *
     * @param result
     * @param operation
     * @param formView
     * @param confirmCallBackClassName
     * @return
     */
    public static Boolean getResultForBillOperationOnlyValidate(Object result, String operation, IFormView formView,
        String confirmCallBackClassName) {
        // Same as getResultForBillOperation, except that onlyValidate is true, so a success flag
        // alone counts as success whatever the strategy.
        if (null == result) {
            return Boolean.FALSE;
        }
        if (!(result instanceof Map)) {
            LOGGER.debug("the return value of [ApprovalPluginNew bill operation] is illegal.");
            return Boolean.FALSE;
        }
        Map<String, Object> resultMap = (Map<String, Object>)result;

        return validateOperationResult(resultMap, operation, formView, confirmCallBackClassName, true);
    }

    /**
     * Returns TRUE on success. A pending client confirmation, form or notice gives FALSE. Error
     * messages are thrown. With no message, strategy 0 gives TRUE, and any other strategy shows
     * forwarded or generic error messages and gives FALSE.
     */
    private static Boolean validateOperationResult(Map<String, Object> resultMap, String operation, IFormView formView,
        String confirmCallBackClassName, boolean onlyValidate) {
        String operationResult = (String)resultMap.get("operationResult");
        Object objectResult = null;
        try {
            objectResult = DataEntitySerializer.deSerializerFromString(operationResult,
                OrmUtils.getDataEntityType(OperationResult.class));
        } catch (Exception e) {
            LOGGER.warn(WfUtils.getExceptionStacktrace(e), e);
        }
        if (!(objectResult instanceof OperationResult)) {
            return Boolean.FALSE;
        }
        OperationResult ret = (OperationResult)objectResult;
        // 获取操作结果判断策略
        int opStrategy = judgeOpResultStrategy();

        // 只校验的场景下不对 bill operate策略进行校验
        if (!onlyValidate && opStrategy == 2) {
            List<Object> successPkIds = ret.getSuccessPkIds();
            if (ret.isSuccess() && successPkIds != null && successPkIds.size() > 0
                && successPkIds.size() == ret.getBillCount()) {
                return Boolean.TRUE;
            } else {
                if (ret.isSuccess()) {
                    LOGGER.info("操作结果返回成功，但是单据PK总数和成功的总数不相等。", opStrategy);
                }
            }
        } else {
            if (ret.isSuccess()) {
                return Boolean.TRUE;
            }
        }

        // An exception while handling client actions is logged, and validateActionResult keeps its
        // value of true, so the error-message path still runs.
        boolean validateActionResult = true;
        try {
            validateActionResult =
                isValidateActionResultSuccess(resultMap, operation, formView, confirmCallBackClassName);
        } catch (Exception e) {
            LOGGER.info(WfUtils.getExceptionStacktrace(e));
        }

        if (!validateActionResult) {
            return Boolean.FALSE;
        }

        StringBuilder sb = new StringBuilder();
        ErrorLevel errorLevel = null;
        List<IOperateInfo> errs = ret.getAllErrorOrValidateInfo();
        // With no error details, a non-empty result message becomes the error at level Error.
        // Otherwise only Error and FatalError infos are collected, and the level with the smallest
        // getValue among them is kept.
        if (null == errs || errs.isEmpty()) {
            // 没有错误信息时取操作结果的提示信息
            String cancelMsg = ret.getMessage();
            if (WfUtils.isNotEmpty(cancelMsg)) {
                sb.append(cancelMsg);
                errorLevel = ErrorLevel.Error;
            }
        } else {
            LOGGER.info("判断操作错误信息或校验信息。");
            for (IOperateInfo info : errs) {
                if (!(info instanceof OperateErrorInfo)) {
                    continue;
                }
                ErrorLevel curErrorLevel = ((OperateErrorInfo)info).getLevel();
                if (ErrorLevel.FatalError == curErrorLevel || ErrorLevel.Error == curErrorLevel) {
                    sb.append(info.getMessage()).append(" ");
                } else {
                    continue;
                }
                if (errorLevel == null) {
                    errorLevel = curErrorLevel;
                } else if (errorLevel.getValue() > curErrorLevel.getValue()) {
                    errorLevel = curErrorLevel;
                }
            }
        }

        // When configured, the interaction context's simple message is appended, and the level
        // becomes Error whatever was chosen before.
        if (null != ret.getInteractionContext() && WfConfigurationUtil.isShowInteractionMessage()) {
            Object sMsg = ret.getInteractionContext().getSimpleMessage();
            if (WfUtils.isNotEmptyString(sMsg)) {
                sb.append(sMsg);
                errorLevel = ErrorLevel.Error;
            }
        }

        if (errorLevel == null) {
            errorLevel = ErrorLevel.Error;
        }

        // Any collected message is thrown, with full-width exclamation marks replaced by full
        // stops, together with the level and the original result.
        if (0 != sb.length()) {
            WFBizOperationException bizErr =
                new WFBizOperationException(null, WFErrorCode.businessBizOperationError(),
                    new Object[] {sb.toString().replaceAll("！", "。"), errorLevel});
            bizErr.setOperationResult(ret);
            throw bizErr;
        }

        if (opStrategy == 0) {
            return true;
        }

        LOGGER.info("操作结果没有返回成功，统统失败");
        if (!handActionResult(resultMap, formView)) {
            formView.showErrorNotification(ResManager.loadKDString("操作执行失败。", "ApprovalPluginUtil_13",
                "bos-wf-formplugin", new Object[0]));
        }
        return Boolean.FALSE;
    }

    /**
     * Reads "workflow.judge.opResStrategy" from the config center. A missing or non-numeric value
     * gives 2. Only 2 (bill-count check) and 0 (no-message failure counts as success) change
     * behavior. Any other value follows the plain success-flag path.
     */
    private static int judgeOpResultStrategy() {
        try {
            Object val = WfConfigurationUtil.getConfigCenterVal("workflow.judge.opResStrategy");
            if (val == null) {
                return 2;
            }
            return Integer.parseInt(val.toString());

        } catch (Exception e) {
            LOGGER.error(e);
        }
        return 2;
    }

    /**
     * Stops at the first action of type showConfirm, showForm or ShowNotificationMsg. showConfirm
     * caches the operation and a confirm listener under fixed keys and sets the id of the first
     * "p" entry so the reply reaches that listener. showForm sets the parent page id. The whole
     * action list is then sent to the client and false is returned.
     */
    private static boolean isValidateActionResultSuccess(Map<String, Object> resultMap, String operation,
        IFormView formView, String confirmCallBackClassName) {

        List<Object> actionResult = (List<Object>)resultMap.get("actionResult");
        if (null == actionResult || actionResult.isEmpty()) {
            return true;
        }

        boolean validateSuccess = true;
        HashMap<String, Object> arg = new HashMap<>(2);
        for (Object actionResultObj : actionResult) {
            if (!(actionResultObj instanceof Map)) {
                continue;
            }
            Object actionA = ((Map<String, Object>)actionResultObj).get("a");
            // 回调业务应用，增加确定的回调按钮
            if ("showConfirm".equals(actionA)) {
                formView.getPageCache().put("confirmCallBackIdForValidator", operation);
                ConfirmCallBackListener confirmCallBacks =
                    new ConfirmCallBackListener("confirmCallBackIdForValidator", confirmCallBackClassName);
                formView.getPageCache().put("ConfirmCallBackListener.confirmCallBackIdForValidator",
                    SerializationUtils.toJsonString(confirmCallBacks));
                validateSuccess = false;
                ((Map<String, Object>)(((List<Object>)((Map<String, Object>)actionResultObj).get("p")).get(0))).put("id",
                    "confirmCallBackIdForValidator");
                break;
            }
            // 业务校验showForm处理balance页面
            else if ("showForm".equals(actionA)) {
                validateSuccess = false;
                ((Map<String, Object>)(((List<Object>)((Map<String, Object>)actionResultObj).get("p")).get(0)))
                    .put("parentPageId", formView.getPageId());
                break;
            }
            // 操作校验提示信息，不区分移动端与PC端
            else if ("ShowNotificationMsg".equals(actionA)) {
                validateSuccess = false;
                break;
            }
        }
        if (!validateSuccess) {
            arg.put("pageId", formView.getPageId());
            arg.put("actions", actionResult);
            formView.getService(IClientViewProxy.class).addAction(
                "sendDynamicFormAction", arg, "confirmOperationResult");
            return false;
        }
        return true;
    }

    /**
     * 执行动作响应
     *
     * @param resultMap
     * @param formView
     * @return
     */
    private static boolean handActionResult(Map<String, Object> resultMap, IFormView formView) {

        // Forwards only showMessage, showErrMsg and ShowWarnningMsg actions to the client. It
        // gives false when there are none, so the caller then shows its own generic failure
        // notice.
        List<Object> actionResult = (List<Object>)resultMap.get("actionResult");
        if (null == actionResult || actionResult.isEmpty()) {
            return false;
        }

        List<Object> actionResultList = new ArrayList<>();
        for (Object actionResultObj : actionResult) {
            if (!(actionResultObj instanceof Map)) {
                continue;
            }
            Object actionA = ((Map<String, Object>)actionResultObj).get("a");
            if ("showMessage".equals(actionA) || "showErrMsg".equals(actionA)
                || "ShowWarnningMsg".equals(actionA)) {
                actionResultList.add(actionResultObj);
            }
        }

        if (actionResultList.isEmpty()) {
            return false;
        }

        HashMap<String, Object> arg = new HashMap<>(2);
        arg.put("pageId", formView.getPageId());
        arg.put("actions", actionResultList);
        formView.getService(IClientViewProxy.class).addAction(
            "sendDynamicFormAction", arg, "confirmOperationResult");

        return true;
    }

    /**
     * Gives true unless the control is a TextEdit bound to a multi-language text property, in
     * which case that property's must-input flag decides. A missing control therefore counts as
     * required.
     */
    public static boolean isMustInputForApprovalMsg(IFormView view, String controlKey) {
        Control control = view.getControl(controlKey);
        if (!(control instanceof TextEdit)) {
            return true;
        }
        TextEdit field = (TextEdit)control;
        IDataEntityProperty property = field.getProperty();
        if (!(property instanceof MuliLangTextProp)) {
            return true;
        }
        return ((MuliLangTextProp)property).isMustInput();
    }
    
    /**
     * When TaskDelegateUtil reports the task as delegated and the current user as not its trustee,
     * an OK/Cancel confirm is shown whose answer comes back under callBackId, and method is not
     * run here. Otherwise method runs at once.
     */
    public static void showRecallDelegateConfirmPage(Long taskId, Runnable method, IFormView view, String callBackId) {
        // 如果被委托过，弹窗提示
        if (TaskDelegateUtil.isContainDeleTaskAndNotTrustee(taskId, RequestContext.get().getCurrUserId())) {
            view.showConfirm(ResManager.loadKDString(
                "此任务已经委托给他人，您处理时会收回受托人已做过的操作（如转交、协办、后加签），您确定要亲自处理吗？",
                "WorkflowTCDataPlugin_60", "bos-wf-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener(callBackId));
        } else {
            method.run();
        }
    }

    /**
     * 初始化电子签名
     *
     * @param view
     */
    public static void initSignatureFP(IFormView view) {
        // The PC-or-mobile flag comes from the view's "isPCShow" parameter, with the same default
        // as isPCShow. The signature panel setup itself is left to SignatureUtils.
        boolean isPcShow = isPCShow(view.getFormShowParameter());
        SignatureUtils.initSignatureFP(view, isPcShow);
    }

    /**
     * 初始化电子签名
     *
     * @param view
     */
    public static void initSignatureFP(IFormView view, String flexPanelApSignature, String signatureField) {
        // Same as the one-argument overload, but passes the signature panel key and field key
        // through.
        boolean isPcShow = isPCShow(view.getFormShowParameter());
        SignatureUtils.initSignatureFP(view, isPcShow, flexPanelApSignature, signatureField);
    }

    /**
     * 将签名图片插入审批意见并判断强制签名是否已签名
     *
     * @param view
     * @return
     */
    public static boolean checkForceSignature(IFormView view, String key) {
        // The field value is turned into text with commons-lang ObjectUtils.toString, so null
        // becomes "". It gives TRUE and shows a tip when SignatureUtils returns a non-empty
        // message; otherwise it gives FALSE.
        Object auditSignatureObj = view.getModel().getValue(key);
        String auditSignature = ObjectUtils.toString(auditSignatureObj);
        String info = SignatureUtils.checkForceSignature(view.getPageCache(), auditSignature);
        if (WfUtils.isNotEmptyString(info)) {
            view.showTipNotification(info);
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * @param formKey        form key or entity number from TaskInfo
     * @param entityNumber   entity number
     * @param isEntityMob    isEntityMob
     *
     * @Description get FormMetadata
     * @return FormMetadata
     */
    public static FormMetadata getFormMetadata(String formKey, String entityNumber, boolean isEntityMob) {
        // Mobile entities load by entity number and then switch to the mobile metadata of the root
        // BillFormAp. Any other form loads by formKey. The result is indexed before being
        // returned, and null is returned as null.
        String queryNumber = null;
        if (isEntityMob) {
            queryNumber = entityNumber;
        } else {
            queryNumber = formKey;
        }
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(queryNumber, MetaCategory.Form), MetaCategory.Form);
        if (null != formMetadata && isEntityMob) {
            BillFormAp billFormAp = (BillFormAp)formMetadata.getRootAp();
            formMetadata = billFormAp.getMobMeta();
        }
        if (null != formMetadata) {
            formMetadata.createIndex();
        }
        return formMetadata;
    }
}
