/*
 * Drives the current user's list of pending workflow tasks, which switches between four views
 * chosen by page-cache keys: a transfer view, a delegate view, a custom folder view and the plain
 * to-handle list. The same keys decide which columns beforeCreateListColumns builds, which filter
 * fields filterContainerInit trims, which data provider beforeCreateListDataProvider installs, and
 * which query type buildFilter and getOrderByStr send to the form service. Before SQL is built,
 * setFilter turns process-name conditions into process-definition ids, and the providers rewrite
 * handle-state and priority conditions in place. Row selection controls which toolbar buttons are
 * enabled and whether the smart-match tip shows. Toolbar clicks run permission checks,
 * confirmations, batch handling, transfer withdrawal and priority marking.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.filter.SchemeFilterView;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.ListColumnCompareTypesSetListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.listop.ExportList;
import kd.bos.lang.Lang;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListColumnCompareType;
import kd.bos.list.ListGridView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowSelectAllEvent;
import kd.bos.message.utils.MessageSystemParamterUtils;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.TohandleGroupUtil;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfDBUtils;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfPermUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.WorkflowFormService;
import kd.bos.workflow.engine.impl.cmd.task.dataquery.params.ProcessDataEntityQueryParams;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.SuspendType;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.msg.quantitysum.LocalVariables;
import kd.bos.workflow.engine.task.TaskDelegateUtil;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.TaskUtils;
import kd.bos.workflow.exception.WFBizException;
import kd.bos.workflow.feature.taskfield.util.TaskExtendFieldUtil;
import kd.bos.workflow.form.operate.ViewFlowchart;
import kd.bos.workflow.message.service.DynamicFieldsService;
import kd.bos.workflow.service.separatestorage.SeparateStorageFormService;
import kd.bos.workflow.task.plugin.frontend.ClientCommandUtils;
import kd.bos.workflow.task.service.TaskModelService;
import kd.bos.workflow.task.service.TaskRuntimeService;
import kd.bos.workflow.taskcenter.plugin.util.WorkflowTCDataPluginUtil;

/**
 * 显示在我的待办明细列表中
 */
public class WorkflowTCToHandlePlugin extends WorkflowTCDataPlugin implements ListColumnCompareTypesSetListener{

	/**
	 * Toolbar item key that is also the confirm-callback id confirmCallBack matches when the
	 * withdraw dialog closes.
	 */
	private static final String BTNWITHDRAW_TRANSFER = "btnwithdraw_transfer";

	private static final String BTNCIRCULATED = "btncirculated";

	/**
	 * Toolbar key for the circulation log, one of the buttons controlButtonState enables or
	 * disables with the selection.
	 */
	private static final String BTNCIRCULATELOG = "circulatelog";

	/**
	 * Smart-match button key; the button is hidden on create and on refresh and is shown only by
	 * updateSmartMatchAndBatchButton.
	 */
	private static final String BTNSMARTMATCH = "btnsmartmatch";

	/**
	 * Field key of the task creation time; in the transfer and delegate views its filter caption
	 * is renamed in filterContainerInit.
	 */
	private static final String CREATEDATE = "createdate";

	/**
	 * Field key of the handle state, used for column flags and as the property handleState looks
	 * for in query filters.
	 */
	private static final String HANDLESTATE = "handlestate";

	private static final String SUBJECT = "subject";

	private static final String STARTNAME = "startname";

	private static final String ENTITYNAME = "entityname";

	private static final String BILLNO = "billno";

	private static final String BTNTRANSFER = "btntransfer";
	
	private static final String SENDERNAME = "sendername"; // 委托人

	/**
	 * Business trace number field, added as a hidden column only in the plain to-handle view and
	 * removed from fast search in the other views.
	 */
	private static final String BIZTRACENO = "biztraceno";
	
	/**
	 * Label whose text updateSmartMatchAndBatchButton rewrites from the current selection.
	 */
	private static final String LABEL_SMART_TIP = "label_smarttip";

	/**
	 * Display key of the priority column and filter; handleTaskPriority replaces this property in
	 * query filters with the stored priority field.
	 */
	private static final String PRIORITYSHOW = "priorityshow";

	/**
	 * Toolbar keys for the three mark actions; itemClick routes all three to markTaskOrCancelTask,
	 * and doMarkTaskOrCancelTask picks its SQL values from the key.
	 */
	private static final String MARK_IMPORTANT = "mark_important";

	private static final String MARK_URGENCY = "mark_urgency";

	private static final String CANCELED_MARK = "canceled_mark";
	
	/**
	 * Mark ids written to the fmarkid column of the relation table when a task is marked important
	 * or urgent; cancelling writes 0 there instead.
	 */
	private static final Long MARK_IMPORTANT_MARKID = 234356998068515840L;
	private static final Long MARK_URGENCY_MARKID = 234356994822124545L;
	/**
	 * Priority levels written to fpriority by the mark actions; handleTaskPriority maps filter
	 * keywords onto these same numbers, so 100, 60 and 0 must stay in step between the two.
	 */
	private static final Integer MARK_IMPORTANT_VALUE = 60;

    private static final Integer MARK_URGENCY_VALUE = 100;

    private static final Integer CANCELED_MARK_VALUE = 0;

	/**
	 * Upper bound on the selection size for marking; 21 selected rows are refused with a tip that
	 * names 20.
	 */
	private static final Integer MAX_MARK_TASK_COUNT = 20;

    /**
     * Compare-type ids allowed on the prioritynumber scheme filter; removeCobPassDate reads only
     * the key set and drops every other compare type.
     */
    private static final Map<String, String> mapping = new HashMap<>();

    static {
        mapping.put("105", "stringEquals");
        mapping.put("106", "stringNotEquals");
    }



	/**
	 * Builds the grid columns from a list of caption/field-key pairs whose content depends on the
	 * view: transfer wins over delegate when choosing the field set, and the folder view shares
	 * the plain set. Each later step removes or appends pairs before the loop turns them into
	 * columns, so a new column has to be placed in the list before that loop.
	 */
	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		String entityNumber = getPageCache().get("entityNumber");
		String transfer = getPageCache().get("transfer");
		String delegate = getPageCache().get("delegate");
		String folderId = getPageCache().get("folderId");
		// A null type asks DynamicFieldsService for the plain to-handle field set, which serves
		// both the folder view and the plain list.
		String type = null;
		if (StringUtils.isNotEmpty(transfer)) {
			type = "transfer";
		} else if (!WfUtils.isEmpty(delegate)) {
			type = "delegate";
		}
		List<String[]> arrays = DynamicFieldsService.create().getToHandleTaskListFislds(type);
		// An extra pair with an empty caption and key is appended; in the loop below it reaches
		// the last branch and becomes a column with ordering and filtering off.
		arrays.add(new String[] { "", "" });
		if (StringUtils.isNotEmpty(transfer) || !WfUtils.isEmpty(delegate) ) {
			// Priority marks are not offered in the transfer and delegate views, so their column
			// is dropped here and their mark buttons are hidden in afterCreateNewData.
			arrays.removeIf(item -> PRIORITYSHOW.equalsIgnoreCase(item[1]));
		}
		
		
		if (TaskModelService.create().isExistOuterTaskModelDefinition()) {
			// 存在外部任务模型时，仅 3&、4& 开头的单据类型显示来源列
			if (entityNumber != null && !entityNumber.startsWith("3&") && !entityNumber.startsWith("4&")) {
				arrays.removeIf(item -> "sourcename".equalsIgnoreCase(item[1]));
			}
		} else {
			// 不存在外部任务模型时，不显示来源列
			arrays.removeIf(item -> "sourcename".equalsIgnoreCase(item[1]));
		}

		if (StringUtils.isNotEmpty(transfer) || StringUtils.isNotEmpty(delegate)) {
			// 转交、委托不显示操作类型
			arrays.removeIf(item -> "optypeshow".equalsIgnoreCase(item[1]));
		}
		
		// Business trace number and, when configured, process name columns appear only in the
		// plain list; filterContainerInit and replaceProcDefNameFilter test the same conditions,
		// so the three places must change together.
		if (StringUtils.isEmpty(transfer) && StringUtils.isEmpty(delegate)&& StringUtils.isEmpty(folderId)) {
			arrays.add(new String[] { ResManager.loadKDString("业务跟踪号", "WorkflowTCToHandlePlugin_25",
					"bos-wf-formplugin"), BIZTRACENO });
			
			// 根据参数控制是否显示流程名称
			if(WfConfigurationUtil.isMsgCenterShowProcName()) {
				arrays.add(new String[] { ResManager.loadKDString("流程名称", "WorkflowTCToHandlePlugin_58",
						"bos-wf-formplugin"), "procdefname" });
			}
		}
	
		if (StringUtils.isBlank(transfer) && StringUtils.isBlank(delegate) && StringUtils.isBlank(folderId)) {
			// Entity-specific columns are inserted at index 7, right after the first seven pairs;
			// addAll throws IndexOutOfBoundsException if the list holds fewer than seven entries
			// at this point.
			List<String[]> dynamicArrays = getDynamicListColumnsArray(entityNumber, "wf_task");
			arrays.addAll(7, dynamicArrays);
		}
		
		// Passed empty to createListColumn for its width lookups.
		Map<String, String> fieldWidths = new HashMap<>();
		List<IListColumn> listColumns = args.getListColumns();
		// Columns must hang under the grid control, so the first ListGridView child of the source
		// container replaces the container as parent; if there is none, the source container
		// itself stays the parent.
		Container parent = (Container) args.getSource();
		for (Control control : parent.getItems()) {
			if (control instanceof ListGridView) {
				parent = (Container) control;
				break;
			}
		}
		// Columns are added only to an empty list; when the platform has already supplied columns
		// they are kept unchanged.
		if(!listColumns.isEmpty()){
			return;
		}

