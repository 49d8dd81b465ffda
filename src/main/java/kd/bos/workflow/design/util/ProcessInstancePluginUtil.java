/*
 * Static helpers that instance pages call to open related forms and to run engine operations on
 * process instances. State passes through the view's page cache. abandon stores the chosen ids and
 * abandonConfirm reads them and stores those with sub-processes. The abandon dialog's callback
 * reads that second list, and abandonProcess then clears both. skipSuspend likewise consumes jump
 * values kept in the cache. Bulk operations act on each instance in turn, collect "id:message"
 * failures and report them in one notification through showResult; engine services are fetched
 * from ServiceFactory on each call, so the class keeps no fields of its own.
 */
package kd.bos.workflow.design.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.util.ProcessInstanceHandleState;
import kd.bos.workflow.monitor.plugin.WorkflowProcessInstancePlugin;
import kd.bos.workflow.monitor.plugin.task.BatchTaskDispatcher;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.util.BatchActiveUtils;

/**
 * Operations on process instances shared by the monitor, flow chart and task center pages.
 */
public class ProcessInstancePluginUtil {

    /**
     * Permission app id that getPermissionAppId returns whenever the page was not opened for bpm.
     */
    private static final String WF_APPID = "a479ec06000000ac";

    /**
     * Permission app id for pages opened with app id "bpm" or with this id itself.
     */
    private static final String BPM_APPID = "194JD185SVFC";

    /**
     * Historic process-instance entity that showProcessConfiguration queries for the definition id
     * and the process type.
     */
    private static final String ENTITY_PROCINST = "wf_hiprocinst";

    /**
     * Page-cache key for the JSON list of instance ids to abandon. abandon writes it,
     * abandonConfirm reads it and abandonProcess removes it.
     */
    private static final String KEY_PROCINSTIDS = "processInstanceIds";

    /**
     * Page-cache key for the JSON list of ids that have sub-processes. abandonConfirm writes it,
     * adminAbandonOpionCallback reads it and abandonProcess removes it.
     */
    private static final String KEY_SUBPROCTAG = "procInstIdsWithSubProcTag";

    /**
     * Keys in the map returned by the abandon-option dialog: the reason as a locale-to-text map,
     * and a Boolean for abandoning the main process too.
     */
    private static final String ABANDONMESSAGE = "abandonMessage";

    private static final String ABANDONMAINPROCESS = "abandonMainProcess";

    /**
     * Key of the suspend button, and also the confirm callback id that suspend raises, so the Yes
     * answer arrives under the same name.
     */
    private static final String BAR_SUSPEND = "suspend";

    private static final String BAR_REVOKE_SUSPEND = "barrevokesuspend";

    /**
     * Page-cache keys that skipSuspend reads and then always removes: the instance id, the target
     * node, the source node and the reason JSON.
     */
    private static final String CURSELPROCESSINSTANCEID = "CURSELPROCESSINSTANCEID";

    private static final String DESTNODEID = "DESTNODEID";

    private static final String SRCID = "SRCID";

    private static final String REASON = "reason";

    private static final String BOS_WF_FORMPLUGIN = "bos-wf-formplugin";

    private ProcessInstancePluginUtil() {
    }

    /**
     * The app whose permissions apply: bpm when the page was opened for it, otherwise wf.
     */
    public static String getPermissionAppId(IFormView view) {
        // Example: app id "bpm" or BPM_APPID gives BPM_APPID; a null view, a null app id or any
        // other value gives WF_APPID.
        String appId = view == null ? null : view.getFormShowParameter().getAppId();
        return "bpm".equals(appId) || BPM_APPID.equals(appId) ? BPM_APPID : WF_APPID;
    }

    public static String getPermissionEntity(IFormView view) {
        // The page's form id serves as the permission entity; without a view the result is null.
        return view == null ? null : view.getFormShowParameter().getFormId();
    }

