/*
 * Backs a list page of finished workflow process instances, with columns, filters and sorting
 * defined in this plugin and rows fetched page by page through an inner data provider. Filters
 * from the page are first narrowed to the user's jurisdictional organizations and apps in
 * setFilter. buildFilter then maps list field keys to SQL columns on table aliases a and b, and
 * getOrderByStr maps sort keys the same way. isFromAuditFlow, decided by the bill form id the list
 * was opened with, switches the process type column, its filter and sort mapping, and the flag
 * passed to the history service. Toolbar clicks route through itemClick, where each action checks
 * permission or selection before opening another form.
 */
package kd.bos.workflow.monitor.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.exception.KDException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.listop.ExportList;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListGridView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.design.util.BizFlowPluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.bos.workflow.engine.impl.util.ViewFlowchartUtil;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.taskcenter.plugin.data.WorkflowTCApplyedPlugin;

/**
 * 流程监控-历史流程数据查询
 */
public class WorkflowHistoricalProcessesPlugin extends WorkflowTCApplyedPlugin implements BeforeFilterF7SelectListener{
	//刷新
	private static final String BTNREFRESH = "btnrefresh";
	//关闭
	private static final String BTN_EXIT = "baritemexit";
	//云之家异常待办
	private static final String BTN_HANDLEFAILEDJOB = "handlefailedjob";
	//关联单据
	private static final String BTN_VIEWBILLRELATION = "viewbillrelation";

	/**
	 * List field keys shared by the column definitions, createListColumn, buildFilter and
	 * getOrderByStr, so each string has to match in all of them.
	 */
	private static final String ENTRABILLNAMESHOW = "entrabillnameshow";
	private static final String SUBJECTSHOW = "subjectshow";
	private static final String CREATEDATE = "createdate";
	private static final String ENDTIME = "endtime";
	private static final String BUSINESSID = "businessid";
	private static final String STARTNAME = "startname";


	/**
	 * Toolbar item key for the operation log button, handled in itemClick.
	 */
	private  static final String BAR_OPERATELOG = "baroperatelog";

	/**
	 * Toolbar item key for the bill button, handled by showBtnBill.
	 */
	private static final String BTNBILL = "btnbill";

	/**
	 * List field key of the process type column, which exists only when isFromAuditFlow returns
	 * false.
	 */
	private static final String PROCESSTYPE = "processtype";
	/**
	 * Custom parameter name read by getBillFormId to pick the form id used in permission checks.
	 */
	private static final String BILLFORMID = "billFormId";

	/**
	 * Registers this plugin as the filter container's F7 listener so that beforeF7Select can
	 * restrict the organization choices; the parent initialize runs first.
	 */
	@Override
	public void initialize() {
		super.initialize();

		FilterContainer filterContainer = getControl("filtercontainerap");
		filterContainer.addBeforeF7SelectListener(this);
	}

	/**
	 * f7过滤器,过滤岗位权限分配范围内的组织
	 * @param evt
	 */
	@Override
	public void beforeF7Select(BeforeFilterF7SelectEvent evt){
		// When the user has jurisdictional organizations, the F7 list is limited to them; an empty
		// or null list leaves the F7 unfiltered.
		List<Long> orgIds = getJurisdictionalOrgIds();
		if(WfUtils.isNotEmptyForCollection(orgIds)) {
			evt.getCustomQFilters().add(new QFilter("id", "in", orgIds));
		}
	}

