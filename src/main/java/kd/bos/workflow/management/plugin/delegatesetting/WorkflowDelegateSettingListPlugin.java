/*
 * Drives the list of workflow delegate settings: it keeps the toolbar's enable, disable and delete
 * buttons in step with the selected rows, and it limits the user selector to the allowed users. It
 * checks permissions and row counts before copy, modify, batch add and enable. A single enable is
 * validated and activated at once. A batch enable is serialized and handed to a background
 * realtime job, and the job's results come back through closedCallBack into taskCallBack. Page
 * cache entries carry state between events: a hyperlink row id read by the next Modify, the batch
 * row count, and the cached jurisdictional organization ids.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.bec.engine.utils.BatchStandardTipsTitleBuilder;
import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.Copy;
import kd.bos.form.operate.Modify;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ChatEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowSelectAllEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowListPlugin;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.impl.persistence.entity.management.delegatesetting.DelegateSettingEntity;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.bos.workflow.engine.task.TaskDelegateUtil;
import kd.bos.workflow.management.plugin.util.DelegateSettingUtil;
import kd.bos.workflow.taskcenter.plugin.data.TCCheckPermUtil;
import kd.bos.workflow.util.UserShowFormUtil;

/**
 * List form plugin for delegate settings. Its toolbar item keys are also the control keys passed
 * to setEnable and setVisible, so a key here must match the form layout.
 */
public class WorkflowDelegateSettingListPlugin extends AbstractWorkflowListPlugin implements IConfirmCallBack {

	private static final String DELETE = "delete";
	private static final String VIEWDELEGATETASK = "viewdelegatetask";
	private static final String VIEWDELEGATEHISTORY = "viewdelegatehistory";
	private static final String CLOSE = "close";
	private static final String DISABLE = "disable";
	private static final String ENABLE = "enable";
	/**
	 * Close-callback action id. In closedCallBack, a non-null return under this id only refreshes
	 * the list.
	 */
	private static final String DELEGATESETTING = "delegate";
	/**
	 * Page cache key. billListHyperLinkClick writes the clicked row id under it, and checkModify
	 * reads and removes it.
	 */
	private static final String HYPERLINK = "hyperLink";
	private static final String MULTIADDNEW = "multiaddnew"; // 批量新增
	
	@Override
	public void registerListener(EventObject e) {
		// Only the batch-add and enable items are registered here; itemClick also branches on the
		// two view-record keys.
		addItemClickListeners(new String[] { MULTIADDNEW, ENABLE });
		BillList billList = (BillList) this.getControl("billlistap");
		// Runs when the user selects all rows and applies the same three-way rule as
		// controlStatusbtn. This listener has no separate empty-selection branch, so the id list
		// given to the service can be empty.
		Consumer<ListRowSelectAllEvent> listRowSelectAllListener = new Consumer<ListRowSelectAllEvent>() {
			@Override
			public void accept(ListRowSelectAllEvent event) {
				ListSelectedRowCollection rows = billList.getSelectedRows();
				List<Long> delegateIds = new ArrayList<Long>(rows.size());
				for (ListSelectedRow row : rows) {
					// The primary key is cast straight to Long, so a key of any other type throws
					// ClassCastException here.
					delegateIds.add((Long) row.getPrimaryKeyValue());
				}
				RepositoryService service = getRepositoryService();
				// If every selected setting is enabled, only Disable is usable; if every one is
				// disabled, only Enable is. For example, with three rows where two are enabled and
				// one is disabled, both buttons are turned off.
				if(service.isAllDelegateEnable(delegateIds)){
					getView().setEnable(Boolean.TRUE, new String[] { DISABLE });
					getView().setEnable(Boolean.FALSE, new String[] { ENABLE });
				}else if(service.isAllDelegateDisable(delegateIds)){
					getView().setEnable(Boolean.FALSE, new String[] { DISABLE });
					getView().setEnable(Boolean.TRUE, new String[] { ENABLE });
				}else{
					getView().setEnable(Boolean.FALSE, new String[] { DISABLE });
					getView().setEnable(Boolean.FALSE, new String[] { ENABLE });
				}
			}
		};
		billList.addListRowSelectAllListeners(listRowSelectAllListener);
	}
	
