/*
 * Backs the process-definition list page: it builds a fixed set of list columns, narrows the rows
 * to the current user's jurisdictional organizations and apps, and serves rows through its own
 * data provider. Toolbar clicks pass first through beforeItemClick for an organization check, then
 * itemClick, which checks a specific permission and opens a confirm box or a child form. Confirm
 * results return through confirmCallBack and child-form results through closedCallBack, both
 * routed by callback id. The page cache carries state between these steps, such as the selected
 * ids waiting for confirmation or the page ids of tabs that are already open.
 */
package kd.bos.workflow.management.plugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.lang.Lang;
import kd.bos.list.ComboListColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListGridView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MulComboListColumn;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.utils.DownloadUtil;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.batchsetting.plugin.ProcessInfoInitializeTaskClick;
import kd.bos.workflow.design.migrate.plugin.WorkflowSchemeImportFilePlugin;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.WfAdminCheckInfo;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessConfigEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;
import kd.bos.workflow.engine.impl.scheme.enumeration.ImportType;
import kd.bos.workflow.engine.management.batchsetting.task.SynchronizeToIDEBatchSettingTask;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.management.plugin.event.AfterActivateProcessEvent;
import kd.bos.workflow.management.plugin.event.AfterExportSchemesEvent;
import kd.bos.workflow.management.plugin.event.AfterImportSchemesEvent;
import kd.bos.workflow.management.plugin.event.AfterSuspendProcessEvent;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.validation.ValidationError;

import org.apache.commons.io.FilenameUtils;

/**
 * 流程管理界面插件
 */