    /**
     * Opens the dynamic configuration scheme of the instance's process definition.
     */
    public static void showProcessConfiguration(IFormView view, Long procInstId) {
        // A null id or an unknown instance returns without opening anything.
        if (procInstId == null) {
            return;
        }
        DynamicObject procInst = QueryServiceHelper.queryOne(ENTITY_PROCINST, "processdefinitionid,processtype",
                new QFilter[] { new QFilter("id", "=", procInstId) });
        if (procInst == null) {
            return;
        }
        Long procDefId = procInst.getLong("processdefinitionid");
        // Only the type "BizFlow" opens the business-flow scheme; every other type, null included,
        // opens the audit-flow scheme.
        if ("BizFlow".equals(procInst.getString("processtype"))) {
            DesignerModelUtil.openBizFlowDynamicConfigScheme(view, procDefId);
        } else {
            DesignerModelUtil.openAuditFlowDynamicConfigScheme(view, procDefId);
        }
    }

    public static void abandon(IFormView view, Long procInstId, Object plugin) {
        // canContinue shows its own tip when it refuses, so nothing more is shown here.
        if (!canContinue(procInstId, view)) {
            return;
        }
        // The id is cached as a one-element JSON list because abandonConfirm reads the ids from
        // the cache, not from a parameter, so it must be stored before that call.
        view.getPageCache().put(KEY_PROCINSTIDS, SerializationUtils.toJsonString(Collections.singletonList(procInstId)));
        abandonConfirm(plugin, view);
    }

    public static void abandonBill(IFormView view, Long procInstId, Object plugin) {
        abandon(view, procInstId, plugin);
    }

    /**
     * Opens the abandon-option dialog for the instances cached under processInstanceIds; instances
     * with sub-processes are cached under procInstIdsWithSubProcTag and let the dialog offer them.
     */
    @SuppressWarnings("unchecked")
    public static void abandonConfirm(Object plugin, IFormView view) {
        // The dialog's close result returns to the plugin under the action id
        // wf_adminabandon_option only when plugin is an IFormPlugin (see newModal).
        FormShowParameter parameter = newModal("wf_adminabandon_option", plugin, "wf_adminabandon_option");
        String ids = view.getPageCache().get(KEY_PROCINSTIDS);
        if (!WfUtils.isEmpty(ids)) {
            List<Long> procInstIds = new ArrayList<>();
            for (Object id : SerializationUtils.fromJsonString(ids, List.class)) {
                // String.valueOf followed by Long.valueOf accepts whatever number or text type the
                // JSON reader yields for each element.
                procInstIds.add(Long.valueOf(String.valueOf(id)));
            }
            // Sub-process ids are cached, and the dialog gets showAbandonSubProcFlex, only when
            // the runtime reports at least one such instance.
            List<Long> withSubProc = getRuntimeService().getProcessInstanceIdsWithSubProcTag(procInstIds);
            if (withSubProc != null && !withSubProc.isEmpty()) {
                view.getPageCache().put(KEY_SUBPROCTAG, SerializationUtils.toJsonString(withSubProc));
                parameter.setCustomParam("showAbandonSubProcFlex", Boolean.TRUE);
            }
        }
        view.showForm(parameter);
    }

    /**
     * The abandon-option dialog's answer: a map with the reason (abandonMessage) and whether the
     * main process goes too (abandonMainProcess); no answer means the dialog was cancelled.
     */
    @SuppressWarnings("unchecked")
    public static void adminAbandonOpionCallback(IFormView view, String procInstId, Object returnData) {
        // Any result that is not a map, such as that of a cancelled dialog, returns before the
        // engine is called.
        if (!(returnData instanceof Map)) {
            return;
        }
        Map<String, Object> data = (Map<String, Object>) returnData;
        LocaleString msg = new LocaleString();
        // The reason is copied only when it is a map of locale to text; otherwise the abandon runs
        // with an empty message.
        if (data.get(ABANDONMESSAGE) instanceof Map) {
            msg.putAll((Map<? extends String, ? extends String>) data.get(ABANDONMESSAGE));
        }
        String dynType = null;
        String withSubProc = view.getPageCache().get(KEY_SUBPROCTAG);
        // forceAbortAll is chosen only when the user asked to abandon the main process and this
        // instance is in the cached sub-process list; ids are compared as strings. Example: with
        // cache [1001,1002], procInstId "1002" gives forceAbortAll and "1003" gives null.
        if (Boolean.TRUE.equals(data.get(ABANDONMAINPROCESS)) && !WfUtils.isEmpty(withSubProc)
                && SerializationUtils.fromJsonString(withSubProc, List.class).stream().anyMatch(id -> String.valueOf(id).equals(procInstId))) {
            dynType = "forceAbortAll";
        }
        abandonProcess(view, procInstId, msg, dynType);
    }

