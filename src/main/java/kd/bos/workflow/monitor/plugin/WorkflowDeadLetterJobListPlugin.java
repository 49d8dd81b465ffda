/*
 * Backs the dead-letter job list: it limits which rows and filter choices a user sees, and opens
 * the follow-up screens or reactivation for the selected job. Organization scope comes from
 * AdminLevelControlManager and is kept in the page cache as a comma-joined id string.
 * beforeF7Select and setFilter both read that cached string. A custom parameter
 * "isShowErrorFromExecution" equal to "1" turns off the default organization condition and the
 * added organization restriction. Toolbar clicks pass through itemClick, and most handlers load
 * the chosen row's DeadLetterJobEntity before opening a form. Reactivation runs inline for up to
 * ten rows; larger selections go to a batch task, and closedCallBack feeds that task's returned
 * data back into the view.
 */
package kd.bos.workflow.monitor.plugin;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.lang.Lang;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.utils.DownloadUtil;
import kd.bos.message.utils.StandardTipsMsg;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils;
import kd.bos.workflow.design.plugin.record.AddressProcedureVo;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.HistoryService;
import kd.bos.workflow.engine.RuntimeService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.engine.impl.bpmn.behavior.TaskBehaviorUtil;
import kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntity;
import kd.bos.workflow.monitor.plugin.task.BatchTaskDispatcher;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.util.BatchActiveUtils;
import kd.bos.workflow.util.DeadLetterJobUtil;

/**
 * 异常流程列表插件
 */
public class WorkflowDeadLetterJobListPlugin extends AbstractListPlugin implements BeforeFilterF7SelectListener {

    protected Log logger = LogFactory.getLog(getClass());

    /**
     * Field key of the list's operation column; listRowDoubleClick compares the focused field
     * against it, ignoring case.
     */
    private static final String OPERATION = "operation";

    /**
     * Entity and form number of the dead-letter job list, used for permission checks, entity
     * lookups, jurisdiction queries, operation logs and the session entry removed on close.
     */
    private static final String WF_DEAD_LETTER_JOB = "wf_deadletterjob";

    private static final String BAR_ACTIVATE = "baractivate";

    private static final String BAR_REFRESH = "barrefresh";

    public static final String BAR_CONDPARSEPROCEDURE = "condparseprocedure";

    private static final String HANDLE = "handle";

	//流转日志按钮
	private static final String TRANSFERLOG = "transferlog";

	/**
	 * Action id that closedCallBack matches to read a batch reactivation result before it
	 * refreshes the list.
	 */
	private static final String REACTIVE_CALLBACK_TASK ="reactiveCallbackTask";

	public static final String ELEMENT_ID = "elementid";
    /**
     * 单据查看
     */
    private static final String BTNBILL = "btnbill";

	public static final String BAR_ADDRESS_PROCEDURE = "addressprocedure";

	public static final String BILLNO_OR_BUSINESSKEY = "billnoorbusinesskey";

	public static final String ENTITY_NUMBER = "entitynumber";
    /**
     * 参与者解析日志
     */
    private static final String PARTICIPANT_PARSELOG = "participantparselog";
    /**
     * 下载
     */
    private static final String BTNDOWNLOAD = "downloadbar";
    private static final String DEADLETTERJOB = "wf_deadletterjob";
	/**
	 * Custom show-parameter key; getIsOpenFormExecutionButton treats the string value "1" as
	 * opened from a form's execution-error button.
	 */
	private static final String IS_SHOW_ERROR_FROM_EXECUTION = "isShowErrorFromExecution";

	/**
	 * Registers this plugin as the F7 listener of the filter container "filtercontainerap", so
	 * beforeF7Select runs whenever an F7 is opened from that container.
	 */
	@Override
    public void initialize() {
        super.initialize();
        FilterContainer filterContainer = this
            .getControl("filtercontainerap");
        filterContainer.addBeforeF7SelectListener(this);
    }

