/*
 * Runs the work transfer page: the user picks a person in the transfer field, and the current tab
 * embeds a multi-select list of that person's pending tasks, process definitions, roles or process
 * executions. Each embedded list is opened into its tab's container, and its page id is stored in
 * the page cache under the tab key plus "_pageId" so later calls can find it. Batch transfer reads
 * the selected rows from the current tab's list and opens a separate form with them. When that
 * form closes, closedCallBack shows its result and reloads the list. Toolbar items also open the
 * transfer log and rebuild the transfer data after a confirm.
 */
package kd.bos.workflow.monitor.plugin.worktransfer;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;

/**
 * Implements TabSelectListener so that every tab switch rebuilds the embedded list for the newly
 * selected tab.
 */
public class WorkflowWorkTransferPlugin extends AbstractWorkflowPlugin implements TabSelectListener {

    private static final String TOOLBAR_PAGE = "toolbar_page";
    private static final String TABAP = "tabap";
    private static final String BATCHTRANSFER = "batchtransfer";
    private static final String VIEWTRANSFERLOG = "viewtransferlog";
    private static final String BARITEM_REFRESH = "baritem_refresh";
    /**
     * Key of the person field; its value supplies the user id used by every list filter, by batch
     * transfer and by the log filter.
     */
    private static final String TRANSFER = "transfer";
    // 主键字段名及移交类型
    private static final String TASKID = "taskid";
    private static final String PROCDEFID = "processdefinitionid";
    private static final String ROLEID = "roleid";
    private static final String EXECUTIONID = "executionId";
    private static final String TASK = "task";
    private static final String PROCESS = "process";
    private static final String ROLE = "role";
    private static final String EXECUTION = "execution";
    // tabpage
    private static final String TABPAGE_TASK = "tabpage_task";
    private static final String TABPAGE_PROCESS = "tabpage_process";
    private static final String TABPAGE_ROLE = "tabpage_role";
    private static final String TABPAGE_EXECUTION = "tabpage_execution";
    private static final String RENOVATEWORKTRANSFER = "renovateworktransfer";
    private static final String PKKEY = "pkKey";
    private static final String PKIDS = "pkIds";
    private static final String TRANSFERTYPE = "transferType";
    /**
     * Suffix of the page cache keys, so the task tab's list page id is stored under
     * "tabpage_task_pageId".
     */
    private static final String PAGEID = "_pageId";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册事件
        Toolbar toolbarPage = this.getControl(TOOLBAR_PAGE);
        // Toolbar item clicks reach itemClick through this listener.
        toolbarPage.addItemClickListener(this);
        // Registers the same item keys for click handling; itemClick dispatches on the item key
        // and ignores unknown keys.
        this.addClickListeners(BARITEM_REFRESH, BATCHTRANSFER, VIEWTRANSFERLOG, RENOVATEWORKTRANSFER);

        Tab tab = this.getControl(TABAP);
        tab.addTabSelectListener(this);

