/*
 * Builds and loads the task-center list of processes the current user started (the "toApply" page)
 * without using a fixed list template. Columns come from DynamicFieldsService. A nested
 * ListDataProvider fetches pages and counts from TaskService in one of two ways, chosen by
 * configuration. In the first, the QFilters are passed through unchanged. In the second, filters
 * go through buildFilter and sort keys through getOrderByStr, which map list field keys to SQL
 * column expressions. The page-cache value "entityNumber" limits both the columns and the query to
 * one bill type. The plugin also trims the filter panel by user type and handles toolbar commands,
 * row-click button states and operation checks.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.listop.ExportList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListGridView;
import kd.bos.list.MulComboListColumn;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.dataquery.params.ProcessDataEntityQueryParams;
import kd.bos.workflow.form.operate.ViewFlowchart;
import kd.bos.workflow.message.service.DynamicFieldsService;
import kd.bos.workflow.service.separatestorage.SeparateStorageFormService;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.WorkflowTCDataPluginUtil;

public  class WorkflowTCToApplyPlugin extends WorkflowTCDataPlugin {

	/**
	 * SQL column expressions with table aliases a and b, shared by buildFilter and getOrderByStr
	 * so filtering and sorting hit the same columns.
	 */
	private static final String B_FSUBJECT = "b.FSUBJECT";
	private static final String B_FACTIVITYNAME = "b.factivityname";
	private static final String B_FENTRABILLNAME = "b.fentrabillname";
	private static final String A_FCREATEDATE = "a.fcreatedate";
	private static final String BILLNO = "billno";
	private static final String CREATEDATE = "createdate";
	private static final String ACTIVITYNAMESHOW = "activitynameshow";
	private static final String SUSPENSIONSTATE = "suspensionstate";
	private static final String SUBJECTSHOW = "subjectshow";
	private static final String ENTRABILLNAMESHOW = "entrabillnameshow";
	private static final String PRESENTASSIGNEE = "presentassignee";

	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		super.beforeCreateListColumns(args);
		// Each entry is a pair of caption and field key. priorityshow is added with a blank
		// caption, so it is always the last column.
		List<String[]> arrays = DynamicFieldsService.create().getExecutionListFislds();
		arrays.add(new String[] { " ", "priorityshow" });
		Map<String, String> fieldWidths = new HashMap<>();
		List<IListColumn> listColumns = args.getListColumns();
		String entityNumber = this.getPageCache().get("entityNumber");
		Container parent = (Container) args.getSource();
		// The first ListGridView child becomes the parent whose key every new column records. If
		// there is none, the event source container's key is used.
		for (Control control : parent.getItems()) {
			if (control instanceof ListGridView) {
				parent = (Container) control;
				break;
			}
		}
		// Columns are built only when the list arrives empty; any columns already present after
		// the super call are left as they are.
		if (!listColumns.isEmpty()) {
			return;
		}
		boolean isTransfer = Boolean.FALSE;
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		// Boolean.parseBoolean treats any value other than "true" as false. Only an explicit true
		// turns off the subject hyperlink.
		if (WfUtils.isNotEmptyForMap(customParams)
				&& WfUtils.isNotEmptyString(customParams.get("executionTransfer"))) {
			isTransfer = Boolean.parseBoolean(customParams.get("executionTransfer").toString());
		}
		for (String[] arr : arrays) {
			ListColumn listColumn = this.createListColumn(arr, "wf_execution_tc", fieldWidths, entityNumber);
			listColumn.setBlankFieldCanOrderAndFilter(true);
			listColumn.setParentViewKey(parent.getKey());
			if (SUBJECTSHOW.equals(arr[1]) && !isTransfer) {
				listColumn.setHyperlink(true);
			}
			// Only these six fields can be sorted and filtered; every other generated column has
			// both turned off.
			if (SUBJECTSHOW.equals(arr[1]) || ENTRABILLNAMESHOW.equals(arr[1]) || ACTIVITYNAMESHOW.equals(arr[1])
					|| BILLNO.equals(arr[1]) || CREATEDATE.equals(arr[1]) || PRESENTASSIGNEE.equals(arr[1])) {
				listColumn.setColumnOrderAndFilter(true);
			} else {
				listColumn.setColumnOrderAndFilter(false);
			}
			listColumns.add(listColumn);
		}
	}

	@Override
	public ListColumn createListColumn(String[] arr, String entity, Map<String, String> fieldWidths,
			String entityNumber) {
		ListColumn listColumn;
		// priorityshow is rendered as a multi-combo column with show style 1; every other field
		// uses a plain ListColumn.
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
		// The control key gets a "key" prefix while the list field key stays the raw field. For
		// example, "subjectshow" gets key "keysubjectshow" and list field key "subjectshow".
		listColumn.setKey("key" + arr[1]);
		listColumn.setListFieldKey(arr[1]);
		listColumn.setTextAlign("left");
		listColumn.setSeq(2);
		String width = fieldWidths.get(arr[1]);
		if (WfUtils.isNotEmpty(width)) {
			listColumn.setWidth(new LocaleString(width));
		}
		// The id column is always hidden. The bill-name column is hidden only when the list is
		// limited to one entity number.
		if (("id".equals(arr[1])) || (ENTRABILLNAMESHOW.equals(arr[1]) && WfUtils.isNotEmpty(entityNumber))) {
			listColumn.setVisible(0);
		}
		return listColumn;
	}

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		super.beforeCreateListDataProvider(args);
		// By default the query runs for the logged-in user. A non-empty workTransferCreatorId
		// parameter replaces that id, so the list shows the data of that user instead.
		String userId = RequestContext.get().getUserId();
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		if (WfUtils.isNotEmptyForMap(customParams)
				&& WfUtils.isNotEmptyString(customParams.get("workTransferCreatorId"))) {
			userId = String.valueOf(customParams.get("workTransferCreatorId"));
		}
		// entityNumber is read from the same page-cache key that beforeCreateListColumns uses, so
		// the columns and the query agree on the bill type.
		args.setListDataProvider(new ToApplyListDataProvider(userId, this.getPageCache().get("entityNumber"), this.getView()));
	}
	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
		List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
		// The modification date, scope and process type filters are removed from the scheme
		// filters only; the common filters keep whatever they had.
		List<FilterColumn> needDeleteFilters = schemeFilterColumns.stream().filter(item -> {
			return "modifydate".equals(item.getFieldName())
					|| "scope".equals(item.getFieldName())
					|| "processtype".equals(item.getFieldName());
		}).collect(Collectors.toList());
		schemeFilterColumns.removeAll(needDeleteFilters);
		
		long currUserId = RequestContext.get().getCurrUserId();
		// The organization filter is removed from both panels in three cases: when there is no
		// user type, when the type is 200, or when it is 100 with isShowUserWithoutOrg false and
		// no main organization. Any other type keeps it.
		Map<Long, Integer> userBaseTypeByIds = UserServiceHelper.getUserBaseTypeByIds(Collections.singletonList(currUserId));
		if(userBaseTypeByIds == null
				|| userBaseTypeByIds.size() <= 0) {
			commonFilterColumns.removeIf(filter -> "orgunit.id".equals(filter.getFieldName()));
			schemeFilterColumns.removeIf(filter -> "orgunit.id".equals(filter.getFieldName()));
			return;
		}
		if(userBaseTypeByIds.get(currUserId) != null && userBaseTypeByIds.get(currUserId).equals(200)) {
			commonFilterColumns.removeIf(filter -> "orgunit.id".equals(filter.getFieldName()));
			schemeFilterColumns.removeIf(filter -> "orgunit.id".equals(filter.getFieldName()));
		}else if (userBaseTypeByIds.get(currUserId) != null
				&& userBaseTypeByIds.get(currUserId).equals(100) 
				&& !WfConfigurationUtil.isShowUserWithoutOrg()) {
			long mainOrgId = UserServiceHelper.getUserMainOrgId(currUserId);
			// A main organization id of zero or less is taken to mean the user has no main
			// organization, so the organization filter is dropped.
			if(mainOrgId <= 0) {
				commonFilterColumns.removeIf(filter -> "orgunit.id".equals(filter.getFieldName()));
				schemeFilterColumns.removeIf(filter -> "orgunit.id".equals(filter.getFieldName()));
			}
		}
	}
	
	/**
	 * Holds the user id, bill type and view for one list. queryResult is replaced on every getData
	 * call and holds the last page fetched.
	 */
	class ToApplyListDataProvider extends ListDataProvider {
		private QueryResult queryResult = null;
		private String userId;
		private	String entityNumber;
		private IFormView view;
		
		public QueryResult getQueryResult() {
			return queryResult;
		}

		public void setQueryResult(QueryResult queryResult) {
			this.queryResult = queryResult;
		}

		public ToApplyListDataProvider(String userId, String entityNumber) {
			this.userId = userId;
			this.entityNumber = entityNumber;
		}
		public ToApplyListDataProvider(String userId, String entityNumber, IFormView view) {
			this.userId = userId;
			this.entityNumber = entityNumber;
			this.view = view;
		}

		@Override
		public DynamicObjectCollection getData(int start, int limit) {
			String orderBy = this.getOrderByExpr();
			DynamicObjectCollection data = null;
			TaskService taskService = getTaskService();
			// When isNotQueryByNewSql is false, the QFilters and raw sort expression go to the
			// "old" query unchanged. Otherwise both are translated to SQL first. In either path,
			// userId must be a numeric string, because it is parsed to a long.
			if (!WfConfigurationUtil.isNotQueryByNewSql()) {
				ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(
						Long.valueOf(Long.parseLong(userId)), start, limit, "toApply", orderBy).setqFilters(getQFilters()).setBillType(this.entityNumber);
				data = taskService.getTaskCenterDatas(processDataEntityQueryParams, "old");
			}else {
				// The sort is translated first so the SQL query sorts by column expressions, not
				// by list field keys.
				orderBy = getOrderByStr(orderBy);
				Map<String, List<Object>> filterSqlAndParams = buildFilter(getQFilters());
				String filterSql = "";
				List<Object> params = new ArrayList<>();
				if (!filterSqlAndParams.isEmpty()) {
					// Only the first map entry is used: its key is the SQL condition text and its
					// value the bound parameters. An empty map means no condition and an empty
					// parameter list.
					Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
					filterSql = entry.getKey();
					params = entry.getValue();
				}
				data = taskService.getTaskCenterData(start, limit, userId, null, entityNumber, "toApply", filterSql, params, orderBy);
			}
			queryResult = new QueryResult();
			// The fetched rows are registered through putNoCodeFlowPksMapInPageCache on the
			// provider's view before primary keys are set and the collection is stored.
			WorkflowTCToApplyPlugin.this.putNoCodeFlowPksMapInPageCache(this.view, data, "toApply");
			WorkflowTCDataPluginUtil.setPrimaryKey(data);
			queryResult.setCollection(data);
			return data;
		}

		@Override
		public int getRealCount() {
			// Mirrors getData's two paths for the total count, without paging or sort. The long
			// count is cast to int.
			Map<String, List<Object>> filterSqlAndParams = buildFilter(getQFilters());
			TaskService taskService = getTaskService();
			if (!WfConfigurationUtil.isNotQueryByNewSql()) {
				ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams("toApply",
						Long.valueOf(Long.parseLong(userId))).setqFilters(getQFilters()).setBillType(this.entityNumber);
				return (int) taskService.getTaskCenterDataCount(processDataEntityQueryParams, "old");
			} else {
				String filterSql = "";
				List<Object> params = new ArrayList<>();
				if (!filterSqlAndParams.isEmpty()) {
					Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
					filterSql = entry.getKey();
					params = entry.getValue();
				}
				return	(int) taskService.getTaskCenterDataCount(userId, "toApply", entityNumber, filterSql, params);
			}
		}
	}

	/**
	 * Display and raw field keys map to the same column; for example, subject and subjectshow both
	 * map to b.FSUBJECT. The inherited getFilterSql turns the filters into a map of SQL text to
	 * parameters, which the provider reads.
	 */
	public Map<String, List<Object>> buildFilter(List<QFilter> filters) {
		Map<String, String> formFieldMapSQLFiled = new HashMap<>();
		formFieldMapSQLFiled.put("id", "a.fid");
		formFieldMapSQLFiled.put("createdate", A_FCREATEDATE);
		formFieldMapSQLFiled.put("billno", "a.fbillno");
		formFieldMapSQLFiled.put("entitynumber", "a.FENTITYNUMBER");
		formFieldMapSQLFiled.put("entrabillnameshow", B_FENTRABILLNAME);
		formFieldMapSQLFiled.put("entrabillname", B_FENTRABILLNAME);
		formFieldMapSQLFiled.put("activitynameshow", B_FACTIVITYNAME);
		formFieldMapSQLFiled.put("activityname", B_FACTIVITYNAME);
		formFieldMapSQLFiled.put("suspensionstate", "a.FSUSPENSIONSTATE");
		formFieldMapSQLFiled.put("subjectshow", B_FSUBJECT);
		formFieldMapSQLFiled.put("subject", B_FSUBJECT);
		formFieldMapSQLFiled.put("modifydate", "a.fmodifydate");
		formFieldMapSQLFiled.put("presentassignee", "b.fpresentassignee");
		formFieldMapSQLFiled.put("priorityshow", "a.fpriorityshow");
		formFieldMapSQLFiled.put("processtype", "a.fprocesstype");
		return getFilterSql(filters, formFieldMapSQLFiled);
	}

	/**
	 * Example: "createdate desc,billno asc" is split on commas, then each part on a single space.
	 * Each two-token part becomes its mapped column plus the direction, giving " a.fcreatedate
	 * desc,a.fbillno asc" once the trailing comma is cut. Parts without exactly two tokens are
	 * skipped. If none remain, the result is "". handletime sorts by the creation date column.
	 */
	public String getOrderByStr(String orderBy) {
		if (WfUtils.isEmpty(orderBy)) {
			return orderBy;
		}
		Map<String, String> formFieldMapSQLFiled = new HashMap<>();
		formFieldMapSQLFiled.put("id", "a.fid");
		formFieldMapSQLFiled.put("createdate", A_FCREATEDATE);
		formFieldMapSQLFiled.put("entitynumber", "a.FENTITYNUMBER");
		formFieldMapSQLFiled.put("subjectshow", B_FSUBJECT);
		formFieldMapSQLFiled.put("subject", B_FSUBJECT);
		formFieldMapSQLFiled.put("entrabillnameshow", B_FENTRABILLNAME);
		formFieldMapSQLFiled.put("activitynameshow", B_FACTIVITYNAME);
		formFieldMapSQLFiled.put("suspensionstate", "a.FSUSPENSIONSTATE");
		formFieldMapSQLFiled.put("handletime", A_FCREATEDATE);
		formFieldMapSQLFiled.put("billno", "a.fbillno");
		formFieldMapSQLFiled.put("presentassignee", "b.fpresentassignee");
		String[] sqlFiledArray = orderBy.split(",");
		String result = "";
		StringBuilder resultSB = new StringBuilder(" ");
		for (int i = 0; i < sqlFiledArray.length; i++) {
			String[] os = sqlFiledArray[i].split(" ");
			if (os.length == 2) {
				String ob = formFieldMapSQLFiled.get(os[0]) + " " + os[1];
				resultSB.append(ob).append(',');
			}
		}
		result = resultSB.substring(0, resultSB.length() - 1);
		return result;
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		String key = evt.getItemKey();
		ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
		switch (key) {
		case "btnrefresh":
			refreshData();
			break;
		case "btnbill":
			showBill("toApply");
			break;
		case "reminders":
			if (!TCCheckPermUtil.checkProcessStarter(rows, this.getView(), false)) {
				return;
			}
			msgReminders("toApply");
			break;
		case "reminderlog":
			if (!TCCheckPermUtil.checkProcessStarter(rows, this.getView())) {
				return;
			}
			viewReminderLog();
			break;
		case "circulated":
			circulated("toApply");
			break;
		case "viewComments":
			viewComments("toApply");
			break;
			
		// The starter check uses the rows read above, but withdraw() gets its rows again through
		// getSelectedRow().
		case "btnwithdraw":
			if (!TCCheckPermUtil.checkProcessStarter(rows, this.getView()))
				return;
			withdraw();
			break;
		case "batchprint":
			ListSelectedRowCollection selectedRows = getSelectedRows();
			if (selectedRows == null || selectedRows.size() <= 0) {
				return;
			}
			batchPrint("entrabillname");
			break;
		default:
			break;
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		if (this.getView().getFormShowParameter().getCustomParams().containsKey("entityNumber")) {
			String entityNumber = (String) this.getView().getFormShowParameter().getCustomParam("entityNumber");
			if (WfUtils.isNotEmpty(entityNumber)) {
				this.getView().setVisible(Boolean.valueOf(true), new String[] {"batchprint"});
			}else {
				this.getView().setVisible(Boolean.valueOf(false), new String[] {"batchprint"});
			}
		}else {
			this.getView().setVisible(Boolean.valueOf(false), new String[] {"batchprint"});
		}
	}
	
	@Override
	public void listRowClick(ListRowClickEvent evt) {
		ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
		List<Long> executionIs = new ArrayList<>();
		// If any selected task is a no-code flow task, the five buttons are disabled. An empty
		// selection, or one with no such task, enables them.
		if (rows != null && !rows.isEmpty()) {
			for (ListSelectedRow row : rows) {
				executionIs.add((Long) row.getPrimaryKeyValue());
			}
			if (isContainsNoCodeFlowTask("toApply", executionIs)) {
				this.getView().setEnable(Boolean.FALSE,
						new String[] {"btnwithdraw", "reminders","exportexcel", "reminderlog", "batchprint"});
				return;
			}
		}
		this.getView().setEnable(Boolean.TRUE,
				new String[] {"btnwithdraw", "reminders","exportexcel", "reminderlog", "batchprint"});
	}

	public void withdraw() {
		ListSelectedRowCollection rows = getSelectedRow();
		if (rows != null) {
			// Only the first returned row is withdrawn. A null collection does nothing, and an
			// empty result message skips the notice and refresh.
			Long executionId = (Long)rows.get(0).getPrimaryKeyValue();
			String successMsg = ApprovalPluginUtil.showWithdrawFunc("toApply", null, executionId, this.getView());
			if (WfUtils.isNotEmpty(successMsg)) {
				this.getView().showSuccessNotification(successMsg, Integer.valueOf(3000));
				refreshData();
			}
		}
	}
	
	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args){
		// The separate-storage key for wf_hiprocinst is injected into the view before the base
		// class opens the linked item.
		SeparateStorageFormService.create().injectSeparateStorageKey(this.getView(), "wf_hiprocinst");
		super.billListHyperLinkClick(args, this.getView(), "toApply");
	}
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		if(args.getSource() instanceof ExportList) {
			if(getSelectedRows()==null) {
				//如果列表选择数量为0
				args.setCancel(true);
			}
		}
		// Viewing the flowchart is cancelled unless the selection passes the
		// task-relation-or-starter check for the "toApply" page.
		if(args.getSource() instanceof ViewFlowchart) {
			ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
			args.setCancel(!TCCheckPermUtil.checkTaskRelationOrProcessStarter(rows,this.getView(),"toApply"));
		}
	}
}