	/**
	 * 从缓存中获取当前用户登录用户下岗位权限分配的业务单元
	 * @return
	 */
	private List<Long> getJurisdictionalOrgIds(){
		// The first call asks AdminLevelControlManager for the organizations of
		// wf_historicalprocesses in the list-view scene and stores them as a comma-joined string
		// in the page cache. Later calls parse that string back instead of asking again, so a
		// change in jurisdiction is not picked up while the cache entry stays.
		List<Long> ret = null;
		Object cacheValue = this.getView().getPageCache().get("jurisdictionalOrgIds");
		if(null != cacheValue) {
			ret = (List) WfUtils.stringToCollection(cacheValue.toString(), ",");
		} else {
			ret = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalOrgByEntity("wf_historicalprocesses",
					WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
			this.getView().getPageCache().put("jurisdictionalOrgIds", WfUtils.listToString(ret, ","));
		}
		return ret;
	}

	/**
	 *
	 * 所属组织默认值为当前管控组织
	 * @param args
	 */
	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		// 获取当前管控组织
		Set<Long> orgIds = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalOrgOfCurrentUser();
		// With no controlled organizations, the organization filter keeps its own defaults and
		// stays optional.
		if (!orgIds.isEmpty()){
			List<String> defaultValues = new ArrayList<>(1);
			for (Long orgId : orgIds) {
				defaultValues.add(String.valueOf(orgId));
			}
			FilterColumn orgField = args.getFilterColumn("orgunit.id");
			// The whole list of id strings is passed as the single element of the defaults array;
			// for ids 100 and 200 that element is the list ["100", "200"].
			orgField.setDefaultValues(new Object[]{defaultValues});
			// 设置组织字段为必须 防止取消默认值
			((CommonFilterColumn) orgField).setMustInput(true);
		}
	}

