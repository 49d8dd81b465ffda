/*
 * Serves the workflow task-center list of tasks the current user has already handled, in one of
 * four modes picked from page-cache keys: "folderId" for a custom folder, "transfer" for
 * transferred tasks, "delegate" for delegated tasks, or, with none set, the plain handled list
 * narrowed by "entityNumber". The same keys drive column building, cell formatting, filter
 * captions, the choice of data provider and the query type passed to buildFilter, so one page must
 * keep them fixed while the list lives. Each provider asks the shared TaskService for a page of
 * rows and for a total count. Row clicks switch toolbar buttons on or off, and withdraw runs a
 * chain of checks before asking the engine to take a handled task back. The precedence between
 * keys differs by step: the provider picks folder first, while buildFilter picks transfer, then
 * delegate, then folder.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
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
import kd.bos.list.ListGridView;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.WorkflowFormService;
import kd.bos.workflow.engine.impl.cmd.task.dataquery.params.ProcessDataEntityQueryParams;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.form.operate.ViewFlowchart;
import kd.bos.workflow.message.service.DynamicFieldsService;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.service.separatestorage.SeparateStorageFormService;
import kd.bos.workflow.task.service.TaskModelService;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.WorkflowTCDataPluginUtil;

/**
 * List plugin for handled tasks; the inner providers reach back into it through
 * WorkflowTCHandledPlugin.this for the task service, filter building and order conversion.
 */
public class WorkflowTCHandledPlugin extends WorkflowTCDataPlugin {

	/**
	 * Field keys of the columns that get ordering and filtering turned on in
	 * beforeCreateListColumns.
	 */
	private static final String ENDTIME = "endtime";
	private static final String CREATEDATE = "createdate";
	private static final String SENDERNAME = "sendername";
	private static final String HANDLESTATE = "handlestate";
	private static final String SUBJECT = "subject";
	private static final String STARTNAME = "startname";
	private static final String ENTITYNAME = "entityname";
	private static final String BILLNO = "billno";
	private static final String PRESENTASSIGNEE = "presentassignee";

	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		// These keys are read from the page cache, so they must already be set when the list
		// columns are built.
		String entityNumber = getPageCache().get("entityNumber");
		String delegate = getPageCache().get("delegate");
		String transfer = getPageCache().get("transfer");
		String folderId = getPageCache().get("folderId");

		// A null type asks for the plain handled column set; transfer wins when both transfer and
		// delegate are present.
		String type = null;
		if (StringUtils.isNotEmpty(transfer)) {
			type = "transfer";
		} else if (!WfUtils.isEmpty(delegate)) {
			type = "delegate";
		}
		// Each entry is a caption and field-key pair, with the key in slot 1 (compare the
		// process-name entry added below).
		List<String[]> arrays = DynamicFieldsService.create().getHandleTaskListFislds(type);

		// The source-name column stays only when outer task models exist and the entity number is
		// null or starts with "3&" or "4&"; in every other case it is dropped.
		if(TaskModelService.create().isExistOuterTaskModelDefinition()) {
			if (null != entityNumber && !entityNumber.startsWith("3&") && !entityNumber.startsWith("4&")) {
				arrays.removeIf((item) -> "sourcename".equalsIgnoreCase(item[1]));
			}
		}else{
			arrays.removeIf((item) -> "sourcename".equalsIgnoreCase(item[1]));
		}
		// Only the plain handled list gets the dynamic business columns and the optional
		// process-name column.
		if (StringUtils.isBlank(transfer) && StringUtils.isBlank(delegate) && StringUtils.isBlank(folderId)) {
			List<String[]> dynamicArrays = getDynamicListColumnsArray(entityNumber, getEntityName());
			// The dynamic columns go in at position 5, so the base list must hold at least five
			// entries or addAll throws IndexOutOfBoundsException.
			arrays.addAll(5, dynamicArrays);

			if (WfConfigurationUtil.isMsgCenterShowProcName()) {
				// Appended last, after the dynamic columns.
				arrays.add(new String[] { ResManager.loadKDString("流程名称", "WorkflowTCToHandlePlugin_58",
						"bos-wf-formplugin", new Object[0]), "procdefname" });
			}
		}

		// Stays empty here and is handed to createListColumn for every column.
		Map<String, String> fieldWidths = new HashMap<String, String>();
		List<IListColumn> listColumns = args.getListColumns();

		// New columns are parented to the first ListGridView child of the source container; if
		// there is none they fall back to the source container itself.
		Container parent = (Container) args.getSource();
		for (Control control : parent.getItems()) {
			if (control instanceof ListGridView) {
				parent = (Container) control;
				break;
			}
		}

		// When the event already carries columns they are kept as they are and none of the
		// computed columns are added.
		if (!listColumns.isEmpty()) {
			return;
		}