    public static void realAbandon(IFormView view, String procInstId) {
        // Abandons with an empty reason and no dynamic type, without any dialog; the abandon
        // caches are still cleared.
        abandonProcess(view, procInstId, new LocaleString(), null);
    }

    private static void abandonProcess(IFormView view, String procInstId, LocaleString msg, String dynType) {
        // Both abandon caches are cleared before the empty-id check, so even a call without an id
        // leaves no stale ids for a later abandon.
        view.getPageCache().remove(KEY_PROCINSTIDS);
        view.getPageCache().remove(KEY_SUBPROCTAG);
        if (WfUtils.isEmpty(procInstId)) {
            return;
        }
        try {
            // Non-numeric id text makes Long.valueOf throw, and that failure is reported through
            // the catch like an engine failure.
            getManagementService().abandonProcessInstance(Long.valueOf(procInstId), msg, dynType);
            view.showSuccessNotification(ResManager.loadKDString("强制终止成功。", "ProcessInstancePluginUtil_60", BOS_WF_FORMPLUGIN));
            view.updateView();
        } catch (Exception e) {
            // Failures become an error notification holding the exception message and are not
            // rethrown.
            view.showErrorNotification(String.format(ResManager.loadKDString("强制终止失败，原因：%s。", "ProcessInstancePluginUtil_61",
                BOS_WF_FORMPLUGIN), e.getMessage()));
        }
    }

    /**
     * Whether the instance can be acted on: it must still run and no engine command may be working on it.
     */
    public static boolean canContinue(Long procInstId, IFormView view) {
        // A null id is refused without any tip.
        if (procInstId == null) {
            return false;
        }
        // Only NOTEXIST, ISRUNNING and ISRETRYING block the action; every other state lets the
        // caller go on.
        ProcessInstanceHandleState state = getWorkflowService().getRepositoryService().isProcessInstanceHandled(procInstId);
        if (ProcessInstanceHandleState.NOTEXIST == state) {
            view.showTipNotification(ResManager.loadKDString("流程实例已删除，请刷新列表。", "ProcessInstancePluginUtil_62", BOS_WF_FORMPLUGIN));
            return false;
        } else if (ProcessInstanceHandleState.ISRUNNING == state || ProcessInstanceHandleState.ISRETRYING == state) {
            view.showTipNotification(ResManager.loadKDString("流程实例运行中，暂无法操作，请稍后重试。", "ProcessInstancePluginUtil_63", BOS_WF_FORMPLUGIN));
            return false;
        }
        return true;
    }

    public static boolean isInstanceofSSCApprover(List<Long> procInstIds) {
        return false;
    }

    /**
     * Whether participants for the suspended instances are already set (a dynParticipant resource of
     * one of them exists), so they are not to be set again.
     */
    public static boolean isSuspendParticipantAvailable(List<Long> procInstIds) {
        // A null or empty list answers false without a query.
        if (procInstIds == null || procInstIds.isEmpty()) {
            return false;
        }
        // True as soon as any one of the instances has a dynParticipant row.
        return QueryServiceHelper.exists("wf_dynamicresource", new QFilter[] {new QFilter("processinstanceid", "in", procInstIds),
            new QFilter("type", "=", "dynParticipant")});
    }