	@Override
	public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
		super.filterContainerBeforeF7Select(args);
		// The user selector is narrowed only for the assignor and trustee filter fields, whether
		// the filter is by id or by name.
		if ("assignorid.id".equals(args.getFieldName()) || "trusteeid.id".equals(args.getFieldName())
				|| "assignorid.name".equals(args.getFieldName()) || "trusteeid.name".equals(args.getFieldName())) {
			Map<String, Object> customParams = args.getCustomParams();
			List<QFilter> qfilters = args.getQfilters();
			// The helper fills the custom parameters and filters. When it returns false, the
			// selector does not open at all.
			boolean isShow = UserShowFormUtil.setUserCustomParams(customParams, qfilters, getView());
			if (!isShow) {
				args.setCancel(true);
			}
			// 不允许查看非组织员工时，基础类型为100且无主组织的当前用户改用bos_listf7
			if (!WfConfigurationUtil.isShowUserWithoutOrg()) {
				long currUserId = RequestContext.get().getCurrUserId();
				Map<Long, Integer> userBaseTypeByIds = UserServiceHelper
						.getUserBaseTypeByIds(Collections.singletonList(currUserId));
				// A null or empty base-type map skips the form switch, so the selector form is
				// left as the helper set it.
				if (userBaseTypeByIds != null && userBaseTypeByIds.size() > 0) {
					Integer userBaseType = userBaseTypeByIds.get(currUserId);
					if (userBaseType != null && userBaseType.equals(100)) {
						long mainOrgId = UserServiceHelper.getUserMainOrgId(currUserId);
						if (mainOrgId <= 0) {
							args.setFormId("bos_listf7");
						}
					}
				}
			}
		}
	}
	
	@Override
    public void beforePackageData(BeforePackageDataEvent e) {
        super.beforePackageData(e);
        DynamicObjectCollection pageDatas=e.getPageData();
        for(DynamicObject pageData:pageDatas) {
        	// For rows flagged as the latest version, the version is blanked before the page is
        	// sent, so the version cell shows empty for them. Rows with no process definition are
        	// left untouched.
        	Boolean isLatestVersion=pageData.getBoolean("islatestversion");
        	if(isLatestVersion && pageData.getDynamicObject("processdefinitionid")!=null) {
        		pageData.set("processdefinitionid.version", null);
        	}
        }
    }

	@Override
	public void listRowClick(ListRowClickEvent evt) {
		// The delete state is worked out before the enable/disable state. Each reads the current
		// selection on its own.
		super.listRowClick(evt);
		enableDisableDeleteBtn();
		controlStatusbtn();
	}

	public void controlStatusbtn() {
		ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();
		// The selected ids feed the same all-enabled / all-disabled checks used by the select-all
		// listener.
		if (CollectionUtil.isNotEmpty(rows)) {
			List<Long> delegateIds = new ArrayList<Long>(rows.size());
			for (ListSelectedRow row : rows) {
				delegateIds.add((Long) row.getPrimaryKeyValue());
			}
			RepositoryService service = getRepositoryService();
			if (service.isAllDelegateEnable(delegateIds)) {
				getView().setEnable(Boolean.valueOf(true), new String[] { "disable" });
				getView().setEnable(Boolean.valueOf(false), new String[] { "enable" });
			} else if (service.isAllDelegateDisable(delegateIds)) {
				getView().setEnable(Boolean.valueOf(false), new String[] { "disable" });
				getView().setEnable(Boolean.valueOf(true), new String[] { "enable" });
			} else {
				getView().setEnable(Boolean.valueOf(false), new String[] { "disable" });
				getView().setEnable(Boolean.valueOf(false), new String[] { "enable" });
			}
		} else {
			getView().setEnable(Boolean.valueOf(true), new String[] { "disable" });
			getView().setEnable(Boolean.valueOf(true), new String[] { "enable" });
		}
	}

	private void enableDisableDeleteBtn() {
		ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
		// Delete is switched on first, so a state left by an earlier click is reset before the
		// selection is checked again.
		Boolean isDeleteEnable = Boolean.TRUE;
		this.getView().setEnable(isDeleteEnable, new String[] { DELETE });
		// 勾选的数据中存在已启用的委托时，删除按钮不可用
		if (rows != null && !rows.isEmpty()) {
			List<Long> delegateId = new ArrayList<Long>(rows.size());
			for (ListSelectedRow row : rows) {
				delegateId.add((Long) row.getPrimaryKeyValue());
			}
			QFilter filter1 = new QFilter("id", "in", delegateId);
			// Counts the selected settings whose status equals '1'. For example, if two rows are
			// selected and one has that status, the count is 1 and Delete is turned off.
			QFilter filter2 = new QFilter("status", "=", '1');
			QFilter[] filters = new QFilter[] { filter1, filter2 };
			Long count = getRepositoryService().getEntityCountByFilter("wf_delegatesetting", filters);
			// A null count is handled the same as zero, so Delete stays usable.
			if (WfUtils.isNotEmpty(count) && count > 0) {
				isDeleteEnable = Boolean.FALSE;
			}
		}
		this.getView().setEnable(isDeleteEnable, new String[] { DELETE });
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 消息中心打开时隐藏查看委托任务记录、查看修改记录和关闭按钮
		if (DelegateSettingUtil.isOpenFromMessageCenter(getView())) {
			this.getView().setVisible(Boolean.FALSE, new String[] { VIEWDELEGATETASK, VIEWDELEGATEHISTORY, CLOSE });
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String key = evt.getItemKey();
		switch (key) {
		case VIEWDELEGATETASK:
			this.viewDelegateTask();
			break;
		case VIEWDELEGATEHISTORY:
			this.viewDelegateHistory();
			break;
		case MULTIADDNEW:
			// Batch add opens if the list was opened from the message center or the user holds
			// this specific permission item on wf_delegatesetting; otherwise an error notification
			// is shown.
			if (DelegateSettingUtil.isOpenFromMessageCenter(this.getView())||PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),"a479ec06000000ac", "wf_delegatesetting", "47156aff000000ac")) {
				this.batchAddition();
			}else{
				this.getView().showErrorNotification(ResManager.loadKDString("您没有“委托设置”的“新增”权限。", "WorkflowDelegateSettingListPlugin_14", "bos-wf-formplugin"));
			}
			break;
	    case ENABLE:
	    	// Without the permission, and outside the message center, Enable returns quietly with
	    	// no message. Otherwise it validates and then refreshes the list, whatever
	    	// enableValidate returns.
	    	if (!DelegateSettingUtil.isOpenFromMessageCenter(this.getView())&&
	    			!PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),"a479ec06000000ac", "wf_delegatesetting", "4730fc5d000000ac")) {
	          return; 
	        } 
		    enableValidate();
		    ((IListView)this.getView()).refresh();
	      break;
		default:
			break;
		}
	}

	/**
	 * 批量新增流程委托
	 */
	private void batchAddition() {
		// The modal's close callback uses the action id "batchAddition". closedCallBack expects a
		// Map holding "succeed" and "message" under that id.
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCloseCallBack(new CloseCallBack(this, "batchAddition"));
		parameter.setFormId("wf_multidelegatesetting");
		this.getView().showForm(parameter);
	}

	/**
	 *  查询委托设置生成的委托任务
	 */
	private void viewDelegateTask() {
		// The permission is checked before any filter is built, so an unauthorized user never
		// triggers the jurisdiction lookups.
		if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
				"a479ec06000000ac", "wf_delegatesetting",
				"47150e89000000ac")) {
			this.getView().showTipNotification(ResManager.loadKDString("您没有查看“委托修改记录”的权限。", "WorkflowDelegateSettingListPlugin_4", "bos-wf-formplugin"));
			return;
		}
		List<QFilter> qFilters = null;
		ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();
		// The filters add up: jurisdictional organizations, jurisdictional apps, then the selected
		// delegate ids. With no selection, the task list is narrowed only by jurisdiction.
		qFilters = new ArrayList<>(10);
		// The organization ids are read from the page cache after the first lookup on this page.
		List<Long> orgList = getJurisdictionalOrgIds();
		if (WfUtils.isNotEmptyForCollection(orgList)) {
			qFilters.add(new QFilter("orgunit", "in", orgList));
		}
		Set<String> appList = AdminLevelControlManager.get().getJurisdictionalAppOfCurrentUser();
		if (WfUtils.isNotEmptyForCollection(appList)) {
			qFilters.add(new QFilter("bizapp", "in", appList));
		}
		if (rows != null && !rows.isEmpty()) {
			List<Long> delegateIds = new ArrayList<Long>(rows.size());
			for (ListSelectedRow row : rows) {
				delegateIds.add((Long) row.getPrimaryKeyValue());
			}
			qFilters.add(new QFilter("delegateid", "in", delegateIds));
		}
		showListForm("wf_delegatetask",
				ResManager.loadKDString("委托任务记录", "WorkflowDelegateSettingListPlugin_5", "bos-wf-formplugin"), qFilters);
	}

	/**
	 *  查看该流程委托设置的修改历史记录
	 */
	private void viewDelegateHistory() {
		if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
				"a479ec06000000ac", "wf_delegatesetting",
				"47150e89000000ac")) {
			this.getView().showTipNotification(ResManager.loadKDString("您没有查看“委托修改记录”的权限。", "WorkflowDelegateSettingListPlugin_6", "bos-wf-formplugin"));
			return;
		}
		// The list stays null when nothing is selected, so showListForm opens the history list
		// with no filter.
		List<QFilter> qFilters = null;
		ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
		if (rows != null && !rows.isEmpty()) {
			List<Long> delegateIds = new ArrayList<Long>(rows.size());
			for (ListSelectedRow row : rows) {
				delegateIds.add((Long) row.getPrimaryKeyValue());
			}
			qFilters = new ArrayList<QFilter>(1);
			qFilters.add(new QFilter("delegateid", "in", delegateIds));
		}
		showListForm("wf_hidelegatesetting",
				ResManager.loadKDString("委托修改记录", "WorkflowDelegateSettingListPlugin_7", "bos-wf-formplugin"), qFilters);
	}

	private void showListForm(String billFormId, String caption, List<QFilter> qFilters) {
		// If a tab-control view is found, the list opens inside it, and sendFormAction pushes that
		// view's pending actions to the client. Otherwise the list opens from this view as a new
		// main tab page.
		IFormView settingsFormView = DesignerModelUtil.getTabControlView(this.getView());
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId(billFormId);
		parameter.getOpenStyle().setTargetKey("_submaintab_");
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		parameter.setCaption(caption);
		// Marks the opened list as shown in a new tab through a custom parameter the target form
		// can read.
		parameter.setCustomParam("isOpenNewTab", Boolean.TRUE);
		// A filter parameter is attached only when at least one filter exists; a null or empty
		// list leaves the target list unfiltered.
		if (qFilters != null && !qFilters.isEmpty()) {
			ListFilterParameter filterParameter = new ListFilterParameter();
			filterParameter.setQFilters(qFilters);
			parameter.setListFilterParameter(filterParameter);
		}
		if (settingsFormView != null) {
			settingsFormView.showForm(parameter);
			this.getView().sendFormAction(settingsFormView);
		} else {
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			this.getView().showForm(parameter);
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		Object source = args.getSource();
		boolean isOpenFromMessageCenter = DelegateSettingUtil.isOpenFromMessageCenter(this.getView());
		ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
		// Copy needs exactly one selected row. With zero or several rows, the standard tip reports
		// the count and the operation is cancelled.
		if (source instanceof Copy) {
			if (rows.size() != 1) {
				// 提示用户选择数据行且只能选择一行数据
				StandardTips.view(getView()).selectMultiRow(rows.size());
				args.setCancel(true);
				return;
			}
			// When opened from the message center, copy is also cancelled unless the checker
			// accepts the selected row for the current user.
			if (isOpenFromMessageCenter) {
				// 如果是消息中心调用则判断是否该条委托的所有人
				if (!TCCheckPermUtil.checkIsDelegateOwnerAndFromMsgCenter(rows, this.getView())) {
					args.setCancel(true);
					return;
				}
			}
		}
		if (source instanceof Modify) {
			this.checkModify(args, isOpenFromMessageCenter, source);
		}
	}

	private void checkModify(BeforeDoOperationEventArgs args, boolean isOpenFromMessageCenter, Object source) {
		// If a hyperlink click has stored a row id, the next Modify consumes that entry and skips
		// the row-count check. Any other Modify must have exactly one selected row.
		String hyperLink = this.getPageCache().get(HYPERLINK);
		if (hyperLink != null) {
			this.getPageCache().remove(HYPERLINK);
		} else {
			checkIsOnlyOne(args);
		}
	}

	private void checkIsOnlyOne(BeforeDoOperationEventArgs args) {
		ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
		// Both an empty selection and a selection of more than one row cancel the operation with
		// the same tip.
		if (CollectionUtil.isEmpty(rows) || rows.size() > 1) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择一行数据。", "WorkflowDelegateSettingListPlugin_20", "bos-wf-formplugin"));
			args.setCancel(true);
		}
	}

	/**
	 * Enables the selected settings. It returns false when validation rejects the selection, and
	 * also on the single-row path when a person is found disabled after the setting was activated.
	 * It returns true after a single successful enable or after a batch job is dispatched.
	 */
	public boolean enableValidate() {
		ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
		// 1.执行前校验
		// 未选择数据
		if (rows == null || rows.isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "WorkflowDelegateSettingListPlugin_1", "bos-wf-formplugin"), 3000);
			return false;
		}
		// 限制数量
		if (rows.size() > 100) {
			this.getView().showTipNotification(ResManager.loadKDString("单次最多启用100条委托。", "WorkflowDelegateSettingListPlugin_16", "bos-wf-formplugin"), 3000);
			return false;
		}
		// 单个启用
		if (rows.size() == 1) {
			ListSelectedRow row = rows.get(0);
			Long delegateId = (Long) row.getPrimaryKeyValue();
			// 委托设置唯一性校验
			if (TaskDelegateUtil.existSameDelegateSetting(delegateId)) {
				this.getView().showErrorNotification(ResManager.loadKDString("该委托设置已存在，无需重复启用。", "WorkflowDelegateSettingListPlugin_8", "bos-wf-formplugin"));
				return false;
			}
			// 委托环校验
			Map<String, Object> existDelegateRingMap = DelegateSettingUtil.existDelegateRing(delegateId, null, null,
					true);
			// The ring check returns a map: the flag sits under "reslut" and the text to show
			// under "message".
			Boolean existDelegateRing = (Boolean) existDelegateRingMap.get("reslut");
			if (existDelegateRing) {
				this.getView().showErrorNotification((String) existDelegateRingMap.get("message"));
				return false;
			}
			RepositoryService repositoryService = getRepositoryService();
			// Activation comes first, then the operation log, then the disabled-person check. That
			// check runs only after the setting is already active.
			repositoryService.activateDelegationSettings(delegateId);
			//操作日志
			if(DelegateSettingUtil.isOpenFromMessageCenter(this.getView())){
				WfUtils.addOpLogByAppId("L+YYPU4WNDE", "wf_delegatesetting", ENABLE,
		        		ResManager.getLocaleString("委托启用", "WorkflowDelegateSettingListPlugin_18",
		        				"bos-wf-formplugin").getLocaleValue_zh_CN(),
		        		new MultiLangEnumBridge("成功启用id为%s的委托","WorkflowDelegateSettingListPlugin_19", "bos-wf-formplugin"),
		        		new Object[] { delegateId });
			}else{
				WfUtils.addOpLog("wf_delegatesetting", ENABLE,
		        		ResManager.getLocaleString("委托启用", "WorkflowDelegateSettingListPlugin_18",
		        				"bos-wf-formplugin").getLocaleValue_zh_CN(),
		        		new MultiLangEnumBridge("成功启用id为%s的委托","WorkflowDelegateSettingListPlugin_19", "bos-wf-formplugin"),
		        		new Object[] { delegateId });
			}
			String enableOfPersons = TaskDelegateUtil.isEnableOfPersons(delegateId);
			if(StringUtils.isNotEmpty(enableOfPersons)){
				// When a person is disabled, this warning replaces the success notification; the
				// setting stays enabled.
				this.getView().showTipNotification(String.format(ResManager.loadKDString("%s已禁用，启用后委托设置可能未生效，请谨慎操作。", "WorkflowDelegateSettingListPlugin_29", "bos-wf-formplugin"), enableOfPersons));
				return false;
			}
			this.getView().showSuccessNotification(ResManager.loadKDString("启用成功。", "WorkflowDelegateSettingListPlugin_11", "bos-wf-formplugin"));
		} else {
			// 批量启用
			this.getPageCache().put("rowsSize", String.valueOf(rows.size()));
			this.dispatch(rows);
		}
		return true;
	}
	
	/**
	 * Joins the assignor and trustee ids, reads them from bos_user in one query, and adds a line
	 * for each user who is not both enabled and not forbidden. A user found in both sets is
	 * reported only as an assignor. For example, if assignor A is enabled and trustee B is
	 * forbidden, one trustee line comes back. It returns an empty string when no ids are given or
	 * nobody is disabled.
	 */
	private String isEnableOfPersonsBatch(HashSet<Long> assignorUserIds, HashSet<Long> trusteeUserIds){
        StringBuilder details = new StringBuilder();

        HashSet<Long> userIdsSet = new HashSet<>(10);

        if (assignorUserIds != null && assignorUserIds.size() > 0){
            userIdsSet.addAll(assignorUserIds);
        }

        if (trusteeUserIds != null && trusteeUserIds.size() > 0){
            userIdsSet.addAll(trusteeUserIds);
        }

        if (userIdsSet != null && userIdsSet.size() > 0){
            String selectFields = "id,enable,name,number,isforbidden";
            QFilter idFilter = new QFilter("id", "in", userIdsSet);
            QFilter[] filters = new QFilter[]{idFilter};
            DynamicObjectCollection userObjects = QueryServiceHelper.query("bos_user", selectFields, filters);
            if (userObjects != null && userObjects.size() > 0){
                for (DynamicObject user : userObjects){
                    boolean enable = user.getBoolean("enable");
                    boolean isForbidden = user.getBoolean("isforbidden");
                    if (enable && !isForbidden){
                        continue;
                    }
                    String info = user.getString("name") + "（" + user.getString("number") + "）";
                    if (assignorUserIds != null && assignorUserIds.contains(user.getLong("id"))){
                        details.append(String.format(ResManager.loadKDString("委托人“%s”使用状态已禁用或用户状态已禁用；\r\n", "TaskDelegateUtil_2", "bos-wf-engine"), info));
                    }else if (trusteeUserIds != null && trusteeUserIds.contains(user.getLong("id"))){
                        details.append(String.format(ResManager.loadKDString("受托人“%s”使用状态已禁用或用户状态已禁用；\r\n", "TaskDelegateUtil_3", "bos-wf-engine"), info));
                    }
                }
            }
        }
        return details.toString();
    }

	private void dispatch(ListSelectedRowCollection rows) {
		// 1.设置JobInfo对象相关参数
		JobInfo jobInfo = new JobInfo();
		jobInfo.setAppId("wf");
		// The job runs under the current user and language, and it names the task class that does
		// the enabling.
		jobInfo.setJobType(JobType.REALTIME);// 表示使用调度任务平台的实时调度任务类型
		jobInfo.setRunByUserId(Long.parseLong(RequestContext.get().getUserId()));
		jobInfo.setName(ResManager.loadKDString("启用委托设置", "WorkflowDelegateSettingListPlugin_12", "bos-wf-formplugin"));
		// A fresh random UUID per dispatch gives each batch run its own job id.
		jobInfo.setId(UUID.randomUUID().toString());// 数据库任务ID字符串
		jobInfo.setTaskClassname("kd.bos.workflow.management.plugin.delegatesetting.EnableDelegateSettingTask");
		jobInfo.setRunByLang(RequestContext.get().getLang());
		// 2.传递执行【启用委托设置】任务的入参字段
		Map<String, Object> params = new HashMap<>();
		params.put("time", 100);
		ListSelectedRowCollection listSelectedRows = Optional.ofNullable(rows)
				.orElseGet(ListSelectedRowCollection::new);
		// Primary keys are made into Long ids: a Long is kept, a String is parsed, and anything
		// else becomes 0. For example, "123" becomes 123L, while a non-numeric string throws
		// NumberFormatException here.
		List<Long> ids = listSelectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue)
				.map((item) -> item instanceof Long ? (Long) item
						: (item instanceof String ? Long.valueOf((String) item) : 0L))
				.collect(Collectors.toList());
		// 查询委托设置实体对象
		List<DelegateSettingEntity> entities = getManagementService().findDelegateSettingEntitiesByIds(ids);
		// 补全委托人名和被委托人名字段
		List<DelegateSettingDTO> delegateSettingDTOs = this.findDelegateSettingDTOs(entities);
		// JSON序列化字符串传输
		params.put("delegateSettingDTOs", SerializationUtils.toJsonString(delegateSettingDTOs));
		jobInfo.setParams(params);
		// 设置任务窗口关闭后的回调
		CloseCallBack closeCallBack = new CloseCallBack(this, "enableDelegate");
		// 3.表单参数JobFormInfo对象由jobInfo对象初始化
		JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
		jobFormInfo.setCaption(ResManager.loadKDString("委托设置启用", "WorkflowDelegateSettingListPlugin_10", "bos-wf-formplugin"));
		jobFormInfo.setCloseCallBack(closeCallBack);
		// 允许后台执行
		jobFormInfo.setCanBackground(true);
		// 允许停止任务
		jobFormInfo.setCanStop(true);
		// Names the class that handles clicks on the job form.
		jobFormInfo.setClickClassName("kd.bos.workflow.management.plugin.delegatesetting.EnableDelegateSettingTaskClick");
		// 4.任务的发布
		JobForm.dispatch(jobFormInfo, this.getView());
	}
	
	/**
	 * Turns entities into DTOs carrying the assignor and trustee names. All user ids are gathered
	 * into a set, so duplicates collapse, and looked up in one call. An id with no matching user
	 * gets a null name. A null or empty input returns an empty list without any lookup.
	 */
	private List<DelegateSettingDTO> findDelegateSettingDTOs(List<DelegateSettingEntity> entities) {
		if (entities == null || entities.isEmpty()) {
			return new ArrayList<DelegateSettingDTO>(0);
		}
		Set<Long> userIds = new HashSet<>();
		for (DelegateSettingEntity entity : entities) {
			if (entity.getAssignorId() != null) {
				userIds.add(entity.getAssignorId());
			}
			if (entity.getTrusteeId() != null) {
				userIds.add(entity.getTrusteeId());
			}
		}
		List<Map<String, Object>> userInfoByID = UserServiceHelper.getUserInfoByID(new ArrayList<Long>(userIds));
		HashMap<Long, String> map = new HashMap<Long, String>();
		for (Map<String, Object> item : userInfoByID) {
			map.put((Long) item.get("id"), (String) item.get("name"));
		}
		return entities.stream().map(delegateSetting -> {
			DelegateSettingDTO dto = new DelegateSettingDTO();
			dto.setId(delegateSetting.getId());
			dto.setAssignorId(delegateSetting.getAssignorId());
			dto.setAssignorName(map.get(delegateSetting.getAssignorId()));
			dto.setTrusteeId(delegateSetting.getTrusteeId());
			dto.setTrusteeName(map.get(delegateSetting.getTrusteeId()));
			return dto;
		}).collect(Collectors.toList());
	}

	/**
	 * Returns true if the current user holds the given permission item on wf_delegatesetting.
	 * Otherwise it returns false, and it shows a matching tip only for the five item ids listed
	 * here; any other id fails with no message.
	 */
	private boolean hasSpecificPerm(String permItemId) {
		if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
				"a479ec06000000ac", "wf_delegatesetting", permItemId)) {
			String message;
			if ("47156aff000000ac".equals(permItemId)) {
				message = ResManager.loadKDString("您没有“新增”的权限。", "WorkflowDelegateSettingListPlugin_2", "bos-wf-formplugin");
				this.getView().showTipNotification(message);
			} else if ("4715a0df000000ac".equals(permItemId)) {
				message = ResManager.loadKDString("您没有“修改”权限。", "WorkflowDelegateSettingListPlugin_3", "bos-wf-formplugin");
				this.getView().showTipNotification(message);
			} else if ("47160c2b000000ac".equals(permItemId)) {
				message = ResManager.loadKDString("您没有禁用的权限。", "WorkflowDelegateSettingListPlugin_21", "bos-wf-formplugin");
				this.getView().showTipNotification(message);
			} else if ("4730fc5d000000ac".equals(permItemId)) {
				message = ResManager.loadKDString("您没有启用的权限。", "WorkflowDelegateSettingListPlugin_22", "bos-wf-formplugin");
				this.getView().showTipNotification(message);
			} else if ("4715e1f1000000ac".equals(permItemId)) {
				message = ResManager.loadKDString("您没有删除的权限。", "WorkflowDelegateSettingListPlugin_23", "bos-wf-formplugin");
				this.getView().showTipNotification(message);
			}
			return false;
		}
		return true;
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		String actionId = evt.getActionId();
		Object returnData = evt.getReturnData();
		// A null return value ends handling for every action id, so a dialog closed with no data
		// changes nothing.
		if (returnData == null) {
			return;
		}
		switch (actionId) {
		case DELEGATESETTING:
			((IListView) this.getView()).refresh();
			break;
		case "batchAddition":
			if (returnData instanceof Map) {
				Map<String, String> result = (Map<String, String>) returnData;
				// Boolean.valueOf on a string is true only for "true", ignoring case. A missing or
				// other value counts as failure and shows the error branch.
				Boolean succeed = Boolean.valueOf(result.get("succeed"));
				String message = result.get("message");
				if (succeed) {
					this.getView().showSuccessNotification(message);
					((IListView) this.getView()).refresh();
				} else {
					this.getView().showErrorNotification(message);
				}
			}
			break;
		// 批量启用任务的回调
		case "enableDelegate":
			this.taskCallBack(returnData);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles the batch job's close data. The Map must hold a "taskinfo" JSON string, and only a
	 * finished task is acted on. A stopped run shows the termination notice. Otherwise the
	 * per-setting results are parsed and split into successes and failures, and users who are
	 * disabled are reported. Finally the selection is cleared and the list refreshed.
	 */
	private void taskCallBack(Object returnData) {
		// 1.获取任务回调传递的taskInfo对象
		if (!(returnData instanceof Map)) {
			return;
		}
		Map<String, Object> result = (Map<String, Object>) returnData;
		String taskInfoStr = (String) result.get("taskinfo");
		if (WfUtils.isEmpty(taskInfoStr)) {
			return;
		}
		TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
		// A task that has not ended leaves the list and selection unchanged.
		if (taskInfo.isTaskEnd()) {
			Map<String, String> data = (Map<String, String>) SerializationUtils.fromJsonString(taskInfo.getData(),
					Map.class);
			// The task data's "stop" entry equals "stop" only for a terminated run, which returns
			// before any results are read.
			if ("stop".equals(data.get("stop"))) {
				this.getView().showSuccessNotification(ResManager.loadKDString("终止成功。", "WorkflowDelegateSettingListPlugin_13", "bos-wf-formplugin"));
				return;
			}
			String resultStr = data.get("results");
			List<DelegateSettingBatchResult> results = this.getResults(resultStr);
			List<DelegateSettingBatchResult> successList = results.stream()
					.filter(DelegateSettingBatchResult::getSuccess).collect(Collectors.toList());
			List<DelegateSettingBatchResult> failList = results.stream().filter(item -> !item.getSuccess())
					.collect(Collectors.toList());
			
            // Ids from every result, successful or failed, are fetched again so that disabled
            // assignors or trustees are reported for the whole batch.
            List<Long> ids = results.stream().map(DelegateSettingBatchResult::getId).collect(Collectors.toList());
            String details = "";
            if (ids != null && ids.size() > 0){
            	  // 查询委托设置实体对象
                List<DelegateSettingEntity> entities = getManagementService().findDelegateSettingEntitiesByIds(ids);
                HashSet<Long> assignorUserIds = new HashSet<Long>();
                HashSet<Long> trusteeUserIds = new HashSet<Long>();
                if (entities != null && entities.size() > 0){
                	 for (DelegateSettingEntity entity : entities) {
                         if (entity.getAssignorId() != null) {
                             assignorUserIds.add(entity.getAssignorId());
                         }
                         if (entity.getTrusteeId() != null) {
                             trusteeUserIds.add(entity.getTrusteeId());
                         }
                     }
                }
                details = this.isEnableOfPersonsBatch(assignorUserIds, trusteeUserIds);
            }
			
			// With no failures, a disabled-person warning takes the place of the success
			// notification. With failures, the summary shows the counts and then the warning, if
			// there is one. For example, 10 results with 8 successes give a title with 2 failed, 8
			// succeeded and 10 in total.
			if (failList.size() == 0) {
				if(!WfUtils.isEmpty(details)){
					String title = ResManager.loadKDString("存在人员数据被禁用，请谨慎操作。", "WorkflowDelegateSettingListPlugin_28", "bos-wf-formplugin");
					// The CRLF separators from isEnableOfPersonsBatch are turned into HTML breaks
					// for the batch message.
					StandardTips.view(getView()).batchOptionMsg(title, details.replaceAll("\r\n","</br>"));
				}else{
					this.getView().showSuccessNotification(ResManager.loadKDString("启用成功。", "WorkflowDelegateSettingListPlugin_11", "bos-wf-formplugin"));
				}
			} else {
				List<String> failTipsList = failList.stream()
						.map(item -> ResManager.loadKDString("委托人:{0} 受托人:{1}", "WorkflowDelegateSettingListPlugin_26",
								"bos-wf-formplugin", item.getAssignorName(), item.getTrusteeName())).collect(Collectors.toList());
				FormShowParameter parameter = new FormShowParameter();
				parameter.setFormId("wf_delegatedefeatedinfo");
				parameter.getOpenStyle().setShowType(ShowType.Modal);
				// The failed results are passed as JSON to the detail form that the summary
				// message can open.
				parameter.setCustomParam("failList", SerializationUtils.toJsonString(failList));
				StandardTips.view(getView())
						.batchOptionMsg(new BatchStandardTipsTitleBuilder()
								.setHandleName(ResManager.loadKDString("启用", "WorkflowDelegateSettingListPlugin_25", "bos-wf-formplugin"))
								.setFailCount(failList.size()).setSuccessCount(successList.size()).setTotal(results.size()).build(),
								StandardTips.batchOptionMsgContent(failTipsList), parameter);
				if(!WfUtils.isEmpty(details)){
					String title = ResManager.loadKDString("存在人员数据被禁用，请谨慎操作。", "WorkflowDelegateSettingListPlugin_28", "bos-wf-formplugin");
					StandardTips.view(getView()).batchOptionMsg(title, details.replaceAll("\r\n","</br>"));
				}
			}
			((IListView) this.getView()).clearSelection();
			((IListView) this.getView()).refresh();
		}
	}

	/**
	 * A JSON parse failure is logged and gives an empty list. taskCallBack then sees no failures
	 * and takes the success path.
	 */
	private List<DelegateSettingBatchResult> getResults(String json) {
		try {
			return new ObjectMapper().readValue(json, new TypeReference<List<DelegateSettingBatchResult>>() {
			});
		} catch (JsonProcessingException e) {
			log.warn(e);
		}
		return new ArrayList<>(0);
	}
	
	/**
	 * Every chat event from the list is cancelled.
	 */
	public void chat(ChatEvent e) {
		e.setCancel(true);
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		super.billListHyperLinkClick(args);
		BillListHyperLinkClickEvent evt = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
		ListSelectedRow currentRow = evt.getCurrentRow();
		Object id = currentRow.getPrimaryKeyValue();
		// Only a non-blank id is stored, so a blank key leaves the next Modify subject to the
		// one-row check.
		if (StringUtils.isNotBlank(id)) {
			this.getPageCache().put(HYPERLINK, id.toString());
		}
	}
	
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// Drops the batch size stored by enableValidate when the form closes.
		this.getPageCache().remove("rowsSize");
	}

	/**
	 * Returns the organization ids the current user may see for wf_delegatetask in the list-view
	 * scene. The first call asks the admin-level manager and caches the result as a comma-joined
	 * string; later calls on the same page parse that string instead.
	 */
	private List<Long> getJurisdictionalOrgIds()
	{
		List<Long> ret = null;
		Object cacheValue = this.getView().getPageCache().get("jurisdictionalOrgIds");
		if (null != cacheValue)
		{
			ret = (List<Long>) WfUtils.stringToCollection(cacheValue.toString(), ",");
		}
		else
		{
			ret = AdminLevelControlManager.get(this.getPageCache())
		              .getJurisdictionalOrgByEntity("wf_delegatetask", WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
			this.getView().getPageCache().put("jurisdictionalOrgIds", WfUtils.listToString(ret, ","));
		}
		return ret;
	}
}
