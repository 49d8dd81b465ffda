/*
 * Backs the workflow task monitoring list. It limits the rows and the filter lookups to the
 * organizations and apps that the current administrator may govern, hides the handling buttons
 * inherited from the to-do list, builds a fixed column set, and serves rows through an inner data
 * provider that queries the runtime service with SQL built from the list's filters. The governed
 * org ids are computed once and cached in the page cache as a comma-joined string, so the F7
 * lookup and setFilter share one result. Resetting participants starts in transfer, which opens a
 * modal form whose result returns through closedCallBack. Row clicks keep the transfer button's
 * enabled state in step with the selection.
 */
package kd.bos.workflow.monitor.plugin;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryResult;
import kd.bos.exception.KDException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListGridView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.SuspendType;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskEntity;
import kd.bos.workflow.engine.impl.util.TaskHandleState;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.taskcenter.plugin.data.WorkflowTCToHandlePlugin;
import kd.bos.workflow.util.WfCommonUtil;

/**
 * Extends the to-do list plugin and also listens to F7 selections in the filter container, so org
 * lookups there can be narrowed.
 */
public class WorkflowTaskMonitoringPlugin extends WorkflowTCToHandlePlugin implements BeforeFilterF7SelectListener {

	private static final String BTN_TRANSFER = "transfer";
	private static final String BTNBILL = "btnbill";
	private static final String BTNREFRESH = "btnrefresh";
	private static final String SSCAPPROVE = "SSCApprove";

	private static final String EXPORTEXCEL = "exportexcel";

	private static final String BTNTRANSFER = "btntransfer";
	private static final String BTNCIRCULATED = "btncirculated";
	private static final String BTNWITHDRAW_TRANSFER = "btnwithdraw_transfer";
	private static final String BTNBATCHAPPROVE = "btnbatchapprove";
	private static final String BTNBATCHREJECT = "btnbatchreject";

	private static final String BILLNO = "billno";
	private static final String ENTITYNAME = "entityname";
	private static final String STARTNAME = "startname";
	private static final String SUBJECT = "subject";
	private static final String PARTICIPANTNAME = "participantname";
	private static final String HANDLESTATE = "handlestate";
	private static final String CREATEDATE = "createdate";

	/**
	 * Permission item checked before participants can be reset; the value is passed as it stands
	 * to the permission service.
	 */
	private static final String RESETPARTICIPANT = "018KHLXC/8=R";

	/***
	 * 标记紧急更改按钮标识
	 */
	private static final String BTN_MARK_URGENCY = "mark_urgency";

