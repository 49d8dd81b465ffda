/*
 * Lists audit-flow process info records for batch setting and guards their one-time data
 * initialization. When the list opens, a config-center flag is checked. If the flag is unset and
 * process definitions still need initializing, the toolbar is disabled and the user is asked to
 * start. Confirming opens a modal form, and its returned options dispatch a background job. The
 * job's close callback reports counts and re-enables the toolbar, and on full success it writes
 * the flag. Rows are narrowed to audit flows, optionally the parent view's entity, and the admin's
 * jurisdictional orgs and apps. The page cache tracks the org ids and which advanced-setting tabs
 * are already open.
 */
package kd.bos.workflow.design.batchsetting.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.formop.Refresh;
import kd.bos.lang.Lang;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessInfoEntity;
import kd.bos.workflow.engine.management.batchsetting.BatchSettingJobInfo;
import kd.bos.workflow.engine.management.batchsetting.BatchSettingUtil;
import kd.bos.workflow.engine.management.batchsetting.task.ProcessInfoInitializeTask;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class WorkflowProcessBatchSettingPlugin extends AbstractListPlugin implements IConfirmCallBack, BeforeFilterF7SelectListener {

    /**
     * Used for debug traces of the initialization flow and for stack traces when a settings page
     * fails to open.
     */
    private Log log = LogFactory.getLog(this.getClass());

    private static final String BTN_ADVSET = "btnadvset"; // 高级设置

    private static final String BTN_SHOWLOG = "btnshowlog"; // 查看高级属性设置记录

    private static final String KEY_INITIALIZATION = "initialization"; // 初始化

    /**
     * Callback id for the modal initialization form; closedCallBack routes on it to
     * initialSelectCallBack.
     */
    private static final String KEY_INITIAL_SELECT = "initial_select";

    /**
     * Page-cache key holding a JSON map from process definition id to the page id of its open
     * advanced-setting tab, so a repeated open activates that tab instead of creating another.
     */
    private static final String KEY_OPENED_IDS = "openedIds";

    /**
     * Permission item id that advancedSetting checks, together with the fixed app id, before
     * opening settings.
     */
    private static final String SHARECONFIGTOPERMISSION = "1CWJCD1V3PLN";

    @Override
    public void initialize() {
        super.initialize();
        // Registering here makes beforeF7Select run before any filter-field lookup opens in the
        // filter container.
        FilterContainer filterContainer = this.getControl("filtercontainerap");
        filterContainer.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent evt) {
        // The lookup is narrowed by the same cached org ids that setFilter uses; a null or empty
        // list adds nothing, so the lookup stays unrestricted.
        List<Long> orgIds = getJurisdictionalOrgIds();

        if (WfUtils.isNotEmptyForCollection(orgIds)) {
            evt.getCustomQFilters().add(new QFilter("id", "in", orgIds));
        }
    }

    private List<Long> getJurisdictionalOrgIds() {
        List<Long> ret = null;
        // Org ids are computed once per page and stored as a comma-joined string; later calls
        // parse that string, so the filter and the lookup see the same set for the page's
        // lifetime.
        Object cacheValue = getView().getPageCache().get("jurisdictionalOrgIds");
        if (null != cacheValue) {
            ret = WfUtils.stringToCollection(cacheValue.toString(), ",");
        } else {
            ret = AdminLevelControlManager.get(getPageCache()).getJurisdictionalOrgByEntity("wf_processinfo",
                    WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
            getView().getPageCache().put("jurisdictionalOrgIds", WfUtils.listToString(ret, ","));
        }
        return ret;
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        Set<Long> orgIds = AdminLevelControlManager.get(getPageCache()).getJurisdictionalOrgOfCurrentUser();
        // With no jurisdictional orgs, the org quick filter keeps its normal default and stays
        // optional.
        if (!orgIds.isEmpty()) {
            // 通过默认值，将管理员所在的主业务组设置为默认过滤条件值，
            // 并且增加该快速过滤字段可以过滤多个条件的特性
            List<String> defaultValues = new ArrayList<>(1);
            for (Long orgId : orgIds) {
                defaultValues.add(String.valueOf(orgId));
            }
            // All org ids go in as one element of the default-values array, so they form a single
            // multi-value default; mustInput then marks the field as required.
            FilterColumn orgField = args.getFilterColumn("orgid.id");
            orgField.setDefaultValues(new Object[] {defaultValues});
            ((CommonFilterColumn) orgField).setMustInput(true);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The initialization check runs first and may disable the toolbar before the log button's
        // visibility is decided.
        initProcessInfoDatas();

        // The log button is hidden only when the session language is not Simplified Chinese and
        // the multi-language log option is off; an English session with the option on still sees
        // it.
        if (!Lang.zh_CN.equals(RequestContext.get().getLang()) && !(WfConfigurationUtil.isEnableShowMutiLangLog())) {
            getView().setVisible(Boolean.FALSE, new String[] {BTN_SHOWLOG});
        }
    }

    /**
     * Reads the parent view's page cache, which requires a parent view. When isSameEntity is
     * "true", it returns an equality filter of the cached field name against the cached entity id.
     * Otherwise it returns null and setFilter adds nothing.
     */
    protected QFilter getSameEntityFilter() {
        QFilter filter = null;
        IFormView parentView = this.getView().getParentView();
        IPageCache pageCache = parentView.getPageCache();
        String isSameEntity = pageCache.get("isSameEntity");
        if ("true".equals(isSameEntity)) {
            String entityId = pageCache.get("entityId");
            String filterField = pageCache.get("filterField");
            filter = new QFilter(filterField, "=", entityId);
        }
        return filter;
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        // Only audit-flow rows are listed, whatever the quick filters hold.
        e.getQFilters().add(new QFilter("processtype", "=", ModelType.AuditFlow.name()));

        QFilter sameEntityFilter = this.getSameEntityFilter();
        if (sameEntityFilter != null) {
            e.getQFilters().add(sameEntityFilter);
        }

        List<Long> orgIds = getJurisdictionalOrgIds();

        // 取出快速过滤中的主业务组过滤条件, 通过它进行数据隔离。
        // 当该快速过滤条件包含多个主业务组时，需要调平台接口进行数据隔离；
        // 其余情况，则可以简单的增加过滤条件进行数据隔离。
        boolean hasOrgField = false;
        List<QFilter> filters = e.getQFilters();
        if (WfUtils.isNotEmptyForCollection(filters)) {
            // Each filter is offered to orgFilter, which reports whether it is the org condition
            // and, if so, isolates data for it. The loop stops at the first filter handled, so
            // hasOrgField ends true only through that break.
            for (QFilter q : filters) {
                hasOrgField = WfDataAdminUtils.orgFilter("orgid.id", q, orgIds);
                if (hasOrgField) // 已处理过滤
                    break;
            }
        }

        // A plain in-filter on orgid is added only when the admin has jurisdictional orgs and no
        // existing filter was handled above; an empty list leaves org access unrestricted.
        if (WfUtils.isNotEmptyForCollection(orgIds)) {
            if (!hasOrgField) {
                // 自动增加过滤条件
                e.getQFilters().add(new QFilter("orgid", "in", orgIds));
            }
        }

        // App-level restrictions are added on top of the org restrictions, not instead of them.
        List<QFilter> appFilter = AdminLevelControlManager.get(getPageCache()).getJurisdictionalAppFilter("wf_processinfo");
        if (WfUtils.isNotEmptyForCollection(appFilter)) {
            e.getQFilters().addAll(appFilter);
        }
    }

    protected void initProcessInfoDatas() {
        WorkflowService wfService = getWorkflowService();
        // A "true" config value skips the check entirely. Otherwise the management service is
        // asked which process definitions still need initializing.
        Object initialized = WfConfigurationUtil.getConfigCenterVal("workflow.initialize.batchSetting");
        if ("true".equals(initialized)) {
            log.debug("processInfo initialized.");
            return;
        }

        List<Long> procDefIds = wfService.getManagementService().findToBeInitializedProcDefIds(false);
        if (!procDefIds.isEmpty()) {
            log.debug("processInfo Not initialized.");

            // These three buttons stay disabled until the user declines while rows exist, the init
            // form returns no map while rows exist, or the job ends.
            getView().setEnable(Boolean.FALSE, new String[] {BTN_ADVSET, BTN_SHOWLOG, "btnset"});
            getView().showConfirm(
                    ResManager.loadKDString("系统检测到有未初始化的数据，是否开始初始化？", "WorkflowProcessBatchSettingPlugin_1",
                            "bos-wf-formplugin", new Object[] {}),
                    MessageBoxOptions.YesNo, new ConfirmCallBackListener(KEY_INITIALIZATION));
        } else {
            log.debug("no procDefIds need to be initialized.");
            // Nothing needs initializing, so the flag is written now and later opens skip the
            // query.
            cacheInitResult();
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Toolbar clicks stop silently when checkWorkflowInService fails, the same guard used for
        // hyperlink clicks.
        if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
            return;
        }
        String key = evt.getItemKey();
        switch (key) {
            case BTN_ADVSET:
                advancedSetting();
                break;
            case BTN_SHOWLOG:
                showBatchSettingLog();
                break;
            default:
                super.itemClick(evt);
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        // Only the Refresh operation triggers doRefresh; other operations get only the base
        // handling.
        if (evt.getSource() instanceof Refresh) {
            this.doRefresh();
        }
    }

    private void doRefresh() {
        IDataModel model = getView().getModel();
        // Writes "donothing" into propertyvalue on every entryentity row; with zero rows nothing
        // is written.
        int count = model.getEntryRowCount("entryentity");
        for (int i = 0; i < count; i++) {
            model.setValue("propertyvalue", "donothing", i);
        }

    }

    private void advancedSetting() {
        // The current user id string is parsed to a long for the permission check; without the
        // permission, a tip is shown and nothing opens.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), "a479ec06000000ac", "wf_processinfo", SHARECONFIGTOPERMISSION)) {
            getView().showTipNotification(
                    ResManager.loadKDString("您没有“流程批量设置”的“属性批量设置”权限。", "WorkflowAdvancedPropSettingPlugin_8", "bos-wf-formplugin", new Object[] {}));
            return;
        }

        ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();

        // Exactly one selected row opens its settings. Zero rows, a null collection counted as 0,
        // or several rows instead show the standard select-one tip with that count.
        if (rows != null && rows.size() == 1) {
            this.openAdvancedPropSetting((Long) rows.get(0).getPrimaryKeyValue());
        } else {
            Integer integer = Optional.ofNullable(rows).map(ArrayList::size).orElseGet(() -> 0);
            StandardTips.view(getView()).selectMultiRow(integer);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        String callBackId = e.getCallBackId();
        // Only the initialization prompt is handled here; every other callback id goes to the base
        // plugin.
        switch (callBackId) {
            case KEY_INITIALIZATION:
                this.initConfirmCallBack(e);
                break;
            default:
                super.confirmCallBack(e);
        }
    }

    private void showBatchSettingLog() {
        // Viewing the log requires a different permission item than advanced setting.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), "a479ec06000000ac", "wf_processinfo", "47150e89000000ac")) {
            getView().showTipNotification(
                    ResManager.loadKDString("您没有查询的权限。", "WorkflowTCDataPlugin_30", "bos-wf-formplugin", new Object[] {}));
            return;
        }

        ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();

        List<Long> ids = new ArrayList<>();

        // With no selection an empty id list is passed on, so the log list opens with no selected
        // ids.
        if (rows != null && !rows.isEmpty()) {
            for (ListSelectedRow row : rows) {
                ids.add((Long) row.getPrimaryKeyValue());
            }
        }

        // At most 100 ids are allowed; selecting 101 shows the tip and opens nothing.
        if (ids.size() > 100) {
            getView()
                    .showTipNotification(ResManager.loadKDString("选择的数量超出100，请重新选择。", "WorkflowProcessBatchSettingPlugin_3", "bos-wf-formplugin", new Object[] {}));
            return;
        }

        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wf_batchsetting_logs"); // 流程批量设置日志列表
        parameter.setCustomParam("paramIds", ids);

        // When a tab-control view is found, the log list opens there as a sub tab, and
        // sendFormAction pushes the pending actions to that view. Otherwise it opens from this
        // view.
        IFormView parentView = DesignerModelUtil.getTabControlView(getView());

        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        if (parentView != null) {
            parameter.getOpenStyle().setTargetKey("_submaintab_");
            parentView.showForm(parameter);
            this.getView().sendFormAction(parentView);
        } else {
            getView().showForm(parameter);
        }
    }

    private void initConfirmCallBack(MessageBoxClosedEvent e) {
        // On Yes, the modal init form opens, and its close comes back through closedCallBack with
        // KEY_INITIAL_SELECT. On any other answer the list closes if it has no rows, or the
        // buttons are re-enabled so existing rows can still be used.
        if (MessageBoxResult.Yes.equals(e.getResult())) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("wf_batchsetting_init"); // 流程批量设置初始化表单
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(new CloseCallBack(this, KEY_INITIAL_SELECT));

            getView().showForm(showParameter);
        } else {
            if (viewCanClosed()) {
                this.getView().close();
            } else {
                setButtonsEnabled();
            }
        }

    }

    private boolean viewCanClosed() {
        // Counts every wf_processinfo row through an "id is not null" filter; a null or zero count
        // means there is nothing to show, so the list may close.
        QFilter[] filters = new QFilter[] {new QFilter("id", "is not null", null)};
        Long count = getWorkflowService().getRepositoryService().getEntityCountByFilter("wf_processinfo", filters);
        return (count == null || count == 0);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        if (KEY_INITIAL_SELECT.equals(actionId)) {
            this.initialSelectCallBack(e);
        } else if ("taskcloseback".equals(actionId)) { // 任务返回
            taskCloseCallBack(e);
        } else {
            super.closedCallBack(e);
        }

    }

    private void initialSelectCallBack(ClosedCallBackEvent e) {
        Object data = e.getReturnData();
        // A Map return starts the initialization job with its options and writes an operation log
        // entry. Any other return takes the same close-or-re-enable path as declining the prompt.
        if (data instanceof Map) {
            this.initializeData((Map<String, Object>) data);

            WfUtils.addOpLog("wf_processinfo",
                    "batchInitializeProcess", /* 流程批量设置 */
                    new MultiLangEnumBridge("流程批量设置初始化", "WorkflowProcessBatchSettingPlugin_4", "bos-wf-formplugin"),
                    new MultiLangEnumBridge("流程批量设置数据初始化", "WorkflowProcessBatchSettingPlugin_5", "bos-wf-formplugin"), new Object[0]);

        } else {
            if (viewCanClosed()) {
                this.getView().close();
            } else {
                setButtonsEnabled();
            }
        }
    }

    private void setButtonsEnabled() {
        // Re-enables the same three buttons that initProcessInfoDatas disables.
        getView().setEnable(Boolean.TRUE, new String[] {BTN_ADVSET, BTN_SHOWLOG, "btnset"});
    }

    private void initializeData(Map<String, Object> data) {
        // Builds the job with the task class that does the work and the click class for the job
        // form. It passes this plugin to dispatchJobFormInfo along with the view.
        BatchSettingJobInfo info = new BatchSettingJobInfo();
        String title = ResManager.loadKDString("流程批量设置数据初始化", "WorkflowProcessBatchSettingPlugin_5", "bos-wf-formplugin", new Object[] {});
        info.setName(title);
        info.setCaption(title);
        info.setTaskClassname(ProcessInfoInitializeTask.class.getCanonicalName());
        info.setClickClassName(ProcessInfoInitializeTaskClick.class.getCanonicalName());

        // Both options are copied from the init form's returned map, and a missing key gives a
        // null parameter.
        info.putParam("ongoing", data.get("ongoing"));
        info.putParam("language", data.get("language"));

        BatchSettingUtil.dispatchJobFormInfo(getView(), this, info);

    }

    private void taskCloseCallBack(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        if (returnData instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) returnData;
            String taskInfoStr = (String) data.get("taskinfo");
            // An empty taskinfo string ends handling with only a debug trace; buttons stay as they
            // are.
            if (WfUtils.isEmpty(taskInfoStr)) {
                log.debug("taskinfo is empty!");
                return;
            }

            TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
            // Only a finished task is acted on; an unfinished one changes nothing on the list.
            if (taskInfo.isTaskEnd()) {
                // The task data is JSON carrying successed, failed and failedMessage counts and
                // text.
                JSONObject result = JSON.parseObject(taskInfo.getData());

                setButtonsEnabled();

                Integer successed = result.getInteger("successed");
                Integer failed = result.getInteger("failed");
                String tip = null;
                // A nonzero failure count shows a message with all three values, for example 8
                // succeeded and 2 failed plus the failure detail. The flag is not written, so the
                // next open asks again. A zero or missing count shows a 3000 ms success toast and
                // writes the flag.
                if (failed != null && failed != 0) {
                    String failedMsg = result.getString("failedMessage");
                    tip = String.format(
                            ResManager.loadKDString("数据已初始化完成。成功：%1$s，失败：%2$s。详细信息：%3$s", "WorkflowProcessBatchSettingPlugin_7",
                                    "bos-wf-formplugin", new Object[] {}),
                            successed, failed, failedMsg);
                    this.getView().showMessage(tip);
                } else {
                    tip = ResManager.loadKDString("数据初始化完成。", "WorkflowProcessBatchSettingPlugin_6", "bos-wf-formplugin", new Object[] {});
                    this.getView().showSuccessNotification(tip, 3000);

                    cacheInitResult();
                }

                // The bill list is reloaded in both outcomes so newly initialized rows appear.
                this.getView().updateView("billlistap");

            }
        } else {
            log.debug("returnData is null!");
        }
    }

    private void cacheInitResult() {
        // Loads the wf_confcenter row for this key, or creates a new one when none exists. It sets
        // the row's type and value and saves it, so repeated calls update one row. This is the key
        // initProcessInfoDatas checks.
        QFilter[] filters = new QFilter[] {new QFilter("key", "=", "workflow.initialize.batchSetting")};
        DynamicObject value = BusinessDataServiceHelper.loadSingle("wf_confcenter", "id,type,key,value", filters);
        if (value == null) {
            value = new DynamicObject(EntityMetadataCache.getDataEntityType("wf_confcenter"));
        }

        value.set("type", "dynamic");
        value.set("key", "workflow.initialize.batchSetting");
        value.set("value", "true");

        SaveServiceHelper.save(new DynamicObject[] {value});
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Hyperlink clicks are blocked by the same service check as toolbar clicks.
        if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
            return;
        }
        HyperLinkClickEvent evt = args.getHyperLinkClickEvent();

        String key = evt.getFieldName();
        // A click on procdefid_key opens advanced settings for the focused row and cancels the
        // default link handling. Clicks on other fields fall through to the base plugin.
        if ("procdefid_key".equals(key)) {
            this.openAdvancedPropSetting((Long) ((IListView) getView()).getFocusRowPkId());
            args.setCancel(true);
        } else {
            super.billListHyperLinkClick(args);
        }
    }

    private void openAdvancedPropSetting(Long procInfoId) {
        WorkflowService wfService = getWorkflowService();

        String fields = String.format("%s,%s,%s", "procdefid", "schemeid", "processtype");
        // Only the process definition, scheme and process type fields are loaded, which is all the
        // settings page needs.
        ProcessInfoEntity processInfo = (ProcessInfoEntity) wfService.getRepositoryService().findEntityById(procInfoId, "wf_processinfo", fields);
        // A null entity means the row was deleted since the list loaded, so the user is asked to
        // refresh.
        if (processInfo == null) {
            log.debug(String.format("ProcessInfo %s not exist.", procInfoId));
            getView().showTipNotification(ResManager.loadKDString("当前数据已被删除，请刷新。", "WorkflowProcessBatchSettingPlugin_10", "bos-wf-formplugin", new Object[] {}));
            return;
        }

        String ids = getPageCache().get(KEY_OPENED_IDS);
        Map<String, String> idsMap =
                ids != null ? SerializationUtils.fromJsonString(ids, Map.class) : new HashMap<String, String>(); // ProcDefId，PageId

        String idStr = String.valueOf(processInfo.getProcdefId());
        String pageId = null;
        IFormView openedView = null;
        // The existing tab is reused only when a page id is cached and the view still resolves. A
        // closed tab leaves a stale id that fails getView, so a new page opens and overwrites the
        // map entry.
        if (((pageId = idsMap.get(idStr)) != null) && ((openedView = getView().getView(pageId)) != null)) {
            openedView.activate();
            getView().sendFormAction(openedView);
        } else {
            try {
                pageId = openAdvancedPropSettingPage(processInfo);
                idsMap.put(idStr, pageId);
                getPageCache().put(KEY_OPENED_IDS, SerializationUtils.toJsonString(idsMap));
            } catch (Exception e) {
                getView().showErrorNotification(String.format(
                        ResManager.loadKDString("流程高级属性设置页面打开失败，原因：%s。", "WorkflowProcessBatchSettingPlugin_8", "bos-wf-formplugin", new Object[] {}),
                        e.getMessage()));
                log.error(WfUtils.getExceptionStacktrace(e));
            }
        }
    }

    private String openAdvancedPropSettingPage(ProcessInfoEntity processInfo) {

        // The model type is derived from the process type. The scheme id goes in as both a custom
        // and a client parameter, and the process definition id as a custom parameter.
        String modelType = GraphCodecUtils.getModelTypeByProcessType(processInfo.getProcessType());
        String schemeId = String.valueOf(processInfo.getSchemeId());

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setShowTitle(false);
        showParameter.setCaption(ResManager.loadKDString("流程批量设置", "WorkflowProcessBatchSettingPlugin_9", "bos-wf-formplugin", new Object[] {}));
        showParameter.setFormId("wf_advancedprop_setting"); // 流程高级属性设置
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.getOpenStyle().setTargetKey("_submaintab_");
        showParameter.setCustomParam("model_type", modelType);
        showParameter.setCustomParam("config_scheme_id", schemeId);
        showParameter.setClientParam("config_scheme_id", schemeId);
        showParameter.setCustomParam("procDefId", processInfo.getProcdefId());

        // The same tab-control lookup as the log list decides where the page opens.
        IFormView parentView = DesignerModelUtil.getTabControlView(getView());

        if (parentView != null) {
            parentView.showForm(showParameter);
            this.getView().sendFormAction(parentView);
        } else {
            getView().showForm(showParameter);
        }

        // This page id is what openAdvancedPropSetting stores in the opened-ids map.
        return showParameter.getPageId();
    }

    private WorkflowService getWorkflowService() {
        return ServiceFactory.getService(WorkflowService.class);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // The opened-ids map is dropped when the list closes, so page ids from this session are
        // not reused.
        getPageCache().remove(KEY_OPENED_IDS);
    }
}