    /**
     * Asks before suspending; the Yes answer comes back to the page's plugins under "suspend".
     */
    public static void suspend(IFormView view, List<Long> procInstIds) {
        // With nothing selected, a no-data tip is shown and no confirm is raised.
        if (procInstIds == null || procInstIds.isEmpty()) {
            view.showTipNotification(WFMultiLangConstants.getNoDataSelectedTip());
            return;
        }
        // Nothing is suspended here; the Yes answer reaches the page's confirm handling under the
        // callback id "suspend".
        view.showConfirm(ResManager.loadKDString("流程挂起后将停止流转，确定要挂起吗？", "ProcessInstancePluginUtil_64", BOS_WF_FORMPLUGIN),
            MessageBoxOptions.YesNo, new ConfirmCallBackListener(BAR_SUSPEND));
    }

    /**
     * Suspends the instances (the answer to suspend's confirm); a list page is refreshed afterwards.
     */
    public static void confirmSuspend(IFormView view, List<Long> procInstIds, boolean isList, Object plugin) {
        // Each instance is suspended on its own. A failure is kept as "id:message" and the loop
        // goes on, so one failing instance does not stop the rest.
        List<String> errors = new ArrayList<>();
        for (Long procInstId : procInstIds) {
            try {
                getManagementService().suspendProcessInstanceById(procInstId);
            } catch (Exception e) {
                errors.add(procInstId + ":" + e.getMessage());
            }
        }
        // Example: failures for 11 and 12 give one error with "11:msg; 12:msg" in the failure
        // text; no failures give the success text.
        showResult(view, errors, ResManager.loadKDString("流程挂起成功。", "ProcessInstancePluginUtil_65", BOS_WF_FORMPLUGIN),
            ResManager.loadKDString("流程挂起失败，原因：%s。", "ProcessInstancePluginUtil_66", BOS_WF_FORMPLUGIN));
        // Only a view that is both flagged as a list and an IListView clears its selection and
        // reloads its rows; any other view just updates.
        if (isList && view instanceof IListView) {
            ((IListView) view).clearSelection();
            ((IListView) view).refresh();
        } else {
            view.updateView();
        }
    }

    /**
     * Repeats the jump cached by the page (instance, target and source node, reason) on a suspended
     * instance, once the user has agreed; a bill page ("openbill") closes and refreshes its parent.
     */
    @SuppressWarnings("unchecked")
    public static void skipSuspend(IFormView view, IPageCache pageCache) {
        // Without a cached instance id nothing runs, and the other cached jump values stay
        // untouched.
        String pk = pageCache.get(CURSELPROCESSINSTANCEID);
        if (WfUtils.isEmpty(pk)) {
            return;
        }
        String reason = pageCache.get(REASON);
        // The reason is cached as JSON of locale to text; when it is absent, an empty LocaleString
        // is passed.
        Map<String, String> reasonMap = WfUtils.isEmpty(reason) ? null : SerializationUtils.fromJsonString(reason, Map.class);
        try {
            getManagementService().jumpToNode(Long.valueOf(pk), pageCache.get(DESTNODEID), true, pageCache.get(SRCID),
                reasonMap == null ? new LocaleString() : LocaleString.fromMap(reasonMap));
            view.showSuccessNotification(ResManager.loadKDString("跳转成功。", "ProcessInstancePluginUtil_67", BOS_WF_FORMPLUGIN), 3000);
        } catch (Exception e) {
            view.showErrorNotification(String.format(ResManager.loadKDString("跳转失败，原因：%s。", "ProcessInstancePluginUtil_68",
                BOS_WF_FORMPLUGIN), e.getMessage()));
        } finally {
            // The four jump keys are cleared whether the jump succeeded or threw, so a stale cache
            // never replays the same jump.
            pageCache.remove(CURSELPROCESSINSTANCEID);
            pageCache.remove(DESTNODEID);
            pageCache.remove(SRCID);
            pageCache.remove(REASON);
        }
        // A page whose cache holds openbill "true" clears that flag, closes itself and refreshes
        // its parent; any other page only updates.
        if ("true".equals(pageCache.get("openbill"))) {
            pageCache.remove("openbill");
            closeAndRefreshParentView(view);
        } else {
            view.updateView();
        }
    }