	@Override
	public void initialize() {
		super.initialize();
		FilterContainer filterContainer = this.getControl("filtercontainerap");
		// Registering during initialize lets beforeF7Select add the org limit to every lookup
		// opened from the filter panel.
		filterContainer.addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeF7Select(BeforeFilterF7SelectEvent evt) {
		List<Long> orgIds = getJurisdictionalOrgIds();
		// When the governed org list is null or empty, no filter is added and the lookup stays
		// unrestricted.
		if (WfUtils.isNotEmptyForCollection(orgIds)) {
			evt.getCustomQFilters().add(new QFilter("id", "in", orgIds));
		}
	}
	
	/**
	 * Reads the governed org ids from the page cache when present. On a miss it asks
	 * AdminLevelControlManager for the list-view scene of wf_taskmonitoring and stores the ids
	 * joined with commas, so later calls on the same page skip that lookup and rebuild the list by
	 * splitting the string.
	 */
	@SuppressWarnings("unchecked")
	private List<Long> getJurisdictionalOrgIds() {
		List<Long> ret = null;
		Object cacheValue = getView().getPageCache().get("jurisdictionalOrgIds");
		if (null != cacheValue) {
			ret = (List<Long>)WfUtils.stringToCollection(cacheValue.toString(),",");
		} else {
			ret = AdminLevelControlManager.get(getPageCache()).getJurisdictionalOrgByEntity(
					"wf_taskmonitoring",
					WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
			getView().getPageCache().put("jurisdictionalOrgIds",WfUtils.listToString(ret,","));
		}
		return ret;
	}
	
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
    	super.filterContainerInit(args);
		// Drops the optypeshow1 column from the scheme filters before the org defaults are set.
		args.getSchemeFilterColumns().removeIf(column -> "optypeshow1".equals(column.getFieldName()));
		Set<Long> orgIds = AdminLevelControlManager.get(getPageCache()).getJurisdictionalOrgOfCurrentUser();
		// If the user governs any org, the org filter is pre-filled with all of them and made
		// mandatory; for example orgs 10 and 20 become the defaults "10" and "20". With an empty
		// set the org filter keeps its normal defaults.
		if (!orgIds.isEmpty()) {
			List<String> defaultValues = new ArrayList<>(1);
			for (Long orgId : orgIds) {
				defaultValues.add(String.valueOf(orgId));
			}
			FilterColumn orgField = args.getFilterColumn("orgunit.id");
			orgField.setDefaultValues(new Object[] { defaultValues });
			((CommonFilterColumn) orgField).setMustInput(true);
	    }
	}

	@Override
	public void listRowClick(ListRowClickEvent evt) {		
		// Does nothing when the workflow service check fails, leaving the transfer button as it
		// was.
		if (!DesignerPluginUtil.checkWorkflowInService(this.getView())) {
			return;
		}
	    ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
	    changeTransferBtnState(rows);
	}	
	
	@Override
	public void setFilter(SetFilterEvent e) {		
		super.setFilter(e);
		// Jurisdiction filters are applied only when the configuration asks for data filtering.
		if(!WfConfigurationUtil.needFilterData()){
			return;
		}
		List<Long> orgIds = getJurisdictionalOrgIds();
		boolean hasOrgField = false;
		List<QFilter> filters  = e.getQFilters();
		// Each existing filter is passed to WfDataAdminUtils.orgFilter together with the governed
		// orgs, and the loop stops at the first one reported as an org condition; in that case no
		// extra org filter is appended, so the user's own org choice is kept.
		if(WfUtils.isNotEmptyForCollection(filters)){
			for(QFilter q:filters){
				hasOrgField = WfDataAdminUtils.orgFilter("orgunit.id",q,orgIds);
				if(hasOrgField){
					break;
				}
			}		
		}
		// Without a user org condition the list is limited to the governed orgs; an empty governed
		// list adds no org limit at all.
		if(WfUtils.isNotEmptyForCollection(orgIds) && !hasOrgField){
			e.getQFilters().add(new QFilter("orgunit", "in", orgIds));
		}
		// App limits for this list are appended whatever the org step decided.
		List<QFilter> appFilters = AdminLevelControlManager.get(getPageCache())
				.getJurisdictionalAppFilter("wf_taskmonitoring");
		if(WfUtils.isNotEmptyForCollection(appFilters)){
			e.getQFilters().addAll(appFilters);
		}
	}	

	/**
	 * 改变转办按钮的可用状态<br>
	 * 1.单选时进行如下判断：共享服务任务、HR共享服务任务不可转办、有手动暂停的任务不可转办；<br>
	 * 2.多选时进行如下判断：共享服务任务、HR共享服务任务不可转办、有手动暂停的任务不可转办；<br>
	 * 
	 * @param rows
	 */
	private void changeTransferBtnState(ListSelectedRowCollection rows) {
		//初始状态可转办
		boolean btnTransferEnable = true;

		// Together with qFilter3 this selects duration detail rows for a manual suspension that
		// has not been undone: the type equals the manual suspend code and undosuspendtime is
		// null.
		QFilter qFilter2 = new QFilter("type", "=", SuspendType.MANUALSUSPEND.getCode());
		QFilter qFilter3 = new QFilter("undosuspendtime", "is null", null);
		if (rows != null && rows.size() == 1) {
			Long taskId = (Long) rows.get(0).getPrimaryKeyValue();
			TaskEntity taskEntity = (TaskEntity) getRepositoryService().findEntityById(taskId, "wf_task");
			
			// A task id that no longer exists in wf_task leaves the button enabled.
			if (taskEntity != null ) {
				boolean isSSCTask = false;
				String currentNode = taskEntity.getCategory();
				//判断是否共享服务
				if (!WfUtils.isEmpty(currentNode)
						&& SSCAPPROVE.equals(currentNode)) {
					isSSCTask = true;
				}
				
				// The control field holds JSON; a true isHRSSC flag in it marks an HR shared
				// service task.
				Map<String, Object> controlMap = WfCommonUtil.getValueFromMapJson(taskEntity.getControl());
				boolean isHRSSC = WfCommonUtil.getBooleanValueFromJson(controlMap, "isHRSSC");

				QFilter qFilter1 = new QFilter("taskid", "=", taskId);
				// Counts the open manual suspensions of this task; a count above zero, or either
				// shared service mark, disables transfer.
				Long durations = getRepositoryService().getEntityCountByFilter(
						"wf_durationdetail",new QFilter[] { qFilter1, qFilter2, qFilter3 });
				//如果有一个校验不通过，就禁用转办按钮
				if (isSSCTask
						|| isHRSSC ||
						durations > 0) {
					btnTransferEnable = false;
				} 
			}		
		} else if (rows != null && rows.size() > 1) {
			Object[] pKValues = rows.getPrimaryKeyValues();
			QFilter taskIdFilter = new QFilter("id", "in", pKValues);
			// A text match on the control column, so only rows whose stored text contains exactly
			// "isHRSSC":true are counted; it is combined by OR with the SSCApprove category.
			QFilter controlFilter = new QFilter("control", "like", "%\"isHRSSC\":true%");
			QFilter categoryFilter = new QFilter("category", "=", SSCAPPROVE);
			Long hrSSCCount = getRepositoryService().getEntityCountByFilter("wf_task",
						new QFilter[]{taskIdFilter,controlFilter.or(categoryFilter)});
			if(hrSSCCount >0 ){
				btnTransferEnable = false;
			}

			if (btnTransferEnable) {
				QFilter filter1 = new QFilter("taskid", "in", pKValues);
				Long durations = getRepositoryService().getEntityCountByFilter(
						"wf_durationdetail",
						new QFilter[] { filter1, qFilter2, qFilter3 });
	
				// 如果有一个校验不通过，就禁用转办按钮
				if (durations > 0) {
					btnTransferEnable = false;
				}	
			}	
		}	
		// With no rows, or with an empty selection, neither branch runs and the button ends up
		// enabled.
		this.getView().setEnable(btnTransferEnable, new String[] { BTN_TRANSFER });
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		if (!DesignerPluginUtil.checkWorkflowInService(this.getView())) {
			return;
		}
		String key = evt.getItemKey();
		// Keys other than refresh, bill and transfer are neither handled here nor passed to the
		// parent.
		switch (key) {
			case BTNREFRESH:
				this.refresh();
				break;
			case BTNBILL:
				this.boolean2Allow();
				break;
			case BTN_TRANSFER:
				this.transfer();
				break;
			default:
				break;
		}
	}
	
	private void refresh() {
		IListView view = (IListView)this.getView();
	    // The selection is cleared before the reload, so the list comes back with no rows
	    // selected.
	    view.clearSelection();
	    view.refresh();
	}
	
	/**
	 * 授权判断
	 */
	private void boolean2Allow() {
		// 用户Id
		String userId = RequestContext.get().getUserId();
		// Shows the bill only when the user holds this specific permission item on
		// wf_taskmonitoring for the permission app; the request context's user id must be a
		// numeric string, or Long.parseLong throws.
		if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(userId), getPermissionAppId(), "wf_taskmonitoring", "47150e89000000ac")) {
			getView().showTipNotification(
					ResManager.loadKDString("您没有查询的权限。", "WorkflowTCDataPlugin_30", "bos-wf-formplugin", new Object[0]));
			return;
		}