public class WorkflowManageCenterPlugin extends AbstractListPlugin
    implements IConfirmCallBack, RowClickEventListener, BeforeFilterF7SelectListener {
    /**
     * Resource project name passed to every ResManager.loadKDString and MultiLangEnumBridge call
     * in this class.
     */
    private static final String WFC_FORM_PLUGIN = "bos-wf-formplugin";
    /**
     * Callback id for the second enable confirmation, given once validation has passed or its
     * warnings were accepted; enableProcess then activates the cached ids.
     */
    private static final String ENABLE_CALL_BACK = "enableCallBack";
    /**
     * Callback id of the first enable confirmation: answering Yes runs validation before anything
     * is activated, and the same id is reused as the close-callback id of the validation result
     * form.
     */
    private static final String ENABLE_CALL_BACK_CONFIRM = "enableCallBackConfirm";
    /**
     * Callback id for the disable confirmation; enableProcess suspends the cached ids when it
     * receives this id.
     */
    private static final String DISABLE_CALL_BACK = "disableCallBack";
    /**
     * Callback id of the delete-start-condition confirm box; confirmCallBack matches it to call
     * deleteConditionalRule, and sends every other Yes to the enable/disable path.
     */
    private static final String DELETE_START_UP_CONDITION = "deleteStartUpCondition";
    /**
     * Page-cache key for the comma-separated ids waiting for an enable or disable confirmation;
     * enableOrDisableConfirm writes it and enableOrDisableProcessDefinition reads it, then removes
     * it.
     */
    private static final String PROCESS_DEFINITION_ID_ARRAY = "processDefinitionIdArr";
    /**
     * Page-cache key for the process definition id whose start condition is about to be deleted;
     * deleteStartUpCondition writes it and deleteConditionalRule reads it.
     */
    private static final String PROCDEFID_FOR_DELETE_CONDRULE = "procDefIdForDeleteCondRule";
    /**
     * Toolbar item keys from here on are matched in itemClick and, for some of them, in
     * beforeItemClick; BARENABLE and BARDISABLE are also toggled by listRowClick.
     */
    private static final String BARENABLE = "barenable";
    private static final String BARDISABLE = "bardisable";
    private static final String DELETECOND = "deletecond";
    private static final String SETUPCOND = "setupcond";
    private static final String BARREFRESH = "barrefresh";
    private static final String PROCESSSALUTION = "barprocesssalution";
    private static final String BARIMPORT = "barimport";
    private static final String BAREXPORT = "barexport";
    private static final String BARVALIDATE = "barvalidate";
    private static final String VIEW_MODIFICATION_RECORDS = "viewmodificationrecords";
    private static final String COMPARE_VERSION_DIFFERENCES = "compareversiondifferences";
    private static final String MODIFYSTRATEGY = "modifystrategy";
    private static final String BATCHMODIFYSTRATEGY = "batchmodifystrategy";
    private static final String SYNCTOIDE = "synctoide";
    private static final String QUERYMODIFICATION = "querymodification";
    /**
     * Entity id of process definitions, used as the entity for list columns, permission checks,
     * queries, operation logs and admin-scope lookups.
     */
    private static final String WF_PROCESSDEFINITION = "wf_processdefinition";
    /**
     * Page-cache key for the start-condition rule id that deleteConditionalRule passes to the
     * management service.
     */
    private static final String CONDRULEID = "condRuleId";
    /**
     * Page-cache key for a formatted log line about the condition being deleted.
     */
    private static final String LOGINFO = "logInfo";
    private static final String WF_SCHEMEIMPORT = "wf_schemeimport";
    private static final String WF_MODIFYEXPORTFILENAME = "wf_modifyexportfilename";
    public static final String PROCESS_DEFINATION_ID = "procDefId";
    public static final String ERROR = "error";
    /**
     * Page-cache key for a JSON map from process definition id to the page id of its opened
     * dynamic scheme configuration, so the same tab can be activated again.
     */
    private static final String OPENED_SCHEME_IDS = "scheme_ids";
    /**
     * Prefix of every generated column control key, e.g. "key" + "name" gives "keyname";
     * billListHyperLinkClick also compares the clicked field name to this value.
     */
    private static final String FIELD_KEY = "key";
    /**
     * List field key of the process code column, the only column that can get a hyperlink.
     */
    private static final String KEY = "key";
    private static final String DELESETPAGEID = "deleSetPageId";
    /**
     * Page-cache key for a JSON map from process definition id to the page id of its
     * modification-log tab.
     */
    private static final String OPENED_MODEL_MODIFY_LOG_IDS = "modelModifyLogIds";
    /**
     * Page-cache key for the page id of the migration import tab, kept so later clicks reopen that
     * same page.
     */
    private static final String CACHEKEY_MIGRATEIMPORT_PAGEID = "migrateImportSchemePageId";
    /**
     * Page-cache key for a JSON map from process definition id to the page id of its
     * version-difference tab.
     */
    private static final String OPENED_VERSION_DIFF_IDS = "openedVersionDiffIds";
    /**
     * Scene value passed to every after-suspend, after-activate, after-import and after-export
     * event fired by this plugin.
     */
    private static final String KEY_SCHEME = "wfscheme";
    private Log log = LogFactory.getLog(getClass());

    /**
     * Upper limit on selected rows per export; exportScheme rejects 101 or more selected rows with
     * an error notification.
     */
    private static int maxExportCount = 100;

    @Override
    public void initialize() {
        // Runs the base initialization before looking up the filter container control.
        super.initialize();

        FilterContainer filterContainer = (FilterContainer)getControl("filtercontainerap");
        // Registers this plugin so beforeF7Select can narrow the lookup lists that are opened from
        // the filter panel.
        filterContainer.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent evt) {
        // Business-flow lists skip the jurisdiction limit, so every organization stays selectable
        // there.
        if (isBizFlow()) {
            return;
        }

        // When the user has no jurisdictional organizations the list is empty and no filter is
        // added, leaving the lookup unrestricted.
        List<Long> orgIds = getJurisdictionalOrgIds();
        if (WfUtils.isNotEmptyForCollection(orgIds)) {
            evt.getCustomQFilters().add(new QFilter("id", "in", orgIds));
        }
    }

    /**
     * 获取授权中心操作的权限组织ID
     * 
     * @return
     */
    private List<Long> getJurisdictionalOrgIds() {
        // Computes the ids once per page and caches them as a comma-joined string; later calls in
        // the same page parse the cached string and skip AdminLevelControlManager.
        List<Long> ret = null;
        Object cacheValue = this.getView().getPageCache().get("jurisdictionalOrgIds");
        if (null != cacheValue) {
            // The cached string is converted back into a list by splitting on commas.
            ret = (List<Long>)WfUtils.stringToCollection(cacheValue.toString(), ",");
        } else {
            // Asks for the organizations the user may see in the list-view scene of the
            // process-definition entity.
            ret = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalOrgByEntity(
                WF_PROCESSDEFINITION, WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
            this.getView().getPageCache().put("jurisdictionalOrgIds", WfUtils.listToString(ret, ","));
        }
        return ret;
    }

    /**
     * Replaces the list's columns entirely: each row of the array pairs a localized caption with a
     * process-definition field key, and the loop turns each row into a configured column.
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        String[][] arrays = new String[][] {
            {ResManager.loadKDString("流程编码", "WorkflowManageCenterPlugin_1", WFC_FORM_PLUGIN, new Object[0]), KEY},
            {ResManager.loadKDString("流程标识", "WorkflowManageCenterPlugin_59", WFC_FORM_PLUGIN, new Object[0]), "businessid"},
            {ResManager.loadKDString("流程名称", "WorkflowManageCenterPlugin_2", WFC_FORM_PLUGIN, new Object[0]), "name"},
            {ResManager.loadKDString("流程类型", "WorkflowManageCenterPlugin_3", WFC_FORM_PLUGIN, new Object[0]), "type"},
            {ResManager.loadKDString("子流程", "WorkflowManageCenterPlugin_81", WFC_FORM_PLUGIN, new Object[0]),
                "primarysubprocess"},
            {ResManager.loadKDString("单据", "WorkflowManageCenterPlugin_4", WFC_FORM_PLUGIN, new Object[0]),
                "entrabillname"},
            {ResManager.loadKDString("单据标识", "WorkflowManageCenterPlugin_87", WFC_FORM_PLUGIN, new Object[0]),
                "entrabill"},
            {ResManager.loadKDString("启动条件", "WorkflowManageCenterPlugin_5", WFC_FORM_PLUGIN, new Object[0]),
                "startcondition"},
            {ResManager.loadKDString("启用状态", "WorkflowManageCenterPlugin_10", WFC_FORM_PLUGIN, new Object[0]),
                "enable"},
            {ResManager.loadKDString("所属组织", "WorkflowManageCenterPlugin_6", WFC_FORM_PLUGIN, new Object[0]),
                "orgunitname"},
            {ResManager.loadKDString("版本状态", "WorkflowManageCenterPlugin_7", WFC_FORM_PLUGIN, new Object[0]),
                "versionstate"},
            {ResManager.loadKDString("版本号", "WorkflowManageCenterPlugin_8", WFC_FORM_PLUGIN, new Object[0]), "version"},
            {ResManager.loadKDString("版本描述", "WorkflowManageCenterPlugin_13", WFC_FORM_PLUGIN, new Object[0]),
                "versiondesc"},
            {ResManager.loadKDString("流程描述", "WorkflowManageCenterPlugin_9", WFC_FORM_PLUGIN, new Object[0]),
                "description"},
            {ResManager.loadKDString("发布人", "WorkflowManageCenterPlugin_11", WFC_FORM_PLUGIN, new Object[0]),
                "publishname"},
            {ResManager.loadKDString("发布时间", "WorkflowManageCenterPlugin_12", WFC_FORM_PLUGIN, new Object[0]),
                "createdate"},
            {ResManager.loadKDString("修改人", "WorkflowManageCenterPlugin_92", WFC_FORM_PLUGIN, new Object[0]),
                "modifiername"},
            {ResManager.loadKDString("修改时间", "WorkflowManageCenterPlugin_93", WFC_FORM_PLUGIN, new Object[0]),
                "modifydate"}};
        List<IListColumn> listColumns = args.getListColumns();
        // Clearing first means only the columns defined here appear, whatever the form layout
        // declares.
        listColumns.clear();
        // The columns attach to the first ListGridView found among the source container's direct
        // items; when there is none, the source container itself stays the parent.
        Container parent = (Container)args.getSource();
        for (Control control : parent.getItems()) {
            if (control instanceof ListGridView) {
                parent = (Container)control;
                break;
            }
        }

        FormShowParameter parameter = this.getView().getFormShowParameter();
        // Boolean.valueOf on a missing parameter yields false, so the hyperlink is shown unless
        // the caller passes "true".
        Boolean hideHyperlink = Boolean.valueOf(((String)parameter.getCustomParam("hideHyperlink")));
        // A missing parameter means false; when present it must be a Boolean, otherwise the cast
        // fails.
        Boolean isHidenAppointedColumn =
            parameter.getCustomParam("isHidenAppointedColumn") == null ? Boolean.FALSE
                : (Boolean)parameter.getCustomParam("isHidenAppointedColumn");

        for (String[] arr : arrays) {

            IListColumn listColumn;

            // The enable field uses a combo column so its stored values display as status text,
            // primarysubprocess uses a multi-value combo, and all other fields use a plain column.
            if ("enable".equals(arr[1])) {
                listColumn = this.createStatusColumn(arr);
                listColumn.setTextAlign("center");
            } else if ("primarysubprocess".equals(arr[1])) {
                listColumn = createMulComboListColumn(arr);
                ((MulComboListColumn)listColumn).setShowStyle(1);
            } else {
                listColumn = this.createListColumn(arr);
            }
            listColumn.setParentViewKey(parent.getKey());
            listColumn.setBlankFieldCanOrderAndFilter(true);
            // Only the process code column becomes a hyperlink, and not when the page was opened
            // from a non-process entity picker or with hideHyperlink; clicking it goes to
            // billListHyperLinkClick.
            if (KEY.equals(listColumn.getListFieldKey()) && !isOpenFromNonProcDef() && !hideHyperlink) {
                listColumn.setHyperlink(true);
            }
            // With isHidenAppointedColumn set, the version description, publisher and publish time
            // columns are created but hidden.
            if (isHidenAppointedColumn && ("versiondesc".equals(listColumn.getListFieldKey())
                || "publishname".equals(listColumn.getListFieldKey())
                || "createdate".equals(listColumn.getListFieldKey()))) {
                listColumn.setVisible(0);
            }

            String columnKey = arr[1];
            // Whitelist of the columns users can sort and filter on; every other column has
            // ordering and filtering turned off.
            if (KEY.equals(arr[1]) || "entrabillname".equals(arr[1]) || "createdate".equals(arr[1])
                || "name".equals(arr[1]) || "businessid".equals(arr[1]) || "enable".equals(arr[1])
                || "primarysubprocess".equals(columnKey) || "entrabill".equals(columnKey)
                || "modifydate".equals(arr[1]) || "publishname".equals(arr[1])) {
                listColumn.setColumnOrderAndFilter(true);
            } else {
                listColumn.setColumnOrderAndFilter(false);
            }

            listColumns.add(listColumn);
        }
    }

    /**
     * Builds the subprocess column with the same caption, entity, key, sequence and width settings
     * as createListColumn, plus a show style and centered text.
     */
    private IListColumn createMulComboListColumn(String[] arr) {
        MulComboListColumn listColumn = new MulComboListColumn();
        listColumn.setCaption(new LocaleString(arr[0]));
        listColumn.setClassName("className");
        listColumn.setEntityName(WF_PROCESSDEFINITION);
        listColumn.setFieldName(arr[1]);
        listColumn.setKey(FIELD_KEY + arr[1]);
        listColumn.setListFieldKey(arr[1]);
        listColumn.setSeq(2);
        listColumn.setWidth(new LocaleString("8%"));
        listColumn.setShowStyle(1);
        listColumn.setTextAlign("center");
        return listColumn;
    }

    /**
     * Shapes the filter panel: it can drop the common filters entirely and, outside business
     * flows, can preset a mandatory organization filter.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        Object defaultFilter = this.getView().getFormShowParameter().getCustomParam("defaultFilter");
        // Appending "" turns null into "null", so only a parameter whose string form is "false" (a
        // String or a Boolean) clears the common filters.
        if (StringUtils.equals(defaultFilter + "", "false")) {
            List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
            commonFilterColumns.clear();
        }

        if (this.isBizFlow()) {
            return;
        }

        // 如果不是属于业务流程类型，且当前用户设置了管理范围，则需设置相应的默认过滤
        Set<Long> orgIds = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalOrgOfCurrentUser();
        // A user with no jurisdictional organizations gets no preset, so the organization filter
        // stays optional.
        if (!orgIds.isEmpty()) {
            List<String> defaultValues = new ArrayList<>(orgIds.size());
            for (Long orgId : orgIds) {
                defaultValues.add(String.valueOf(orgId));
            }
            FilterColumn orgField = args.getFilterColumn("orgunitid.id");
            if (orgField != null) {
                // The default value is one array element that holds the whole list of organization
                // id strings.
                orgField.setDefaultValues(new Object[] {defaultValues});
                ((CommonFilterColumn)orgField).setMustInput(true);
            }
        }
    }

    /**
     * 设置列表过滤项
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // The base filters are kept; jurisdiction and app limits are added on top, except when the
        // page was opened from the message center, from delegate settings, or as a business-flow
        // list.
        super.setFilter(e);
        if (!isOpenFromMsgCenter() && !isOpenFromDelegateSetting() && !this.isBizFlow()) {
            boolean hasOrgField = false;
            List<Long> orgIds = getJurisdictionalOrgIds();
            List<QFilter> qFilters = e.getQFilters();
            if (WfUtils.isNotEmptyForCollection(qFilters)) {
                // The loop stops at the first filter for which WfDataAdminUtils.orgFilter returns
                // true; that result decides whether the code below adds its own organization
                // filter.
                for (QFilter q : qFilters) {
                    hasOrgField = WfDataAdminUtils.orgFilter("orgunitid.id", q, orgIds);
                    if (hasOrgField) {
                        break;
                    }
                }
            }

            // With no organization filter from the user, rows are limited to "orgunitid in" the
            // jurisdictional ids; an empty id list adds nothing.
            if (WfUtils.isNotEmptyForCollection(orgIds) && !hasOrgField) {
                e.getQFilters().add(new QFilter("orgunitid", "in", orgIds));
            }

            // 应用权限
            List<QFilter> appFilter =
                AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalAppFilter(WF_PROCESSDEFINITION);
            // App-level jurisdiction filters are appended only when the manager returns a
            // non-empty list.
            if (WfUtils.isNotEmptyForCollection(appFilter)) {
                e.getQFilters().addAll(appFilter);
            }
        }

        // When the page cache holds a tree-node filter as JSON, its QFilters are appended in every
        // case, including when the jurisdiction block above was skipped; beforeClosed removes this
        // key.
        String treeNodeFilter = this.getPageCache().get("treeNodeFilter");
        if (treeNodeFilter != null) {
            FilterParameter filterParameter = (FilterParameter)ControlTypes.fromJsonStringToObj(treeNodeFilter);
            e.getQFilters().addAll(filterParameter.getQFilters());
        }
    }

    /**
     * 是否从选择非流程实体打开管理中心
     * 
     * @return boolean
     */
    private boolean isOpenFromNonProcDef() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Boolean openFromNonProcDef = (Boolean)customParams.get("openFromNonProcDef");
        // A missing value and false both give false.
        return openFromNonProcDef != null && openFromNonProcDef;
    }

    /**
     * 是否从消息中心打开
     * 
     * @return boolean
     */
    private boolean isOpenFromMsgCenter() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Boolean openFromNonProcDef = (Boolean)customParams.get("openFromMsgCenter");
        // Reads the openFromMsgCenter parameter; a missing value counts as false.
        return openFromNonProcDef != null && openFromNonProcDef;
    }

    /**
     * 是否从流程代理设置页面打开
     * 
     * @return boolean
     */
    private boolean isOpenFromDelegateSetting() {
        Object isDelegateSetting = this.getView().getFormShowParameter().getCustomParam("isdelegatesetting");
        // A missing value gives false; any present value must be a Boolean, otherwise the cast
        // fails.
        return isDelegateSetting != null && (Boolean)isDelegateSetting;
    }

    /**
     * 列表行双击事件
     * 
     * @param evt 列表行双击事件参数
     */
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        // Cancels after super has run, so a double click on a row starts no default action.
        evt.setCancel(true);
    }

    /**
     * 创建列表列
     * 
     * @param arr 字段名称，字段编码
     * @return
     */
    private ListColumn createListColumn(String[] arr) {
        // Every plain column shares sequence 2 and an 8% width; its control key is FIELD_KEY plus
        // the field name.
        ListColumn listColumn = new ListColumn();
        listColumn.setCaption(new LocaleString(arr[0]));
        listColumn.setClassName("className");
        listColumn.setEntityName(WF_PROCESSDEFINITION);
        listColumn.setFieldName(arr[1]);
        listColumn.setKey(FIELD_KEY + arr[1]);
        listColumn.setListFieldKey(arr[1]);
        listColumn.setSeq(2);
        listColumn.setWidth(new LocaleString("8%"));
        return listColumn;
    }

    /**
     * 创建状态列
     * 
     * @param arr 字段名称，字段编码
     * @return
     */
    private ComboListColumn createStatusColumn(String[] arr) {
        // Same settings as createListColumn, plus show style 1 for the combo display.
        ComboListColumn listColumn = new ComboListColumn();
        listColumn.setCaption(new LocaleString(arr[0]));
        listColumn.setClassName("className");
        listColumn.setEntityName(WF_PROCESSDEFINITION);
        listColumn.setFieldName(arr[1]);
        listColumn.setKey(FIELD_KEY + arr[1]);
        listColumn.setListFieldKey(arr[1]);
        listColumn.setSeq(2);
        listColumn.setWidth(new LocaleString("8%"));
        listColumn.setShowStyle(1);
        return listColumn;
    }

    /**
     * Call this method before the list data provider created.<br>
     * Set an implementation datasource of {@link ListDataProvider} to replace the default
     * ListDataProvider.<br>
     *
     * @param args list data provider creating arguments.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // When the workflow service check fails, neither super nor the custom provider runs, so
        // the list keeps its default data source.
        if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
            return;
        }
        super.beforeCreateListDataProvider(args);
        // Swaps in the inner provider so both counting and paging go through the repository
        // service instead of the default query.
        args.setListDataProvider(new ManageCenterListDataProviderImpl());
    }

    /**
     * listDataProviderImpl
     *
     */
    class ManageCenterListDataProviderImpl extends ListDataProvider {
        /** queryResult */
        private QueryResult queryResult = new QueryResult();

        /**
         * get QueryResult.
         *
         * @return queryResult.
         */
        public QueryResult getQueryResult() {
            return queryResult;
        }

        /**
         * set queryResult to QueryResult.
         *
         * @param queryResult queryResult
         */
        public void setQueryResult(QueryResult queryResult) {
            this.queryResult = queryResult;
        }

        /**
         * get data
         * 
         * @param start start pos
         * @param limit length
         */
        @Override
        public DynamicObjectCollection getData(int start, int limit) {

            String orderBy = getOrderByExpr();
            // A new result object is built on each call; getRealCount also adds template, version
            // and type filters to this provider's QFilters, which the data query below reuses.
            queryResult = new QueryResult();
            queryResult.setDataCount(getRealCount());
            RepositoryService service = WorkflowManageCenterPlugin.this.getRepositoryService();
            FormShowParameter parameter = WorkflowManageCenterPlugin.this.getView().getFormShowParameter();
            // With isLatestVersion true, only rows whose versionstate is "newest" are loaded.
            if (parameter.getCustomParam("isLatestVersion") != null
                && (Boolean)parameter.getCustomParam("isLatestVersion")) {
                QFilter qFilter = new QFilter("versionstate", "=", "newest");
                this.getQFilters().add(qFilter);
            }

            // With isOnlyShowAuditFlow true, only rows whose type is "AuditFlow" are loaded.
            if (parameter.getCustomParam("isOnlyShowAuditFlow") != null
                && (Boolean)parameter.getCustomParam("isOnlyShowAuditFlow")) {
                QFilter qFilter = new QFilter("type", "=", "AuditFlow");
                this.getQFilters().add(qFilter);
            }
            // Loads rows start to start+limit with the accumulated filters and the list's current
            // sort expression.
            DynamicObjectCollection c =
                service.getProcessDefinitionData(start, limit, this.getQFilters(), orderBy);
            queryResult.setCollection(c);
            return c;
        }

        /**
         * getRealCount
         * 
         * @return int
         */
        @Override
        public int getRealCount() {
            // Excludes the free-flow default template and testing versions; an audit-flow list
            // keeps only AuditFlow types, any other list drops NoCodeFlow types.
            QFilter filter = new QFilter("template", "!=", "freeflowdefaulttpl")
                .and(new QFilter("version", "!=", "testing"));
            if (isFromAuditFlow()) {
                filter.and(new QFilter("type", "=", ModelType.AuditFlow.name()));
            } else {
                filter.and(new QFilter("type", "!=", ModelType.NoCodeFlow.name()));
            }
            // The combined filter is added to the provider's own filters, so both this count and
            // the later data query apply it.
            this.addQFilters(filter);
            RepositoryService service = WorkflowManageCenterPlugin.this.getRepositoryService();
            return (int)service.getProcessDefinitionCount(getQFilters());
        }

        /**
         * Gives true when the list's bill form is the process-definition entity, and also when the
         * show parameter is not a list parameter; a business-flow list whose form is
         * bpm_processmanage gives false.
         */
        private boolean isFromAuditFlow() {
            FormShowParameter parameter = WorkflowManageCenterPlugin.this.getView().getFormShowParameter();
            if (parameter instanceof ListShowParameter) {
                return "wf_processdefinition".equals(((ListShowParameter)parameter).getBillFormId());
            }
            return true;
        }
    }

    /**
     * 列表行点击时，根据选中流程的启用状态设置启用、禁用按钮是否可用
     *
     * @param evt 列表行点击事件参数
     */
    @Override
    public void listRowClick(ListRowClickEvent evt) {
        // Toggles the enable and disable buttons from the state of every selected row: all enabled
        // leaves only Disable usable, all disabled leaves only Enable, a mix turns both off, and
        // no selection turns both on.
        if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
            return;
        }

        ListSelectedRowCollection rows = ((IListView)getView()).getSelectedRows();
        List<Long> processDefinitionIds;
        if (rows != null && !rows.isEmpty()) {
            processDefinitionIds = new ArrayList<>();
            for (ListSelectedRow row : rows) {
                // Primary keys are cast to Long; the repository checks below take the whole id
                // list at once.
                processDefinitionIds.add((Long)row.getPrimaryKeyValue());
            }
            RepositoryService service = getRepositoryService();
            // The all-disabled check runs only when the all-enabled check is false, so a mixed
            // selection reaches the final branch.
            if (service.isAllProcessDefinitionEnable(processDefinitionIds)) {
                getView().setEnable(Boolean.FALSE, new String[] {BARENABLE});
                getView().setEnable(Boolean.TRUE, new String[] {BARDISABLE});
            } else if (service.isAllProcessDefinitionDisable(processDefinitionIds)) {
                getView().setEnable(Boolean.TRUE, new String[] {BARENABLE});
                getView().setEnable(Boolean.FALSE, new String[] {BARDISABLE});
            } else {
                getView().setEnable(Boolean.FALSE, new String[] {BARENABLE});
                getView().setEnable(Boolean.FALSE, new String[] {BARDISABLE});
            }
        } else {
            getView().setEnable(Boolean.TRUE, new String[] {BARENABLE, BARDISABLE});
        }
    }

    /**
     * Sets the buttons to match the state just applied: after a suspend only Enable is usable,
     * after an activate only Disable is usable.
     */
    private void reverseEnableAndDisable(boolean isProcessDefinitionSuspended) {
        if (isProcessDefinitionSuspended) {
            getView().setEnable(Boolean.TRUE, new String[] {BARENABLE});
            getView().setEnable(Boolean.FALSE, new String[] {BARDISABLE});
        } else {
            getView().setEnable(Boolean.FALSE, new String[] {BARENABLE});
            getView().setEnable(Boolean.TRUE, new String[] {BARDISABLE});
        }
    }

    /**
     * This method is triggered when form receives callback event after showing confirm message
     * box.<br>
     * 
     * @param messageBoxClosedEvent message box closed event.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Acts only on a Yes answer; every callback id other than the delete-start-condition id,
        // including both enable ids and the disable id, goes to the enable/disable handler.
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            switch (callBackId) {
                case DELETE_START_UP_CONDITION:
                    deleteConditionalRule();
                    break;
                default:
                    enableOrDisableProcessDefinition(messageBoxClosedEvent);
                    break;
            }
        }
    }

    /**
     * Precondition: enableOrDisableConfirm must have cached the ids, e.g. "11,12" becomes [11,
     * 12]; with nothing cached, split is called on null and throws before the try block.
     */
    private void enableOrDisableProcessDefinition(MessageBoxClosedEvent messageBoxClosedEvent) {
        String ids = getPageCache().get(PROCESS_DEFINITION_ID_ARRAY);
        String[] idArr = ids.split(",");
        List<Long> processIds = new ArrayList<>(idArr.length);
        for (String id : idArr) {
            processIds.add(Long.valueOf(id));
        }
        try {
            WorkflowService service = ServiceFactory.getService(WorkflowService.class);
            RepositoryService repositoryService = service.getRepositoryService();
            // The first enable confirmation validates before activating: errors open the
            // validation form with ENABLE_CALL_BACK_CONFIRM, whose close asks again through
            // closedCallBackForValidate, and the cached ids are kept for that second step. No
            // errors activate at once.
            if (ENABLE_CALL_BACK_CONFIRM.equals(messageBoxClosedEvent.getCallBackId())) {
                List<ValidationError> result = getRepositoryService().validateProcesses(processIds);
                if (result != null && !result.isEmpty()) {
                    DesignerModelUtil.showProcessValidateInfo(this, result, ENABLE_CALL_BACK_CONFIRM);
                } else {
                    this.enableProcess(processIds, repositoryService, ENABLE_CALL_BACK);
                }
            } else {
                // Disable and the second enable confirmation go straight to enableProcess with
                // their own callback id.
                this.enableProcess(processIds, repositoryService, messageBoxClosedEvent.getCallBackId());
            }
        } catch (Exception e) {
            // A license-limit error code opens the license notice form; any other failure shows
            // its message. In both cases the failure is logged and the cached ids are cleared, so
            // a retry starts again from the toolbar.
            if (e instanceof WFEngineException && ((WFEngineException)e).getErrorCode() != null
                && WFErrorCode.licenseExceedLimitException().getCode()
                    .equalsIgnoreCase(((WFEngineException)e).getErrorCode().getCode())) {
                FormShowParameter param = LicenseServiceHelper.buildNoticeFormShowParameter(e.getMessage(), new ArrayList<>(0));
                getView().showForm(param);
            } else {
                getView().showErrorNotification(
                    String.format(ResManager.loadKDString("操作失败，原因：%s。",
                        "WorkflowManageCenterPlugin_17", WFC_FORM_PLUGIN, new Object[0]), e.getMessage()));
            }
            log.warn("启用或禁用流程失败！" + WfUtils.getExceptionStacktrace(e));
            this.getPageCache().remove(PROCESS_DEFINITION_ID_ARRAY);
        }
    }
    
    /**
     * Suspends or activates each id one by one, refreshes the list, fires the matching
     * after-event, and clears the cached ids. An actionId matching neither branch changes no state
     * but still refreshes, notifies and clears the cache.
     */
    private void enableProcess(List<Long> processIds, RepositoryService service, String actionId) {
        if (DISABLE_CALL_BACK.equals(actionId)) {
            for (Long id : processIds) {
                service.suspendProcessDefinitionById(id);
            }
            reverseEnableAndDisable(true);
        } else if (ENABLE_CALL_BACK.equals(actionId)) {
            for (Long id : processIds) {
                Long procDefId = id;
                service.activateProcessDefinitionById(procDefId);
            }
            reverseEnableAndDisable(false);
        }
        // refresh also clears the selection.
        refresh();
        getView().showSuccessNotification(ResManager.loadKDString("操作成功。",
            "WorkflowManageCenterPlugin_16", WFC_FORM_PLUGIN, new Object[0]));
        // The after-events are fired only after the state change and the refresh; errors raised
        // inside them are shown by the fire methods and not rethrown.
        if (DISABLE_CALL_BACK.equals(actionId)) {
            fireAfterSuspendProcess(processIds, KEY_SCHEME);
        } else if (ENABLE_CALL_BACK.equals(actionId)) {
            fireAfterActivateProcess(processIds, KEY_SCHEME);
        }
        getPageCache().remove(PROCESS_DEFINITION_ID_ARRAY);
    }

    /**
     * Completes the delete flow begun in deleteStartUpCondition by reading the rule id and process
     * definition id it cached; Long.valueOf fails if the id is missing.
     */
    private void deleteConditionalRule() {
        String condRuleId = getPageCache().get(CONDRULEID);
        getPageCache().get(LOGINFO);
        String procDefId = getPageCache().get(PROCDEFID_FOR_DELETE_CONDRULE);
        ManagementService managementService = getManagementService();
        // Passes null with flag true and the cached rule id to the management service for this
        // process definition, then writes an operation log entry.
        managementService.updateStartUpConditionalRule(Long.valueOf(procDefId), null, true, condRuleId);
        WfUtils.addOpLog("wf_conditionalrule", "deleteStartUpConditionalRule",
            new MultiLangEnumBridge("删除启动条件", "WorkflowManageCenterPlugin_18", WFC_FORM_PLUGIN),
            new MultiLangEnumBridge("启动条件删除成功。", "WorkflowManageCenterPlugin_19", WFC_FORM_PLUGIN),
            new Object[0]);
        refresh();
        getView().showSuccessNotification(ResManager.loadKDString("操作成功。",
            "WorkflowManageCenterPlugin_16", WFC_FORM_PLUGIN, new Object[0]));
    }

    @Override
    public void itemClick(ItemClickEvent evt) {

        // Every toolbar action is blocked when the workflow service check fails; beforeItemClick
        // has already run its organization check for the enable, disable, condition and sync
        // items.
        if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
            return;
        }

        String key = evt.getItemKey();
        switch (key) {
            case BARREFRESH:
                refresh();
                break;
            case BARENABLE:
                this.enableOrDisableConfirm(true);
                break;
            case BARDISABLE:
                this.enableOrDisableConfirm(false);
                break;
            case SETUPCOND:
                setUpStartUpCondition(key);
                break;
            case DELETECOND:
                deleteStartUpCondition(key);
                break;
            case PROCESSSALUTION:
                processDynamicSolutionConfig();
                break;
            case BARIMPORT:
                showImportForm();
                break;
            case BAREXPORT:
                exportScheme();
                break;
            case BARVALIDATE:
                validateProcess();
                break;
            case VIEW_MODIFICATION_RECORDS:
                viewModificationRecords();
                break;
            case COMPARE_VERSION_DIFFERENCES:
                compareVersionDifferences();
                break;
            case MODIFYSTRATEGY:
                showModifyStrategyPage();
                break;
            case BATCHMODIFYSTRATEGY:
                showBatchModifyStrategyWin();
                break;
            case SYNCTOIDE:
                syncToIDE();
                break;
            default:
                break;
        }
    }

    /**
     * 流程校验
     */
    private void validateProcess() {

        // 添加用户权限控制
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
            this.getPermissionAppId(), WF_PROCESSDEFINITION, "47150e89000000ac")) {
            getView().showTipNotification(
                ResManager.loadKDString("您没有流程的“校验”权限。", "WorkflowDesignerIDEPlugin_22", WFC_FORM_PLUGIN, new Object[0]));
            return;
        }

        // getSelectedRowList shows its own tip and returns null on an empty selection, which skips
        // validation here.
        ListSelectedRowCollection rows = getSelectedRowList();
        if (rows != null) {
            try {
                List<Long> processIds = new ArrayList<>(rows.size());
                for (int i = 0; i < rows.size(); i++) {
                    Long id = (Long)rows.get(i).getPrimaryKeyValue();
                    processIds.add(id);
                }
                List<ValidationError> result = getRepositoryService().validateProcesses(processIds);
                // The validation result is shown whether or not it contains errors.
                DesignerModelUtil.showProcessValidateInfo(this, result, true);
            } catch (Exception e) {
                getView().showErrorNotification(String.format(ResManager.loadKDString("校验失败，原因：%s。",
                    "WorkflowManageCenterPlugin_23", WFC_FORM_PLUGIN, new Object[0]), e.getMessage()));
                log.warn(WfUtils.getExceptionStacktrace(e));
            }
        }
    }

    /**
     * 导入流程
     */
    private void showImportForm() {
        // Without the import permission the user gets a tip, and an operation log entry records
        // the denied attempt with the current user id.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
            this.getPermissionAppId(), WF_PROCESSDEFINITION, "4730fc9f000003ae")) {
            getView().showTipNotification(
                ResManager.loadKDString("您没有“导入流程及方案”的权限。", "WorkflowManageCenterPlugin_20", WFC_FORM_PLUGIN, new Object[0]));
            WfUtils.addOpLogByAppId(getView().getFormShowParameter().getAppId(), WF_PROCESSDEFINITION, BARIMPORT,
                new MultiLangEnumBridge("导入流程动态方案", "WorkflowManageCenterPlugin_77", WFC_FORM_PLUGIN),
                new MultiLangEnumBridge("用户“%s”没有“导入流程及方案”的权限。", "WorkflowManageCenterPlugin_78",
                    WFC_FORM_PLUGIN),
                new Object[] {Long.valueOf(RequestContext.get().getCurrUserId())});
            return;
        }

        // The configuration-center flag picks the import UI: the migration page in a main new tab,
        // or the modal scheme import form whose close result returns to
        // closedCallBackForImportSchemes.
        boolean enableMigration =
            "true".equals(WfConfigurationUtil.getConfigCenterVal("workflow.config.enableProcessMigration"));

        FormShowParameter parameter = new FormShowParameter();
        parameter.setCaption(ResManager.loadKDString("导入流程及流程动态方案", "WorkflowManageCenterPlugin_62", WFC_FORM_PLUGIN, new Object[0])); // 导入流程
        if (enableMigration) {
            parameter.setFormId("wf_procmigrate_import");
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.addCustPlugin(WorkflowSchemeImportFilePlugin.class.getCanonicalName());
            parameter.getCustomParams().put("importFormId", WF_PROCESSDEFINITION);
            // Reuses the page id cached from an earlier click while that page still exists, so the
            // same migration page is shown again instead of a new one.
            String pageId = this.getPageCache().get(CACHEKEY_MIGRATEIMPORT_PAGEID);
            if (pageId == null || getView().getView(pageId) == null) {
                // With no cached page id, or a page that is gone, the new parameter's own page id
                // is cached for next time.
                pageId = parameter.getPageId();
                getPageCache().put(CACHEKEY_MIGRATEIMPORT_PAGEID, pageId);
            } else {
                parameter.setPageId(pageId);
            }
            getView().showForm(parameter);
        } else {
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId(WF_SCHEMEIMPORT);
            parameter.setCloseCallBack(new CloseCallBack(this, WF_SCHEMEIMPORT));
            getView().showForm(parameter);
        }
    }

    /**
     * 获取流程信息并导出流程文件
     * 
     */
    private void exportScheme() {
        // Checks the export permission and a selection of 1 to maxExportCount rows, proposes a
        // file name, then opens the rename dialog; its close result runs packedZipAndExportFile.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
            this.getPermissionAppId(), WF_PROCESSDEFINITION, "4730fc9f000004ae")) {
            getView().showTipNotification(
                ResManager.loadKDString("您没有“导出流程及方案”的权限。", "WorkflowManageCenterPlugin_21", WFC_FORM_PLUGIN, new Object[0]));
            WfUtils.addOpLogByAppId(getView().getFormShowParameter().getAppId(), WF_PROCESSDEFINITION, BAREXPORT,
                new MultiLangEnumBridge("导出流程动态方案", "WorkflowManageCenterPlugin_79", WFC_FORM_PLUGIN),
                new MultiLangEnumBridge("用户“%s”没有“导出流程及方案”的权限。", "WorkflowManageCenterPlugin_80",
                    WFC_FORM_PLUGIN),
                new Object[] {Long.valueOf(RequestContext.get().getCurrUserId())});
            return;
        }
        ListSelectedRowCollection rows = ((IListView)getView()).getSelectedRows();
        if (rows == null || rows.isEmpty()) {
            getView().showTipNotification(
                ResManager.loadKDString("请选中一行再进行操作。", "WorkflowManageCenterPlugin_22", WFC_FORM_PLUGIN, new Object[0]));
            return;
        } else if (rows.size() > maxExportCount) {
            getView().showErrorNotification(String
                .format(ResManager.loadKDString("每次最多可导出%1$s条流程。", "WorkflowManageCenterPlugin_91", WFC_FORM_PLUGIN, new Object[0]),
                    maxExportCount));
            return;
        }
        // The proposed name comes from the first selected row's process key; with several rows the
        // count is appended, e.g. key "leave" with 3 rows gives "leave(3)".
        Long procdefId = (Long)rows.get(0).getPrimaryKeyValue();
        ProcessDefinitionEntity definitionEntity = this.getRepositoryService().getProcessdefineById(procdefId);
        String key = definitionEntity.getKey();
        String fileName = "";
        if (rows.size() > 1) {
            int size = rows.size();
            fileName = String.format("%s(%s)", key, String.valueOf(size));
        } else {
            fileName = key;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId(WF_MODIFYEXPORTFILENAME);
        parameter
            .setCaption(ResManager.loadKDString("导出流程", "WorkflowManageCenterPlugin_24", WFC_FORM_PLUGIN, new Object[0]));
        // The proposed file name is passed to the dialog under the "key" parameter.
        parameter.setCustomParam(KEY, fileName);
        parameter.setCustomParam("showTips", true);
        parameter.setCloseCallBack(new CloseCallBack(this, WF_MODIFYEXPORTFILENAME));
        getView().showForm(parameter);

    }

    /**
     * 流程动态方案配置
     * 
     */
    private void processDynamicSolutionConfig() {
        // Opens the dynamic scheme configuration for exactly one selected row; any other count
        // shows the standard tip.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
            this.getPermissionAppId(), WF_PROCESSDEFINITION, "/8M2NEU9PFQV")) {
            getView().showTipNotification(
                ResManager.loadKDString("您没有“流程动态方案配置”的权限。", "WorkflowManageCenterPlugin_25", WFC_FORM_PLUGIN, new Object[0]));
            WfUtils.addOpLogByAppId(getView().getFormShowParameter().getAppId(), WF_PROCESSDEFINITION, PROCESSSALUTION,
                new MultiLangEnumBridge("流程动态方案配置", "WorkflowManageCenterPlugin_75", WFC_FORM_PLUGIN),
                new MultiLangEnumBridge("用户“%s”没有“流程动态方案配置”的权限。", "WorkflowManageCenterPlugin_76",
                    WFC_FORM_PLUGIN),
                new Object[] {Long.valueOf(RequestContext.get().getCurrUserId())});
            return;
        }
        ListSelectedRowCollection rows = ((IListView)getView()).getSelectedRows();
        if (rows != null && rows.size() == 1) {
            ListSelectedRow row = rows.get(0);
            Long id = (Long)row.getPrimaryKeyValue();
            openDynamicSchemeConfig(id);
        } else {
            // A null selection counts as 0 rows for the tip.
            Integer integer = Optional.ofNullable(rows).map(ArrayList::size).orElseGet(() -> 0);
            StandardTips.view(getView()).selectMultiRow(integer);
        }
    }

    /**
     * 打开流程动态方案配置应用
     * 
     * @param id
     */
    private void openDynamicSchemeConfig(Long id) {
        // Uses a page-cache JSON map from id to page id: if the page recorded for this id is still
        // open it is activated, otherwise a new configuration page is opened and recorded.
        String ids = getPageCache().get(OPENED_SCHEME_IDS);
        Map<String, String> idsMap = (ids != null ? SerializationUtils.fromJsonString(ids, Map.class) : new HashMap<>());
        String pageId;
        String idStr = String.valueOf(id);
        pageId = null;
        IFormView openedView = null;
        // Both assignments happen inside the condition; the view lookup runs only when a page id
        // was recorded for this id.
        if ((pageId = idsMap.get(idStr)) != null && (openedView = getView().getView(pageId)) != null) {
            openedView.activate();
            // Sends the activation to the client.
            this.getView().sendFormAction(openedView);
        } else {
            try {
                // Only the type field is loaded; business flows open the business-flow
                // configuration, every other type opens the audit-flow one.
                ProcessDefinitionEntity model =
                    (ProcessDefinitionEntity)getRepositoryService().findEntityById(id, WF_PROCESSDEFINITION, "type");
                if (ModelType.BizFlow.name().equals(model.getType())) {
                    pageId = DesignerModelUtil.openBizFlowDynamicConfigScheme(this.getView(), id);
                } else {
                    pageId = DesignerModelUtil.openAuditFlowDynamicConfigScheme(getView(), id);
                }
                idsMap.put(idStr, pageId);
                getPageCache().put(OPENED_SCHEME_IDS, SerializationUtils.toJsonString(idsMap));
            } catch (Exception e) {
                this.getView()
                    .showErrorNotification(
                        String.format(ResManager.loadKDString("打开流程动态方案配置失败，原因：%s。",
                            "WorkflowManageCenterPlugin_27", WFC_FORM_PLUGIN, new Object[0]), e.getMessage()));
                this.log.warn(WfUtils.getExceptionStacktrace(e));
                return;
            }
        }
    }

    /**
     * 删除启动条件
     * 
     * @param key 菜单项关键字
     */
    private void deleteStartUpCondition(String key) {
        // After the permission check, this requires exactly one row within the user's organization
        // and app jurisdiction and a non-business-flow type, then caches what
        // deleteConditionalRule needs and asks for confirmation.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
            this.getPermissionAppId(), WF_PROCESSDEFINITION, "/8M2IZTCBDVH")) {
            getView().showTipNotification(
                ResManager.loadKDString("您没有“流程管理”的“删除启动条件”权限。", "WorkflowManageCenterPlugin_29", WFC_FORM_PLUGIN, new Object[0]));
            WfUtils.addOpLogByAppId(getView().getFormShowParameter().getAppId(), WF_PROCESSDEFINITION, DELETECOND,
                new MultiLangEnumBridge("删除启动条件", "WorkflowManageCenterPlugin_73", WFC_FORM_PLUGIN),
                new MultiLangEnumBridge("用户“%s”没有删除启动条件的权限。", "WorkflowManageCenterPlugin_74",
                    WFC_FORM_PLUGIN),
                new Object[] {Long.valueOf(RequestContext.get().getCurrUserId())});
            return;
        }
        ListSelectedRowCollection rows = ((IListView)getView()).getSelectedRows();
        // The size check alone already rejects an empty selection.
        if (rows == null || rows.isEmpty() || rows.size() != 1) {
            Integer integer = Optional.ofNullable(rows).map(ArrayList::size).orElseGet(() -> 0);
            StandardTips.view(getView()).selectMultiRow(integer);
            return;
        }

        ListSelectedRow row = rows.get(0);
        Long procDefId = (Long)row.getPrimaryKeyValue();
        // 判断当前操作是否属于当前用户可管理的组织
        ProcessDefinitionEntity model = (ProcessDefinitionEntity)getRepositoryService()
            .findEntityById(procDefId, WF_PROCESSDEFINITION, "type,orgunitid,bizapp");
        // The organization and app loaded above must pass the edit-scene admin check.
        if (!this.canDoOperation(model.getOrgUnitId(), model.getBizApp())) {
            this.getView().showErrorNotification(WFMultiLangConstants.getNotAdminForOperationNew());
            return;
        }
        // Business-flow start conditions are removed from the set-start-condition form instead, so
        // here the user only gets a tip that stays for 5000.
        if (ModelType.BizFlow.name().equals(model.getType())) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请通过“设置启动条件”功能删除业务流启动条件。", "WorkflowManageCenterPlugin_50", WFC_FORM_PLUGIN, new Object[0]),
                Integer.valueOf(5000));
            return;
        }
        ProcessConfigEntity processConfig = getRepositoryService().getProcessConfigByProcDefId(procDefId);
        // The process definition id is cached before the config lookup, so it is stored even when
        // the tip below stops the flow.
        getPageCache().put(PROCDEFID_FOR_DELETE_CONDRULE, row.getPrimaryKeyValue().toString());
        if (processConfig == null) {
            getView().showTipNotification(
                ResManager.loadKDString("该流程没有启动条件，不能删除。", "WorkflowManageCenterPlugin_30", WFC_FORM_PLUGIN, new Object[0]),
                Integer.valueOf(5000));
            return;
        } else {
            getPageCache().put(LOGINFO, String.format(
                ResManager.loadKDString("流程定义ID: %1$s 表达式或插件: %2$s", "WorkflowManageCenterPlugin_31", WFC_FORM_PLUGIN,
                    new Object[0]),
                processConfig.getProcDefId(), processConfig.getStartCondition()));
            // The rule id is stored as a string; a Yes in the confirm box runs
            // deleteConditionalRule through confirmCallBack.
            getPageCache().put(CONDRULEID, WfUtils.idToString(processConfig.getCondRuleId()));
            getView().showConfirm(ResManager.loadKDString("确认要删除选中流程的启动条件吗？", "WorkflowManageCenterPlugin_32",
                WFC_FORM_PLUGIN, new Object[0]), MessageBoxOptions.YesNo,
                new ConfirmCallBackListener(DELETE_START_UP_CONDITION));
        }

    }

    /**
     * 设置启动条件
     * 
     * @param key 菜单项关键字
     */
    private void setUpStartUpCondition(String key) {
        // After the permission check, this requires exactly one row within the user's
        // jurisdiction, then opens the business-flow or the process start-condition form,
        // depending on the process type.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
            this.getPermissionAppId(), WF_PROCESSDEFINITION, "/8M2HQEM=UOU")) {
            getView().showTipNotification(
                ResManager.loadKDString("您没有“流程管理”的“设置启动条件”权限。", "WorkflowManageCenterPlugin_33", WFC_FORM_PLUGIN, new Object[0]));
            WfUtils.addOpLogByAppId(getView().getFormShowParameter().getAppId(), WF_PROCESSDEFINITION, SETUPCOND,
                new MultiLangEnumBridge("设置启动条件", "WorkflowManageCenterPlugin_71", WFC_FORM_PLUGIN),
                new MultiLangEnumBridge("用户“%s”没有“设置启动条件”的权限。", "WorkflowManageCenterPlugin_72",
                    WFC_FORM_PLUGIN),
                new Object[] {Long.valueOf(RequestContext.get().getCurrUserId())});
            return;
        }
        ListSelectedRowCollection rows = ((IListView)getView()).getSelectedRows();
        if (rows != null && rows.size() == 1) {
            ListSelectedRow row = rows.get(0);
            Long procDefId = (Long)row.getPrimaryKeyValue();
            // 判断当前操作是否属于当前用户可管理的组织
            ProcessDefinitionEntity model = (ProcessDefinitionEntity)getRepositoryService()
                .findEntityById(procDefId, WF_PROCESSDEFINITION, "type,orgunitid,bizapp");
            if (!this.canDoOperation(model.getOrgUnitId(), model.getBizApp())) {
                this.getView().showErrorNotification(WFMultiLangConstants.getNotAdminForOperation());
                return;
            }
            if (ModelType.BizFlow.name().equals(model.getType())) {
                // The business-flow form closes with action id "bpm_startupcondition" and the
                // other form with the menu key SETUPCOND; closedCallBack refreshes the list for
                // both.
                openBpmProcStartUpCondition(procDefId);
            } else {
                openProcessStartUpCondition(key, procDefId);
            }
        } else {
            Integer integer = Optional.ofNullable(rows).map(ArrayList::size).orElseGet(() -> 0);
            StandardTips.view(getView()).selectMultiRow(integer);
        }
    }

    /**
     * 打开流程启动条件
     * 
     * @param key 菜单项关键字
     * @param procDefId 流程定义id
     */
    private void openProcessStartUpCondition(String key, Long procDefId) {
        // The form reads the process definition id, the "managecenter" open type and the process
        // start-up rule type from these parameters.
        Map<String, Object> params = new HashMap<>();
        params.put(PROCESS_DEFINATION_ID, procDefId);
        params.put("openType", "managecenter");
        params.put("type", ConditionalRuleType.processStartUp.toString());
        // 明确是流程启动条件通过表单wf_conditionrule_update修改
        FormShowParameter parameter = getShowParameter(key, "wf_conditionrule_update",
            ResManager.loadKDString("流程启动条件", "WorkflowManageCenterPlugin_34", WFC_FORM_PLUGIN, new Object[0]), params);
        parameter.setShowTitle(false);
        parameter.setResizable(true);
        getView().showForm(parameter);
    }

    /**
     * 打开业务流启动条件
     * 
     * @param procDefId 流程定义id
     */
    private void openBpmProcStartUpCondition(Long procDefId) {
        // Opens the business-flow start-condition form as a modal page, using the form id as its
        // close-callback action id.
        FormShowParameter parameter = getShowParameter("bpm_startupcondition", "bpm_startupcondition",
            ResManager.loadKDString("流程启动条件", "WorkflowManageCenterPlugin_34", WFC_FORM_PLUGIN, new Object[0]));
        parameter.setCustomParam(PROCESS_DEFINATION_ID, procDefId);
        getView().showForm(parameter);
    }

    /**
     * Selects from the chosen rows the ones whose state would really change, checks jurisdiction
     * and, when enabling, that start conditions exist, then caches the ids and asks for
     * confirmation.
     */
    private void enableOrDisableConfirm(boolean isEnable) {
        if (isEnable) {
            // Enable and disable are checked against different permission items and log different
            // denial messages.
            if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
                this.getPermissionAppId(), WF_PROCESSDEFINITION, "4730fc5d000000ac")) {
                getView().showTipNotification(
                    ResManager.loadKDString("您没有流程的“启用”权限。", "WorkflowManageCenterPlugin_35", WFC_FORM_PLUGIN, new Object[0]));
                WfUtils.addOpLogByAppId(getView().getFormShowParameter().getAppId(), WF_PROCESSDEFINITION, BARENABLE,
                    new MultiLangEnumBridge("流程启用", "WorkflowManageCenterPlugin_67", WFC_FORM_PLUGIN),
                    new MultiLangEnumBridge("用户“%s”没有“启用”流程的权限。", "WorkflowManageCenterPlugin_68",
                        WFC_FORM_PLUGIN),
                    new Object[] {Long.valueOf(RequestContext.get().getCurrUserId())});
                return;
            }
        } else {
            if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
                this.getPermissionAppId(), WF_PROCESSDEFINITION, "47160c2b000000ac")) {
                getView().showTipNotification(
                    ResManager.loadKDString("您没有“禁用”的权限。", "WorkflowManageCenterPlugin_36", WFC_FORM_PLUGIN, new Object[0]));
                WfUtils.addOpLogByAppId(getView().getFormShowParameter().getAppId(), WF_PROCESSDEFINITION, BARDISABLE,
                    new MultiLangEnumBridge("流程禁用", "WorkflowManageCenterPlugin_69", WFC_FORM_PLUGIN),
                    new MultiLangEnumBridge("用户“%s”没有“禁用”流程的权限。", "WorkflowManageCenterPlugin_70",
                        WFC_FORM_PLUGIN),
                    new Object[] {Long.valueOf(RequestContext.get().getCurrUserId())});
                return;
            }
        }
        ListSelectedRowCollection rows = getSelectedRowList();
        if (rows != null) {
            RepositoryService service = getRepositoryService();
            int count = rows.size();
            List<Long> defs = new ArrayList<>(count);
            List<Long> ids = new ArrayList<>(count);
            StringBuilder idSB = new StringBuilder();
            for (int i = 0; i < count; i++) {
                Long id = (Long)rows.get(i).getPrimaryKeyValue();
                ids.add(id);
                boolean isProcessDefinitionSuspended = service.isProcessDefinitionSuspended(id);
                // Only rows that differ from the target state are kept, e.g. enabling [active 11,
                // suspended 12] keeps just 12; defs collects the ids to enable and stays empty
                // when disabling.
                if ((isEnable && isProcessDefinitionSuspended) || (!isEnable && !isProcessDefinitionSuspended)) {
                    idSB.append(id).append(',');
                    if (isEnable) {
                        defs.add(id);
                    }
                }
            }

            // 判断当前操作是否属于当前用户可管理的组织
            QFilter qFs = new QFilter("id", "in", ids);

            DynamicObjectCollection procDefs = QueryServiceHelper.query(WF_PROCESSDEFINITION,
                "orgunitid,key,bizapp", new QFilter[] {qFs});
            if (procDefs != null && !procDefs.isEmpty()) {
                List<WfAdminCheckInfo> checkData = new ArrayList<>(procDefs.size());
                for (DynamicObject dyn : procDefs) {
                    Long orgId = dyn.getLong("orgunitid");
                    String key = dyn.getString("key");
                    String bizApp = dyn.getString("bizapp");
                    checkData.add(new WfAdminCheckInfo(bizApp, orgId, key, null));
                }

                List<WfAdminCheckInfo> checkResult = AdminLevelControlManager.get(getPageCache()).canDoOperation(
                    checkData, WF_PROCESSDEFINITION, WfAdminJurisdictionalLimitScene.EDIT.getValue());
                // The manager returns the rows the user may not edit; their process codes are
                // joined with commas in the error and nothing is confirmed.
                if (checkResult.size() > 0) {
                    StringJoiner numbers = new StringJoiner(",");
                    checkResult.forEach(info -> numbers.add(info.getNumber()));
                    this.getView().showErrorNotification(
                        String.format(ResManager.loadKDString("编码【%s】的“所属组织”不在您的管辖组织范围内，不能进行操作。",
                            "WorkflowManageCenterPlugin_84", WFC_FORM_PLUGIN, new Object[0]), numbers));
                    return;
                }
            }

            // With the must-have-start-condition setting on, the startable configs of the ids to
            // enable are checked, and a single failing config blocks the whole enable.
            if (defs != null && !defs.isEmpty()
                && WfConfigurationUtil.isMustStartupCondition()) {
                QFilter[] qfs = new QFilter[2];
                qfs[0] = new QFilter("procdefid", "in", defs);
                qfs[1] = new QFilter("allowstart", "=", true);
                String fields = String.format("%s,%s,%s", "startcondition", "starttype", "eventnumber");
                DynamicObjectCollection col = QueryServiceHelper.query("wf_processconfig", fields, qfs);
                if (col != null && !col.isEmpty()) {
                    for (DynamicObject dyn : col) {
                        // A config fails when its start condition is empty; for the "event" start
                        // type it fails only when the condition is empty and an event number is
                        // also set.
                        boolean flag = WfUtils.isEmpty(dyn.getString("startcondition"));
                        if ("event".equals(dyn.getString("starttype"))) {
                            flag = flag && WfUtils.isNotEmpty(dyn.getString("eventnumber"));
                        }
                        if (flag) {
                            getView()
                                .showTipNotification(
                                    ResManager.loadKDString("存在启动条件为空的流程，必须设置启动条件才能启用流程。",
                                        "WorkflowManageCenterPlugin_54", WFC_FORM_PLUGIN, new Object[0]));
                            return;
                        }
                    }
                }
            }

            String idStr = idSB.toString();
            if (idStr != null && idStr.length() > 0) {
                // Drops the trailing comma before caching, e.g. "11,12," becomes "11,12".
                getPageCache().put(PROCESS_DEFINITION_ID_ARRAY, idStr.substring(0, idStr.length() - 1));
                if (isEnable) {
                    getView().showConfirm(
                        ResManager.loadKDString("确定要启用?", "WorkflowManageCenterPlugin_37", WFC_FORM_PLUGIN, new Object[0]),
                        MessageBoxOptions.YesNo, new ConfirmCallBackListener(ENABLE_CALL_BACK_CONFIRM));
                } else {
                    getView().showConfirm(
                        ResManager.loadKDString("确定要禁用?", "WorkflowManageCenterPlugin_38", WFC_FORM_PLUGIN, new Object[0]),
                        MessageBoxOptions.YesNo, new ConfirmCallBackListener(DISABLE_CALL_BACK));
                }
            } else {
                // When no selected row would change state, a message names the action instead of
                // asking for confirmation.
                String message = isEnable
                    ? ResManager.loadKDString("启用", "WorkflowManageCenterPlugin_39", WFC_FORM_PLUGIN, new Object[0])
                    : ResManager.loadKDString("禁用", "WorkflowManageCenterPlugin_40", WFC_FORM_PLUGIN, new Object[0]);
                getView().showMessage(String.format(
                    ResManager.loadKDString("没有可%s的记录。", "WorkflowManageCenterPlugin_41", WFC_FORM_PLUGIN, new Object[0]),
                    message));
            }
        }
    }

    /**
     * Returns the selection, or null after showing a tip when nothing is selected; callers treat
     * null as "stop".
     */
    private ListSelectedRowCollection getSelectedRowList() {
        ListSelectedRowCollection rows = ((IListView)getView()).getSelectedRows();
        if (rows != null && !rows.isEmpty()) {
            return rows;
        } else {
            getView().showTipNotification(
                ResManager.loadKDString("请选择要执行的数据。", "WorkflowManageCenterPlugin_43", WFC_FORM_PLUGIN, new Object[0]));
        }
        return null;
    }

    private void refresh() {
        IListView view = (IListView)getView();
        // Clearing the selection before refreshing means the next button state depends on a new
        // row click.
        view.clearSelection();
        view.refresh();
    }

    private RepositoryService getRepositoryService() {
        return ServiceFactory.getService(WorkflowService.class).getRepositoryService();
    }

    private ManagementService getManagementService() {
        return ServiceFactory.getService(WorkflowService.class).getManagementService();
    }

    /**
     * 显示表单
     * 
     * @param key 关键字
     * @param formId 表单id
     */
    protected void showForm(String key, String formId) {
        getView().showForm(getShowParameter(key, formId));
    }

    /**
     * 显示表单
     * 
     * @param key 关键字
     * @param formId 表单id
     * @param caption 表单标题
     */
    protected void showForm(String key, String formId, String caption) {
        getView().showForm(getShowParameter(key, formId));
    }

    /**
     * 显示表单
     * 
     * @param key 关键字
     * @param formId 表单id
     * @param params 自定义参数
     */
    protected void showForm(String key, String formId, Map<String, Object> params) {
        FormShowParameter parameter = getShowParameter(key, formId, params);
        getView().showForm(parameter);
    }

    /**
     * 显示表单
     * 
     * @param key 关键字
     * @param formId 表单id
     * @param caption 表单标题
     * @param params 自定义参数
     */
    protected void showForm(String key, String formId, String caption, Map<String, Object> params) {
        FormShowParameter parameter = getShowParameter(key, formId, caption, params);
        getView().showForm(parameter);
    }

    /**
     * Base builder: modal display, with a close callback to this plugin under the given key; the
     * overloads below add a caption and/or custom parameters.
     */
    private FormShowParameter getShowParameter(String key, String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCloseCallBack(new CloseCallBack(this, key));
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }

    private FormShowParameter getShowParameter(String key, String formId, String caption) {
        FormShowParameter parameter = getShowParameter(key, formId);
        parameter.setCaption(caption);
        return parameter;
    }

    private FormShowParameter getShowParameter(String key, String formId, Map<String, Object> params) {
        FormShowParameter parameter = getShowParameter(key, formId);
        // Replaces the parameter's custom parameter map with the given one.
        parameter.setCustomParams(params);
        return parameter;
    }

    private FormShowParameter getShowParameter(String key, String formId, String caption, Map<String, Object> params) {
        FormShowParameter parameter = getShowParameter(key, formId, caption);
        parameter.setCustomParams(params);
        return parameter;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        getPageCache().remove(CONDRULEID);
        getPageCache().remove(OPENED_SCHEME_IDS);
        getPageCache().remove(OPENED_MODEL_MODIFY_LOG_IDS);
        getPageCache().remove(CACHEKEY_MIGRATEIMPORT_PAGEID);
        getPageCache().remove("treeNodeFilter");
    }

    /**
     * 取消选中信息
     */
    public void clearSelectData() {
        // Clears the selection only when the view is a list view; any other view is left alone.
        if (getView() instanceof IListView) {
            IListView view = (IListView)getView();
            view.clearSelection();
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // A hyperlink click requires the dynamic scheme configuration permission, because the link
        // opens that configuration; without it the default navigation is cancelled.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
            this.getPermissionAppId(), WF_PROCESSDEFINITION, "/8M2NEU9PFQV")) {
            getView().showTipNotification(
                ResManager.loadKDString("您没有“流程动态方案配置”的权限。", "WorkflowManageCenterPlugin_25", WFC_FORM_PLUGIN, new Object[0]));
            args.setCancel(true);
            return;
        }
        
        if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
            return;
        }
        
        super.billListHyperLinkClick(args);
        // A non-empty "ignoreHyperLink" page-cache value cancels every link click after super has
        // run.
        if (WfUtils.isNotEmpty(getPageCache().get("ignoreHyperLink"))) {
            args.setCancel(true);
            return;
        }
        HyperLinkClickEvent evt = args.getHyperLinkClickEvent();
        // A click on the process code field opens the configuration of the focused row and cancels
        // the default link action.
        if (FIELD_KEY.equals(evt.getFieldName())) {
            // 打开流程动态方案配置
            openDynamicSchemeConfig((Long)((IListView)getView()).getFocusRowPkId());
            args.setCancel(true);
            return;
        }
    }

    /**
     * 子页面关闭回调
     * 
     * @param e ClosedCallBackEvent object.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);

        // Routes each child form's close by its action id: import result, export file name,
        // validation result, start-condition forms and the sync task.
        switch (e.getActionId()) {
            case WF_SCHEMEIMPORT:
                // 流程方案导入关闭回调
                closedCallBackForImportSchemes(e);
                break;
            case WF_MODIFYEXPORTFILENAME:
                // 流程方案包导出关闭回调
                packedZipAndExportFile(e);
                break;
            case ENABLE_CALL_BACK_CONFIRM:
                // 流程校验
                closedCallBackForValidate(e);
                break;
            case SETUPCOND:
            case "bpm_startupcondition":
                // 设置启动条件
                closedCallBackForStartupCondition(e);
                break;
            case "taskcloseback":
                taskClosedCallBack(e);
                break;
            default:
                break;
        }
    }

    /**
     * Reports the sync task result: an error only when the task has ended and its data says
     * success is false; every other path, including a missing or non-map return value, ends with
     * the success tip.
     */
    private void taskClosedCallBack(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        if (returnData instanceof Map) {
            Map<String, Object> data = (Map<String, Object>)returnData;
            String taskInfoStr = (String)data.get("taskinfo");
            if (WfUtils.isEmpty(taskInfoStr)) {
                log.debug("taskinfo is empty!");
                return;
            }
            // The task info arrives as JSON; its data field is JSON too and is decoded into a map.
            TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
            if (taskInfo.isTaskEnd()) {
                Map<String, Object> result =
                    (Map<String, Object>)(SerializationUtils.fromJsonString(taskInfo.getData(), Map.class));
                if (Boolean.FALSE.equals(result.get("success"))) {
                    String errormsg = (String)result.get("errormsg");
                    getView().showErrorNotification(String.format(ResManager.loadKDString("操作失败，原因：“%s”。", "BatchSettingUtil_1",
                        "bos-wf-engine", new Object[0]), errormsg));
                    return;
                }
            }
        } else {
            log.debug("returnData is null!");
        }
        getView().showSuccessNotification(
            ResManager.loadKDString("同步成功。", "WorkflowManageCenterPlugin_83", WFC_FORM_PLUGIN, new Object[0]));
    }

    /**
     * 设置启动条件关闭回调
     * 
     * @param e
     */
    private void closedCallBackForStartupCondition(ClosedCallBackEvent e) {
        this.refresh();
    }

    @SuppressWarnings("unchecked")
    private void closedCallBackForImportSchemes(ClosedCallBackEvent e) {
        Object data = e.getReturnData();
        if (data != null) {
            Map<String, Object> returnData = (Map<String, Object>)data;
            if ((Boolean)returnData.get("isSuccess")) {
                StringBuilder createImportKeys = new StringBuilder();
                StringBuilder coverImportKeys = new StringBuilder();
                StringBuilder createImportName = new StringBuilder();
                StringBuilder coverImportName = new StringBuilder();
                // Splits imported process codes by import type, e.g. {p1: CREATE, p2: COVER} gives
                // create "p1," and cover "p2,"; names are split the same way from importName.
                Map<String, Object> importTypeMap = (Map<String, Object>)returnData.get("importType");
                if (importTypeMap != null && !importTypeMap.isEmpty()) {
                    for (Map.Entry<String, Object> entry : importTypeMap.entrySet()) {
                        String key = entry.getKey();
                        ImportType importType = (ImportType)entry.getValue();
                        if (ImportType.CREATE == importType) {
                            createImportKeys.append(key).append(',');
                        } else if (ImportType.COVER == importType) {
                            coverImportKeys.append(key).append(',');
                        }
                    }
                }

                Map<String, Object> importNameMap = (Map<String, Object>)returnData.get("importName");
                if (importNameMap != null && !importNameMap.isEmpty()) {
                    for (Map.Entry<String, Object> entry : importNameMap.entrySet()) {
                        String key = entry.getKey();
                        ImportType importType = (ImportType)entry.getValue();
                        if (ImportType.CREATE == importType) {
                            createImportName.append(key).append(',');
                        } else if (ImportType.COVER == importType) {
                            coverImportName.append(key).append(',');
                        }
                    }
                }

                List<ValidationError> validationErrors = new ArrayList<>();
                // The import summaries reuse ValidationError entries so they show in the same
                // dialog as real validation results, the trailing comma removed.
                if (!WfUtils.isEmpty(createImportKeys.toString())) {
                    String wfNanme = WfUtils.isEmpty(createImportName.toString()) ? ""
                        : createImportName.substring(0, createImportName.length() - 1);
                    String wfNumber = WfUtils.isEmpty(createImportKeys.toString()) ? ""
                        : createImportKeys.substring(0, createImportKeys.length() - 1);
                    ValidationError createInfos = new ValidationError();
                    createInfos.setTitle(wfNanme);
                    createInfos.setDefaultDescription(wfNumber);
                    createInfos.setObjName(ResManager.loadKDString("流程","WorkflowManageCenterPlugin_85", WFC_FORM_PLUGIN, new Object[0]));
                    createInfos.setInfo(String.format(ResManager.loadKDString("流程：[%s]新建导入成功，默认为禁用，需手动启用",
                        "WorkflowManageCenterPlugin_51", WFC_FORM_PLUGIN, new Object[0]), wfNumber));
                    validationErrors.add(createInfos);
                }
                if (!WfUtils.isEmpty(coverImportKeys.toString())) {
                    String wfName = WfUtils.isEmpty(coverImportName.toString()) ? ""
                        : coverImportName.substring(0, coverImportName.length() - 1);
                    String wfNumber = WfUtils.isEmpty(coverImportKeys.toString()) ? ""
                        : coverImportKeys.substring(0, coverImportKeys.length() - 1);
                    ValidationError coverInfos = new ValidationError();
                    coverInfos.setTitle(wfName);
                    coverInfos.setDefaultDescription(wfNumber);
                    coverInfos.setObjName(ResManager.loadKDString("流程","WorkflowManageCenterPlugin_85", WFC_FORM_PLUGIN, new Object[0]));
                    coverInfos.setInfo(String.format(
                        ResManager.loadKDString("流程：[%s]覆盖导入成功", "WorkflowManageCenterPlugin_52", WFC_FORM_PLUGIN, new Object[0]),
                        wfNumber));
                    validationErrors.add(coverInfos);
                }

                // Validation results come back as a JSON string and are appended after the create
                // and cover summaries.
                Object strResults = returnData.get("validateResults");
                if (null != strResults) {
                    List<ValidationError> validateResults =
                        SerializationUtils.fromJsonStringToList(strResults.toString(), ValidationError.class);
                    validationErrors.addAll(validateResults);
                }

                DesignerModelUtil.showProcessValidateInfo(this, validationErrors);
                // The after-import event fires only when the import returned process definition
                // ids.
                List<Long> processDefinitionIds = (List<Long>)returnData.get("processDefinitionIds");
                if (WfUtils.isNotEmptyForCollection(processDefinitionIds)) {
                    fireAfterImportSchemes(processDefinitionIds, KEY_SCHEME);
                }
            } else {
                // A failed import shows the raw return value as the error text; the list is
                // refreshed after every non-null result and again at the end.
                this.getView().showErrorNotification(data.toString());
                ((IListView)this.getView()).refresh();
            }
        }
        ((IListView)this.getView()).refresh();
    }

    /**
     * 流程方案导出，将选中流程的方案打包为zip并下载
     * 
     * @param closedCallBackEvent
     */
    private void packedZipAndExportFile(ClosedCallBackEvent closedCallBackEvent) {
        // A null return value means the file name dialog was closed without a name, so nothing is
        // exported.
        if (closedCallBackEvent.getReturnData() == null) {
            return;
        }
        String filename = (String)closedCallBackEvent.getReturnData();
        // The zip contains the rows selected when the dialog closes.
        ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
        StringBuilder logStr = new StringBuilder();
        // Each export writes to a new folder under the system temp directory named with the
        // current time and a random UUID, so concurrent exports do not share files.
        String path = System.getProperty("java.io.tmpdir") + File.separator + "APPDOWNLOAD" + File.separator + "workflow0";
        String localPath = FilenameUtils.normalize(path + File.separator + WfUtils.now().getTime() + "_" + UUID.randomUUID());
        File localFile = new File(localPath);
        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        String zipFilename = String.format("%s.zip", filename);
        String fullPath = WfUtils.checkPath(localPath + File.separator + zipFilename);
        File zipFile = new File(fullPath);
        List<Long> processDefinitionIds = new ArrayList<>(rows.size());
        // Writes one deflated zip entry per selected row from its export scheme content as UTF-8.
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            for (ListSelectedRow row : rows) {
                long id = (Long)row.getPrimaryKeyValue();
                DeployFile deployFile = this.getRepositoryService().getExportScheme(id);
                // A row without export data stops the export with an error, and no download is
                // offered.
                if (deployFile == null) {
                    this.getView()
                        .showErrorNotification(ResManager.loadKDString("导出流程动态方案的信息不能为空。", "WorkflowManageCenterPlugin_47",
                            WFC_FORM_PLUGIN, new Object[0]));
                    return;
                }

                DeployFile df = deployFile;
                String content = df.getFileContent();
                try (BufferedInputStream in =
                    new BufferedInputStream(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)))) {
                    String fileNameInZip = df.getFileName();
                    // Entry names come from the export file names; a repeated name makes
                    // ZipOutputStream throw, which ends in the KDException below.
                    ZipEntry entry = new ZipEntry(fileNameInZip);
                    entry.setMethod(ZipEntry.DEFLATED);
                    out.putNextEntry(entry);
                    int n = 0;
                    byte[] buf = new byte[1024];
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    this.log.warn(WfUtils.getExceptionStacktrace(e));
                    // Wraps entry failures in a KDException; the outer catch of Exception turns it
                    // into an error notification.
                    throw new KDException(e, BosErrorCode.downloadFailed,
                        new Object[] {String.format("Error:%s. sql:%s", e.getMessage(), "exportSchemes")});
                }
                logStr.append(deployFile.getFileName()).append('(').append(id).append(")、");
                processDefinitionIds.add(id);
            }
            // Removes the trailing "、" separator from the log text.
            logStr.deleteCharAt(logStr.length() - 1);
        } catch (IOException e) {
            if (localFile.exists()) {
                deleteFile(localFile);
            }
            throw new RuntimeException(e);
        } catch (Exception e) {
            this.log.error(WfUtils.getExceptionStacktrace(e));
            this.getView()
                .showErrorNotification(
                    String.format(ResManager.loadKDString("导出失败，原因：%s。", "WorkflowModelManagePlugin_39", WFC_FORM_PLUGIN,
                        new Object[0]), e.getMessage()));
            return;
        }
        String downloadFile = WfUtils.checkPath(localPath + File.separator + zipFilename);

        try (FileInputStream in = new FileInputStream(downloadFile)) {
            // Puts the zip in the temporary file cache, grants the download permission on the
            // resulting URL for this app, then opens it in the browser.
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(zipFilename, in, 5000);
            DownloadUtil downloadUtil = new DownloadUtil();
            downloadUtil.addViewDownloadPermission(WF_PROCESSDEFINITION, url, this.getView().getFormShowParameter().getAppId());
            getView().openUrl(url);
        } catch (FileNotFoundException e) {
            this.getView().showErrorNotification(e.getMessage());
        } catch (IOException e) {
            this.getView().showErrorNotification(e.getMessage());
            this.log.error(WfUtils.getExceptionStacktrace(e));
            if (localFile.exists()) {
                deleteFile(localFile);
            }
        }
        // After the download step come the success tip, the after-export event, and an operation
        // log with the selected row count.
        this.getView()
            .showSuccessNotification(ResManager.loadKDString("导出成功。", "WorkflowManageCenterPlugin_48", WFC_FORM_PLUGIN, new Object[0]),
                Integer.valueOf(5000));
        fireAfterExportSchemes(processDefinitionIds, KEY_SCHEME);
        WfUtils.addOpLogByAppId(getView().getFormShowParameter().getAppId(), WF_PROCESSDEFINITION, BAREXPORT,
            new MultiLangEnumBridge("导出流程及方案", "WorkflowManageCenterPlugin_49", WFC_FORM_PLUGIN),
            new MultiLangEnumBridge("共导出%s个流程(及方案)。", "WorkflowManageCenterPlugin_90", WFC_FORM_PLUGIN),
            new Object[] {rows.size()});

    }

    /**
     * Runs when the validation result form closes after the first enable confirmation; a Yes then
     * activates through ENABLE_CALL_BACK with the ids still cached.
     */
    private void closedCallBackForValidate(ClosedCallBackEvent closedCallBackEvent) {
        this.getView().showConfirm(
            ResManager.loadKDString("校验出异常信息，是否确认启用？", "WorkflowManageCenterPlugin_53", WFC_FORM_PLUGIN, new Object[0]),
            MessageBoxOptions.YesNo, new ConfirmCallBackListener(ENABLE_CALL_BACK));
    }

    /**
     * Deletes a file, or a folder depth-first with its contents; failures are written to the debug
     * log without stopping.
     */
    private void deleteFile(File file) {
        try {
            if (!file.isDirectory()) {
                if (!file.delete()) {
                    this.log.debug("file delete failed! " + file.getCanonicalPath());
                }
            } else if (file.isDirectory()) {
                File[] fileList = file.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    File delfile = fileList[i];
                    if (!delfile.isDirectory()) {
                        if (!delfile.delete()) {
                            this.log.debug("file delete failed! " + delfile.getCanonicalPath());
                        }
                    } else if (delfile.isDirectory()) {
                        deleteFile(fileList[i]);
                    }
                }
                if (!file.delete()) {
                    this.log.debug("file delete failed! " + file.getCanonicalPath());
                }
            }
        } catch (IOException e) {
            this.log.error("delete error:" + WfUtils.getExceptionStacktrace(e));
        }
    }

    private void showModifyStrategyPage() {
    }

    private void showBatchModifyStrategyWin() {
    }

    /**
     * 查看流程元数据修改记录
     */
    private void viewModificationRecords() {
        // 添加用户权限控制
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
            this.getPermissionAppId(), WF_PROCESSDEFINITION, "47150e89000000ac")) {
            getView().showTipNotification(
                ResManager.loadKDString("您没有“属性变更记录”的“查询”权限。", "WorkflowManageCenterPlugin_60", WFC_FORM_PLUGIN, new Object[0]));
            return;
        }

        ListSelectedRowCollection rows = ((IListView)getView()).getSelectedRows();
        if (rows != null && rows.size() == 1) {
            ListSelectedRow row = rows.get(0);
            Long id = (Long)row.getPrimaryKeyValue();
            String ids = getPageCache().get(OPENED_MODEL_MODIFY_LOG_IDS);
            Map<String, String> idsMap =
                (ids != null ? SerializationUtils.fromJsonString(ids, Map.class) : new HashMap<>());
            String idStr = String.valueOf(id);
            String pageId = idsMap.get(idStr);
            // With no recorded page id this looks up null, and the branch below opens a new tab
            // either way.
            IFormView openedView = getView().getView(pageId);
            if (pageId == null || openedView == null) {

                ListShowParameter parameter = new ListShowParameter();
                parameter.setBillFormId("wf_modelmodifylog");
                // The second show-type call overrides this one, so the page opens as a main new
                // tab.
                parameter.getOpenStyle().setShowType(ShowType.NewTabPage);
                parameter.setCustomParam("procdefid", id);
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

                getView().showForm(parameter);
                // Records the new page id so a later click on the same process activates that tab.
                idsMap.put(idStr, parameter.getPageId());
                getPageCache().put(OPENED_MODEL_MODIFY_LOG_IDS, SerializationUtils.toJsonString(idsMap));
            } else {
                openedView.activate();
                this.getView().sendFormAction(openedView);
            }
        } else {
            Integer integer = Optional.ofNullable(rows).map(ArrayList::size).orElseGet(() -> 0);
            StandardTips.view(getView()).selectMultiRow(integer);
        }
    }

    /**
     * 查看流程元数据版本差异
     */
    private void compareVersionDifferences() {
        // 添加用户权限控制
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
            this.getPermissionAppId(), WF_PROCESSDEFINITION, "47150e89000000ac")) {
            getView().showTipNotification(
                ResManager.loadKDString("您没有“版本差异对比”的“查询”权限。", "WorkflowManageCenterPlugin_61", WFC_FORM_PLUGIN, new Object[0]));
            return;
        }

        ListSelectedRowCollection rows = ((IListView)getView()).getSelectedRows();
        if (rows != null && rows.size() == 1) {
            ListSelectedRow row = rows.get(0);
            Long id = (Long)row.getPrimaryKeyValue();
            String ids = getPageCache().get(OPENED_VERSION_DIFF_IDS);
            Map<String, String> idsMap =
                (ids != null ? SerializationUtils.fromJsonString(ids, Map.class) : new HashMap<>());
            String idStr = String.valueOf(id);
            String pageId = idsMap.get(idStr);
            IFormView openedView = getView().getView(pageId);
            if (pageId == null || openedView == null) {

                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("wf_version_diff");
                parameter.getOpenStyle().setShowType(ShowType.NewTabPage);
                parameter.setCustomParam(PROCESS_DEFINATION_ID, id);
                // Tells the difference page that it was opened from the management center.
                parameter.setCustomParam("parentPage", "manageCenter");
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

                getView().showForm(parameter);
                idsMap.put(idStr, parameter.getPageId());
                getPageCache().put(OPENED_VERSION_DIFF_IDS, SerializationUtils.toJsonString(idsMap));
            } else {
                openedView.activate();
                this.getView().sendFormAction(openedView);
            }
        } else {
            Integer integer = Optional.ofNullable(rows).map(ArrayList::size).orElseGet(() -> 0);
            StandardTips.view(getView()).selectMultiRow(integer);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The exit control is always hidden; the two multi-language items are hidden only for
        // non-Chinese sessions whose matching setting is off.
        PluginUtil.setControlInvisible(this.getView(), "pexit");
        if (!Lang.zh_CN.equals(RequestContext.get().getLang())) {
            if (!WfConfigurationUtil.isEnableShowMutiLangLog()) {
                // 查看多语修改记录功能设置不可见
                this.getView().setVisible(Boolean.FALSE, new String[] {QUERYMODIFICATION});
            }
            if (!WfConfigurationUtil.isEnableOtherLang()) {
                // 同步多语功能设置不可见
                this.getView().setVisible(Boolean.FALSE, new String[] {SYNCTOIDE});
            }
        }
    }

    /**
     * 判断当前操作是否属于当前用户可管理的组织
     * 
     * @param orgId
     * @param bizApp
     * @return
     */
    private boolean canDoOperation(Long orgId, String bizApp) {
        // Checks one organization and app against the edit-scene jurisdiction of the
        // process-definition entity.
        boolean ret = true;
        if (!AdminLevelControlManager.get(this.getPageCache()).canDoOperationNew(orgId, bizApp,
            WF_PROCESSDEFINITION, WfAdminJurisdictionalLimitScene.EDIT.getValue())) {
            return false;
        }
        return ret;
    }

    /**
     * 获取权限应用标识
     * 
     * @return
     */
    private String getPermissionAppId() {
        // The app id used for all specific permission checks in this plugin.
        return ProcessInstancePluginUtil.getPermissionAppId(this.getView());
    }

    /**
     * 流程禁用事件触发
     * 
     * @param processIds 流程定义id集合
     * @param scene 业务场景
     */
    private void fireAfterSuspendProcess(List<Long> processIds, String scene) {
        // Raises a custom event through the view's plugin proxy so other plugins on this view can
        // react; a failure is logged and shown but not rethrown, so the suspend already done
        // stands.
        try {
            CustomEventArgs evt =
                new AfterSuspendProcessEvent(this.getView(), scene, "afterSuspendProcess", null,
                    processIds);
            FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
            proxy.fireCustomEvent(evt);
        } catch (Exception e) {
            this.log.warn(WfUtils.getExceptionStacktrace(e));
            this.getView()
                .showErrorNotification(
                    String.format(ResManager.loadKDString("流程禁用事件触发失败，原因：%s。",
                        "WorkflowManageCenterPlugin_63", WFC_FORM_PLUGIN, new Object[0]), e.getMessage()));
        }
    }

    /**
     * 流程启用事件触发
     * 
     * @param processIds 流程定义id集合
     * @param scene 业务场景
     */
    private void fireAfterActivateProcess(List<Long> processIds, String scene) {
        // Same pattern as fireAfterSuspendProcess, for activated process definitions.
        try {
            CustomEventArgs evt =
                new AfterActivateProcessEvent(this.getView(), scene, "afterActivateProcess", null,
                    processIds);
            FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
            proxy.fireCustomEvent(evt);
        } catch (Exception e) {
            this.log.warn(WfUtils.getExceptionStacktrace(e));
            this.getView()
                .showErrorNotification(
                    String.format(ResManager.loadKDString("流程启用事件触发失败，原因：%s。",
                        "WorkflowManageCenterPlugin_64", WFC_FORM_PLUGIN, new Object[0]), e.getMessage()));
        }
    }

    /**
     * 流程方案导出事件触发
     * 
     * @param processDefinitionIds
     * @param scene
     */
    private void fireAfterExportSchemes(List<Long> processDefinitionIds, String scene) {
        // Fires after a successful export with the exported process definition ids; errors are
        // shown, not rethrown.
        try {
            CustomEventArgs evt = new AfterExportSchemesEvent(this.getView(), scene,
                "afterExportSchemes", null, processDefinitionIds);
            FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
            proxy.fireCustomEvent(evt);
        } catch (Exception e) {
            this.log.warn(WfUtils.getExceptionStacktrace(e));
            this.getView()
                .showErrorNotification(
                    String.format(ResManager.loadKDString("流程方案导出事件触发失败，原因：%s。",
                        "WorkflowManageCenterPlugin_65", WFC_FORM_PLUGIN, new Object[0]), e.getMessage()));
        }
    }

    /**
     * 流程方案导入事件触发
     * 
     * @param processDefinitionIds
     * @param scene
     */
    private void fireAfterImportSchemes(List<Long> processDefinitionIds, String scene) {
        // Fires after an import with the returned process definition ids; errors are shown, not
        // rethrown.
        try {
            CustomEventArgs evt = new AfterImportSchemesEvent(this.getView(), scene,
                "afterImportSchemes", null, processDefinitionIds);
            FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
            proxy.fireCustomEvent(evt);
        } catch (Exception e) {
            this.log.warn(WfUtils.getExceptionStacktrace(e));
            this.getView()
                .showErrorNotification(
                    String.format(ResManager.loadKDString("触发流程方案导入事件失败，原因：%s。",
                        "WorkflowManageCenterPlugin_66", WFC_FORM_PLUGIN, new Object[0]), e.getMessage()));
        }
    }

    /**
     * 同步至IDE
     */
    private void syncToIDE() {
        // Reuses the dynamic scheme configuration permission; the operation log is written before
        // the selection is checked.
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
            this.getPermissionAppId(), WF_PROCESSDEFINITION, "/8M2NEU9PFQV")) {
            getView().showTipNotification(
                ResManager.loadKDString("您没有“流程动态方案配置”的权限。", "WorkflowManageCenterPlugin_25", WFC_FORM_PLUGIN, new Object[0]));
            WfUtils.addOpLogByAppId(getView().getFormShowParameter().getAppId(), WF_PROCESSDEFINITION, SYNCTOIDE,
                new MultiLangEnumBridge("同步至设计中心", "WorkflowDynamicConfigSchemePlugin_39", WFC_FORM_PLUGIN),
                new MultiLangEnumBridge("用户“%s”没有“流程动态方案配置”的权限。", "WorkflowManageCenterPlugin_76",
                    WFC_FORM_PLUGIN),
                new Object[] {Long.valueOf(RequestContext.get().getCurrUserId())});
            return;
        }
        WfUtils.addOpLogByAppId(getView().getFormShowParameter().getAppId(), WF_PROCESSDEFINITION, SYNCTOIDE,
            new MultiLangEnumBridge("同步至设计中心", "WorkflowDynamicConfigSchemePlugin_39", WFC_FORM_PLUGIN),
            new MultiLangEnumBridge("同步至设计中心", "WorkflowDynamicConfigSchemePlugin_39", WFC_FORM_PLUGIN), new Object[] {});
        ListSelectedRowCollection rows = getSelectedRowList();
        if (rows == null) {
            return;
        }
        Set<String> set = new HashSet<>(rows.size());
        List<Object> list = new ArrayList<>(rows.size());
        // Only one version per process code may be synced at once, e.g. two selected versions of
        // code "leave" stop the whole sync with a tip.
        for (ListSelectedRow row : rows) {
            if (set.contains(row.getNumber())) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("同一流程一次只能选择一个版本同步至设计中心。", "WorkflowManageCenterPlugin_82", WFC_FORM_PLUGIN, new Object[0]));
                return;
            } else {
                set.add(row.getNumber());
                list.add(row.getPrimaryKeyValue());
            }
        }

        // The primary keys of the rows become the job's "processDefinition" parameter.
        dispatchJobFormInfo(list);
    }

    /**
     * 派发任务
     * 
     * @param list
     */
    private void dispatchJobFormInfo(List<Object> list) {
        // Builds a realtime job run as the current user with a new UUID id, executed by the sync
        // batch task class.
        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("wf");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(Long.parseLong(RequestContext.get().getUserId()));
        jobInfo.setName(ResManager.loadKDString("同步至设计中心", "WorkflowDynamicConfigSchemePlugin_39", WFC_FORM_PLUGIN, new Object[0]));
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setTaskClassname(SynchronizeToIDEBatchSettingTask.class.getCanonicalName());

        Map<String, Object> params = new HashMap<>();
        params.put("processDefinition", list);
        jobInfo.setParams(params);
        // When the progress form closes, "taskcloseback" routes its result to taskClosedCallBack.
        CloseCallBack closeCallBack = new CloseCallBack(this, "taskcloseback");
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setCaption(ResManager.loadKDString("同步至设计中心", "WorkflowDynamicConfigSchemePlugin_39", WFC_FORM_PLUGIN, new Object[0]));
        jobFormInfo.setCloseCallBack(closeCallBack);
        // The job can be sent to the background or stopped from the progress form.
        jobFormInfo.setCanBackground(true);
        jobFormInfo.setCanStop(true);
        jobFormInfo.setClickClassName(ProcessInfoInitializeTaskClick.class.getCanonicalName());
        JobForm.dispatch(jobFormInfo, this.getView());
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {

        String itemKey = evt.getItemKey();
        // For these items the selection's organization jurisdiction is checked before itemClick
        // runs; a failure cancels the click.
        switch (itemKey) {
            case BARENABLE:
            case BARDISABLE:
            case SETUPCOND:
            case DELETECOND:
            case SYNCTOIDE:
                if (!this.checkCanDoOperation()) {
                    evt.setCancel(true);
                    return;
                }
                break;
            default:
                break;
        }
        super.beforeItemClick(evt);
    }

    /**
     * 检查操作权限
     * 
     * @return
     */
    private boolean checkCanDoOperation() {
        // An empty selection passes, so the item handlers can show their own selection tips.
        ListSelectedRowCollection selectedRows = ((IListView)this.getView()).getSelectedRows();
        if (selectedRows.isEmpty()) {
            return true;
        }

        List<Long> ids = new ArrayList<>(selectedRows.size());
        selectedRows.forEach(selectedRow -> ids.add((Long)selectedRow.getPrimaryKeyValue()));
        // Loads the selected definitions and checks each one's app, organization and code in the
        // edit scene; the codes of any that fail are listed in the error.
        List<ProcessDefinitionEntity> procDefs = this.getRepositoryService().findProcDefByIds(ids);

        List<WfAdminCheckInfo> infos = new ArrayList<>(procDefs.size());
        procDefs.forEach(proc -> infos
            .add(new WfAdminCheckInfo(proc.getBizApp(), proc.getOrgUnitId(), proc.getKey(), null)));
        List<WfAdminCheckInfo> wfAdminCheckInfos =
            AdminLevelControlManager.get(this.getPageCache()).canDoOperation(infos, WF_PROCESSDEFINITION,
                WfAdminJurisdictionalLimitScene.EDIT.getValue());
        if (wfAdminCheckInfos.size() > 0) {
            StringJoiner numbers = new StringJoiner(",");
            wfAdminCheckInfos.forEach(info -> numbers.add(info.getNumber()));
            this.getView()
                .showErrorNotification(
                    String.format(ResManager.loadKDString("您没有编码“%s”的“所属组织”的管辖权限。",
                        "WorkflowRoleListPlugin_17", WFC_FORM_PLUGIN, new Object[0]), numbers));
            return false;
        }
        return true;
    }

    /**
     * A list opened with bill form bpm_processmanage is a business-flow list; any other parameter
     * gives false.
     */
    private boolean isBizFlow() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        if (parameter instanceof ListShowParameter) {
            if ("bpm_processmanage".equals(((ListShowParameter)parameter).getBillFormId())) {
                return true;
            }
        }

        return false;
    }
}
