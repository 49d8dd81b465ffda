/*
 * Turns selected task, execution and process-instance rows of a workflow list into toolbar
 * actions: batch approval and handling, transfer, circulation, reminders, force termination,
 * opening bills and batch printing. It also enables or disables the buttons from the selected
 * tasks' states. Actions that need a decision cache their inputs in the page cache, show a
 * confirmation, and resume in confirmCallBack from those cached values. Forms opened with a
 * CloseCallBack return through closedCallBack, which routes by action id to result builders that
 * mostly end in refreshData. batchPrint resolves business keys, checks print conditions and
 * matches templates, then opens a preview, dispatches a background job or opens template
 * selection.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.property.LongProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ComboListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MulComboListColumn;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.utils.MessageSystemParamterUtils;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.print.PrintJob;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.matchtpl.MatcherResult;
import kd.bos.print.matchtpl.MatcherTpl;
import kd.bos.print.matchtpl.TplMatcherParam;
import kd.bos.print.matchtpl.TplMatcherUtil;
import kd.bos.print.matchtpl.ViewType;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.component.WFNavigationBar;
import kd.bos.workflow.design.batchsetting.plugin.ProcessInfoInitializeTaskClick;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.EntityNumberConstant;
import kd.bos.workflow.engine.HistoryService;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.separatestorage.SeparateStorageType;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.management.batchsetting.BatchSettingJobInfo;
import kd.bos.workflow.engine.management.batchsetting.BatchSettingUtil;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.feature.taskfield.util.TaskExtendFieldUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.service.separatestorage.SeparateStorageFormService;
import kd.bos.workflow.taskcenter.plugin.MessageCenterPlugin;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.BuildQfilterUtil;
import kd.bos.workflow.taskcenter.plugin.util.WorkflowTCDataPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.WorkflowTipsUtils;

/**
 * Implementing IConfirmCallBack lets message boxes opened with a ConfirmCallBackListener carrying
 * one of the callback ids below return here through confirmCallBack.
 */
