/*
 * Adds a read-only grid of workflow operation log entries. beforeCreateListColumns builds fixed
 * columns over wf_operationlog, and beforeCreateListDataProvider installs an inner provider that
 * loads rows through the repository service's operation-log query. That query takes an SQL filter
 * and an ORDER BY clause translated from the list's field keys. Each loaded row has its owner text
 * rewritten according to the operation type, then empty cells are set to "-". packageData then
 * gives type values that the combo field lacks a display name taken from the auto-audit or
 * skip-reason enums.
 */
package kd.bos.workflow.monitor.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.history.AutoAuditReasonEnum;
import kd.bos.workflow.engine.history.SkipReasonEnum;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.taskcenter.plugin.data.WorkflowTCDataPlugin;

public class WorkflowOperateLogPlugin extends WorkflowTCDataPlugin {

	/**
	 * Form field keys shared by the column definitions, the order-by and filter maps, and the row
	 * reads and writes below.
	 */
	private static final String ACTIVITYNAME = "activityname";
	private static final String TYPE = "type";
	private static final String CREATEDATE = "createdate";
	private static final String OPINION = "opinion";
	private static final String TERMINALWAY = "terminalway";
	private static final String NOTE = "notesummary";
	private static final String ACTIVITYID = "activityid";
	private static final String ASSIGNEE = "assignee";
	private static final String OWNER = "owner";
	private static final String RESULTNAME = "resultname";

	/**
	 * Resource project passed to every ResManager.loadKDString lookup in this file.
	 */
	private static final String BOS_WF_FORMPLUGIN = "bos-wf-formplugin";

