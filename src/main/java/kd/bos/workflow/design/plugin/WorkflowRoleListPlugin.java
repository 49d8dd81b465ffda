/*
 * Drives the workflow role list: it limits rows and the organization F7 filter to the
 * organizations the current administrator governs, runs toolbar actions (person validity checks,
 * change-log and reference queries, approver reset), and guards the disable, delete and copy
 * operations before they run. Jurisdiction organization IDs are computed once per page and kept in
 * the page cache as comma-joined strings, which setFilter, beforeF7Select and
 * handleButtonEnableByOrg read back later. Row selection events enable or disable the delete,
 * enable, disable and reset buttons depending on whether each selected role's organization is in
 * the cached list. Export hooks write a change log per exported role and fill organization full
 * names into entry rows after the export query. When the view is opened with openFromMsgCenter,
 * organization filtering is skipped.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bec.engine.utils.BatchStandardTipsTitleBuilder;
import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.StatusConvert;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.Copy;
import kd.bos.form.operate.listop.ExportList;
import kd.bos.lang.Lang;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.workflow.design.util.BaseChangeLogsUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.engine.impl.persistence.entity.basedata.BaseDataRefRecordEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.RoleEntity;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.bos.workflow.runtime.update.WfAdminDataUpdater;

/**
 * 工作流角色列表插件
 */
public class WorkflowRoleListPlugin extends AbstractWorkflowListPlugin implements BeforeFilterF7SelectListener {

    /**
     * Toolbar key for resetting approvers; the same string is the close-callback action ID that
     * closedCallBack matches and one of the four buttons toggled by organization jurisdiction.
     */
    private static final String RESETAPPROVER = "resetapprover";

    /**
     * Toolbar key that opens the role change-log query; it is registered in initialize so
     * itemClick receives it.
     */
    private static final String QUERY = "query";

    private static final String ROLE = "role";

    /**
     * Toolbar key for the person validity check, dispatched to personValidation from itemClick.
     */
    private static final String PERSONNELVALIDITY = "personnelvalidity";

    private static final String BARITEMNEW = "baritemnew";

    /**
     * The delete, disable, enable and reset-approver keys are toggled together by
     * handleButtonEnableByOrg and re-enabled when the selection is cleared.
     */
    private static final String BARITEMDELETE = "baritemdelete";

    private static final String BAR_DISABLE = "bardisable";

    private static final String BAR_ENABLE = "barenable";

    private static final String IMPORT = "import";

    private static final String EXPORT = "export";

    /**
     * Toolbar key that lists the reference records pointing at the selected role.
     */
    private static final String BEUSED = "beused";

    /**
     * Role type value for position-based roles; it is compared with the roletype field in
     * validation, copy and hyperlink handling, and passed as the roletype custom parameter when
     * the position role form opens.
     */
    private static final String APPROVALPOSITION = "approvalposition";

    /**
     * Toolbar key for creating a position role; beforeItemClick intercepts it and cancels the
     * default handling.
     */
    private static final String ITEMNEWPOSITION = "itemnewposition";

    private static final String ROLETYPE = "roletype";

    /**
     * Form used instead of the standard role form whenever a role's type is the position type.
     */
    private static final String WF_POSITIONROLE = "wf_positionrole";

    private static final String BARITEMCOPY = "baritemcopy";

    /**
     * FUNCTION_TYPE, ORG and FULLNAME are property names on roleentry rows read and written by
     * afterQueryOfExport.
     */
    public static final String FUNCTION_TYPE = "functiontype";

    public static final String ORG = "org";

    public static final String FULLNAME = "fullname";

    /**
     * Organization structure entity queried by view and org to get the full names written into
     * exported entry rows.
     */
    private static final String BOS_ORG_STRUCTURE = "bos_org_structure";

    /**
     * Callback ID that links the data-upgrade confirm shown in afterCreateNewData to the branch in
     * confirmCallBack that opens the administrator list.
     */
    private static final String CALLBACK_SHOWUPDATEPAGECONFIRM = "callBack_showUpdatePageConfirm";

    @Override
    public void initialize() {
        super.initialize();
        // Registering these keys is what makes itemClick receive clicks on the validity, query,
        // reference and new-position items.
        this.addClickListeners(new String[] {PERSONNELVALIDITY, QUERY, BEUSED, ITEMNEWPOSITION});
        String formId = getView().getFormShowParameter().getFormId();
        // The F7 listener is attached only outside the work transfer list; that form still gets
        // organization filtering through setFilter, using the ORGF7 scene in
        // getJurisdictionalOrgIds.
        if (!"wf_worktransferlist".equals(formId)) {
            FilterContainer filterContainer = this.getControl("filtercontainerap");
            filterContainer.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // Select-all recomputes button enablement from the whole selection; clearing the selection
        // re-enables all four organization-guarded buttons because no selected row can restrict
        // them any more.
        BillList gridView = this.getControl("billlistap");
        gridView.addListRowSelectAllListeners(selectAllEvent -> {
            BillList billList = (BillList) selectAllEvent.getSource();
            ListSelectedRowCollection rows = billList.getSelectedRows();
            handleButtonEnableByOrg(rows);
        });
        gridView.addClearSelectionListener(clearSelection -> this.getView()
            .setEnable(true, new String[] {BARITEMDELETE, BAR_DISABLE, BAR_ENABLE, RESETAPPROVER}));
    }

    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent evt) {
        List<Long> orgIds = getJurisdictionalOrgIds();
        if (WfUtils.isNotEmptyForCollection(orgIds)) {
            evt.getCustomQFilters().add(new QFilter("id", "in", orgIds));
        }
    }