	/**
	 * 非bpm应用打开时隐藏关联单据按钮
	 * @param e
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// When there is no parent view, the relation button keeps its visibility; it is hidden
		// only for a parent opened under an app other than bpm.
		IFormView parentView = this.getView().getParentView();
		if (parentView != null && !"bpm".equals(parentView.getFormShowParameter().getAppId())) {
			this.getView().setVisible(Boolean.FALSE, BTN_VIEWBILLRELATION);
		}
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		//按管控组织和应用过滤数据
		if(WfConfigurationUtil.needFilterData()) {
			List<Long> orgIds = getJurisdictionalOrgIds();
			boolean hasOrgField = false;
			List<QFilter> filters = e.getQFilters();
			if(WfUtils.isNotEmptyForCollection(filters)) {
				// Stops at the first filter that WfDataAdminUtils.orgFilter reports as an
				// orgunit.id filter, so later filters are not passed to it.
				for(QFilter q : filters) {
					hasOrgField =  WfDataAdminUtils.orgFilter("orgunit.id", q,orgIds);
					if(hasOrgField){
						break;
					}
				}
			}
			// The orgunit restriction to the jurisdictional ids is added only when the user's
			// filters carry no organization condition, so an organization filter already present
			// is not doubled.
			if(WfUtils.isNotEmptyForCollection(orgIds) && !hasOrgField) {
				e.getQFilters().add(new QFilter("orgunit", "in", orgIds));
			}

			// App restrictions for the same entity are appended after the organization filter
			// whenever the manager returns any.
			List<QFilter> appFilters = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalAppFilter("wf_historicalprocesses");
			if(WfUtils.isNotEmptyForCollection(appFilters)) {
				e.getQFilters().addAll(appFilters);
			}
		}
	}

	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		Map<String, String> fieldWidths = new HashMap<String, String>();
		String[][] arrays = null;
		// The audit-flow layout has nine columns; the other layout adds the process type column as
		// a tenth, with a 15% width.
		if(isFromAuditFlow()) {
			arrays = new String[][] { { "Id", "id" },
				{ ResManager.loadKDString("单据", "WorkflowHistoricalProcessesPlugin_1", "bos-wf-formplugin", new Object[0])      , ENTRABILLNAMESHOW },
				{ ResManager.loadKDString("流程标识", "WorkflowHistoricalProcessesPlugin_15", "bos-wf-formplugin", new Object[0])     , BUSINESSID },
				{ ResManager.loadKDString("发起人", "WorkflowHistoricalProcessesPlugin_2", "bos-wf-formplugin", new Object[0])      , STARTNAME },
				{ ResManager.loadKDString("单据主题", "WorkflowHistoricalProcessesPlugin_3", "bos-wf-formplugin", new Object[0])      , SUBJECTSHOW },
				{ ResManager.loadKDString("开始时间", "WorkflowHistoricalProcessesPlugin_4", "bos-wf-formplugin", new Object[0])      , CREATEDATE },
				{ ResManager.loadKDString("结束时间", "WorkflowHistoricalProcessesPlugin_5", "bos-wf-formplugin", new Object[0])      , ENDTIME },
				{ ResManager.loadKDString("处理耗时", "WorkflowHistoricalProcessesPlugin_6", "bos-wf-formplugin", new Object[0])      , "handletime" },
				{ ResManager.loadKDString("单据编号/流程/版本/方案名称", "WorkflowHistoricalProcessesPlugin_7", "bos-wf-formplugin", new Object[0])      , "proandversion" }
			};
		}else{
			arrays = new String[][] { { "Id", "id" },
				{ ResManager.loadKDString("单据", "WorkflowHistoricalProcessesPlugin_1", "bos-wf-formplugin", new Object[0])      , ENTRABILLNAMESHOW },
				{ ResManager.loadKDString("流程标识", "WorkflowHistoricalProcessesPlugin_15", "bos-wf-formplugin", new Object[0])     , BUSINESSID },
				{ ResManager.loadKDString("发起人", "WorkflowHistoricalProcessesPlugin_2", "bos-wf-formplugin", new Object[0])      , STARTNAME },
				{ ResManager.loadKDString("单据主题", "WorkflowHistoricalProcessesPlugin_3", "bos-wf-formplugin", new Object[0])      , SUBJECTSHOW },
				{ ResManager.loadKDString("开始时间", "WorkflowHistoricalProcessesPlugin_4", "bos-wf-formplugin", new Object[0])      , CREATEDATE },
				{ ResManager.loadKDString("结束时间", "WorkflowHistoricalProcessesPlugin_5", "bos-wf-formplugin", new Object[0])      , ENDTIME },
				{ ResManager.loadKDString("处理耗时", "WorkflowHistoricalProcessesPlugin_6", "bos-wf-formplugin", new Object[0])      , "handletime" },
				{ ResManager.loadKDString("单据编号/流程/版本/方案名称", "WorkflowHistoricalProcessesPlugin_7", "bos-wf-formplugin", new Object[0])      , "proandversion" },
				{ ResManager.loadKDString("流程类型", "WorkflowHistoricalProcessesPlugin_17", "bos-wf-formplugin", new Object[0])     , PROCESSTYPE }
			};
			fieldWidths.put(PROCESSTYPE, "15%");
		}

		// Widths are percentages keyed by field key; id has no entry, so createListColumn leaves
		// its width unset.
		fieldWidths.put(ENTRABILLNAMESHOW, "10%");
		fieldWidths.put(STARTNAME, "10%");
		fieldWidths.put(SUBJECTSHOW, "35%");
		fieldWidths.put(CREATEDATE, "10%");
		fieldWidths.put(ENDTIME, "10%");
		fieldWidths.put("handletime", "10%");
		fieldWidths.put("proandversion", "15%");
		List<IListColumn> listColumns = args.getListColumns();
		// The entity number cached on the page decides, in createListColumn, whether the bill name
		// column gets the same visibility value as id.
		String entityNumber = getPageCache().get("entityNumber");

		BillList source = (BillList)args.getSource();

		// 优先挂到列表表格控件下，找不到时挂到列表本身
		Container parent = source;
		for(Control control : source.getItems()) {
			if(control instanceof ListGridView) {
				parent = (ListGridView)control;
				break;
			}
		}

		// The parent is found before this check, but when the list already has columns none are
		// built, so columns are created only for an empty list.
		if (!listColumns.isEmpty()) {
			return;
		}

		for (String[] arr : arrays) {
			IListColumn listColumn = createListColumn(entityNumber, arr, "wf_historicalprocesses", fieldWidths);
			listColumn.setBlankFieldCanOrderAndFilter(true);
			listColumn.setParent(parent);
			listColumn.setParentViewKey(parent.getKey());

			// Only the bill, subject, start time, end time, process id, initiator and process type
			// columns allow sorting and filtering. Id, handle time and proandversion do not; the
			// last two have no entry in the SQL maps of buildFilter and getOrderByStr.
			if( ENTRABILLNAMESHOW.equals(arr[1]) ||  SUBJECTSHOW.equals(arr[1]) ||
				CREATEDATE.equals(arr[1])|| ENDTIME.equals(arr[1])||  BUSINESSID.equals(arr[1])||
				STARTNAME.equals(arr[1])||  PROCESSTYPE.equals(arr[1])) {
				listColumn.setColumnOrderAndFilter(true);
			}
			else{
				listColumn.setColumnOrderAndFilter(false);
			}

			// This overrides the visibility value set by createListColumn, so the process id
			// column ends with the value 0, like the id column.
			if(BUSINESSID.equals(arr[1])){//流程标识默认隐藏
				listColumn.setVisible(0);
			}

			listColumns.add(listColumn);
		}
	}

	/**
	 * Builds one column from a caption and field key pair; for example, field key startname gives
	 * key "keystartname" and width "10%". The visibility value is 0 for the id column and, when
	 * entityNumber is not empty, for the bill name column; every other column gets 13. All columns
	 * get sequence 2.
	 */
	public ListColumn createListColumn(String entityNumber, String[] arr,
									   String entity, Map<String, String> fieldWidths) {
		boolean flag = false;
		if (WfUtils.isNotEmpty(entityNumber)) {
			if (ENTRABILLNAMESHOW.equals(arr[1])) {
				flag = true;
			}
		}
		if ("id".equalsIgnoreCase(arr[1])) {
			flag = true;
		}
		ListColumn listColumn = new ListColumn();
		listColumn.setCaption(new LocaleString(arr[0]));
		listColumn.setClassName("className");
		listColumn.setEntityName(entity);
		listColumn.setFieldName(arr[1]);
		listColumn.setKey("key" + arr[1]);
		listColumn.setListFieldKey(arr[1]);
		listColumn.setSeq(2);
		String width = fieldWidths.get(arr[1]);
		if (StringUtils.isNotBlank(width)) {
			listColumn.setWidth(new LocaleString(width));
		}
		listColumn.setVisible(flag ? 0 : 13);
		return listColumn;
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		//注入归档路由信息
		ArchiveFormService.create().injectArchiveRouteInfo(this.getView());
		// Archive routing is injected into the view before any button is handled, including
		// buttons passed on to the parent plugin.
		String key = evt.getItemKey();
		ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
		switch (key) {
			case BTN_HANDLEFAILEDJOB:
				handleFailedJob();
				break;
			case BTN_VIEWBILLRELATION:
				viewBillRelation(rows);
				break;
			case BTN_EXIT:
				exit();
				break;
			case BTNREFRESH:
				refresh();
				break;
			case BAR_OPERATELOG:
				// The operation log opens only with the specific permission on the form id from
				// getBillFormId. The page cache key openFormId is set to wf_hioperationlog before
				// queryAllApprovalRecord is called with the selected rows.
				boolean opLogPerm = PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), getPermissionAppId(), getBillFormId(), "47150e89000000ac");
				if (!opLogPerm) {
					this.getView().showTipNotification(ResManager.loadKDString("您没有“操作日志”的查询权限。","WorkflowTCDataPlugin_31","bos-wf-formplugin",new Object[0]));
					return;
				}
				this.getView().getPageCache().put("openFormId","wf_hioperationlog");
				queryAllApprovalRecord(rows);
				break;
			case BTNBILL:
				showBtnBill(rows, evt);
				break;
			// Keys not handled here fall through to the parent plugin.
			default:
				super.itemClick(evt);
		}
	}

	private void showBtnBill(ListSelectedRowCollection rows, ItemClickEvent evt) {
		// Checks run in order: permission, then no selection, then more than one row; only a
		// single selected row reaches the process type lookup.
		boolean billPerm = PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), getPermissionAppId(), getBillFormId(), "47150e89000000ac");
		if (!billPerm) {
			this.getView().showTipNotification(ResManager.loadKDString("您没有查询的权限。","WorkflowTCDataPlugin_30","bos-wf-formplugin",new Object[0]));
			return;
		}
		if (rows == null || rows.isEmpty()) {
			StandardTips.view(this.getView())
					.notSelectRow();
			return;
		}

		if (rows.size() != 1) {
			StandardTips.view(this.getView())
					.selectMultiRow(rows.size());
			return;
		}


		Long procInstId = (Long) rows.get(0).getPrimaryKeyValue();
		// Business flow instances open their bills here; any other type, including a null one,
		// falls back to the parent plugin's handling of the same click.
		String workFlowType = ViewFlowchartUtil.getWorkFlowType(procInstId);
		if (ProcessType.BizFlow.name().equals(workFlowType)) {
			viewBizflowBills(procInstId, workFlowType);
		} else {
			super.itemClick(evt);
		}
	}

	private void viewBillRelation(ListSelectedRowCollection rows) {
		// Exactly one selected row opens the relation graph for its primary key; otherwise the tip
		// reports the row count, using 0 when rows is null.
		if(null != rows && rows.size() == 1) {
			BizFlowPluginUtil.openBillRelationGraph((Long)rows.get(0).getPrimaryKeyValue(), this.getView());
		} else {
			StandardTips.view(this.getView())
					.selectMultiRow(Optional.ofNullable(rows)
							.map(ArrayList::size)
							.orElseGet(() -> 0));
		}
	}

	/**
	 * 退出
	 */
	private void exit() {
		this.getView().close();
	}
	/**
	 * 刷新
	 */
	private void refresh() {
		// Selection is cleared before refreshing, so rows selected earlier are not kept once the
		// data reloads.
		IListView view = (IListView) this.getView();
		view.clearSelection();
		view.refresh();
	}

	/**
	 * 打开异常作业单据
	 */
	private void handleFailedJob() {
		// Opens the failed job list in a main page tab, but only when the user has the specific
		// permission on the form id from getBillFormId.
		boolean hasPermission = PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), getPermissionAppId(), getBillFormId(), "47150e89000000ac");
		if (!hasPermission) {
			this.getView().showTipNotification(ResManager.loadKDString("您没有“云之家异常待办”的“查询”权限。", "WorkflowHistoricalProcessesPlugin_16", "bos-wf-formplugin", new Object[0]));
			return;
		}
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("wf_failedjob");
		parameter.setFormId("bos_list");
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		this.getView().showForm(parameter);
	}

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		// The provider receives the entity number from the page cache, which may be absent, and
		// the view it reports engine errors to.
		args.setListDataProvider(new HistoryListDataProvider(getPageCache().get("entityNumber"), this.getView()));
	}

	/**
	 * Supplies list rows from the history service in place of the default query; each page fetch
	 * also recounts the rows and stores both count and page in queryResult.
	 */
	class HistoryListDataProvider extends ListDataProvider {
		// 结果集数据
		private QueryResult queryResult = new QueryResult();
		private String entityNumber;
		private IFormView view;

		public QueryResult getQueryResult() {
			return queryResult;
		}

		public void setQueryResult(QueryResult queryResult) {
			this.queryResult = queryResult;
		}

		public HistoryListDataProvider(String entityNumber, IFormView view) {
			this.entityNumber = entityNumber;
			this.view = view;
		}


		@Override
		public DynamicObjectCollection getData(int start, int limit) {
			// Archive routing is injected into this provider's query builder before the order and
			// filters are built.
			ArchiveFormService.create().injectArchiveRouteInfo(this.view, this.getQueryBuilder());
			DynamicObjectCollection data = null;
			// The list's order expression is rewritten to SQL columns; for example, "createdate
			// desc" becomes " a.fcreatedate desc".
			String orderBy = getOrderByExpr();
			orderBy = getOrderByStr(orderBy);

			String filterSql = "";
			List<Object> params = new ArrayList<>();
			Map<String, List<Object>> filterSqlAndParams = buildFilter(this.getQFilters());

			// Only the first map entry is read, its key being the SQL text and its value the
			// parameters. With no filters, an empty SQL string and no parameters are passed on.
			if (!filterSqlAndParams.isEmpty()) {
				Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
				filterSql = entry.getKey();
				params = entry.getValue();
			}
			// The total is counted with the same filters before the page is fetched, so the count
			// is set even when the page query falls back below.
			queryResult.setDataCount(getDataCount(filterSqlAndParams));

			try {
				boolean isFormAuditFlow = isFromAuditFlow();
				data = getHistoryService().getHistoricalProcessesData(start, limit, this.entityNumber, filterSql,
						params, orderBy, isFormAuditFlow);
			} catch (KDException ex) {
				//只处理未配置工作流引擎的异常，其余异常继续抛出
				if (!WFErrorCode.workflowEngineNotConfiguration().equals(ex.getErrorCode())) {
					throw ex;
				}


				// When no workflow engine is configured, an empty result with the usual column
				// shape is built instead. The query selects the same kinds of columns from
				// t_wf_hiprocinst left-joined to t_wf_hiprocinst_l, and where 1!=1 makes it return
				// no rows.
				String hour = ResManager.loadKDString("小时", "WorkflowHistoricalProcessesPlugin_8", "bos-wf-formplugin", new Object[0]);

				// 查询空结果集，仅保留列结构
				String masterTableAlias = "a";
				String multiLangTableAlias = "b";
				String entityNumber = "wf_hiprocinst";

				String entraBillNameSQL = WfMultiLangUtils.getGeneralLangSQL(entityNumber, masterTableAlias,
						multiLangTableAlias, "fentrabillname", "fentrabillname", "entrabillname");
				String startNameSQL = WfMultiLangUtils.getGeneralLangSQL(entityNumber, masterTableAlias,
						multiLangTableAlias, "fstartname", "fstartname", "startname");
				String subjectSQL = WfMultiLangUtils.getGeneralLangSQL(entityNumber, masterTableAlias,
						multiLangTableAlias, "fsubject", "fsubject", "subject");
				String nameSQL = WfMultiLangUtils.getGeneralLangSQL(entityNumber, masterTableAlias,
						multiLangTableAlias, "fname", "fname", "name");

				// String.format only fills the %s inside the concat with the localized hour label.
				String sql = String.format("select a.fid,"
						+ entraBillNameSQL + ","
						+ startNameSQL + ","
						+ subjectSQL + ","
						+ "a.fcreatedate,a.fendtime,concat((datediff(a.fcreatedate,a.fendtime))/3600, '%s'),"
						+ nameSQL
						+ " from t_wf_hiprocinst a left join t_wf_hiprocinst_l b on a.fid = b.fid where 1!=1", hour);
				// The data set is closed by try-with-resources once converted, and the engine's
				// error message is then shown to the user.
				try (DataSet ds = DB.queryDataSet("WfTaskCenter.t_wf_hiprocinst.queryGridData.nodata",
						DBRoute.workflow, sql);) {
					data = ORM.create().toPlainDynamicObjectCollection(ds, start, limit);
				}
				getView().showMessage(ex.getMessage());
			}
			// The page, or the empty fallback collection, is both stored in queryResult and
			// returned.
			queryResult.setCollection(data);
			return data;
		}

		@Override
		public int getRealCount() {
			// Counts without fetching rows, using the same routing and filter building as getData.
			ArchiveFormService.create().injectArchiveRouteInfo(this.view, this.getQueryBuilder());
			Map<String, List<Object>> filterSqlAndParams = buildFilter(this.getQFilters());
			return getDataCount(filterSqlAndParams);
		}

		/**
		 * Returns the service count narrowed to int. When the engine is missing, it shows the
		 * message and returns 0, while other KDExceptions propagate.
		 */
		private int getDataCount(Map<String, List<Object>> filterSqlAndParams) {
			int dataCount = 0;
			String filterSql = "";
			List<Object> params = new ArrayList<>();
			if (!filterSqlAndParams.isEmpty()) {
				Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
				filterSql = entry.getKey();
				params = entry.getValue();
			}
			try {
				boolean isFormAuditFlow = isFromAuditFlow();
				dataCount = (int) getHistoryService().getHistoricalProcessesDataCount(entityNumber, filterSql, params, isFormAuditFlow);
			} catch (KDException ex) {
				//只处理未配置工作流引擎的异常，其余异常继续抛出
				if (!WFErrorCode.workflowEngineNotConfiguration().equals(ex.getErrorCode())) {
					throw ex;
				}

				getView().showMessage(ex.getMessage());
			}
			return dataCount;
		}
	}

	/**
	 * Returns a new list built by passing the filters to wrapNestQFilter from last to first; an
	 * empty input gives a new empty list.
	 */
	@Override
	protected List<QFilter> wrapParallelQFilter(List<QFilter> filters) {
		if (CollectionUtil.isEmpty(filters)) {
			return new ArrayList<QFilter>();
		}
		List<QFilter> splitFilter = new ArrayList<QFilter>(filters.size());
		int size = filters.size();

		for (int i = size - 1; i >= 0; i--) {
			wrapNestQFilter(splitFilter, filters.get(i));
		}
		return splitFilter;
	}

	/**
	 * Returns false only when the list was opened with bill form id bpm_historicalprocess; any
	 * other form id, or a show parameter that is not a list parameter, counts as the audit flow.
	 */
	private boolean isFromAuditFlow() {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		if(parameter instanceof ListShowParameter) {
			return !"bpm_historicalprocess".equals(((ListShowParameter)parameter).getBillFormId());
		}
		return true;
	}

	@Override
	public Map<String, List<Object>> buildFilter(List<QFilter> filters) {
		// With no filters an empty map is returned, which getData and getDataCount treat as empty
		// SQL with no parameters.
		if (filters.isEmpty()) {
			return Collections.emptyMap();
		}
		// 处理filters 过滤字段
		Map<String, String> formFieldMapSQLFiled = new HashMap<String, String>(32);
		formFieldMapSQLFiled.put("id", "a.fid");
		formFieldMapSQLFiled.put("createdate", "a.fcreatedate");
		formFieldMapSQLFiled.put("entitynumber", "a.fentitynumber");
		formFieldMapSQLFiled.put(ENTRABILLNAMESHOW, "b.fentrabillname");
		formFieldMapSQLFiled.put("entrabillname", "b.fentrabillname");
		formFieldMapSQLFiled.put(SUBJECTSHOW, "b.fsubject");
		formFieldMapSQLFiled.put("subject", "b.fsubject");
		formFieldMapSQLFiled.put(ENDTIME, "a.fendtime");
		formFieldMapSQLFiled.put("businesskey", "a.fbusinesskey");
		formFieldMapSQLFiled.put("name", "b.fname");
		formFieldMapSQLFiled.put(BUSINESSID, "a.fbusinessid");
		formFieldMapSQLFiled.put("mainorgid", "a.fmainorgid");
		// The initiator filters on the formatted user name column when the display setting is on,
		// and on the plain start name otherwise.
		if(WfConfigurationUtil.isDisplaySetting()) {
			formFieldMapSQLFiled.put(STARTNAME, "b.fstarusernameformat");
		}else {
			formFieldMapSQLFiled.put(STARTNAME, "b.fstartname");
		}
		// Process type is mapped only outside the audit flow, matching the column list built in
		// beforeCreateListColumns.
		if(!isFromAuditFlow()) {
			formFieldMapSQLFiled.put(PROCESSTYPE, "a.fprocesstype");
		}
		//所属组织
		formFieldMapSQLFiled.put("orgunit", "a.fmainorgid");
		//所属应用
		formFieldMapSQLFiled.put("bizapp", "a.fbizapp");
		formFieldMapSQLFiled.put("orgunit.id", "a.fmainorgid");

		Map<String, List<Object>> filterSqlAndParams = getFilterSql(filters, formFieldMapSQLFiled);
		return filterSqlAndParams;
	}

	@Override
	public String getOrderByStr(String orderBy) {
		// An empty order expression is returned unchanged.
		if (WfUtils.isEmpty(orderBy)) {
			return orderBy;
		}
		// 列表字段与排序SQL字段的映射
		Map<String, String> formFieldMapSQLFiled = new HashMap<String, String>();
		formFieldMapSQLFiled.put("id", "a.fid");
		formFieldMapSQLFiled.put("createdate", "a.fcreatedate");
		formFieldMapSQLFiled.put("entitynumber", "a.fentitynumber");
		formFieldMapSQLFiled.put(ENTRABILLNAMESHOW, "b.fentrabillname");
		formFieldMapSQLFiled.put("entrabillname", "b.fentrabillname");
		formFieldMapSQLFiled.put(SUBJECTSHOW, "b.fsubject");
		formFieldMapSQLFiled.put("subject", "b.fsubject");
		formFieldMapSQLFiled.put(ENDTIME, "a.fendtime");
		formFieldMapSQLFiled.put(BUSINESSID, "a.fbusinessid");
		formFieldMapSQLFiled.put(STARTNAME, "a.fstartname");

		if(!isFromAuditFlow()) {
			formFieldMapSQLFiled.put(PROCESSTYPE, "a.fprocesstype");
		}

		// Each comma-separated part must be a field and a direction separated by one space; other
		// parts are dropped. For example, "createdate desc,subjectshow asc" builds " a.fcreatedate
		// desc,b.fsubject asc,", and the trailing comma is cut, leaving a leading space. If no
		// part qualifies, the single space is cut and an empty string is returned.
		String[] sqlFiledArray = orderBy.split(",");
		String result = "";//排序字段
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
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// Selection is read up front, but only the export path uses it; other operations pass
		// through without checks.
		ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();

		boolean hasPermission = false;
		// Export needs the specific export permission on the form id from getBillFormId and at
		// least one selected row; either failure cancels the operation and shows a tip.
		if (args.getSource() instanceof ExportList) {
			hasPermission = PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), getPermissionAppId(), getBillFormId(), "4730fc9f000004ae");
			if (!hasPermission) {
				args.setCancel(true);
				this.getView().showTipNotification(ResManager.loadKDString("您没有流程的“导出”权限。","WorkflowTCDataPlugin_39","bos-wf-formplugin",new Object[0]));
				return;
			}
			if (rows == null || rows.size() == 0) {
				this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "WorkflowHistoricalProcessesPlugin_13", "bos-wf-formplugin", new Object[0]));
				args.setCancel(true);
				return;
			}
		}
	}

	/**
	 * Any custom bill form id other than bpm_historicalprocess, including none, resolves to
	 * wf_historicalprocesses, so permission checks use one of two form ids.
	 */
	private String getBillFormId() {
		String billFormId = (String) this.getView().getFormShowParameter().getCustomParam(BILLFORMID);
		return "bpm_historicalprocess".equals(billFormId) ? "bpm_historicalprocess" : "wf_historicalprocesses";
	}

}