		for (String[] arr : arrays) {
			// Every column is described against the wf_hitaskinst entity, whatever entity
			// getEntityName picked for the dynamic columns.
			IListColumn listColumn = createListColumn(arr, "wf_hitaskinst", fieldWidths, entityNumber);

			listColumn.setBlankFieldCanOrderAndFilter(true);
			listColumn.setParent(parent);
			listColumn.setParentViewKey(parent.getKey());

			// Only the subject column is a hyperlink; clicks on it reach billListHyperLinkClick.
			if (SUBJECT.equals(arr[1])) {
				listColumn.setHyperlink(true);
			}
			// Ordering and filtering are on for the listed keys and for any key containing "biz_";
			// for example "biz_amount" gets them and "procdefname" does not.
			if (STARTNAME.equals(arr[1]) || ENTITYNAME.equals(arr[1]) || SUBJECT.equals(arr[1])
					|| "name".equals(arr[1]) || BILLNO.equals(arr[1]) || CREATEDATE.equals(arr[1])
					|| ENDTIME.equals(arr[1]) || HANDLESTATE.equals(arr[1]) || SENDERNAME.equals(arr[1]) || PRESENTASSIGNEE.equals(arr[1]) || arr[1].contains("biz_")|| "sourcename".equals(arr[1])) {
				listColumn.setColumnOrderAndFilter(true);
			} else {
				listColumn.setColumnOrderAndFilter(false);
			}
			listColumns.add(listColumn);
		}
	}

	@Override
	public void packageData(PackageDataEvent e) {
		// Only the plain handled list reformats cells; in the transfer, delegate and folder modes
		// super.packageData is not called at all.
		if (StringUtils.isBlank(getPageCache().get("delegate"))
				&& StringUtils.isBlank(getPageCache().get("transfer"))
				&& StringUtils.isBlank(getPageCache().get("folderId"))) {

			DynamicObject rowData = e.getRowData();
			ColumnDesc source = (ColumnDesc) e.getSource();

			IDataEntityProperty srcFieldProp = source.getSrcFieldProp();
			String key = source.getKey();
			// Decimal and date-time dynamic columns show a value the query already formatted: for
			// key "biz_amount" slot 0 of the format array is replaced with the row's
			// "biz_amount_format" field. The format value must be an Object array for the cast to
			// hold.
			if (source.getKey().contains("biz_") && (srcFieldProp instanceof DecimalProp || srcFieldProp instanceof DateTimeProp)) {
				Object[] arr = (Object[]) e.getFormatValue();

				arr[0] = rowData.get(key + "_format");
				e.setFormatValue(arr);

			}
			super.packageData(e);
		}
	}

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		// Captions are changed after the base class has set up the filter columns.
		super.filterContainerInit(args);

		String transfer = getPageCache().get("transfer");
		// In transfer mode the createdate filter is shown with the transfer-time caption in both
		// the scheme and common filter panels.
		if (StringUtils.isNotEmpty(transfer)) {

			// When no createdate column exists, orElseGet supplies a new FilterColumn that is not
			// in the list, so the caption change has no visible effect.
			FilterColumn schemeFilter = args.getSchemeFilterColumns().stream()
					.filter(item -> "createdate".equals(item.getFieldName())).findFirst()
					.orElseGet(() -> new FilterColumn());
			LocaleString localeString = ResManager.getLocaleString("转交时间", "WorkflowTCToHandlePlugin_26",
					"bos-wf-formplugin");
			schemeFilter.setCaption(localeString);

			FilterColumn commonFilter = args.getCommonFilterColumns().stream()
					.filter(item -> "createdate".equals(item.getFieldName())).findFirst()
					.orElseGet(() -> new FilterColumn());
			commonFilter.setCaption(localeString);

		}

		String delegate = getPageCache().get("delegate");
		// Delegate mode renames createdate to the delegation-time caption and handlestate to a
		// status caption; it runs after the transfer block, so with both keys set its createdate
		// caption is the one that remains.
		if (StringUtils.isNotEmpty(delegate)) {

			FilterColumn schemeFilter = args.getSchemeFilterColumns().stream()
					.filter(item -> "createdate".equals(item.getFieldName())).findFirst()
					.orElseGet(() -> new FilterColumn());
			LocaleString localeString = ResManager.getLocaleString("委托时间", "WorkflowTCToHandlePlugin_16",
					"bos-wf-formplugin");
			schemeFilter.setCaption(localeString);

			FilterColumn commonFilter = args.getCommonFilterColumns().stream()
					.filter(item -> "createdate".equals(item.getFieldName())).findFirst()
					.orElseGet(() -> new FilterColumn());
			commonFilter.setCaption(localeString);

			FilterColumn stateSchemeFilter = args.getSchemeFilterColumns().stream()
					.filter(item -> "handlestate".equals(item.getFieldName())).findFirst()
					.orElseGet(() -> new FilterColumn());
			LocaleString stateLocaleString = ResManager.getLocaleString("状态",
					"WorkflowTaskInTransitsListPlugin_4", "bos-wf-formplugin");
			stateSchemeFilter.setCaption(stateLocaleString);

			FilterColumn stateFilter = args.getCommonFilterColumns().stream()
					.filter(item -> "handlestate".equals(item.getFieldName())).findFirst()
					.orElseGet(() -> new FilterColumn());
			stateFilter.setCaption(stateLocaleString);
		}
	}

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		super.beforeCreateListDataProvider(args);
		String userId = RequestContext.get().getUserId();
		String folderIdstr = getPageCache().get("folderId");
		String transfer = this.getPageCache().get("transfer");
		String delegate = getPageCache().get("delegate");
		IFormView view = getView();
		// Provider choice: folder first, then transfer, then delegate, otherwise the plain handled
		// provider for the cached entity number.
		if (WfUtils.isNotEmpty(folderIdstr)) {
			// A folderId that is not a number throws NumberFormatException here.
			long folderId = Long.parseLong(folderIdstr);
			args.setListDataProvider(new CustomListDataProviderImpl(folderId, view));
		} else if (WfUtils.isNotEmpty(transfer)) {
			args.setListDataProvider(new TransferListDataProviderImpl(userId, view));
		} else if (WfUtils.isNotEmpty(delegate)) {
			args.setListDataProvider(new DelegateListDataProviderImpl(userId, view));
		}
		else {
			args.setListDataProvider(new HandledListDataProvider(userId, getPageCache().get("entityNumber"), view));			
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// Export is cancelled when getSelectedRows returns null.
		if (args.getSource() instanceof ExportList && getSelectedRows() == null) {
			args.setCancel(true);
		}
		if (args.getSource() instanceof ViewFlowchart) {
			// The flowchart opens only if the selected rows pass the relation-or-starter check;
			// the cancel flag is the negation of that result.
			ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();
			args.setCancel(!TCCheckPermUtil.checkTaskRelationOrProcessStarter(rows, getView(),
					"handled"));
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String key = evt.getItemKey();
		// Read once, before the switch, and used by the permission checks of the circulate-log,
		// circulation and withdraw items.
		ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();
		switch (key) {
		case "btnrefresh":
			this.refreshData();
			break;
		case "btnbill":
			this.showBill("handled");
			break;
		case "circulated":
			circulated("handled");
			break;
		case "circulatelog":
			// Circulation log and circulation page open only when the user is related to the
			// selected tasks.
			if (TCCheckPermUtil.checkTaskRelation(rows, getView())) {
				this.showCirculateLog();
			}
			break;
		case "btncirculated":
			if (TCCheckPermUtil.checkTaskRelation(rows, getView())) {
				this.showCirculationPage();
			}
			break;
		case "viewComments":
			this.viewComments("handled");
			break;
		case "btnwithdraw":
			// Withdraw runs only when checkTaskAssignee accepts the selected rows.
			if (TCCheckPermUtil.checkTaskAssignee(rows, getView())) {
				this.withdraw();
			}
			break;
		case "batchprint":
			ListSelectedRowCollection selectedRows = getSelectedRows();
			// Batch print does nothing when nothing is selected; this return leaves itemClick
			// directly rather than breaking out of the switch.
			if (selectedRows == null || selectedRows.size() <= 0) {
				return;
			}
			this.batchPrint();
			break;
		default:
			break;
		}
	}

	/**
	 * Withdraws the first selected handled task only. A non-empty success message triggers a
	 * three-second notice and a refresh; each refusal shows a tip and returns.
	 */
	public void withdraw() {
		ListSelectedRowCollection rows = getSelectedRow();
		if (rows != null) {
			// The row's primary key is the wf_hitaskinst id, cast to Long.
			Long historicTaskId = (Long) rows.get(0).getPrimaryKeyValue();
			DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(historicTaskId, "wf_hitaskinst");
			// Tasks whose category is "BillTask" are refused before any other check.
			if (dynamicObject != null && "BillTask".equals(dynamicObject.get("category"))) {
				getView().showTipNotification(ResManager.loadKDString("撤回失败，单据BOTP任务不支持撤回。", "WorkflowTCHandledPlugin_15",
						"bos-wf-formplugin", new Object[0]));
				return;
			}

			String successMsg;
			// Coordination records for this task and the current user take the longer branch
			// below; all other tasks go straight to showWithdrawFunc.
			boolean isCoordianteRecored = CoordinateRecordUtil.isCoordinateRecord(historicTaskId,
					RequestContext.get().getUserId());
			if (isCoordianteRecored) {

				// The task id is looked up in wf_task; when it is absent, only a recorded
				// participant may withdraw, through the normal withdraw function, and everyone
				// else is told the task was already handled.
				boolean exist = QueryServiceHelper.exists("wf_task", historicTaskId);

				if (!exist) {
					if (CoordinateRecordUtil.isHiparticipant(historicTaskId, RequestContext.get().getUserId(),
							"participant")) {
						String successMsg1 = ApprovalPluginUtil.showWithdrawFunc("handled",
								historicTaskId, null, getView());
						if (WfUtils.isNotEmpty(successMsg1)) {
							getView().showSuccessNotification(successMsg1, 3000);
							this.refreshData();
						}
						return;
					}
					getView().showTipNotification(ResManager.loadKDString("任务已被处理，不能撤回。",
							"WorkflowTCHandledPlugin_10", "bos-wf-formplugin", new Object[0]));
					return;
				}
				// A coordination record that still exists means the coordination is unfinished, so
				// withdrawing is refused with the configured coordination name filled into both
				// placeholders.
				exist = CoordinateRecordUtil.coordinateRecoredIsExist(historicTaskId);
				if (exist) {
					getView().showTipNotification(String.format(ResManager.loadKDString(
							"还有未完成的%1$s任务，无需撤回，%2$s完成后直接覆盖。", "WorkflowTCHandledPlugin_11",
							"bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getCoordinateName(),
							WfConfigurationUtil.getCoordinateName()));
					return;
				}
				// The remaining checks run in order and each stops at its first hit: already a
				// participant, task transferred by this user, then not a historic coordinate
				// participant.
				boolean isParticipant = CoordinateRecordUtil.isParticipant(historicTaskId,
						RequestContext.get().getUserId(), "participant");
				if (isParticipant) {
					getView().showTipNotification(String.format(
							ResManager.loadKDString("您已经是任务的审批人，%s任务不能撤回。", "WorkflowTCHandledPlugin_12",
									"bos-wf-formplugin", new Object[0]),
							WfConfigurationUtil.getCoordinateName()));
					return;
				}
				Boolean isTransfered = CoordinateRecordUtil.isTransfered(historicTaskId,
						RequestContext.get().getUserId());
				if (isTransfered) {
					getView().showTipNotification(String.format(
							ResManager.loadKDString("“%2$s”任务不能撤回，您已经将任务“%1$s”给其他人。",
									"WorkflowTCHandledPlugin_13", "bos-wf-formplugin", new Object[0]),
							WfConfigurationUtil.getCoordinateName(), WfConfigurationUtil.getCoordinateName()));
					return;
				}
				boolean isHiparticipant = CoordinateRecordUtil.isHiparticipant(historicTaskId,
						RequestContext.get().getUserId(), "coordinate");
				if (!isHiparticipant) {
					getView().showTipNotification(String.format(
							ResManager.loadKDString("任务已在%2$s后发生过%1$s并且被撤回转交，因此您不能再撤回%2$s任务。",
									"WorkflowTCHandledPlugin_14", "bos-wf-formplugin", new Object[0]),
							WfConfigurationUtil.getTransferName(), WfConfigurationUtil.getCoordinateName()));
					return;
				}

				// Every check passed, so the engine performs the coordination withdraw and returns
				// the message to show.
				WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
				successMsg = wfService.getTaskService().taskCoordinateWithdraw(historicTaskId);
			} else {
				successMsg = ApprovalPluginUtil.showWithdrawFunc("handled", historicTaskId, null,
						getView());
			}
			if (WfUtils.isNotEmpty(successMsg)) {
				getView().showSuccessNotification(successMsg, 3000);
				this.refreshData();
			}
		}
	}

	/**
	 * Provider for a custom folder: it queries the folder's handled tasks by folderId with the
	 * filter SQL built for "foldHandled".
	 */
	class CustomListDataProviderImpl extends ListDataProvider {

		/**
		 * Rebuilt on every getData call and exposed through the getter and setter.
		 */
		private QueryResult queryResult = null;
		private long folderId;
		private IFormView view;

		public CustomListDataProviderImpl(long folderId, IFormView view) {
			this.folderId = folderId;
			this.view = view;
		}

		public QueryResult getQueryResult() {
			return queryResult;
		}

		public void setQueryResult(QueryResult queryResult) {
			this.queryResult = queryResult;
		}

		@Override
		public DynamicObjectCollection getData(int start, int limit) {
			// The archive route is injected into this provider's query builder before each query,
			// in both getData and getRealCount.
			ArchiveFormService.create().injectArchiveRouteInfo(view, this.getQueryBuilder());
			String orderBy = this.getOrderByExpr();
			orderBy = WorkflowTCHandledPlugin.this.getOrderByStr(orderBy);
			queryResult = new QueryResult();
			TaskService service = WorkflowTCHandledPlugin.this.getTaskService();
			// buildFilter returns a map whose first entry is the filter SQL and its parameters; an
			// empty map means no extra filter, so the SQL stays "" and the parameter list stays
			// empty.
			Map<String, List<Object>> filterSqlAndParams = WorkflowTCHandledPlugin.this
					.buildFilter(this.getQFilters());
			String filterSql = "";
			List<Object> params = new ArrayList<Object>();
			if (!filterSqlAndParams.isEmpty()) {
				Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
				filterSql = entry.getKey();
				params = entry.getValue();
			}
			DynamicObjectCollection c = service.getTaskCenterCustomData(start, limit, folderId,
					"handled", filterSql, params, orderBy);
			WorkflowTCHandledPlugin.this.putNoCodeFlowPksMapInPageCache(view, c, "handled");
			// Primary keys are set on the rows before the collection is stored in the query
			// result.
			WorkflowTCDataPluginUtil.setPrimaryKey(c);
			queryResult.setCollection(c);
			return c;
		}

		@Override
		public int getRealCount() {
			// 横向切换archive路由
			ArchiveFormService.create().injectArchiveRouteInfo(view, this.getQueryBuilder());
			Map<String, List<Object>> filterSqlAndParams = WorkflowTCHandledPlugin.this
					.buildFilter(this.getQFilters(), true);
			String filterSql = "";
			List<Object> params = new ArrayList<Object>();
			if (!filterSqlAndParams.isEmpty()) {
				Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
				filterSql = entry.getKey();
				params = entry.getValue();
			}
			TaskService service = WorkflowTCHandledPlugin.this.getTaskService();
			// The service count is cast to int.
			return (int) service.getTaskCenterCustomCount(folderId, "handled", filterSql,
					params);
		}
	}

	/**
	 * Provider for the plain handled list, narrowed by the entity number taken from the page cache
	 * when the provider was created.
	 */
	class HandledListDataProvider extends ListDataProvider {

		private QueryResult queryResult = null;
		private String userId;
		private String entityNumber;
		private IFormView view;

		public QueryResult getQueryResult() {
			return queryResult;
		}

		public void setQueryResult(QueryResult queryResult) {
			this.queryResult = queryResult;
		}

		public HandledListDataProvider(String userId, String entityNumber, IFormView view) {
			this.userId = userId;
			this.entityNumber = entityNumber;
			this.view = view;
		}

		@Override
		public DynamicObjectCollection getData(int start, int limit) {
			ArchiveFormService.create().injectArchiveRouteInfo(view, this.getQueryBuilder());
			String orderBy = this.getOrderByExpr();
			TaskService taskService = WorkflowTCHandledPlugin.this.getTaskService();
			DynamicObjectCollection data = null;
			// Legacy path: it runs when new-SQL querying is off or the hi-task to hi-comment
			// update is not complete. It converts the order expression and QFilters into SQL. The
			// other path passes the raw QFilters and order expression in
			// ProcessDataEntityQueryParams with end type "pc".
			if (WfConfigurationUtil.isNotQueryByNewSql() || !WfConfigurationUtil.isUpdateHiTaskToHiCommentComplete()) {
				orderBy = WorkflowTCHandledPlugin.this.getOrderByStr(orderBy);
				Map<String, List<Object>> filterSqlAndParams = WorkflowTCHandledPlugin.this
						.buildFilter(this.getQFilters());
				String filterSql = "";
				List<Object> params = new ArrayList<Object>();
				if (!filterSqlAndParams.isEmpty()) {
					Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
					filterSql = entry.getKey();
					params = entry.getValue();
				}
				// The fourth argument is passed as null.
				data = taskService.getTaskCenterData(start, limit, userId, null, entityNumber,
						"handled", filterSql, params, orderBy);
			} else {
				ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(
						Long.valueOf(Long.parseLong(userId)), start, limit, "handled", orderBy)
								.setEndType("pc").setqFilters(getQFilters()).setBillType(entityNumber);
				data = taskService.getTaskCenterDatas(processDataEntityQueryParams, "old");
			}
			WorkflowTCHandledPlugin.this.putNoCodeFlowPksMapInPageCache(view, data, "handled");
			queryResult = new QueryResult();
			WorkflowTCDataPluginUtil.setPrimaryKey(data);
			queryResult.setCollection(data);
			// Summary results are computed from the page just fetched and kept with it.
			queryResult.setSummaryResults(WorkflowTCHandledPlugin.this.getListSummaryResults(this, data));
			return data;
		}

		@Override
		public List<SummaryResult> getSummaryResults() {
			return super.getSummaryResults();
		}

		@Override
		public int getRealCount() {
			ArchiveFormService.create().injectArchiveRouteInfo(view, this.getQueryBuilder());
			TaskService taskService = WorkflowTCHandledPlugin.this.getTaskService();
			// Uses the same condition as getData, so the count and the rows come from the same
			// query path; the two conditions must be changed together.
			if (WfConfigurationUtil.isNotQueryByNewSql() || !WfConfigurationUtil.isUpdateHiTaskToHiCommentComplete()) {
				Map<String, List<Object>> filterSqlAndParams = WorkflowTCHandledPlugin.this
						.buildFilter(this.getQFilters(), true);
				String filterSql = "";
				List<Object> params = new ArrayList<Object>();
				if (!filterSqlAndParams.isEmpty()) {
					Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
					filterSql = entry.getKey();
					params = entry.getValue();
				}

				return (int) taskService.getTaskCenterUnionDataCount(userId, "handled",
						entityNumber, filterSql, params);
			} else {
				ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(
						"handled", Long.valueOf(Long.parseLong(userId)))
								.setqFilters(getQFilters()).setEndType("pc").setBillType(entityNumber);
				return (int) taskService.getTaskCenterDataCount(processDataEntityQueryParams,
						"old");
			}
		}
	}

	/**
	 * Provider for handled tasks the user transferred; uid is the current user id.
	 */
	class TransferListDataProviderImpl extends ListDataProvider {

		private QueryResult queryResult = null;
		private String uid;
		private IFormView view;

		public TransferListDataProviderImpl(String uid, IFormView view) {
			this.uid = uid;
			this.view = view;
		}

		public QueryResult getQueryResult() {
			return queryResult;
		}

		public void setQueryResult(QueryResult queryResult) {
			this.queryResult = queryResult;
		}

		@Override
		public DynamicObjectCollection getData(int start, int limit) {
			ArchiveFormService.create().injectArchiveRouteInfo(view, this.getQueryBuilder());
			String orderBy = this.getOrderByExpr();
			queryResult = new QueryResult();
			TaskService service = WorkflowTCHandledPlugin.this.getTaskService();
			DynamicObjectCollection data = null;
			// Here the new path is gated by the task-handle-log update flag instead of the
			// hi-comment flag used by the handled and delegate providers.
			if (WfConfigurationUtil.isNotQueryByNewSql() || !WfConfigurationUtil.isUpdateTaskHandleLogComplete()) {
				orderBy = WorkflowTCHandledPlugin.this.getOrderByStr(orderBy);
				Map<String, List<Object>> filterSqlAndParams = WorkflowTCHandledPlugin.this
						.buildFilter(this.getQFilters());
				String filterSql = "";
				List<Object> params = new ArrayList<Object>();
				if (!filterSqlAndParams.isEmpty()) {
					Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
					filterSql = entry.getKey();
					params = entry.getValue();
				}
				data = service.getTaskCenterTransferData(start, limit, uid, "handled",
						filterSql, params, orderBy);
			} else {
				ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(
						Long.valueOf(Long.parseLong(uid)), start, limit, "transferHandled",
						orderBy).setEndType("pc").setqFilters(getQFilters());
				data = service.getTaskCenterDatas(processDataEntityQueryParams, "old");
			}
			WorkflowTCDataPluginUtil.setPrimaryKey(data);
			queryResult.setCollection(data);
			return data;
		}

		@Override
		public int getRealCount() {
			TaskService service = WorkflowTCHandledPlugin.this.getTaskService();
			// 横向切换archive路由
			ArchiveFormService.create().injectArchiveRouteInfo(view, this.getQueryBuilder());
			// Same condition as getData; the legacy count returns from inside the if, and the
			// new-path count follows it.
			if (WfConfigurationUtil.isNotQueryByNewSql() || !WfConfigurationUtil.isUpdateTaskHandleLogComplete()) {
				Map<String, List<Object>> filterSqlAndParams = WorkflowTCHandledPlugin.this
						.buildFilter(this.getQFilters(), true);
				String filterSql = "";
				List<Object> params = new ArrayList<Object>();
				if (!filterSqlAndParams.isEmpty()) {
					Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
					filterSql = entry.getKey();
					params = entry.getValue();
				}
				return service.getTaskCenterTransferCount(uid, "handled", filterSql, params);
			}

			ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(
					"transferHandled", Long.valueOf(Long.parseLong(uid)))
							.setqFilters(getQFilters()).setEndType("pc");
			return (int) service.getTaskCenterDataCount(processDataEntityQueryParams,
					"old");
		}
	}

	/**
	 * Provider for handled tasks the user delegated.
	 */
	class DelegateListDataProviderImpl extends ListDataProvider {

		private QueryResult queryResult = null;
		private String userId;
		private IFormView view;

		public DelegateListDataProviderImpl(String userId, IFormView view) {
			this.userId = userId;
			this.view = view;
		}

		public QueryResult getQueryResult() {
			return queryResult;
		}

		public void setQueryResult(QueryResult queryResult) {
			this.queryResult = queryResult;
		}

		@Override
		public DynamicObjectCollection getData(int start, int limit) {
			ArchiveFormService.create().injectArchiveRouteInfo(view, this.getQueryBuilder());
			String orderBy = this.getOrderByExpr();
			DynamicObjectCollection data = null;
			if (WfConfigurationUtil.isNotQueryByNewSql() || !WfConfigurationUtil.isUpdateHiTaskToHiCommentComplete()) {
				orderBy = WorkflowTCHandledPlugin.this.getOrderByStr(orderBy);
				Map<String, List<Object>> filterSqlAndParams = WorkflowTCHandledPlugin.this
						.buildFilter(this.getQFilters(), Boolean.TRUE.booleanValue());
				String filterSql = "";
				List<Object> params = new ArrayList<Object>();
				if (!filterSqlAndParams.isEmpty()) {
					Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
					filterSql = entry.getKey();
					params = entry.getValue();
				}
				data = WorkflowTCHandledPlugin.this.getTaskService().getTaskCenterDelegateData(start, limit, userId,
						"handled", filterSql, params, orderBy);
			} else {
				ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(
						Long.valueOf(Long.parseLong(userId)), start, limit, "delegateHandled",
						orderBy).setqFilters(getQFilters());
				data = WorkflowTCHandledPlugin.this.getTaskService().getTaskCenterDatas(processDataEntityQueryParams,
						"old");
			}
			queryResult = new QueryResult();
			queryResult.setCollection(data);
			return data;
		}

		@Override
		public int getRealCount() {
			// 横向切换archive路由
			ArchiveFormService.create().injectArchiveRouteInfo(view, this.getQueryBuilder());
			// Mirrors the getData condition, so rows and count use the same path.
			if (WfConfigurationUtil.isNotQueryByNewSql() || !WfConfigurationUtil.isUpdateHiTaskToHiCommentComplete()) {
				Map<String, List<Object>> filterSqlAndParams = WorkflowTCHandledPlugin.this
						.buildFilter(this.getQFilters(), Boolean.TRUE.booleanValue());
				String filterSql = "";
				List<Object> params = new ArrayList<Object>();
				if (!filterSqlAndParams.isEmpty()) {
					Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
					filterSql = entry.getKey();
					params = entry.getValue();
				}
				return WorkflowTCHandledPlugin.this.getTaskService().getTaskCenterDelegateCount(userId, "handled", filterSql,
						params);
			}
			ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(
					"delegateHandled", Long.valueOf(Long.parseLong(userId)))
							.setqFilters(getQFilters());
			return (int) WorkflowTCHandledPlugin.this.getTaskService().getTaskCenterDataCount(processDataEntityQueryParams,
					"old");
		}
	}

	/**
	 * Filter for data queries: the same as the two-argument form with isFromCount false.
	 */
	public Map<String, List<Object>> buildFilter(List<QFilter> filters) {
		return buildFilter(filters, false);
	}

	/**
	 * The query type is picked from the page cache with transfer first, then delegate, then
	 * folder, else "handled". For example, with transfer and folderId both set the filter is built
	 * for "transferHandled" even though the folder provider was chosen.
	 */
	public Map<String, List<Object>> buildFilter(List<QFilter> filters, boolean isFromCount) {
		String transfer = this.getPageCache().get("transfer");
		String folderIdstr = getPageCache().get("folderId");
		String delegate = getPageCache().get("delegate");
		String queryType = "handled";
		if (WfUtils.isNotEmpty(transfer)) {
			queryType = "transferHandled";
		} else if (WfUtils.isNotEmpty(delegate)) {
			queryType = "delegateHandled";
		} else if (WfUtils.isNotEmpty(folderIdstr)) {
			queryType = "foldHandled";
		}
		return WorkflowFormService.create().buildHandledTaskFilter(queryType, filters, isFromCount);
	}

	/**
	 * Converts the list's order expression into SQL for the "handled" type; only the legacy query
	 * paths use it.
	 */
	public String getOrderByStr(String orderBy) {
		return WorkflowFormService.create().buildOrderByToSql("handled", orderBy);
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// The archive route and the separate-storage key for wf_hitaskinst are injected into the
		// view first, so the base handler opens the record from the matching storage.
		ArchiveFormService.create().injectArchiveRouteInfo(getView());
		SeparateStorageFormService.create().injectSeparateStorageKey(getView(), "wf_hitaskinst");
		super.billListHyperLinkClick(args, getView(), "handled");
	}

	@Override
	public void listRowClick(ListRowClickEvent evt) {
		// Nothing is switched when the workflow service check fails.
		if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
			return;
		}
		ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();
		// Collects the selected primary keys as task ids; a null selection leads to the else
		// branch below.
		List<Long> taskIds = new ArrayList<>(rows != null ? rows.size() : 0);
		if (rows != null && !rows.isEmpty()) {
			for (ListSelectedRow row : rows) {
				taskIds.add((Long) row.getPrimaryKeyValue());
			}
			// Selections that contain no-code flow tasks disable six buttons and skip every later
			// check.
			if (isContainsNoCodeFlowTask("handled", taskIds)) {
				getView().setEnable(Boolean.FALSE,
						new String[] { "btnwithdraw", "btncirculated", "batchprint", "exportexcel", "baritemap3",
								"circulatelog" });
				return;
			}
			// Loads the selected tasks from history ("hitask") to decide the remaining buttons.
			List<TaskInfo> tasks = getTaskService().getTasksByIdsBatchCmd(taskIds,
					"hitask");
			// Custom tasks disable eight buttons, adding view-bill and flowchart to the six above.
			if (this.isCustomTask(tasks)) {
				getView().setEnable(Boolean.FALSE,
						new String[] { "btnwithdraw", "btncirculated", "btnbill", "btnflowgraph", "batchprint",
								"exportexcel", "baritemap3", "circulatelog" });
				return;
			}
			// The task list is non-empty custom-free at this point, so each helper below sets its
			// own buttons from it.
			circulateEnableOrDisable(taskIds, tasks);
			this.withdrawTaskEnable(tasks);
			this.viewBillEnableOrDisable(taskIds, tasks);
			exportBtnEnableOrDisable(tasks);
		} else {
			// An empty selection turns every toggled button back on.
			getView().setEnable(Boolean.TRUE, new String[] { "btnwithdraw", "btncirculated", "batchprint", "exportexcel",
					"baritemap3", "circulatelog", "btnbill", "btnflowgraph" });
		}
	}

	/**
	 * Reached from listRowClick only after its custom-task check returned false, so on that path
	 * isCustomTask is false and the flowchart button ends up enabled.
	 */
	private void withdrawTaskEnable(List<TaskInfo> tasks) {
		boolean isCustomTask = this.isCustomTask(tasks);
		boolean isArchiveDB = ArchiveFormService.create().isArchiveDBInView(getView());
		boolean containYunzhijiaTask = this.containYunzhijiaTask(tasks);
		boolean containCanceledTask = this.containCanceledTask(tasks);
		// Withdraw is disabled for custom tasks, an archive-database view, tasks matching
		// containYunzhijiaTask, or cancelled tasks; otherwise it is enabled.
		if (isCustomTask || isArchiveDB || containYunzhijiaTask || containCanceledTask) {
			getView().setEnable(Boolean.FALSE, new String[] { "btnwithdraw" });
		} else {
			getView().setEnable(Boolean.TRUE, new String[] { "btnwithdraw" });
		}
		if (isCustomTask) {
			getView().setEnable(Boolean.FALSE, new String[] { "btnflowgraph" });
		} else {
			getView().setEnable(Boolean.TRUE, new String[] { "btnflowgraph" });
		}
	}

	/**
	 * True when any task's handle state equals "cancel", ignoring case; a null or empty list gives
	 * false.
	 */
	private boolean containCanceledTask(List<TaskInfo> tasks) {
		if (tasks != null && !tasks.isEmpty()) {
			for (TaskInfo task : tasks) {
				if ("cancel".equalsIgnoreCase(task.getHandleState())) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * True when any task's category matches the literal below, ignoring case; an empty list gives
	 * false.
	 */
	private boolean containYunzhijiaTask(List<TaskInfo> tasks) {
		return tasks.stream().anyMatch(item -> "YunzhijiaTask".equalsIgnoreCase(item.getCategory()));
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// Batch print is visible only when the form was opened with a non-empty "entityNumber"
		// custom parameter; a missing or empty parameter hides it.
		if (getView().getFormShowParameter().getCustomParams().containsKey("entityNumber")) {
			String entityNumber = (String) getView().getFormShowParameter()
					.getCustomParam("entityNumber");
			if (WfUtils.isNotEmpty(entityNumber)) {
				getView().setVisible(Boolean.TRUE, new String[] { "batchprint" });
			} else {
				getView().setVisible(Boolean.FALSE, new String[] { "batchprint" });
			}
		} else {
			getView().setVisible(Boolean.FALSE, new String[] { "batchprint" });
		}
	}

	@Override
	public void setEnableCustomSum(EnableCustomSumEvent args) {
		super.setEnableCustomSum(args);
	}

	/**
	 * Picks the entity the dynamic columns are read from: "wf_hicomment" when single-table hi-task
	 * queries are on and the hi-comment update is complete, else "wf_hitaskinst".
	 */
	private String getEntityName() {
		if (WfConfigurationUtil.isHiTaskSingleTableQuery() && WfConfigurationUtil.isUpdateHiTaskToHiCommentComplete()) {
			return "wf_hicomment";
		}
		return "wf_hitaskinst";
	}

	@Override
	public void refreshData() {
		// After reloading, five toolbar buttons are re-enabled, since no row is selected yet;
		// batch print and the circulation log keep their current state.
		super.refreshData();
		getView().setEnable(Boolean.TRUE,
				new String[] { "btnbill", "btnflowgraph", "exportexcel", "btnwithdraw", "btncirculated" });
	}
}
