/*
 * Drives the task-center list of process instances that the current user started. Columns are
 * built from the dynamic historic-instance field list, and a filter keeps only rows whose
 * superprocessinstanceid is 0. The inner ApplyedListDataProvider fetches pages and totals through
 * TaskService, choosing one of two query paths from WfConfigurationUtil; on the SQL path,
 * buildFilter and getOrderByStr first turn list filters and sort keys into column expressions. The
 * entityNumber value, taken from the page cache or from a custom parameter, feeds the provider,
 * the column builder and the visibility of the batch-print button. Toolbar clicks, row selection
 * and hyperlinks are passed to inherited helpers with the type applyed.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.listop.ExportList;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListGridView;
import kd.bos.list.MulComboListColumn;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.engine.EntityNumberConstant;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.dataquery.params.ProcessDataEntityQueryParams;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricProcessInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.separatestorage.FieldNameAliasMapper;
import kd.bos.workflow.form.operate.ViewFlowchart;
import kd.bos.workflow.message.service.DynamicFieldsService;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.service.separatestorage.SeparateStorageFormService;
import kd.bos.workflow.taskcenter.plugin.util.WorkflowTCDataPluginUtil;

public class WorkflowTCApplyedPlugin extends WorkflowTCDataPlugin { // 我发起的

    /**
     * Filter keys and SQL column names used by buildFilter; the a. and b. prefixes are part of the
     * column expressions and must stay as written.
     */
    private static final String B_FENTRABILLNAME = "b.fentrabillname";
    private static final String B_FSUBJECT = "b.FSUBJECT";
    private static final String PROANDVERSION = "proandversion";
    private static final String CREATEDATE = "createdate";
    private static final String SUBJECTSHOW = "subjectshow";
    private static final String ENTRABILLNAMESHOW = "entrabillnameshow";
    private static final String ENDTIME = "endtime";
    private static final String BILLNO = "billno";

    /**
     * 此方法用于自定义列表构建之前的动作，比如自定义列顺序，自定义列可用性等。<br>
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Each entry is a {caption, field key} pair, and a priorityshow column with a blank
        // caption is appended to the returned list.
        List<String[]> arrays = DynamicFieldsService.create().getHistoricProcessInstanceListFislds();
        arrays.add(new String[]{" ", "priorityshow"});
        Map<String, String> fieldWidths = new HashMap<>();
        List<IListColumn> listColumns = args.getListColumns();
        String entityNumber = this.getPageCache().get("entityNumber");
        Container parent = (Container) args.getSource();

        // Columns must hang under the grid, so the first ListGridView child of the source
        // container replaces parent; if there is none, the source container itself stays the
        // parent.
        for (Control control : parent.getItems()) {
            if ((Object) control instanceof ListGridView) {
                parent = (Container) control;
                break;
            }
        }

        // When the list already carries columns, nothing is generated, so the dynamic column set
        // is only ever added to an empty list.
        if (!listColumns.isEmpty()) {
            return;
        }

        for (String[] arr : arrays) {
            IListColumn listColumn = createListColumn(arr, "wf_hiprocinst", fieldWidths, entityNumber);
            listColumn.setParentViewKey(parent.getKey());
            listColumn.setBlankFieldCanOrderAndFilter(true);
            if ("subjectshow".equals(arr[1])) {
                listColumn.setHyperlink(true);
            }

            // Only these five fields can be sorted and filtered; every other generated column has
            // ordering and filtering switched off.
            if (!"entrabillnameshow".equals(arr[1])
                    && !"subjectshow".equals(arr[1])
                    && !"createdate".equals(arr[1])
                    && !"endtime".equals(arr[1])
                    && !"billno".equals(arr[1])) {
                listColumn.setColumnOrderAndFilter(false);
            } else {
                listColumn.setColumnOrderAndFilter(true);
            }

            listColumns.add(listColumn);
        }

    }

    /**
     * 获取实体内绑定的业务字段的属性
     *
     * @param arr         数组 0 字段名称，1 字段key
     * @param entity      实体id
     * @param fieldWidths 字段宽度
     * @param entityNumber 单据标识
     * @return ListColumn
     */
    @Override
    public ListColumn createListColumn(String[] arr, String entity, Map<String, String> fieldWidths,
                                          String entityNumber) {
        // flag selects visibility 0 instead of 13, for id, for totalhandleduration, and for
        // entrabillnameshow when an entityNumber is set; for example, entrabillnameshow with an
        // empty entityNumber gets 13.
        boolean flag = false;
        if (WfUtils.isNotEmpty(entityNumber) && "entrabillnameshow".equals(arr[1])) {
            flag = true;
        }
        if ("id".equalsIgnoreCase(arr[1]) || "totalhandleduration".equals(arr[1])) {
            flag = true;
        }
        ListColumn listColumn;
        // priorityshow becomes a multi-value combo column with show style 1 and left alignment;
        // every other key gets a plain ListColumn.
        if ("priorityshow".equals(arr[1])) {
            listColumn = new MulComboListColumn();
            ((MulComboListColumn) listColumn).setShowStyle(1);
            listColumn.setTextAlign("left");
        } else {
            listColumn = new ListColumn();
        }

        listColumn.setCaption(new LocaleString(arr[0]));
        listColumn.setClassName("className");
        listColumn.setEntityName(entity);
        listColumn.setFieldName(arr[1]);
        // The control key is the field key with the prefix key, so subjectshow becomes
        // keysubjectshow; a width is set only when fieldWidths has a non-blank entry, and
        // beforeCreateListColumns passes an empty map.
        listColumn.setKey("key" + arr[1]);
        listColumn.setListFieldKey(arr[1]);
        listColumn.setSeq(2);
        String width = fieldWidths.get(arr[1]);
        if (StringUtils.isNotBlank(width)) {
            listColumn.setWidth(new LocaleString(width));
        }

        listColumn
                .setVisible(flag ? 0 : 13);
        return listColumn;
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        Object source = e.getSource();
        // Only the historic process-instance bill list is narrowed to rows with
        // superprocessinstanceid 0; other sources pass through unfiltered.
        if (source instanceof BillList && "wf_hiprocinst".equals(((BillList) source).getEntityId())) {
            e.getQFilters().add(new QFilter("superprocessinstanceid", "=", 0));
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        String userId = RequestContext.get().getUserId();
        IFormView view = getView();
        // The provider captures the user id, the page-cached entityNumber and the view at
        // creation, so these stay fixed for its lifetime.
        args.setListDataProvider(new ApplyedListDataProvider(userId, this.getPageCache().get("entityNumber"), view));
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case "btnrefresh":
                this.refreshData();
                break;
            case "btnbill":
                String appNum = getView().getFormShowParameter().getAppId();
                // Inside the wf app, opening the bill needs a specific permission on
                // wf_historicalprocesses; under any other app id the check is skipped.
                if (StringUtils.isNotBlank(appNum) && "wf".equals(appNum.toLowerCase(Locale.getDefault()))
                        && !PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),
                        "a479ec06000000ac", "wf_historicalprocesses", "47150e89000000ac")) {
                    getView().showTipNotification(ResManager.loadKDString("您没有查询的权限。", "WorkflowTCDataPlugin_30", "bos-wf-formplugin"));
                    return;
                }
                this.showBill("applyed");
                break;
            case "circulated":
                this.circulated("applyed");
                break;

            case "viewComments":
                this.viewComments("applyed");
                break;
            case "batchprint":
                // Batch print runs only when at least one row is selected, keyed on the
                // entrabillname field; with no selection the click does nothing.
                ListSelectedRowCollection selectedRows = this.getSelectedRows();
                if (selectedRows != null && selectedRows.size() > 0) {
                    this.batchPrint("entrabillname");
                    break;
                }
                return;

            default:
                break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Batch print is shown only when the form was opened with a non-empty entityNumber custom
        // parameter; a missing or empty parameter hides it.
        if (getView().getFormShowParameter().getCustomParams().containsKey("entityNumber")) {
            String entityNumber = (String) getView().getFormShowParameter().getCustomParam("entityNumber");
            if (WfUtils.isNotEmpty(entityNumber)) {
                getView().setVisible(Boolean.TRUE, new String[] {"batchprint"});
            } else {
                getView().setVisible(Boolean.FALSE, new String[] {"batchprint"});
            }
        } else {
            getView().setVisible(Boolean.FALSE, new String[] {"batchprint"});
        }
    }

    @Override
	public void listRowClick(ListRowClickEvent evt) {
		// Primary keys are cast to Long. If any selected instance counts as a no-code flow under
		// isContainsNoCodeFlowTask, export, baritemap and batch print are disabled; otherwise they
		// are enabled again, and that includes an empty selection.
		ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();
		List<Long> procInstIds = new ArrayList<>();
		if (rows != null && !rows.isEmpty()) {
			for (ListSelectedRow row : rows) {
				procInstIds.add((Long) row.getPrimaryKeyValue());
			}
			if (isContainsNoCodeFlowTask("applyed", procInstIds)) {
				getView().setEnable(Boolean.FALSE, new String[]{"exportexcel", "baritemap", "batchprint"});
				return;
			}
		}
		getView().setEnable(Boolean.TRUE, new String[]{"exportexcel", "baritemap", "batchprint"});
	}

    /**
     * Paged source for the list: getData serves each page and getRealCount the total, and both
     * take the same query path, so pages and count agree. queryResult holds the last page fetched.
     */
    class ApplyedListDataProvider extends ListDataProvider {
        private QueryResult queryResult = null;
        private String userId;
        private String entityNumber;
        private IFormView view;
        public QueryResult getQueryResult() {
            return this.queryResult;
        }

        public void setQueryResult(QueryResult queryResult) {
            this.queryResult = queryResult;
        }

        public ApplyedListDataProvider(String userId, String entityNumber, IFormView view) {
            this.userId = userId;
            this.entityNumber = entityNumber;
            this.view = view;
        }

        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            // Archive routing is injected into the query builder before the filters and order are
            // read, so both query paths see it.
            ArchiveFormService.create().injectArchiveRouteInfo(this.view, this.getQueryBuilder());
            String orderBy = this.getOrderByExpr();
			TaskService taskService = WorkflowTCApplyedPlugin.this.getTaskService();
			DynamicObjectCollection data = null;
            // With the new-SQL flag off, filters and order go unchanged into a params object for
            // getTaskCenterDatas; otherwise they are first translated to SQL text.
            if (!WfConfigurationUtil.isNotQueryByNewSql()) {
                ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(
                        Long.parseLong(this.userId), start, limit, "applyed",
                        orderBy).setqFilters(this.getQFilters()).setBillType(this.entityNumber);
                data = taskService
                        .getTaskCenterDatas(processDataEntityQueryParams,
                                "old");


            } else {
                // On the SQL path, sort keys are mapped to column aliases, and filters become SQL
                // text plus bound parameters. Only the first map entry is used, and an empty map
                // gives no filter text and no parameters.
                orderBy = WorkflowTCApplyedPlugin.this.getOrderByStr(orderBy);
                Map<String, List<Object>> filterSqlAndParams = WorkflowTCApplyedPlugin.this.buildFilter(this.getQFilters());
				String filterSql = "";
				List<Object> params = new ArrayList<>();
                if (!filterSqlAndParams.isEmpty()) {
					Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator()
							.next();
                    filterSql = entry.getKey();
                    params = entry.getValue();
                }
				data = taskService
                        .getTaskCenterData(start, limit, this.userId, null,
								this.entityNumber, "applyed",
                                filterSql, params, orderBy);
            }
            this.queryResult = new QueryResult();
            // The no-code flow keys of this page are cached for the check in listRowClick, and
            // primary keys are set on the rows before they are stored in the QueryResult.
            WorkflowTCApplyedPlugin.this.putNoCodeFlowPksMapInPageCache(view, data, "applyed");
            WorkflowTCDataPluginUtil.setPrimaryKey(data);
            this.queryResult.setCollection(data);
            return data;
        }

        @Override
        public int getRealCount() {
            ArchiveFormService.create().injectArchiveRouteInfo(this.view, this.getQueryBuilder());
			TaskService taskService = WorkflowTCApplyedPlugin.this.getTaskService();
            // Takes the same branch as getData so the total counts the rows the pages show; start,
            // limit and order play no part in a count.
            if (!WfConfigurationUtil.isNotQueryByNewSql()) {
                ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(
                        "applyed",
                        Long.parseLong(this.userId)).setqFilters(this.getQFilters())
                                .setqFilters(this.getQFilters()).setBillType(this.entityNumber);
                return (int) taskService
                        .getTaskCenterDataCount(processDataEntityQueryParams, "old");
            } else {
                Map<String, List<Object>> filterSqlAndParams = WorkflowTCApplyedPlugin.this.buildFilter(this.getQFilters());
                String filterSql = "";
                List<Object> params = new ArrayList<>();
                if (!filterSqlAndParams.isEmpty()) {
                    Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator()
                            .next();
                    filterSql = entry.getKey();
                    params = entry.getValue();
                }
                return (int) taskService.getTaskCenterUnionDataCount(
                        this.userId, "applyed", this.entityNumber, filterSql, params);
            }
        }
    }

    /**
     * Maps list filter keys to SQL columns for getFilterSql. Each display key and its raw key
     * (subjectshow and subject, entrabillnameshow and entrabillname) share one column, so
     * filtering on either one hits the same data.
     */
    public Map<String, List<Object>> buildFilter(List<QFilter> filters) {
        Map<String, String> formFieldMapSQLFiled = new HashMap<>();
        formFieldMapSQLFiled.put("id",
                "a.fid");
        formFieldMapSQLFiled.put(CREATEDATE, "a.fcreatedate");
        formFieldMapSQLFiled.put(ENDTIME, "a.fendtime");
        formFieldMapSQLFiled.put("entitynumber", "a.FENTITYNUMBER");
        formFieldMapSQLFiled.put(SUBJECTSHOW, B_FSUBJECT);
        formFieldMapSQLFiled.put("subject", B_FSUBJECT);
        formFieldMapSQLFiled.put(ENTRABILLNAMESHOW, B_FENTRABILLNAME);
        formFieldMapSQLFiled.put("entrabillname", B_FENTRABILLNAME);
        formFieldMapSQLFiled.put(PROANDVERSION, "b.FNAME");
        formFieldMapSQLFiled.put(BILLNO, "a.fbillno");
		formFieldMapSQLFiled.put("priorityshow",
                "a.fpriorityshow");
        formFieldMapSQLFiled.put("superprocessinstanceid",
                "a.fsuperprocinstid");
        return getFilterSql(filters, formFieldMapSQLFiled);
    }

    /**
     * Rewrites a list order expression into aliased columns. Each comma-separated part that splits
     * into exactly two words becomes its alias from the applyed map plus the direction, and the
     * results are joined by commas with a leading space. Other parts are dropped; empty input is
     * returned as it is, and if no part qualifies the result is an empty string.
     */
    public String getOrderByStr(String orderBy) {
        if (WfUtils.isEmpty(orderBy)) {
            return orderBy;
        }
        Map<String, String> formFieldMapSQLFiled = FieldNameAliasMapper
                .getFieldNameAliasMap("applyed");
        String ob;
        String[] sqlFiledArray = orderBy.split(",");
        String result = "";
        StringBuilder resultSB = new StringBuilder(" ");
        for (int i = 0; i < sqlFiledArray.length; i++) {
            String[] os = sqlFiledArray[i].split(" ");
            if (os.length == 2) {
                ob = formFieldMapSQLFiled.get(os[0]) + " " + os[1];
                resultSB.append(ob).append(',');
            }
        }
        result = resultSB.substring(0, resultSB.length() - 1);
        return result;
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Archive routing and the separate-storage key for wf_hiprocinst are injected into the
        // view before the shared handler looks up the instance.
        ArchiveFormService.create().injectArchiveRouteInfo(this.getView());
        SeparateStorageFormService.create().injectSeparateStorageKey(getView(), "wf_hiprocinst");
        this.billListHyperLinkClick(args, this.getView(), "applyed");
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args, IFormView view, String type) {
        IListView lv = (IListView) this.getView();
        // The focused row key is the process instance id; only businessKey and entitynumber are
        // loaded, to check that the business bill still exists.
        Long procInstId = (Long) lv.getFocusRowPkId();
        HistoricProcessInstanceEntity hiProcInstEntity = (HistoricProcessInstanceEntity) this.getRepositoryService()
                .findEntityById(procInstId, EntityNumberConstant.getHiProcInstEntityNumber(),
                        String.format("%s,%s", "businessKey", "entitynumber"));
        String entitynumber = hiProcInstEntity.getEntitynumber();
        String businesskey = hiProcInstEntity.getBusinessKey();
        boolean isBillExist = WfUtils.exist(entitynumber, businesskey);
        if (!isBillExist) {
            this.getView().showTipNotification(WFMultiLangConstants.getBillNotExistTip(), 3000);
        } else {
            // When the bill exists, the task and process page is opened; a false result means the
            // row changed after loading, so the user is told to refresh.
            Boolean isTaskExist = WorkflowTCDataPluginUtil.showMCenterTaskAndProcessPage(
                    (Long) lv.getFocusRowPkId(), view, this.getApprovalCallBack(), type);

            if (!isTaskExist) {
                this.getView()
                        .showTipNotification(
                                ResManager.loadKDString("当前这条数据可能已经变更，请刷新后再查看。",
                                        "WorkflowTCDataPlugin_19", "bos-wf-formplugin"),
                                3000);
            }
        }

        // The event is always cancelled, so the list does not run its default hyperlink handling
        // after this one.
        args.setCancel(true);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Export is cancelled when getSelectedRows returns null. Viewing the flowchart is
        // cancelled unless the selection passes the task-relation or process-starter check.
        if (args.getSource() instanceof ExportList && this.getSelectedRows() == null) {
            args.setCancel(true);
        }
        if (args.getSource() instanceof ViewFlowchart) {
            ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
            args.setCancel(
                    !TCCheckPermUtil.checkTaskRelationOrProcessStarter(rows, this.getView(), "applyed"));
        }
    }
}
