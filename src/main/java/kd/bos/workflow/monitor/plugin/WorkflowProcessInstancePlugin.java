/*
 * Runs the monitoring list of workflow process instances, limited to audit-flow rows, and narrows
 * it further to the organizations and applications the current administrator may manage. Toolbar
 * clicks pass the selected rows' Long primary keys to ProcessInstancePluginUtil helpers or the
 * workflow services for suspend, reactivate, jump, transfer, force-terminate and the various log
 * and configuration views. Confirmation and dialog results return through confirmCallBack and
 * closedCallBack, which finish the pending action. The page cache is the shared state: it keeps
 * the cached org ids, a pending jump between a failed attempt and its confirmed retry, and the
 * single instance id used by force-terminate. Multi-row force-terminate runs as a background job
 * whose close callback reports per-instance failures.
 */
package kd.bos.workflow.monitor.plugin;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.lang.Lang;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.design.plugin.record.AddressProcedureVo;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.util.ViewFlowchartUtil;
import kd.bos.workflow.engine.pojo.ErrorAbandonProcess;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.monitor.plugin.vo.ErrorAbandonVo;
import kd.bos.workflow.runtime.update.WfAdminDataUpdater;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.data.WorkflowTCDataPlugin;
import kd.bos.workflow.taskcenter.plugin.util.WorkflowTCDataPluginUtil;
import kd.bos.workflow.util.BatchActiveUtils;

/**
 * 流程实例监控插件
 */
public class WorkflowProcessInstancePlugin extends WorkflowTCDataPlugin implements BeforeFilterF7SelectListener {

    public static final String HIDDEN_DEAD_LETTER_JOB_FILTER = "hiddenDeadLetterJobFilter";
    private static final String BTN_TRANSFER = "transfer";

    /**
     * Page-cache key for the id of the single instance being force-terminated; both batchAbandon
     * overloads read it on the one-row path and remove it afterwards. It is an instance field
     * rather than a static constant.
     */
    private String CURRENT_PROCESSINSTANCE_ID = "current_processInstance_id";

    private static final String BAR_ERROR_MESSAGE = "barerrormessage";
    private static final String BAR_REVOKE_SUSPEND = "barrevokesuspend";
    private static final String BAR_SUSPEND = "suspend";
    private static final String BARREFRESH = "barrefresh";
    @SuppressWarnings("unused")
    private static final String REACTIVATION = "reactivation";
    private static final String BAR_SKIP = "skip";
    /**
     * Serves three roles: toolbar item key, confirmation callback id that confirmCallBack matches
     * before running batchAbandon, and the operation key written to the operation log.
     */
    private static final String BAR_FORCETERMINATE = "feiqi";
    private static final String TRANSFERLOG = "transferlog";
    private static final String BTNBILL = "btnbill";
    private static final String CURTASK = "curtask";
    private static final String BAR_PROCESS_SALUTION = "barprocesssalution";

    /**
     * Callback id of the Yes/No confirmation shown when a jump fails with a suspended-instance
     * error code; a Yes answer leads to skipSuspend.
     */
    private static final String JUMPSUSPEND = "jumpSuspend";
    //定义值
    private static final String CURSELPROCESSINSTANCEID = "CURSELPROCESSINSTANCEID";
    private static final String DESTNODEID = "DESTNODEID";
    private static final String SRCID = "SRCID";
    /** 动态修改流程参与人 */
    private static final String DYNAMIC_UPDATE_PROCINST = "updateprocinst";
    private static final String BAR_OPERATELOG = "baroperatelog";
    /** 参与人解析日志 */
    private static final String PARTICIPANT_PARSELOG = "participantparselog";
    /** 领任务参与人解析寻址日志 */
    private static final String BAR_ADDRESS_PROCEDURE = "addressprocedure";
    /**
     * Close-callback action id of the background force-terminate job started by dispatch;
     * closedCallBack sends its result to taskCallBack and then refreshes the list.
     */
    private static final String CALLBACK_TASK = "taskcloseback";
    /**
     * Close-callback action id that closedCallBack matches to hand a batch reactivation result to
     * revokeSuspendTaskCallBack.
     */
    private static final String REVOKE_SUSPEND_CALLBACK_TASK = "revokeSuspendCallbackTask";
    /** 条件解析过程*/
    public static final String BAR_CONDPARSEPROCEDURE = "condparseprocedure";
    /** 单据编号/业务键*/
    public static final String BILLNO_OR_BUSINESSKEY = "billnoorbusinesskey";
    public static final String ENTITY_NUMBER = "entitynumber";
    public static final String BILL_NO = "billno";
    
    /**
     * Key both for the reason map returned by the jump dialog and for its JSON copy in the page
     * cache, which skipSuspend deserializes for the retry.
     */
    private static final String REASON = "reason";
    /**
     * Callback id of the admin-data update prompt raised in afterCreateNewData; confirmCallBack
     * opens the admin user list for it.
     */
    private static final String CALLBACK_SHOWUPDATEPAGECONFIRM = "callBack_showUpdatePageConfirm";

    @Override
    public void initialize() {
        // The parent is initialized first so the list control and filter container already exist
        // when they are looked up below.
        super.initialize();
        BillList list = (BillList) this.getView().getControl("billlistap");
        // This base filter applies to every load of the list, independently of the filters the
        // user picks; setFilter adds organization and application limits on top of it.
        QFilter filter = new QFilter("scope", "=", "1").and("processtype", "=", ModelType.AuditFlow.name());
        list.setFilter(filter);

        FilterContainer filterContainer = this.getControl("filtercontainerap");
        // Registering this plugin means beforeF7Select runs whenever a filter field opens its
        // selection dialog, so org pickers only offer organizations the user may manage.
        filterContainer.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent evt) {
        // An empty or missing jurisdiction list adds no restriction, so the picker then shows
        // every organization.
        List<Long> orgIds = getJurisdictionalOrgIds();
        if (WfUtils.isNotEmptyForCollection(orgIds)) {
            evt.getCustomQFilters().add(new QFilter("id", "in", orgIds));
        }
    }