    /**
     * Revokes the suspension of the instances; a list page is refreshed afterwards.
     */
    public static void revokeSuspend(IFormView view, List<Long> procInstIds) {
        // Uses the same per-instance loop and "id:message" collection as confirmSuspend, with null
        // passed as the first engine argument.
        List<String> errors = new ArrayList<>();
        for (Long procInstId : procInstIds) {
            try {
                getManagementService().revokeSuspendProcessInstancesByIds(null, procInstId);
            } catch (Exception e) {
                errors.add(procInstId + ":" + e.getMessage());
            }
        }
        showResult(view, errors, ResManager.loadKDString("流程撤销挂起已成功。", "ProcessInstancePluginUtil_69", BOS_WF_FORMPLUGIN),
            ResManager.loadKDString("流程撤销挂起失败，原因：%s。", "ProcessInstancePluginUtil_70", BOS_WF_FORMPLUGIN));
        // Only a list view is cleared and refreshed; unlike confirmSuspend, other views are not
        // updated.
        if (view instanceof IListView) {
            ((IListView) view).clearSelection();
            ((IListView) view).refresh();
        }
    }

    /**
     * Revokes the suspension of many instances in a background job; its result comes back to the
     * plugin under revokeSuspendCallbackTask.
     */
    public static void batchRevokeSuspend(IFormView view, List<Long> procInstIds, WorkflowProcessInstancePlugin plugin) {
        // The ids, the operation name "revokeSuspend" and the plugin go into the dispatch config
        // that BatchActiveUtils builds.
        BatchTaskDispatcher.dispatchGenericTask(view, BatchActiveUtils.buildDispatchConfig(procInstIds, "revokeSuspend", plugin));
    }

    /**
     * Suspend is enabled for an active instance and revoke-suspend for a suspended one: the focused
     * instance (pkId) when one row is chosen; with several rows both stay enabled.
     */
    public static void buttonAvailable(List<Long> executionIds, Object pkId, IFormView view, int selectedCount) {
        // With zero or several rows, or no focused id, both buttons are enabled, since the chosen
        // rows may differ in state.
        if (selectedCount != 1 || pkId == null) {
            view.setEnable(Boolean.TRUE, BAR_SUSPEND, BAR_REVOKE_SUSPEND);
            return;
        }
        ExecutionEntity procInst = getRuntimeService().getProcessInstance(Long.valueOf(String.valueOf(pkId)));
        // When the runtime returns no instance, the buttons keep their current state.
        if (procInst == null) {
            return;
        }
        // The state code is compared ignoring case; any state other than ACTIVE enables
        // revoke-suspend and disables suspend.
        boolean active = ManagementConstants.ACTIVE.getStateCode().equalsIgnoreCase(procInst.getSuspensionState());
        view.setEnable(active, BAR_SUSPEND);
        view.setEnable(!active, BAR_REVOKE_SUSPEND);
    }

    public static void closeAndRefreshParentView(IFormView view) {
        IFormView parentView = view.getParentView();
        view.close();
        // With no parent view, only the close happens.
        if (parentView != null) {
            parentView.updateView();
            view.sendFormAction(parentView);
        }
    }

    /**
     * Opens the exception list (wf_deadletterjob) on the failed jobs of the instances.
     */
    public static void openErrorMSGList(List<Long> procInstIds, IFormView view) {
        // Unlike showTransferLog, these lists open in a new main tab, filtered on
        // processinstanceid.
        showFilteredList(view, "wf_deadletterjob", procInstIds);
    }

    public static void showTransferLog(IFormView view, List<Long> procInstIds) {
        // The transfer log opens as a modal form that receives the ids as comma-joined text.
        showList(view, "wf_transferlog", procInstIds);
    }

    /**
     * Opens the task monitor (wf_taskmonitoring) on the current tasks of the instances.
     */
    public static void viewCurrentTask(IFormView view, List<Long> procInstIds) {
        showFilteredList(view, "wf_taskmonitoring", procInstIds);
    }