    /**
     * Returns null when opened from the message center. Otherwise the first call asks
     * AdminLevelControlManager and stores the list comma-joined in the page cache; later calls
     * parse that string back, so the manager is queried at most once per page unless the cache
     * entry is cleared.
     */
    private List<Long> getJurisdictionalOrgIds() {
        List<Long> ret = null;
        if (isOpenFromMsgCenter()) {
            return ret;
        }
        Object cacheValue = getView().getPageCache().get("jurisdictionalOrgIds");
        if (null != cacheValue) {
            ret = (List<Long>) WfUtils.stringToCollection(cacheValue.toString(), ",");
        } else {
            String formId = this.getView().getFormShowParameter().getFormId();
            if ("wf_worktransferlist".equals(formId)) {
                // The work transfer list uses the ORGF7 jurisdiction scene, while every other form
                // opening this plugin uses the LISTVIEW scene.
                ret = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalOrgByEntity("wf_role",
                    WfAdminJurisdictionalLimitScene.ORGF7.getValue());
            } else {
                ret = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalOrgByEntity("wf_role",
                    WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
            }
            // The cache key jurisdictionalOrgIds is shared by setFilter and beforeF7Select through
            // this method.
            getView().getPageCache().put("jurisdictionalOrgIds", WfUtils.listToString(ret, ","));
        }
        return ret;
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        if (isOpenFromMsgCenter()) {
            return;
        }
        Set<Long> orgIds = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalOrgOfCurrentUser();
        if (!orgIds.isEmpty()) {
            List<String> defaultValues = new ArrayList<>(1);
            for (Long orgId : orgIds) {
                defaultValues.add(String.valueOf(orgId));
            }
            FilterColumn orgField = args.getFilterColumn("orgunit.id");
            // The default values are passed as a one-element array whose single element is the
            // whole list of ID strings, so all governed organizations are preselected together.
            orgField.setDefaultValues(new Object[] {defaultValues});
            ((CommonFilterColumn)orgField).setMustInput(true);
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        if ((formShowParameter != null) && ("bos_listf7".equals(formShowParameter.getFormId())
            || "wf_conditionrule_update".equals(formShowParameter.getParentFormId()))) {
            // Enable is compared with the string "1", so only enabled roles can be picked in these
            // selection contexts.
            e.addCustomQFilter(new QFilter("enable", "=", "1"));
        }

        List<Long> orgIds = getJurisdictionalOrgIds();
        boolean hasOrgField = false;
        List<QFilter> filters = e.getQFilters();
        if (WfUtils.isNotEmptyForCollection(filters)) {
            // Each existing filter is handed to WfDataAdminUtils.orgFilter with the governed IDs;
            // the first one it reports as an orgunit.id filter stops the loop. From the message
            // center the loop is skipped and orgIds is null, so no organization filter is added
            // below.
            if (!isOpenFromMsgCenter()) {
                for (final QFilter q : filters) {
                    hasOrgField = WfDataAdminUtils.orgFilter("orgunit.id", q, orgIds);
                    if (hasOrgField) {
                        break;
                    }
                }
            }
        }
        // Example: a user governing organizations 10 and 20 with no organization condition chosen
        // gets orgunit in [10, 20] appended; if a filter already targets orgunit.id, nothing is
        // added.
        if (WfUtils.isNotEmptyForCollection(orgIds) && !hasOrgField) {
            e.getQFilters().add(new QFilter("orgunit", "in", orgIds));
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);

        boolean isOpenFromNonRoleList = isOpenFromNonRoleList();

        List<IListColumn> listColumns = args.getListColumns();
        for (IListColumn listColumn : listColumns) {
            if (isOpenFromNonRoleList) {
                listColumn.setHyperlink(false);
            }
        }
    }

    /**
     * A missing custom parameter yields null and counts as false, which avoids unboxing a null
     * Boolean.
     */
    private boolean isOpenFromNonRoleList() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Boolean openFromNonRoleList = (Boolean)customParams.get("openFromNonRoleList");
        return openFromNonRoleList != null && openFromNonRoleList;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
            return;
        }
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case RESETAPPROVER:
                // 重新设置审批人
                resetAuditor();
                break;
            case PERSONNELVALIDITY:
                // 人员有效性校验
                personValidation();
                break;
            case QUERY:
                // 查询变更记录
                if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
                    "a479ec06000000ac", "wf_role", "47150e89000000ac")) {
                    this.getView().showTipNotification(ResManager.loadKDString("您没有查询的权限。",
                        "WorkflowTCDataPlugin_30", "bos-wf-formplugin", new Object[0]));
                    return;
                }
                BaseChangeLogsUtil.queryLog(this.getView(), ROLE);
                break;
            case BEUSED:
                // 判断是否被引用
                if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
                    "a479ec06000000ac", "wf_role", "47150e89000000ac")) {
                    this.getView().showTipNotification(ResManager.loadKDString("您没有查询的权限。",
                        "WorkflowTCDataPlugin_30", "bos-wf-formplugin", new Object[0]));
                    return;
                }
                queryBeUsed();
                break;
            // Sets a per-user flag in the workflow cache; afterQueryOfExport reads it to export
            // role dimensions in the older form and then removes it, so the flag covers one
            // export.
            case "exportoldversion":
                log.info("wf_role:view" + this.getView().getPageId());
                WfCacheHelper.putWorkflowRoleOldExport(String.valueOf(RequestContext.get().getCurrUserId()));
                break;
            default:
                break;
        }
    }

    // 手动转向岗位时，打开具体岗位或新增岗位时，需要打开岗位规则
    private void openPositionRole(Long pkId, OperationStatus operate) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(WF_POSITIONROLE);
        Optional.ofNullable(pkId).ifPresent(x -> parameter.setPkId(pkId));
        parameter.getCustomParams().put("roletype", APPROVALPOSITION);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.getOpenStyle().setTargetKey("_submaintab_");
        parameter.setStatus(operate == null ? OperationStatus.VIEW : operate);
        this.getView().showForm(parameter);
    }

    // 判断是否被引用
    private void queryBeUsed() {
        // Exactly one row must be selected; with zero or several the standard multi-row tip is
        // shown with the actual count.
        ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
        if (rows.size() != 1) {
            StandardTips.view(this.getView()).selectMultiRow(rows.size());
            return;
        }

        ListFilterParameter filterParameter = new ListFilterParameter();
        List<QFilter> qFilters = new ArrayList<>(2);
        // The reference list is filtered on value equal to the role ID and type workflowRole, the
        // same reference records that the disable check in beforeDoOperation queries.
        QFilter vFilter = new QFilter("value", "in", rows.get(0).getPrimaryKeyValue());
        QFilter tFilter = new QFilter("type", "=", "workflowRole");
        qFilters.add(vFilter);
        qFilters.add(tFilter);
        filterParameter.setQFilters(qFilters);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setListFilterParameter(filterParameter);
        parameter.setBillFormId("wf_basedatarefrecord");
        parameter.setCaption(ResManager.loadKDString("工作流角色引用记录", "WorkflowRoleListPlugin_19",
            "bos-wf-formplugin", new Object[0]));
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(parameter);
    }

    /**
     * 人员有效性校验
     */
    private void personValidation() {
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
            "a479ec06000000ac", "wf_role", "47150e89000000ac")) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有查询的权限。",
                "WorkflowTCDataPlugin_30", "bos-wf-formplugin", new Object[0]));
            return;
        }
        // 得到选中的行
        ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
        if (rows.size() < 1) {
            StandardTips.view(this.getView()).notSelectRow();
            return;
        }

        // 根据选中的集合查出工作流角色实体
        JSONArray errorMessages = new JSONArray();
        Map<Long, String> failedResult = new HashMap<>();
        // One repository query per selected row; a role deleted since the list loaded produces a
        // not-found error instead of an exception.
        for (int i = 0; i < rows.size(); i++) {
            Long pkValues = (Long)rows.get(i).getPrimaryKeyValue();
            QFilter f1 = new QFilter("id", "in", pkValues);
            QFilter[] filters = new QFilter[] {f1};
            List<RoleEntity> rolesjournalizing =
                this.getRepositoryService().findEntitiesByFilters("wf_role", filters);

            // 如果流程角色实体为空,针对的是查出来的流程角色实体不存在
            if (WfUtils.isEmptyForCollection(rolesjournalizing)) {
                JSONObject errorMessage = new JSONObject();
                errorMessage.put("number", rows.get(i).getNumber());
                errorMessage.put("name", rows.get(i).getName());
                errorMessage
                    .put("information",
                        ResManager.loadKDString("工作流角色数据在系统中不存在，可能已经被删除。", "WorkflowRoleListPlugin_26",
                            "bos-wf-formplugin", new Object[0]));
                errorMessages.add(errorMessage);
                String failTips = ResManager.loadKDString("编码：{0} 名称：{1}", "WorkflowRoleListPlugin_25",
                    "bos-wf-formplugin", new Object[] {rows.get(i).getNumber(), rows.get(i).getName()});
                // Number and name are escaped by cleanXSSContent before they go into the batch
                // message body.
                failTips = cleanXSSContent(failTips);
                failedResult.put(pkValues, failTips);
                continue;
            }

            // 获取流程角色类型、分录信息
            String roleType = rolesjournalizing.get(0).getRoleType();
            DynamicObjectCollection roles = rolesjournalizing.get(0).getRoleEntry();

            // 校验
            for (int j = 0; j < roles.size(); j++) {
                DynamicObject roleentry = roles.get(j);
                DynamicObject orgEntirety = (DynamicObject)roleentry.get("org");
                DynamicObject userEntirety = (DynamicObject)roleentry.get("user");
                DynamicObject positionEntirety = (DynamicObject)roleentry.get("approvalposition");
                // An entry with an organization and either a user or a position is checked by
                // checkUserOrPosition, which then decides by role type which of the two matters.
                if (orgEntirety != null && (userEntirety != null || positionEntirety != null)) {
                    // 具体校验方法
                    String result = checkUserOrPosition(orgEntirety, userEntirety, positionEntirety, roleType);

                    // 如果报错信息不为空，则说明校验失败
                    if (StringUtils.isNotBlank(result)) {
                        JSONObject errorMessage = new JSONObject();
                        errorMessage.put("number", rows.get(i).getNumber());
                        errorMessage.put("name", rows.get(i).getName());
                        errorMessage.put("information", result);
                        errorMessages.add(errorMessage);
                        String failTips = ResManager.loadKDString("编码：{0} 名称：{1}", "WorkflowRoleListPlugin_25",
                            "bos-wf-formplugin", new Object[] {rows.get(i).getNumber(), rows.get(i).getName()});
                        failTips = cleanXSSContent(failTips);
                        failedResult.put(pkValues, failTips);
                    }
                } else {
                    // Reached when the organization is missing or both user and position are
                    // empty; j + 1 gives the 1-based row number and suffixes are appended only for
                    // fields that matter for the role type, so a user role with no organization
                    // but a user gets only the organization suffix.
                    JSONObject errorMessage = new JSONObject();
                    errorMessage.put("number", rows.get(i).getNumber());
                    errorMessage.put("name", rows.get(i).getName());
                    StringBuilder info = new StringBuilder();
                    info.append(String.format(
                        ResManager.loadKDString("第“%s”行数据缺失。", "WorkflowRoleListPlugin_11",
                            "bos-wf-formplugin", new Object[] {}),
                        j + 1));
                    if (orgEntirety == null) {
                        info.append(ResManager.loadKDString("(审批组织的值为空)", "WorkflowRoleListPlugin_12",
                            "bos-wf-formplugin", new Object[] {}));
                    }
                    if (userEntirety == null && "user".equals(roleType)) {
                        info.append(ResManager.loadKDString("(审批人员的值为空)", "WorkflowRoleListPlugin_13",
                            "bos-wf-formplugin", new Object[] {}));
                    }
                    if (positionEntirety == null && APPROVALPOSITION.equals(roleType)) {
                        info.append(ResManager.loadKDString("(审批岗位的值为空)", "WorkflowRoleListPlugin_22",
                            "bos-wf-formplugin", new Object[] {}));
                    }
                    errorMessage.put("information", info.toString());
                    errorMessages.add(errorMessage);
                    String failTips = ResManager.loadKDString("编码：{0} 名称：{1}", "WorkflowRoleListPlugin_25",
                        "bos-wf-formplugin", new Object[] {rows.get(i).getNumber(), rows.get(i).getName()});
                    failTips = cleanXSSContent(failTips);
                    failedResult.put(pkValues, failTips);
                }
            }
        }
        // No detail collected means every entry of every selected role passed; otherwise a batch
        // summary with a link to the detailed dialog is shown.
        if (errorMessages.size() == 0) {
            this.getView().showSuccessNotification(ResManager.loadKDString("所选工作流角色中的人员均有效。",
                "WorkflowRoleListPlugin_9", "bos-wf-formplugin", new Object[] {}));
        } else {
            String handleName =
                ResManager.loadKDString("工作流角色校验", "WorkflowRoleListPlugin_10", "bos-wf-formplugin", new Object[] {});
            ArrayList<String> failList = new ArrayList<>(failedResult.values());
            String body = StandardTips.batchOptionMsgContent(failList);
            // Counts are per role, not per entry: with 5 rows selected and 2 roles failing on
            // three entries in total, the title reports 2 failed, 3 succeeded, 5 total, while the
            // detail dialog lists three messages.
            String title = new BatchStandardTipsTitleBuilder().setFailCount(failList.size())
                .setSuccessCount(rows.size() - failList.size()).setHandleName(handleName).setTotal(rows.size()).build();
            StandardTips.view(this.getView()).batchOptionMsg(title, body, buildDetailedInformationParam(errorMessages));
        }

    }

    /**
     * Replaces double quotes, single quotes, < and > with HTML entities; null, empty or
     * whitespace-only input is returned unchanged. Example: A<"b"> becomes A&lt;&quot;b&quot;&gt;.
     */
    public static String cleanXSSContent(String value) {
        if (StringUtils.isBlank(value)) {
            return value;
        }
        String cleanValue = value;
        cleanValue = cleanValue.replace("\"", "&quot;");
        cleanValue = cleanValue.replace("'", "&#39;");
        cleanValue = cleanValue.replace("<", "&lt;");
        cleanValue = cleanValue.replace(">", "&gt;");
        return cleanValue;
    }

    /**
     * The error details travel to the wf_roleverificationinform modal as one JSON string custom
     * parameter named errorMessages.
     */
    private FormShowParameter buildDetailedInformationParam(JSONArray errorMessages) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("errorMessages", errorMessages.toJSONString());
        parameter.setFormId("wf_roleverificationinform");
        return parameter;
    }

    // 检查过程
    private String checkUserOrPosition(DynamicObject orgEntirety, DynamicObject userEntirety,
        DynamicObject positionEntirety, String roleType) {
        Object orgName = Optional.ofNullable(orgEntirety.get("name")).orElseGet(String::new);
        if (APPROVALPOSITION.equals(roleType)) {
            if (positionEntirety == null) {
                return String.format(ResManager.loadKDString("组织名称为“%1s”的岗位“%2s”无效", "WorkflowRoleListPlugin_23",
                    "bos-wf-formplugin", new Object[] {}), orgName, "");
            }
            Object positionName = positionEntirety.get("name");
            if (!positionEntirety.getBoolean("enable")) {
                return String.format(ResManager.loadKDString("组织名称为“%1s”的岗位“%2s”无效", "WorkflowRoleListPlugin_23",
                    "bos-wf-formplugin", new Object[] {}), orgName, positionName);
            }
            Set<Long> positionIds = new HashSet<>(1);
            positionIds.add(positionEntirety.getLong("id"));
            // The person lookup receives a one-element set because only this entry's position is
            // checked.
            Map<Long, Set<DynamicObject>> peopleUnderPosition = UserServiceHelper.getPeopleUnderPosition(positionIds);
            // 校验该岗位下是否存在有效人员
            boolean hasEnableUser = false;
            // The labeled break leaves both loops at the first enabled person; if the map is empty
            // or every person is disabled, the position counts as having no valid staff.
            userSearch:
            for (Set<DynamicObject> userSet : peopleUnderPosition.values()) {
                for (DynamicObject user : userSet) {
                    if (user.getBoolean("enable")) {
                        hasEnableUser = true;
                        break userSearch;
                    }
                }
            }
            if (!hasEnableUser) {
                return String.format(ResManager.loadKDString("组织名称为“%1s”岗位名称为“%2s”的人员无效", "WorkflowRoleListPlugin_24",
                    "bos-wf-formplugin", new Object[] {}), orgName, positionName);
            }
        } else {
            if (userEntirety == null) {
                return String.format(ResManager.loadKDString("组织名称为“%1s”姓名为“%2s”的人员无效", "WorkflowRoleListPlugin_8",
                    "bos-wf-formplugin", new Object[] {}), orgName, "");
            }
            Object userName = userEntirety.get("name");
            if (!userEntirety.getBoolean("enable")) {
                return String.format(ResManager.loadKDString("组织名称为“%1s”姓名为“%2s”的人员无效", "WorkflowRoleListPlugin_8",
                    "bos-wf-formplugin", new Object[] {}), orgName, userName);
            }
        }
        // 通过所有校验
        return null;
    }

    /**
     * 重设审批人
     */
    private void resetAuditor() {
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
            "a479ec06000000ac", "wf_role", "/AGOO46A0IE8")) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有“工作流角色”的“重新设置审批人”权限。",
                "WorkflowRoleListPlugin_1", "bos-wf-formplugin", new Object[0]));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("wf_resetapprover");
        // 得到选中的行
        ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
        if (CollectionUtil.isNotEmpty(rows)) {
            // Each primary key is converted through its string form, so keys of any numeric type
            // reach the dialog as Long values.
            List<Long> rowIds = rows.stream().map(r -> r.getPrimaryKeyValue()).map(r -> Long.valueOf(r.toString()))
                .collect(Collectors.toList());
            parameter.setCustomParam("rowIds", rowIds);
            parameter.setCustomParam("isSelectedRows", true);
        } else {
            parameter.setCustomParam("isSelectedRows", false);
        }
        parameter.setCustomParam("entrance", "wf_role");
        parameter.setCloseCallBack(new CloseCallBack(this, "resetapprover"));
        this.getView().showForm(parameter);
    }

    /**
     * 关闭回调
     *
     * @param e 核心事件类
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        Object returnData = e.getReturnData();
        if (RESETAPPROVER.equals(e.getActionId()) && returnData instanceof String) {
            String result = (String)returnData;
            if (!WfUtils.isEmpty(result) && result.equals("OK")) {
                this.getView().showSuccessNotification(ResManager.loadKDString("重新设置审批人成功。", "WorkflowRoleListPlugin_2",
                    "bos-wf-formplugin", new Object[0]));
                // 刷新列表
                IListView listView = (IListView)this.getView();
                listView.refresh();
            } else {
                this.getView().showSuccessNotification(ResManager.loadKDString("重新设置审批人失败。", "WorkflowRoleListPlugin_3",
                    "bos-wf-formplugin", new Object[0]), 3000);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 变更日志
        if (args.getSource() instanceof Delete && (args.getOperationResult()).isSuccess()) {
            BaseChangeLogsUtil.addChangeLog(this.getView(), args.getSource(), "role");
        } else if (args.getSource() instanceof ExportList) {
            // Export writes one change-log entry per selected row, taken from the current
            // selection, with the modifier being the current user.
            ListSelectedRowCollection selectedRows = ((IListView)this.getView()).getSelectedRows();
            for (ListSelectedRow selectedRow : selectedRows) {
                Long pkid = (Long)selectedRow.getPrimaryKeyValue();
                ILocaleString detail = WfUtils.getPromptWordLocaleString("把工作流角色：%1s(%2s)导出",
                    "WorkflowRoleListPlugin_20", "bos-wf-formplugin");
                for (Lang lang : WfUtils.getSupportLangs()) {
                    // Each supported language's template is filled separately with the row's name
                    // for %1s and number for %2s, giving a fully localized detail string.
                    detail.setItem(lang.toString(), String.format(detail.getItem(lang.toString()),
                        selectedRow.getName(), selectedRow.getNumber()));
                }
                String modifier = RequestContext.get().getUserId();
                ILocaleString title = WfUtils.getPromptWordLocaleString("导出工作流角色", "WorkflowRoleListPlugin_21",
                    "bos-wf-formplugin");
                BaseChangeLogsUtil.addLog(pkid, ROLE, "exportlist", title, detail, modifier);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 判断是否被引用
        if (args.getSource() instanceof StatusConvert
            && "disable".equals(((StatusConvert)args.getSource()).getOperateKey())) {
            // 写入缓存
            BaseChangeLogsUtil.putBaseArrayCache(this.getView(), "wf_role");
            ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
            // Batch disabling is refused outright and the tip stays for 8000 ms.
            if (rows.size() > 1) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString(
                    "不支持批量禁用工作流角色，请重新选择数据。", "WorkflowRoleListPlugin_27",
                    "bos-wf-formplugin", new Object[0]), 8000);
                return;
            }
            Long roleId = (Long)rows.get(0).getPrimaryKeyValue();
            if (!checkCanDoOperation()) {
                args.setCancel(true);
                return;
            }
            QFilter filter1 = new QFilter("value", "=", roleId);
            QFilter filter2 = new QFilter("type", "=", "workflowRole");
            QFilter[] qFilters = {filter1, filter2};
            // Reference records give the process number, definition and scheme of each use, with
            // definition enable and scheme state read through dotted field paths in the same
            // query.
            DynamicObjectCollection allEntities = QueryServiceHelper.query("wf_basedatarefrecord",
                "value,procnum,procdefid,procdefid.enable,schemeid,schemeid.state", qFilters);

            // A role with no reference records may be disabled without further checks.
            if (allEntities == null || allEntities.size() == 0) {
                return;
            }

            List<Long> procdefIds =
                allEntities.stream().map(r -> r.getLong("procdefid")).distinct().collect(Collectors.toList());
            List<Long> schemeIds =
                allEntities.stream().map(r -> r.getLong("schemeid")).distinct().collect(Collectors.toList());
            QFilter filter3 = new QFilter("processdefinitionid", "in", procdefIds);
            QFilter filter4 = new QFilter("schemeid", "in", schemeIds);
            QFilter[] qFilters1 = {filter3, filter4};
            // Executions matching any referenced definition and scheme are the in-flight instances
            // that block disabling.
            DynamicObjectCollection execuions = QueryServiceHelper.query("wf_execution",
                "id,processdefinitionid,schemeid", qFilters1);

            QFilter filter5 = new QFilter("id", "=", roleId);
            DynamicObject dynamicObject =
                QueryServiceHelper.queryOne("wf_role", "id,name", new QFilter[]{filter5});

            Map<String, String> isEnableWorkflowMap = new HashMap<>(16);
            Map<String, String> isExcutionWorkflowMap = new HashMap<>(16);
            int count = 0;
            if (dynamicObject == null) {
                return;
            } else {
                String no = ResManager.loadKDString("否", "AddressProcedureLogListPlugin_9",
                    "bos-wf-formplugin", new Object[0]);
                String yes = ResManager.loadKDString("是", "AddressProcedureLogListPlugin_8",
                    "bos-wf-formplugin", new Object[0]);
                // Each distinct process number is judged on its own; count ends up as the number
                // of distinct processes that block the disable.
                List<String> procNums =
                    allEntities.stream().map(r -> r.getString("procnum")).distinct().collect(Collectors.toList());
                for (String procNum : procNums) {
                    List<Long> roleProcdefIds = allEntities.stream()
                        .filter(r -> procNum.equals(r.getString("procNum"))).map(r -> r.getLong("procdefid"))
                        .distinct().collect(Collectors.toList());
                    List<DynamicObject> existExecution = execuions.stream()
                        .filter(r -> roleProcdefIds.contains(r.getLong("processdefinitionid")))
                        .collect(Collectors.toList());
                    // 校验流程是否存在在途实例
                    if (existExecution != null && existExecution.size() > 0) {
                        // Running instances of any definition of this process cancel the operation
                        // and mark the process as blocking.
                        args.setCancel(true);
                        isExcutionWorkflowMap.put(procNum, yes);
                        count++;
                    } else {
                        isExcutionWorkflowMap.put(procNum, no);
                    }

                    // 存在启用的动态方案也无法禁用
                    List<DynamicObject> enableProcdefs = allEntities.stream()
                        .filter(r -> "enable".equals(r.getString("procdefid.enable"))
                            && roleProcdefIds.contains(r.getLong("procdefid")))
                        .collect(Collectors.toList());
                    // An enabled definition alone does not block; at least one of its reference
                    // records must also point at an enabled scheme.
                    if (WfUtils.isNotEmptyForCollection(enableProcdefs)) {
                        List<DynamicObject> enableSchemes = enableProcdefs.stream()
                            .filter(r -> "enable".equals(r.getString("schemeid.state"))).collect(Collectors.toList());
                        if (WfUtils.isNotEmptyForCollection(enableSchemes)) {
                            args.setCancel(true);
                            isEnableWorkflowMap.put(procNum, yes);
                            // Prevents counting a process twice: a process with both a running
                            // instance and an enabled scheme adds 1 to count, not 2.
                            if (!yes.equals(isExcutionWorkflowMap.get(procNum))) {
                                count++;
                            }
                        } else {
                            // A process blocked neither way is dropped from the execution map and
                            // never added to the enable map, so both maps end up holding only
                            // blocking processes; one blocked only by running instances is
                            // recorded as "no" in the enable map.
                            if (!no.equals(isExcutionWorkflowMap.get(procNum))) {
                                isEnableWorkflowMap.put(procNum, no);
                            } else {
                                isExcutionWorkflowMap.remove(procNum);
                            }
                        }
                    } else {
                        if (!no.equals(isExcutionWorkflowMap.get(procNum))) {
                            isEnableWorkflowMap.put(procNum, no);
                        } else {
                            isExcutionWorkflowMap.remove(procNum);
                        }
                    }
                }
                String roleName = dynamicObject.getString("name");
                // Several blocking processes open the wf_role_validateinfos modal with both maps
                // serialized to JSON and the role name.
                if (count > 1) {
                    // 存在多条数据需要弹页面
                    FormShowParameter param = new FormShowParameter();
                    param.setFormId("wf_role_validateinfos");
                    param.setCustomParam("isEnableWorkflowMap", SerializationUtils.toJsonString(isEnableWorkflowMap));
                    param.setCustomParam("isExcutionWorkflowMap",
                        SerializationUtils.toJsonString(isExcutionWorkflowMap));
                    param.setCustomParam("roleName", roleName);
                    param.getOpenStyle().setShowType(ShowType.Modal);
                    this.getView().showForm(param);
                } else if (count == 1) {
                    // 只有一条做提示
                    String processNum = null;
                    // With one blocking process each map holds at most that process, so the number
                    // is taken from the enable map first and from the execution map otherwise.
                    if (isEnableWorkflowMap != null && isEnableWorkflowMap.size() == 1) {
                        processNum = isEnableWorkflowMap.keySet().iterator().next();
                    }
                    if (processNum == null && isExcutionWorkflowMap != null && isExcutionWorkflowMap.size() == 1) {
                        processNum = isExcutionWorkflowMap.keySet().iterator().next();
                    }
                    this.getView().showTipNotification(String.format(
                        ResManager.loadKDString("“%1s”禁用失败，数据已被启用的流程动态方案或在途流程实例引用。对应流程编码为：%2s。",
                            "WorkflowRoleListPlugin_28", "bos-wf-formplugin", new Object[] {}),
                        roleName, processNum));
                }
            }
        } else if (args.getSource() instanceof Delete) {
            // 写入缓存
            BaseChangeLogsUtil.putBaseArrayCache(this.getView(), "wf_role");

            // 如果存在组织管辖范围校验话,在这里进行校验，并给出提示语
            ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
            // Jurisdiction is checked once for the whole selection; any role outside the governed
            // organizations cancels the delete.
            if (WfUtils.isNotEmptyForCollection(rows)) {
                List<Long> ids = new ArrayList<>();
                for (ListSelectedRow row : rows) {
                    ids.add((Long)row.getPrimaryKeyValue());
                }
                if (!checkCanDoOperation()) {
                    args.setCancel(true);
                    return;
                }
            }

            // 如果引用则取消删除
            StringBuilder refTip = new StringBuilder();
            // Each role's references come from the management service; any reference cancels the
            // delete, and every process number is listed once per role. Example: references with
            // process numbers A, A, B produce "A；B；".
            for (int i = 0; i < rows.size(); i++) {
                Long roleId = (Long)rows.get(i).getPrimaryKeyValue();
                List<BaseDataRefRecordEntity> entities =
                    this.getManagementService().getBaseDataRefEntities("workflowRole", roleId);
                if (WfUtils.isNotEmptyForCollection(entities)) {
                    args.setCancel(true);
                    RoleEntity roleEntity = (RoleEntity)this.getRepositoryService().findEntityById(roleId,
                        "wf_role", "name");
                    // If the role cannot be loaded by ID, the delete is still cancelled but no tip
                    // line is added for it.
                    if (roleEntity != null) {
                        String roleName = roleEntity.getName();
                        StringBuilder tip = new StringBuilder();
                        tip.append(roleName);
                        tip.append(ResManager.loadKDString("删除失败，数据已被引用。存在该引用的流程：", "WorkflowRoleListPlugin_14",
                            "bos-wf-formplugin", new Object[0]));
                        Set<String> procNums = new HashSet<>(16);
                        for (BaseDataRefRecordEntity entity : entities) {
                            String procNum = entity.getProcnum();
                            if (!procNums.contains(procNum)) {
                                tip.append(entity.getProcnum()).append("；");
                            }
                            procNums.add(procNum);
                        }
                        refTip.append(tip).append("\n");
                    }
                }
            }
            // Tips for several roles are joined with line breaks and shown for 8000 ms.
            if (refTip.length() > 0) {
                this.getView().showTipNotification(refTip.toString(), 8000);
            }
        } else if (args.getSource() instanceof Copy) {
            // Only a single selected row is inspected; a position-type role is then copied through
            // the position role form.
            ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
            if (WfUtils.isNotEmptyForCollection(rows) && rows.size() == 1) {
                Long roleId = (Long)rows.get(0).getPrimaryKeyValue();
                DynamicObject dynObj =
                    BusinessDataServiceHelper.loadSingle(roleId, "wf_role", "roletype");
                if (APPROVALPOSITION.equals(dynObj.getString("roletype"))) {
                    ((Copy)args.getSource()).setViewBillFormId(WF_POSITIONROLE);
                }
            }
        }
    }

    /**
     * 新增数据后操作
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 设置离职流转按钮不可见
        PluginUtil.setControlInvisible(this.getView(), "roleexit");
        if (isOpenFromMsgCenter()) {
            return;
        }
        // 组织管辖范围数据需要升级时提示
        if (WfConfigurationUtil.needForceControlWfAdminData() && WfAdminDataUpdater.get().needUpdate()) {
            getView().showConfirm(WfAdminDataUpdater.getUpdateConfirmTip(), MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener(CALLBACK_SHOWUPDATEPAGECONFIRM));
        }
        
        addOrgListToPageCache();
    }

    /**
     * Stores the EDIT-scene organization IDs comma-joined under roleListOrgWithSubList;
     * handleButtonEnableByOrg reads them back through listOrgWithSub.
     */
    private void addOrgListToPageCache() {
        List<Long> orgIdList =
                AdminLevelControlManager.get().getJurisdictionalOrgByEntity("wf_role", WfAdminJurisdictionalLimitScene.EDIT.getValue());
        String orgIdsStr = orgIdList.stream().map(String::valueOf).collect(Collectors.joining(","));
        getPageCache().put("roleListOrgWithSubList", orgIdsStr);
    }

    /**
     * Parses the cached string back into IDs, returning an empty list when nothing is cached.
     * Example: "10,20" becomes [10, 20].
     */
    private List<Long> listOrgWithSub() {
        String orgWithSubListStr = getPageCache().get("roleListOrgWithSubList");
        if (StringUtils.isBlank(orgWithSubListStr)) {
            return new ArrayList<>();
        }
        List<String> orgIdStrList = Arrays.asList(orgWithSubListStr.split(","));
        List<Long> orgIdList = new ArrayList<>(orgIdStrList.size());
        for (String orgIdStr : orgIdStrList) {
            orgIdList.add(Long.parseLong(orgIdStr));
        }
        return orgIdList;
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
            "a479ec06000000ac", "wf_role", "47150e89000000ac")) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有“工作流角色”的“查询”权限。",
                "WorkflowRoleListPlugin_16", "bos-wf-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        String fieldName = args.getFieldName();
        // 编号列点击，若为岗位类型，则打开岗位角色并进入修改状态，其余不变
        if ("number".equalsIgnoreCase(fieldName)) {
            BillListHyperLinkClickEvent event = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
            Long pk = (Long)event.getCurrentRow().getPrimaryKeyValue();
            DynamicObject dynObj =
                BusinessDataServiceHelper.loadSingle(pk, "wf_role", "roletype");
            String parentFormId = this.getView().getFormShowParameter() != null
                ? this.getView().getFormShowParameter().getParentFormId() : null;
            if (APPROVALPOSITION.equals(dynObj.getString("roletype"))
                && !StringUtils.equals(parentFormId, "wf_conditionrule_update")) {
                openPositionRole(pk, OperationStatus.EDIT);
                args.setCancel(true);
            }
            return;
        }
        super.billListHyperLinkClick(args);
    }

    private boolean checkDeleteData(List<Long> ids) {
        boolean ret = false;
        List<RoleEntity> roleList = this.getRepositoryService().findEntitiesByFilters("wf_role",
            new QFilter[] {new QFilter("id", "in", ids)});
        StringBuilder numbers = new StringBuilder();
        if (WfUtils.isNotEmptyForCollection(roleList)) {
            for (RoleEntity role : roleList) {
                Long orgUnitId = role.getOrgUnit();
                if (!AdminLevelControlManager.get(this.getPageCache()).canDoOperationNew(orgUnitId, null,
                    "wf_role", WfAdminJurisdictionalLimitScene.LISTVIEW.getValue())) {
                    numbers.append(",").append(role.getNumber());
                    ret = true;
                }
            }
        }
        if (ret) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("您没有编码“%s”的“所属组织”的管辖权限。",
                "WorkflowRoleListPlugin_17", "bos-wf-formplugin", new Object[0]), numbers.substring(1)));
        }
        return ret;
    }

    /**
     * Runs after the export query. When the per-user old-format flag is set, a role dimension
     * stored as JSON with a dimensions key is replaced by that inner value. Entry rows then get
     * full organization names from one batch query, and the flag is removed at the end so the next
     * export uses the newer format.
     */
    public void afterQueryOfExport(AfterQueryOfExportEvent e) {
        boolean isExportOldData =
            WfUtils.isNotEmpty(WfCacheHelper.getWorkflowRoleOldExport(String.valueOf(RequestContext.get().getCurrUserId())));
        log.info(String.format("wf_role:view：%s; key value is ", this.getView().getPageId(),
            this.getPageCache().get("currentOperationKey")));
        // 返回流程角色维度数据
        DynamicObject[] values = e.getQueryValues();
        for (DynamicObject value : values) {
            // 导出旧格式数据时，将json格式的维度数据还原
            if (isExportOldData) {
                String roledimension = value.getString("roledimension");
                // The substring test avoids parsing values that cannot hold a dimensions key.
                if (WfUtils.isNotEmpty(roledimension) && roledimension.contains("dimensions")) {
                    Map<String, Object> dimensionInfos = (Map<String, Object>)SerializationUtils.fromJsonString(roledimension, Map.class);
                    value.set("roledimension", dimensionInfos.get("dimensions"));
                }
            }
            DynamicObjectCollection collection = value.getDynamicObjectCollection("roleentry");
            if (!collection.isEmpty()) {
                if (!collection.get(0).containsProperty(ORG)
                    || !collection.get(0).containsProperty(FULLNAME)
                    || !((DynamicObject)collection.get(0)).containsProperty(FUNCTION_TYPE)) {
                    // Property presence is checked on the first entry row only. When any of org,
                    // fullname or functiontype is absent, this role is skipped.
                    continue;
                }
                List<Long> functionTypeList = new ArrayList<>();
                List<Long> orgIdList = new ArrayList<>();
                // orgIdList and functionTypeList stay index-aligned with the entry rows; a row
                // without an organization gets null and function type 1 so later indexes still
                // match.
                for (int i = 0; i < collection.size(); i++) {
                    DynamicObject row = collection.get(i);
                    Long functionType = 1L;
                    if (WfUtils.isNotEmpty(row.getLong(FUNCTION_TYPE))) {
                        functionType = row.getLong(FUNCTION_TYPE);
                    }
                    DynamicObject org = (DynamicObject)row.get(ORG);
                    if (org == null) {
                        orgIdList.add(null);
                        functionTypeList.add(1L);
                        continue;
                    }
                    functionType = getFunctionType(row, functionType, i);
                    Long orgId = (Long)org.getPkValue();
                    orgIdList.add(orgId);
                    functionTypeList.add(functionType);
                }
                // When no structure row matches, fullNameMap is null and full names are left as
                // they are; a key missing from the map sets the full name to null, and rows
                // without an organization get an empty string.
                if (!functionTypeList.isEmpty() && !orgIdList.isEmpty()) {
                    Map<String, String> fullNameMap = batchGetFullName(functionTypeList, orgIdList);
                    if (fullNameMap != null) {
                        for (int i = 0; i < collection.size(); i++) {
                            DynamicObject row = collection.get(i);
                            if (orgIdList.get(i) == null) {
                                row.set(FULLNAME, "");
                            } else {
                                String fullName = fullNameMap.get(functionTypeList.get(i) + "_" + orgIdList.get(i));
                                row.set(FULLNAME, fullName);
                            }
                        }
                    }
                }
            }
        }
        if (isExportOldData) {
            WfCacheHelper.removeWorkflowRoleOldExport(String.valueOf(RequestContext.get().getCurrUserId()));
        }
    }

    /**
     * Maps function type 0 to 1; every other value is returned unchanged.
     */
    private Long getFunctionType(final DynamicObject row, Long functionType, int i) {
        if (functionType == 0L) {
            functionType = 1L;
        }
        return functionType;
    }

    /**
     * One query covers all distinct views and organizations, keyed as view_org. Example: view 1
     * and organization 100 give key "1_100". Because both in-lists are combined, rows for pairs
     * used by no entry may be returned and are simply never read.
     */
    private Map<String, String> batchGetFullName(final List<Long> functionTypeList, final List<Long> orgIdList) {
        QFilter filter1 = new QFilter("view", "in", functionTypeList.stream().distinct().collect(Collectors.toList()));
        QFilter filter2 = new QFilter("org", "in", orgIdList.stream().distinct().collect(Collectors.toList()));
        Map<String, String> fullnameMap = null;
        DynamicObjectCollection collection =
            QueryServiceHelper.query(BOS_ORG_STRUCTURE, "fullname,view,org", new QFilter[] {filter1, filter2});

        if (collection != null && !collection.isEmpty()) {
            fullnameMap = new HashMap<>(collection.size());
            DynamicObject orgStructure = null;
            for (int i = 0; i < collection.size(); i++) {
                orgStructure = collection.get(i);
                fullnameMap.put(orgStructure.getLong("view") + "_" + orgStructure.getLong("org"),
                    orgStructure.getString("fullname"));
            }
        }
        return fullnameMap;
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // 手动转向岗位时，打开具体岗位或新增岗位时，需要打开岗位规则
        if (ITEMNEWPOSITION.equalsIgnoreCase(itemKey)) {
            openPositionRole(null, OperationStatus.ADDNEW);
            evt.setCancel(true);
        } else if (RESETAPPROVER.contentEquals(itemKey) && !checkCanDoOperation()) {
            evt.setCancel(true);
        }
        super.beforeItemClick(evt);
    }

    /**
     * 将流程角色的类型字段默认改为按用户角色
     * 
     * @param e 核心事件类
     */
    @Override
    public void packageData(PackageDataEvent e) {
        ColumnDesc source = (ColumnDesc)e.getSource();
        if (ROLETYPE.equals(source.getKey()) && StringUtils.isBlank((Object)e.getFormatValue())) {
            e.setFormatValue("user");
        }
        super.packageData(e);
    }

    /**
     * Uses the EDIT-scene organizations; an empty list or an empty selection means no restriction.
     * Selected roles are loaded from cache and those with no organization pass. Example: governed
     * [10] with roles R1 in 10 and R2 in 30 reports R2's number and returns false.
     */
    private boolean checkCanDoOperation() {
        // key为 资源目录中标识下的标识
        List<Long> orgs = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalOrgByEntity("wf_role",
            WfAdminJurisdictionalLimitScene.EDIT.getValue());
        if (orgs.isEmpty()) {
            return true;
        }
        ListSelectedRowCollection selectedRows = ((IListView)this.getView()).getSelectedRows();
        if (selectedRows.isEmpty()) {
            return true;
        }
        List<Long> ids = new ArrayList<>(selectedRows.size());
        selectedRows.forEach(selectedRow -> ids.add((Long)selectedRow.getPrimaryKeyValue()));
        Map<Object, DynamicObject> comments =
            BusinessDataServiceHelper.loadFromCache(ids.toArray(new Long[0]), "wf_role");

        StringJoiner numbers = new StringJoiner(",");
        // 查询所属组织并进行权限验证
        comments.forEach((id, orgType) -> {
            DynamicObject orgunit = orgType.getDynamicObject("orgunit");
            if (orgunit == null) {
                return;
            }
            if (!orgs.contains(orgunit.getLong("id"))) {
                numbers.add(orgType.getString("number"));
            }
        });
        if (numbers.length() > 0) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("您没有编码“%s”的“所属组织”的管辖权限。",
                "WorkflowRoleListPlugin_17", "bos-wf-formplugin", new Object[0]), numbers));
            return false;
        }
        return true;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a Yes result proceeds; the upgrade callback then opens the administrator user list.
        if (!MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            return;
        }
        switch (messageBoxClosedEvent.getCallBackId()) {
            case CALLBACK_SHOWUPDATEPAGECONFIRM:
                openWfAdmin();
                break;
            default:
                break;
        }
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        ListSelectedRowCollection selectedRows = ((IListView)this.getView()).getSelectedRows();
        handleButtonEnableByOrg(selectedRows);

    }

    /**
     * Re-enables the four guarded buttons first, so a stale disabled state never persists, then
     * disables all four as soon as one selected role's organization is outside the cached EDIT
     * list. Empty selection, an empty cache and roles without an organization leave the buttons
     * enabled.
     */
    private void handleButtonEnableByOrg(ListSelectedRowCollection selectedRows) {
        this.getView().setEnable(true, new String[] {BARITEMDELETE, BAR_DISABLE, BAR_ENABLE, RESETAPPROVER});
        if (selectedRows.isEmpty()) {
            return;
        }
        List<Long> orgIdList = listOrgWithSub();
        if (WfUtils.isEmptyForCollection(orgIdList)) {
            return;
        }
        List<Long> pkIdList = new ArrayList<>(selectedRows.size());
        selectedRows.forEach(selectedRow -> pkIdList.add((Long)selectedRow.getPrimaryKeyValue()));
        Map<Object, DynamicObject> comments =
            BusinessDataServiceHelper.loadFromCache(pkIdList.toArray(new Long[0]), "wf_role");
        for (Map.Entry<Object, DynamicObject> entry : comments.entrySet()) {
            DynamicObject orgType = entry.getValue();
            if (orgType == null) {
                continue;
            }
            DynamicObject orgunit = orgType.getDynamicObject("orgunit");
            if (orgunit == null) {
                continue;
            }
            if (!orgIdList.contains(orgunit.getPkValue())) {
                this.getView().setEnable(false, new String[] {BARITEMDELETE, BAR_DISABLE, BAR_ENABLE, RESETAPPROVER});
                return;
            }
        }
    }

    /**
     * The custom parameter is read through its string form, so both a Boolean true and the text
     * "true" count as opened from the message center.
     */
    private boolean isOpenFromMsgCenter() {
        Object fromMsgCenter = getView().getFormShowParameter().getCustomParam("openFromMsgCenter");
        return fromMsgCenter != null && Boolean.parseBoolean(fromMsgCenter.toString());
    }

    /**
     * Opens the administrator user list in a main tab when the upgrade confirm is accepted.
     */
    private void openWfAdmin() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wf_admin_user");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(parameter);
    }
}