public class WorkflowTCDataPlugin extends AbstractListPlugin
        implements IConfirmCallBack {

    private static final String LIKE = " like ";

    protected static final String OPTYPESHOW = "optypeshow";
    private static final String AND = " AND ";

    private static final String SCENES = "scenes";

    private static final String FOLDER_ID = "folderId";
	
	private static final String ENTITY_NUMBER = "entityNumber";
	
	private static final String APPROVALPAGELISTCALLBACK = "approvalpagelistcallback";
    /**
     * Resource key of the "data may already have been handled, refreshing" tip, shared by
     * handleData, showBill and singleReminders before each of them calls refreshData.
     */
    private static final String WORKFLOW_TC_DATA_PLUGIN_5 = "WorkflowTCDataPlugin_5";

    /**
     * 老版本套打打印枚举
     */
    public static final String OLDPRINTTYPE = "A";

    /**
     * 新版本套打打印枚举
     */
    public static final String NEWPRINTTYPE = "B";

    /**
     * 日志器
     */
    protected Log logger = LogFactory.getLog(getClass());

    private static final String WF_TASKREMINDER = "wf_taskreminder";

    private static final String WF_TRANSFERTOHANDLETASK = "wf_transfertohandletask";
    private static final String EXPORTEXCEL = "exportexcel";

    /**
     * One string used three ways: as the page-cache key holding the comma-joined task ids, as the
     * confirm callback id asking whether to continue with mixed task types, and as the close
     * callback id of the batch approval form.
     */
    private static final String APPROVALPAGEFORBATCHCALLBACK = "approvalPageForBatchcallback";

    /**
     * Confirm callback id used when selected tasks have unprocessed coordinate records; the task
     * ids wait in the page cache under "taskids" until the user answers.
     */
    private static final String CALLBACK_ISCONTAINUNDOCOORDINATE = "callBack_isContainUndoCoordinate";

    /**
     * Confirm id raised by batchPrint when only part of the selection meets the bill's print
     * condition.
     */
    private static final String CALLBACK_CONTENTCHANGE = "callBack_contentChange";

    /**
     * Page-cache flag set by confirmCallBack just around its re-entrant batchPrint call; while it
     * holds a value batchPrint skips the print-condition check, so the same confirmation is not
     * raised a second time.
     */
    private static final String CONTENTCHANGECONFIRM = "contentChangeConfirm";

    private static final String TRANSFER = "transfer";
    private static final String DELEGATE = "delegate";

    /**
     * Page-cache key holding the current batch operation type; handleData stores BTNBATCHHANDLE
     * here, and the batch approval steps compare the value with "approve", "reject" and
     * BTNBATCHHANDLE.
     */
    protected static final String BTNBATCHOPTYPE = "btnBatchOpType";

    /**
     * Page-cache key of a JSON map from process instance id text to the page id of the list tab
     * opened for it by queryAllApprovalRecord, so a second click can reactivate that tab instead
     * of opening another.
     */
    private static final String KEY_OPENED_LOG_LIST_ID = "openedLogIds";
    /**
     * 按钮-批量同意
     */
    private static final String BTNBATCHAPPROVE = "btnbatchapprove";
    protected static final String BTNBATCHAPPROVE_FLAT = "btnbatchapprove_flat";


    /**
     * 按钮-批量驳回
     */
    private static final String BTNBATCHREJECT = "btnbatchreject";
    protected static final String BTNBATCHREJECT_FLAT = "btnbatchreject_flat";

    /**
     * 按钮-批量办理
     */
    protected static final String BTNBATCHHANDLE = "btnhandle";
    /**
     * 代办办理
     */
    protected static final String BTNDELEGATEHANDLE = "btndelegatehandle";

    /**
     * 按钮-取消发起
     */
    protected static final String BTNCANCEL = "btncancel";
    /**
     * 按钮-提前处理
     */
    protected static final String BTNCONVERT = "btnconvert";

    /**
     * 从列表提前处理跳转单据处理的同时
     * 关闭当前action的标识
     */
    protected static final String CLOSECALLBACKAFTERCONVERT = "closeCallBackAfterConvert";
    /**
     * 批量打印
     */
    protected static final String BATCHPRINT = "batchprint";

    /**
     * 当前所操作的流程实例id
     */
    protected String CURRENT_PROCESSINSTANCE_ID = "current_processInstance_id";

    /**
     * 所选择的流程实例ids
     */
    protected static final String PROCESSINSTANCEIDS = "processInstanceIds";
    /**
     * 包含子流程的流程实例ids
     */
    protected static final String PROCINSTIDS_WITH_SUBPROCTAG = "procInstIdsWithSubProcTag";
    /**
     * 是否显示弃稿节点
     */
    protected static final String SHOWABANDONSUBPROCFLEX = "showAbandonSubProcFlex";

    /**
     * 工具条-强制终止
     */
    protected static final String BAR_FORCETERMINATE = "feiqi";

    /**
     * 工具条-包含子流程的弃稿按钮标识
     */
    protected static final String BTN_ABANDONBILL = "abandonbill";

    private static final String PROCESSINGPAGE = "processingpage";

    public static final String OR = "OR";

    public static final String CURRENTSUBJECT = "currentsubject";

    private static final String ANDBRACKETBRACKET = " and (( ";

    private static final String SELECTPROPERTIES = "id,businesskey, entitynumber";

    private static final String ENTITYNUMBER = "entitynumber";

    private static final String ENTITYNAME = "entityname";

    private static final String BUSINESSKEY = "businesskey";

    private static final String PRINTSETTING = "_printsetting";

    private static final String BILLFORM = "billForm";

    private static final String EXPTYPE = "pdf";

    /**
     * Confirm id of the force-termination prompt shown when shared-service approver nodes are
     * involved; a Yes answer calls ProcessInstancePluginUtil.abandonConfirm.
     */
    private static final String CONFIRMABANDONFROMSHARED = "confirmAbandonFromShared";

    private static final String PROCESSTYPE = "processtype";

    private static final String ID = "id";

    protected static final String ABANDONMESSAGE = "abandonMessage";

    protected static final String ABANDONMAINPROCESS = "abandonMainProcess";

    /**
     * Boolean key in the batch approval result JSON; when true, the digital-signature message
     * replaces the normal success and failure summary.
     */
    private static final String IS_MULTI_BILL_WITH_DATA_SIGN = "isMultiBillWithDataSign";

    /**
     * 批量催办关闭回调字段
     */
    private static final String CLOSE_CALL_BACK_BATCH_REMINDER = "close_call_back_batch_reminder";

    /**
     * Runs for every toolbar item click and does nothing with the event except inject the archive
     * route information into the view, so forms opened afterwards from this list carry it.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        // 注入归档路由信息
        ArchiveFormService.create().injectArchiveRouteInfo(this.getView());
    }

    /**
     * The creation-date default is cleared before super builds the filter container, so the
     * container starts from the cleared value.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        initCommonFilter(args.getCommonFilterColumns());
        super.filterContainerInit(args);
    }

    /**
     * Clears the default value of the createdate common filter when the list was opened with an
     * eventSource of card, psMore or api, compared ignoring case; other sources, or no
     * eventSource, keep the configured default.
     */
    private void initCommonFilter(List<FilterColumn> commonFilterColumns) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object eventSource = customParams.get("eventSource");// 事件来源："card"、"psMore"、"api"
        // Nothing happens when eventSource is absent or counts as a null object for
        // WfUtils.isNullObject.
        if (customParams != null && customParams.size() > 0 && !WfUtils.isNullObject(eventSource)) {

            for (FilterColumn filterColumn : commonFilterColumns) {
                CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
                String fieldName = commonFilterColumn.getFieldName();
                // The loop stops at the createdate column once its default is cleared; with any
                // other event source it runs on without changing anything.
                if ("createdate".equalsIgnoreCase(fieldName)) {
                    String es = (String) eventSource;
                    if ("card".equalsIgnoreCase(es) || "psMore".equalsIgnoreCase(es) || "api".equalsIgnoreCase(es)) {// 以下来源不需要默认创建时间
                        commonFilterColumn.setDefaultValue("");
                        break;
                    }
                }
            }
        }
    }

    /**
     * 基于一个字段创建列表列
     */
    public ListColumn createListColumn(String[] arr, String entity, Map<String, String> fieldWidths,
                                       String entityNumber) {

        // flag marks the entityname column (only when entityNumber is given), the active column
        // and the id column compared ignoring case; flagged columns get visibility value 0 and all
        // others 13.
        boolean flag = false;
        if (WfUtils.isNotEmpty(entityNumber) && ENTITYNAME.equals(arr[1])) {
            flag = true;
        }
        if ("active".equals(arr[1]) || ID.equalsIgnoreCase(arr[1])) {
            flag = true;
        }

        ListColumn listColumn = null;

        if ("priorityshow".equals(arr[1])) {
            listColumn = new MulComboListColumn();
            ((MulComboListColumn) (listColumn)).setShowStyle(1);
            listColumn.setTextAlign("left");
        } else if (OPTYPESHOW.equals(arr[1])) {
            listColumn = new ComboListColumn();
            listColumn.setTextAlign("right");
            listColumn.setColumnFilter(true);
        } else {
            listColumn = new ListColumn();
        }

        listColumn.setCaption(new LocaleString(arr[0]));
        listColumn.setClassName("className");
        listColumn.setEntityName(entity);
        listColumn.setFieldName(arr[1]);
        listColumn.setKey("key" + arr[1]);
        listColumn.setListFieldKey(arr[1]);
        // Every generated column gets sequence 2.
        listColumn.setSeq(2);
        // 一些特殊的列，配置其宽度
        String width = fieldWidths.get(arr[1]);
        if (WfUtils.isNotEmpty(width)) {
            listColumn.setWidth(new LocaleString(width));
        }

        listColumn.setVisible(flag ? 0 : 13);

        // The business trace number column additionally gets its tips configured by
        // WorkflowTipsUtils.
        if ("biztraceno".equals(arr[1])) {
            WorkflowTipsUtils.setBiztracenoTips(listColumn);
        }

        return listColumn;
    }

    /**
     * 获取父视图
     *
     * @return IFormView
     */
    private IFormView getTargetView() {
        IFormView formView = this.getView().getParentView();
        return formView;
    }

    /**
     * 获取单选列表选中的行
     *
     * @return ListSelectedRowCollection
     */
    public ListSelectedRowCollection getSelectedRow() {
        ListSelectedRowCollection rows = getSelectedRows();

        if (null != rows && 1 < rows.size()) {
            StandardTips.view(this.getView()).selectMultiRow(rows.size());
            rows = null;
        }

        return rows;
    }

    /**
     * 获取列表选中的行
     *
     * @return ListSelectedRowCollection
     */
    @Override
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();

        if (null == rows || 0 == rows.size()) {
            StandardTips.view(this.getView()).notSelectRow();
            rows = null;
        }

        return rows;
    }

    /**
     * 传阅按钮显隐
     *
     * @param taskIds the task ids
     */
    protected void circulateEnableOrDisable(List<Long> taskIds) {
        circulateEnableOrDisable(taskIds, new ArrayList<TaskInfo>());
    }

    /**
     * 传阅按钮显隐
     *
     * @param taskIds the task ids
     * @param tasks the tasks
     */
    protected void circulateEnableOrDisable(List<Long> taskIds, List<TaskInfo> tasks) {
        TaskInfo bizTaskInfo = tasks.stream().filter(task -> task.isBizTask()).findFirst().orElse(null);
        if (bizTaskInfo != null) {
            this.getView().setEnable(Boolean.FALSE, "btncirculated");
            return;
        }
        Boolean isAllTasksAllowCirculate;
        if (tasks == null || tasks.isEmpty()) {
            isAllTasksAllowCirculate = getTaskService().isAllTasksAllowCirculate(taskIds);
        } else {
            isAllTasksAllowCirculate = getTaskService().isAllTasksAllowCirculate(taskIds, tasks);
        }
        if (!ArchiveFormService.create().isArchiveDBInView(getView())
                && isAllTasksAllowCirculate) {
            this.getView().setEnable(Boolean.TRUE, "btncirculated");
        } else {
            this.getView().setEnable(Boolean.FALSE, "btncirculated");
        }
    }

    /**
     * 批量操作相关按钮控制<br>
     * 同意、驳回、提前处理、取消发起、办理
     *
     * @param taskIds the task ids
     */
    protected void batchOpEnableOrDisable(List<Long> taskIds) {
        this.batchOpEnableOrDisable(taskIds, null);
    }

    /**
     * 批量操作相关按钮控制<br>
     * 同意、驳回、提前处理、取消发起、办理
     *
     * @param taskIds the task ids
     */
    protected void batchOpEnableOrDisable(List<Long> taskIds, List<TaskInfo> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            tasks = getTaskService().getTasksByIdsBatchCmd(taskIds, null);
        }
        if (null != tasks && !tasks.isEmpty()) {
            boolean canApprove = true;
            boolean canReject = true;
            // 取消发起
            boolean enableClose = true;
            // 提前处理
            boolean enableConvert = true;

            for (TaskInfo obj : tasks) {
                String batchOp = obj.getBatchOp();
                if (WfUtils.isNotEmpty(batchOp)) {
                    String[] batchOpParts = batchOp.split("-");
                    if ("0".equals(batchOpParts[0])) {
                        canApprove = false;
                    }
                    if ("0".equals(batchOpParts[1])) {
                        canReject = false;
                    }
                }
                String handleState = obj.getHandleState();
                // Advance processing needs every task to be in the converting state (ignoring
                // case) or the unConverted state.
                if ((!"converting".equalsIgnoreCase(handleState)) && !("unConverted".equals(handleState))) {
                    // 只有待提前处理任务和撤回及暂存状态可以提前处理
                    enableConvert = false;
                }
                // Cancelling a start additionally accepts willHandled tasks that carry a business
                // trace number; any other state clears the flag.
                if ((!"converting".equalsIgnoreCase(handleState)) && !("unConverted".equals(handleState))
                        && !("willHandled".equals(handleState) && WfUtils.isNotEmpty(obj.getBizTraceNo()))) {
                    // 只有待提前处理任务、撤回及暂存状态以及带业务追踪号的待处理任务可以取消发起
                    enableClose = false;
                }
            }
            // 批量同意、批量驳回
            this.getView().setEnable(canApprove, new String[]{BTNBATCHAPPROVE, BTNBATCHAPPROVE_FLAT});
            this.getView().setEnable(canReject, new String[]{BTNBATCHREJECT, BTNBATCHREJECT_FLAT});
            this.getView().setEnable(enableClose, new String[]{BTNCANCEL});// 取消发起
            this.getView().setEnable(enableConvert, new String[]{BTNCONVERT});// 提前处理

            // 以上启用/禁用的按钮，对自定义任务都不可用。
            boolean isCustomTask = isCustomTask(tasks);
            if (isCustomTask) {
                this.getView().setEnable(false, "btnflowgraph");
            } else {
                this.getView().setEnable(true, "btnflowgraph");
            }

            // These calls repeat the earlier ones with the custom-task condition added; coming
            // last, they decide the final enabled state.
            this.getView().setEnable(!isCustomTask && canApprove, BTNBATCHAPPROVE, BTNBATCHAPPROVE_FLAT);
            this.getView().setEnable(!isCustomTask && canReject, BTNBATCHREJECT, BTNBATCHREJECT_FLAT);
            this.getView().setEnable((!isCustomTask && enableClose), BTNCANCEL);
            this.getView().setEnable(!isCustomTask && enableConvert, BTNCONVERT);
        }
    }

    /**
     * Returns true at the first task whose isBizTask() is true, and false for an empty list.
     */
    protected boolean isCustomTask(List<TaskInfo> tasks) {
        for (TaskInfo task : tasks) {
            if (task.isBizTask()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示传阅页面
     */
    protected void showCirculationPage() {
        // 获取选中的待办任务
        ListSelectedRowCollection rows = getSelectedRow();
        if (rows != null && rows.size() == 1) {
            Long taskId = (Long) rows.get(0).getPrimaryKeyValue();

            Map customParams = new HashMap();
            customParams.put("taskid", taskId);

            FormShowParameter para = new FormShowParameter();

            para.getOpenStyle().setShowType(ShowType.Modal);
            para.setFormId("wf_taskcirculation");
            para.setCaption(String.format(ResManager.loadKDString("任务%s",
                    "WorkflowTCDataPlugin_3", "bos-wf-formplugin"),WfConfigurationUtil.getCirculationName()));

            para.setCustomParams(customParams);
            para.setCloseCallBack(new CloseCallBack(this, "showCirculationPage"));
            para.setHasRight(true);
            para.getCustomParams().put("isIgnoreLicense", Boolean.TRUE);
            getView().showForm(para);
        }
    }

    /**
     * 显示传阅日志页面
     */
    protected void showCirculateLog() {
        // 获取选中的待办任务
        ListSelectedRowCollection rows = getSelectedRow();
        if (rows != null && rows.size() == 1) {
            Long taskId = (Long) rows.get(0).getPrimaryKeyValue();
            // 获取表单参数
            FormShowParameter para = WorkflowTCDataPluginUtil.getCirculateLogParameter(taskId);
            // 注入归档路由信息
            ArchiveFormService.create().setArchiveRouteInfo(this.getView(), para);
            getView().showForm(para);
        }
    }

    /**
     * 批量处理选中的待办任务
     * 开启防重校验时，选中数量超过1000条则提示减少任务数量
     * @param rows 选择的行
     */
    protected void batchHandleData(ListSelectedRowCollection rows) {

        Object[] primarykeys = rows.getPrimaryKeyValues();
        // 获得选择行数
        int selectRows = primarykeys.length;
        // The 1000-row limit applies only when WfConfigurationUtil reports the duplicate-check
        // control as on; otherwise any number of rows goes on.
        if(WfConfigurationUtil.getSuspectRepeatWorkFlowCtrl() == true) {
            if (rows.size() > 1000) {
                getView().showTipNotification(String
                        .format(ResManager.loadKDString("当前选择的待办任务数量超出防重校验最大的支持额度1000 条，请减少任务数量后重新提交审批。", "WorkflowTCDataPlugin_63","bos-wf-formplugin")));
                return;
            }
        }
        // Primary keys are converted through their text form, so numeric keys of any boxed type
        // become Long values.
        List<Long> taskIds = new ArrayList<>(selectRows);
        for (Object primarykey : primarykeys) {
            taskIds.add(Long.valueOf(primarykey.toString()));
        }
        boolean isContainCoordinateRecored = CoordinateRecordUtil.getIsContainCoordinateRecored(taskIds);
        if (isContainCoordinateRecored) {
            getView().showTipNotification(String
                            .format(ResManager.loadKDString("当前包含“%s”任务，无法批量审批。", "WorkflowTCDataPlugin_21", "bos-wf-formplugin"),
                                    WfConfigurationUtil.getCoordinateName()),
                    3000);
            return;
        }
        boolean isExistUndoCoordinateRecord = CoordinateRecordUtil.getIsExistUndoCoordinateRecord(taskIds);
        if (isExistUndoCoordinateRecord) {
            this.getPageCache().put("taskids", SerializationUtils.toJsonString(taskIds));
            getView().showConfirm(String.format(
                    ResManager.loadKDString("当前任务包含未处理的“%s”任务，是否继续提交？", "WorkflowTCDataPlugin_20", "bos-wf-formplugin"),
                    WfConfigurationUtil.getCoordinateName()), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener(CALLBACK_ISCONTAINUNDOCOORDINATE));
        } else {
            beforeShowApprovalPageForBatch(taskIds);
        }
    }

    /**
     * 办理，流程进入下一节点
     */
    public void handleData() {

        // 获取选中的行
        ListSelectedRowCollection rows = getSelectedRows();

        if (null != rows) {
            if (1 < rows.size()) {
                // The type has to be cached before batchHandleData, because the later steps,
                // possibly after a confirmation round trip, read it back from the page cache.
                getPageCache().put(BTNBATCHOPTYPE, BTNBATCHHANDLE);
                batchHandleData(rows);
            } else {
                Long taskId = (Long) rows.get(0).getPrimaryKeyValue();
                // 注入分表存储标识
                SeparateStorageFormService.create().injectSeparateStorageKey(this.getView(), "wf_hitaskinst",
                        taskId);
                DynamicObject taskInfo = BusinessDataServiceHelper
                        .loadSingle(taskId, "wf_task");
                // A missing task means it was handled or removed in the meantime; the list is
                // refreshed to drop the stale row.
                if (taskInfo == null) {
                    getView().showTipNotification(
                            ResManager.loadKDString("当前数据可能已经被其他人处理，小云正在为您刷新页面，以获取最新数据。",
                                    WORKFLOW_TC_DATA_PLUGIN_5,"bos-wf-formplugin"),
                            3000);
                    // 任务已不存在时刷新列表
                    refreshData();
                } else {
                    // Bill tasks are not opened as approval pages: manualpush tasks go to the push
                    // helper with the task's processing page, manualdraw tasks to the pull helper,
                    // and other execution types do nothing here. Both helpers receive
                    // CLOSECALLBACKAFTERCONVERT so the list refreshes when their page closes.
                    if ("BillTask".equals(taskInfo.getString("category"))) {
                        String executionType = taskInfo.getString("executionType");
                        if ("manualpush".equals(executionType)) {
                            // 手动下推
                            List<Long> taskIds = new ArrayList<>();
                            taskIds.add(taskInfo.getLong("id"));
                            WorkflowTCDataPluginUtil.manualPush(taskIds,
                                    taskInfo.getString(PROCESSINGPAGE), this, CLOSECALLBACKAFTERCONVERT);
                        } else if ("manualdraw".equals(executionType)) {
                            // 手动上拉
                            WorkflowTCDataPluginUtil.manualDraw(taskId, this, CLOSECALLBACKAFTERCONVERT);
                        }
                    } else {
                        // 跳转到我的任务单据页面
                        boolean isTaskExist = WorkflowTCDataPluginUtil.showMCenterTaskAndProcessPage(taskId,
                                this.getView(), this.getApprovalCallBack(),"toHandle");
                        if (!isTaskExist) {
                            getView().showTipNotification(
                                    ResManager.loadKDString("当前这条数据可能已经变更，请刷新后再查看。",
                                            "WorkflowTCDataPlugin_19", "bos-wf-formplugin"),
                                    3000);
                        }
                    }
                }
                // Runs after every single-row outcome, including the missing-task refresh.
                WorkflowTCDataPluginUtil.clearSelectData(this.getView());
            }
        }

    }

    /**
     * 批量办理界面主动调出
     * @param taskIds 待办任务id集合
     */
    private void beforeShowApprovalPageForBatch(List<Long> taskIds) {

        int userCount = 0; // 通用任务
        int auditCount = 0; // 除通用任务外所有任务
        int billConnt = 0;// bopt任务
        boolean containDrawTask = Boolean.FALSE;
        // Participant rows of the current user give the set of task ids they may act on.
        QFilter filter1 = new QFilter("userid", "=", Long.valueOf(RequestContext.get().getUserId()));
        // 当前用户参与的任务
        DynamicObjectCollection cl = QueryServiceHelper.query("wf_participant", "taskid",
                new QFilter[]{filter1});
        List<Long> taskIdList = new ArrayList<>(taskIds.size());
        if (WfUtils.isNotEmptyForCollection(cl)) {
            if (cl.size() > 0) {
                for (DynamicObject obj : cl) {
                    taskIdList.add(obj.getLong("taskid"));
                }
            }
        }

        // 任务类型
        DynamicObjectCollection collection = getTaskService()
                .findTaskCategorysByTaskIds(taskIds.toArray(new Long[taskIds.size()]));

        // Equal sizes guard against ids whose tasks no longer exist, and containsAll against tasks
        // the user does not take part in.
        if (null != collection && collection.size() == (taskIds.size()) && (taskIdList.containsAll(taskIds))) {
            Object id = null;
            Object category = null;
            StringBuilder taskids = new StringBuilder();
            boolean isSameBoptTask = true;
            String processingPage = null;
            for (DynamicObject obj : collection) {
                id = obj.get(ID);
                category = obj.get("category");
                if (BpmnModelUtil.instanceofBillTask((String) category)) {
                    String exectionType = obj.getString("executionType");
                    if ("manualdraw".equals(exectionType)) {
                        containDrawTask = Boolean.TRUE;
                    }
                    billConnt++;
                } else if (BpmnModelUtil.instanceofUserTaskOnly((String) category)) {
                    userCount++;
                } else {
                    auditCount++;
                }
                // 判断是否为同一流程下的同一节点的任务
                String taskDefKey = obj.getString("taskdefinitionkey");
                Long procInstId = obj.getLong("processinstanceid");
                // Compares each row's node key and process instance with those of the first row; a
                // difference marks the selection as not coming from one node of one process.
                if (taskDefKey != null
                        && !taskDefKey.equals(collection.get(0).getString("taskdefinitionkey"))
                        || procInstId.longValue() != collection.get(0).getLong("processinstanceid")) {
                    isSameBoptTask = false;
                }
                // Overwritten on every row, so the processing page of the last row is the one
                // passed to manualPush.
                processingPage = obj.getString(PROCESSINGPAGE);
                // Produces ids with a trailing comma, for example "101,102,", which is the text
                // the batch form receives as "taskids".
                taskids.append(id).append(',');
            }
            // 单据任务(BOPT任务)批量提交处理
            if (billConnt > 0) {
                String btnBatchOpType = this.getPageCache().get(BTNBATCHOPTYPE);
                if ("approve".equals(btnBatchOpType)) {
                    getView()
                            .showTipNotification(
                                    ResManager.loadKDString("当前包含单据bopt任务，无法批量同意。", "WorkflowTCDataPlugin_24",
                                            "bos-wf-formplugin"),
                                    3000);
                    return;
                } else if ("reject".equals(btnBatchOpType)) {
                    getView()
                            .showTipNotification(
                                    ResManager.loadKDString("当前包含单据bopt任务，无法批量驳回。", "WorkflowTCDataPlugin_26",
                                            "bos-wf-formplugin"),
                                    3000);
                    return;
                } else if (BTNBATCHHANDLE.equals(btnBatchOpType)) {
                    if (userCount <= 0 && auditCount <= 0) {
                        // 仅包含BOPT任务时，进入任务对应的处理页面完成批量提交处理
                        if (taskIds.size() > 1 && containDrawTask) {
                            getView().showTipNotification(
                                    ResManager.loadKDString("当前所选的bopt任务包含上拉任务，无法批量处理。",
                                            "WorkflowTCDataPlugin_33", "bos-wf-formplugin"),
                                    3000);
                            return;
                        } else if (!isSameBoptTask) {
                            getView()
                                    .showTipNotification(
                                            ResManager.loadKDString("当前所选的bopt任务不是源于同一业务流且同一节点，无法批量处理。",
                                                    "WorkflowTCDataPlugin_28", "bos-wf-formplugin"),
                                            3000);
                            return;
                        } else {
                            // The push page is opened once for the whole batch with close callback
                            // id "btnhandle".
                            WorkflowTCDataPluginUtil.manualPush(taskIds, processingPage, this, "btnhandle");
                            return;
                        }
                    } else {
                        getView()
                                .showTipNotification(
                                        ResManager.loadKDString("当前包含单据bopt任务和非bopt任务，无法批量处理。",
                                                "WorkflowTCDataPlugin_27", "bos-wf-formplugin"),
                                        3000);
                        return;
                    }
                }
            }
            // 除通用任务外所有任务
            if (0 == auditCount) {
                getView().showTipNotification(
                        ResManager.loadKDString("当前无审批类任务，无法批量审批。", "WorkflowTCDataPlugin_22",
                                "bos-wf-formplugin"),
                        3000);
            } else {
                // With general tasks mixed in, the id string is cached under the same key as the
                // confirm id so that a Yes answer can open the batch form with it.
                if (0 < userCount) {
                    // 所选中任务包含通用任务(审阅类任务)，显示确认对话框
                    getPageCache().put(APPROVALPAGEFORBATCHCALLBACK, taskids.toString());
                    String message = String.format(
                            ResManager.loadKDString("其中%1$s条审批类任务，%2$s条非审批类任务，是否继续？",
                                    "WorkflowTCDataPlugin_23", "bos-wf-formplugin"),
                            auditCount, userCount);
                    getView().showConfirm(message, MessageBoxOptions.YesNo,
                            new ConfirmCallBackListener(APPROVALPAGEFORBATCHCALLBACK));
                } else {
                    // 处理非BOPT任务
                    showApprovalPageForBatch(taskids.toString());
                }
            }
        } else {
            getView().showTipNotification(
                    ResManager.loadKDString("请刷新列表后重试。", "WorkflowTCDataPlugin_29", "bos-wf-formplugin"),
                    3000);
        }
    }

    /**
     * 显示审批界面(处理非BOPT任务)
     *
     * @param taskIds 待办任务id集合
     */
    private void showApprovalPageForBatch(String taskIds) {
        CloseCallBack callBack = new CloseCallBack(this, APPROVALPAGEFORBATCHCALLBACK);
        // 创建页面参数对象
        FormShowParameter parameter = new FormShowParameter();
        // 显示方式：模态
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(
                ResManager.loadKDString("批量审批", "WorkflowTCDataPlugin_10", "bos-wf-formplugin"));
        parameter.setCustomParam("taskids", taskIds);
        String btnBatchOpType = this.getPageCache().get(BTNBATCHOPTYPE);
        if (BTNBATCHHANDLE.equals(btnBatchOpType)) {
            btnBatchOpType = "approve";
        }
        parameter.setCustomParam("batchoptype", btnBatchOpType);
        parameter.setFormId("wf_approvalpage_batch");
        parameter.setCloseCallBack(callBack);
        // 显示页面
        getView().showForm(parameter);

    }

    /**
     * 查看审批
     *
     * @param rows 选择的行
     */
    public void queryAllApprovalRecord(ListSelectedRowCollection rows) {
        StandardTips view = StandardTips.view(getView());
        if (rows != null && !rows.isEmpty()) {
            if (rows.size() != 1) {
                view.selectMultiRow(rows.size());
            } else {
                IFormView settingsFormView = DesignerModelUtil.getTabControlView(this.getView());
                Long procInstId = (Long) rows.get(0).getPrimaryKeyValue();
                String ids = getPageCache().get(KEY_OPENED_LOG_LIST_ID);
                // A missing map starts empty, so the first click always opens a new tab.
                Map<String, String> idsMap = ids != null ? SerializationUtils.fromJsonString(ids, Map.class)
                        : new HashMap<>();

                String idStr = String.valueOf(procInstId);
                String pageId = null;
                IFormView openedView = null;
                if ((pageId = idsMap.get(idStr)) != null && ((openedView = getView().getView(pageId)) != null)
                        && (null != settingsFormView)) {
                    openedView.activate();
                    // sendFormAction pushes the activation of the other page to the client.
                    getView().sendFormAction(openedView);
                    return;
                }

                QFilter qFilter = new QFilter("procinstid", "=", procInstId);
                String openFormId = getView().getPageCache().get("openFormId");
                ListShowParameter parameter = new ListShowParameter();
                parameter.setBillFormId(openFormId);
                parameter.setFormId("bos_list");
                ListFilterParameter listFilterParameter = new ListFilterParameter();
                listFilterParameter.setFilter(qFilter);
                parameter.setListFilterParameter(listFilterParameter);
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                getView().showForm(parameter);
                // The page id is read after showForm and stored for the next click on the same
                // instance.
                idsMap.put(idStr, parameter.getPageId());
                this.getPageCache().put(KEY_OPENED_LOG_LIST_ID, SerializationUtils.toJsonString(idsMap));
            }
        } else {
            view.notSelectRow();
        }
    }

    /**
     * 查看单据
     *
     * @param type handled,applyed等
     */
    public void showBill(String type) {
        ListSelectedRowCollection rows = getSelectedRow();
        if (rows != null) {
            Long taskId = (Long) rows.get(0).getPrimaryKeyValue();

            // 当在已办和我发起的流程中打开单据时，打开当前分表对应的数据。
            if ("handled".equals(type)) {
                // 注入分表存储标识
                SeparateStorageFormService.create().injectSeparateStorageKey(this.getView(), "wf_hitaskinst",
                        taskId);
            } else if ("applyed".equals(type)) {
                // 此类型是“我发起的流程”
                SeparateStorageFormService.create().injectSeparateStorageKey(this.getView(), "wf_hiprocinst",
                        taskId);
            }

            // 判断是否在此界面中存在该单据的tab
            if (WorkflowTCDataPluginUtil.hasCurrentPageTab(taskId,"showBill",getView())) {
                return;
            }

            TaskService taskService = getTaskService();
            Map<String, String> billInfo = taskService.getBillForTaskCenter(taskId, type);

            String entitynumber = null;
            String businesskey = null;
            String formkey = null;
            String billType = null;
            String procInstId = null;

            // 基本单据元数据
            String formkeyview = null;

            // 节点标识
            String taskDefinitionKey = null;

            // An empty map means the task or its bill information is gone.
            if (!WfUtils.isNotEmptyForMap(billInfo)) {
                getView().showTipNotification(
                        ResManager.loadKDString("您要查看的数据已经不存在，请刷新再试。", "WorkflowTCDataPlugin_11",
                                "bos-wf-formplugin"),
                        3000);
                return;
            } else {

                entitynumber = billInfo.get(ENTITYNUMBER);
                businesskey = billInfo.get(BUSINESSKEY);
                formkey = billInfo.get("formkey");
                formkeyview = billInfo.get("formkeyview");
                billType = billInfo.get("billtype");
                procInstId = billInfo.get("processinstanceid");
                taskDefinitionKey = billInfo.get("taskDefinitionKey");
                // Checks the business record itself, since the task can outlive a deleted bill.
                boolean isBillExist = WfUtils.exist(entitynumber, businesskey);
                if (!isBillExist) {
                    // 业务数据不存在时提示用户单据已经被删除，无法打开
                    this.getView().showTipNotification(WFMultiLangConstants.getBillNotExistTip(), 3000);
                    return;
                }

                // Form key fallback: an empty formkey is replaced by formkeyview, and if that is
                // empty too by the entity number; formkey "" with formkeyview null gives the
                // entity number.
                if (null == formkey || 0 == formkey.trim().length()) {

                    if (!WfUtils.isEmptyString(formkeyview)) {
                        formkey = formkeyview;
                    } else {
                        formkey = entitynumber;
                    }
                }

                // Still no form key or no business key means the row is stale, so the list is
                // refreshed.
                if (WfUtils.isEmpty(formkey) || WfUtils.isEmpty(businesskey)) {
                    this.getView()
                            .showTipNotification(
                                    ResManager.loadKDString("当前数据可能已经被其他人处理，小云正在为您刷新页面，以获取最新数据。",
                                            WORKFLOW_TC_DATA_PLUGIN_5,"bos-wf-formplugin"),
                                    3000);
                    refreshData();
                    return;
                }
            }

            String billFormId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();

            getTargetView();

            FormShowParameter para_base = new FormShowParameter();

            para_base.getCustomParams().put("source", "taskmonitor");
            para_base.getCustomParams().put("rows", rows);
            para_base.getCustomParams().put("rowId", taskId);

            // 附加单据Pk
            para_base.getCustomParams().put("pkId", WfUtils.getBusinessKeyFromEntityType(businesskey, entitynumber));
            para_base.getCustomParams().put("BillFormId", billFormId);
            para_base.getCustomParams().put("type", type);
            para_base.getCustomParams().put("procInstId", procInstId);
            para_base.getCustomParams().put("taskId", taskId);

            // 节点key放入到customparam中
            para_base.setCustomParam("taskDefinitionKey", taskDefinitionKey);
            para_base.setCustomParam("formkey", formkey);
            para_base.setCustomParam("businessKey", businesskey);
            para_base.setCustomParam("entityNumber", entitynumber);
            // Archive routing and the separate-storage key injected into the view earlier are
            // copied onto the bill page parameter.
            ArchiveFormService.create().setArchiveRouteInfo(this.getView(), para_base);
            // 设置好分表key
            SeparateStorageFormService.create().setSeparateStorageKey(para_base);

            // ServiceAppId is set only when an application can be resolved for the entity.
            String appId = WfUtils.getAppIdForEntity(entitynumber);
            if (WfUtils.isNotEmptyString(appId)) {
                para_base.getCustomParams().put("ServiceAppId", appId);
            }
            para_base.getCustomParams().put("formId", formkey);
            String name = WfUtils.getEntityNameProperty(formkey, billType).getLocaleValue();
            para_base.setCaption(name);
            para_base.setCustomParam("listView", this.getView().getPageId());
            // No-code flow processes open in the no-code approval page; all others open in
            // wf_openbills.
            if (ModelType.NoCodeFlow.name().equalsIgnoreCase(billInfo.get(PROCESSTYPE))) {
                para_base.setFormId("bos_nocode_approvalpage");
            } else {
                para_base.setFormId("wf_openbills");
            }
            para_base.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            getView().showForm(para_base);
        }
    }

    /**
     * 任务转交
     */
    protected void showTaskTransfer() {
        ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
        if (rows != null && !rows.isEmpty()) {
            List<Long> taskIds = new ArrayList<>();
            for (ListSelectedRow listSelectedRow : rows) {
                Long taskId = (Long) listSelectedRow.getPrimaryKeyValue();
                taskIds.add(taskId);

            }
            // The coordinate form's close callback "coordinateTransfer" leads to
            // showCoordinateTransferBatchResult.
            if (taskIds.size() == 1 && CoordinateRecordUtil.getIsContainCoordinateRecored(taskIds)) {
                FormShowParameter parameter = new FormShowParameter();
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setFormId("wf_taskcoordinate");
                parameter.setCaption(String.format(ResManager.loadKDString("%1$s任务%2$s", "WorkflowTCDataPlugin_40",
                        "bos-wf-formplugin"), WfConfigurationUtil.getCoordinateName(),WfConfigurationUtil.getTransferName()));
                Map customParams = new HashMap();
                customParams.put("taskid", taskIds.get(0));
                customParams.put("is_taskcoordinate", String.valueOf(true));
                parameter.setCustomParams(customParams);
                parameter.setCloseCallBack(new CloseCallBack(this, "coordinateTransfer"));
                this.getView().showForm(parameter);
            } else if (taskIds.size() == 1) {
                // 单条任务转交前，先进行撤回委托的确认
                Long taskId = (Long) rows.get(0).getPrimaryKeyValue();
                // The task id is cached because confirmCallBack needs it when the recall
                // confirmation with id deleTaskRecallTransfer is answered Yes.
                this.getView().getPageCache().put("deleTaskTask", String.valueOf(taskId));
                // The helper receives both a direct action that opens the transfer page and the
                // confirm id it uses when it asks the user first.
                ApprovalPluginUtil.showRecallDelegateConfirmPage(taskId, () -> showTransferPage(taskIds), this.getView(), "deleTaskRecallTransfer");
            } else {
                showTransferPage(taskIds);
            }
        } else {
            StandardTips.view(this.getView()).notSelectRow();
        }
    }
    /**
     * Modal transfer form for the given ids; its close callback TRANSFER leads to
     * showTransferBatchResult.
     */
    private void showTransferPage(List<Long> taskIds) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId(WF_TRANSFERTOHANDLETASK);
        parameter.setCaption(String.format(ResManager.loadKDString("任务%s", "WorkflowTCDataPlugin_25", "bos-wf-formplugin"),WfConfigurationUtil.getTransferName()));
        parameter.setCustomParam("taskIds", taskIds);
        parameter.setCloseCallBack(new CloseCallBack(this, TRANSFER));
        getView().showForm(parameter);
    }



    /**
     * 刷新列表，同时刷新父页面的导航栏
     */
    public void refreshData() {
        WorkflowTCDataPluginUtil.clearSelectData(this.getView());
        ((IListView) this.getView()).refresh();
        this.getView().setEnable(Boolean.TRUE,
                new String[]{BTNCANCEL, BTNCONVERT, BTNBATCHAPPROVE, BTNBATCHAPPROVE_FLAT, BTNBATCHHANDLE,
                        BTNBATCHREJECT, BTNBATCHREJECT_FLAT});
        // 找到共通的父视图
        IFormView parentView = this.getView().getParentView();
        if (null != parentView) {
            // 刷新主页面的导航栏View
            WFNavigationBar bar = (WFNavigationBar) parentView.getControl("wfnavigationbarap");
            if (bar != null) {
                bar.refreshData(parentView);
                this.getView().sendFormAction(parentView);
            }
        }
    }

    /**
     * 流程催办
     */
    public void msgReminders(String type) {
        try {
            ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
            if (rows != null && rows.size() == 1) {
                singleReminders(rows.get(0), type);
            } else {
                batchReminders(rows, type);
            }
        } catch (Exception e) {
            logger.error("msgReminders error", e);
        }
    }

    /**
     * 批量消息催办
     *
     * @param selectedRows 选中的行
     */
    private void batchReminders(ListSelectedRowCollection selectedRows, String type) {
        String userId = RequestContext.get().getUserId();
        int count = WfCacheHelper.getBatchRemindCount(userId);
        int batchRemindLimit = WfConfigurationUtil.getBatchRemindLimit();
        if (count >= batchRemindLimit) {
            this.getView().showTipNotification(String
                    .format(ResManager.loadKDString("今日批量催办次数已达上限（%s次），请明日再试。","WorkflowTCDataPlugin_65", "bos-wf-formplugin"), batchRemindLimit));
            return;
        }
        long intervalTime = TimeUnit.SECONDS.toMillis(10L); // 限流时间10s
        String msg = WfCacheHelper.checkClickRateLimit("batchremind", 5, TimeUnit.MINUTES.toMillis(1), intervalTime,
                ResManager.loadKDString("批量催办","WorkflowTCDataPlugin_68", "bos-wf-formplugin"));
        if (WfUtils.isNotEmpty(msg)) {
            this.getView().showTipNotification(msg);
            return;
        }
        // Selected row keys are passed unchanged as execution ids.
        List<Object> executionIds = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue)
                .collect(Collectors.toList());
        Map customParams = new HashMap();
        customParams.put("executionIds", executionIds);
        FormShowParameter para = new FormShowParameter();
        para.getOpenStyle().setShowType(ShowType.Modal);
        para.setFormId(WF_TASKREMINDER);
        para.setCaption(String.format(
                ResManager.loadKDString("批量消息%s","WorkflowTCDataPlugin_64", "bos-wf-formplugin"), WfConfigurationUtil.getUrgeName()));
        para.setCustomParams(customParams);
        para.setHasRight(true);
        para.setCloseCallBack(new CloseCallBack(this, CLOSE_CALL_BACK_BATCH_REMINDER));
        this.getView().showForm(para);
        // Selection is cleared as soon as the form has been opened.
        WorkflowTCDataPluginUtil.clearSelectData(this.getView());

    }

    /**
     * 单条任务消息催办
     *
     * @param selectedRow 消息对象
     */
    public void singleReminders(ListSelectedRow selectedRow, String type) {
        Map<String, Object> returnInfo = null;
        try {
            if (selectedRow == null) {
                return;
            }
            Long executionId = (Long) selectedRow.getPrimaryKeyValue();
            WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
            ExecutionEntity execution = (ExecutionEntity) wfService.getRepositoryService()
                    .findEntityById(executionId, "wf_execution");
            if (execution != null) {

                returnInfo = ApprovalPluginUtil.showTaskReminderResult(executionId, new LocaleString(""), "query");
                if (null != returnInfo && 0 != returnInfo.size()) {
                    Object message = returnInfo.get("message");
                    if (!WfUtils.isEmptyString(message)) {
                        // 存在提示信息时直接展示
                        this.getView().showMessage(message.toString());
                    } else {
                        // 设置弹窗参数
                        Map customParams = new HashMap();
                        customParams.put("executionId", executionId);

                        // The helper's result is expected to carry allUserName whenever it carries
                        // no message.
                        customParams.put("allUserName", returnInfo.get("allUserName").toString());
                        FormShowParameter para = new FormShowParameter();
                        para.getOpenStyle().setShowType(ShowType.Modal);
                        para.setFormId(WF_TASKREMINDER);
                        para.setCaption(String.format(ResManager.loadKDString("消息%s","WorkflowTCDataPlugin_1", "bos-wf-formplugin"),WfConfigurationUtil.getUrgeName()));
                        para.setCustomParams(customParams);
                        para.setHasRight(true);
                        this.getView().showForm(para);
                    }
                }
                WorkflowTCDataPluginUtil.clearSelectData(this.getView());
            } else {// 要查看的实体不存在，此时需要刷新
                this.getView()
                        .showTipNotification(
                                ResManager.loadKDString("当前数据可能已经被其他人处理，小云正在为您刷新页面，以获取最新数据。",
                                        WORKFLOW_TC_DATA_PLUGIN_5,"bos-wf-formplugin"),
                                3000);
                refreshData();
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * 催办日志
     */
    public void viewReminderLog() {
        ListSelectedRowCollection rows = getSelectedRow();
        if (rows != null) {
            IListView listview = (IListView) this.getView();
            IListModel listModel = listview.getListModel();
            String billFormId = listModel.getEntityId();

            Long pkValue = (Long) rows.get(0).getPrimaryKeyValue();
            DynamicObject dataEntity = null;
            try {
                dataEntity = BusinessDataServiceHelper.loadSingle(pkValue, billFormId);
            } catch (Exception e) {
                this.getView().showErrorNotification(e.getMessage());
                return;
            }
            String businesskey = dataEntity.getString(BUSINESSKEY);

            Long userId = Long.parseLong(RequestContext.get().getUserId());
            Map customParams = new HashMap();
            customParams.put(BUSINESSKEY, businesskey);
            customParams.put("userId", userId);
            customParams.put("type", "reminders");
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("wf_ReminderLog");
            parameter.setCustomParams(customParams);
            parameter.setHasRight(true);
            this.getView().showForm(parameter);
        }
    }

    /**
     * 查看意见（暂未开放）
     *
     * @param type
     */
    public void viewComments(String type) {
        getView().showMessage(
                ResManager.loadKDString("正在紧张建设中，请期待。", "WorkflowTCDataPlugin_14", "bos-wf-formplugin"),
                "", MessageTypes.ComingSoon);
    }

    /**
     * 通过工具条传阅
     */

    public void circulated(String type) {
        getView().showMessage(
                ResManager.loadKDString("正在紧张建设中，请期待。", "WorkflowTCDataPlugin_14", "bos-wf-formplugin"),
                "", MessageTypes.ComingSoon);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        switch (actionId) {
            case APPROVALPAGELISTCALLBACK:
                refreshData();
                break;

            case APPROVALPAGEFORBATCHCALLBACK:

                showApprovalBatchResult(e.getReturnData());

                break;

            case TRANSFER:

                showTransferBatchResult(e.getReturnData());

                break;

            case "coordinateTransfer":

                showCoordinateTransferBatchResult(e.getReturnData());

                break;

            case "showCirculationPage":

                if (e.getReturnData() != null) {
                    // A circulation name from the configuration center, when set, replaces the
                    // default wording of the success message.
                    String circulationName = WfConfigurationUtil.getCirculationNameFromConfigCenter();
                    if (WfUtils.isNotEmpty(circulationName)) {
                        getView()
                                .showSuccessNotification(
                                        String.format(ResManager.loadKDString("%s成功。", "WorkflowTCDataPlugin_15",
                                                "bos-wf-formplugin"), circulationName));
                    } else {
                        getView()
                                .showSuccessNotification(String.format(ResManager.loadKDString("传阅成功。",
                                        "WorkflowTCDataPlugin_32", "bos-wf-formplugin")));
                    }

                }
                break;
            // The conversion or push page has closed, so the list is reloaded to show the new task
            // state.
            case CLOSECALLBACKAFTERCONVERT:

                // 单据转换关闭回调
                refreshData();

            case "taskcloseback":
                // 后台任务关闭回调
                taskCloseCallBack(e);
                break;

            case "wf_abandon":
                // Without return data the termination form closed without a result, so nothing is
                // shown or refreshed.
                if (e.getReturnData() != null) {
                    this.getView().showSuccessNotification(WFMultiLangConstants.getAbandonCauseSuccess());
                    refreshData();
                }
                break;

            case CLOSE_CALL_BACK_BATCH_REMINDER:

                showBatchRemindersResult(e.getReturnData());

                break;

            default:
                break;
        }
    }

    /**
     * The coordinate transfer form returns a map carrying "retmsg"; that text is shown as a
     * success message before the refresh. Other return types are ignored.
     */
    private void showCoordinateTransferBatchResult(Object returnData) {
        if (returnData instanceof Map){
            JSONObject ret = (JSONObject) returnData;
            getView().showSuccessNotification(ret.getString("retmsg"));
            refreshData();
        }
    }

    /**
     * Accepts two result shapes. A map with "successCount" and "failCount" as text gives the
     * standard batch summary, with failures split on "#", so "a#b" gives two lines. A map without
     * those counts shows only its title and detail, taking "details" before "detail", and does not
     * refresh. A BatchOperateResult shows its validation message and refreshes.
     */
    private void showTransferBatchResult(Object returnData) {
        if (returnData instanceof Map) {
            Map<String, String> message = (Map<String, String>) returnData;
            String failCount = message.get("failCount");
            String successCount = message.get("successCount");
            String title = message.get("title");
            String detail = message.get("details");
            if(StringUtils.isEmpty(detail)){
                detail = message.get("detail");
            }
            String failListStr = message.get("failList");
            String handleName = message.get("handleName");

            if (StringUtils.isEmpty(failCount) || StringUtils.isEmpty(successCount)) {
                if (!WfUtils.isEmpty(detail)) {
                    getView().showMessage(title, detail, null);
                } else {
                    getView().showMessage(title);
                }
                return;
            }
            List<String> failList;
            if (failListStr == null) {
                failList = new ArrayList<>(0);
            } else {
                failList = Splitter.on("#").splitToList(failListStr);
            }
            String body = StandardTips.batchOptionMsgContent(failList);
            StandardTips.view(this.getView()).batchOptionMsg(handleName,
                    Integer.parseInt(successCount), Integer.parseInt(failCount), body);
            refreshData();
        } else if(returnData instanceof BatchOperateResult){
            BatchOperateResult batchOperateResult = (BatchOperateResult) returnData;
            String validateMsg = batchOperateResult.getValidateMsg();
            StandardTips.view(this.getView()).batchOptionMsg(validateMsg);
            refreshData();
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {

            switch (callBackId) {
                case APPROVALPAGEFORBATCHCALLBACK:
                    // 用户确认进入“批量审批”页面，进入非BOPT任务的处理逻辑
                    showApprovalPageForBatch(getPageCache().get(APPROVALPAGEFORBATCHCALLBACK));
                    break;
                case CALLBACK_ISCONTAINUNDOCOORDINATE:
                    // Re-enters validation with the ids cached by batchHandleData, now past the
                    // coordinate-record question.
                    List<Long> taskIds = SerializationUtils.fromJsonString(getPageCache().get("taskids"), List.class);
                    beforeShowApprovalPageForBatch(taskIds);
                    break;
                case CONFIRMABANDONFROMSHARED:
                    ProcessInstancePluginUtil.abandonConfirm(this, this.getView());
                    break;
                case CALLBACK_CONTENTCHANGE:
                    // 设置打印条件确认标志
                    getPageCache().put(CONTENTCHANGECONFIRM, "true");
                    // 按列表对应的实体确定名称字段
                    FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                    // Task lists (wf_task, wf_hitaskinst) keep the entity name in entityname;
                    // other lists use entrabillname.
                    String entityNameField = "entrabillname";
                    if (formShowParameter instanceof ListShowParameter) {
                        String billFormId = ((ListShowParameter) formShowParameter).getBillFormId();
                        if ("wf_task".equals(billFormId) || "wf_hitaskinst".equals(billFormId)) {
                            entityNameField = ENTITYNAME;
                        }
                    }
                    batchPrint(entityNameField);
                    // 清除打印条件确认标志
                    getPageCache().remove(CONTENTCHANGECONFIRM);
                    break;
                case "deleTaskRecallTransfer":
                    // A missing cached task id falls back to 0.
                    Long taskId = WfUtils.isEmpty(getPageCache().get("deleTaskTask")) ? 0L : Long.parseLong(getPageCache().get("deleTaskTask"));
                    List<Long> deleTaskIds = new ArrayList<>();
                    deleTaskIds.add(taskId);
                    showTransferPage(deleTaskIds);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The batch approval form returns a JSON string. The list is refreshed first. A
     * "dispatchBatchTask" entry means the work went to the background, and only that notice is
     * shown. Otherwise counts, failure messages (read only when failedCount is above zero) and
     * opType build the summary; an opType other than approve or reject leaves the action name
     * empty. The digital-signature flag replaces the summary with its own message listing the
     * failures.
     */
    private void showApprovalBatchResult(Object returnData) {
        if (null != returnData) {
            refreshData();
            // Counts missing from the JSON read as 0 through fastjson's getIntValue.
            JSONObject jb = (JSONObject) JSON.parse((String) returnData);
            if(null!=jb.getString("dispatchBatchTask")){
                getView().showSuccessNotification(
                        ResManager.loadKDString("已转为后台处理，请稍后查看运行结果。",
                                "WorkflowTCDataPlugin_58","bos-wf-formplugin"),
                        3000);
                return;
            }
            int successCount = jb.getIntValue("successCount");
            int failedCount = jb.getIntValue("failedCount");
            String opType = jb.getString("opType");

            List<String> failList = new ArrayList<>(0);
            if (failedCount > 0) {
                JSONArray failListJSON = jb.getJSONArray("failList");
                failList = failListJSON.stream().map(item -> item.toString())
                        .collect(Collectors.toList());
            }
            String handleName = "";
            if ("approve".equals(opType)) {
                handleName = ResManager.loadKDString("批量同意", "WorkflowTCDataPlugin_48_2",
                        "bos-wf-formplugin");
            }
            if ("reject".equals(opType)) {
                handleName = ResManager.loadKDString("批量驳回", "WorkflowTCDataPlugin_53",
                        "bos-wf-formplugin");
            }
            if(jb.getBooleanValue(IS_MULTI_BILL_WITH_DATA_SIGN)){
                String titleStr = ResManager.loadKDString("存在涉及数字签名的审批任务，系统不支持跨单据批量同意，请选择同一类单据进行批量审批。",
                        "WorkflowTCToHandlePlugin_30", "bos-wf-formplugin");
                WfDataAdminUtils.showOperationResult(failList, this.getView(), titleStr,
                        false);
                return;
            }

            // 待办任务的审批结果提示信息
            StandardTips standardTips = StandardTips.view(this.getView());
            String body = StandardTips.batchOptionMsgContent(failList);
            standardTips.batchOptionMsg(handleName, successCount, failedCount, body);
        }
    }

    /**
     * Builds the batch reminder summary from either a BatchOperateResult or a map. For the result
     * object, failures are the messages of items with status "failed"; if none are found, the
     * validation message is repeated once per failure, so two failures without item messages give
     * two copies. For a map, missing counts count as "0" and "failMsgs" is used as given.
     */
    private void showBatchRemindersResult(Object returnData) {
        if (null != returnData) {
            // 批量催办结果提示信息
            int successCount = 0;
            int failedCount = 0;
            List<String> failList = new ArrayList<>(0);
            if (returnData instanceof BatchOperateResult) {
                BatchOperateResult batchOperateResult = (BatchOperateResult) returnData;
                successCount = batchOperateResult.getSucessCount();
                failedCount = batchOperateResult.getFailedCount();
                failList = new ArrayList<>(0);
                if (failedCount > 0) {
                    failList = batchOperateResult.getOperateResults().stream()
                            .filter(item -> "failed".equals(item.getOperateStatus()))
                            .map(item -> item.getOperateMsg()).collect(Collectors.toList());
                    if (WfUtils.isEmptyForCollection(failList)){
                        for(int i = 0;i<failedCount;i++){
                            failList.add(batchOperateResult.getValidateMsg());
                        }
                    }
                }
            } else if (returnData instanceof Map) {
                Map map = (Map) returnData;
                successCount = Integer.parseInt(map.get("successCount") != null ? map.get("successCount").toString() : "0");
                failedCount = Integer.parseInt(map.get("failedCount") != null ? map.get("failedCount").toString() : "0");
                failList = (List) map.get("failMsgs");
            }

            String handleName = String.format(
                    ResManager.loadKDString("批量%s", "WorkflowTCDataPlugin_66", "bos-wf-formplugin")
                    , WfConfigurationUtil.getUrgeName());
            StandardTips standardTips = StandardTips.view(this.getView());
            String body = StandardTips.batchOptionMsgContent(failList);
            standardTips.batchOptionMsg(handleName, successCount, failedCount, body);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 获取页面传来的自定义参数
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (!customParams.isEmpty()) {

            if (!WfUtils.isEmptyString(customParams.get(ENTITY_NUMBER))) {
                this.getPageCache().put(ENTITY_NUMBER, (String) customParams.get(ENTITY_NUMBER));
            }

            if (!WfUtils.isEmptyString(customParams.get(FOLDER_ID))) {
                this.getPageCache().put(FOLDER_ID, (String) customParams.get(FOLDER_ID));
            }

            // 场景参数
            if (customParams.get(SCENES) != null) {
                // Scenes are cached as text whatever type the parameter has.
                this.getPageCache().put(SCENES, customParams.get(SCENES).toString());
            }

            if (!WfUtils.isEmptyString(customParams.get(TRANSFER))) {

                this.getPageCache().put(TRANSFER, customParams.get(TRANSFER).toString());
                // 隐藏相关按钮
                this.hideButtons();
                this.getView().setVisible(Boolean.FALSE, "btndelegatehandle");
            } else if (!WfUtils.isEmptyString(customParams.get(DELEGATE))) {
                this.getPageCache().put(DELEGATE, customParams.get(DELEGATE).toString());
                // 隐藏相关按钮
                this.hideButtons();
                this.getView().setVisible(Boolean.FALSE, "btnwithdraw_transfer");
            } else {
                this.getView().setVisible(Boolean.FALSE, "btnwithdraw_transfer");
                this.getView().setVisible(Boolean.FALSE, "btndelegatehandle");
            }
            // Runs after hideButtons, so a history task list shows the export button even in
            // transfer or delegate mode.
            if (StringUtils.isNotBlank(customParams.get("tabletype"))
                    && "wf_hitaskinst".equals(customParams.get("tabletype"))) {
                this.getView().setVisible(Boolean.TRUE, EXPORTEXCEL);
            }
        }

    }

    /**
     * Hides the handling, batch approve and reject buttons in both styles, and the withdraw,
     * export, transfer and convert buttons.
     */
    private void hideButtons() {
        this.getView().setVisible(Boolean.FALSE, "btnhandle");
        this.getView().setVisible(Boolean.FALSE, "btnbatchapprove");
        this.getView().setVisible(Boolean.FALSE, "btnbatchapprove_flat");
        this.getView().setVisible(Boolean.FALSE, "btnbatchreject");
        this.getView().setVisible(Boolean.FALSE, "btnbatchreject_flat");
        this.getView().setVisible(Boolean.FALSE, "btnwithdraw");
        this.getView().setVisible(Boolean.FALSE, EXPORTEXCEL);
        this.getView().setVisible(Boolean.FALSE, "btntransfer");
        this.getView().setVisible(Boolean.FALSE, "btnconvert");
    }

    /**
     * The service getters look up the workflow service from ServiceFactory at each call and return
     * one of its sub-services.
     */
    public RepositoryService getRepositoryService() {
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getRepositoryService();
    }

    public TaskService getTaskService() {
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getTaskService();
    }

    public HistoryService getHistoryService() {
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getHistoryService();
    }

    public RuntimeService getRuntimeService() {
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getRuntimeService();
    }

    /**
     * 重写业务列表双击事件为空，防止打开单据
     */
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        evt.setCancel(true);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if ("withdraw".equals(afterDoOperationEventArgs.getOperateKey())) {
            refreshData();
        }
    }

    /**
     * Passes each filter to wrapNestQFilter, which appends the resulting pieces to a new list;
     * that new list is returned and the input list is not changed here.
     */
    protected List<QFilter> wrapParallelQFilter(List<QFilter> filters) {
        List<QFilter> splitFilter = new ArrayList<>();

        Iterator<QFilter> iterator = filters.iterator();
        while (iterator.hasNext()) {
            QFilter f = iterator.next();
            wrapNestQFilter(splitFilter, f);
        }

        return splitFilter;
    }

    /**
     * 封装包含嵌套条件的过滤器
     *
     * @param hasSplitFilter
     * @param filter
     */
    public void wrapNestQFilter(List<QFilter> hasSplitFilter, QFilter filter) {

        BuildQfilterUtil.wrapNestQFilter(hasSplitFilter, filter);
    }

    /**
     * Deprecated overload that ignores its arguments and returns an empty immutable map.
     */
    @Deprecated
    protected Map<String, List<Object>> getFilterSql(List<QFilter> filters, Map<String, String> formFieldMapSQLFiled,
                                                     boolean parallel) {
        return Collections.emptyMap();
    }

    /**
     * Delegates to BuildQfilterUtil with the parallel option off, translating form fields to SQL
     * fields through the given map.
     */
    protected Map<String, List<Object>> getFilterSql(List<QFilter> filters, Map<String, String> formFieldMapSQLFiled) {
        // 组装SQLbuilder
        return BuildQfilterUtil.getFilterSql(filters, formFieldMapSQLFiled, Boolean.FALSE);
    }

    /**
     * 返回指定size的"?" , eg: size=2, ? , ? 然后格式化一下括号
     *
     * @param size
     * @return
     */
    private String replaceWithQuestionMark(int size) {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                sb.append(" (");
            }

            if (i == (size - 1)) {
                sb.append("?").append(")").append(" ");
            } else {
                sb.append("?").append(",");
            }
        }
        return sb.toString();
    }

    /**
     * The callback is bound to a new MessageCenterPlugin instance with the approval-page id, the
     * id that closedCallBack in this class answers with a refresh.
     */
    public CloseCallBack getApprovalCallBack() {
        return new CloseCallBack(new MessageCenterPlugin(), APPROVALPAGELISTCALLBACK);
    }

    /**
     * Opens the task page for the focused row when a hyperlink cell is clicked and cancels the
     * default hyperlink action in every case; false from the helper produces a "refresh and retry"
     * tip.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args, final IFormView view, final String type) {
        IListView lv = (IListView) this.getView();
        Boolean isTaskExist = WorkflowTCDataPluginUtil.showMCenterTaskAndProcessPage((Long) lv.getFocusRowPkId(),
                view, this.getApprovalCallBack(), type);
        if (!isTaskExist) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("当前这条数据可能已经变更，请刷新后再查看。",
                            "WorkflowTCDataPlugin_19", "bos-wf-formplugin"),
                    3000);
        }
        args.setCancel(true);
    }

    /**
     * Force-terminates selected process instances after a permission check on the list's
     * permission entity and app; without the permission a tip is shown and an operation log entry
     * is written. One row must pass canContinue and is cached alone and as a list; 2 to 100 rows
     * are cached as a list without that check; more than 100 are refused. Instances on
     * shared-service approver nodes need confirmation first; otherwise abandonConfirm runs
     * directly.
     */
    protected void abandon() {
        String entityNumber = getPermissionEntity();
        if (!PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(), getPermissionAppId(),
                entityNumber, "/8M3RG6213GO")) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有“流程实例”的“强制终止”权限。", "WorkflowTCDataPlugin_52",
                    "bos-wf-formplugin"));
            WfUtils.addOpLog(entityNumber, BAR_FORCETERMINATE,
                    new MultiLangEnumBridge("强制终止流程", "WorkflowProcessInstancePlugin_55", "bos-wf-formplugin"),
                    new MultiLangEnumBridge("您没有“流程实例”的“强制终止”权限。", "WorkflowTCDataPlugin_52", "bos-wf-formplugin"));
            return;
        }
        ListSelectedRowCollection rows = getSelectedRows();
        if (rows != null && !rows.isEmpty()) {
            if (rows.size() == 1) {
                Long pk = (Long) rows.get(0).getPrimaryKeyValue();
                if (ProcessInstancePluginUtil.canContinue(pk, this.getView())) {
                    getPageCache().put(CURRENT_PROCESSINSTANCE_ID, String.valueOf(pk));
                    // 处理前提前将需要强制终止的流程实例ID放在page cache中
                    List<Long> pks = new ArrayList<>(1);
                    pks.add(pk);
                    putProcInstIdsInPageCache(pks);
                    if (ProcessInstancePluginUtil.isInstanceofSSCApprover(pks)) {
                        String message = ResManager.loadKDString(
                                "在共享节点强制终止流程后，需到“共享任务中心>任务管理”手动删除对应的共享任务，确定强制终止吗？",
                                "WorkflowTCDataPlugin_38", "bos-wf-formplugin");
                        this.getView().showConfirm(message, MessageBoxOptions.YesNo,
                                new ConfirmCallBackListener(CONFIRMABANDONFROMSHARED));
                    } else {
                        ProcessInstancePluginUtil.abandonConfirm(this, this.getView());
                    }
                }
            } else if (rows.size() <= 100) {
                // 处理前提前将需要强制终止的流程实例ID放在page cache中
                List<Long> processInstanceIds = rows.stream().map(item -> (Long) item.getPrimaryKeyValue())
                        .collect(Collectors.toList());
                putProcInstIdsInPageCache(processInstanceIds);
                if (ProcessInstancePluginUtil.isInstanceofSSCApprover(processInstanceIds)) {
                    String SCMsg = ResManager.loadKDString(
                            "在共享节点强制终止流程后，需到“共享任务中心>任务管理”手动删除对应的共享任务，确定强制终止吗？",
                            "WorkflowTCDataPlugin_38", "bos-wf-formplugin");

                    String msg = ResManager.loadKDString("流程实例强制终止后无法恢复，请谨慎使用。", "WorkflowTCDataPlugin_51",
                            "bos-wf-formplugin");
                    // For batches the general irreversibility warning comes first and the
                    // shared-node warning follows in the same dialog.
                    msg = msg + "\n" + SCMsg;
                    this.getView().showConfirm(msg, MessageBoxOptions.YesNo,
                            new ConfirmCallBackListener(CONFIRMABANDONFROMSHARED));
                } else {
                    ProcessInstancePluginUtil.abandonConfirm(this, this.getView());
                }
            } else {
                String msg = ResManager.loadKDString("最多可批量处理100条数据。", "WorkflowTCDataPlugin_49", "bos-wf-formplugin");
                this.getView().showTipNotification(msg);
            }
        }
    }

    /**
     * 将缓存流程实例id
     *
     * @param pks
     */
    private void putProcInstIdsInPageCache(List<Long> pks) {
        if (WfUtils.isNotEmptyForCollection(pks)) {
            this.getView().getPageCache().put(PROCESSINSTANCEIDS, SerializationUtils.toJsonString(pks));
        }
    }

    /**
     * Opens the bills list of a process instance in a new main tab, reusing the tab opened earlier
     * for the same type and instance when its page still exists. The cache key joins type, id and
     * a suffix: type X with id 42 gives "X42_processInstanceId".
     */
    protected void viewBizflowBills(Long procInstId, String workFlowType) {
        String cacheKey = workFlowType + procInstId + "_processInstanceId";
        String viewBillsPageId = getPageCache().get(cacheKey);
        IFormView openedView = null;
        if (!WfUtils.isEmpty(viewBillsPageId)) {
            openedView = getView().getView(viewBillsPageId);
        }
        if (openedView != null) {
            openedView.activate();
            getView().sendFormAction(openedView);
        } else {
            ListShowParameter listShowParam = new ListShowParameter();
            listShowParam.setBillFormId("wf_hiprocinst_viewbills");
            listShowParam.setCustomParam("processInstanceId", procInstId.toString());
            listShowParam.setCustomParam("billFormId", "bpm_historicalprocess");

            listShowParam.setHasRight(true);
            listShowParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            getView().showForm(listShowParam);
            getPageCache().put(cacheKey, listShowParam.getPageId());
        }
    }

    /**
     * 单据列表使用，批量直接打印
     */
    public void batchPrint() {
        batchPrint(ENTITYNAME);
    }


    /**
     * Prints the selected rows. The list entity is queried for each id's business key, entity
     * number and name, and the first row's entity number and name stand for the whole selection.
     * Business keys become Long when the entity has a long primary key and are gathered in
     * selection order, skipping ids the query did not return. Template matching then chooses a
     * direct preview, a background print job or the template selection form.
     */
    public void batchPrint(String entityNameField) {
        // getSelectedRows has already shown a tip when nothing is selected.
        ListSelectedRowCollection selectedRows = getSelectedRows();
        if (selectedRows == null) {
            return;
        }
        IListView listview = (IListView) this.getView();
        IListModel listModel = listview.getListModel();
        String billFormId = listModel.getEntityId();

        String formId = "";
        String formName = "";

        List<Object> pkIds = new ArrayList<>(1);

        List<Object> pkValues = getListSelectedRowsPkId(selectedRows);
        QFilter q1 = new QFilter(ID, "in", pkValues);

        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(billFormId,
                SELECTPROPERTIES + "," + entityNameField, new QFilter[]{q1});

        if (dynamicObjects != null && !dynamicObjects.isEmpty()) {
            formId = dynamicObjects.get(0).getString(ENTITYNUMBER);
            formName = dynamicObjects.get(0).getString(entityNameField);

            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(formId);
            ISimpleProperty primaryKey = dataEntityType.getPrimaryKey();
            // The business key text is turned into a Long for entities with a long primary key, so
            // "1001" becomes 1001L.
            boolean isLongKey = primaryKey instanceof LongProp;

            Map<Object, Object> map = new HashMap<>(dynamicObjects.size());
            for (DynamicObject dynamicObject : dynamicObjects) {
                Object busiKey = dynamicObject.getString(BUSINESSKEY);
                if (isLongKey) {
                    busiKey = Long.parseLong(String.valueOf(busiKey));
                }
                map.put(dynamicObject.get(ID), busiKey);
            }

            // Iterating the selected ids rather than the query result keeps the print order equal
            // to the selection order.
            for (Object itemId : pkValues) {
                Object o = map.get(itemId);
                if (o != null) {
                    pkIds.add(o);
                }
            }

            TplMatcherParam param = new TplMatcherParam();
            param.setEntityId(formId);
            param.setFormId(formId);
            param.setPkIds(pkIds);
            param.setViewType(ViewType.LIST);
            param.setAppId(getView().getFormShowParameter().getAppId());
            // 1. 通用匹配实现
            TplMatcherUtil matcherUtil = new TplMatcherUtil(param);


            //查询是否存在针对于单据的打印条件值
            if(WfUtils.isEmpty(getPageCache().get(CONTENTCHANGECONFIRM))){
                DynamicObject obj =  matcherUtil.getContext().getBillParameter();
                String printCondition = null;
                String printConditionName = null;
                if(obj != null){
                    printCondition = obj.getString("printconditionvalue");
                    printConditionName = obj.getString("printcondition");
                }
                if(WfUtils.isNotEmpty(printCondition)){
                    // No id meeting the condition stops printing with a tip naming the condition;
                    // some ids failing it ask for confirmation, whose Yes answer re-enters through
                    // confirmCallBack.
                    List<Object> filterPKIds = matcherUtil.filterByBillParameterCondition(printCondition);
                    if(filterPKIds.isEmpty()){
                        String confirmTip = String.format(ResManager.loadKDString("所选数据不符合%s打印条件，不允许打印。", "WorkflowTCDataPlugin_36", "bos-wf-formplugin"), printConditionName);
                        this.getView().showTipNotification(confirmTip);
                        return;
                    }else if(pkIds.size() > filterPKIds.size()){
                        String confirmTip = ResManager.loadKDString("批量打印时，所选数据中存在部分数据不满足打印条件，将只打印满足打印条件的数据，请确认是否继续打印", "WorkflowTCDataPlugin_59", "bos-wf-formplugin");
                        this.getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, new ConfirmCallBackListener(
                                CALLBACK_CONTENTCHANGE));
                        return;
                    }
                }
            }

            // The matcher result gives the unmatched ids, the template-to-ids map and the level at
            // which matching ended.
            MatcherResult result = matcherUtil.runMatcher();
            Set<Object> unMatchPkIdSet = result.getUnMatchPkIdSet();// 匹配不上的数据ID集合
            Map<MatcherTpl, Set<Object>> tplPkMap = result.getTplPkMap();// 模板匹配情况
            int endMatchLevel = result.getEndMatchLevel();// 匹配结束的级别

            // A match level outside 1 to 3, or some rows matched with a non-empty template map,
            // leads to printing, unless every row is unmatched or no template matched, which shows
            // the "no template" tip. Levels 1 to 3 with nothing matched go to the selection form.
            // Example: level 2 with all three rows unmatched opens the selection form, while level
            // 4 with all rows unmatched shows the tip.
            if (!(endMatchLevel == 1 || (endMatchLevel == 2) || (endMatchLevel == 3))
                    || ((pkIds.size() != unMatchPkIdSet.size()) && !(WfUtils.isEmptyForMap(tplPkMap)))) {
                if ((pkIds.size() == unMatchPkIdSet.size()) || (WfUtils.isEmptyForMap(tplPkMap))) {
                    // 单据级匹配，没有找到打印模板
                    this.getView().showTipNotification(
                            ResManager.loadKDString("此单据未维护打印模板，请在“公共设置>打印配置”中设置。", "WorkflowTCDataPlugin_35",
                                    "bos-wf-formplugin"));
                    return;
                }
                Long userId = Long.parseLong(RequestContext.get().getUserId());
                String printLang = BosPrintServiceHelper.getPrintLang(userId, formId);
                logger.debug("batchPrint printLang : " + printLang);
                // 未获取到打印语言时，按照当前语言环境进行打印
                if (printLang == null) {
                    printLang = RequestContext.get().getLang().toString();
                }
                // One row with exactly one template previews directly; one row with several
                // templates lets the user choose the print style. Several rows go to the selection
                // form when any is unmatched, otherwise to a background print job.
                if (selectedRows.size() == 1) {
                    // 所选单据为一条，仅模板一条
                    if (tplPkMap.size() == 1) {
                        selectedOneRowAndOneTpl(tplPkMap, printLang, formId, formName, pkIds);
                    } else {
                        packSelectPrintData(pkIds, tplPkMap, unMatchPkIdSet, formId, formName, true, endMatchLevel);
                    }
                } else {
                    // 强制选择打印模板
                    if (unMatchPkIdSet.size() > 0) {
                        packSelectPrintData(pkIds, tplPkMap, unMatchPkIdSet, formId, formName, false, endMatchLevel);
                    } else {
                        selectedRows(tplPkMap, printLang, formId, formName, selectedRows.size(), pkIds);
                    }
                }
            } else {
                // 匹配结束于1~3级且没有匹配上的模板时，转到选择打印模板页面
                packSelectPrintData(pkIds, tplPkMap, unMatchPkIdSet, formId, formName, false, endMatchLevel);
            }
        }
    }

    /**
     * 所选单据为一条，仅模板一条
     *
     * @param tplPkMap
     * @param printLang
     * @param formId
     * @param formName
     * @param selectedPkIds 列表选择的picker list
     */
    private void selectedOneRowAndOneTpl(Map<MatcherTpl, Set<Object>> tplPkMap, String printLang, String formId,
                                         String formName, List<Object> selectedPkIds) {
        List<PrintJob> jobs = new ArrayList<>();
        PrintWork work = new PrintWork();
        Map<String, Object> extParam = work.getExtParam();
        extParam.put("skipCheckPerm", "true");
        work.setExtParam(extParam);
        packagePrintData(tplPkMap, printLang, jobs, work, formId, formName, selectedPkIds);
        // 数据封装结束
        String printUrl = "";
        if (WfUtils.isNotEmptyForCollection(jobs)) {
            // 旧版本打印跳转页面处理
            printUrl = PluginUtil.openPrintOldUrl(jobs, printLang);
        }

        if (work != null && WfUtils.isNotEmptyForCollection(work.getTaskList())) {
            // 新版本打印跳转页面处理
            printUrl = PluginUtil.openPrintNewUrl(work, printLang);
        }
        if (WfUtils.isNotEmpty(printUrl)) {
            openUrl(printUrl);
        }

    }

    /**
     * 封装打印数据
     *
     * @param pkIds
     * @param tplPkMap         存放模板与单据对应的关系集合
     * @param unMatchPkIdSet   未匹配成功的单据id
     * @param formId
     * @param formName
     * @param isShowPrintType  是否展示打印方式选择页面
     * @param endMatchLevel
     */
    private void packSelectPrintData(List<Object> pkIds, Map<MatcherTpl, Set<Object>> tplPkMap,
                                     Set<Object> unMatchPkIdSet,String formId, String formName, boolean isShowPrintType, int endMatchLevel) {
        List<PrintJob> jobs = new ArrayList<>(tplPkMap.size());
        Set<String> matchFilterTemplateId = new LinkedHashSet<>(tplPkMap.size());
        // 旧版本的返回PrintJob
        List<PrintJob> oldPrintJobs = new ArrayList<>(10);
        // 新版本的返回PrintJob
        List<PrintJob> newPrintJobs = new ArrayList<>(10);
        PrintJob job = null;
        for (Map.Entry<MatcherTpl, Set<Object>> entry : tplPkMap.entrySet()) {
            MatcherTpl tpl = entry.getKey();
            String tplType = tpl.getTplType();
            String tplId = tpl.getTplId();
            matchFilterTemplateId.add(tplId);// 用于过滤打印方式选择页面
            Set<Object> matcherPkIds = entry.getValue();
            List<Object> pkIdList = new ArrayList<>(matcherPkIds);
            job = new PrintJob();
            job.setFormId(formId);
            job.setName(formName);
            job.setTemplateId(tplId);
            job.setPageId(this.getView().getPageId());
            job.setType(tplType);
            job.setBillIds(pkIdList);
            if (OLDPRINTTYPE.equals(tplType)) {
                oldPrintJobs.add(job);
            } else if (NEWPRINTTYPE.equals(tplType)) {
                // 新套打
                newPrintJobs.add(job);
            }
            jobs.add(job);
        }

        // 未匹配上的单据，返回到选择打印模板页面
        FormShowParameter parameter = new FormShowParameter();
        if (!CollectionUtils.isEmpty(newPrintJobs)) {
            parameter.setCustomParam("newPrintJobs", SerializationUtils.toJsonString(newPrintJobs));
        }

        if (!CollectionUtils.isEmpty(oldPrintJobs)) {
            parameter.setCustomParam("oldPrintJobs", SerializationUtils.toJsonString(oldPrintJobs));
        }
        List<Object> unMatchBillIds = new ArrayList<>(unMatchPkIdSet);
        showSelectPrintNew(parameter, this.getView(), formId, jobs, unMatchBillIds, matchFilterTemplateId, isShowPrintType, pkIds, endMatchLevel);
    }

    /**
     * Sends a multi-row print to a background batch job instead of previewing directly. Job data
     * is packed by template type and handed over together with the row count as "time" and the
     * print language; BatchSettingUtil then opens the job form with this plugin as owner.
     */
    private void selectedRows(Map<MatcherTpl, Set<Object>> tplPkMap, String printLang, String formId, String formName,
                              int rowSize, List<Object> selectedPkIds) {
        List<PrintJob> jobs = new ArrayList<>();
        PrintWork work = new PrintWork();
        Map<String, Object> extParam = work.getExtParam();
        extParam.put("skipCheckPerm", "true");
        work.setExtParam(extParam);
        packagePrintData(tplPkMap, printLang, jobs, work, formId, formName, selectedPkIds);
        BatchSettingJobInfo info = new BatchSettingJobInfo();
        info.setName(ResManager.loadKDString("批量打印", "WorkflowTCDataPlugin_37", "bos-wf-formplugin"));
        // 模态界面的title
        info.setCaption(ResManager.loadKDString("批量打印", "WorkflowTCDataPlugin_37", "bos-wf-formplugin"));
        info.setTaskClassname(BatchPrintDataTask.class.getCanonicalName());
        info.setClickClassName(ProcessInfoInitializeTaskClick.class.getCanonicalName());
        if (WfUtils.isNotEmptyForCollection(jobs)) {
            info.putParam("printJobs", jobs);
        }

        if (work != null && WfUtils.isNotEmptyForCollection(work.getTaskList())) {
            info.putParam("printWork", work);
        }
        info.putParam("time", rowSize);
        info.putParam("printLang", printLang);
        BatchSettingUtil.dispatchJobFormInfo(this.getView(), this, info);

    }

    /**
     * 按模板类型封装打印数据：旧版本模板生成PrintJob，新版本模板生成PrintTask
     *
     * @param tplPkMap      存放模板与单据对应的关系集合
     * @param printLang     打印语言
     * @param jobs          旧版本通用返回PrintJob
     * @param work          新版本通用返回PrintTask
     * @param formId        实体标识
     * @param formName      实体名称
     * @param selectedPkIds 选择的单据ID
     */
    private void packagePrintData(Map<MatcherTpl, Set<Object>> tplPkMap, String printLang, List<PrintJob> jobs,
                                  PrintWork work, String formId, String formName, List<Object> selectedPkIds) {
        List<PrintTask> taskList = new ArrayList<>();
        PrintTask printTask = null;
        for (Map.Entry<MatcherTpl, Set<Object>> entry : tplPkMap.entrySet()) {
            MatcherTpl tpl = entry.getKey();
            Set<Object> matcherPkIds = entry.getValue();
            List<Object> pkIdList = getSelectedPkIds(matcherPkIds, selectedPkIds);
            String tplType = tpl.getTplType();
            String tplId = tpl.getTplId();
            // 旧版本打印
            if (OLDPRINTTYPE.equals(tplType)) {
                PrintJob job = new PrintJob();
                job.setFormId(formId);
                job.setName(formName);
                job.setTemplateId(tplId);
                job.setPageId(this.getView().getPageId());
                job.setType(tplType);
                job.setBillIds(pkIdList);
                jobs.add(job);
            } else if (NEWPRINTTYPE.equals(tplType)) {
                // 新套打
                printTask = new PrintTask();
                printTask.setFormId(formId);
                printTask.setTplId(tplId);
                printTask.setPkIds(pkIdList);
                printTask.setPrintType(BILLFORM);
                taskList.add(printTask);
            }
        }
        if (WfUtils.isNotEmptyForCollection(taskList)) {
            work.setExpType(EXPTYPE);
            work.setPrintLang(printLang);
            work.setTaskList(taskList);
        }
    }

    /**
     * open url
     *
     * @param openUrl
     */
    private void openUrl(String openUrl) {
        IFormView parentView = getParentView();
        FormShowParameter para = new FormShowParameter();
        para.setFormId("bos_printpreview");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, String> reservedSpace = new HashMap<>();
        reservedSpace.put("reservedSpace", "true");
        para.getOpenStyle().setCustParam(reservedSpace);
        // 往页面传打印的url
        para.setCustomParam("src", openUrl);
        parentView.showForm(para);
        getView().sendFormAction(parentView);
    }

    /**
     * 获取父视图
     *
     * @return IFormView the parent view
     */
    private IFormView getParentView() {
        try {
            IFormView parentView = getView().getParentView();
            if (parentView == null) {
                parentView = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
            }
            return parentView;
        } catch (Exception e) {
            logger.warn("batchPrint getParentView is error");
            return getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());

        }
    }

    /**
     * 跳转打印方式选择页面
     *
     * @param view
     * @param entityId
     * @param jobs
     * @param unMatchBillIds
     * @param matchFilterTemplateId
     * @param isShowPrintType       true:一条单据、多条套打，false:多单据多套打
     * @param sortPkIds             按用户选择的顺序排序的id
     */
    private static void showSelectPrintNew(FormShowParameter param, IFormView view, String entityId,
                                           List<PrintJob> jobs, List<Object> unMatchBillIds, Set<String> matchFilterTemplateId, boolean isShowPrintType, List<Object> sortPkIds, int endMatchLevel) {
        // model形式
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setFormId("msg_selecttemplate");
        param.setCustomParam("formid", entityId);
        String caption = "";
        FormShowParameter formShowParameter = view.getFormShowParameter();
        FormConfig fc = formShowParameter.getFormConfig();
        if (fc != null && fc.getCaption() != null) {
            caption = fc.getCaption().getLocaleValue();
        }
        param.setCustomParam("jobname", caption);
        // 0.不同提示语
        String text = ResManager.loadKDString("由于打印条件未匹配成功，请选择打印模板。", "WorkflowTCDataPlugin_55", "bos-wf-formplugin");
        if (sortPkIds.size() > 1 && !CollectionUtils.isEmpty(unMatchBillIds)) {
            // 批量打印
            text = ResManager.loadKDString("批量打印时，存在不满足条件的数据，请选择打印模板。", "WorkflowTCDataPlugin_56", "bos-wf-formplugin");
        }
        param.setCustomParam("text", text);
        // 1.未匹配的单据pk
        param.setCustomParam("pkids", unMatchBillIds);
        param.setCustomParam("sortPkids", sortPkIds);
        param.setCustomParam("type", "printpreview");
        // 2.打印job
        param.setCustomParam("isShowPrintType", isShowPrintType);
        if (isShowPrintType) {
            setJob(jobs, param);
            text = ResManager.loadKDString("由于打印条件匹配多个模板，请选择打印方式。", "WorkflowTCDataPlugin_57", "bos-wf-formplugin");
            param.setCustomParam("text", text);
            param.setCustomParam("matchFilterTemplateId", SerializationUtils.toJsonString(matchFilterTemplateId));
        }
        param.setCustomParam("from","newprintcondition");
        view.showForm(param);
    }

    /**
     * 设置打印工作流
     *
     * @param jobs
     * @param param
     */
    private static void setJob(List<PrintJob> jobs, FormShowParameter param) {
        List<PrintJob> oldPrintJobs = new ArrayList<>(10);
        List<PrintJob> newPrintJobs = new ArrayList<>(10);
        for (PrintJob job : jobs) {
            String tplType = job.getType();
            if (OLDPRINTTYPE.equals(tplType)) {
                oldPrintJobs.add(job);
            } else {
                newPrintJobs.add(job);
            }
        }
        if (!CollectionUtils.isEmpty(newPrintJobs)) {
            param.setCustomParam("newPrintJobs", SerializationUtils.toJsonString(newPrintJobs));
        }
        if (!CollectionUtils.isEmpty(oldPrintJobs)) {
            param.setCustomParam("oldPrintJobs", SerializationUtils.toJsonString(oldPrintJobs));
        }
    }

    /**
     * 后台打印任务关闭回调，任务成功后打开打印页面
     *
     * @param e
     */
    private void taskCloseCallBack(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        if (returnData instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) returnData;
            String taskInfoStr = (String) data.get("taskinfo");
            if (WfUtils.isEmpty(taskInfoStr)) {
                logger.debug("taskinfo is empty!");
                return;
            }
            kd.bos.schedule.api.TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr,
                    kd.bos.schedule.api.TaskInfo.class);

            // 表示任务执行完成
            boolean isTaskEnd = taskInfo.isTaskEnd();
            if (isTaskEnd && WfUtils.isNotEmpty(taskInfo.getData())) {
                JSONObject result = JSON.parseObject(taskInfo.getData());
                if (result.get("success") != null) {
                    Boolean successFlag = result.getBoolean("success");
                    if (successFlag != null && successFlag) {
                        if (result.get("oldPrintUrl") != null) {
                            String url = (String) result.get("oldPrintUrl");
                            openUrl(url);
                        }
                        if (result.get("newPrintUrl") != null) {
                            String url = (String) result.get("newPrintUrl");
                            openUrl(url);
                        }
                    }
                }
            }
        } else {
            logger.debug("returnData is null!");
        }
    }

    /**
     * 预处理主题相关的过滤条件：
     * ftlike条件的值包含"#"时，把其中第一个"subject"替换为"subject,currentsubject"；
     * subject字段的条件，追加对应的currentsubject条件（含嵌套条件）。
     *
     * @param filters
     * @return
     */
    @Deprecated
    public List<QFilter> dealQfiltersBeforeReplace(List<QFilter> filters) {
        QFilter f;
        for (int i = 0; i < filters.size(); i++) {
            f = filters.get(i);
            if (f.getCP().equals("ftlike") && StringUtils.isNotBlank(f.getValue()) && f.getValue().toString().contains("#")) {
                Pattern pattern = Pattern.compile("subject");
                Matcher matcher = pattern.matcher((String) f.getValue());
                String value = matcher.replaceFirst("subject,currentsubject");
                f.__setValue(value);
            }

            if ("subject".equalsIgnoreCase(f.getProperty())) {
                QFilter currentSubjectFilter = new QFilter(CURRENTSUBJECT, f.getCP(), f.getValue());
                List<QFilter.QFilterNest> nests = f.getNests(false);
                if (nests != null && !nests.isEmpty()) {
                    QFilter nestFilter;
                    for (int j = 0; j < nests.size(); j++) {
                        nestFilter = nests.get(j).getFilter();
                        if (nests.get(j).isAnd()) {
                            currentSubjectFilter.and(new QFilter(CURRENTSUBJECT, nestFilter.getCP(), nestFilter.getValue()));
                        } else {
                            currentSubjectFilter.or(new QFilter(CURRENTSUBJECT, nestFilter.getCP(), nestFilter.getValue()));
                        }
                    }
                }
                // 值为空、not like 或 <> 时用 and 连接，否则用 or
                if (f.getValue() instanceof QEmptyValue || f.getCP().equals("not like") || f.getCP().equals("<>")) {
                    f.and(currentSubjectFilter);
                } else {
                    f.or(currentSubjectFilter);
                }
            }

        }
        return filters;
    }

    /**
     * 提取QFilter过滤器中的嵌套条件，逐个封装
     *
     * @param hasSplitFilter 封装完后的QFilter集合
     * @param filter         被扫描的filter
     */
    public void getAllSplitQfilters(List<QFilter> hasSplitFilter, QFilter filter) {

        // 判断标志
        boolean hasOtherNests = false;
        if (filter.getNests(false) != null && !filter.getNests(false).isEmpty()) {
            // 存储新的QFilter
            QFilter qf = new QFilter(filter.getProperty(), filter.getCP(), filter.getValue());

            List<QFilter.QFilterNest> nests = filter.getNests(false);
            QFilter nestFilter;
            for (int i = 0; i < nests.size(); i++) {
                nestFilter = nests.get(i).getFilter();

                if ((filter.getProperty().equals(nestFilter.getProperty()))
                        || (("handlestate".equals(filter.getProperty()))
                        && ("active".equals(nestFilter.getProperty()) || "suspensionstate".equals(nestFilter.getProperty())))) {
                    // 条件结合
                    if (nests.get(i).isAnd()) {
                        qf.and(nestFilter);
                    } else {
                        qf.or(nestFilter);
                    }
                } else {
                    hasOtherNests = true;
                    // 封装后的qfilter提取出来
                    hasSplitFilter.add(qf);
                    // 继续扫描
                    getAllSplitQfilters(hasSplitFilter, nestFilter);
                }
            }
        }

        if (!hasOtherNests) {
            // 直接添加
            hasSplitFilter.add(filter);
        }
    }

    /**
     * 构造业务字段动态列
     *
     * @param billNumber   实体标识
     * @param entityNumber 实体标识
     * @return List<String [ ]> listColumns 列信息
     */
    protected List<String[ ]> getDynamicListColumnsArray(String billNumber, String entityNumber) {

        String billtype = WfUtils.isNotEmpty(billNumber) ? new StringBuilder(billNumber).toString() : "";

        List<String[ ]> arrays = new ArrayList<>();

        // 按单据类型分类时，取单据类型对应的实体
        if ("bybilltype".equals(MessageSystemParamterUtils.getTaskType())) {
            // 如果是单据类型编码需要查询出实体编码
            try {
                QFilter[ ] filters = {new QFilter("number", "=", billNumber)};
                DynamicObject billTypeDyobj = BusinessDataServiceHelper.loadSingleFromCache("bos_billtype", filters);
                if (billTypeDyobj != null && billTypeDyobj.get("billformid") instanceof DynamicObject){
                    DynamicObject billInfo = (DynamicObject) billTypeDyobj.get("billformid");
                    billNumber = billInfo.getString("number");
                }
            }catch (Exception e){
                logger.error(WfUtils.getExceptionStacktrace(e));
            }
        }
        StringBuilder haveBusinessField = new StringBuilder();
        if (StringUtils.isNotBlank(billNumber)){
            DynamicObject dyObj = QueryServiceHelper.queryOne("wf_billsubjectmodel", "businessfieldmappinginfo",
                    new QFilter[]{new QFilter(ENTITYNUMBER,"=",billNumber)});
            if (dyObj != null) {
                Object businessFieldMappingInfo = dyObj.get("businessfieldmappinginfo");
                if (StringUtils.isNotBlank(businessFieldMappingInfo)) {
                    // 已构建的字段
                    Map<String, String> notRepairedBusinessMappingField = TaskExtendFieldUtil.getNotRepairedBusinessMappingField(entityNumber, billNumber);
                    // 获取子表至关联实体的映射
                    JSONObject json = TaskExtendFieldUtil.getTaskBusinessSelectFields(entityNumber, "a");
                    JSONObject businessFieldMap = json.getJSONObject("businessFiledMap");
                    List<Map<String, Object>> mappingInfo = SerializationUtils.fromJsonString((String)businessFieldMappingInfo, List.class);
                    // wf_hicomment按wf_hitaskinst的范围判断
                    String currentScope = entityNumber.equalsIgnoreCase("wf_hicomment") ? "wf_hitaskinst": entityNumber;
                    mappingInfo.forEach(map -> {
                        String scope = (String) Optional.ofNullable(map.get("scope")).orElse("wf_task");
                        if (scope.contains(currentScope)) {
                            String field = (String) map.get("fieldlist");
                            LocaleString displayName = new LocaleString();
                            displayName.putAll((Map<String, String>) map.get("displayname"));
                            String caption = displayName.getLocaleValue();
                            // 已构建的字段不在构建一次
                            if (!notRepairedBusinessMappingField.containsKey(field)) {
                                if (businessFieldMap.containsKey(field)) {
                                    arrays.add(new String[]{caption, field});
                                    haveBusinessField.append(field).append(",");
                                }
                            }
                        }
                    });
                }
            }
        }

        // For history task and comment lists, the field keys found are cached as a comma list such
        // as "f1,f2,", keyed by billtype, which still holds the number from before the bill type
        // lookup.
        if (WfUtils.isNotEmpty(billtype) && (entityNumber.equalsIgnoreCase("wf_hicomment")
                || entityNumber.equalsIgnoreCase("wf_hitaskinst")))
        {
            WfCacheHelper.putBusinessField(billtype, haveBusinessField.toString());
        }

        return arrays;

    }

    /**
     * 查询业务字段列表
     * @param entityNumber 查询实体标识
     * @param tableAlias 表别名
     * @return 字段集合
     */
    @Deprecated
    protected Map<String, String> getTaskBusinessSelectFields(String entityNumber, String tableAlias) {
        return getTaskBusinessSelectFields(entityNumber, tableAlias, null, null);
    }

    @Deprecated
    protected Map<String, String> getTaskBusinessSelectFields(String entityNumber, String tableAlias,
                                                              String tableGroupAlias, String mulAlias) {
        return Collections.emptyMap();
    }

    /**
     * Permission app and entity come from the view through ProcessInstancePluginUtil and feed
     * abandon's permission check.
     */
    protected String getPermissionAppId() {
        return ProcessInstancePluginUtil.getPermissionAppId(this.getView());
    }

    protected String getPermissionEntity() {
        return ProcessInstancePluginUtil.getPermissionEntity(this.getView());
    }

    /**
     * 任务中是否包含无代码流程实例
     * @param tasks 任务集合
     * @return 返回结果
     */
    protected boolean isNoCodeFlowTask(List<TaskInfo> tasks) {
        boolean isNoCodeFlowTask = Boolean.FALSE;
        for (TaskInfo task : tasks) {
            if (ModelType.NoCodeFlow.name().equalsIgnoreCase(task.getProcessType())) {
                isNoCodeFlowTask = Boolean.TRUE;
                break;
            }
        }
        return isNoCodeFlowTask;
    }

    /**
     * 所选数据中是否包含无代码流程的任务
     *
     * @param type  handled 已办 applyed 我发起的 toApply 我的申请 toHandle 我的待办
     * @param pkIds 所选数据的主键集合
     * @return 返回结果
     */
    protected boolean isContainsNoCodeFlowTask(String type, List<Long> pkIds) {
        boolean containsNoCodeFlowTask = false;
        if (existListDataSourceFlagInPageCache()) {
            containsNoCodeFlowTask = isContainsNoCodeFlowTaskFromPageCache(pkIds);
        } else {
            containsNoCodeFlowTask = isContainsNoCodeFlowTaskByQuery(type, pkIds);
        }
        return containsNoCodeFlowTask;
    }

    /** 
     * @param type 任务对应类型，已办等
     * @param pkIds 任务Id 集合
     * @return 返回结果
     */
    private boolean isContainsNoCodeFlowTaskByQuery(String type, List<Long> pkIds) {
        if (StringUtils.isNotEmpty(type) && WfUtils.isNotEmptyForCollection(pkIds)) {
            String entityNumber = getNoCodeEntityNumberByType(type);
            if (StringUtils.isNotBlank(entityNumber)) {
                // 查询是否存在无代码流程的数据
                QFilter q1 = new QFilter(ID, "in", pkIds);
                QFilter q2 = new QFilter(PROCESSTYPE, "=", ModelType.NoCodeFlow.name());
                return QueryServiceHelper.exists(entityNumber, new QFilter[] {q1, q2});
            }
        }
        return false;
    }

    /**
     * Maps list types to tables: handled and applyed use the no-code separate-storage history
     * tables, toApply uses executions, toHandle uses tasks, and anything else gives an empty name.
     */
    private String getNoCodeEntityNumberByType(String type) {
        if ("handled".equals(type)) {
            return EntityNumberConstant.getHiTaskInstEntityNumber(SeparateStorageType.NOCODE.getKey());
        } else if ("applyed".equals(type)) {
            return EntityNumberConstant.getHiProcInstEntityNumber(SeparateStorageType.NOCODE.getKey());
        } else if ("toApply".equals(type)) {
            return "wf_execution";
        } else if ("toHandle".equals(type)) {
            return "wf_task";
        }
        return "";
    }

    /**
     * @return 页面缓存中是否存在列表数据源标识
     */
    private boolean existListDataSourceFlagInPageCache() {
        IPageCache pageCache = this.getView().getPageCache();
        return pageCache != null && StringUtils.isNotBlank(pageCache.get("listDataSourceFlag"));
    }

    /**
     * @param pkIds 所选数据的主键集合
     * @return 页面缓存中记录的无代码流程数据是否包含所选数据
     */
    private boolean isContainsNoCodeFlowTaskFromPageCache(List<Long> pkIds) {
        IPageCache pageCache = this.getView().getPageCache();
        if (WfUtils.isNotEmptyForCollection(pkIds) && StringUtils.isNotBlank(pageCache.get("listDataSourceFlag"))) {
            String listDataSourceFlag = pageCache.get("listDataSourceFlag");
            if ("1".equals(listDataSourceFlag) && StringUtils.isNotBlank(pageCache.get("separateStorageKeyPksMapCacheKey")))  {
                Map<String, List<String>> sskPksMap = SerializationUtils.fromJsonString(pageCache.get("separateStorageKeyPksMapCacheKey"), Map.class);
                if (WfUtils.isNotEmptyForMap(sskPksMap)) {
                    List<String> noCodeFlowPkIds = sskPksMap.get(SeparateStorageType.NOCODE.getKey());
                    if (WfUtils.isNotEmptyForCollection(noCodeFlowPkIds)) {
                        return pkIds.stream().anyMatch(id -> noCodeFlowPkIds.contains(String.valueOf(id)));
                    }
                }
            }
        }
        return false;
    }

    /**
     * 将无代码流程数据的主键集合放入页面缓存
     *
     * @param view the view
     * @param data data
     */
    protected void putNoCodeFlowPksMapInPageCache(IFormView view, DynamicObjectCollection data, String type) {
        if (view == null || data == null || data.size() == 0) {
            return;
        }
        IPageCache pageCache = view.getPageCache();
        if (WfConfigurationUtil.enableSeparateStorage()) {
            if ("handled".equals(type) || "applyed".equals(type)) {
                SeparateStorageFormService.create().putSeparateStorageKeyPksMapInPageCache(view, data);
            } else {
                putNoCodeFlowPksMapInPageCacheByProcessType(view, data, type);
            }
        } else {//未开启分表存储
            putNoCodeFlowPksMapInPageCacheByProcessType(view, data, type);
        }
    }

    /**
     * Pages larger than the configured maximum are skipped, leaving the earlier flag and map
     * untouched. Otherwise the flag becomes "1" together with a map from the no-code storage key
     * to the row ids, or "-1" when no no-code row is present.
     */
    private void putNoCodeFlowPksMapInPageCacheByProcessType(IFormView view, DynamicObjectCollection data, String type) {
        if (view == null || data == null || data.size() == 0) {
            return;
        }
        IPageCache pageCache = view.getPageCache();
        if (data.size() <= 0 || data.size() > WfConfigurationUtil.getMaximumOfPksInPageCache()) {
            return;
        }
        List<String> ids = new ArrayList<>();
        boolean existNoCodeFlowData = false;
        for (DynamicObject d : data) {
            String processType = d.getString(PROCESSTYPE);
            if (ModelType.NoCodeFlow.name().equalsIgnoreCase(processType)) {
                existNoCodeFlowData = true;
                ids.add(String.valueOf(d.getLong("id")));
            }
        }
        if(existNoCodeFlowData && WfUtils.isNotEmptyForCollection(ids)){
            Map<String, List<String>> noCodeFlowPksMap = new HashMap<>(1);
            noCodeFlowPksMap.put(SeparateStorageType.NOCODE.getKey(), ids);
            pageCache.put("listDataSourceFlag", "1");
            pageCache.put("separateStorageKeyPksMapCacheKey", SerializationUtils.toJsonString(noCodeFlowPksMap));
            return;
        } else {
            pageCache.put("listDataSourceFlag", "-1");
        }
    }

    /**
     * Produces summary rows only when the query holds an "id in" condition after the filters are
     * recombined; otherwise the list stays empty. Then only the biz_number and biz_number2 fields
     * get a summary of type 1 fed with each row's BigDecimal value, with precision 8 and trailing
     * zeros stripped.
     */
    protected List<SummaryResult> getListSummaryResults(IListDataProvider listDataProvider, DynamicObjectCollection datas) {
        List<SummaryResult> summaryResults = new ArrayList<>(2);
        boolean isEntryRowSummary = false;
        List<QFilter> qFilters = listDataProvider.getQFilters();
        for (QFilter filter : qFilters) {
            QFilter[] fs = filter.recombine();
            for (QFilter f : fs) {
                if (ID.equalsIgnoreCase(f.getProperty()) && "in".equalsIgnoreCase(f.getCP())) {
                    isEntryRowSummary = true;
                    break;
                }
            }
        }
        if (!isEntryRowSummary) {
            return summaryResults;
        }

        List<ListField> listFields = listDataProvider.getListFields();
        StringBuilder info = new StringBuilder();
        FormatObject formatObject = FormatFactory.getFormat(RequestContext.get().getCurrUserId());
        for (ListField listField : listFields) {
            // 列表字段
            String listFieldKey = listField.getListFieldKey();
            if (!"biz_number".equals(listFieldKey) && !"biz_number2".equals(listFieldKey)) {
                continue;
            }
            info.append(listFieldKey).append(",");
            SummaryResult sr = new SummaryResult();
            sr.setFieldName(listFieldKey);
            sr.setSummary(1);
            NumberPrecision numberPrecision = new NumberPrecision(formatObject);
            numberPrecision.setPrecision(8);
            sr.setNumberPrecision(numberPrecision);
            for (DynamicObject data : datas) {
                sr.addResult(data.getBigDecimal(listFieldKey));
            }
            // 去掉多余的小数位数
            sr.getNumberPrecision().setStripTrailingZeros(true);
            summaryResults.add(sr);
        }
        logger.debug(String.format("getListSummaryResults_%s", info));
        return summaryResults;
    }

    /**
     * 包含自定义任务时禁用查看单据按钮
     *
     * @param taskIds the task ids
     */
    protected void viewBillEnableOrDisable(List<Long> taskIds, List<TaskInfo> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            tasks = getTaskService().getTasksByIdsBatchCmd(taskIds, null);
        }
        this.getView().setEnable(!isCustomTask(tasks), "btnbill");
    }

    /**
     * 判断多表单据打开按钮是否可用
     *
     * @param ids 传入的流程实例id
     * @return 是否可用
     */
    protected boolean isBtnEnable(List<Long> ids) {
        QFilter filter1 = new QFilter(ID, "in", ids);
        QFilter filter2 = new QFilter("source", "!=", "WF");
        return !QueryServiceHelper.exists("wf_myinitiateprocess", new QFilter[]{filter1, filter2});
    }

    /**
     * Restricts the list to rows created by the current user and, when entityNumber is given, to
     * that bill type; these filters become the event's custom filters.
     */
    protected void buildCustomQFilter(SetFilterEvent e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String userId = RequestContext.get().getUserId();
        List<QFilter> customQFilters = new ArrayList<>();
        customQFilters.add(new QFilter("creatorid", "=", Long.valueOf(userId)));
        if (customParams.containsKey(ENTITY_NUMBER)) {
            String billType = (String) customParams.get(ENTITY_NUMBER);
            if (WfUtils.isNotEmpty(billType)) {
                QFilter entityNumberFilter = new QFilter("billtype", "=", billType);
                customQFilters.add(entityNumberFilter);
            }
        }
        e.setCustomQFilters(customQFilters);
    }

    /**
     * 获取列表选择的pkid
     * @param selectedRows
     * @return
     */
    private List<Object> getListSelectedRowsPkId(ListSelectedRowCollection selectedRows) {
        List<Object> pkIds = new ArrayList<>(16);
        for (ListSelectedRow row : selectedRows) {
            pkIds.add(row.getPrimaryKeyValue());
        }
        return pkIds;
    }

    /**
     * 判断所选的数据中哪些匹配上了模板
     * @param matcherPkIds
     * @param sourceSelectedPkIds 列表选择的picker list
     * @return 模板匹配上的picker list
     */
    private List<Object> getSelectedPkIds(Set<Object> matcherPkIds, List<Object> sourceSelectedPkIds) {
        List<Object> pkIdList = new ArrayList<>(sourceSelectedPkIds.size());
        Map<Object, Object> map = new HashMap<>(sourceSelectedPkIds.size());
        if (matcherPkIds != null) {
                for (Object matcherPkId : matcherPkIds) {
                    map.put(matcherPkId,matcherPkId);
                }
        }
        for (Object pkId : sourceSelectedPkIds) {
            Object o = map.get(pkId);
            if (o != null) {
                pkIdList.add(o);
            }
        }
        return pkIdList;
    }

    /**
     * Export is disabled when any of the tasks is a business task.
     */
    protected void exportBtnEnableOrDisable(List<TaskInfo> tasks) {
        getView().setEnable(!isCustomTask(tasks), EXPORTEXCEL);
    }
}