    // 获取当前登陆人信息所在部门可管理的子级部门
    @SuppressWarnings("unchecked")
    private List<Long> getJurisdictionalOrgIds() {
        // The first call per page asks the admin-level manager for orgs the user manages on
        // wf_execution in list-view scope and caches them as a comma-joined string; later calls
        // from setFilter or beforeF7Select parse that string instead of querying again.
        List<Long> ret = null;
        Object cacheValue = this.getView().getPageCache().get("jurisdictionalOrgIds");
        if (null != cacheValue) {
            ret = (List) WfUtils.stringToCollection(cacheValue.toString(), ",");
        } else {
            ret = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalOrgByEntity("wf_execution",
                WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
            this.getView().getPageCache().put("jurisdictionalOrgIds", WfUtils.listToString(ret, ","));
        }
        return ret;
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // The parent's filters are applied first; the org and application limits below are only
        // added when data filtering is switched on in the workflow configuration.
        super.setFilter(e);
        // 判断是否有对组织有数据管理权限
        if (WfConfigurationUtil.needFilterData()) {
            List<Long> orgIds = getJurisdictionalOrgIds();
            boolean hasOrgField = false;
            List<QFilter> qFilters = e.getQFilters();
            // Each user filter is offered to WfDataAdminUtils.orgFilter with the allowed org ids;
            // the loop stops at the first filter reported as already covering orgunit.id.
            if (WfUtils.isNotEmptyForCollection(qFilters)) {
                for (QFilter q : qFilters) {
                    hasOrgField = WfDataAdminUtils.orgFilter("orgunit.id", q, orgIds);
                    if (hasOrgField) {
                        break;
                    }
                }
            }
            // 在decfaultfilter通过的前提下，不再去覆盖orgFilter
            if (WfUtils.isNotEmptyForCollection(orgIds) && !hasOrgField) {
                e.getQFilters().add(new QFilter("orgunit", "in", orgIds));
            }
            // 如果有管理业务应用数据范围的权限需求，应设置应用范围
            List<QFilter> appFilters =
                AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalAppFilter("wf_execution");
            if (WfUtils.isNotEmptyForCollection(appFilters)) {
                e.getCustomQFilters().addAll(appFilters);
            }
        }

    }

    /**
     * 列表按钮的点击事件 监听
     *
     */
    @SuppressWarnings("unchecked")
    @Override
    public void itemClick(ItemClickEvent evt) {
        // Every toolbar action is blocked while the workflow service is not available; nothing
        // below runs in that case.
        if (!DesignerPluginUtil.checkWorkflowInService(this.getView())) {
            return;
        }
        String key = evt.getItemKey();
        // The selection is read once here and shared by all branches that take rows; some branches
        // read it again themselves.
        ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
        switch (key) {
            case BARREFRESH:
                // 刷新
                refresh();
                break;
            case BAR_ERROR_MESSAGE:
                // 任务列表,查看错误消息
                openErrorMSGList(rows);
                break;
            case BAR_SUSPEND:
                suspend(rows);
                break;
            case BAR_REVOKE_SUSPEND:
                revokeSuspend(rows);
                break;
            case BTN_TRANSFER:
                transfer();
                break;
            case BAR_SKIP:
                // 跳转
                skip(rows);
                break;
            case BAR_FORCETERMINATE:
                // 强制终止
                abandon();
                break;
            case TRANSFERLOG:
                // 委托接管记录
                showTransferLog(rows);
                break;
            case BTNBILL:
                // Opening the bill requires a specific permission item on the current permission
                // entity for the logged-in user; without it a tip is shown and nothing opens.
                if (PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), getPermissionAppId(), getPermissionEntity(), "47150e89000000ac") == false) {
                    this.getView().showTipNotification(ResManager.loadKDString("您没有查询的权限。", "WorkflowTCDataPlugin_30", "bos-wf-formplugin", new Object[0]));
                    return;
                }
                showBill("toApply");
                break;
            case DYNAMIC_UPDATE_PROCINST: // 动态更新流程参与人
                updateProcInst(rows);
                break;
            case CURTASK:
                viewCurrentTask(rows);
                break;
            case BAR_PROCESS_SALUTION:
                showProcessConfiguration(rows);
                break;
            case BAR_OPERATELOG:
                if (PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), getPermissionAppId(), getPermissionEntity(),
                    "47150e89000000ac") == false) {
                    this.getView().showTipNotification(
                        ResManager.loadKDString("您没有“操作日志”的查询权限。", "WorkflowTCDataPlugin_31", "bos-wf-formplugin", new Object[0]));
                    return;
                }
                // The target form id is placed in the page cache before queryAllApprovalRecord
                // runs, so it is already present during that call.
                this.getView().getPageCache().put("openFormId", "wf_operationlog");
                // 参考传递的参数 从前台传递的参数来获取.
                queryAllApprovalRecord(rows);
                break;
            case PARTICIPANT_PARSELOG:
                // The participant parse log needs exactly one row; zero or several rows show the
                // multi-row tip with the actual count.
                if (rows.size() != 1) {
                    StandardTips.view(this.getView()).selectMultiRow(rows.size());
                    return;
                }
                Long primaryKeyValue = (Long) rows.get(0).getPrimaryKeyValue();
                ProcessInstancePluginUtil.viewParticipantparseLogList(this.getView(), Collections.singletonList(primaryKeyValue));
                break;
            case BAR_ADDRESS_PROCEDURE:
                showAddressProcedureLog(rows);
                break;
            case BAR_CONDPARSEPROCEDURE:
                showCondParseLog(rows);
                break;
            default:
                break;
        }
    }

    /**
     * 查看流程配置信息
     * 
     * @param rows 选定行对象
     */
    private void showProcessConfiguration(ListSelectedRowCollection rows) {
        String entityNumber = this.getPermissionEntity();
        String appId = getPermissionAppId();
        // Permission is checked before the row count, and a denial is also written to the
        // operation log under the barprocesssalution key.
        if (PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), appId, "wf_processdefinition", "/8M2NEU9PFQV") == false) {
            this.getView().showTipNotification(
                ResManager.loadKDString("您没有“流程配置”的查看权限。", "WorkflowProcessInstancePlugin_1", "bos-wf-formplugin", new Object[0]));
            WfUtils.addOpLogByAppId(appId, entityNumber, "barprocesssalution",
                new MultiLangEnumBridge("查看流程配置", "WorkflowProcessInstancePlugin_57", "bos-wf-formplugin"),
                new MultiLangEnumBridge("您没有“流程管理”的“流程动态方案配置”权限。", "ProcessInstancePluginUtil_40", "bos-wf-formplugin"));
            return;
        }
        // Exactly one row is required; the primary key is read from a fresh selection fetched from
        // the list view.
        if (1 != rows.size()) {
            StandardTips.view(this.getView()).selectMultiRow(rows.size());
            return;
        }
        ListSelectedRowCollection selectedRows = ((ListView) this.getView()).getSelectedRows();
        Object pkIdObject = selectedRows.get(0).getPrimaryKeyValue();
        Long pkId = (Long) pkIdObject;
        ProcessInstancePluginUtil.showProcessConfiguration(this.getView(), pkId);
    }

    private void viewCurrentTask(ListSelectedRowCollection list) {
        // Selected rows hold execution ids; each is resolved to its process instance id through
        // the runtime service, and rows with no runtime instance are skipped.
        List<Long> procInstIds = new ArrayList<>();
        if (list != null && list.size() > 0) {
            WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
            for (ListSelectedRow listSelectedRow : list) {
                Long excutionId = (Long)listSelectedRow.getPrimaryKeyValue();
                ExecutionEntity excutionEntity = wfService.getRuntimeService().getProcessInstance(excutionId);
                if (excutionEntity != null) {
                    procInstIds.add(excutionEntity.getProcessInstanceId());
                }
            }
            // Only when rows were selected but none resolved is the refresh tip shown; with no
            // selection the helper is still called with an empty list.
            if (WfUtils.isEmptyForCollection(procInstIds)) {
                this.getView().showTipNotification(ResManager.loadKDString("数据不存在，请刷新后重试。", "WorkflowProcessInstancePlugin_70", "bos-wf-engine", new Object[0]));
                return;
            }
        }
        ProcessInstancePluginUtil.viewCurrentTask((FormView)this.getView(), procInstIds);
    }

    private void updateProcInst(ListSelectedRowCollection rows) {
        // All selected primary keys are passed on in selection order; row-count rules, if any, are
        // left to the helper.
        List<Long> procInstIds = new ArrayList<>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            procInstIds.add((Long)rows.get(i).getPrimaryKeyValue());
        }
        ProcessInstancePluginUtil.updateProcInst((FormView)this.getView(), procInstIds);
    }

    private void showTransferLog(ListSelectedRowCollection rows) {
        // Collects every selected primary key and hands the list to the helper that shows the
        // transfer records.
        List<Long> list = new ArrayList<>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            list.add((Long)rows.get(i).getPrimaryKeyValue());
        }

        ProcessInstancePluginUtil.showTransferLog((FormView)this.getView(), list);
    }

    /**
     * 查看领任务的寻址过程
     * @param rows
     */
    private void showAddressProcedureLog(ListSelectedRowCollection rows) {
        StandardTips view = StandardTips.view(this.getView());

        // Exactly one row is required: no selection shows the not-selected tip, several rows show
        // the multi-row tip.
        if (rows == null || rows.isEmpty()) {
            view.notSelectRow();
            return;
        }

        if (rows.size() > 1) {
            view.selectMultiRow(rows.size());
            return;
        }

        Long id = (Long)rows.get(0).getPrimaryKeyValue();

        // The runtime instance is tried first; only if it no longer exists is the historic
        // instance consulted, so finished instances still resolve.
        ExecutionEntity processInstance = getRuntimeService().getProcessInstance(id);

        String billNoOrBussinessKey = "";
        String entityNumber = "";
        if (processInstance == null) {
            HistoricProcessInstanceEntity historicProcessInstance = getHistoryService().getHistoricProcessInstance(id);
            if (historicProcessInstance != null) {
                // The bill number is preferred; an empty bill number falls back to the business
                // key. If neither the runtime nor the historic instance exists, both lookup values
                // stay empty strings.
                if (StringUtils.isNotEmpty(historicProcessInstance.getBillNo())) {
                    billNoOrBussinessKey = historicProcessInstance.getBillNo();
                } else {
                    billNoOrBussinessKey = historicProcessInstance.getBusinessKey();
                }
                entityNumber = historicProcessInstance.getEntitynumber();
            }
        } else {
            if (StringUtils.isNotEmpty(processInstance.getBillNo())) {
                billNoOrBussinessKey = processInstance.getBillNo();
            } else {
                billNoOrBussinessKey = processInstance.getBusinessKey();
            }
            entityNumber = processInstance.getEntityNumber();
        }
        // Parse-log entities found for the entity and bill or business key are converted one by
        // one into view objects before being shown.
        List<RuntimeParseLogEntity> result = getRuntimeService().findAddressParseLog(entityNumber, billNoOrBussinessKey);
        List<AddressProcedureVo> collect = result.stream().map(AddressProcedureVo::fromEntity).collect(Collectors.toList());
        toAddressProcedureView(collect,entityNumber,billNoOrBussinessKey);
    }

    private void toAddressProcedureView(List<AddressProcedureVo> vos,String entityNumber, String billNo) {
        // Opens the address-procedure form in a new main tab; the view objects travel as one JSON
        // string in the vo parameter, next to the entity number and bill key.
        FormShowParameter param = new FormShowParameter();
        param.setFormId("wf_log_addressprocedure");
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.setCustomParam("vo", SerializationUtils.toJsonString(vos));
        param.setCustomParam(ENTITY_NUMBER, entityNumber);
        param.setCustomParam("billno", billNo);
        String caption = ResManager.loadKDString("流程寻址过程", "WorkflowProcessInstancePlugin_60", "bos-wf-formplugin", new Object[0]);
        param.setCaption(caption);
        this.getView().showForm(param);
    }

    /**
     * 展示流程条件解析过程
     * 
     * @param rows 选定行对象
     */
    public void showCondParseLog(ListSelectedRowCollection rows) {
        // Same single-row rule and runtime-then-history lookup as the address procedure view; only
        // the bill or business key and entity number are passed on.
        StandardTips tips = StandardTips.view(this.getView());
        if (rows == null || rows.isEmpty()) {
            tips.notSelectRow();
            return;
        }

        if (rows.size() > 1) {
            tips.selectMultiRow(rows.size());
            return;
        }

        Long id = (Long)rows.get(0).getPrimaryKeyValue();
        String businessKey = "";
        String entityNumber = "";
        String billNo = "";
        ExecutionEntity processInstance = getRuntimeService().getProcessInstance(id);
        if (processInstance == null) {
            HistoricProcessInstanceEntity historicProcessInstance = getHistoryService().getHistoricProcessInstance(id);
            if (historicProcessInstance != null) {
                businessKey = historicProcessInstance.getBusinessKey();
                entityNumber = historicProcessInstance.getEntitynumber();
                billNo = historicProcessInstance.getBillNo();
            }
        } else {
            businessKey = processInstance.getBusinessKey();
            entityNumber = processInstance.getEntityNumber();
            billNo = processInstance.getBillNo();
        }

        String billNoOrBusinessKey;
        // Example: bill number empty and business key 42 gives 42; bill number B-1 gives B-1
        // whatever the business key is.
        if((StringUtils.isEmpty(billNo))){
            billNoOrBusinessKey = businessKey;
        }else{
            billNoOrBusinessKey = billNo;
        }
        toConditionParseProcedureView(entityNumber, billNoOrBusinessKey);
    }

    public void toConditionParseProcedureView(String entityNumber, String billNoOrBusinessKey) {
        // Opens the condition-parse form in a new main tab with the entity number and the chosen
        // key as custom parameters.
        FormShowParameter param = new FormShowParameter();
        param.setFormId("wf_condparseprocedure");
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.setCustomParam(ENTITY_NUMBER, entityNumber);
        param.setCustomParam(BILLNO_OR_BUSINESSKEY, billNoOrBusinessKey);
        this.getView().showForm(param);
    }

    @SuppressWarnings({"unchecked", "unused"})
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // The parent handles its own callbacks first; this plugin acts only on a Yes answer, and
        // any other answer leaves the pending action undone.
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            switch (callBackId) {
                case BAR_FORCETERMINATE:
                    // Permission to force-terminate is checked again at confirmation time, so the
                    // selection is only acted on if the user still holds it.
                    if (PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), getPermissionAppId(), getPermissionEntity(),
                        "/8M3RG6213GO") == false) {
                        this.getView().showTipNotification(ResManager.loadKDString("您没有“强制终止流程”的权限。", "WorkflowProcessInstancePlugin_10", "bos-wf-formplugin", new Object[0]));
                        return;
                    }
                    //强制终止调用
                    ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
                    batchAbandon(rows);
                    // Only the one-row path refreshes here; the multi-row path runs as a
                    // background job whose close callback refreshes the list.
                    if (rows.size() == 1) {
                        refresh();
                    }
                    break;
                case JUMPSUSPEND:
                    // 挂起实例,需要再走一次跳转命令
                    skipSuspend();
                    break;
                case BAR_SUSPEND:
                    confirmSuspend();
                    break;
                case CALLBACK_SHOWUPDATEPAGECONFIRM:
                    openWfAdmin();
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressWarnings("unused")
    private void abandonConfirm() {
        String id = this.getPageCache().get(CURRENT_PROCESSINSTANCE_ID);
        ProcessInstancePluginUtil.realAbandon(this.getView(), id);
    }

    /**
     * 跳转执挂起
     * ShowConfirm的回调方法
     */
    private void skipSuspend() {
        try {
            // The pending jump was stored by closedCallBack before its first attempt; a missing
            // instance id makes Long.valueOf throw, and the finally block still clears the keys.
            Long pk = Long.valueOf(this.getPageCache().get(CURSELPROCESSINSTANCEID));
            String destId = this.getPageCache().get(DESTNODEID);
            String srcId = this.getPageCache().get(SRCID);
            String reason = this.getPageCache().get(REASON);
            // The reason was cached as JSON; it is turned back into a map and then into a
            // LocaleString for the service call.
            Map<String, String> reasonMap = SerializationUtils.fromJsonString(reason, Map.class);
            WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
            // The same jump is repeated, but with the third argument set to true, unlike the first
            // attempt in closedCallBack which passes false.
            wfService.getManagementService().jumpToNode(pk, destId, true, srcId, LocaleString.fromMap(reasonMap));

            WfUtils.addOpLogByAppId(getPermissionAppId(), getPermissionEntity(), BAR_SKIP,
                new MultiLangEnumBridge("跳转", "JumpToNodeCmd_4", "bos-wf-engine"),
                new MultiLangEnumBridge("流程实例Id[%1$s]%2$s", "JumpToNodeCmd_5", "bos-wf-engine"), pk, destId);

            ((IListView)this.getView()).clearSelection();
            this.getView().showSuccessNotification(ResManager.loadKDString("跳转成功。", "WorkflowProcessInstancePlugin_18", "bos-wf-formplugin", new Object[0]),
                3000);
            refresh();
        } finally {
            this.getPageCache().remove(CURSELPROCESSINSTANCEID);
            this.getPageCache().remove(DESTNODEID);
        }
    }

    @SuppressWarnings("unchecked")
    private void confirmSuspend() {
        // Runs after the user confirms suspension; permission is checked at this point and all
        // selected rows are suspended together with the flag set to true.
        if (PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), getPermissionAppId(), getPermissionEntity(),
            "0YS1GTBP53D6") == false) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有“挂起”的权限。", "WorkflowProcessInstancePlugin_46", "bos-wf-formplugin", new Object[0]));
            return;
        }
        ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
        List<Long> pkValues = new ArrayList<>(rows.size());
        for (ListSelectedRow row : rows) {
            pkValues.add((Long)row.getPrimaryKeyValue());
        }
        ProcessInstancePluginUtil.confirmSuspend(this.getView(), pkValues, true, this);
    }

    @SuppressWarnings("unchecked")
    private void skip(ListSelectedRowCollection rows) {
        // Only collects the selected keys for the helper; the target chosen in the wf_skipnode
        // form is handled in closedCallBack, which needs exactly one selected row.
        List<Long> procInstIds = new ArrayList<>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            procInstIds.add((Long)rows.get(i).getPrimaryKeyValue());
        }
        ProcessInstancePluginUtil.skip((FormView)this.getView(), procInstIds, this);
    }

    /**
     * 任务列表,查看错误消息
     * 
     * @param rows 选定行对象
     */
    private void openErrorMSGList(ListSelectedRowCollection rows) {
        // Passes every selected primary key, in selection order, to the helper that shows error
        // messages for those instances.
        List<Long> list = new ArrayList<>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            list.add((Long)rows.get(i).getPrimaryKeyValue());
        }

        ProcessInstancePluginUtil.openErrorMSGList(list, this.getView());
    }

    @SuppressWarnings("unchecked")
    private void suspend(ListSelectedRowCollection rows) {
        // Gathers the selected keys for the helper that asks for suspension; the confirmed
        // suspension itself runs in confirmSuspend.
        List<Long> pkValues = new ArrayList<>(rows.size());
        for (ListSelectedRow row : rows) {
            pkValues.add((Long)row.getPrimaryKeyValue());
        }

        ProcessInstancePluginUtil.suspend(this.getView(), pkValues);
    }

    private void revokeSuspend(ListSelectedRowCollection rows) {
        String entityNumber = this.getPermissionEntity();
        String appId = getPermissionAppId();
        // Permission is checked before the selection, and a denial is also recorded in the
        // operation log under the revoke-suspend key.
        if (PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), appId, entityNumber, "/8M3MNJNJZE5") == false) {
            this.getView().showTipNotification(
                (ResManager.loadKDString("您没有激活流程的权限。", "ProcessInstancePluginUtil_54", "bos-wf-formplugin", new Object[0])));
            WfUtils.addOpLogByAppId(appId, entityNumber, BAR_REVOKE_SUSPEND,
                new MultiLangEnumBridge("撤销挂起", "WorkflowProcessInstancePlugin_36", "bos-wf-formplugin"),
                new MultiLangEnumBridge("您没有“撤销挂起”的权限。", "ProcessInstancePluginUtil_36", "bos-wf-formplugin"));
            return;
        }
        if (rows == null || rows.isEmpty()) {
            this.getView().showTipNotification(WFMultiLangConstants.getNoDataSelectedTip());
            return;
        }
        List<Long> pkValue = new ArrayList<>(rows.size());
        for (ListSelectedRow row : rows) {
            pkValue.add((Long)row.getPrimaryKeyValue());
        }
        // Up to 10 instances are reactivated directly; from 11 upward the batch helper is used,
        // whose result comes back through REVOKE_SUSPEND_CALLBACK_TASK. Example: 10 rows go
        // direct, 11 rows go batch.
        if (pkValue.size() <= 10) {
            ProcessInstancePluginUtil.revokeSuspend(this.getView(), pkValue);
        } else {
            ProcessInstancePluginUtil.batchRevokeSuspend(this.getView(), pkValue, this);
        }
    }

    /**
     * 转办，弹出转办的页面进行转办
     *
     */
    private void transfer() {
        // Transfer needs its own permission item; the tip names the configured transfer label
        // through String.format.
        if (PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), getPermissionAppId(), getPermissionEntity(),
            "/AGOO46A0IE8") == false) {
            this.getView().showTipNotification(String.format(
                ResManager.loadKDString("您没有“%s”任务的权限。", "WorkflowProcessInstancePlugin_39", "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getTransferName()));
            return;
        }
        ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
        // Exactly one row is required; a null selection is counted as 0 so the tip still receives
        // a number.
        if (rows == null || rows.size() != 1) {
            Integer integer = Optional.ofNullable(rows).map(ArrayList::size).orElseGet(() -> 0);
            StandardTips.view(this.getView()).selectMultiRow(integer);
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("wf_transfertask");
        parameter.setCustomParam("processInstanceId", rows.get(0).getPrimaryKeyValue());
        // The close callback uses the form id as its action id, which closedCallBack matches to
        // show any string the transfer form returns as a tip.
        parameter.setCloseCallBack(new CloseCallBack(this, parameter.getFormId()));
        this.getView().showForm(parameter);
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        if (!DesignerPluginUtil.checkWorkflowInService(this.getView())) {
            return;
        }
        // After the parent's handling the button states are updated, and the event is then
        // cancelled so the double click goes no further.
        super.listRowDoubleClick(evt);
        respondListRowClick();
        evt.setCancel(true);
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        // A single click only updates which toolbar buttons are enabled.
        if (!DesignerPluginUtil.checkWorkflowInService(this.getView())) {
            return;
        }
        respondListRowClick();
    }

    private void respondListRowClick() {
        // Button availability depends both on the whole selection and on the one row that counts
        // as current, see getFocusRowPKID.
        ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
        // 获取焦点所在行的PK，此行的有效ID是其自己的ID； 如果只选中一行，那么有效的ID是选中的行ID；如果选中多行， 那么有效的ID是焦点所在的那行
        Long pkid = getFocusRowPKID();
        FormView formView = (FormView)this.getView();
        List<Long> executionIds = new ArrayList<>();
        for (ListSelectedRow s : rows) {
            executionIds.add((Long)s.getPrimaryKeyValue());
        }
        ProcessInstancePluginUtil.buttonAvailable(executionIds, pkid, formView, rows.size());
        controlEnableAbanBtns(executionIds);
    }

    private void controlEnableAbanBtns(List<Long> executionIds) {
        // One row: a BizFlow instance enables abandonbill and disables skip, any other type the
        // reverse. Two or more rows: both disabled. No row: both enabled.
        if (executionIds.size() == 1) {
            String workFlowType = ViewFlowchartUtil.getWorkFlowType(executionIds.get(0));
            if (ProcessType.BizFlow.name().equals(workFlowType)) {
                this.getView().setEnable(Boolean.TRUE, new String[] {"abandonbill"});
                this.getView().setEnable(Boolean.FALSE, new String[] {"skip"});
            } else {
                this.getView().setEnable(Boolean.FALSE, new String[] {"abandonbill"});
                this.getView().setEnable(Boolean.TRUE, new String[] {"skip"});
            }
        } else if (executionIds.size() >= 2) {
            this.getView().setEnable(Boolean.FALSE, new String[] {"abandonbill"});
            this.getView().setEnable(Boolean.FALSE, new String[] {"skip"});
        } else {
            this.getView().setEnable(Boolean.TRUE, new String[] {"abandonbill"});
            this.getView().setEnable(Boolean.TRUE, new String[] {"skip"});
        }
    }

    // 获取焦点所在行的有效PKID
    private Long getFocusRowPKID() {
        // Defaults to 0, which is returned when a single selected key is not a Long or when the
        // focused row is not among the selected rows.
        Long pkValue = 0L;
        ListSelectedRowCollection selectedRows = ((IListView)this.getView()).getSelectedRows();

        if (selectedRows.size() == 1) {
            // 如果仅选中一行
            Object obj = selectedRows.get(0).getPrimaryKeyValue();
            if (obj instanceof Long) {
                pkValue = (Long)obj;
            }
        } else {
            // 先获取焦点所在行
            int rowInd = ((ListView)this.getView()).getFocusRow();
            // 选中了多行，甚至全选，取焦点所在行（如果没有，返回0）
            for (ListSelectedRow row : selectedRows) {
                if (rowInd == row.getRowKey()) {
                    pkValue = (Long)row.getPrimaryKeyValue();
                    break;
                }
            }
        }

        return pkValue;
    }

    /**
     * 弹出表单的回调方法
     */
    @SuppressWarnings("unchecked")
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Dialog results are routed by the action id of the form that closed; the parent handles
        // its callbacks first.
        super.closedCallBack(e);
        Object returnData = e.getReturnData();

        if ("wf_transfertask".equalsIgnoreCase(e.getActionId()) && returnData instanceof String) {
            this.getView().showTipNotification((String)returnData);
        } else if ("wf_skipnode".equalsIgnoreCase(e.getActionId()) && returnData instanceof Map) {
            // A null or empty map means the jump dialog closed without a target, and the jump also
            // needs exactly one selected row.
            Map<String, Object> ret = (Map<String, Object>)returnData;
            if (ret == null || ret.isEmpty()) {
                return;
            }
            ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
            if (rows == null || rows.size() != 1) {
                return;
            }

            Long pk = (Long)rows.get(0).getPrimaryKeyValue();
            String destId = (String)ret.get("id");
            String srcId = (String)ret.get("srcId");
            Map<String, String> reason = (Map<String, String>)ret.get(REASON);
            WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
            try {
                // The pending jump is stored before trying it, so that if the instance turns out
                // to be suspended the confirmed retry in skipSuspend can read the same values.
                this.getPageCache().put(CURSELPROCESSINSTANCEID, String.valueOf(pk));
                this.getPageCache().put(DESTNODEID, destId);
                this.getPageCache().put(SRCID, srcId);
                this.getPageCache().put(REASON, SerializationUtils.toJsonString(reason));
                wfService.getManagementService().jumpToNode(pk, destId, false, srcId, LocaleString.fromMap(reason));
                // BOS记录日志
                WfUtils.addOpLogByAppId(getPermissionAppId(), getPermissionEntity(), BAR_SKIP,
                    new MultiLangEnumBridge("跳转", "JumpToNodeCmd_4", "bos-wf-engine"),
                    new MultiLangEnumBridge("流程实例Id[%1$s]%2$s", "JumpToNodeCmd_5", "bos-wf-engine"), pk, destId);
                ((IListView)this.getView()).clearSelection();
                this.getView().showSuccessNotification(
                    ResManager.loadKDString("跳转成功。", "WorkflowProcessInstancePlugin_18", "bos-wf-formplugin", new Object[0]), 3000);
                refresh();
                // On success the pending jump keys are cleared after the list refresh.
                this.getPageCache().remove(CURSELPROCESSINSTANCEID);
                this.getPageCache().remove(DESTNODEID);
                this.getPageCache().remove(SRCID);
            } catch (Exception e1) {
                if (e1 instanceof KDException) {
                    ErrorCode code = ((KDException)e1).getErrorCode();
                    if (code != null) {
                        // Both suspended-instance error codes turn the failure into a Yes/No
                        // confirmation and keep the cached jump for skipSuspend; other coded
                        // errors show the reason and clear the instance and target keys.
                        if (WFErrorCode.processSuspendSimple().equals(code) || WFErrorCode.processSuspend().equals(code)) {
                            this.getView().showConfirm(e1.getMessage(), MessageBoxOptions.YesNo, new ConfirmCallBackListener(JUMPSUSPEND));
                            return;
                        } else {
                            this.getView().showErrorNotification(String.format(
                                ResManager.loadKDString("跳转失败，原因：%s。", "WorkflowProcessInstancePlugin_40", "bos-wf-formplugin", new Object[0]), e1.getMessage()));
                            this.getPageCache().remove(CURSELPROCESSINSTANCEID);
                            this.getPageCache().remove(DESTNODEID);
                        }
                    }
                } else {
                    // Exceptions other than KDException show the same failure message and clear
                    // the same two keys.
                    this.getView().showErrorNotification(String.format(
                        ResManager.loadKDString("跳转失败，原因：%s。", "WorkflowProcessInstancePlugin_40", "bos-wf-formplugin", new Object[0]), e1.getMessage()));
                    this.getPageCache().remove(CURSELPROCESSINSTANCEID);
                    this.getPageCache().remove(DESTNODEID);
                }
            }
        } else if ("wf_abandon".equalsIgnoreCase(e.getActionId()) && returnData != null) {
            // Any non-null result from the abandon form counts as success and reloads the list.
            this.getView().showSuccessNotification(WFMultiLangConstants.getAbandonCauseSuccess());
            refresh();
        } else if ("wf_adminabandon_option".equals(e.getActionId())) {
            // The admin abandon options dialog returns its choices in returnData; one row is
            // finished directly and several rows go to a background job.
            ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
            batchAbandon(returnData, rows);
            if (rows.size() == 1) {
                refresh();
            }
        } else if (CALLBACK_TASK.equals(e.getActionId())) {
            taskCallBack(returnData);
            refresh();
        } else if (StringUtils.equals(REVOKE_SUSPEND_CALLBACK_TASK, e.getActionId())) {
            revokeSuspendTaskCallBack(returnData);
            refresh();
        }
    }

    /**
     * 管理员强制终止2
     * @param returnData
     * @param rows
     */
    @SuppressWarnings("unchecked")
    public void batchAbandon(Object returnData, ListSelectedRowCollection rows) {
        // With one row the id comes from the page cache key, not from the row itself; the helper
        // receives the dialog choices and the key is cleared afterwards.
        if (rows.size() == 1) {
            String id = this.getPageCache().get(CURRENT_PROCESSINSTANCE_ID);
            ProcessInstancePluginUtil.adminAbandonOpionCallback(this.getView(), id, returnData);
            this.getPageCache().remove(CURRENT_PROCESSINSTANCE_ID);
            refresh();
        } else {
            // On the multi-row path a null or non-map result is ignored without a message.
            if (returnData == null) {
                return;
            }
            if (!(returnData instanceof Map)) {
                return;
            }
            List<Long> ids =
                rows.stream().map(item -> (Long)item.getPrimaryKeyValue()).collect(Collectors.toList());

            Map<String, Object> dataMap = (Map<String, Object>)returnData;
            LocaleString msg = null;
            // A map under abandonMessage becomes the termination message; otherwise the message
            // stays null.
            if (dataMap.get("abandonMessage") instanceof Map) {
                msg = new LocaleString();
                msg.putAll((Map<? extends String, ? extends String>)dataMap.get("abandonMessage"));
            }
            // Only an actual Boolean true terminates the main process; a missing key or any other
            // value counts as false.
            boolean abandonMainProcess = Boolean.TRUE.equals(dataMap.get("abandonMainProcess"));
            dispatch(ids, msg, abandonMainProcess);
            WfUtils.addOpLogByAppId(getPermissionAppId(), getPermissionEntity(), BAR_FORCETERMINATE,
                new MultiLangEnumBridge("强制终止流程", "AbandonProcessCmd_4", "bos-wf-engine"), null,
                String.format("proInstanceId:[%s]", ids.toString()));
            // These cache keys are cleared only after dispatch, which reads
            // procInstIdsWithSubProcTag while building the job parameters.
            getView().getPageCache().remove("processInstanceIds");
            getView().getPageCache().remove("procInstIdsWithSubProcTag");
        }
    }

    /**
     * Confirmation path without an options dialog: one row uses the cached id, several rows start
     * the background job with an empty message and without terminating main processes.
     */
    public void batchAbandon(ListSelectedRowCollection rows) {
        if (rows.size() == 1) {
            String id = this.getPageCache().get(CURRENT_PROCESSINSTANCE_ID);
            ProcessInstancePluginUtil.realAbandon(this.getView(), id);
            this.getPageCache().remove(CURRENT_PROCESSINSTANCE_ID);
        } else {
            List<Long> ids =
                rows.stream().map(item -> (Long)item.getPrimaryKeyValue()).collect(Collectors.toList());

            dispatch(ids, new LocaleString(), Boolean.FALSE);
            WfUtils.addOpLogByAppId(getPermissionAppId(), getPermissionEntity(), BAR_FORCETERMINATE,
                new MultiLangEnumBridge("强制终止流程", "AbandonProcessCmd_4", "bos-wf-engine"), null,
                String.format("proInstanceId:[%s]", ids.toString()));
        }
    }

    private void draw(ErrorAbandonVo res) {
        // No failures means a success tip; otherwise the whole result is serialized to JSON and
        // shown in a modal failure list.
        List<ErrorAbandonProcess> errorAbandonProcesses = res.getErrorAbandonProcesses();
        if (errorAbandonProcesses == null || errorAbandonProcesses.isEmpty()) {
            String sussess = ResManager.loadKDString("强制终止成功。", "WorkflowTCDataPlugin_50", "bos-wf-formplugin", new Object[0]);
            this.getView().showSuccessNotification(sussess);
            return;
        }
        FormShowParameter param = new FormShowParameter();
        param.setFormId("wf_errorabondontips");
        param.setCustomParam("errorAbandonVo", SerializationUtils.toJsonString(res));
        param.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(param);
    }

    @SuppressWarnings("unchecked")
    private void taskCallBack(Object returnData) {
        // Each missing piece along the way (result map, taskinfo entry, task data) ends the
        // callback silently with nothing shown.
        if (returnData == null) {
            return;
        }
        if (!(returnData instanceof Map)) {
            return;
        }
        Map<String, Object> map = (Map<String, Object>)returnData;
        if (!map.containsKey("taskinfo")) {
            return;
        }
        String taskInfoStr = (String)map.get("taskinfo");
        if (StringUtils.isBlank(taskInfoStr)) {
            return;
        }
        // The job's task info arrives as a JSON string; its data field carries the JSON form of
        // the ErrorAbandonVo.
        TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
        String data = taskInfo.getData();
        if (StringUtils.isBlank(data)) {
            return;
        }
        ObjectMapper JSON = new ObjectMapper();
        ErrorAbandonVo res;
        try {
            // A parse failure is logged as a warning and nothing is shown to the user.
            res = JSON.readValue(data, ErrorAbandonVo.class);
        } catch (JsonProcessingException e) {
            logger.warn("ErrorAbandonVo反序列化失败：" + e);
            return;
        }
        if (res == null) {
            return;
        }
        draw(res);
    }

    private void dispatch(List<Long> proInstanceIds, ILocaleString msg, boolean abandonMainProcess) {
        // Builds a real-time job in the wf app that runs as the current user and language, with a
        // random UUID id, carried out by BatchAbandonTask.
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("wf");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(Long.parseLong(RequestContext.get().getUserId()));
        String s =  ResManager.loadKDString("强制终止流程","WorkflowProcessInstancePlugin_55", "bos-wf-formplugin", new Object[0]);
        jobInfo.setName(s);
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setTaskClassname("kd.bos.workflow.monitor.plugin.task.BatchAbandonTask");
        jobInfo.setRunByLang(RequestContext.get().getLang());
        Map<String, Object> params = new HashMap<>();
        params.put("proInstanceIds", proInstanceIds);
        params.put("msg", msg);
        params.put("abandonMainProcess", abandonMainProcess);
        // The subprocess tag list is only passed when a non-empty value is already in the page
        // cache.
        String procInstIdsWithSubProcTag = getView().getPageCache().get("procInstIdsWithSubProcTag");
        if (StringUtils.isNotEmpty(procInstIdsWithSubProcTag)) {
            params.put("procInstIdsWithSubProcTag", procInstIdsWithSubProcTag);
        }
        jobInfo.setParams(params);
        // When the progress form closes, closedCallBack receives the task info under CALLBACK_TASK
        // and renders failures through taskCallBack.
        CloseCallBack closeCallBack = new CloseCallBack(this, CALLBACK_TASK);
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCaption(s);
        jobFormInfo.setCloseCallBack(closeCallBack);
        // The job may be sent to the background and stopped by the user; BatchAbandonTaskClick is
        // set as the job form's click class.
        jobFormInfo.setCanBackground(true);
        jobFormInfo.setCanStop(true);
        jobFormInfo.setClickClassName("kd.bos.workflow.monitor.plugin.task.BatchAbandonTaskClick");
        JobForm.dispatch(jobFormInfo, getView());
    }

    private void refresh() {
        // Cached selection data is cleared before the list reloads, so button states are not based
        // on rows that are gone.
        WorkflowTCDataPluginUtil.clearSelectData(this.getView());
        IListView listView = (IListView) this.getView();
        listView.refresh();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Any form operation is cancelled while the workflow service is not available.
        if (!DesignerPluginUtil.checkWorkflowInService(this.getView())) {
            args.setCancel(true);
            return;
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // A state parameter passed by the opener sets the default of the suspensionstate filter;
        // this happens before the parent's initialization runs.
        String state = (String)this.getView().getFormShowParameter().getCustomParam("state");
        if (state != null) {
            for (FilterColumn filter : args.getCommonFilterColumns()) {
                if ("suspensionstate".equals(filter.getFieldName())) {
                    filter.setDefaultValue(state);
                    break;
                }
            }
        }
        super.filterContainerInit(args);
        // If the user manages any organizations, all of them become the default of the org filter
        // and that filter becomes mandatory.
        Set<Long> orgIds = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalOrgOfCurrentUser();
        if (!orgIds.isEmpty()) {
            List<String> defaultValues = new ArrayList<>(1);
            for (Long orgId : orgIds) {
                defaultValues.add(String.valueOf(orgId));
            }
            FilterColumn orgField = args.getFilterColumn("orgunit.id");
            // The id strings are passed as one list wrapped in a single-element array.
            orgField.setDefaultValues(new Object[] {defaultValues});
            CommonFilterColumn orgColumn = (CommonFilterColumn)orgField;
            orgColumn.setMustInput(true);
        }

    }

    /**
     * 创建或载入视图完成后 。做隐藏控件。控制标签显示.带参数的动态表单控制参数显示。
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 隐藏退出等功能按钮
        PluginUtil.setControlInvisible(this.getView(), "exit");
        // For any language other than zh_CN, the more menu, error-message and transfer-log buttons
        // are hidden unless multi-language logs are enabled.
        RequestContext reqCtx = RequestContext.get();
        if (!Lang.zh_CN.name().equals(reqCtx.getLang().name()) && !WfConfigurationUtil.isEnableShowMutiLangLog()) {
            this.getView().setVisible(Boolean.FALSE, new String[] {"more"});
            this.getView().setVisible(Boolean.FALSE, new String[] {BAR_ERROR_MESSAGE});
            this.getView().setVisible(Boolean.FALSE, new String[] {TRANSFERLOG});
        }
        // The update prompt appears only when data filtering, forced admin-data control and a
        // pending admin-data update are all present.
        if (WfConfigurationUtil.needFilterData() && WfConfigurationUtil.needForceControlWfAdminData()
            && WfAdminDataUpdater.get().needUpdate()) {
            this.getView().showConfirm(WfAdminDataUpdater.getUpdateConfirmTip(), MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener(CALLBACK_SHOWUPDATEPAGECONFIRM));
        }
    }

    private void openWfAdmin() {
        // Opens the wf_admin_user list in a new main tab.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wf_admin_user");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(parameter);
    }
    @SuppressWarnings("unchecked")
    private void revokeSuspendTaskCallBack(Object returnData) {
        // Same guard chain as taskCallBack, with an explicit null check on taskinfo; the task data
        // is handed to BatchActiveUtils to show the reactivation result.
        if (returnData == null) {
            return;
        }
        if (!(returnData instanceof Map)) {
            return;
        }
        Map<String, Object> map = (Map<String, Object>) returnData;
        if (!map.containsKey("taskinfo")
                || map.get("taskinfo") == null) {
            return;
        }
        String taskInfoStr = (String) map.get("taskinfo");
        if (StringUtils.isBlank(taskInfoStr)) {
            return;
        }
        TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
        String data = taskInfo.getData();
        if (StringUtils.isBlank(data)) {
            return;
        }
        BatchActiveUtils.handleActiveResult(data, getView());
    }
}