    /**
     * Restricts the F7 lookup to ids in the user's jurisdictional organizations; when that list is
     * null or empty no condition is added and the lookup is unrestricted.
     */
    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent evt) {
        List<Long> orgIds = getJurisdictionalOrgIds();
        if (WfUtils.isNotEmptyForCollection(orgIds)) {
            evt.getCustomQFilters()
                .add(new QFilter("id", "in", orgIds));
        }
    }

    /**
     * The first call asks AdminLevelControlManager for the organizations in scope for the
     * list-view scene and stores them in the page cache joined with commas. Later calls on the
     * same page parse that string back into a list instead of querying again, so a change in the
     * user's scope only shows once the page cache is rebuilt.
     */
    private List<Long> getJurisdictionalOrgIds() {
        List<Long> ret = null;
        Object cacheValue = this.getView()
            .getPageCache()
            .get("jurisdictionalOrgIds");
        if (null != cacheValue) {
            ret = (List) WfUtils.stringToCollection(cacheValue.toString(), ",");
        } else {
            ret = AdminLevelControlManager.get(this.getPageCache())
                .getJurisdictionalOrgByEntity(
                    WF_DEAD_LETTER_JOB,
                    WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
            this.getView()
                .getPageCache()
                .put("jurisdictionalOrgIds", WfUtils.listToString(ret, ","));
        }
        return ret;
    }

    /**
     * Fills the default value of the organization filter once, when the filter container is built,
     * so the first query already matches one of the user's organizations.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // 判断是否由表单执行异常按钮过来
        boolean isOpenFormExecutionButton =this.getIsOpenFormExecutionButton();
        // When opened from the execution-error button the organization column keeps no default and
        // stays optional, which lets that caller see jobs outside the user's organizations.
        if(isOpenFormExecutionButton){
            return;
        }
        // 默认第一个过滤条件为操作用户拥有哪些组织的管理员的角色,有多个组织管理员的角色时默认让其选择某一个组织
        Set<Long> orgIds = AdminLevelControlManager.get(this.getPageCache())
            .getJurisdictionalOrgOfCurrentUser();
        if (!orgIds.isEmpty()) {
            List<String> defaultValues = new ArrayList<>(1);
            for (Long orgId : orgIds) {
                defaultValues.add(String.valueOf(orgId));
            }
            // The lookup and the cast below expect the filter scheme to contain an "orgunit.id"
            // column of the common-filter type.
            FilterColumn orgField = args.getFilterColumn("orgunit.id");
            // The whole id list goes in as the single element of the default array, so
            // organizations 100 and 200 give the defaults [["100","200"]], which preselects both.
            orgField.setDefaultValues(new Object[] {defaultValues});
            ((CommonFilterColumn)orgField).setMustInput(true);
        }
    }

    /**
     * Re-evaluates whether the handle button should be usable each time a row is clicked.
     */
    @Override
    public void listRowClick(ListRowClickEvent evt) {
        hideHandle();
    }

    /**
     * Enables "handle" for a single selected row only when the job's error type is
     * nullParticipant, conditionParse or modelDefine, ignoring case, because showHandle has a
     * screen for these types alone. With zero or several rows the button is enabled, and
     * showHandle then reports the selection count. If the key is not a Long or no entity is found,
     * the button keeps its previous state.
     */
    private void hideHandle() {
        ListSelectedRowCollection selectedRows = ((IListView) this.getView()).getSelectedRows();
        if (selectedRows.size() == 1) {
            Object obj = selectedRows.get(0).getPrimaryKeyValue();
            if (obj instanceof Long) {
                WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
                DeadLetterJobEntity entity = (DeadLetterJobEntity) wfService.getRepositoryService().findEntityById((Long) obj, WF_DEAD_LETTER_JOB);
                if (entity != null) {
                    String exceptionType = entity.getErrorType();
                    if (!("nullParticipant".equalsIgnoreCase(exceptionType) ||
                            "conditionParse".equalsIgnoreCase(exceptionType) ||
                            "modelDefine".equalsIgnoreCase(exceptionType))) {
                        this.getView().setEnable(Boolean.FALSE, HANDLE);
                    } else {
                        this.getView().setEnable(Boolean.TRUE, HANDLE);
                    }
                }
            }
        } else {
            this.getView().setEnable(Boolean.TRUE, HANDLE);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
		// "hiddenDeadLetterJobFilter" lets an opener hide the filter panel; the null check comes
		// before the cast so an absent key does not unbox a null.
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		if(customParams.get("hiddenDeadLetterJobFilter") != null && (boolean)customParams.get("hiddenDeadLetterJobFilter")){
			this.getView().setVisible(false,"filtercontainerap");
		}
        // The "baritemap" toolbar group stays visible only for a zh_CN session or when
        // multilingual log display is switched on in configuration.
        if(!(Lang.zh_CN.name().equals(RequestContext.get().getLang().name()) || WfConfigurationUtil.isEnableShowMutiLangLog())) {
            this.getView().setVisible(Boolean.FALSE, "baritemap");
        }
        PluginUtil.setControlInvisible(this.getView(), "exit");
    }

    /**
     * Adds jurisdiction and process-type conditions to the list query.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();

        // The organization and application restrictions apply only when the workflow configuration
        // asks for data filtering; the process-type condition further down applies in every case.
        if (WfConfigurationUtil.needFilterData()) {
            List<Long> orgIds = this.getJurisdictionalOrgIds();
            boolean hasOrgField = false;// 过滤条件里，是否还有查询组织
            List<QFilter> filters = e.getQFilters();
            if (WfUtils.isNotEmptyForCollection(filters)) {
                for (QFilter q : filters) {
                    // WfDataAdminUtils.orgFilter gets each user condition together with the
                    // allowed ids and reports whether it already targets "orgunit.id"; the loop
                    // stops at the first one that does.
                    hasOrgField = WfDataAdminUtils.orgFilter("orgunit.id", q, orgIds);
                    if (hasOrgField) {
                        break;
                    }
                }
            }
            // 判断是否由表单执行异常按钮过来,如果是,则不限制组织管理员
            boolean isOpenFormExecutionButton =this.getIsOpenFormExecutionButton();

            // The organization restriction is added only when the user has no organization
            // condition of their own, the id list is non-empty and the list was not opened from
            // the execution-error button. For example, ids [100, 200] with no user organization
            // condition add orgunit in (100, 200).
            if (WfUtils.isNotEmptyForCollection(orgIds) && !hasOrgField && !isOpenFormExecutionButton) {
                e.getQFilters().add(new QFilter("orgunit", "in", orgIds));
            }


            //所属应用过滤
            List<QFilter> appFilters = AdminLevelControlManager.get(this.getPageCache())
                .getJurisdictionalAppFilter(WF_DEAD_LETTER_JOB);
            if (WfUtils.isNotEmptyForCollection(appFilters)) {
                qFilters.addAll(appFilters);
            }
        }
        // Opened under app id "wf" the list shows audit flows only; under any other app it shows
        // every process type except no-code flows.
        FormShowParameter parameter = this.getView().getFormShowParameter();
        if ("wf".equals(parameter.getAppId())) {
            qFilters.add(new QFilter("processtype", "=", ModelType.AuditFlow.name()));
        } else {
            qFilters.add(new QFilter("processtype", "!=", ModelType.NoCodeFlow.name()));
        }
        // Passes the collected list back to the event as its custom filters.
        e.setCustomQFilters(qFilters);
    }

	/**
	 * Returns true only when custom parameters exist and the value's string form is "1". An
	 * Integer 1 or the string "1" qualify, while Boolean true does not.
	 */
	private boolean getIsOpenFormExecutionButton() {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		return customParams != null && customParams.get(IS_SHOW_ERROR_FROM_EXECUTION) != null
				&& StringUtils.equals(customParams.get(IS_SHOW_ERROR_FROM_EXECUTION)
				.toString(), "1");
	}

	/**
	 * Checks the selection for the download button before the click turns into an operation; the
	 * file itself is produced in afterDoOperation.
	 */
	@Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        if (StringUtils.equals(BTNDOWNLOAD, evt.getItemKey())) {
            beforeDownloadOperation(evt);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void itemClick(ItemClickEvent evt) {
        // Each button is ignored while the workflow service is reported as unavailable for this
        // view.
        if (!DesignerPluginUtil.checkWorkflowInService(this.getView())) {
            return;
        }
        String key = evt.getItemKey();
        switch (key) {
            case BAR_REFRESH:
                refresh();
                break;
            case BAR_ACTIVATE:
                activateDeadJob();
                break;
            case HANDLE:
                showHandle();
                break;
            case TRANSFERLOG:
                showTransferLog();
                break;
            case BTNBILL:
                showViewBill();
                break;
            case BAR_ADDRESS_PROCEDURE:
                showAddressProcedure();
                break;
            case BAR_CONDPARSEPROCEDURE:
                showCondParseLog();
                break;
            // Participant parse logs need exactly one selected row; the job is then loaded through
            // the focused row's key, and the bill number stays empty when the business object
            // cannot be found.
            case PARTICIPANT_PARSELOG:

                ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
                if (1 != rows.size()) {
                    StandardTips.view(this.getView()).selectMultiRow(rows.size());
                    return;
                }
                WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
                Long pkId = (Long) ((ListView) this.getView()).getFocusRowPkId();
                DeadLetterJobEntity entity = (DeadLetterJobEntity) wfService.getRepositoryService().findEntityById(pkId, WF_DEAD_LETTER_JOB);
                if (entity != null) {
                    String entityNumber = entity.getEntityNumber();
                    String businessKey = entity.getBusinessKey();
                    DynamicObject businessModel = WfUtils.findBusinessObject(businessKey, entityNumber);
                    String billNo = "";
                    if (businessModel != null) {
                        billNo = TaskBehaviorUtil.getTaskBillNo(entityNumber, businessModel);
                    }
                    ProcessInstancePluginUtil.viewParticipantparseLogList(this.getView(), entityNumber, businessKey, billNo);
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("数据不存在，请刷新后重试。", "WorkflowDeadLetterJobListPlugin_1", "bos-wf-formplugin", new Object[0]), 3000);
                    return;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Runs the download only after a successful "exceptiondownload" operation, so a failed or
     * cancelled operation produces no file.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 下载明细异常文件
        if (StringUtils.equals("exceptiondownload", args.getOperateKey())
            && args.getOperationResult() != null
            && args.getOperationResult().isSuccess()) {
            ListSelectedRowCollection lines = ((ListView) this.getView()).getSelectedRows();
            checkDownloadDeadLetterJob(lines);
        }
    }

    /**
     * Opens the business bill behind the selected job in a new main tab, after a query-permission
     * check.
     */
    public void showViewBill() {
        if (!PermissionServiceHelper
                .hasSpecificPerm(Long.parseLong(RequestContext.get()
                                .getUserId()), getPermissionAppId(), WF_DEAD_LETTER_JOB,
                        "47150e89000000ac")) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("您没有查询的权限。", "WorkflowTCDataPlugin_30", "bos-wf-formplugin",
                            new Object[0]));
            return;
        }
        // getSelectedRow returns null after showing a tip when no row or more than one row is
        // selected, so the rest runs for exactly one row.
        ListSelectedRowCollection rows = getSelectedRow();
        if (rows != null) {
            final Long deadLetterJobId = (Long) rows.get(0).getPrimaryKeyValue();
            DeadLetterJobEntity deadLetterJobEntity = getRuntimeService().getDeadLetterJob(deadLetterJobId);
            if (deadLetterJobEntity == null) {
                this.getView().showTipNotification(ResManager.loadKDString("数据不存在，请刷新后重试。", "WorkflowDeadLetterJobListPlugin_1", "bos-wf-formplugin", new Object[0]), 3000);
                return;
            }
            String entityNumber = deadLetterJobEntity.getEntityNumber();
            String businessKey = deadLetterJobEntity.getBusinessKey();

            // If a tab for this job's bill is still open, hasCurrentPageTab brings it forward and
            // no second tab is opened.
            if (hasCurrentPageTab(deadLetterJobId, "showViewBill")) {
                return;
            }
            String formkey = null;
            String formkeyview = null;
            if (!WfUtils.isEmptyString(formkeyview)) {
                formkey = formkeyview;
            } else {
                formkey = entityNumber;
            }
            // 查看单据
            if (WfUtils.isEmpty(formkey) || WfUtils.isEmpty(businessKey)) {
                this.getView()
                    .showTipNotification(
                        ResManager.loadKDString("该单据不在流程中。", "WorkflowDeadLetterJobListPlugin_2",
                            "bos-wf-formplugin", new Object[0]), 3000);
                refresh();
                return;
            }
            // Checks that the bill record still exists before opening, so a deleted bill gives a
            // tip instead of an empty form.
            boolean isBillExist = WfUtils.exist(entityNumber, businessKey);
            if (!isBillExist) {
                this.getView()
                    .showTipNotification(
                            WFMultiLangConstants.getBillNotExistTip(), 3000);
                return;
            }
            String billFormId =
                ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
            // The bill opens through the wrapper form "wf_openbills". The "viewBill" close
            // callback refreshes this list once that tab closes, because the bill may have changed
            // the job's state.
            FormShowParameter paraBase = new FormShowParameter();
            paraBase.setCloseCallBack(new CloseCallBack(this, "viewBill"));

            // The business key is parsed as a Long here, so it must be numeric; for example "1024"
            // gives pkId 1024.
            paraBase.getCustomParams().put("pkId", Long.valueOf(businessKey));
            paraBase.getCustomParams().put("rowId", deadLetterJobId);
            paraBase.getCustomParams().put("procInstId", deadLetterJobEntity.getProcessInstanceId());
            paraBase.getCustomParams().put("BillFormId", billFormId);

            String name = WfUtils.getEntityName(formkey, businessKey).getLocaleValue();
            paraBase.setCaption(name);
            String appId = WfUtils.getAppIdForEntity(entityNumber);
            if (WfUtils.isNotEmptyString(appId)) {
                // The app id that owns the bill's entity is passed only when one is found.
                paraBase.getCustomParams().put("ServiceAppId", appId);
            }
            paraBase.setCustomParam("isIgnoreLicense", Boolean.TRUE);
            paraBase.getCustomParams().put("formId", formkey);
            paraBase.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            paraBase.getOpenStyle().setTargetKey(this.getTargetTab());
            paraBase.setFormId("wf_openbills");
            paraBase.setCustomParam("listView", this.getView().getPageId());
            this.getView().showForm(paraBase);

        }
    }

    /**
     * "viewBill" refreshes the list directly, while the reactivation action first reports the task
     * result and then refreshes; other action ids are ignored.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        IListView listView = (IListView) this.getView();
        if ("viewBill".equals(closedCallBackEvent.getActionId())) {
            listView.refresh();
        } else if (StringUtils.equals(REACTIVE_CALLBACK_TASK, closedCallBackEvent.getActionId())) {
            batchReactiveTaskCallBack(returnData);
            listView.refresh();
        }
    }

    /**
     * Expects a map with a "taskinfo" entry holding a JSON TaskInfo whose data string
     * BatchActiveUtils turns into messages on this view. A null or non-map value, a missing or
     * blank "taskinfo", or blank task data all return quietly without a message.
     */
    private void batchReactiveTaskCallBack(Object returnData) {
        if (returnData == null) {
            return;
        } else if (!(returnData instanceof Map)) {
            return;
        }
        Map<String, Object> map = (Map<String, Object>) returnData;
        if (map.containsKey("taskinfo") && map.get("taskinfo") != null) {
            String taskInfoStr = (String) map.get("taskinfo");
            if (StringUtils.isBlank(taskInfoStr)) {
                return;
            }
            TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
            String data = taskInfo.getData();
            if (StringUtils.isBlank(data)) {
                return;
            }
            BatchActiveUtils.handleActiveResult(data, this.getView());
        }
    }

    /**
     * Shows how the selected job's participants were resolved. Log rows are first looked up by
     * entity number plus bill number, or the business key when no bill number is found.
     */
    private void showAddressProcedure() {
        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        if (selectedRows == null || selectedRows.isEmpty()) {
            return;
        }
        if (selectedRows.size() > 1) {
            StandardTips.view(this.getView()).selectMultiRow(selectedRows.size());
            return;
        }
        RuntimeService runtimeService = getRuntimeService();
        ListSelectedRow row = selectedRows.get(0);
        Long primaryKeyValue = (Long) row.getPrimaryKeyValue();
        DeadLetterJobEntity deadLetterJob = this.getRuntimeService().getDeadLetterJob(primaryKeyValue);
        if (deadLetterJob == null) {
            this.getView().showTipNotification(ResManager.loadKDString("数据不存在，请刷新后重试。",
                "WorkflowDeadLetterJobListPlugin_1", "bos-wf-formplugin", new Object[0]), 3000);
            return;
        }
        //查询日志的时候，优先按照单据编码去查询
        String entityNumber = deadLetterJob.getEntityNumber();
        String businessKey = deadLetterJob.getBusinessKey();
        DynamicObject businessModel = WfUtils.findBusinessObject(businessKey, entityNumber);
        String billNoOrBusinessKey = "";
        String billNo = TaskBehaviorUtil.getTaskBillNo(entityNumber, businessModel);
        if (StringUtils.isNotEmpty(billNo)) {
            billNoOrBusinessKey = billNo;
        } else {
            billNoOrBusinessKey = businessKey;
        }
        Long instanceId = deadLetterJob.getProcessInstanceId();

        List<AddressProcedureVo> vos = new ArrayList<>();
        if (StringUtils.isNotBlank(entityNumber) && StringUtils.isNotBlank(billNoOrBusinessKey)) {
            List<RuntimeParseLogEntity> addressParseLog =
                    runtimeService.findAddressParseLog(entityNumber, billNoOrBusinessKey);
            vos = addressParseLog.stream().map(AddressProcedureVo::fromEntity).collect(Collectors.toList());
        }
        // 按照单号和实例id双重查询
        if (vos.isEmpty() && instanceId != null && instanceId != 0) {
            List<RuntimeParseLogEntity> addressParseLog = runtimeService.findAddressParseLog(instanceId);
            vos = addressParseLog.stream().map(AddressProcedureVo::fromEntity).collect(Collectors.toList());
        }
        // The view opens even when both lookups returned nothing, and then shows an empty list.
        toAddressProcedureView(vos, entityNumber, billNoOrBusinessKey);
    }

    /**
     * Hands the log rows to the "wf_log_addressprocedure" form as a JSON string in the "vo"
     * parameter, together with the entity number and the key that was used.
     */
    private void toAddressProcedureView(List<AddressProcedureVo> collect, String entityNumber, String billNoOrBusinessKey) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("wf_log_addressprocedure");
        param.getOpenStyle().setTargetKey("_submaintab_");
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.setCustomParam("vo", SerializationUtils.toJsonString(collect));
        param.setCustomParam(ENTITY_NUMBER, entityNumber);
        param.setCustomParam("billno", billNoOrBusinessKey);
        String caption = ResManager.loadKDString("流程寻址过程", "WorkflowProcessInstancePlugin_60", "bos-wf-formplugin");
        param.setCaption(caption);
        this.getView().showForm(param);
    }

    /**
     * Opens the condition-parse log for a single selected job, keyed by entity number and bill
     * number. The business key is used when the bill cannot be loaded or has no bill number.
     */
    private void showCondParseLog() {
        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        if (selectedRows == null || selectedRows.isEmpty()) {
            return;
        }
        if (selectedRows.size() > 1) {
            StandardTips.view(this.getView()).selectMultiRow(selectedRows.size());
            return;
        }
        ListSelectedRow row = selectedRows.get(0);
        Long primaryKeyValue = (Long) row.getPrimaryKeyValue();
        DeadLetterJobEntity deadLetterJob = this.getRuntimeService().getDeadLetterJob(primaryKeyValue);
        if (deadLetterJob == null) {
            this.getView().showTipNotification(ResManager.loadKDString("数据不存在，请刷新后重试。",
                "WorkflowDeadLetterJobListPlugin_1", "bos-wf-formplugin", new Object[0]), 3000);
            return;
        }
        String entityNumber = deadLetterJob.getEntityNumber();
        String businessKey = deadLetterJob.getBusinessKey();
        DynamicObject businessModel = WfUtils.findBusinessObject(businessKey, entityNumber);
        String billNo = "";
        if (businessModel != null) {
            billNo = TaskBehaviorUtil.getTaskBillNo(entityNumber, businessModel);
        }
        String billNoOrBusinessKey;
        if (StringUtils.isEmpty(billNo)) {
            billNoOrBusinessKey = businessKey;
        } else {
            billNoOrBusinessKey = billNo;
        }
        toConditionParseProcedureView(entityNumber, billNoOrBusinessKey);
    }

    /**
     * 异常信息下载前置校验
     */
    private void beforeDownloadOperation(BeforeItemClickEvent evt) {
        ListSelectedRowCollection rows = ((ListView) this.getView()).getSelectedRows();
        if (rows.size() == 0) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请选择要执行的数据。", "WorkflowDeadLetterJobListPlugin_23",
                    "bos-wf-formplugin", new Object[0]), 3000);
            evt.setCancel(true);
            return;
        }
        if (rows.size() > 1) {
            this.getView()
                .showTipNotification(
                    ResManager.loadKDString("不支持批量下载异常信息，请重新选择数据。",
                        "WorkflowDeadLetterJobListPlugin_24", "bos-wf-formplugin", new Object[0]),
                    3000);
            evt.setCancel(true);
            return;
        }
    }

    /**
     * Checks the selection count again on the bill-list rows before reading the key, and reports
     * the count otherwise. The cast to a primitive long needs the key to be a Long.
     */
    private void checkDownloadDeadLetterJob(ListSelectedRowCollection rows) {
        if (1 != rows.getBillListSelectedRowCollection().size()) {
            StandardTipsMsg.view(this.getView())
                .selectMultiRow(rows.getBillListSelectedRowCollection().size());
            return;
        }
        long deadletterJobId =
            (long) rows.getBillListSelectedRowCollection().get(0).getPrimaryKeyValue();
        downloadDeadLetterJob(deadletterJobId);
    }

    /**
     * Does nothing when the job yields no download rows. Otherwise it writes the rows to a
     * temporary text file and grants download rights for that URL under this entity and the form's
     * service app. Only then does it start the browser download, so the URL is authorised before
     * it is requested.
     */
    private void downloadDeadLetterJob(long deadletterJobId) {
        List<Tuple<String, String>> downloadData = DeadLetterJobUtil.getDownloadData(deadletterJobId);
        if (ObjectUtils.isEmpty(downloadData)) {
            return;
        }
        DownloadUtil downloadUtil = new DownloadUtil();
        String url = downloadUtil.flushTempTxtFile(
            ResManager.loadKDString("异常流程信息", "WorkflowDeadLetterJobListPlugin_26",
                "bos-wf-formplugin", new Object[0]),
            downloadData);
        downloadUtil.addDownloadPermission(WF_DEAD_LETTER_JOB, url,
            this.getView().getFormShowParameter().getServiceAppId());
        getView().download(url);
    }

    /**
     * Opens the condition-parse log form in the shared sub-main tab, filtered by the given entity
     * number and bill number or business key.
     */
    public void toConditionParseProcedureView(String entityNumber, String billNoOrBusinessKey) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("wf_condparseprocedure");
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.getOpenStyle().setTargetKey("_submaintab_");
        param.setCustomParam(ENTITY_NUMBER, entityNumber);
        param.setCustomParam(BILLNO_OR_BUSINESSKEY, billNoOrBusinessKey);

        this.getView().showForm(param);
    }

	/**
	 * 展示流转日志界面
	 */
	private void showTransferLog() {
		// The transfer log check uses the same specific permission on this entity as the bill
		// query in showViewBill.
		if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
				getPermissionAppId(), WF_DEAD_LETTER_JOB, "47150e89000000ac")) {
			this.getView().showTipNotification(
					ResManager.loadKDString("您没有“流转日志”的“查询”权限。",
							"WorkflowDeadLetterJobListPlugin_3",
							"bos-wf-formplugin"
							, new Object[0]));
			return;
		}
		ListSelectedRowCollection list = ((IListView)this.getView()).getSelectedRows();
		if (list == null || list.isEmpty()) {
			this.getView().showTipNotification(
				ResManager.loadKDString("请选择要执行的数据。", "WorkflowDeadLetterJobListPlugin_5",
					"bos-wf-formplugin", new Object[0]));
			return;
		}
		// Exactly one row opens the log; a larger selection goes to the else branch and shows the
		// selection count.
		if (WfUtils.isNotEmptyForCollection(list) && list.size() == 1) {
			ListShowParameter parameter = new ListShowParameter();
			parameter.setParentPageId(this.getView().getPageId());
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			parameter.getOpenStyle().setTargetKey("_submaintab_");
			parameter.setCaption(ResManager.loadKDString("流转日志", "WorkflowDeadLetterJobListPlugin_4",
				"bos-wf-formplugin", new Object[0]));
			parameter.setCustomParam("isOpenNewTab", Boolean.TRUE);
			WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);

			Long deadLetterJobId = (Long)list.get(0).getPrimaryKeyValue();
			DeadLetterJobEntity deadLetterJobEntity =
				wfService.getRuntimeService().getDeadLetterJob(deadLetterJobId);
			Long processInstanceId = null;
			if (deadLetterJobEntity != null) {
				processInstanceId = deadLetterJobEntity.getProcessInstanceId();
			}
			// A job without a process instance never entered a flow, so there is no transfer log
			// to show.
			if (WfUtils.isEmpty(processInstanceId)) {
				this.getView().showTipNotification(
					ResManager.loadKDString("异常流程未进入流程，没有流转日志。",
						"WorkflowDeadLetterJobListPlugin_17", "bos-wf-formplugin",
						new Object[0]));
				return;
			}
			// Opens "wf_eventlogentry" when it holds rows for this instance and
			// "wf_eventlogentryes" otherwise, and filters either list by the same instance id.
			QFilter qFilter = new QFilter("processinstanceid", "=", processInstanceId);
			String openBillFormId = "wf_eventlogentryes";
			if (QueryServiceHelper.exists("wf_eventlogentry", new QFilter[] {qFilter})) {
				openBillFormId = "wf_eventlogentry";
			}

			parameter.setBillFormId(openBillFormId);
			ListFilterParameter listFilterParameter = new ListFilterParameter();
			listFilterParameter.setFilter(qFilter);
			parameter.setListFilterParameter(listFilterParameter);
			this.getView().showForm(parameter);
		} else {
			Integer integer = Optional.ofNullable(list).map(ArrayList::size)
				.orElseGet(() -> 0);
			StandardTips.view(this.getView()).selectMultiRow(integer);
		}
	}

    /**
     * 处理功能，需要打开表单
     */
    private void showHandle() {
        String appId = getPermissionAppId();
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), appId, WF_DEAD_LETTER_JOB, "018JWO8RKN3U")) {

            this.getView().showTipNotification(ResManager.loadKDString("您没有“异常流程”的“处理”权限。", "WorkflowDeadLetterJobListPlugin_6", "bos-wf-formplugin", new Object[0]));
            WfUtils.addOpLogByAppId(appId, WF_DEAD_LETTER_JOB, HANDLE, new MultiLangEnumBridge("处理", "WorkflowDeadLetterJobListPlugin_20", "bos-wf-formplugin"), new MultiLangEnumBridge("越权访问:无“异常流程”的“处理”权限，请联系管理员", "WorkflowDeadLetterJobListPlugin_21", "bos-wf-formplugin"), new Object[0]);
            return;
        }
        ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
        if (1 != rows.size()) {
            StandardTips.view(this.getView()).selectMultiRow(rows.size());
            return;
        }
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        // The job is loaded through the focused row's key, which the single-selection check above
        // relies on matching the selected row.
        Long pkId = (Long) ((ListView) this.getView()).getFocusRowPkId();
        DeadLetterJobEntity entity = (DeadLetterJobEntity) wfService.getRepositoryService().findEntityById(pkId, WF_DEAD_LETTER_JOB);

        if (entity != null) {
            String exceptionType = entity.getErrorType();
            Long procDefId = entity.getProcessDefinitionId();
            // Missing participants open the dynamic configuration scheme at the failing element,
            // while a model definition error opens the process designer.
            if ("nullParticipant".equalsIgnoreCase(exceptionType)) {
                openModifyForm(entity, procDefId);
            } else if ("modelDefine".equalsIgnoreCase(exceptionType)) {
                openDesignWindow(procDefId);
            } else if ("conditionParse".equalsIgnoreCase(exceptionType)) {
                if ("address-process-event".equals(entity.getJobHandlerType())) {
                    toProcessDefinitionList(Lists.newArrayList(procDefId));
                } else {
                    openModifyForm(entity, procDefId);
                }
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请联系系统管理员。", "WorkflowDeadLetterJobListPlugin_8", "bos-wf-formplugin", new Object[0]), 3000);
            }
        }
    }

    /**
     * 打开设计器
     */
    private void openDesignWindow(Long procDefId) {
        try {
            RuntimeService service = getRuntimeService();
            Long modelId = service.getModelIdByProcDefId(procDefId);
            DesignerModelUtil.openAuditFlowDesigner(modelId, this.getView());
        } catch (Exception e) {
            this.getView().showErrMessage(ResManager.loadKDString("打开设计器错误：%s。", "WorkflowDeadLetterJobListPlugin_9", "bos-wf-formplugin", new Object[0]), e.getMessage());
        }
    }

    /**
     * The element id is passed only when the job has one, so a null id leaves the scheme without a
     * focused node. The model type comes from the historic process instance's process type, and
     * nothing opens when that instance cannot be found.
     */
    private void openModifyForm(DeadLetterJobEntity entity, Long procDefId) {
        String itemId = null;
        if (WfUtils.isNotEmpty(entity.getElementId())) {
            itemId = entity.getElementId();
        }
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        HistoricProcessInstanceEntity processInstance = wfService.getHistoryService().getHistoricProcessInstance(entity.getProcessInstanceId());
        if (processInstance != null) {
            String modelType = GraphCodecUtils.getModelTypeByProcessType(processInstance.getProcessType());
            DesignerModelUtil.openDynamicConfigScheme(modelType, this.getView(), procDefId, processInstance.getSchemeId(), itemId);
        }
    }

    /**
     * Opens the process tree list over "bpm_processmanage" with its default filter turned off. The
     * list is filtered to the given definition ids and has them preselected, so the user lands on
     * exactly those definitions.
     */
    private void toProcessDefinitionList(List<Long> processDefinitionIds) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("wf_processtreelist");
        param.setBillFormId("bpm_processmanage");
        param.setCustomParam("defaultFilter", "false");
        ListFilterParameter filter = new ListFilterParameter();
        filter.setFilter(new QFilter("id", "in", processDefinitionIds));
        param.setListFilterParameter(filter);
        param.setSelectedRows(processDefinitionIds.toArray());
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.getOpenStyle().setTargetKey(this.getTargetTab());
        this.getView().showForm(param);
    }

    private RuntimeService getRuntimeService() {
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getRuntimeService();
    }

    private HistoryService getHistoryService() {
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getHistoryService();
    }

    /**
     * 激活功能，需要点击后激活，而不是打开表单的方式
     */
    private void activateDeadJob() {
        String appId = getPermissionAppId();
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), appId, WF_DEAD_LETTER_JOB, "/8M3MNJNJZE5")) {

            this.getView().showTipNotification(ResManager.loadKDString("您没有激活流程的权限。", "WorkflowDeadLetterJobListPlugin_10", "bos-wf-formplugin", new Object[0]));
            WfUtils.addOpLogByAppId(appId, WF_DEAD_LETTER_JOB, BAR_ACTIVATE, new MultiLangEnumBridge("重新激活", "WorkflowDeadLetterJobListPlugin_18", "bos-wf-formplugin"), new MultiLangEnumBridge("您没有“重新激活”的权限。", "WorkflowDeadLetterJobListPlugin_19", "bos-wf-formplugin"), new Object[0]);
            return;
        }

        ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
        final StringBuilder deadLetterJobIds = new StringBuilder();
        ArrayList<Long> successJobIds = new ArrayList<>(10);
        ArrayList<String> failJobsTips = new ArrayList<>(10);
        if (rows != null && !rows.isEmpty()) {
            final List<Long> pkIdList = new ArrayList<>(rows.size());
            for (ListSelectedRow row : rows) {
                pkIdList.add((Long)row.getPrimaryKeyValue());
            }
            // Ten rows or fewer are reactivated synchronously in this request, while larger
            // selections are handed to a background batch task.
            if (rows.size() <= 10) {

                try {
                    WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
                    for (ListSelectedRow row : rows) {
                        Long deadLetterJobId = (Long)row.getPrimaryKeyValue();
                        // Collects the ids for the operation log; for example jobs 11 and 12 give
                        // "11,12,".
                        deadLetterJobIds.append(deadLetterJobId).append(',');
                        // Each job is reactivated on its own, so one failure is stored as
                        // "id:message" and the loop moves on to the next id.
                        try {
                            wfService.getManagementService()
                                .revokeSuspendProcessInstancesByIds(deadLetterJobId, null);
                            successJobIds.add(deadLetterJobId);
                        } catch (Exception e) {
                            // 这里仅捕获单个异常流程的激活失败，输出前端错误提示
                            failJobsTips.add(deadLetterJobId + ":" + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    // 这里捕获工作流引擎的错误信息
                    String message = String.format(ResManager.loadKDString("流程引擎异常，原因：%s。", "WorkflowDeadLetterJobListPlugin_13", "bos-wf-formplugin", new Object[0]), e.getMessage());
                    this.getView().showErrorNotification(message);
                    addReactiveLog(appId, deadLetterJobIds);
                    refresh();
                }
                // With any failure the user sees a combined success and failure summary for all
                // rows; otherwise they see a single success tip.
                if (failJobsTips.size() > 0) {
                    String handleName =
                            ResManager.loadKDString("激活流程", "WorkflowDeadLetterJobListPlugin_15_1", "bos-wf-formplugin", new Object[0]);
                    StandardTips.view(this.getView()).batchOptionMsg(handleName, successJobIds, failJobsTips);
                } else {
                    this.getView().showSuccessNotification(ResManager.loadKDString("激活成功。", "WorkflowDeadLetterJobListPlugin_14", "bos-wf-formplugin", new Object[0]), 3000);
                }
                addReactiveLog(appId, deadLetterJobIds);
                refresh();
            } else {
                batchReActive(appId, pkIdList);
            }
        } else {
            StandardTips.view(this.getView()).notSelectRow();
        }
    }

    /**
     * Rejects selections above the configured maximum and shows both the limit and the selected
     * count, without dispatching anything.
     */
    private void batchReActive(String appId,
        List<Long> pkValue) {
        int maxSize = WfConfigurationUtil.getWorkflowReactiveMaxSize();
        if (pkValue.size() > maxSize) {
            this.getView().showTipNotification(
                String.format(ResManager.loadKDString(
                        "异常流程激活的最大数量：%1$s" + '\n'
                            + "当前已选择数量：%2$s",
                        "WorkflowDeadLetterJobListPlugin_27", "bos-wf-formplugin",
                        new Object[0]),
                    maxSize, pkValue.size()));
            return;
        }
        final StringBuilder deadLetterJobIds = new StringBuilder();
        for (Long value : pkValue) {
            Long processInstanceId = value;
            deadLetterJobIds.append(processInstanceId)
                .append(',');
        }
        // Builds a "reactive" batch configuration for these ids with this plugin and dispatches
        // it. The operation log written next records the dispatch, not the outcome.
        BatchTaskDispatcher.BatchTaskConfig config = BatchActiveUtils.buildDispatchConfig(pkValue, "reactive", this);
        BatchTaskDispatcher.dispatchGenericTask(this.getView(), config);
        addReactiveLog(appId, deadLetterJobIds);
    }

    /**
     * Writes an "activate" operation log entry. The substring drops the trailing comma left by the
     * callers' loops, turning "11,12," into "11,12".
     */
    private static void addReactiveLog(String appId, StringBuilder deadLetterJobIds) {
        WfUtils.addOpLogByAppId(appId, WF_DEAD_LETTER_JOB, "activate", new MultiLangEnumBridge("激活流程", "WorkflowDeadLetterJobListPlugin_15", "bos-wf-formplugin"),
                new MultiLangEnumBridge("将异常流程Id[%s]激活。", "WorkflowDeadLetterJobListPlugin_16", "bos-wf-formplugin"), new Object[]{deadLetterJobIds.substring(0, deadLetterJobIds.length() - 1)});
    }

    /**
     * Opens the job's own detail form in a new main tab for the focused row. The event is then
     * cancelled so the list's default hyperlink behaviour does not also run.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if (!DesignerPluginUtil.checkWorkflowInService(this.getView())) {
            return;
        }
        super.billListHyperLinkClick(args);
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setCaption(ResManager.loadKDString("异常流程信息详情", "WorkflowDeadLetterJobListPlugin_25", "bos-wf-formplugin", new Object[0]));
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId(WF_DEAD_LETTER_JOB);
        parameter.setPkId((Long) ((ListView) this.getView()).getFocusRowPkId());
        this.getView().showForm(parameter);
        args.setCancel(true);
    }

    /**
     * Cancels the double click when it lands on the operation column, so that column does not also
     * open the row.
     */
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        if (!DesignerPluginUtil.checkWorkflowInService(this.getView())) {
            return;
        }
        super.listRowDoubleClick(evt);
        BillList billList = (BillList) evt.getSource();
        String focusField = billList.getEntryState().getFocusField();
        if (OPERATION.equalsIgnoreCase(focusField)) {
            evt.setCancel(true);
        }
    }

    /**
     * Removes the session entry stored under this entity's number when the list closes.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        SessionManager.getCurrent().remove(WF_DEAD_LETTER_JOB);
    }

    /**
     * Clears the selection before reloading, so rows that disappear from the result do not stay
     * selected.
     */
    private void refresh() {
        ListView listView = (ListView)this.getView();
        listView.clearSelection();
        listView.refresh();
    }

    private String getTargetTab() {
        return "_submaintab_";
    }

    /**
     * Creates a new page id and stores it in the parent page cache under type + job id + user id +
     * root page id. This is the same key shape that hasCurrentPageTab reads back.
     */
    private String getPageId(long deadLetterJobId, String type) {
        String pageId = UUID.randomUUID().toString();
        IPageCache parentPageCache =
            this.getView().getParentView().getService(IPageCache.class);
        parentPageCache.put(type + deadLetterJobId + RequestContext.get().getUserId()
            + this.getView().getFormShowParameter().getRootPageId(), pageId);
        return pageId;
    }

    /**
     * Builds the key for example as "showViewBill" + 42 + user id + root page id and reads the
     * stored page id from the parent page cache. If that page is still alive it is activated, the
     * list selection is cleared and the page is pushed to the client. The method then returns true
     * so the caller opens nothing new. Without a parent view, a stored id or a live page it
     * returns false.
     */
    private boolean hasCurrentPageTab(long deadLetterJobId, String type) {
        // 父视图不存在，直接跳出
        if (this.getView().getParentView() == null) {
            return false;
        }

        String pageIdkey = type + deadLetterJobId + RequestContext.get().getUserId()
            + this.getView().getFormShowParameter().getRootPageId();
        IPageCache parentPageCache =
            this.getView().getParentView().getService(IPageCache.class);
        final String pageId = parentPageCache.get(pageIdkey);
        if (WfUtils.isNotEmpty(pageId)) {
            final IFormView formView = this.getView().getViewNoPlugin(pageId);
            if (formView != null) {
                formView.activate();
                clearSelectData();
                this.getView().sendFormAction(formView);
                return true;
            }
        }
        return false;
    }

    /**
     * 重置列表选中行
     */
    private void clearSelectData() {
        if (this.getView() instanceof IListView) {
            IListView view = (IListView)this.getView();
            view.clearSelection();
        }
    }

    /**
     * 获取选中单条行单据信息
     */
    public ListSelectedRowCollection getSelectedRow() {
        ListSelectedRowCollection rows = this.getSelectedRows();
        // 多选提示
        if (null != rows && 1 < rows.size()) {
            StandardTips.view(this.getView()).selectMultiRow(rows.size());
            rows = null;
        }
        return rows;
    }

    /**
     * Returns null instead of an empty collection and shows the no-data-selected tip. Code that
     * reads the view's rows directly, such as hideHandle, skips this tip.
     */
    @Override
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
        // 未选中提示
        if (rows == null || rows.isEmpty()) {
            this.getView().showTipNotification(WFMultiLangConstants.getNoDataSelectedTip());
            rows = null;
        }
        return rows;
    }

    /**
     * The app id under which the permission checks and operation logs of this list are recorded.
     */
    private String getPermissionAppId() {
        return ProcessInstancePluginUtil.getPermissionAppId(this.getView());
    }
}