    /**
     * Opens the participant dialog of the instances (wf_dynamicresource takes their ids as procInstId).
     */
    public static void updateProcInst(IFormView view, List<Long> procInstIds) {
        if (procInstIds == null || procInstIds.isEmpty()) {
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_dynamicresource");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The list itself is passed here, not joined text as in showList.
        parameter.setCustomParam("procInstId", procInstIds);
        view.showForm(parameter);
    }

    public static void skip(IFormView view, List<Long> procInstIds, Object plugin) {
        // The close result returns to the plugin under the action id wf_skipnode when plugin is an
        // IFormPlugin.
        FormShowParameter parameter = newModal("wf_skipnode", plugin, "wf_skipnode");
        parameter.setCustomParam("procInstIds", procInstIds);
        if (procInstIds != null && !procInstIds.isEmpty()) {
            // The first id doubles as executionId; a null or empty list opens the dialog without
            // it.
            parameter.setCustomParam("executionId", procInstIds.get(0));
        }
        view.showForm(parameter);
    }

    /**
     * The participant-parse logs of the instance's bill (the running instance, else the finished one).
     */
    public static void viewParticipantparseLogList(IFormView view, List<Long> procInstIds) {
        if (procInstIds == null || procInstIds.isEmpty()) {
            return;
        }
        // Only the first id is used. The running instance is tried first, then the historic one;
        // if neither exists, nothing opens.
        ExecutionEntity procInst = getRuntimeService().getProcessInstance(procInstIds.get(0));
        if (procInst != null) {
            viewParticipantparseLogList(view, procInst.getEntityNumber(), procInst.getBusinessKey(), procInst.getBillNo());
            return;
        }
        HistoricProcessInstanceEntity hiProcInst = getWorkflowService().getHistoryService().getHistoricProcessInstance(procInstIds.get(0));
        if (hiProcInst != null) {
            viewParticipantparseLogList(view, hiProcInst.getEntitynumber(), hiProcInst.getBusinessKey(), hiProcInst.getBillNo());
        }
    }

    /**
     * Opens the participant-parse log list (wf_log_participant) of the bill.
     */
    public static void viewParticipantparseLogList(IFormView view, String entityNumber, String businessKey,
            String billNo) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_log_participant");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("entitynumber", entityNumber);
        parameter.setCustomParam("businesskey", businessKey);
        parameter.setCustomParam("billno", billNo);
        view.showForm(parameter);
    }

    /** Opens the list of the bill form on the rows of the instances. */
    private static void showFilteredList(IFormView view, String billFormId, List<Long> procInstIds) {
        if (procInstIds == null || procInstIds.isEmpty()) {
            return;
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Rows are filtered with processinstanceid in the given ids, so the list shows only these
        // instances.
        parameter.getListFilterParameter().getQFilters().add(new QFilter("processinstanceid", "in", procInstIds));
        view.showForm(parameter);
    }

    private static void showList(IFormView view, String formId, List<Long> procInstIds) {
        if (procInstIds == null || procInstIds.isEmpty()) {
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // Example: ids [1, 2] travel as the text "1,2".
        parameter.setCustomParam("procInstIds", WfUtils.listToString(procInstIds, ","));
        view.showForm(parameter);
    }

    private static FormShowParameter newModal(String formId, Object plugin, String actionId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // Without an IFormPlugin no close callback is set, so the dialog's result reaches no
        // plugin.
        if (plugin instanceof IFormPlugin) {
            parameter.setCloseCallBack(new CloseCallBack((IFormPlugin) plugin, actionId));
        }
        return parameter;
    }
    private static void showResult(IFormView view, List<String> errors, String success, String failure) {
        if (errors.isEmpty()) {
            view.showSuccessNotification(success);
        } else {
            // The errors are joined with "; " and fill the single %s of the failure text.
            view.showErrorNotification(String.format(failure, String.join("; ", errors)));
        }
    }

    private static WorkflowService getWorkflowService() {
        // The service is looked up on every call rather than held in a field.
        return ServiceFactory.getService(WorkflowService.class);
    }

    private static ManagementService getManagementService() {
        return getWorkflowService().getManagementService();
    }

    private static RuntimeService getRuntimeService() {
        return getWorkflowService().getRuntimeService();
    }
}
