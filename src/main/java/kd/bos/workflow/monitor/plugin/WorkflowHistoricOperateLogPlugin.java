/*
 * Shows the historic operation log of a workflow as a list, and also handles the page's column
 * building, data fetching and cell display. beforeCreateListColumns adds nine fixed columns under
 * the list grid. beforeCreateListDataProvider installs the inner provider, whose getData fetches
 * one page of log rows through the repository service. For each fetched row, getData first
 * rewrites the owner text from the operation type and then puts a dash in blank fields.
 * packageData runs per cell and, for the type combo column, adds display names for type values the
 * dropdown does not define.
 */
package kd.bos.workflow.monitor.plugin;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.ComboColumnDesc;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListGridView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.history.AutoAuditReasonEnum;
import kd.bos.workflow.engine.history.SkipReasonEnum;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.taskcenter.plugin.data.WorkflowTCDataPlugin;

public class WorkflowHistoricOperateLogPlugin extends WorkflowTCDataPlugin {

    private static final String ACTIVITYNAME = "activityname";
    private static final String TYPE = "type";
    private static final String CREATEDATE = "createdate";
    private static final String NOPINION = "nopinion";
    private static final String TERMINALWAY = "terminalway";
    private static final String NOTE = "notesummary";
    private static final String ACTIVITYID = "activityid";
    private static final String ASSIGNEE = "assignee";
    private static final String OWNER = "owner";
    private static final String RESULTNAME = "resultname";
    private static final String BOS_WF_FORMPLUGIN = "bos-wf-formplugin";

    public WorkflowHistoricOperateLogPlugin() {
    }

    /**
     * Only the type column backed by a ComboColumnDesc is handled; a blank type or one already
     * among the combo items leaves the items unchanged.
     */
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        DynamicObject rowData = e.getRowData();
        ColumnDesc source = (ColumnDesc)e.getSource();
        if (source instanceof ComboColumnDesc && "type".equalsIgnoreCase(source.getKey())) {
            ComboColumnDesc columnDesc = (ComboColumnDesc)source;
            List<ValueMapItem> comboItems = ((ComboProp)columnDesc.getSrcFieldProp()).getComboItems();
            String type = rowData.getString("type");
            // 未在下拉项中定义的类型，按自动审批原因或跳过原因补充显示名称
            if (StringUtils.isNotBlank(type) && comboItems.stream().noneMatch((item) -> {
                return type.equalsIgnoreCase(item.getValue());
            })) {
                // Auto-audit reasons are checked before skip reasons, so a value known to both
                // gets the auto-audit name; a value known to neither gets no item added.
                LocaleString auditLocaleName = AutoAuditReasonEnum.getNameNullable(type);
                if (auditLocaleName != null) {
                    // The new item is appended to the list that getComboItems returned, so a later
                    // row with the same type finds it through noneMatch and adds nothing.
                    comboItems.add(new ValueMapItem(null, type, auditLocaleName));
                } else {
                    LocaleString skipLocaleName = SkipReasonEnum.getNameNullable(type);
                    if (skipLocaleName != null) {
                        comboItems.add(new ValueMapItem(null, type, skipLocaleName));
                    }
                }
            }
        }

    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Each pair is a localized caption and a field name, and columns are added in this array
        // order.
        String[][] fields = new String[][]{{ResManager.loadKDString("节点名称", "WorkflowOperateLogPlugin_0", "bos-wf-formplugin", new Object[0]), "activityname"}, {ResManager.loadKDString("操作人", "WorkflowOperateLogPlugin_1", "bos-wf-formplugin", new Object[0]), "owner"}, {ResManager.loadKDString("操作", "WorkflowOperateLogPlugin_2", "bos-wf-formplugin", new Object[0]), "type"}, {ResManager.loadKDString("操作时间", "WorkflowOperateLogPlugin_3", "bos-wf-formplugin", new Object[0]), "createdate"}, {ResManager.loadKDString("处理意见", "WorkflowOperateLogPlugin_4", "bos-wf-formplugin", new Object[0]), "nopinion"}, {ResManager.loadKDString("渠道", "WorkflowOperateLogPlugin_5", "bos-wf-formplugin", new Object[0]), "terminalway"}, {ResManager.loadKDString("备注", "WorkflowOperateLogPlugin_6", "bos-wf-formplugin", new Object[0]), "notesummary"}, {ResManager.loadKDString("节点编码", "WorkflowOperateLogPlugin_7", "bos-wf-formplugin", new Object[0]), "activityid"}, {ResManager.loadKDString("决策项", "WorkflowOperateLogPlugin_13", "bos-wf-formplugin", new Object[0]), "resultname"}};
        Container parent = (Container)args.getSource();
        // The event source is the default parent; it is replaced by the first ListGridView among
        // its direct items, and if there is none the columns attach to the source itself.
        Iterator itemIterator = parent.getItems().iterator();