		// Delegates to the inherited showBill in toHandle mode.
		this.showBill("toHandle");
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		// Hides the inherited handling buttons; the item under the key transfer is not in this
		// set.
		this.getView().setVisible(Boolean.FALSE, new String[] { BTNTRANSFER
				, BTNCIRCULATED
				, BTNWITHDRAW_TRANSFER         
				, BTNBATCHAPPROVE              
				, BTNBATCHREJECT            
				, "btndelegatehandle"
				, "btnhandle"
				, "btnconvert"
				, "batchprint"
				, BTN_MARK_URGENCY
				, "btnbatchapprove_flat"
				, "btnbatchreject_flat"
				, EXPORTEXCEL
				});
		PluginUtil.setControlInvisible(this.getView(), "bariteexit");

	}

	/**
	 * 转办任务
	 */
	private void transfer() {
		// Without the participant reset permission, the attempt is written to the operation log as
		// an unauthorized access and a tip is shown; no form opens.
		if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), getPermissionAppId(), "wf_taskmonitoring", RESETPARTICIPANT)) {
			
			WfUtils.addOpLog("wf_taskmonitoring", "transfer",
					new MultiLangEnumBridge("重新设置参与人", "WorkflowTaskMonitoringPlugin_13",
							"bos-wf-formplugin"),
					new MultiLangEnumBridge("越权访问:无“任务监控”的“重新设置参与人”权限，请联系管理员",
							"WorkflowTaskMonitoringPlugin_14", "bos-wf-formplugin"));
			getView().showTipNotification(
					ResManager.loadKDString("您没有“任务监控”的“重新设置参与人”权限。", "WorkflowTaskMonitoringPlugin_1",
							"bos-wf-formplugin", new Object[0]));
			return;
		}
		IListView view = (IListView) this.getView();

		ListSelectedRowCollection rows = view.getSelectedRows();
		// A null or empty selection only shows the standard no-row tip.
		if (rows == null || rows.isEmpty()) {
			StandardTips.view(this.getView()).notSelectRow();
			return;
		}
		
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("wf_transfertask");

		StringBuilder taskIds = new StringBuilder();
		StringBuilder userIds = new StringBuilder();
		String currentNode = "";
		
		// Loads the categories of all selected tasks in one call; the form gets hasYzjTask true if
		// any category equals YunzhijiaTask, ignoring case.
		Long[] ids = Arrays.stream(rows.getPrimaryKeyValues()).map(item -> (Long)item).toArray(Long[]::new);
		boolean hasyzjtask = getTaskService().findTaskCategorysByTaskIds(ids).stream()
				.anyMatch(item-> "YunzhijiaTask".equalsIgnoreCase(item.getString("category")));

		parameter.setCustomParam("hasYzjTask", hasyzjtask);

		// Every selected task must still exist. If one is gone, isTaskExist shows its notice and
		// the method returns without opening the form. Ids are joined with a trailing comma, so
		// ids 5 and 7 give "5,7,".
		for (Object taskId : rows.getPrimaryKeyValues()) {
			if (!this.isTaskExist(String.valueOf(taskId))) {
				return;
			}

			taskIds.append(String.valueOf(taskId)).append(',');
			// Only a single selection sends the current participant user ids and the task
			// category; with several tasks, userId and currentNode stay empty strings.
			if (rows.size() == 1) {
				List<IdentityLinkEntity> identityLinkEntities = getRuntimeService().getIdentityLinksByTaskId((Long) taskId);
				for (IdentityLinkEntity identityLinkEntity : identityLinkEntities) {
					if ("participant".equals(identityLinkEntity.getType())) {
						Long userId = identityLinkEntity.getUserId();
						userIds.append(String.valueOf(userId)).append(',');
					}
				}
				TaskEntity taskEntity = (TaskEntity) getRepositoryService().findEntityById((Long) taskId, "wf_task");
				currentNode = taskEntity.getCategory();
			}
		}	

		parameter.setCustomParam("entrance", "wf_taskmonitoring");
		parameter.setCustomParam("taskId", taskIds.toString());
		parameter.setCustomParam("userId", userIds.toString());
		parameter.setCustomParam("currentNode", currentNode);
		// The action id transfer routes the form's return data back to closedCallBack.
		parameter.setCloseCallBack(new CloseCallBack(this, BTN_TRANSFER));
		this.getView().showForm(parameter);
	}

	/**
	 * Returns false and shows a refresh hint only when the repository reports NOTEXIST for the id;
	 * a null state or any other state counts as existing.
	 */
	public boolean isTaskExist(String taskId) {
		
		TaskHandleState taskHandled = getRepositoryService().isTaskHandled(taskId);
		if (taskHandled != null && TaskHandleState.NOTEXIST == taskHandled) {
			this.getView().showTipNotification(ResManager.loadKDString("该任务已经被处理,请刷新列表！", "WorkflowTaskMonitoringPlugin_3", "bos-wf-formplugin", new Object[0]));
			return false;
		}
		return true;
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// Cancels every hyperlink click on the list, so no cell opens its link.
		args.setCancel(true);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// Only results from the transfer form are handled here; every other action id goes to the
		// parent.
		if ("transfer".equalsIgnoreCase(e.getActionId())) {
			Object returnData = e.getReturnData();
			// Return data that is not a map, for example when the form closes without a result, is
			// ignored and the list is not refreshed.
			if (returnData instanceof Map) {
				Map<String, String> message = (Map<String, String>) returnData;
				String title = message.get("title");
				String details = message.get("details");
				String failMsg = message.get("failMsgList");
				String successMsg = message.get("successMsgList");

				// Success or failure lists take precedence over title and details. Each
				// comma-separated string is split and blank parts are dropped, so "1,,2," becomes
				// ["1", "2"] and a null list becomes empty; then the batch summary is shown and
				// the list refreshed.
				if (StringUtils.isNotEmpty(failMsg) || StringUtils.isNotEmpty(successMsg)) {
					Splitter splitter = Splitter.on(",");

					List<String> failMsgList = Optional.ofNullable(failMsg).map(splitter::splitToList)
							.orElseGet(ArrayList::new).stream().filter(StringUtils::isNotEmpty)
							.collect(Collectors.toList());
					List<String> successMsgList = Optional.ofNullable(successMsg).map(splitter::splitToList)
							.orElseGet(ArrayList::new).stream().filter(StringUtils::isNotEmpty)
							.collect(Collectors.toList());
					String handelName = ResManager.loadKDString("重新设置参与人", "WorkflowTaskMonitoringPlugin_16",
							"bos-wf-formplugin", new Object[0]);
					StandardTips.view(this.getView()).batchOptionMsg(handelName, successMsgList, failMsgList);
					this.refresh();
					return;
				}

				// Otherwise a plain message is shown, with the details only when they are not
				// empty, and the list is refreshed.
				if (!WfUtils.isEmpty(details)) {
					this.getView().showMessage(title, details, null);
				} else {
					this.getView().showMessage(title);
				}
				this.refresh();
			}
		} else {
			super.closedCallBack(e);
		}
	}
	
	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		// Each pair is a caption and a field name, and the row order sets the column order.
		String[][] arrays = {
				{"Id", "id"},
				{ResManager.loadKDString("单据编号", "WorkflowTaskMonitoringPlugin_4", "bos-wf-formplugin", new Object[0]), BILLNO},
				{ResManager.loadKDString("单据", "WorkflowTaskMonitoringPlugin_5", "bos-wf-formplugin", new Object[0]), ENTITYNAME},
				{ResManager.loadKDString("发起人", "WorkflowTaskMonitoringPlugin_6", "bos-wf-formplugin", new Object[0]), STARTNAME},	
				{ResManager.loadKDString("单据主题", "WorkflowTaskMonitoringPlugin_7", "bos-wf-formplugin", new Object[0]), SUBJECT},	
				{ResManager.loadKDString("状态", "WorkflowTaskMonitoringPlugin_8", "bos-wf-formplugin", new Object[0]), HANDLESTATE},
				{ResManager.loadKDString("当前节点", "WorkflowTaskMonitoringPlugin_9", "bos-wf-formplugin", new Object[0]), "name"},
				{ResManager.loadKDString("当前节点参与人", "WorkflowTaskMonitoringPlugin_10", "bos-wf-formplugin", new Object[0]), PARTICIPANTNAME},
				{ResManager.loadKDString("上一步处理人", "WorkflowTaskMonitoringPlugin_11", "bos-wf-formplugin", new Object[0]), "sendername"},	
				{ResManager.loadKDString("发送时间", "WorkflowTaskMonitoringPlugin_12", "bos-wf-formplugin", new Object[0]), CREATEDATE},
		};
		//设置宽度
		Map<String, String> fieldWidths = new HashMap<>();
		// Widths are percentages keyed by field name; id has no entry, so no width is set for it.
		fieldWidths.put(ENTITYNAME, "12.7%");
		fieldWidths.put(BILLNO, "12%");
		fieldWidths.put(STARTNAME, "6.7%");
		fieldWidths.put(SUBJECT, "28%");
		fieldWidths.put(HANDLESTATE, "6%");
		fieldWidths.put("name", "8.6%");
		fieldWidths.put(PARTICIPANTNAME, "8.6%");
		fieldWidths.put("sendername", "9%");
		fieldWidths.put(CREATEDATE, "12.3%");	        
		List<IListColumn> listColumns = args.getListColumns();
		BillList source = (BillList) args.getSource();
		// 默认挂在列表本身上，找到表格控件时改挂到表格上
		Container billListAp = source;
		// Columns are parented to the first ListGridView among the list's items, or to the list
		// itself when there is none.
		for (Control control : source.getItems()) {
			if (control instanceof ListGridView) {
				billListAp = (ListGridView) control;
				break;
			}
		}
		// Columns are added only when the incoming column set is empty.
		if (!listColumns.isEmpty())
			return;
		String formId = this.getView().getFormShowParameter().getFormId();
		for (String[] arr : arrays) {
			IListColumn listColumn = createListColumn(arr, "wf_taskmonitoring", fieldWidths);
			listColumn.setParentViewKey(billListAp.getKey());
			listColumn.setBlankFieldCanOrderAndFilter(true);
			// When the form is the bos_listf7 lookup, visibility is forced to 10 instead of the
			// value set by createListColumn.
			if ("bos_listf7".equalsIgnoreCase(formId)) {
				listColumn.setVisible(10);
			}
			if (SUBJECT.equals(arr[1])) {
				listColumn.setHyperlink(false);
			}
			//id,billno,entityname,startname,subject,handlestate,name,participantname，sendername,createdate
			if (STARTNAME.equals(arr[1]) || ENTITYNAME.equals(arr[1]) 
					|| SUBJECT.equals(arr[1]) || "name".equals(arr[1]) 
					|| BILLNO.equals(arr[1]) || PARTICIPANTNAME.equals(arr[1])
					|| CREATEDATE.equals(arr[1])) {
				listColumn.setColumnOrderAndFilter(true);
			} else {
				listColumn.setColumnOrderAndFilter(false);
			}
			listColumns.add(listColumn);
		}
	}
	
	/**
	 * Builds one column from a caption and field pair. The key is the field name with the prefix
	 * key, so billno gives keybillno. Every column shares seq 2 and the class name className, the
	 * width comes from fieldWidths when present, and visibility is 0 for id and 13 for every other
	 * field.
	 */
	public ListColumn createListColumn(String[] arr, String entity, Map<String, String> fieldWidths) {
		boolean flag = false;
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
		if (WfUtils.isNotEmpty(width)) {
			listColumn.setWidth(new LocaleString(width));
		}
		listColumn.setVisible(flag ? 0 : 13);
		return listColumn;
	}

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		// Replaces the default provider so that rows come from the runtime service's task
		// monitoring query.
		args.setListDataProvider(new ToHandleListDataProvider());
	}

	/**
	 * Lets the inner provider run the inherited handle-state filter analysis on its own filters.
	 */
	private void handleListQueryQFilters(IListDataProvider dataProvider) {
		super.analyzeHandlestateFilter(dataProvider);
	}

	/**
	 * Reads rows and counts through the runtime service rather than the list's own query. Both
	 * paths first run the handle-state filter step and then turn the list's QFilters into one SQL
	 * fragment with its parameters.
	 */
	class ToHandleListDataProvider extends ListDataProvider {
		/**
		 * Holds the result of the latest getData call; each call replaces it with a new
		 * QueryResult.
		 */
		private QueryResult queryResult = null;
		
		public QueryResult getQueryResult() {
			return queryResult;
		}
		public void setQueryResult(QueryResult queryResult) {
			this.queryResult = queryResult;
		}
		@Override
		public DynamicObjectCollection getData(int start, int limit) {
			queryResult = new QueryResult();
			handleListQueryQFilters(this);
			String orderBy = this.getOrderByExpr();
			orderBy = getOrderByStr(orderBy);

			// Only the first entry of the returned map is used, as the SQL text and its
			// parameters; an empty map leaves no filter and no parameters.
			Map<String, List<Object>> filterSqlAndParams = buildFilter(this.getQFilters(), true, true);
			String filterSql = "";
			List<Object> params = new ArrayList<>();
			if (!filterSqlAndParams.isEmpty()) {
				Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
				filterSql = entry.getKey();
				params = entry.getValue();
			}

			DynamicObjectCollection data = null;
			try {
				// The last argument is true unless the form was opened from the bpm app.
				data = getRuntimeService().getTaskMonitoringData(start, limit, filterSql, params, orderBy,isFromAuditFlow());
			} catch (KDException ex) {
				// When the workflow engine is not configured, a query on t_wf_task joined to its
				// language table with the always-false condition 1!=1 yields an empty collection
				// with the same column aliases as normal rows, and the error text is shown; any
				// other error is rethrown.
				if (WFErrorCode.workflowEngineNotConfiguration().equals(ex.getErrorCode())) {
					// 容错
					String masterTableAlias = "a";
					String multiLangTableAlias = "b";
					String entityNumber = "wf_task";
					
					String entityNameSQL = WfMultiLangUtils.getGeneralLangSQL(entityNumber, masterTableAlias, multiLangTableAlias, "fentityname", "fentityname", ENTITYNAME);
					String startNameSQL = WfMultiLangUtils.getGeneralLangSQL(entityNumber, masterTableAlias, multiLangTableAlias, "fstartname", "fstartname", STARTNAME);
					String subjectSQL = WfMultiLangUtils.getGeneralLangSQL(entityNumber, masterTableAlias, multiLangTableAlias, "fsubject", "fsubject", SUBJECT);
					String nameSQL = WfMultiLangUtils.getGeneralLangSQL(entityNumber, masterTableAlias, multiLangTableAlias, "fname", "fname", "name");
					String participantNameSQL = WfMultiLangUtils.getGeneralLangSQL(entityNumber, masterTableAlias, multiLangTableAlias, "fparticipantname", "fparticipantname", PARTICIPANTNAME);
					String senderNameSQL = WfMultiLangUtils.getGeneralLangSQL(entityNumber, masterTableAlias, multiLangTableAlias, "fsendername", "fsendername", "sendername");
					
					String sql =  "select " + masterTableAlias + ".fid," + masterTableAlias + ".fbillno," 
							+ entityNameSQL + "," 
							+ startNameSQL + "," 
							+ subjectSQL + "," 
							+ masterTableAlias + ".fhandlestate,"
							+ nameSQL + "," 
							+ participantNameSQL + "," 
							+ senderNameSQL + "," 
							+ masterTableAlias + ".fcreatedate from t_wf_task " 
							+ masterTableAlias + " left join t_wf_task_l " 
							+ multiLangTableAlias + " on " + masterTableAlias 
							+ ".fid=" + multiLangTableAlias 
							+ ".fid where 1!=1";
					// 查询，返回空表
					try (DataSet ds = DB.queryDataSet("WfTaskCenter.wf_task.queryGridData.nodata", DBRoute.workflow, sql)) {
						// The data set is closed by the try-with-resources block after conversion.
						data = ORM.create().toPlainDynamicObjectCollection(ds, start, limit);
					}
					WorkflowTaskMonitoringPlugin.this.getView().showMessage(ex.getMessage());
				} else {
					throw ex;
				}
			}
			// Stored so that getQueryResult reflects the rows just returned.
			queryResult.setCollection(data);
			return data;
		}
		/**
		 * True unless the form's app id is exactly bpm.
		 */
		private boolean isFromAuditFlow(){
			FormShowParameter parameter = WorkflowTaskMonitoringPlugin.this.getView().getFormShowParameter();
			return !"bpm".equals(parameter.getAppId());
		}
		
		@Override
		public int getRealCount() {
			// Repeats getData's filter steps, so the count uses the same conditions as the rows.
			handleListQueryQFilters(this);
			Map<String, List<Object>> filterSqlAndParams = buildFilter(this.getQFilters(), true, true);
			return this.getDataCount(filterSqlAndParams);
		}

		private int getDataCount(Map<String, List<Object>> filterSqlAndParams){
			int dataCount = 0;
			String filterSql = "";
			List<Object> params = new ArrayList<>();
			if (!filterSqlAndParams.isEmpty()) {
				Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
				filterSql = entry.getKey();
				params = entry.getValue();
			}

			// The long count is narrowed to int; if the engine is not configured the count stays 0
			// and only the message is shown.
			try {
				dataCount = (int) getRuntimeService().getTaskMonitoringDataCount(filterSql, params, isFromAuditFlow());
			} catch (KDException ex) {
				if (WFErrorCode.workflowEngineNotConfiguration().equals(ex.getErrorCode())) {
					// 容错
					WorkflowTaskMonitoringPlugin.this.getView().showMessage(ex.getMessage());
				} else {
					throw ex;
				}
			}

			return dataCount;
		}
	}

}