		for (String[] arr : arrays) {
			IListColumn listColumn = createListColumn(arr, "wf_task", fieldWidths, entityNumber);
			listColumn.setParent(parent);
			listColumn.setParentViewKey(parent.getKey());
			listColumn.setBlankFieldCanOrderAndFilter(true);
			if (SUBJECT.equals(arr[1])) {
				listColumn.setHyperlink(true);
			}
			// The active flag and the trace number are created with visibility 0, so they exist as
			// list fields without being shown.
			if ("active".equals(arr[1]) || BIZTRACENO.equals(arr[1])) {
				listColumn.setVisible(0);
			}
			// Sorting and filtering are enabled for a fixed set of keys, for every dynamic entity
			// column (keys containing "biz_") and for the source column; other keys get neither
			// unless a later step turns filtering back on.
			if (BILLNO.equals(arr[1]) || STARTNAME.equals(arr[1]) || ENTITYNAME.equals(arr[1]) || SUBJECT.equals(arr[1])
					|| "name".equals(arr[1]) || "delegatetime".equals(arr[1]) || CREATEDATE.equals(arr[1])
					|| HANDLESTATE.equals(arr[1]) || SENDERNAME.equals(arr[1]) || arr[1].contains("biz_") || "sourcename".equals(arr[1])) {
				listColumn.setColumnOrderAndFilter(true);
			} else if(PRIORITYSHOW.equalsIgnoreCase(arr[1])){
				  listColumn.setColumnFilter(true);
				  listColumn.setColumnOrder(false);
			} else if("procdefname".equals(arr[1])) {
				// 流程名称字段特殊处理
				listColumn.setBlankFieldCanOrderAndFilter(true);
				// Process name gets filtering only; setFilter swaps its condition for
				// process-definition ids, and sorting on the name is switched off.
				listColumn.setColumnFilter(true);
				listColumn.setColumnOrder(false);
				
				// 设置自定义属性:控制图标显示
				Map<String, Object> customProperties = new HashMap<>();
				customProperties.put("enableBasedataEnumFilter", true);
				((ListColumn)listColumn).setCustomProperties(customProperties);
			}else {
				// All remaining keys, including the empty pair and optypeshow, get neither sorting
				// nor filtering here.
				listColumn.setColumnOrderAndFilter(false);
			}

			// 业务对象中的操作类型、优先级字段也加上过滤
			if ("optypeshow".equals(arr[1]) || PRIORITYSHOW.equals(arr[1])) {
				// Runs after the chain above and turns filtering back on for the operation-type
				// column, which the final else had switched off.
				listColumn.setColumnFilter(true);
			}
			listColumns.add(listColumn);
		}
	}

	/**
	 * 根据不同的列对快速过滤字段进行处理；
	 * optypeshow:过滤掉空的操作类型
	 */
	@Override
	public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
		  // Adjusts the quick-filter choices of three columns before the base handler runs.
		  // Operation type and priority lose combo items whose value is null or empty. Process
		  // name loses the compare types with ids "37" and "9", the same ids filterContainerInit
		  // removes from its scheme filter.
		  String fieldKey = args.getListFieldKey();
		  if ("optypeshow".equals(fieldKey)) {
			  // 过滤掉操作类型中的空的key
			  List<ValueMapItem> comboItems = args.getComboItems();
			  comboItems.removeIf(
					  item -> (item.getValue() == null || "".equals(item.getValue())) 
					  );
			} else if ("procdefname".equals(fieldKey)) {
				// 过滤掉流程名称中不支持的比较类型
				List<ListColumnCompareType> listColumnCompareTypes = args.getListColumnCompareTypes();
				listColumnCompareTypes.removeIf(
						item -> ("37".equals(item.getId())  ||
								 "9".equals(item.getId()))
						);
			} else if (PRIORITYSHOW.equalsIgnoreCase(fieldKey)) {
				// 过滤掉优先级中的空的key
				List<ValueMapItem> comboItems = args.getComboItems();
				comboItems.removeIf(
						item -> (item.getValue() == null || "".equals(item.getValue())) 
						);
			}
		   super.listColumnCompareTypesSet(args);
	}

	@Override
	public void packageData(PackageDataEvent e) {
		// Only the plain to-handle list is repackaged; in the transfer, delegate and folder views
		// the event is left as it is and the base packageData is not called.
		if (StringUtils.isBlank(getPageCache().get("transfer"))
				&& StringUtils.isBlank(getPageCache().get("delegate"))
				&& StringUtils.isBlank(getPageCache().get("folderId"))) {
			DynamicObject rowData = e.getRowData();
			ColumnDesc source = (ColumnDesc) e.getSource();
			IDataEntityProperty srcFieldProp = source.getSrcFieldProp();
			String key = source.getKey();

			// Dynamic decimal and date columns show the preformatted value that the query returns
			// under the column key plus "_format". For a column "biz_amount", the first display
			// slot is filled from "biz_amount_format". The event's format value must be an Object
			// array for this cast.
			if (source.getKey().contains("biz_")) {
				if (srcFieldProp instanceof DecimalProp || srcFieldProp instanceof DateTimeProp) {
					Object[] arr = (Object[]) e.getFormatValue();
					arr[0] = rowData.get(key + "_format");
					e.setFormatValue(arr);

				}
			}
			super.packageData(e);
		}
	}

	/**
	 * Fills the group common filter with the current user's to-handle groups, or removes it when
	 * there is at most one group. It also trims compare types, renames the creation-date caption
	 * in the transfer and delegate views, and removes filter fields that the active view has no
	 * column for. The base handler runs last, on the edited lists.
	 */
	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		String userId = RequestContext.get().getUserId();
		DynamicObjectCollection dyObjs = TohandleGroupUtil.getTohandleGroupByUserId(0, -1, userId, null, null);
		List<FilterColumn> commonFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
		Iterator<FilterColumn> commonIterator = commonFilterColumns.iterator();
		while (commonIterator.hasNext()) {
			CommonFilterColumn filterColumn = (CommonFilterColumn) commonIterator.next();
			String fieldName = filterColumn.getFieldName();
			// Only the group column is rebuilt; every other common filter column is skipped.
			if (!"groupnumber.name".equals(fieldName)) {
				continue;
			} else {
				// With zero or one group the filter is removed. The break leaves the loop straight
				// after removing through the list, so the iterator is not advanced again over the
				// changed list.
				if (dyObjs.size() <= 1) {
					commonFilterColumns.remove(filterColumn);
					break;
				}
				List<ComboItem> items = new ArrayList<>(dyObjs.size());
				// The "ungrouped" item comes first with its fixed id, and the loop skips any
				// fetched group with that id so it is not listed twice. Example: groups X, the
				// fixed-id group and Y give the items ungrouped, X, Y.
				items.add(createComboItem("945713897455805440", ResManager.getLocaleString("未分组", "WorkflowTCToHandlePlugin_24", "bos-wf-formplugin")));
				for (int i = 0; i < dyObjs.size(); i++) {
					if (dyObjs.get(i).getLong("id") != 945713897455805440L) {
						// Group names come back as plain strings, so each is wrapped as a
						// LocaleString for the current request language only.
						LocaleString ls = new LocaleString(RequestContext.get().getLang().toString(),
								dyObjs.get(i).getString("name"));
						items.add(createComboItem(String.valueOf(dyObjs.get(i).get("id")), ls));
					}
				}
				filterColumn.setComboItems(items);
			}
		}

		// 移除优先级的过滤条件
		removeCobPassDate(args.getFilterContainerInitEvent());

		String transfer = this.getPageCache().get("transfer");
		// In the transfer view the creation-date filters are captioned as transfer time; orElseGet
		// supplies a detached column, so setCaption has no effect on the lists when either of them
		// lacks the field.
		if (StringUtils.isNotEmpty(transfer)) {
			// 将任务创建时间更名为转交时间
			FilterColumn schemeFilter = args.getSchemeFilterColumns().stream()
					.filter(item -> CREATEDATE.equals(item.getFieldName())).findFirst()
					.orElseGet(() -> new FilterColumn());
			LocaleString localeString = ResManager.getLocaleString("转交时间", "WorkflowTCToHandlePlugin_26",
					"bos-wf-formplugin");
			schemeFilter.setCaption(localeString);
			FilterColumn commonFilter = args.getCommonFilterColumns().stream()
					.filter(item -> CREATEDATE.equals(item.getFieldName())).findFirst()
					.orElseGet(() -> new FilterColumn());
			commonFilter.setCaption(localeString);

		}

		String delegate = this.getPageCache().get("delegate");
		// Same rename for the delegate view; when both keys are set, the delegate caption is set
		// second and is the one that remains.
		if (StringUtils.isNotEmpty(delegate)) {
			// 将任务创建时间更名为委托时间
			FilterColumn schemeFilter = args.getSchemeFilterColumns().stream()
					.filter(item -> CREATEDATE.equals(item.getFieldName())).findFirst()
					.orElseGet(() -> new FilterColumn());
			LocaleString localeString = ResManager.getLocaleString("委托时间", "WorkflowTCToHandlePlugin_16",
					"bos-wf-formplugin");
			schemeFilter.setCaption(localeString);
			FilterColumn commonFilter = args.getCommonFilterColumns().stream()
					.filter(item -> CREATEDATE.equals(item.getFieldName())).findFirst()
					.orElseGet(() -> new FilterColumn());
			commonFilter.setCaption(localeString);
		}

		final String folderId = this.getPageCache().get("folderId");
		// Matches beforeCreateListColumns, which adds the trace-number column only in the plain
		// view; the first match is removed through the iterator and the loop stops.
		if (StringUtils.isNotEmpty(transfer) || StringUtils.isNotEmpty(delegate) || StringUtils.isNotEmpty(folderId)) {
			// 快速搜索删除业务跟踪号
			List<FilterColumn> columns = args.getFastFilterColumns();
			if (columns != null && !columns.isEmpty()) {
				for (Iterator<FilterColumn> iterator = columns.iterator(); iterator.hasNext();) {
					FilterColumn column = iterator.next();
					if (BIZTRACENO.equals(column.getFieldName())) {
						iterator.remove();
						break;
					}
				}
			}
		}

		// 如果不显示流程名称，则需要移除流程定义过滤
		if(StringUtils.isNotEmpty(transfer) || StringUtils.isNotEmpty(delegate) || StringUtils.isNotEmpty(folderId)
				|| !WfConfigurationUtil.isMsgCenterShowProcName()) { 
			List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
			schemeFilterColumns.removeIf(column -> "processdefinition.name".equals(column.getFieldName()));
		}

		// 转交、委托不显示操作类型
		if (StringUtils.isNotEmpty(transfer) || StringUtils.isNotEmpty(delegate) ) {
			// Operation type has no column in the transfer and delegate views, so its scheme
			// filter is removed as well.
			args.getSchemeFilterColumns().removeIf(column -> "optypeshow1".equals(column.getFieldName()));
		}

		// 流程名称过滤去掉不支持的比较类型
		List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
		// The compare types of a scheme filter column are reached by calling getCompareTypes
		// reflectively and editing the list it returns. On any failure a warning is logged and the
		// column keeps all its compare types.
		for(FilterColumn filterColumn : schemeFilterColumns) {
			if(filterColumn instanceof SchemeFilterColumn
					&& "processdefinition.name".equals(filterColumn.getFieldName())){
				SchemeFilterColumn schemeFilterColumn = (SchemeFilterColumn)filterColumn;
				try {				
					// 使用反射获取并修改compareTypes字段
					Method method = SchemeFilterColumn.class.getDeclaredMethod("getCompareTypes");
					ReflectionUtils.makeAccessible(method);
					@SuppressWarnings("unchecked")
					List<CompareType> compareTypes = (List<CompareType>) method.invoke(schemeFilterColumn);
					compareTypes.removeIf(item -> ("37".equals(item.getId()) 
							|| "9".equals(item.getId()))
							);				
				} catch (Exception e) {
					logger.warn("WorkflowTCToHandlePlugin: remove processdefinition.name compareTypes error");
				}
			}
		}

		super.filterContainerInit(args);
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		// Runs the base filter setup first so the final QFilter list exists, then rewrites
		// process-name conditions in it before any data provider reads the filters.
		super.setFilter(e);
		// 替换过滤条件中的流程名称
		replaceProcDefNameFilter(e.getQFilters());
	}

	/**
	 * 替换过滤条件中的流程名称为流程定义ID
	 */
	private void replaceProcDefNameFilter(List<QFilter> qFilters) {
		// Nothing is rewritten when the process-name feature is off, since neither the column nor
		// its scheme filter is offered then.
		if (qFilters == null || qFilters.isEmpty() || !WfConfigurationUtil.isMsgCenterShowProcName()) {
			return;
		}
		// Each top-level condition and one level of nested conditions are converted in place;
		// conditions nested more deeply are not visited.
		for (int i = 0; i < qFilters.size(); i++) {
			QFilter qFilter = qFilters.get(i);
			if (qFilter == null) {
				continue;
			}
			// 处理顶层过滤条件
			convertProcDefFilterInPlace(qFilter);
			// 处理嵌套过滤条件
			replaceNestedProcDefNameFilter(qFilter);
		}
	}

	/**
	 * 处理嵌套过滤条件中的流程名称
	 */
	private void replaceNestedProcDefNameFilter(QFilter qFilter) {
		// Only the filters directly inside this filter's nest list are converted; their own nests
		// are left alone.
		List<QFilter.QFilterNest> nests = qFilter.getNests(true);
		if (nests == null || nests.isEmpty()) {
			return;
		}
		for (QFilter.QFilterNest nest : nests) {
			QFilter nestFilter = nest.getFilter();
			if (nestFilter != null) {
				convertProcDefFilterInPlace(nestFilter);
			}
		}
	}

	/**
	 * 原地转换过滤条件中的流程名称为流程定义ID
	 */
	private void convertProcDefFilterInPlace(QFilter filter) {
		// Rewrites one condition in place according to its property. A process-name condition
		// becomes processdefid in the matching definition ids; for example, name like "Leave"
		// matching ids 11 and 12 becomes processdefid in {11, 12}. With a null value or no match
		// it becomes processdefid = -1 rather than keeping the name. A processdefinition.id
		// condition only has its property renamed. A processdefinition condition is renamed only
		// when it compares "=" against the text "EMPTY" or "0".
		String property = filter.getProperty();
		if ("procdefname".equalsIgnoreCase(property) || "processdefinition.name".equals(property)) {
			Object value = filter.getValue();
			Set<Long> procDefIds = null;
			if (value != null) {
				procDefIds = queryProcDefIdsByName(filter.getCP(), value);
			}
			// The property is renamed before the value is set, so both branches end with a
			// processdefid condition.
			filter.__setProperty("processdefid");
			if (procDefIds != null && !procDefIds.isEmpty()) {
				filter.__setCP("in");
				filter.__setValue(procDefIds);
			} else {
				filter.__setCP("=");
				filter.__setValue(-1);
			}
		} else if ("processdefinition.id".equalsIgnoreCase(property)) {
			// 处理通过流程ID进行过滤的情况，直接将其转换为流程定义ID
			filter.__setProperty("processdefid");
		} else if ("processdefinition".equals(property)) {
			// 高级过滤-其它-处理通过流程定义ID进行过滤的情况
			if ("=".equals(filter.getCP()) && filter.getValue() != null
					&& (StringUtils.equals("EMPTY", filter.getValue().toString())
							|| StringUtils.equals("0", filter.getValue().toString()))) {
				filter.__setProperty("processdefid");
			}
		}
	}
	
	/**
	 * 根据流程名称查询流程定义ID
	 */
	private Set<Long> queryProcDefIdsByName(String cp, Object value) {
		// 查询流程定义，获取流程定义ID、模型ID和创建时间
		QFilter nameFilter = new QFilter("name", cp, value);
		// Applies the user's own compare operator and value to the name field of process
		// definitions, so "like" and "=" keep their meaning. Definitions are grouped by model id,
		// each group is sorted newest createdate first, and at most 50 ids per model are kept.
		// Example: a model with 70 matching versions gives its 50 newest ids and another with 3
		// gives all 3, 53 ids in total. Null is returned when nothing matches.
		DynamicObjectCollection procDefs = QueryServiceHelper.query("wf_processdefinition",
				"id,modelid,createdate", new QFilter[] {nameFilter});
		if (procDefs != null && !procDefs.isEmpty()) {
			// 按modelid分组
			Map<String, List<DynamicObject>> groupByModelId = new HashMap<>();
			for (DynamicObject procDef : procDefs) {
				String modelid = procDef.getString("modelid");
				groupByModelId.computeIfAbsent(modelid, k -> new ArrayList<>()).add(procDef);
			}

			// 对每个modelid组内按createdate降序排序，取前50条
			Set<Long> procDefIds = new HashSet<>();
			// The cap applies per model, not overall, so the returned set can hold up to 50 ids
			// for each distinct model id.
			final int PROCDEF_LIMIT = 50;
			for (List<DynamicObject> group : groupByModelId.values()) {
				// The comparator places rows without a createdate after all dated rows and orders
				// dated rows from newest to oldest.
				group.sort((a, b) -> {
					Date dateA = a.getDate("createdate");
					Date dateB = b.getDate("createdate");
					if (dateA == null && dateB == null) {
						return 0;
					}
					if (dateA == null) {
						return 1;
					}
					if (dateB == null) {
						return -1;
					}
					return dateB.compareTo(dateA);
				});
				int limit = Math.min(PROCDEF_LIMIT, group.size());
				for (int j = 0; j < limit; j++) {
					procDefIds.add(group.get(j).getLong("id"));
				}
			}
			return procDefIds;
		}
		return null;
	}

	/**
	 * Trims the scheme filter panel through the event's private schemeFilterView field, read
	 * reflectively from the event's own runtime class. prioritynumber is removed in the transfer
	 * and delegate views and otherwise keeps only compare types whose id is a mapping key. Handle
	 * state loses ids "106" and "34", and operation type loses "1103" and "1104". Any exception,
	 * such as a missing field, is logged as a warning and leaves the remaining columns as they
	 * were.
	 */
	private void removeCobPassDate(FilterContainerInitEvent event){
		try {
			String transfer = getPageCache().get("transfer");
			String delegate = getPageCache().get("delegate");
			Set<String> ids = mapping.keySet();
			Field field = event.getClass().getDeclaredField("schemeFilterView");
			ReflectionUtils.makeAccessible(field);
			SchemeFilterView schemeFilterView = (SchemeFilterView) field.get(event);
			List<FilterColumn> filterColumns = schemeFilterView.getFilterColumns();
			Iterator<FilterColumn> columnsIterator = filterColumns.iterator();
			while (columnsIterator.hasNext()) {
				FilterColumn column = columnsIterator.next();
				String fieldName = column.getFieldName();
				// 有转交/委托页面 不需要优先级的过滤
				if ("prioritynumber".equals(fieldName)) {
					if (WfUtils.isNotEmpty(transfer) || WfUtils.isNotEmpty(delegate)) {
						// Removal goes through the iterator, so the loop can continue over the
						// same list.
						columnsIterator.remove();
					}else {
						List<CompareType> compareTypes = getCompareTypes(column);
						if (compareTypes != null) {
							// Keeps only compare types whose id is a key of mapping, so "105" and
							// "106" survive and every other id is removed.
							compareTypes.removeIf(temp -> !ids.contains(temp.getId()));
						}
					}
				} else if (HANDLESTATE.equals(fieldName)) {
					// 处理状态去掉部分比较类型
					List<CompareType> compareTypes = getCompareTypes(column);
					if (compareTypes != null) {
						compareTypes.removeIf(item -> item.getId().equals("106")||item.getId().equals("34"));
					}
				} else if ("optypeshow1".equals(fieldName)) {
					// 操作类型去掉部分比较类型
					List<CompareType> compareTypes = getCompareTypes(column);
					if (compareTypes != null) {
						compareTypes.removeIf(item -> item.getId().equals("1103")||item.getId().equals("1104"));
					}
				}
			}
		} catch (Exception e) {
			logger.warn("WorkflowTCToHandlePlugin_removeCobPassDate:移除优先级筛选条件异常");
		}
	}

	/**
	 * Looks for a field named compareTypes on the column's class and then on each superclass in
	 * turn. It returns the list held in that field, so a caller's removeIf edits the column
	 * itself. Null is returned when no class in the chain declares the field or reading it fails;
	 * every caller in this class checks for null before editing.
	 */
	private List<CompareType> getCompareTypes(FilterColumn column) {
		try {
			Class<?> clazz = column.getClass();
			while (clazz != null) {
				try {
					Field f = clazz.getDeclaredField("compareTypes");
					ReflectionUtils.makeAccessible(f);
					@SuppressWarnings("unchecked")
					List<CompareType> result = (List<CompareType>) f.get(column);
					return result;
				} catch (NoSuchFieldException e) {
					// 继续向父类查找
					clazz = clazz.getSuperclass();
				}
			}
		} catch (Exception e) {
		    logger.warn("getCompareTypes failed for field: " + column.getFieldName());
		}
		return null;

	}

	private ComboItem createComboItem(String value, LocaleString caption) {
		ComboItem item = new ComboItem();
		item.setValue(value);
		item.setCaption(caption);
		return item;
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// The separate-storage key for wf_hitaskinst is injected into the view before the base
		// link handler runs in "toHandle" mode, and the selection data is cleared afterwards.
		SeparateStorageFormService.create().injectSeparateStorageKey(this.getView(),"wf_hitaskinst"); //注入分离存储标识
		super.billListHyperLinkClick(args, getView(), "toHandle");
		WorkflowTCDataPluginUtil.clearSelectData(this.getView());
	}

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		// Lets the base class create its provider, then replaces it according to the page cache.
		// The folder view is tested first, then transfer, then delegate. beforeCreateListColumns
		// and buildFilter test transfer first, so a page holding both a folder id and a transfer
		// key loads folder data. A non-numeric folder id makes parseLong throw
		// NumberFormatException.
		super.beforeCreateListDataProvider(args);
		String userId = RequestContext.get().getUserId();
		String folderIdstr = this.getPageCache().get("folderId");// 自定义文件夹Id
		String transfer = this.getPageCache().get("transfer");
		String delegate = this.getPageCache().get("delegate");
		if (WfUtils.isNotEmpty(folderIdstr)) {
			long folderId = Long.parseLong(folderIdstr);
			args.setListDataProvider(new CustomListDataProviderImpl(folderId, getView()));
		} else if (WfUtils.isNotEmpty(transfer)) {
			args.setListDataProvider(new TransferListDataProviderImpl(userId));
		} else if (WfUtils.isNotEmpty(delegate)) {
			args.setListDataProvider(new DelegateListDataProviderImpl(userId));
		} else {
			args.setListDataProvider(new ToHandleListDataProvider(userId, this.getPageCache().get("entityNumber"), getView()));
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// Export is cancelled only when the selected-row collection is null; in every other case
		// the base handler decides.
		if (args.getSource() instanceof ExportList) {
			ListSelectedRowCollection rows = this.getSelectedRows();
			// 没有选中数据时不允许导出
			if (rows == null) {
				args.setCancel(true);
			}
		}
		super.beforeDoOperation(args);
		// 消息中心查看流程图时校验权限
		if (args.getSource() instanceof ViewFlowchart) {
			String parentFormId = getView().getFormShowParameter().getParentFormId();
			if ("wf_msg_center".equals(parentFormId)) {
				ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
				args.setCancel(!TCCheckPermUtil.checkTaskRelationOrProcessStarter(rows, getView(), "toHandler"));
			}
		}
	}

	@Override
	public void listRowClick(ListRowClickEvent evt) {
		// Button state is left untouched when the workflow service check fails; otherwise the
		// selection sets both the enabled buttons and the smart-match tip.
		if(!DesignerPluginUtil.checkWorkflowInService(getView()))
			return;
		ListSelectedRowCollection rows = ((IListView)getView()).getSelectedRows();
		controlButtonState(rows);
		updateSmartMatchAndBatchButton(rows);
	}


	/**
	 * Decides which buttons are enabled from the selected tasks. With no selection, the listed
	 * buttons are re-enabled. Otherwise the tasks are loaded in one batch call. A no-code-flow
	 * task or a custom task disables a fixed set and returns early, so the per-button helpers
	 * below do not run and the other buttons keep their previous state.
	 */
	private void controlButtonState(ListSelectedRowCollection rows) {
		List<Long> taskIds = new ArrayList<Long>();
		if (rows == null || rows.isEmpty()) {
			// 未选中任务时恢复按钮可用
			getView().setEnable(Boolean.TRUE,"btndelegatehandle","btnbatchapprove","btnbatchapprove_flat","btnbatchreject","btnbatchreject_flat","btntransfer",
		    		"btncirculated","btnconvert","btncancel","btnwithdraw_transfer","batchprint","exportexcel", BTNCIRCULATELOG,"btnbill","btnflowgraph",
		    		"btnbatchtask","btnsmartmatch");
		} else {
			for (ListSelectedRow row : rows) {
				// Primary keys are cast straight to Long, so list rows are expected to carry Long
				// task ids.
				taskIds.add((Long) row.getPrimaryKeyValue());
			}
			// 选中的任务包含无代码流程任务时，不能执行下列操作
			List<TaskInfo> tasks = getTaskService().getTasksByIdsBatchCmd(taskIds,null);
			if (isContainsNoCodeFlowTask(tasks)) {
    	        getView().setEnable(Boolean.FALSE,"btndelegatehandle", "btnbatchapprove","btnbatchapprove_flat", "btnbatchreject","btnbatchreject_flat","btntransfer",
    	        		BTNCIRCULATED,"btnconvert","btncancel",BTNWITHDRAW_TRANSFER, "batchprint", "exportexcel", BTNCIRCULATELOG);
    	        return;
			}
			// Computed before the custom-task check and passed into the transfer decision.
			boolean isContainCoordinateRecored = CoordinateRecordUtil.getIsContainCoordinateRecored(taskIds);
			//如果选的是自定义的任务，则不允许执行
			if(isCustomTask(tasks)){
                // Custom tasks also lock the handle, bill and flow-graph buttons, which the
                // no-code-flow case leaves enabled.
                getView().setEnable(Boolean.FALSE,"btnhandle","btndelegatehandle","btnbatchapprove","btnbatchapprove_flat","btnbatchreject","btnbatchreject_flat","btntransfer",
                		"btncirculated","btnconvert","btncancel",BTNWITHDRAW_TRANSFER,"btnbill","btnflowgraph", "batchprint", "exportexcel", BTNCIRCULATELOG);
                return;
            }
			transferEnableOrDisable(taskIds, isContainCoordinateRecored, tasks);
			circulateEnableOrDisable(taskIds,tasks);
			batchOpEnableOrDisable(taskIds,tasks);
			viewBillEnableOrDisable(taskIds,tasks);
			withdrawTansferEnableOrDisable(tasks);
			exportBtnEnableOrDisable(tasks);
		}
	}

	private boolean isContainsNoCodeFlowTask(List<TaskInfo> taskInfos) {
		for (TaskInfo task : taskInfos) {
			// Matches the process type against the NoCodeFlow model type name case-insensitively;
			// the first match ends the scan.
			if (ModelType.NoCodeFlow.name().equalsIgnoreCase(task.getProcessType())) {
				return true;
			}
		}
		return false;
	}


	private void withdrawTansferEnableOrDisable(List<TaskInfo> tasks) {
		getView().setEnable(!isCustomTask(tasks),new String[]{ BTNWITHDRAW_TRANSFER});
	}


	@Override
	public void registerListener(EventObject e) {
		// Select-all and clear-selection events go through the same two updates as a row click;
		// clearing passes null, which both methods treat as no selection.
		BillList gridView = (BillList)this.getControl("billlistap");
		gridView.addListRowSelectAllListeners((ListRowSelectAllEvent selectAllEvent)->{
	        BillList billList = (BillList)selectAllEvent.getSource();
			ListSelectedRowCollection rows = billList.getSelectedRows();
			controlButtonState(rows);
			updateSmartMatchAndBatchButton(rows);
		});
		
		gridView.addClearSelectionListener(clearSelection->{
	        controlButtonState(null);
			updateSmartMatchAndBatchButton(null);
		});
	}


	private void transferEnableOrDisable(List<Long> taskIds, boolean isContainCoordinateRecored,
                                         List<TaskInfo> tasks) {
        // Transfer is disabled at once when any selected task is a business task from an outside
        // source. Otherwise it is enabled only when all three hold: every task allows transfer, no
        // manual suspension is still open, and either no task has a coordinate record or exactly
        // one task is selected. Example: two tasks with a coordinate record leave it disabled,
        // while one such task alone enables it. A delegated task of the current user disables it
        // again when trust handling is configured.
        boolean btnTransferEnable = false;

        TaskInfo bizTaskInfo = tasks.stream().filter(task->task.isBizTask()).findFirst().orElse(null);
        if(bizTaskInfo != null){
            // 第三方任务不支持转交，一个选中项是第三方任务，直接禁用转交按钮
            getView().setEnable(Boolean.valueOf(btnTransferEnable), new String[]{BTNTRANSFER});
            return;
        }

		// 判断所有任务是否允许转交
        boolean isAllowTransfer = getTaskService().isAllTasksAllowTransfer(taskIds,tasks);

        // 查询未撤销的手动挂起记录
        QFilter filter1 = new QFilter("taskid", "in", taskIds.toArray());
		QFilter qFilter2 = new QFilter("type", "=", SuspendType.MANUALSUSPEND.getCode());
		QFilter qFilter3 = new QFilter("undosuspendtime", "is null", null);
		QFilter[] filters = new QFilter[] { filter1, qFilter2, qFilter3 };
		// Counts manual-suspension detail rows for the selected tasks whose undo time is still
		// empty; any count above zero keeps transfer disabled.
		Long durations = getRepositoryService().getEntityCountByFilter("wf_durationdetail", filters);

		if ((!isContainCoordinateRecored && isAllowTransfer && durations.longValue() == 0L)
				|| (taskIds.size() == 1 && isContainCoordinateRecored && isAllowTransfer && durations.longValue() == 0L)) {

			btnTransferEnable = true;
		}
         //委托转交时禁用
		if (TaskDelegateUtil.isContainDelegateTask(taskIds, RequestContext.get().getCurrUserId()) && WfConfigurationUtil.isTrustHandle()) {
			btnTransferEnable = false;
		}
		getView().setEnable(Boolean.valueOf(btnTransferEnable), new String[]{ BTNTRANSFER});
	}


	@Override
	public void customEvent(CustomEventArgs e) {
		// Only the "callAppMethod" event with non-empty data is handled; the event name is passed
		// on as the client method, and the task ids are resolved from the data.
		String data = e.getEventArgs();
		// 客户端调用appMethod后触发该事件
        if ( "callAppMethod".equalsIgnoreCase(e.getKey())  && (!WfUtils.isEmpty(data))) {
            hideTask(e.getEventName(), data);
            return ;
        }
	}


	/**
     * 隐藏任务
     *
     * @param data
     */
    private void hideTask(String method,final String data) {
        // Hides the tasks named by the client command and reloads the list; an empty id list does
        // nothing. Any exception, from resolving ids to refreshing, is caught and logged at info
        // level with its stack trace rather than shown.
        try{
        	List<Long> taskIds = ClientCommandUtils.getTargetTaskIdsbyClient(getView(), method, data);
        	if(taskIds.isEmpty()){
        		return;
        	}
        	TaskRuntimeService.create().hideTaskCmd(taskIds);
        	refreshData();
        }catch(Exception e){
        	logger.info(String.format("隐藏第三方任务&刷新列表报错:[%s]",WfUtils.getExceptionStacktrace(e)));
        }
    }



	@Override
	public void itemClick(ItemClickEvent evt) {
		// The selection is read once before dispatch and shared by the checks below; several
		// helpers called afterwards read the selection again themselves.
		String key = evt.getItemKey();
		ListSelectedRowCollection rows = ((IListView)getView()).getSelectedRows();
		switch (key) {
			case "btnrefresh":
				refreshData();
				break;
			// Single handling, delegate handling and convert share one gate before the inherited
			// handleData runs: a non-empty selection, the current user among the task
			// participants, and the special-scene check keyed by the button.
			case "btnhandle":
			case "btndelegatehandle":
			case "btnconvert":
				if (WfUtils.isEmptyForCollection(rows)) {
					getView()
							.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "WorkflowTCDataPlugin_61", "bos-wf-formplugin"));
					return;
				}
				List<Long> ids = rows.stream().map(item -> (Long) item.getPrimaryKeyValue()).collect(Collectors.toList());
				if(!WfPermUtils.isTaskParticipant(ids, RequestContext.get().getCurrUserId())){
					getView().showTipNotification(ResManager.loadKDString("您不是任务参与人，无权操作。", "WorkflowTCDataPlugin_41", "bos-wf-formplugin"));
					return;
				}
				if(!TCCheckPermUtil.checkDisableButtonForSpecialScene(rows, getView(), key)){
					return;
				}
				handleData();
				break;
			// Batch approve and batch reject differ only in the op type that handleTask stores;
			// both first need the batch-mode participant check and the special-scene check.
			case "btnbatchapprove_flat":
			case "btnbatchapprove":
				if(!TCCheckPermUtil.checkTaskParticipants("batchFlag", rows, getView())){
					return;
				}
				if(!TCCheckPermUtil.checkDisableButtonForSpecialScene(rows, getView(), key)){
					return;
				}
				handleTask("approve");
				break;
			case "btnbatchreject_flat":
			case "btnbatchreject":
				if(!TCCheckPermUtil.checkTaskParticipants("batchFlag", rows, getView())){
					return;
				}
				if(!TCCheckPermUtil.checkDisableButtonForSpecialScene(rows, getView(), key)){
					return;
				}
				handleTask("reject");
				break;
			case "btnbill":
				showBill("toHandle");
				break;
			case BTNCIRCULATED:
				if(!TCCheckPermUtil.checkTaskRelation(rows, getView())){
					return;
				}
				if(!TCCheckPermUtil.checkDisableButtonForSpecialScene(rows, getView(), key)){
					return;
				}
				showCirculationPage();
				break;
			// The circulation log opens only when the relation check passes; unlike circulation,
			// it skips the special-scene check.
			case BTNCIRCULATELOG:
				if(TCCheckPermUtil.checkTaskRelation(rows, getView())){
					showCirculateLog();
				}
				break;
			case BTNTRANSFER:
				if(!TCCheckPermUtil.checkSelected(rows, getView()))
					return;
				if(!TCCheckPermUtil.checkDisableButtonForSpecialScene(rows, getView(), key)){
					return;
				}
				showTaskTransfer();
				break;
			case BTNWITHDRAW_TRANSFER:
				if(!TCCheckPermUtil.checkTaskTransfer(rows, getView()))
					return;
				showWithdrawTansfer();
				break;
			// Uses getSelectedRows rather than the view rows read above, and prints only when that
			// returns at least one row.
			case "batchprint":
				//确保选中的数据大于0
				ListSelectedRowCollection selectedRows = this.getSelectedRows();
				if (selectedRows != null && selectedRows.size() > 0) {
					batchPrint();
				}
				break;
			// Cancelling tasks goes through the same gate as handling and then asks for
			// confirmation; the tasks are closed only in confirmCallBack.
			case "btncancel":
				if (WfUtils.isEmptyForCollection(rows)) {
					getView()
							.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "WorkflowTCDataPlugin_61", "bos-wf-formplugin"));
					return;
				}
				List<Long> id = rows.stream().map(item -> (Long) item.getPrimaryKeyValue()).collect(Collectors.toList());
				if(!WfPermUtils.isTaskParticipant(id, RequestContext.get().getCurrUserId())){
					getView().showTipNotification(ResManager.loadKDString("您不是任务参与人，无权操作。", "WorkflowTCDataPlugin_41", "bos-wf-formplugin"));
					return;
				}
				if(!TCCheckPermUtil.checkDisableButtonForSpecialScene(rows, getView(), key)){
					return;
				}
				beforeCloseTasks();
				break;
			case "rejectinner":
				rejectInner();
				break;
			case "btnbatchtask":
				openBatchTaskHandlePage();
				break;
			case "btnsmartmatch":
				selectSameGroupTask();
				break;
			// Marking needs between 1 and MAX_MARK_TASK_COUNT selected rows; for 21 rows the tip
			// is shown with 20 substituted into the message.
			case MARK_IMPORTANT :
			case MARK_URGENCY :
			case CANCELED_MARK :
				if (WfUtils.isEmptyForCollection(rows)) {
					getView()
							.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "WorkflowTCDataPlugin_61", "bos-wf-formplugin"));
					return;
				}
				if(rows.size() > MAX_MARK_TASK_COUNT) {
					getView()
							.showTipNotification(String.format(ResManager.loadKDString("最多可选择%s条数据。", "WorkflowTCDataPlugin_67", "bos-wf-formplugin"),MAX_MARK_TASK_COUNT));
					return;
				}				 	
				markTaskOrCancelTask(key, rows);
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the batch handling page for the selected tasks. Tasks refused by canBatchHandle are
	 * collected as reasons, and the rest are grouped by entity number, process definition id and
	 * node key. When no group remains, the reasons are shown and no page opens. Otherwise process
	 * names and versions are loaded for the display texts, and everything is passed as custom
	 * parameters with a close callback that refreshes the list.
	 */
	private void openBatchTaskHandlePage() {
		if (!needBatchTaskHandle()) {
			return;
		}
		ListSelectedRowCollection rows = ((IListView)getView()).getSelectedRows();
		if (rows == null || rows.isEmpty()) {
			getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "WorkflowTCDataPlugin_61", "bos-wf-formplugin"));
			return;
		}
		List<Long> taskIds = new ArrayList<>();
		for (ListSelectedRow row : rows) {
			taskIds.add((Long) row.getPrimaryKeyValue());
		}
		if (!WfPermUtils.isTaskParticipant(taskIds, RequestContext.get().getCurrUserId())) {
			getView().showTipNotification(ResManager.loadKDString("您不是任务参与人，无权操作。", "WorkflowTCDataPlugin_41", "bos-wf-formplugin"));
			return;
		}

		// Names are loaded in all languages so WfMultiLangUtils can pick the current language
		// below.
		QFilter idFilter = new QFilter("id", "in", taskIds.toArray());
		ORM taskOrm = ORM.create();
		taskOrm.hint().setLoadMultiLang(true);
		DynamicObjectCollection taskObjs = taskOrm.query("wf_task",
                "id,entitynumber,entityname,processdefinitionid,taskdefinitionkey,name,businesskey,category,taskstate,source,control,billno",
				new QFilter[] { idFilter });
		if (taskObjs == null || taskObjs.isEmpty()) {
			getView().showTipNotification(ResManager.loadKDString("未查询到任务数据。", "WorkflowTCToHandlePlugin_39", "bos-wf-formplugin"));
			return;
		}

		// LinkedHashMap keeps groups in the order their first task came back from the query; the
		// name maps use putIfAbsent, so the first task of each group supplies its entity and node
		// names.
		Map<String, List<Long>> groupTaskIds = new LinkedHashMap<>();
		Map<String, String> groupEntityName = new HashMap<>();
		Map<String, String> groupActivityName = new HashMap<>();
		Set<Long> processDefIds = new HashSet<>();
		Map<Long, String> taskIdToBusinessKey = new LinkedHashMap<>();
		//<分组键(业务对象|流程定义ID|节点ID), <业务对象ID, 任务ID集合>>
		Map<String, Map<String, List<Long>>> businessKeyToTaskId = new LinkedHashMap<>();
        // 预查询协办任务ID集合，避免循环内逐个查询
        Set<Long> coordinateTaskIds = CoordinateRecordUtil.queryCoordinateTaskIds(taskIds);
        // Each refused task adds "billno：reason", or only the reason when the bill number is
        // empty.
        List<String> cannotBatchReasons = new ArrayList<>();
		for (DynamicObject task : taskObjs) {
			String reason = canBatchHandle(task, coordinateTaskIds);
			if (reason != null) {
                String billNo = task.getString("billno");
                cannotBatchReasons.add((StringUtils.isNotEmpty(billNo) ? billNo + "：" : "")  + reason);
				continue;
			}
			Long taskId = task.getLong("id");
			String entityNumber = task.getString("entitynumber");
			long processDefId = task.getLong("processdefinitionid");
			String activityId = task.getString("taskdefinitionkey");
			String entityName = WfMultiLangUtils.getValueFromLocalString(task.getLocaleString("entityname"), Lang.get().toString());
			String activityName = WfMultiLangUtils.getValueFromLocalString(task.getLocaleString("name"), Lang.get().toString());
			String businessKey = task.getString("businesskey");
			// 使用分隔符拼接分组键
			String groupKey = entityNumber + "|" + processDefId + "|" + activityId;
			// Example key: entity "bill_a", definition 42 and node "audit1" give
			// "bill_a|42|audit1", and tasks sharing all three parts land in one list.
			groupTaskIds.computeIfAbsent(groupKey, k -> new ArrayList<>()).add(taskId);
			groupEntityName.putIfAbsent(groupKey, entityName);
			groupActivityName.putIfAbsent(groupKey, activityName);
			processDefIds.add(processDefId);
            taskIdToBusinessKey.put(taskId, businessKey);   //一个任务ID对应一条业务对象ID
            // Tasks without a business key are left out of the per-group business-key map but
            // still appear in taskIdToBusinessKey, with a null value.
            if(businessKey != null){
                businessKeyToTaskId.computeIfAbsent(groupKey, k -> new LinkedHashMap<>()).computeIfAbsent(businessKey, k -> new ArrayList<>()).add(taskId);
            }

		}
		// An empty group map means every selected task was refused.
		if(WfUtils.isEmptyForMap(groupTaskIds)){
			String title = ResManager.loadKDString("没有可批量处理的任务，请点击“主题”进行单张处理。", "WorkflowTCToHandlePlugin_53", "bos-wf-formplugin");
            StandardTips standardTips = StandardTips.view(getView());
            String body = StandardTips.batchOptionMsgContent(cannotBatchReasons);
            standardTips.batchOptionMsg(title, body);
			return;
		}
		Map<String, String> procDefNameMap = new HashMap<>();
		Map<String, String> procDefVersionMap = new HashMap<>();
		if (!processDefIds.isEmpty()) {
			QFilter procFilter = new QFilter("id", "in", processDefIds.toArray());
			ORM orm = ORM.create();
			orm.hint().setLoadMultiLang(true);
			DynamicObjectCollection procDefs = orm.query("wf_processdefinition", "id,name,version",
					new QFilter[] { procFilter });
			if (procDefs != null) {
				for (DynamicObject procDef : procDefs) {
					// Definition ids are read as strings so they match the middle part of the
					// split group key.
					String procId = procDef.getString("id");
					procDefNameMap.put(procId, WfMultiLangUtils.getValueFromLocalString(procDef.getLocaleString("name"), Lang.get().toString()));
					procDefVersionMap.put(procId, procDef.getString("version"));
				}
			}
		}

		// 构建每组的显示文本映射（业务对象名称 + 流程名称 + 流程版本号 + 节点名称）
		Map<String, String> groupDisplayMap = new LinkedHashMap<>(groupTaskIds.size());
		for (String groupKey : groupTaskIds.keySet()) {
			// Splitting on "|" recovers the definition id at index 1, and missing names or
			// versions fall back to empty text. For example, "Bill A|Leave|3|Approve", or "Bill
			// A|||Approve" when no definition row was found.
			String[] parts = groupKey.split("\\|");
			String processDefId = parts.length > 1 ? parts[1] : "";
			String entityName = groupEntityName.getOrDefault(groupKey, "");
			String activityName = groupActivityName.getOrDefault(groupKey, "");
			String procDefName = procDefNameMap.getOrDefault(processDefId, "");
			String procDefVersion = procDefVersionMap.getOrDefault(processDefId, "");
			// 格式：业务对象名称|流程名称|流程版本号|节点名称
			groupDisplayMap.put(groupKey, entityName + "|" + procDefName + "|" + procDefVersion + "|" + activityName);
		}
		// Built from every selected id, including the refused tasks; only the grouping maps leave
		// them out.
		String taskIdsStr = taskIds.stream().map(String::valueOf).collect(Collectors.joining(","));
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("wf_batchtask_handle");
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		parameter.setCustomParam("batchTaskIds", taskIdsStr);
		// Groups and display texts are passed as JSON strings, while the two business-key maps go
		// in as objects.
		parameter.setCustomParam("batchGroups", SerializationUtils.toJsonString(groupTaskIds));
		parameter.setCustomParam("batchGroupDisplay", SerializationUtils.toJsonString(groupDisplayMap));
		parameter.setCustomParam("taskIdToBusinessKey", taskIdToBusinessKey);
		parameter.setCustomParam("businessKeyToTaskId", businessKeyToTaskId);
		// The action id "btnbatchtask" is what closedCallBack matches to refresh the list.
		parameter.setCloseCallBack(new CloseCallBack(this, "btnbatchtask"));
		getView().showForm(parameter);
	}

	private void rejectInner(){
		// Opens the inner-reject dialog for the first selected row only; nothing happens when
		// getSelectedRow returns null.
		ListSelectedRowCollection rows = getSelectedRow();
		if(rows != null) {
			Long taskId = (Long) rows.get(0).getPrimaryKeyValue();
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("wf_rejectinnernode");
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			Map<String, Object> customParams = new HashMap<String, Object>();
			customParams.put("taskId", taskId);
			parameter.setCustomParams(customParams);
			CloseCallBack closeCallBack = new CloseCallBack(this, "rejectInner");
			parameter.setCloseCallBack(closeCallBack);
			getView().showForm(parameter);
		}
	}
	
	/**
	 * Only asks for confirmation; the callback id "btncancel" sends a Yes answer to closeTasks,
	 * which reads the selection again.
	 */
	private void beforeCloseTasks() {
		ListSelectedRowCollection rows = getSelectedRow();
		if (rows != null && !rows.isEmpty()) {
			String info = String.format(ResManager.loadKDString("确定要取消选中的“%s”条任务吗？", "WorkflowTCToHandlePlugin_21", "bos-wf-formplugin"), rows.size());

			getView().showConfirm(info, MessageBoxOptions.YesNo, new ConfirmCallBackListener("btncancel"));
		}
	}

	/**
	 * Closes the tasks selected at the moment the dialog was answered, after flagging
	 * LocalVariables with "tohandle". A WFBizException is shown as an error notification, while
	 * other exceptions propagate.
	 */
	private void closeTasks() {
		ListSelectedRowCollection rows = getSelectedRow();
		if (rows != null && !rows.isEmpty()) {
			List<Long> taskIds = new ArrayList<>(rows.size());
			for (ListSelectedRow row : rows) {
				taskIds.add((Long) row.getPrimaryKeyValue());
			}

			try {
				LocalVariables.putLocalVariables(true, new String[] { "tohandle" });
				getTaskService().closeTasks(taskIds);

				refreshData();
				getView().showSuccessNotification(ResManager.loadKDString("取消成功。", "WorkflowTCToHandlePlugin_28", "bos-wf-formplugin"));
			} catch (WFBizException e) {
				getView().showErrorNotification(e.getMessage());
			}
		}
	}



	/**
	 * 批量执行操作(同意/驳回)
	 * 
	 * @param opType
	 */
	private void handleTask(String opType) {
		// The op type is cached under btnBatchOpType before the selection check, so it is stored
		// even when nothing is selected; batchHandleData runs only for a non-empty selection.
		getPageCache().put("btnBatchOpType", opType);
		ListSelectedRowCollection rows = this.getSelectedRows();
		if (rows == null || rows.isEmpty()) {
			return;
		}
		batchHandleData(rows);
	}


	/**
	 * The confirmation text uses the transfer term from configuration; the actual withdrawal
	 * happens in confirmCallBack under the same callback id.
	 */
	private void showWithdrawTansfer() {
		ListSelectedRowCollection rows = getSelectedRow();

		if(rows != null) {
			getView().showConfirm(String.format(ResManager.loadKDString("确定撤回%s的任务吗？", "WorkflowTCToHandlePlugin_10", "bos-wf-formplugin"),WfConfigurationUtil.getTransferName()),
					MessageBoxOptions.YesNo, new ConfirmCallBackListener(BTNWITHDRAW_TRANSFER));
		}
	}


	/**
	 * 弹窗的关闭回调，批量审批页面关闭后刷新列表
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// The list is refreshed every time the batch page closes; the success notice appears only
		// when the page returned the string "success".
		super.closedCallBack(e);
		if("btnbatchtask".equals(e.getActionId())){
			refreshData();

			if(e.getReturnData()!=null && "success".equals(e.getReturnData())) {
				getView().showSuccessNotification(
						ResManager.loadKDString("批量审批成功。", "WorkflowTCToHandlePlugin_54", "bos-wf-formplugin"));
			}
		}
	}


	/**
	 * Routes dialog results by callback id; both the withdraw-transfer and the cancel-tasks paths
	 * act only on a Yes answer.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		super.confirmCallBack(e);
		// Withdrawal applies to the first selected row and the current user. getTaskType returns
		// null after showing its own error, which ends the handler. A participant task is
		// withdrawn through withdrawTansferTask, whose result map may carry a title and details to
		// show. A coordinate task returns no result, so it gets the success notice, and any other
		// type shows an unsupported-type error.
		if(BTNWITHDRAW_TRANSFER.equals(e.getCallBackId())) {
			if (MessageBoxResult.Yes.equals(e.getResult())) {
				ListSelectedRowCollection rows = getSelectedRow();
				
				if(rows != null) {
					Long taskId = (Long) rows.get(0).getPrimaryKeyValue();
					Long userId = Long.valueOf(RequestContext.get().getUserId());
					try {
						//获取任务的类型
						String taskType = getTaskType(taskId);
						Map<String, Object> result = null;
						if(taskType == null) {
							return;
						}else if("participant".equals(taskType)) {
							// Both withdraw branches flag LocalVariables with "tohandle" and
							// "transfer" before calling the task service.
							LocalVariables.putLocalVariables(true, new String[] { "tohandle", "transfer" });
							result = getTaskService().withdrawTansferTask(taskId,userId);
						}else if("coordinate".equals(taskType)) {
							LocalVariables.putLocalVariables(true, new String[] { "tohandle", "transfer" });
							getTaskService().withdrawTransferCoordinateTask(taskId,userId);
						}else {
							String unsupportedTip = ResManager.loadKDString("任务类型为“%s”，不支持撤回，请联系管理员。", "WorkflowTCToHandlePlugin_15", "bos-wf-formplugin");
							String format = String.format(unsupportedTip,taskType);
							getView().showErrorNotification(format);
							return;
						}
						// 有返回信息时展示，否则提示撤回成功
						if (result != null && !result.isEmpty()) {
							Map<String, Object> message = result;
							String title = (String) message.get("title");
							String details = (String) message.get("details");
							getView().showMessage(title, details, null);
						} else {
							getView().showSuccessNotification(
									String.format(ResManager.loadKDString("%s撤回成功。",
											"WorkflowTCToHandlePlugin_11", "bos-wf-formplugin"),
											WfConfigurationUtil.getTransferName()),
									Integer.valueOf(3000));
						}
						
						// 撤回操作已执行，刷新列表失败不影响整体结果
						try {
							// A refresh failure is only logged, so the op log below is still
							// written once the withdrawal has run.
							refreshData();
						} catch (Exception refreshEx) {
							logger.error("refreshData error after withdrawTransfer: " + WfUtils.getExceptionStacktrace(refreshEx));
						}
						WfUtils.addOpLog("wf_task", "withdrawTransfer",
								new MultiLangEnumBridge("撤回转交", "WorkflowTCToHandlePlugin_29",
										"bos-wf-formplugin"),
								new MultiLangEnumBridge("任务编码：%s", "WorkflowTCToHandlePlugin_13",
										"bos-wf-formplugin"),
								new Object[] { taskId });
					} catch (NumberFormatException e1) {
						// Only NumberFormatException, for example from a non-numeric user id, is
						// caught and logged here; other exceptions propagate.
						logger.error(WfUtils.getExceptionStacktrace(e1));
					}
				}
			}
		}else if ("btncancel".equals(e.getCallBackId())) {
			if (MessageBoxResult.Yes.equals(e.getResult())) {
				closeTasks();
			}
		}
	}
	
	/**
	 * Finds the participant type of the user a task was transferred to. Exactly one
	 * non-admin-forward transfer log must exist for the task; its assignee id is looked up among
	 * the task's participants, and the first row's type is returned. Zero logs, two or more logs,
	 * or no participant row show an error and return null, which the caller treats as already
	 * reported.
	 */
	private String getTaskType(Long taskId) {
		QFilter q1 = new QFilter("taskid", "=", taskId);
		QFilter q3 = new QFilter("type", "=", "transfer");
		QFilter q5 = new QFilter("isadminforward", "=", '0');
		DynamicObjectCollection taskhandlelogs = QueryServiceHelper.query("wf_taskhandlelog", "id,assigneeid", new QFilter[] {q1,q3,q5});
		if(taskhandlelogs == null || taskhandlelogs.size()==0) {
			getView().showErrorNotification(String.format(ResManager.loadKDString("不存在“%s”日志，请联系管理员。", "WorkflowTCToHandlePlugin_17", "bos-wf-formplugin"), WfConfigurationUtil.getTransferName()));
			return null;
		}else if( taskhandlelogs.size()>=2) {
			getView().showErrorNotification(String.format(ResManager.loadKDString("存在两次及以上的%s记录，暂不支持撤销。", "WorkflowTCToHandlePlugin_18", "bos-wf-formplugin"), WfConfigurationUtil.getTransferName()));
			return null;
		}else {
			Long transferId = taskhandlelogs.get(0).getLong("assigneeid");
			QFilter q4 = new QFilter("userid", "=", transferId);
			DynamicObjectCollection participants = QueryServiceHelper.query("wf_participant", "id,type", new QFilter[] {q1,q4});
			if(participants == null || participants.size() == 0) {
				getView().showErrorNotification(String.format(ResManager.loadKDString("任务可能已被处理或%s，不能撤回。", "WorkflowTCToHandlePlugin_19", "bos-wf-formplugin"),WfConfigurationUtil.getTransferName()));
				return null;
			}else if(participants.size()>2) {
				getView().showErrorNotification(ResManager.loadKDString("一条任务中同一参与人只能出现一次，请联系管理员。", "WorkflowTCToHandlePlugin_20", "bos-wf-formplugin"));
				return null;
			}else {
				return participants.get(0).getString("type");
			}
		}
	}
	
	/**
	 * Rewrites handle-state conditions in place for the to-handle and transfer views, both at top
	 * level and in one level of nests. The "tohandle" type tells coordinate tasks apart by the
	 * task field type, and the "transfer" type uses the field scenes; any other type value changes
	 * nothing.
	 */
	private void handleState(List<QFilter> qFilters, String type) {
		for(QFilter qFilter : qFilters) {
			if(qFilter == null) {
				return;
			}
			if(StringUtils.equals(HANDLESTATE, qFilter.getProperty())) {
				//待办明细： 将 处理状态：待审批 过滤条件 改为 (任务类型是'协办'，或者 任务类别是'待审批')
				if(StringUtils.equals("tohandle", type)) {
					handleStateQFilter(qFilter, "type", "coordinate");
				}
				else if(StringUtils.equals("transfer", type)) {
					handleStateQFilter(qFilter, "scenes", "coordinateTask");
				}
				continue;
			}
			List<QFilter.QFilterNest> nests = qFilter.getNests(false); 
			for(QFilter.QFilterNest nest : nests) {
				if(nest == null) {
					continue;
				}
				QFilter filter = nest.getFilter();
				if(filter == null || !StringUtils.equals(HANDLESTATE, filter.getProperty())){
					continue;
				}
				//待办明细： 将 处理状态：待审批 过滤条件 改为  (任务类型是'协办'，或者 任务类别是'待审批')
				if(StringUtils.equals("tohandle", type)) {
					handleStateQFilter(filter, "type", "coordinate");
				}
				else if(StringUtils.equals("transfer", type)) {
					handleStateQFilter(filter, "scenes", "coordinateTask");
				}
			}	
		}
	}
	
	/**
	 * The cases, with field f and value v passed in from handleState. A value of only willApproval
	 * becomes the condition AND f != v. willApproval together with other states, e.g.
	 * [willApproval, done], drops willApproval and ORs in (handlestate = willApproval AND f != v).
	 * Only willCoordinate turns into willApproval AND f = v. willCoordinate with other states
	 * drops it and ORs in (handlestate = willApproval AND f = v). Both or neither leave the
	 * condition untouched.
	 */
	private void handleStateQFilter(QFilter qFilter, String fieldName, String fieldValue) {
		ArrayList<String> values= new ArrayList<String>();
		if(qFilter.getValue() instanceof String){
			//处理状态： 选择“待审批”
			values.add((String)qFilter.getValue());
		}
		else if(qFilter.getValue() instanceof ArrayList) {
			// A list value is used as it is, so the remove and add calls below change the filter's
			// own list in place; a string value is copied into a new list, which only the
			// single-value branches read.
			values = (ArrayList<String>) qFilter.getValue();
		}
		else {
			return;
		}
		boolean hasWillApproval = values.contains("willApproval");
		boolean hasCoordinate = values.contains("willCoordinate");
		if(hasWillApproval && !hasCoordinate) {
			if(values.size() == 1){
				QFilter newQFilter = new QFilter(fieldName, "!=", fieldValue);
				qFilter.and(newQFilter);
			}
			else{
				values.remove("willApproval");
				qFilter.or(new QFilter(HANDLESTATE, "=", "willApproval").and(new QFilter(fieldName, "!=", fieldValue)));
			}
		}
		else if(!hasWillApproval && hasCoordinate){
			if(values.size() == 1){
				// An "in" condition keeps its list, which now holds willApproval instead of
				// willCoordinate; an "=" condition gets the plain value.
				if(StringUtils.equalsIgnoreCase(qFilter.getCP(), "in")) {
					//处理状态：选择“待审批”和其它的状态
					values.remove("willCoordinate");
					values.add("willApproval");
				}
				else if(StringUtils.equalsIgnoreCase(qFilter.getCP(), "=")){
					//处理状态仅选择一个“待审批”状态
					qFilter.__setValue("willApproval");
				}
				// Added for both compare types, so the result matches approval-state rows of the
				// coordinate kind.
				qFilter.and(new QFilter(fieldName, "=",  fieldValue));
			}
			else{
				values.remove("willCoordinate");
				qFilter.or(new QFilter(HANDLESTATE, "=", "willApproval").and(new QFilter(fieldName, "=", fieldValue)));	
			}
		}
	}
	
	
	
	
	
	
	
	/**
	 * Supplies rows for a custom folder. Each call converts the order expression, lets the form
	 * service analyze handle-state conditions, rewrites priority conditions, builds filter SQL and
	 * passes it to the folder query; handleState is not applied in this view. buildFilter returns
	 * one entry mapping SQL text to its parameters, so only the first entry is read, and an empty
	 * map means no extra filter.
	 */
	class CustomListDataProviderImpl extends ListDataProvider {
		/**
		 * Replaced on each getData call with the newest page.
		 */
		private QueryResult queryResult = null;
		private long folderId;
		private IFormView view;

		public QueryResult getQueryResult() {
			return queryResult;
		}

		public void setQueryResult(QueryResult queryResult) {
			this.queryResult = queryResult;
		}

		public CustomListDataProviderImpl(long folderId) {
			this.folderId = folderId;
		}

		public CustomListDataProviderImpl(long folderId, IFormView view) {
			this.folderId = folderId;
			this.view = view;
		}

		public DynamicObjectCollection getData(int start, int limit) {
			String orderBy = this.getOrderByExpr();
			orderBy = WorkflowTCToHandlePlugin.this.getOrderByStr(orderBy);
			WorkflowTCToHandlePlugin.this.analyzeHandlestateFilter(this);
			// 转换任务优先级字段
			WorkflowTCToHandlePlugin.this.handleTaskPriority(this.getQFilters());
			Map<String, List<Object>> filterSqlAndParams = WorkflowTCToHandlePlugin.this.buildFilter(this.getQFilters());
			String filterSql = "";
			List<Object> params = new ArrayList();
			if (!filterSqlAndParams.isEmpty()) {
				Map.Entry<String, List<Object>> entry = (Map.Entry) filterSqlAndParams.entrySet().iterator().next();
				filterSql = entry.getKey();
				params = (List) entry.getValue();
			}
			queryResult = new QueryResult();
			TaskService service = WorkflowTCToHandlePlugin.this.getTaskService();
			DynamicObjectCollection c = service.getTaskCenterCustomData(start, limit, this.folderId, "toHandle",filterSql, params, orderBy);
			// Records the no-code-flow keys of the loaded rows in the page cache under the
			// "toHandle" mode.
			WorkflowTCToHandlePlugin.this.putNoCodeFlowPksMapInPageCache(view, c, "toHandle");
			queryResult.setCollection(c);
			return c;
		}

		public int getRealCount() {
			TaskService service = WorkflowTCToHandlePlugin.this.getTaskService();
			WorkflowTCToHandlePlugin.this.analyzeHandlestateFilter(this);
			// 转换任务优先级字段
			WorkflowTCToHandlePlugin.this.handleTaskPriority(this.getQFilters());
			Map<String, List<Object>> filterSqlAndParams = WorkflowTCToHandlePlugin.this.buildFilter(this.getQFilters(), true, true);
			String filterSql = "";
			List<Object> params = new ArrayList();
			if (!filterSqlAndParams.isEmpty()) {
				Map.Entry<String, List<Object>> entry = (Map.Entry) filterSqlAndParams.entrySet().iterator().next();
				filterSql = entry.getKey();
				params = (List) entry.getValue();
			}
			// The count uses buildFilter with (true, true), the count form of the same conditions.
			return (int) service.getTaskCenterCustomCount(this.folderId, "toHandle",filterSql, params);
		}
	}

	/**
	 * Plain to-handle provider. Data and count each take one of two query paths. The legacy SQL
	 * path runs when the new-SQL setting is off, participant updating is incomplete, or
	 * participant repair is unfinished for the entity number. Otherwise the new query runs with
	 * the filters passed as objects. Both paths rewrite handle-state and priority conditions
	 * first; only the legacy path also runs analyzeHandlestateFilter and builds SQL.
	 */
	class ToHandleListDataProvider extends ListDataProvider {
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
	
		public ToHandleListDataProvider(String userId, String entityNumber) {
			this.userId = userId;
			this.entityNumber = entityNumber;
		}

		public ToHandleListDataProvider(String userId, String entityNumber, IFormView view) {
			this.userId = userId;
			this.entityNumber = entityNumber;
			this.view = view;
		}

		public DynamicObjectCollection getData(int start, int limit) {
			String orderBy = this.getOrderByExpr();
			// The raw order expression is cached under pc_filterSqlOrderBy before conversion; a
			// null expression leaves any earlier cached value in place.
			if(null != orderBy) {
				WorkflowTCToHandlePlugin.this.getPageCache().put("pc_filterSqlOrderBy", orderBy);
			}
			TaskService taskService = getTaskService();
			DynamicObjectCollection data = null;
			if (WfConfigurationUtil.isNotQueryByNewSql()
					|| !WfConfigurationUtil.isUpdateTaskToParticipantComplete()
					|| !TaskExtendFieldUtil.isRepaireParticipantFinish(entityNumber)
			) {
				WorkflowTCToHandlePlugin.this.analyzeHandlestateFilter(this);
				// 转换处理状态筛选条件
				WorkflowTCToHandlePlugin.this.handleState(this.getQFilters(), "tohandle");
				// 转换任务优先级字段
				WorkflowTCToHandlePlugin.this.handleTaskPriority(this.getQFilters());
				// Converted to SQL only on the legacy path; the new path passes the raw expression
				// into its query parameters.
				orderBy = WorkflowTCToHandlePlugin.this.getOrderByStr(orderBy);
				Map<String, List<Object>> filterSqlAndParams = WorkflowTCToHandlePlugin.this.buildFilter(this.getQFilters());
				String filterSql = "";
				List<Object> params = new ArrayList();
				if (!filterSqlAndParams.isEmpty()) {
					Map.Entry<String, List<Object>> entry = (Map.Entry) filterSqlAndParams.entrySet().iterator().next();
					filterSql = entry.getKey();
					params = (List) entry.getValue();
				}
				data = taskService.getTaskCenterData(start, limit, this.userId, null, this.entityNumber, "toHandle",
						filterSql, params, orderBy);
			} else {
				// 转换处理状态筛选条件
				WorkflowTCToHandlePlugin.this.handleState(this.getQFilters(), "tohandle");
				// 转换任务优先级字段
				WorkflowTCToHandlePlugin.this.handleTaskPriority(this.getQFilters());
				// parseLong throws NumberFormatException for a non-numeric user id.
				ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(
						Long.valueOf(Long.parseLong(userId)), start, limit, "toHandle", orderBy)
						.setEndType("pc")
						.setqFilters(this.getQFilters())
						.setBillType(entityNumber);
				data = taskService.getTaskCenterDatas(processDataEntityQueryParams, "old");
			}
			queryResult = new QueryResult();
			// Primary keys are set on the returned rows before they are stored, and the summary
			// results are computed from the same rows.
			WorkflowTCDataPluginUtil.setPrimaryKey(data);
			queryResult.setCollection(data);
			queryResult.setSummaryResults(WorkflowTCToHandlePlugin.this.getListSummaryResults(this, data));
			return data;
		}

		public List<SummaryResult> getSummaryResults() {
			return super.getSummaryResults();
		}

		public int getRealCount() {
			TaskService taskService = getTaskService();
			if (WfConfigurationUtil.isNotQueryByNewSql()
					|| !WfConfigurationUtil.isUpdateTaskToParticipantComplete()
					|| !TaskExtendFieldUtil.isRepaireParticipantFinish(entityNumber)
					) {
				WorkflowTCToHandlePlugin.this.analyzeHandlestateFilter(this);
				// 转换任务优先级字段
				WorkflowTCToHandlePlugin.this.handleTaskPriority(this.getQFilters());
				// 转换处理状态筛选条件
				WorkflowTCToHandlePlugin.this.handleState(this.getQFilters(), "tohandle");
				Map<String, List<Object>> filterSqlAndParams = WorkflowTCToHandlePlugin.this.buildFilter(this.getQFilters(), true, true);
				String filterSql = "";
				List<Object> params = new ArrayList();
				if (!filterSqlAndParams.isEmpty()) {
					Map.Entry<String, List<Object>> entry = (Map.Entry) filterSqlAndParams.entrySet().iterator().next();
					filterSql = entry.getKey();
					params = (List) entry.getValue();
				}
				return (int) taskService.getTaskCenterDataCount(this.userId, "toHandle", this.entityNumber, filterSql, params);
			}
			// 转换处理状态筛选条件
			WorkflowTCToHandlePlugin.this.handleState(this.getQFilters(), "tohandle");
			// 转换任务优先级字段
			WorkflowTCToHandlePlugin.this.handleTaskPriority(this.getQFilters());
			ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(
					"toHandle", Long.valueOf(Long.parseLong(userId)))
					.setEndType("pc")
					.setqFilters(this.getQFilters())
					.setBillType(entityNumber);
			return (int) taskService.getTaskCenterDataCount(processDataEntityQueryParams, "old");
		}
	}

	/**
	 * 逐条解析处理状态过滤条件
	 * @param dataProvider
	 */
	protected void analyzeHandlestateFilter(IListDataProvider dataProvider) {
		// Hands each top-level condition to the form service one at a time for in-place analysis.
		Iterator<QFilter> iterator = dataProvider.getQFilters().iterator();
		while(iterator.hasNext()) {
			QFilter f = iterator.next();
			WorkflowFormService.create().analyzeHandlestateFilter(f);
		}
	}

	/**
	 * Transfer view provider. The new query path, with query type "transferToHandle", is used when
	 * the new-SQL setting is on and handle-log updating is complete; otherwise the filters become
	 * SQL for the transfer query under "toHandle". Both paths first rewrite handle-state
	 * conditions with the transfer rule; priority conditions are not touched, and the priority
	 * column is removed in this view.
	 */
	class TransferListDataProviderImpl extends ListDataProvider {
		private QueryResult queryResult = null;

		private String uid;
	
		public QueryResult getQueryResult() {
			return queryResult;
		}

		public void setQueryResult(QueryResult queryResult) {
			this.queryResult = queryResult;
		}

		public TransferListDataProviderImpl(String uid) {
			this.uid = uid;
		}

		public List<IDataEntityType> getDataEntityTypes() {
			return super.getDataEntityTypes();
		}

		public DynamicObjectCollection getData(int start, int limit) {
			String orderBy = this.getOrderByExpr();
			TaskService service = WorkflowTCToHandlePlugin.this.getTaskService();
			DynamicObjectCollection c = null;
			if (!WfConfigurationUtil.isNotQueryByNewSql() &&
					WfConfigurationUtil.isUpdateTaskHandleLogComplete()) {
				// 处理状态：选择了待审批 ，会对筛选条件做修改
				WorkflowTCToHandlePlugin.this.handleState(this.getQFilters(), "transfer");
				ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(
						Long.valueOf(Long.parseLong(uid)), start, limit, "transferToHandle", orderBy)
						.setEndType("pc")
						.setqFilters(this.getQFilters());
				c =service.getTaskCenterDatas(processDataEntityQueryParams, "old");
			} else {
				// 处理状态：选择了待审批 或其它状态， 会对筛选条件做修改
				WorkflowTCToHandlePlugin.this.handleState(this.getQFilters(), "transfer");
				orderBy = WorkflowTCToHandlePlugin.this.getOrderByStr(orderBy);
				Map<String, List<Object>> filterSqlAndParams = WorkflowTCToHandlePlugin.this.buildFilter(this.getQFilters());
				String filterSql = "";
				List<Object> params = new ArrayList();
				if (!filterSqlAndParams.isEmpty()) {
					Map.Entry<String, List<Object>> entry = (Map.Entry) filterSqlAndParams.entrySet().iterator().next();
					filterSql = entry.getKey();
					params = (List) entry.getValue();
				}
				c = service.getTaskCenterTransferData(start, limit, this.uid, "toHandle", filterSql, params, orderBy);
			}
			queryResult = new QueryResult();
			WorkflowTCDataPluginUtil.setPrimaryKey(c);
			queryResult.setCollection(c);
			return c;
		}

		public int getRealCount() {
			TaskService service = WorkflowTCToHandlePlugin.this.getTaskService();
			if (!WfConfigurationUtil.isNotQueryByNewSql() &&
					WfConfigurationUtil.isUpdateTaskHandleLogComplete()) {
				// 处理状态：选择了待审批 ，会对筛选条件做修改
				WorkflowTCToHandlePlugin.this.handleState(this.getQFilters(), "transfer");
				ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(
						"transferToHandle", Long.valueOf(Long.parseLong(uid))).setqFilters(this.getQFilters()).setEndType("pc");
				return (int) service.getTaskCenterDataCount(processDataEntityQueryParams, "old");
			}
			// 处理状态：选择了待审批 或其它状态， 会对筛选条件做修改
			WorkflowTCToHandlePlugin.this.handleState(this.getQFilters(), "transfer");
			Map<String, List<Object>> filterSqlAndParams = WorkflowTCToHandlePlugin.this.buildFilter(this.getQFilters(), true, true);

			String filterSql = "";
			List<Object> params = new ArrayList();
			if (!filterSqlAndParams.isEmpty()) {
				Map.Entry<String, List<Object>> entry = (Map.Entry) filterSqlAndParams.entrySet().iterator().next();
				filterSql = entry.getKey();
				params = (List) entry.getValue();
			}
			return service.getTaskCenterTransferCount(this.uid, "toHandle", filterSql, params);
		}
	}

	/**
	 * Delegate view provider. The legacy path runs when the new-SQL setting is off or participant
	 * updating is incomplete; it analyzes handle-state conditions, converts the order and builds
	 * SQL with the count flags (true, true) for both data and count. The new path uses query type
	 * "delegateToHandle" and passes the filters without handle-state or priority rewriting.
	 */
	class DelegateListDataProviderImpl extends ListDataProvider {
		private QueryResult queryResult = null;

		private String userId;

		public QueryResult getQueryResult() {
			return queryResult;
		}

		public void setQueryResult(QueryResult queryResult) {
			this.queryResult = queryResult;
		}

		public DelegateListDataProviderImpl(String userId) {
			this.userId = userId;
		}

		public DynamicObjectCollection getData(int start, int limit) {
			String orderBy = getOrderByExpr();
			DynamicObjectCollection collection = null;
			if(WfConfigurationUtil.isNotQueryByNewSql()
					|| !WfConfigurationUtil.isUpdateTaskToParticipantComplete()
					) {
				WorkflowTCToHandlePlugin.this.analyzeHandlestateFilter(this);
				orderBy = WorkflowTCToHandlePlugin.this.getOrderByStr(orderBy);
				// Logs the conditions at debug level before they are turned into SQL.
				WorkflowTCToHandlePlugin.this.logger.debug("tohandle1:" + this.getQFilters().toString());
				Map<String, List<Object>> filterSqlAndParams = WorkflowTCToHandlePlugin.this.buildFilter(this.getQFilters(), true, true);
				String filterSql = "";
				List<Object> params = new ArrayList();
				if (!filterSqlAndParams.isEmpty()) {
					Map.Entry<String, List<Object>> entry = (Map.Entry) filterSqlAndParams.entrySet().iterator().next();
					filterSql = entry.getKey();
					params = (List) entry.getValue();
				}
				collection = WorkflowTCToHandlePlugin.this.getTaskService().getTaskCenterDelegateData(start, limit, this.userId, "toHandle", filterSql, params, orderBy);
			}else {
				ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(
						Long.valueOf(Long.parseLong(userId)), start, limit, "delegateToHandle", orderBy)
						.setEndType("pc")
						.setqFilters(this.getQFilters());
				collection = WorkflowTCToHandlePlugin.this.getTaskService()
						.getTaskCenterDatas(processDataEntityQueryParams,"old");
			}
			queryResult = new QueryResult();
			WorkflowTCDataPluginUtil.setPrimaryKey(collection);
			queryResult.setCollection(collection);
			return collection;
		}

		public int getRealCount() {
			 if(WfConfigurationUtil.isNotQueryByNewSql()
				|| !WfConfigurationUtil.isUpdateTaskToParticipantComplete()) {
				 WorkflowTCToHandlePlugin.this.analyzeHandlestateFilter(this);
				 Map<String, List<Object>> filterSqlAndParams = WorkflowTCToHandlePlugin.this.buildFilter(this.getQFilters(), true, true);
				 String filterSql = "";
				 List<Object> params = new ArrayList();
				 if (!filterSqlAndParams.isEmpty()) {
					 Map.Entry<String, List<Object>> entry = (Map.Entry) filterSqlAndParams.entrySet().iterator().next();
					 filterSql = entry.getKey();
					 params = (List) entry.getValue();
				 }
				 return (int) WorkflowTCToHandlePlugin.this.getTaskService().getTaskCenterDelegateCount(this.userId, "toHandle", filterSql, params);
			 }else {
				 ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(
						 "delegateToHandle", Long.valueOf(Long.parseLong(userId)))
						 .setEndType("pc")
						 .setqFilters(this.getQFilters());
				 return (int) WorkflowTCToHandlePlugin.this.getTaskService().getTaskCenterDataCount(processDataEntityQueryParams, "old");
			 }
		}
	}


    /**
     * Data-query form of buildFilter, with the sender name included and the count flag off.
     */
    public Map<String, List<Object>> buildFilter(List<QFilter> filters) {
		return this.buildFilter(filters, true, false);
	}
    /**
	 * 构建过滤 SQL 和参数值
	 */
	public Map<String, List<Object>> buildFilter(List<QFilter> filters, boolean isNeedsendername, boolean isFromCount) {
		// Resolves the query type from the page cache in the order transfer, delegate, folder,
		// plain, so a page holding several keys is filtered as the first one found. The parent
		// form id is passed to the form service along with the filters. The result's first entry
		// pairs the filter SQL with its parameters.
		String transfer = this.getPageCache().get("transfer");
		String folderIdstr = this.getPageCache().get("folderId");
		String delegate = this.getPageCache().get("delegate");

		String queryType = "toHandle";
		if (WfUtils.isNotEmpty(transfer)) {
			queryType = "transferToHandle";
		}else if (WfUtils.isNotEmpty(delegate)) {
			queryType = "delegateToHandle";
		}else if (WfUtils.isNotEmpty(folderIdstr)) {
			queryType = "foldToHandle";
		}

		return WorkflowFormService.create().buildToHandleFilter(queryType, getView().getFormShowParameter().getParentFormId(), filters, isNeedsendername, isFromCount);
	}
	/**
	 * Uses the same mode order as buildFilter, so the ordering SQL and the filter SQL are built
	 * for the same query type.
	 */
	public String getOrderByStr(String orderBy) {
		String transfer = this.getPageCache().get("transfer");
		String folderIdstr = this.getPageCache().get("folderId");// 自定义文件夹Id
		String delegate = this.getPageCache().get("delegate");

		String queryType = "toHandle";
		if (WfUtils.isNotEmpty(transfer)) {
			queryType = "transferToHandle";
		}else if (WfUtils.isNotEmpty(delegate)) {
			queryType = "delegateToHandle";
		}else if (WfUtils.isNotEmpty(folderIdstr)) {
			queryType = "foldToHandle";
		}

		return WorkflowFormService.create().buildOrderByToSql(queryType, orderBy);
	}

	/**
	 * Sets the initial visibility once the view is created: it registers the client listener,
	 * hides smart match, shows batch handling only per needBatchTaskHandle, and hides cancel and
	 * convert when business flow is off.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		ClientCommandUtils.initClientListener(getView());

		// 默认隐藏【智能匹配】和【智能提示】
		getView().setVisible(false, new String[]{BTNSMARTMATCH, LABEL_SMART_TIP});
		// 根据参数控制【批量任务处理】显隐
		getView().setVisible(needBatchTaskHandle(), new String[]{"btnbatchtask"});


		if(!MessageSystemParamterUtils.startBizFlow()){
			// 未启用业务流程
			getView().setVisible(Boolean.FALSE, new String[] { "btncancel", "btnconvert" });
		}

		// The mark buttons hide when the show parameters contain a delegate or transfer key at
		// all, whatever its value, whereas the page-cache checks elsewhere need a non-empty value.
		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		if (customParams != null
				&& (
				customParams.containsKey("delegate") || customParams.containsKey("transfer")))  {
			// 转交、委托不显示重要、紧急标记
			getView().setVisible(false, new String[]{MARK_IMPORTANT, MARK_URGENCY, CANCELED_MARK});
		}
    	
		// 有单据类型参数时才显示批量打印
		if(getView().getFormShowParameter().getCustomParams().containsKey("entityNumber")) {
			// Batch print is shown only for a non-empty entityNumber parameter; a missing key or
			// an empty value hides it. The parameter is cast to String.
			String entityNumber = (String) getView().getFormShowParameter().getCustomParam("entityNumber");
			if(WfUtils.isNotEmpty(entityNumber)) {
				this.getView().setVisible(Boolean.TRUE, new String[]{"batchprint"});
			}
			else {
				this.getView().setVisible(Boolean.FALSE, new String[]{"batchprint"});
			}
		}
		else {
			this.getView().setVisible(Boolean.FALSE, new String[]{"batchprint"});
		}
		
		
   }

	@Override
	public void afterBindData(EventObject e) {
		// Re-evaluates the smart-match tip against the rows still selected after data binding.
		super.afterBindData(e);
		ListSelectedRowCollection rows = ((IListView)getView()).getSelectedRows();
		updateSmartMatchAndBatchButton(rows);
	}

	@Override
    public void setEnableCustomSum(EnableCustomSumEvent args){
        super.setEnableCustomSum(args);
    }

	@Override
	public void refreshData() {
		// After reloading, only this subset of buttons is re-enabled; the batch approve, reject,
		// handle and mark buttons are not in the list and keep their state.
		super.refreshData();
		getView().setEnable(Boolean.TRUE, new String[]{"btndelegatehandle","btntransfer","btncirculated","btnbill","btnflowgraph","batchprint","exportexcel","btnwithdraw_transfer","btnbatchtask"});
		// 刷新后隐藏智能匹配，需重新选择显示
		getView().setVisible(false, new String[]{"btnsmartmatch", "label_smarttip"});
		// 根据参数控制【批量任务处理】显隐
		getView().setVisible(needBatchTaskHandle(), new String[]{"btnbatchtask"});
	}


	/**
	 * 更新智能匹配按钮和批量任务按钮的显隐
	 * @param rows Selected rows in the list
	 * <br>
	 * if select one task：
	 * <br>1、judge if can batch handle the task，
	 * <br>yes- judge if there are same group task in curr page，
	 * <br>   yes - show smart match button and label，
	 * <br>   no - hidden smart match button and label
	 * <br>no - hidden smart match button and label
	 * <br>
	 * if select more than one task：
	 * <br> hidden smart match button and show label， calculated by selection count
	 */
	private void updateSmartMatchAndBatchButton(ListSelectedRowCollection rows) {
		// 若不显示按钮【批量任务处理】则直接return（已在afterCreateNewData方法中处理）
		if(!needBatchTaskHandle()) {
			return;
		}
		// The tip is only managed where needBatchTaskHandle is true. For one selected row, the
		// anchor task is queried, and matchCount includes the anchor itself, so the button shows
		// only with at least one other same-group task; the anchor plus two matches puts 3 in the
		// label. For several rows, batchable tasks are counted through getGroupTaskIds; 5 selected
		// with 3 batchable gives the message naming 5 and 2.
		int selectedCount = rows != null ? rows.size() : 0;
		if (selectedCount == 1) {
			// 选中一条的逻辑：智能匹配按钮+提示标签

			Long taskId = (Long) rows.get(0).getPrimaryKeyValue();
			// 可处理判断
			IListView listView = (IListView) getView();
			ListSelectedRowCollection allRows = listView.getCurrentListAllRowCollection();

			if(canBatchHandle(taskId) == null) {
				Set<Long> sameGroupIds = filterSameGroupIdsInPage(taskId,allRows);
				int matchCount = sameGroupIds.size();
				if (matchCount > 1) {
					getView().setVisible(true, new String[]{BTNSMARTMATCH, LABEL_SMART_TIP});
					getView().setEnable(Boolean.valueOf(true), new String[]{BTNSMARTMATCH});
					// 更新提示标签文本
					Label label = (Label) getView().getControl(LABEL_SMART_TIP);
					if (label != null) {
						String labelName = String.format(ResManager.loadKDString("检测到%s条同类任务（单据/流程/版本/节点一致），可点击“智能匹配”一键全选。", "WorkflowTCToHandlePlugin_38", "bos-wf-formplugin"), matchCount);
						label.setText(labelName);
					}
				} else {
					getView().setVisible(false, new String[]{BTNSMARTMATCH, LABEL_SMART_TIP});
				}
			} else {
				getView().setVisible(false, new String[]{BTNSMARTMATCH, LABEL_SMART_TIP});
				getView().setEnable(Boolean.valueOf(false), new String[]{BTNSMARTMATCH});
			}
		} else if (selectedCount > 1) {
			// 选中多条的逻辑：仅显示提示标签
			getView().setVisible(false, new String[]{BTNSMARTMATCH});
			getView().setVisible(true, new String[]{LABEL_SMART_TIP});
			Label label = (Label) getView().getControl(LABEL_SMART_TIP);
			if (label != null) {
			   Map<String, List<Long>> groupTasks = getGroupTaskIds(rows);
		       int canBatchHandleCount = groupTasks.values().stream().mapToInt(List::size).sum();
				String labelName = String.format(ResManager.loadKDString("已选中%s条任务，建议通过“批量审批”查看明细后审批，或直接“批量同意”/“批量驳回”。", "WorkflowTCToHandlePlugin_37", "bos-wf-formplugin"), selectedCount);
				if(canBatchHandleCount < selectedCount) {
					labelName = String.format(ResManager.loadKDString("已选中%1$s条任务（含%2$s条非批量处理类任务），进入“批量审批”详情页将自动过滤。", "WorkflowTCToHandlePlugin_52", "bos-wf-formplugin"), selectedCount, (selectedCount - canBatchHandleCount));
				}
				label.setText(labelName);
			}
		} else {
			// selectedCount <= 0：均未选中任务的逻辑
			getView().setVisible(false, new String[]{BTNSMARTMATCH, LABEL_SMART_TIP});
		}
	}

	/**
	 * 智能勾选同类任务
	 */
	private void selectSameGroupTask() {
		// Selects every row on the current page that falls in the same group as the one selected
		// task; the anchor row itself is included only when it is batchable. Each failure path
		// shows a tip and changes nothing.
		if (!needBatchTaskHandle()) {
			return;
		}
		IListView listView = (IListView) getView();
		ListSelectedRowCollection selectedRows = listView.getSelectedRows();
		if (selectedRows == null || selectedRows.size() != 1) {
			getView().showTipNotification(ResManager.loadKDString("请选择一条任务。", "WorkflowTCToHandlePlugin_35", "bos-wf-formplugin"));
			return;
		}
		Long selectedTaskId = (Long) selectedRows.get(0).getPrimaryKeyValue();
		ListSelectedRowCollection allRows = listView.getCurrentListAllRowCollection();
		if (allRows == null || allRows.isEmpty()) {
			getView().showTipNotification(ResManager.loadKDString("未查询到同类任务数据。", "WorkflowTCToHandlePlugin_36", "bos-wf-formplugin"));
			return;
		}
		// 查询当前页的同类任务
		Set<Long> sameGroupIds = filterSameGroupIdsInPage(selectedTaskId,allRows);
		if (sameGroupIds.isEmpty()) {
			getView().showTipNotification(ResManager.loadKDString("未查询到同类任务数据。", "WorkflowTCToHandlePlugin_36", "bos-wf-formplugin"));
			return;
		}
		// 构建需要选中的行索引
		List<Integer> matchIndexList = new ArrayList<>();
		for (int i = 0; i < allRows.size(); i++) {
			Object pkVal = allRows.get(i).getPrimaryKeyValue();
			// Keys are compared through their string form, so a key of another numeric type still
			// matches a Long id.
			if (pkVal != null && sameGroupIds.contains(Long.valueOf(pkVal.toString()))) {
				// Row keys, not positions in the collection, are collected and passed to
				// selectRows.
				matchIndexList.add(allRows.get(i).getRowKey());
			}
		}
		if (matchIndexList.isEmpty()) {
			getView().showTipNotification(ResManager.loadKDString("未查询到同类任务数据。", "WorkflowTCToHandlePlugin_36", "bos-wf-formplugin"));
			return;
		}
		// 批量选中同类任务所在行
		int[] matchRowIndexes = matchIndexList.stream().mapToInt(Integer::intValue).toArray();
		BillList billList = (BillList) this.getControl("billlistap");
		billList.selectRows(matchRowIndexes, 0);
	}

	/** 在当前页查询任务ID的同类任务 */
	private Set<Long> filterSameGroupIdsInPage(Long anchorTaskId, ListSelectedRowCollection allRows) {
		// Finds batchable tasks on the current page that share the anchor's entity number, process
		// definition id and node key. One query loads all page tasks and one more loads the
		// coordinate ids, and the anchor's own attributes come from the same result. An anchor
		// missing from the page, or lacking an entity number or node key, gives an empty set.
		if (anchorTaskId == null || allRows == null || allRows.isEmpty()) {
			return Collections.emptySet();
		}
		List<Long> pageTaskIds = new ArrayList<>(allRows.size());
		for (ListSelectedRow row : allRows) {
			pageTaskIds.add((Long) row.getPrimaryKeyValue());
		}

		DynamicObjectCollection pageTaskObjs = QueryServiceHelper.query("wf_task", "id,entitynumber,processdefinitionid,taskdefinitionkey,category,taskstate,source,control",
                new QFilter[]{ new QFilter("id", "in", pageTaskIds.toArray()) });
		if (pageTaskObjs == null || pageTaskObjs.isEmpty()) {
			return Collections.emptySet();
		}
		String anchorEntityNumber = null;
		long anchorProcessDefId = 0L;
		String anchorActivityId = null;
		for (DynamicObject task : pageTaskObjs) {
			if (anchorTaskId.equals(task.getLong("id"))) {
				anchorEntityNumber = task.getString("entitynumber");
				anchorProcessDefId = task.getLong("processdefinitionid");
				anchorActivityId = task.getString("taskdefinitionkey");
				break;
			}
		}
		if (anchorEntityNumber == null || anchorActivityId == null) {
			return Collections.emptySet();
		}
		final String finalEntityNumber = anchorEntityNumber;
		final long finalProcessDefId = anchorProcessDefId;
		final String finalActivityId = anchorActivityId;
		Set<Long> sameGroupIds = new HashSet<>(pageTaskObjs.size());
        // 预查询协办任务ID集合，避免 canBatchHandle 逐个查询
        Set<Long> coordinateTaskIds = CoordinateRecordUtil.queryCoordinateTaskIds(pageTaskIds);

        for (DynamicObject task : pageTaskObjs) {
			if (finalEntityNumber.equals(task.getString("entitynumber"))
					&& finalProcessDefId == (task.getLong("processdefinitionid"))
					&& finalActivityId.equals(task.getString("taskdefinitionkey"))
					&& canBatchHandle(task, coordinateTaskIds) == null) {
				sameGroupIds.add(task.getLong("id"));
			}
		}
		return sameGroupIds;
	}

	/** 根据任务ID查询任务，判断可否批量处理 */
	public String canBatchHandle(Long taskId) {
		// Public single-task form: a null id or a task that cannot be found gives a reason text
		// instead of null, so callers treat any non-null result as not batchable. It costs one
		// task query and one coordinate query.
		if (taskId == null) {
			return ResManager.loadKDString("任务ID为空", "WorkflowTCToHandlePlugin_44", "bos-wf-formplugin");
		}
		DynamicObjectCollection taskObjs = QueryServiceHelper.query("wf_task",
                "id,category,taskstate,source,control", new QFilter[]{ new QFilter("id", "=", taskId) });
		if (taskObjs == null || taskObjs.isEmpty()) {
			return ResManager.loadKDString("未查询到任务数据", "WorkflowTCToHandlePlugin_45", "bos-wf-formplugin");
		}
		DynamicObject task = taskObjs.get(0);
        Set<Long> coordinateTaskIds = CoordinateRecordUtil.queryCoordinateTaskIds(Collections.singletonList(taskId));
        return canBatchHandle(task, coordinateTaskIds);
	}

	/** 判断任务是否可批量处理，返回错误原因（null 表示可处理） */
	private String canBatchHandle(DynamicObject task, Set<Long> coordinateTaskIds) {
		// Checks run in a fixed order, and the first failure's text is returned: bill task
		// category, plain user-task category, coordinate task, manual suspension, outside-source
		// task, and a control value containing "addSign". The task row must carry id, category,
		// taskstate, source and control, and every query in this class that feeds it selects those
		// fields. A null coordinate set skips the coordinate check.
		String category = task.getString("category");
		if (BpmnModelUtil.instanceofBillTask(category)) {
			return ResManager.loadKDString("单据bopt任务不支持批量处理", "WorkflowTCToHandlePlugin_46", "bos-wf-formplugin");
		}
		if (BpmnModelUtil.instanceofUserTaskOnly(category)) {
			return ResManager.loadKDString("非审批类任务不支持批量处理", "WorkflowTCToHandlePlugin_47", "bos-wf-formplugin");
		}
		if (coordinateTaskIds != null && coordinateTaskIds.contains(task.getLong("id"))) {
			return ResManager.loadKDString("协办任务不支持批量处理", "WorkflowTCToHandlePlugin_48", "bos-wf-formplugin");
		}
		if ("manualSuspended".equals(task.getString("taskstate"))) {
			return ResManager.loadKDString("手动挂起状态的任务不支持批量处理", "WorkflowTCToHandlePlugin_49", "bos-wf-formplugin");
		}
		if (TaskUtils.isBizTask(task.getString("source"))) {
			return ResManager.loadKDString("第三方任务不支持批量处理", "WorkflowTCToHandlePlugin_50", "bos-wf-formplugin");
		}
		String control = task.getString("control");
		if (WfUtils.isNotEmpty(control) && control.contains("addSign")) {
			return ResManager.loadKDString("加签任务不支持批量处理", "WorkflowTCToHandlePlugin_51", "bos-wf-formplugin");
		}
		return null; // 可批量处理
	}
	/**
	 * Groups the selected tasks that pass canBatchHandle under the same entity|definition|node key
	 * as openBatchTaskHandlePage, keeping query order. A null or empty selection, or no task rows,
	 * gives an empty map. updateSmartMatchAndBatchButton sums the list sizes to count batchable
	 * rows.
	 */
	public Map<String, List<Long>> getGroupTaskIds(ListSelectedRowCollection rows){
		Map<String, List<Long>> groupTaskIds = new LinkedHashMap<>();
		if (rows == null || rows.isEmpty()) {
			return groupTaskIds;
		}
		List<Long> taskIds = new ArrayList<>();
		for (ListSelectedRow row : rows) {
			taskIds.add((Long) row.getPrimaryKeyValue());
		}
		QFilter idFilter = new QFilter("id", "in", taskIds.toArray());
		DynamicObjectCollection taskObjs = QueryServiceHelper.query("wf_task",
				"id,entitynumber,entityname,processdefinitionid,taskdefinitionkey,name,category,taskstate,source,control", new QFilter[]{ idFilter });
		if (taskObjs == null || taskObjs.isEmpty()) {
			return groupTaskIds;
		}
		// 预查询协办任务ID集合，避免循环内逐个查询
		Set<Long> coordinateTaskIds = CoordinateRecordUtil.queryCoordinateTaskIds(taskIds);
		for (DynamicObject task : taskObjs) {
			if (canBatchHandle(task, coordinateTaskIds) != null) {
				continue;// 跳过不满足批量处理要求的任务
			}
			Long taskId = task.getLong("id");
			String entityNumber = task.getString("entitynumber");
			long processDefId = task.getLong("processdefinitionid");
			String activityId = task.getString("taskdefinitionkey");
			// 分组规则：业务对象、流程定义ID、节点ID
			String groupKey = entityNumber + "|" + processDefId + "|" + activityId;
			groupTaskIds.computeIfAbsent(groupKey, k -> new ArrayList<>()).add(taskId);
		}
		return groupTaskIds;
	}
	// 根据参数控制按钮【批量任务处理】的显隐
	private boolean needBatchTaskHandle() {
		// True only for the wf_task list outside the transfer and delegate views, so the folder
		// view qualifies too. The show parameter is cast to ListShowParameter, and any other
		// parameter type throws ClassCastException.
		String transfer = this.getPageCache().get("transfer");
		String delegate = this.getPageCache().get("delegate");
		ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
		if (listShowParameter != null && "wf_task".equals(listShowParameter.getBillFormId())
				&& WfUtils.isEmpty(transfer) && WfUtils.isEmpty(delegate)) {
			// 确保入口为“待办明细”，而非转交或委托
			return true;
		}
		return false;
	}
	
	
	/**
	 * Applies the mark. On success it shows the message for the key, re-syncs folder rules for the
	 * same rows and reloads. On failure it shows only a tip and does not reload.
	 */
	private void markTaskOrCancelTask(String key, ListSelectedRowCollection rows) {
		List<Object[]> taskIds = buildParams(rows);
		boolean success = doMarkTaskOrCancelTask(taskIds, key);
		if(success) {
			if(MARK_IMPORTANT.equalsIgnoreCase(key)) {
				getView().showSuccessNotification(ResManager.loadKDString("任务已标记为“重要”。",
						"WorkflowTCToHandlePlugin_40", "bos-wf-formplugin"));
			} else if (MARK_URGENCY.equalsIgnoreCase(key)) {
				getView().showSuccessNotification(ResManager.loadKDString("任务已标记为“紧急”。",
						"WorkflowTCToHandlePlugin_41", "bos-wf-formplugin"));
			} else if (CANCELED_MARK.equalsIgnoreCase(key)) {
				getView().showSuccessNotification(ResManager.loadKDString("任务已取消标记。",
						"WorkflowTCToHandlePlugin_42", "bos-wf-formplugin"));
			}

			// 标记/取消标记后同步文件夹规则
			syncFolderRulesAfterMark(rows);

			refreshData();
		} else {
			getView().showTipNotification(ResManager.loadKDString("任务标记失败，请联系管理员查看原因。",
					"WorkflowTCToHandlePlugin_43", "bos-wf-formplugin"));
		}
	}

	/**
	 * Folder-rule sync errors are only logged as warnings, so a mark that was written is still
	 * reported as a success.
	 */
	private void syncFolderRulesAfterMark(ListSelectedRowCollection rows) {
		try {
			Long userId = RequestContext.get().getCurrUserId();
			List<Long> taskIdList = new ArrayList<>(16);
			for (ListSelectedRow item : rows) {
				taskIdList.add((Long) item.getPrimaryKeyValue());
			}
			if (!taskIdList.isEmpty()) {
				getTaskService().syncFolderRulesForTasks(userId, taskIdList);
			}
		} catch (Exception e) {
			logger.warn(String.format("标记后同步文件夹规则异常：[%s]", WfUtils.getExceptionStacktrace(e)));
		}
	}
	
	/**
	 * 标记或取消标记任务优先级
	 * @param taskIds
	 * @return true staus success else failed
	 * 
	 */
	private boolean doMarkTaskOrCancelTask(List<Object[]> taskIds, String type) {
		// Builds one statement per table: participant rows get fpriority by task id, and the
		// current user's priority-rule relation row gets both fpriority and fmarkid. For
		// mark_urgency, these are "… set fpriority =100 where ftaskid =?;" and "… set
		// fpriority=100,fmarkid=<urgency id> where fuserid=<user> and ftaskid=? and
		// fruletype='priority';". Each parameter row holds one task id, and the user id is
		// appended into the SQL text.
		boolean isSuccess = true;
		Long userId = RequestContext.get().getCurrUserId();
		StringBuilder updateParticipantSql = new StringBuilder("update t_wf_participant set fpriority =");
		StringBuilder updateRtRelationSql = new StringBuilder("update t_wf_rtrelation  set fpriority=");
		if(MARK_IMPORTANT.equalsIgnoreCase(type)) {
			updateParticipantSql.append(MARK_IMPORTANT_VALUE);
			updateRtRelationSql.append(MARK_IMPORTANT_VALUE);
			updateRtRelationSql.append(",fmarkid= ").append(MARK_IMPORTANT_MARKID);
		} else if(MARK_URGENCY.equalsIgnoreCase(type)) {
			updateParticipantSql.append(MARK_URGENCY_VALUE);
			updateRtRelationSql.append(MARK_URGENCY_VALUE);
			updateRtRelationSql.append(",fmarkid=").append(MARK_URGENCY_MARKID);
		} else if(CANCELED_MARK.equalsIgnoreCase(type)) {
			updateParticipantSql.append(CANCELED_MARK_VALUE);
			updateRtRelationSql.append(CANCELED_MARK_VALUE);
			updateRtRelationSql.append(",fmarkid=0");
		}
		updateParticipantSql.append(" where  ftaskid =?;");
		updateRtRelationSql.append(" where fuserid=").append(userId).append(" and ftaskid=? and fruletype='priority';");
		// Runs in a transaction of its own, sending up to 1000 parameter rows per batch for each
		// statement. Any exception marks rollback for both updates and makes the method return
		// false. The handle is closed in finally in every case.
		TXHandle handle = TX.requiresNew();
		try {     
			WfDBUtils.executeBatch(updateParticipantSql.toString(), taskIds, 1000);
			WfDBUtils.executeBatch(updateRtRelationSql.toString(), taskIds, 1000);
		}catch (Exception e) {
			handle.markRollback();
			isSuccess = false;
			logger.warn(String.format("标记任务为：[%s],发生异常：[%s]",type,WfUtils.getExceptionStacktrace(e)));
		}finally {
			handle.close();
		}
		return isSuccess;
	}
	
	/**
	 * Wraps each selected primary key in its own one-element array, giving one parameter row per
	 * task.
	 */
	private List<Object[]> buildParams(ListSelectedRowCollection rows){
		List<Object[]> params = new ArrayList<>(16);
		for (ListSelectedRow item : rows) {
			params.add(new Object[] {item.getPrimaryKeyValue() });
		}
		return params;
	}
	
	/**
	 * 将过滤条件中的优先级显示字段 priorityshow 转换为优先级字段 priority，
	 * 按输入值中包含的关键字匹配对应的优先级值
	 * @param qFilters
	 * 
	 */
	private void handleTaskPriority(List<QFilter> qFilters){
		// Every priorityshow condition found shares one value list, so each is rewritten to the
		// union of all the keywords selected. Example: a value containing "urgency" and
		// "important" gives [100, 60], which becomes "priority in (100, 60)". An empty value gives
		// "priority = 0": MARK_URGENCY_VALUE, MARK_IMPORTANT_VALUE and CANCELED_MARK_VALUE, which the
		// mark buttons write.
		if (qFilters == null || qFilters.isEmpty()) {
			return;
		}
		// 收集顶层及一层嵌套中的 priorityshow 过滤条件
		List<QFilter> allPriorityFilters = new ArrayList<>();
		// Conditions are gathered from each top-level filter and one level of its nests before any
		// of them changes, so all of them share the value list built below.
		for (QFilter item : qFilters) {
			if (item == null) {
				continue;
			}
			collectAllPriorityShowFilters(item, allPriorityFilters);
		}

		if (allPriorityFilters.isEmpty()) {
			return;
		}

		// 从过滤条件中提取目标优先级值
		List<Integer> priorityValues = new ArrayList<>();
		for (QFilter pf : allPriorityFilters) {
			collectPriorityValue(pf, priorityValues);
		}

		// Nothing is rewritten when no value was found, which happens when every priority
		// condition has a value containing neither keyword; such conditions keep the priorityshow
		// property.
		if (priorityValues.isEmpty()) {
			return;
		}

		logger.info(String.format(
				"handleTaskPriority: found %d priorityshow nodes, mapped values=%s",
				allPriorityFilters.size(), priorityValues));

		// 统一重写所有 priorityshow 过滤条件的字段和值为 priority
		for (QFilter pf : allPriorityFilters) {
			// A single value becomes "=" with that value, and several values become "in" with the
			// whole list.
			pf.__setProperty("priority");
			if (priorityValues.size() > 1) {
				pf.__setCP("in");
				pf.__setValue(priorityValues);
			} else {
				pf.__setCP("=");
				pf.__setValue(priorityValues.get(0));
			}
		}
	}

	/**
	 * 收集自身及一层嵌套中包含 priorityshow 字段的过滤条件
	 */
	private void collectAllPriorityShowFilters(QFilter filter, List<QFilter> result) {
		// Adds the filter itself, and any filter directly inside its nests, whose property is
		// priorityshow, ignoring case; deeper nests are not searched.
		if (filter == null) {
			return;
		}
		// 检查当前过滤条件本身
		if (PRIORITYSHOW.equalsIgnoreCase(filter.getProperty())) {
			result.add(filter);
		}
		// 检查嵌套条件
		List<QFilter.QFilterNest> nests = filter.getNests(true);
		if (nests != null) {
			for (QFilter.QFilterNest nest : nests) {
				QFilter nestFilter = nest.getFilter();
				if (nestFilter != null && PRIORITYSHOW.equalsIgnoreCase(nestFilter.getProperty())) {
					result.add(nestFilter);
				}
			}
		}
	}

	/**
	 * 从过滤条件中提取优先级目标值
	 */
	private void collectPriorityValue(QFilter filter, List<Integer> values) {
		// An empty value (null, QEmptyValue or blank text) stands for no mark and adds 0 once.
		// Otherwise the value is lowercased and searched for substrings, so "URGENCY_x" still adds
		// 100, and a value with neither keyword adds nothing. Each level enters the list at most
		// once across all conditions.
		if (filter == null) {
			return;
		}
		// 若未设置值，按无优先级处理
		if (filter.getValue() == null || filter.getValue() instanceof QEmptyValue ||
				"".equals(filter.getValue().toString().trim())) {
			if (!values.contains(CANCELED_MARK_VALUE)) {
				values.add(CANCELED_MARK_VALUE);
			}
			return;
		}

		// 按值中包含的关键字匹配优先级
		String tempValue = filter.getValue().toString().toLowerCase();
		if (WfUtils.isNotEmpty(tempValue)) {
			if (tempValue.contains("urgency") && !values.contains(MARK_URGENCY_VALUE)) {
				values.add(MARK_URGENCY_VALUE);
			}

			if (tempValue.contains("important") && !values.contains(MARK_IMPORTANT_VALUE)) {
				values.add(MARK_IMPORTANT_VALUE);
			}

		}
	}
	
	
}