        // 列挂到列表表格控件下
        while(itemIterator.hasNext()) {
            Control control = (Control)itemIterator.next();
            if (control instanceof ListGridView) {
                parent = (Container)control;
                break;
            }
        }

        String[][] fieldArray = fields;
        int fieldCount = fields.length;

        for(int i = 0; i < fieldCount; ++i) {
            String[] arr = fieldArray[i];
            ListColumn listColumn = new ListColumn();
            listColumn.setCaption(new LocaleString(arr[0]));
            listColumn.setClassName("className");
            listColumn.setEntityName("wf_operationlog");
            listColumn.setFieldName(arr[1]);
            // Column keys take the field name with a "key" prefix, so the owner column's key is
            // "keyowner".
            listColumn.setKey("key" + arr[1]);
            listColumn.setListFieldKey(arr[1]);
            listColumn.setSeq(2);
            listColumn.setWidth(new LocaleString(arr[1]));
            listColumn.setParentViewKey(parent.getKey());
            // Owner is the only column with ordering and filtering turned off, blank values
            // included; createDescription rewrites its text per row.
            if ("owner".equals(arr[1])) {
                listColumn.setColumnOrderAndFilter(false);
                listColumn.setBlankFieldCanOrderAndFilter(false);
            } else {
                listColumn.setColumnOrderAndFilter(true);
                listColumn.setBlankFieldCanOrderAndFilter(true);
            }

            List<IListColumn> listColumns = args.getListColumns();
            listColumns.add(listColumn);
        }

    }

    /**
     * The replacement provider makes the list read rows through getHiOperationLogList instead of
     * the default query.
     */
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new OperationLogListDataProvider(this.getView()));
    }

    private void setEmptyValueToDash(DynamicObject row, String fieldName) {
        Object value = row.get(fieldName);
        // A null value or one whose string form is empty is replaced by "-"; any other value is
        // left as it is.
        if (value == null || StringUtils.isEmpty(value.toString())) {
            row.set(fieldName, "-");
        }

    }

    /**
     * Called after createDescription, so owner is first composed and then gets a dash only if
     * still empty; createdate also becomes "-" when it is null.
     */
    private void replaceEmptyValue(DynamicObject row) {
        this.setEmptyValueToDash(row, "owner");
        this.setEmptyValueToDash(row, "assignee");
        this.setEmptyValueToDash(row, "activityname");
        this.setEmptyValueToDash(row, "type");
        this.setEmptyValueToDash(row, "nopinion");
        this.setEmptyValueToDash(row, "terminalway");
        this.setEmptyValueToDash(row, "notesummary");
        this.setEmptyValueToDash(row, "resultname");
        this.setEmptyValueToDash(row, "createdate");
    }

    class OperationLogListDataProvider extends ListDataProvider {
        /**
         * A new instance is created on each getData call, so it only ever describes the most
         * recent page.
         */
        private QueryResult queryResult = null;
        private IFormView view;

        public OperationLogListDataProvider(IFormView view) {
            this.view = view;
        }

        public QueryResult getQueryResult() {
            return this.queryResult;
        }

        public void setQueryResult(QueryResult queryResult) {
            this.queryResult = queryResult;
        }

        public DynamicObjectCollection getData(int start, int limit) {
            // With no sort chosen by the user, rows are ordered by step ascending.
            String orderBy = this.getOrderByExpr();
            if (WfUtils.isEmpty(orderBy)) {
                orderBy = "step asc";
            }

            // Archive routing goes onto the query builder before the filters are read and the
            // query is run.
            ArchiveFormService.create().injectArchiveRouteInfo(this.view, this.getQueryBuilder());
            List<QFilter> qFilters = this.getQFilters();
            this.queryResult = new QueryResult();

            DynamicObjectCollection data = WorkflowHistoricOperateLogPlugin.this.getRepositoryService().getHiOperationLogList(start, limit, qFilters, orderBy);
            if (WfUtils.isNotEmptyForCollection(data)) {
                // The data count is the number of rows on this page, e.g. 20 when limit is 20 and
                // the page is full.
                this.queryResult.setDataCount(data.size());
                Iterator rowIterator = data.iterator();

                while(rowIterator.hasNext()) {
                    DynamicObject row = (DynamicObject)rowIterator.next();
                    this.createDescription(row);
                    WorkflowHistoricOperateLogPlugin.this.replaceEmptyValue(row);
                }
            }

            // The collection is stored even when it is empty or null, and in that case no row
            // processing takes place.
            this.queryResult.setCollection(data);
            return data;
        }

        // 按操作类型组装操作人描述
        private void createDescription(DynamicObject row) {
            // A null row is skipped without change.
            if (null == row) {
                return;
            }

            String type = (String)row.get("type");
            String owner = row.getString("owner");
            String assignee = row.getString("assignee");
            // A null type becomes "", which matches no case and goes to the default branch.
            switch(type == null ? "" : type) {
                case "delegate":
                    // Owner and assignee fill the two placeholders, giving "owner [delegated to]
                    // assignee" in the localized wording; transfer and circulation follow the same
                    // pattern.
                    row.set("owner", String.format(ResManager.loadKDString("%1$s [委托给] %2$s", "WorkflowOperateLogPlugin_8", "bos-wf-formplugin", new Object[0]), owner, assignee));
                    break;
                case "transfer":
                    row.set("owner", String.format(ResManager.loadKDString("%1$s [转交给] %2$s", "WorkflowOperateLogPlugin_9", "bos-wf-formplugin", new Object[0]), owner, assignee));
                    break;
                case "coordinateRequest":
                    // When ownerid is "administrator", the localized system-automatic label stands
                    // in for the owner name.
                    if ("administrator".equals(row.get("ownerid"))) {
                        owner = ResManager.loadKDString("系统自动", "WorkflowOperateLogPlugin_14", "bos-wf-formplugin", new Object[0]);
                    }

                    row.set("owner", String.format(ResManager.loadKDString("%1$s [请求] %2$s [协办]", "WorkflowOperateLogPlugin_10", "bos-wf-formplugin", new Object[0]), owner, assignee));
                    break;
                case "coordinateReply":
                    if ("administrator".equals(row.get("ownerid"))) {
                        owner = ResManager.loadKDString("系统自动", "WorkflowOperateLogPlugin_14", "bos-wf-formplugin", new Object[0]);
                    }

                    row.set("owner", String.format(ResManager.loadKDString("%1$s [回复了] %2$s [的协办]", "WorkflowOperateLogPlugin_11", "bos-wf-formplugin", new Object[0]), owner, assignee));
                    break;
                case "circulation":
                    row.set("owner", String.format(ResManager.loadKDString("%1$s [传阅给] %2$s", "WorkflowOperateLogPlugin_12", "bos-wf-formplugin", new Object[0]), owner, assignee));
                    break;
                case "textMessage":
                    // The owner is dashed here and then falls through to default, so an empty
                    // owner shows "-" rather than the assignee.
                    WorkflowHistoricOperateLogPlugin.this.setEmptyValueToDash(row, "owner");
                    owner = row.getString("owner");
                default:
                    // Other types show the owner if non-empty, else the assignee; e.g. owner ""
                    // with assignee "Li" gives "Li".
                    row.set("owner", WfUtils.isNotEmpty(owner) ? owner : assignee);
            }

        }
    }
}