	/**
	 * Runs per cell while the grid is packaged. Only the "type" combo column is touched: a blank
	 * type is left alone, and a type already among the combo items needs nothing.
	 */
	@Override
	public void packageData(PackageDataEvent e) {
		super.packageData(e);
		DynamicObject rowData = e.getRowData();
		ColumnDesc source = (ColumnDesc) e.getSource();
		if (source instanceof ComboColumnDesc) {
			if (TYPE.equalsIgnoreCase(source.getKey())) {
				ComboColumnDesc columnDesc = (ComboColumnDesc) source;
				@SuppressWarnings("unchecked")
				List<ValueMapItem> comboItems = ((ComboProp) columnDesc.getSrcFieldProp()).getComboItems();
				String type = rowData.getString(TYPE);
				if (StringUtils.isNotBlank(type)) {
					// The value is compared case-insensitively against each item's value. An
					// unmatched value is looked up first as an auto-audit reason, then as a skip
					// reason, and an item is appended only when one of them names it.
					boolean notExist = comboItems.stream().noneMatch(item -> type.equalsIgnoreCase(item.getValue()));
					if (notExist) {
						LocaleString auditLocaleName = AutoAuditReasonEnum.getNameNullable(type);
						if (auditLocaleName != null) {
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
		}
	}

	/**
	 * Replaces nothing and only appends columns: one ListColumn per caption/field pair, each keyed
	 * "key" + field name.
	 */
	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {

		// Each row is {localized caption, field key}. The key is used as field name, list field
		// key and the suffix of the column key.
		String[][] fields = new String[][] {
				{ ResManager.loadKDString("节点名称", "WorkflowOperateLogPlugin_0", BOS_WF_FORMPLUGIN, new Object[0]),
						ACTIVITYNAME },
				{ ResManager.loadKDString("操作人", "WorkflowOperateLogPlugin_1", BOS_WF_FORMPLUGIN, new Object[0]),
						OWNER },
				{ ResManager.loadKDString("操作", "WorkflowOperateLogPlugin_2", BOS_WF_FORMPLUGIN, new Object[0]), TYPE },
				{ ResManager.loadKDString("操作时间", "WorkflowOperateLogPlugin_3", BOS_WF_FORMPLUGIN, new Object[0]),
						CREATEDATE },
				{ ResManager.loadKDString("处理意见", "WorkflowOperateLogPlugin_4", BOS_WF_FORMPLUGIN, new Object[0]),
						OPINION },
				{ ResManager.loadKDString("渠道", "WorkflowOperateLogPlugin_5", BOS_WF_FORMPLUGIN, new Object[0]),
						TERMINALWAY },
				{ ResManager.loadKDString("备注", "WorkflowOperateLogPlugin_6", BOS_WF_FORMPLUGIN, new Object[0]), NOTE },
				{ ResManager.loadKDString("节点编码", "WorkflowOperateLogPlugin_7", BOS_WF_FORMPLUGIN, new Object[0]),
						ACTIVITYID },
				{ ResManager.loadKDString("决策项", "WorkflowOperateLogPlugin_13", BOS_WF_FORMPLUGIN, new Object[0]),
						RESULTNAME } };
		// The columns attach to the first ListGridView among the source container's direct
		// children. If there is none, the source container's own key is used as the parent view
		// key.
		Container container = (Container) args.getSource();
		List<Control> items = container.getItems();
		for (Control control : items) {
			if (control instanceof ListGridView) {
				container = (Container) control;
				break;
			}
		}
		for (String[] field : fields) {
			ListColumn column = new ListColumn();
			column.setCaption(new LocaleString(field[0]));
			column.setClassName("className");
			column.setEntityName("wf_operationlog");
			column.setFieldName(field[1]);
			column.setKey("key" + field[1]);
			column.setListFieldKey(field[1]);
			column.setSeq(2);
			column.setWidth(new LocaleString(field[1]));
			column.setParentViewKey(container.getKey());
			// Owner is the only column with sorting and filtering turned off. It has no entry in
			// the order-by or filter field maps below, and createDescription rewrites its text.
			if (OWNER.equals(field[1])) {
				column.setColumnOrderAndFilter(false);
				column.setBlankFieldCanOrderAndFilter(false);
			} else {
				column.setColumnOrderAndFilter(true);
				column.setBlankFieldCanOrderAndFilter(true);
			}
			List<IListColumn> listColumns = args.getListColumns();
			listColumns.add(column);
		}
	}

	/**
	 * Swaps in the custom provider, so list data comes from getData and getRealCount below instead
	 * of the default provider.
	 */
	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		super.beforeCreateListDataProvider(args);
		args.setListDataProvider(new OperationLogListDataProvider(this.getView()));
	}

	/**
	 * Builds SQL text from the list's sort expression and QFilters. The rows are decorated in
	 * place before the grid sees them.
	 */
	class OperationLogListDataProvider extends ListDataProvider {
		/**
		 * Rebuilt on every getData call. It holds the last page and its size.
		 */
		private QueryResult queryResult = null;
		private IFormView view;

		public OperationLogListDataProvider(IFormView view) {
			this.view = view;
		}

		public QueryResult getQueryResult() {
			return queryResult;
		}

		public void setQueryResult(QueryResult queryResult) {
			this.queryResult = queryResult;
		}

		/**
		 * Steps run in order: translate the sort, inject archive routing into the query builder,
		 * turn the QFilters into one SQL fragment with parameters, query the page, then decorate
		 * each row. The provider keeps a reference to the same collection it returns.
		 */
		@Override
		public DynamicObjectCollection getData(int start, int limit) {
			String orderBy = getOrderByExpr();
			orderBy = buildOrderByCondition(orderBy);
			ArchiveFormService.create().injectArchiveRouteInfo(view, getQueryBuilder());
			Map<String, List<Object>> filterSqlAndParams = buildFilter(getQFilters());
			String filterSql = "";
			List<Object> params = new ArrayList<>();
			// getFilterSql returns a map read as a single fragment-to-parameters entry; only its
			// first entry is used. An empty map means no filter text and an empty parameter list.
			if (!filterSqlAndParams.isEmpty()) {
				Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
				filterSql = entry.getKey();
				params = entry.getValue();
			}
			queryResult = new QueryResult();
			DynamicObjectCollection data = getRepositoryService().getOperationLogList(start, limit, filterSql, params,
					orderBy);
			// The data count is the size of this page only; getRealCount supplies the total. Rows
			// are described before empty values are dashed, so an empty owner the description
			// logic sets stays visible as "-".
			if (WfUtils.isNotEmptyForCollection(data)) {
				queryResult.setDataCount(data.size());
				for (DynamicObject row : data) {
					createDescription(row);
					replaceEmptyValue(row);
				}
			}
			queryResult.setCollection(data);
			return data;
		}

		/**
		 * Counts over wf_operationlog with the same QFilters through the ORM, not through the SQL
		 * built in getData. A null filter array is passed when there are no filters.
		 */
		@Override
		public int getRealCount() {
			ArchiveFormService.create().injectArchiveRouteInfo(view, getQueryBuilder());
			List<QFilter> qFilter = getQFilters();
			QFilter[] qFilterArr = WfUtils.isEmptyForCollection(qFilter) ? null
					: qFilter.toArray(new QFilter[qFilter.size()]);
			return ORM.create().count("OperationLogListDataProvider.getRealCount", "wf_operationlog", qFilterArr);
		}

		/**
		 * Maps "field dir" terms to table columns. For example "createdate desc,type asc" becomes
		 * " a.fcreatedate desc,a.ftype asc", and a blank expression falls back to ordering by
		 * a.fstep ascending.
		 */
		private String buildOrderByCondition(String orderBy) {
			if (WfUtils.isEmpty(orderBy)) {
				return "a.fstep asc";
			}
			Map<String, String> formFieldMapSQLFiled = new HashMap<>();
			formFieldMapSQLFiled.put(ACTIVITYNAME, "b.factivityname");
			formFieldMapSQLFiled.put(TYPE, "a.ftype");
			formFieldMapSQLFiled.put(CREATEDATE, "a.fcreatedate");
			formFieldMapSQLFiled.put(OPINION, "b.fnopinion");
			formFieldMapSQLFiled.put(TERMINALWAY, "a.fterminalway");
			formFieldMapSQLFiled.put(NOTE, "b.fnote");
			formFieldMapSQLFiled.put(ACTIVITYID, "a.factivityid");
			formFieldMapSQLFiled.put("id", "a.fid");
			formFieldMapSQLFiled.put(RESULTNAME, "b.fresultname");
			// Terms are split on commas, then on single spaces. A term without exactly two parts,
			// such as "type" alone, is dropped.
			String[] sqlFiledArray = orderBy.split(",");
			String result = "";
			StringBuilder resultSB = new StringBuilder(" ");
			for (int i = 0; i < sqlFiledArray.length; i++) {
				String[] sqlFileds = sqlFiledArray[i].split(" ");
				// only a known sort direction is put into the SQL text
				if (sqlFileds.length == 2
						&& ("asc".equalsIgnoreCase(sqlFileds[1]) || "desc".equalsIgnoreCase(sqlFileds[1]))) {
					String ob = formFieldMapSQLFiled.get(sqlFileds[0]) + " " + sqlFileds[1];
					resultSB.append(ob).append(',');
				}
			}
			// Removes the trailing comma. If no term survived, only the leading space is removed
			// and the result is an empty string.
			result = resultSB.substring(0, resultSB.length() - 1);
			return result;
		}

		/**
		 * Same column map as the order-by one plus "procinstid", without "id". Keys absent here
		 * are left to getFilterSql to handle.
		 */
		private Map<String, List<Object>> buildFilter(List<QFilter> filters) {
			Map<String, String> formFieldMapSQLFiled = new HashMap<>();
			formFieldMapSQLFiled.put("procinstid", "a.fprocinstid");
			formFieldMapSQLFiled.put(ACTIVITYNAME, "b.factivityname");
			formFieldMapSQLFiled.put(TYPE, "a.ftype");
			formFieldMapSQLFiled.put(CREATEDATE, "a.fcreatedate");
			formFieldMapSQLFiled.put(OPINION, "b.fnopinion");
			formFieldMapSQLFiled.put(TERMINALWAY, "a.fterminalway");
			formFieldMapSQLFiled.put(NOTE, "b.fnote");
			formFieldMapSQLFiled.put(ACTIVITYID, "a.factivityid");
			formFieldMapSQLFiled.put(RESULTNAME, "b.fresultname");
			return getFilterSql(filters, formFieldMapSQLFiled);
		}

		/**
		 * Rewrites the owner cell into a sentence naming owner and assignee for delegation,
		 * transfer, coordination and circulation entries. A null type is treated as "" and reaches
		 * the default branch.
		 */
		private void createDescription(DynamicObject row) {
			if (null == row) {
				return;
			}
			String type = (String) row.get(TYPE);
			String owner = (String) row.get(OWNER);
			String assignee = (String) row.get(ASSIGNEE);
			// For example type "transfer" with owner "A" and assignee "B" yields "A [转交给] B" from
			// the localized pattern. Coordination cases first replace an "administrator" name on
			// either side with the localized system label.
			switch (type == null ? "" : type) {
			// 委托
			case "delegate":
				row.set(OWNER, String.format(
						ResManager.loadKDString("%1$s [委托给] %2$s", "WorkflowOperateLogPlugin_8", BOS_WF_FORMPLUGIN, new Object[0]),
						owner, assignee));
				break;
			// 转交
			case "transfer":
				row.set(OWNER, String.format(
						ResManager.loadKDString("%1$s [转交给] %2$s", "WorkflowOperateLogPlugin_9", BOS_WF_FORMPLUGIN, new Object[0]),
						owner, assignee));
				break;
			// 请求协办
			case "coordinateRequest":
				if ("administrator".equals(owner)) {
					owner = ResManager.loadKDString("系统自动", "WorkflowOperateLogPlugin_14", BOS_WF_FORMPLUGIN, new Object[0]);
				}
				if ("administrator".equals(assignee)) {
					assignee = ResManager.loadKDString("系统自动", "WorkflowOperateLogPlugin_14", BOS_WF_FORMPLUGIN, new Object[0]);
				}
				row.set(OWNER, String.format(
						ResManager.loadKDString("%1$s [请求] %2$s [协办]", "WorkflowOperateLogPlugin_10",
								BOS_WF_FORMPLUGIN, new Object[0]),
						owner, assignee));
				break;
			// 回复协办
			case "coordinateReply":
				if ("administrator".equals(owner)) {
					owner = ResManager.loadKDString("系统自动", "WorkflowOperateLogPlugin_14", BOS_WF_FORMPLUGIN, new Object[0]);
				}
				if ("administrator".equals(assignee)) {
					assignee = ResManager.loadKDString("系统自动", "WorkflowOperateLogPlugin_14", BOS_WF_FORMPLUGIN, new Object[0]);
				}
				row.set(OWNER,
						String.format(
								ResManager.loadKDString("%1$s [回复了] %2$s [的协办]", "WorkflowOperateLogPlugin_11",
										BOS_WF_FORMPLUGIN, new Object[0]),
								owner, assignee));
				break;
			// 传阅
			case "circulation":
				row.set(OWNER,
						String.format(
								ResManager.loadKDString("%1$s [传阅给] %2$s", "WorkflowOperateLogPlugin_12",
										BOS_WF_FORMPLUGIN, new Object[0]),
								owner, assignee));
				break;
			// 短信审批
			case "textMessage":
				// No break here, on purpose: a text-message entry with an empty owner becomes "-".
				// The default branch then keeps that "-" because it is non-empty.
				setEmptyValueToDash(row, OWNER);
				owner = (String) row.get(OWNER);
			// Any other type shows the owner, or the assignee when the owner is empty.
			default:
				row.set(OWNER, WfUtils.isNotEmpty(owner) ? owner : assignee);
			}
		}
	}

	/**
	 * Called for each loaded row after createDescription. It dashes all listed display fields,
	 * including the date.
	 */
	private void replaceEmptyValue(DynamicObject row) {
		setEmptyValueToDash(row, OWNER);
		setEmptyValueToDash(row, ASSIGNEE);
		setEmptyValueToDash(row, ACTIVITYNAME);
		setEmptyValueToDash(row, TYPE);
		setEmptyValueToDash(row, OPINION);
		setEmptyValueToDash(row, TERMINALWAY);
		setEmptyValueToDash(row, NOTE);
		setEmptyValueToDash(row, RESULTNAME);
		setEmptyValueToDash(row, CREATEDATE);
	}

	/**
	 * A null value, or one whose string form is empty, is replaced by the string "-"; other values
	 * are kept.
	 */
	private void setEmptyValueToDash(DynamicObject row, String fieldName) {
		Object value = row.get(fieldName);
		if (null == value || StringUtils.isEmpty(value.toString())) {
			row.set(fieldName, "-");
		}
	}

}