        BasedataEdit bosUserF7 = this.getControl(TRANSFER);
        // Before the person selector opens, adds the custom parameter "externalUserType" = "all"
        // to its show parameter.
        bosUserF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
            parameter.setCustomParam("externalUserType","all");
        });
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 初始化
        initWorkTransferList();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        switch (itemKey) {
        case BATCHTRANSFER:
            batchTransfer(); // 批量转办
            break;
        case VIEWTRANSFERLOG:
            viewTransferLog(); // 查看移交日志
            break;
        case BARITEM_REFRESH:
            // Refresh goes through getWorkTransferList, so unlike the first load it does nothing
            // while no person is chosen.
            getWorkTransferList(); // 列表刷新
            break;
        case RENOVATEWORKTRANSFER:
            // 重作工作移交相关数据
            this.getView().showConfirm(
                ResManager.loadKDString("确定要准备工作移交相关数据吗？", "WorkflowWorkTransferPlugin_9", "bos-wf-formplugin"),
                MessageBoxOptions.YesNo, new ConfirmCallBackListener(RENOVATEWORKTRANSFER, this));
            break;
        default:
            break;
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only a change of the person field reloads the list; other fields are ignored.
        String propName = e.getProperty().getName();
        if (TRANSFER.equals(propName)) {
            getWorkTransferList(); // 获取工作移交列表
        }
    }

    /**
     * 获取工作移交列表
     */
    private void getWorkTransferList() {
        // getTransferId returns 0L rather than null when the field is empty, so this test goes by
        // how WfUtils.isEmpty treats that id.
        if (WfUtils.isEmpty(getTransferId())) {
            return;
        }
        this.initWorkTransferList();
    }

    /**
     * 初始化移交列表
     */
    private void initWorkTransferList() {
        // 根据tab的选项，获取对应的数据
        String tabKey = getCurrentTab();
        this.showTabListFormInContainer(tabKey);
    }

    /**
     * 获得移交人
     */
    private Long getTransferId() {
        // The cast assumes the selected record's primary key is a Long.
        DynamicObject transfer = (DynamicObject)this.getModel().getValue(TRANSFER);
        // Defaults to 0L so callers get a value instead of null when no person is chosen.
        Long userId = 0L;
        if (transfer != null) {
            userId = (Long)transfer.getPkValue();
        }
        return userId;
    }

    private String getTransferName() {
        DynamicObject transfer = (DynamicObject)this.getModel().getValue(TRANSFER);
        String name = "";
        // Null-checks the locale string before reading it; the result is "" when there is no
        // person or no name.
        if (transfer != null && transfer.getLocaleString("name") != null) {
            name = transfer.getLocaleString("name").getLocaleValue();
        }
        return name;
    }

    /**
     * 批量转办
     *
     */
    private void batchTransfer() {
        // Checks a fixed permission for the current user before anything else; the checks then run
        // in order: permission, data readiness, person chosen, rows selected. Each failure shows
        // its own message and stops.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
            "a479ec06000000ac", "wf_worktransfer", "1=DTAJKFL7DN")) {
            this.getView().showTipNotification(
                ResManager.loadKDString("您没有“批量移交”的权限。", "WorkflowWorkTransferPlugin_1", "bos-wf-formplugin"));
            return;
        }
        // Blocks the transfer until the configuration flag read by isRenovatedSuccess is present.
        if (!isRenovatedSuccess()) {
            this.getView().showErrorNotification(
                ResManager.loadKDString("正在准备数据，请稍后再试。", "WorkflowWorkTransferPlugin_2", "bos-wf-formplugin"));
            return;
        }
        Long transferId = getTransferId();
        if (WfUtils.isEmpty(transferId)) {
            this.getView().showErrorNotification(
                ResManager.loadKDString("请按要求选择“人员”。", "WorkflowWorkTransferPlugin_3", "bos-wf-formplugin"));
            return;
        }
        // 获取选中的列表，传递给后台执行
        Map<String, Object> selectedRowsInfo = getSelectedRowsInfo();
        // pkIds keeps a trailing comma, e.g. rows with keys 101 and 102 give "101,102,"; an empty
        // string means nothing was selected.
        String pkIds = (String)selectedRowsInfo.get(PKIDS);
        if (WfUtils.isEmpty(pkIds)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请选择要执行的数据。", "WorkflowWorkTransferPlugin_4", "bos-wf-formplugin"));
            return;
        }
        String transferType = (String)selectedRowsInfo.get(TRANSFERTYPE);
        Map<String, Object> params = new HashMap<>();
        params.put("transferId", String.valueOf(transferId));
        params.put("transferName", this.getTransferName());
        params.put("type", transferType);
        // Stays null unless the role tab produced entry ids, since getSelectedRowsInfo adds
        // "roleEntryIds" only when it has any.
        params.put("roleEntryIds", (String)selectedRowsInfo.get("roleEntryIds"));
        params.put("pkIds", pkIds);
        // 打开表单
        super.showForm(BATCHTRANSFER, "wf_batchoftransfer", params);
    }

    // 获取勾选后的相关信息
    private Map<String, Object> getSelectedRowsInfo() {
        Map<String, Object> selectedRowsInfo = new HashMap<>();

        // An unknown or empty tab key leaves the type and key field as empty strings.
        String transferType = "";
        String pkKey = "";
        String tabKey = getCurrentTab();
        switch (tabKey) {
        case TABPAGE_TASK:
            transferType = TASK;
            pkKey = TASKID;
            break;
        case TABPAGE_PROCESS:
            transferType = PROCESS;
            pkKey = PROCDEFID;
            break;
        case TABPAGE_ROLE:
            transferType = ROLE;
            pkKey = ROLEID;
            break;
        case TABPAGE_EXECUTION:
            transferType = EXECUTION;
            pkKey = EXECUTIONID;
            break;
        default:
            break;
        }
        StringBuilder pkIds = new StringBuilder();
        StringBuilder entryIds = new StringBuilder();
        // 将选择的列表放进来，通过id去取数据
        BillList billList = getTargetBillList(tabKey);
        if (billList != null) {
            ListSelectedRowCollection selectedRows = billList.getSelectedRows();
            for (ListSelectedRow selectedRow : selectedRows) {
                Object pkId = selectedRow.getPrimaryKeyValue();
                if (pkId != null) {
                    pkIds.append(String.valueOf(pkId)).append(',');
                }
                // Only role rows also collect entry keys, because one role record can hold several
                // user entries.
                if (ROLE.equalsIgnoreCase(transferType)) {
                    Object entryId = selectedRow.getEntryPrimaryKeyValue();
                    if (entryId != null) {
                        // Duplicates are kept: two role rows with key 5 and entries 11 and 12 give
                        // pkIds "5,5," and roleEntryIds "11,12,".
                        entryIds.append(String.valueOf(entryId)).append(',');
                    }
                }

            }
        }
        selectedRowsInfo.put(PKKEY, pkKey);
        selectedRowsInfo.put(TRANSFERTYPE, transferType);
        selectedRowsInfo.put(PKIDS, pkIds.toString());
        if (entryIds.length() > 0) {
            selectedRowsInfo.put("roleEntryIds", entryIds.toString());
        }
        return selectedRowsInfo;
    }

    private BillList getTargetBillList(String tabKey) {
        if (WfUtils.isEmpty(tabKey)) {
            return null;
        }
        // Reads the page id that showListFormInContainer cached for this tab; it returns null when
        // no view is found for it.
        String pageId = this.getPageCache().get(tabKey + PAGEID);
        IFormView targetView = this.getView().getView(pageId);
        if (targetView != null) {
            // Assumes the embedded list form holds its list in the control "billlistap".
            return (BillList)targetView.getControl("billlistap");
        }
        return null;
    }

    /**
     * 查看移交日志
     *
     */
    private void viewTransferLog() {
        // Same fixed-permission check pattern as batch transfer, but for the log view permission.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
            "a479ec06000000ac", "wf_worktransfer", "1DO1JH4MOGIK")) {
            this.getView().showTipNotification(
                ResManager.loadKDString("您没有“工作移交”的“查看移交日志”的权限。", "WorkflowWorkTransferPlugin_5", "bos-wf-formplugin"));
            return;
        }
        List<QFilter> qFilters = new ArrayList<>();
        Long origAuditorId = getTransferId();
        // Filters the log by origauditorid only when a person is chosen; otherwise the list opens
        // with no filter from this page.
        if (!WfUtils.isEmpty(origAuditorId)) {
            // 移交人的数据
            QFilter qFilter1 = new QFilter("origauditorid", "=", origAuditorId);
            qFilters.add(qFilter1);
        }
        // 将参数传递到日志界面
        showTransferLogList(qFilters);
    }

    /**
     * 打开移交日志列表
     */
    private void showTransferLogList(List<QFilter> qFilters) {
        ListShowParameter listShowParam = new ListShowParameter();
        listShowParam.setBillFormId("wf_workstransferlog");
        // The log opens in a new main tab, not inside this form's containers.
        listShowParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParam.setCaption(ResManager.loadKDString("工作移交日志", "WorkflowWorkTransferPlugin_6", "bos-wf-formplugin"));
        listShowParam.setCustomParam("isOpenNewTab", Boolean.TRUE);
        // 设置过滤条件
        ListFilterParameter listFilterParam = new ListFilterParameter();
        listFilterParam.setQFilters(qFilters);
        listShowParam.setListFilterParameter(listFilterParam);
        this.getView().showForm(listShowParam);
    }

    /**
     * 工作移交相关数据是否已准备完毕
     */
    private boolean isRenovatedSuccess() {
        // Data counts as ready only when wf_confcenter holds a row with key
        // "renovateWorkTransferRelatedData" and the string value "true".
        QFilter qFilter1 = new QFilter("key", "=", "renovateWorkTransferRelatedData");
        QFilter qFilter2 = new QFilter("value", "=", "true");
        QFilter[] qFilters = new QFilter[] {qFilter1, qFilter2};
        return QueryServiceHelper.exists("wf_confcenter", qFilters);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (RENOVATEWORKTRANSFER.equals(callBackId)) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                // 重作工作移交相关数据
                String resultInfo = this.getRuntimeService().renovateWorkTransferRelatedData();
                if (WfUtils.isEmpty(resultInfo)) {
                    this.getView().showSuccessNotification(
                        ResManager.loadKDString("工作移交数据已准备完毕。", "WorkflowWorkTransferPlugin_7", "bos-wf-formplugin"), 3000);
                } else {
                    this.getView().showTipNotification(String.format(
                        ResManager.loadKDString("工作移交数据准备完成，其中：%s。", "WorkflowWorkTransferPlugin_8", "bos-wf-formplugin"), resultInfo));
                }
            }
        }
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        String tabKey = evt.getTabKey();
        // Rebuilds the list for the chosen tab on every selection, so filters always reflect the
        // current person.
        showTabListFormInContainer(tabKey);
    }

    /**
     * 根据tab的选项，获取对应的数据
     *
     */
    private void showTabListFormInContainer(String tabKey) {
        String formId = "";
        List<QFilter> qFilters = new ArrayList<>();
        Long transferId = getTransferId();
        // user信息
        if (WfUtils.isNotEmpty(transferId)) {
            // 查询用户状态，决定是否展示实例移交页签
            Set<Long> userIds = new HashSet<>(1);
            userIds.add(transferId);
            QFilter filter1 = new QFilter("id", "in", userIds);
            QFilter[] filters1 = new QFilter[] {filter1};
            // Looks up the chosen person's enable and isforbidden flags to decide whether the
            // execution tab is shown.
            DynamicObject userInfo = QueryServiceHelper.queryOne("bos_user", "id,enable,name,number,isforbidden", filters1);
            boolean enable = true;
            boolean userenable = false;
            // If the person's record is not found, enable stays true and userenable false, so the
            // person is treated as active.
            if (userInfo != null) {
                enable = userInfo.getBoolean("enable");
                userenable = userInfo.getBoolean("isforbidden");
            }
            // The execution tab is hidden for an active person and shown only when the person is
            // disabled or forbidden.
            if (enable && !userenable) {
                // 人员可用且未禁用
                this.getView().setVisible(Boolean.FALSE, TABPAGE_EXECUTION);
            } else {
                this.getView().setVisible(Boolean.TRUE, TABPAGE_EXECUTION);
            }
            // When the execution tab is current but the person is active, the tab control is
            // switched to the task tab.
            if (enable && !userenable && TABPAGE_EXECUTION.equalsIgnoreCase(tabKey)) {
                Tab tab = this.getView().getControl(TABAP);
                tab.activeTab(TABPAGE_TASK);
            }
        } else {
            // With no person chosen, the execution tab is always hidden.
            this.getView().setVisible(Boolean.FALSE, TABPAGE_EXECUTION);
        }
        Map<String, Object> customParams = null;
        switch (tabKey) {
        case TABPAGE_TASK:
            // 待办移交
            formId = "wf_taskintransits";
            // Task tab: the person's own tasks with delegateid 0, in the audit-flow process type,
            // and neither unconverted nor being converted.
            qFilters.add(new QFilter("userid", "=", transferId));
            qFilters.add(new QFilter("delegateid", "=", 0L));
            qFilters.add(new QFilter("handlestate", "!=", "unConverted"));
            // 转其他类型工作中，不进行待办数据的移交
            qFilters.add(new QFilter("handlestate", "!=", "converting"));
            qFilters.add(new QFilter("processtype", "=", ModelType.AuditFlow.name()));
            break;
        case TABPAGE_PROCESS:
            // 流程定义移交
            formId = "wf_participativeprocdef";
            // 某流程定义列表选择为移交人的记录数据
            qFilters.add(new QFilter("value", "like", "%" + transferId + "%"));
            // 只展示流程类型为“审批流”的数据
            qFilters.add(new QFilter("proctype", "=", ProcessType.AuditFlow.name()));
            // Leaves out definitions whose version is "testing".
            qFilters.add(new QFilter("version", "!=", "testing"));
            break;
        case TABPAGE_ROLE:
            // 岗位移交
            formId = "wf_participativerole";
            // 某岗位列表选择为移交人的记录数据
            qFilters.add(new QFilter("roleentry.user", "=", transferId));
            customParams = new HashMap<>(1);
            // Sent to the role list form as the custom parameter "openFromNonRoleList".
            customParams.put("openFromNonRoleList", Boolean.TRUE);
            break;
        case TABPAGE_EXECUTION:
            // 实例移交
            formId = "wf_execution_tc";
            // 某流程实例列表选择为移交人的记录数据
            qFilters.add(new QFilter("processtype", "=", ModelType.AuditFlow.name()));
            // 上下文使用组织过滤
            List<Long> orgList =
                AdminLevelControlManager.get().getJurisdictionalOrgByEntity("wf_execution", WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
            // Adds the organisation filter only when the admin jurisdiction gives a non-empty
            // list; otherwise executions are not limited by organisation.
            if (WfUtils.isNotEmptyForCollection(orgList)) {
                qFilters.add(new QFilter("orgunit", "in", orgList));
            }
            customParams = new HashMap<>(1);
            // The execution list gets the person's id and a flag through custom parameters instead
            // of a filter on the person.
            customParams.put("workTransferCreatorId", transferId);
            customParams.put("executionTransfer", Boolean.TRUE);
            break;
        default:
            break;
        }
        if (WfUtils.isEmpty(transferId)) {
            // With no person chosen, the filters already added still use that id, and this extra
            // id = 0 filter is added.
            qFilters.add(new QFilter("id", "=", 0L));
        }
        // Tab visibility has already been updated before this check, so an empty or unknown tab
        // changes visibility but shows no list.
        if (WfUtils.isEmpty(tabKey) || WfUtils.isEmpty(formId)) {
            return;
        }
        // 根据不同的tab展示不同的动态表单类型
        this.showListFormInContainer(formId, tabKey, qFilters, customParams);
    }

    private void showListFormInContainer(String formId, String tabKey, List<QFilter> qFilters, Map<String, Object> customParams) {
        ListShowParameter parameter = new ListShowParameter();
        // All four tabs share the host form "wf_worktransferlist", and the bill form id picks the
        // entity listed.
        parameter.setShowTitle(false);
        parameter.setBillFormId(formId);
        parameter.setFormId("wf_worktransferlist");
        // Multi-select is needed because batch transfer reads every selected row.
        parameter.setMultiSelect(true);
        // 展示形式设置为在容器中展示
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        // Shows the list inside the tab's own container, so each tab holds its own list view.
        parameter.getOpenStyle().setTargetKey(tabKey);// 设置容器
        // Empty filter or parameter collections are not set on the show parameter.
        if (qFilters != null && !qFilters.isEmpty()) {
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            listFilterParameter.setQFilters(qFilters);
            parameter.setListFilterParameter(listFilterParameter);
        }
        if (customParams != null && !customParams.isEmpty()) {
            parameter.setCustomParams(customParams);
        }
        this.getView().showForm(parameter);
        // The page id is cached after showForm, and each reload overwrites the tab's entry with
        // the new page id.
        this.getPageCache().put(tabKey + PAGEID, parameter.getPageId());
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        // Closing the batch form without return data does nothing, including no refresh.
        if (returnData == null) {
            return;
        }
        // Only a Map returned under BATCHTRANSFER is handled; other actions are ignored here.
        if (BATCHTRANSFER.equals(actionId) && returnData instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, String> message = (Map<String, String>)returnData;
            if (message.isEmpty()) {
                return;
            }
            String title = message.get("title");
            String details = message.get("details");
            String status = message.get("status");
            // Non-empty details mean some items need reporting; "\r\n" in them is turned into
            // "</br>" for the batch message view.
            if (!WfUtils.isEmpty(details)) {
                if ("paramError".equals(status)) {
                    // A parameter error with no title gets a default title; any other status keeps
                    // the returned title, even if it is empty.
                    title = WfUtils.isEmpty(title)
                        ? ResManager.loadKDString("参数校验异常。", "WorkflowWorkTransferPlugin_0", "bos-wf-engine")
                        : title;
                }
                StandardTips.view(this.getView()).batchOptionMsg(title, details.replaceAll("\r\n", "</br>"));
            } else {
                String tips = ResManager.loadKDString("移交", "AdminTransferTaskCmd_26", "bos-wf-engine");
                // With no details, the result is shown as all succeeded.
                StandardTips.view(this.getView()).batchAllSuccess(tips);
            }
            // Reloads the list after either outcome so transferred items drop out, unless no
            // person is chosen.
            this.getWorkTransferList();
        }

    }

    /**
     * 获取当前显示的tab标签
     *
     */
    private String getCurrentTab() {
        // Reads the current tab from the tab container control.
        Tab tabap = this.getControl(TABAP);
        return tabap.getCurrentTab();
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Page cache entries are cleared before the form closes so stale page ids are not kept.
        removeCache();
    }

    /**
     * 移除缓存数据
     *
     */
    private void removeCache() {
        // All four tab keys are removed whether or not their list was ever shown.
        this.getPageCache().remove(TABPAGE_TASK + PAGEID);
        this.getPageCache().remove(TABPAGE_PROCESS + PAGEID);
        this.getPageCache().remove(TABPAGE_ROLE + PAGEID);
        this.getPageCache().remove(TABPAGE_EXECUTION + PAGEID);
    }
}
