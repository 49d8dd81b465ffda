/*
 * Runs a form for adding many workflow delegation settings in one go. The user picks an assignor,
 * a trustee, a period and a scope, then fills either the process entry or the bill entry through
 * pop-up pickers. closedCallBack writes each pop-up's result back into the selected row, or
 * rebuilds the whole entry. confirm checks permissions and inputs, runs the duplicate and ring
 * checks when enabling, saves all rows through the repository service, returns a result map to the
 * parent view and closes. The page cache holds a confirm flag that beforeClosed reads, plus the
 * process definition ids that are passed back to the process picker.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.task.TaskDelegateUtil;
import kd.bos.workflow.engine.task.delegatesetting.DelegateScopeEnum;
import kd.bos.workflow.engine.task.delegatesetting.DelegateStatusEnum;
import kd.bos.workflow.management.plugin.util.DelegateSettingUtil;
import kd.bos.workflow.monitor.plugin.WorkflowUserUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

/**
 * 批量委托设置
 */
public class WorkflowMultiDelegateSettingPlugin extends AbstractWorkflowPlugin {

	/**
	 * These three keys name entry cells, and the same strings serve as click control keys and as
	 * the action ids that closedCallBack dispatches on.
	 */
	private static final String PROCESS_DELEGATENODE = "process_delegatenode";// 选择委托节点
	private static final String PROCESS_CONDITION = "process_condition";// 流程规则
	private static final String BILL_CONDITION = "bill_condition";// 单据规则
	/**
	 * Only one of the two entries is saved. confirm picks the process entry when scope is "1" and
	 * the bill entry when scope is "2".
	 */
	private static final String PROCESSENTRYENTITY = "processentryentity";// 流程分录
	private static final String BILLENTRYENTITY = "billentryentity";// 单据分录
	private static final String ADDPROCESS = "addprocess";// 选择流程
	private static final String ADDBILL = "addbill";// 选择单据

	private static final String PROCESS_NUMBER = "process_number"; // 流程编码
	private static final String PROCESS_NAME = "process_name";// 流程名称

	private static final String BILL_NUMBER = "bill_number";// 单据编码
	private static final String BILL_NAME = "bill_name";// 单据名称
	/**
	 * Holds the dentityid looked up from bos_entityobject by bill number in updateEntraBill. It is
	 * passed as entityId to the rule form for bill rows.
	 */
	private static final String ENTRABILLID = "entrabillid";

	/**
	 * The rule field stores the whole rule map returned by the rule form as JSON. The expression
	 * and show-text fields hold pieces of that map taken apart by setDelegateRuleValue.
	 */
	private static final String BILL_DELEGATERULE = "bill_delegaterule";// 单据规则
	private static final String PROCESS_DELEGATERULE = "process_delegaterule";// 流程规则
	private static final String BILL_DELEGATEEXPRESSION = "bill_delegateexpression";// 单据规则表达式
	private static final String PROCES_DELEGATEEXPRESSION = "proces_delegateexpression";// 流程规则表达式
	private static final String BILL_DELERULESHOWTEXT = "bill_deleruleshowtext";// 单据规则展示文本
	private static final String PROCESS_DELERULESHOWTEXT = "process_deleruleshowtext";// 流程规则展示文本

	/**
	 * The Long process definition id of a process row. It drives the node pop-up, the rule form's
	 * entity lookup, the version query and the cached id list.
	 */
	private static final String PROCESSDEFINITIONID = "processdefinitionid"; // 流程定义id

	/**
	 * Node id and multilingual node name are kept beside the display cell PROCESS_DELEGATENODE,
	 * which holds only the name in the current locale.
	 */
	private static final String DELEGATENODEID = "delegatenodeid"; // 委托节点id
	private static final String DELEGATENODENAME = "delegatenodename"; // 委托节点name

	private static final String BTNOK = "btnok";
	private static final String BTNCANCEL = "btncancel";
	private static final String BTNOKANDENABLE = "btnokandenable";
	private static final String ASSIGNORID = "assignorid";
	private static final String TRUSTEEID = "trusteeid";
	private static final String SCOPE = "scope";
	private static final String NUMBER = "number";
	/**
	 * Page cache key. It is set to "true" just before this class closes the view itself, so
	 * beforeClosed does not ask about unsaved changes a second time.
	 */
	private static final String ISCONFIRM = "isConfirm";
	/**
	 * Page cache key holding a JSON array of the process definition ids now in the process entry.
	 * It is sent to the process picker as selectedRows and rewritten after rows are added or
	 * deleted.
	 */
	private static final String PROCESSENTRYENTITYIDS = "processEntryEntityIds";
	private static final String BILLNUMBERS = "billnumbers";

	@Override
	public void registerListener(EventObject e) {
		// Cell keys are registered next to the buttons so that clicking the node or rule cell of
		// an entry row opens its pop-up through click.
		addClickListeners(ADDPROCESS, ADDBILL, PROCESS_DELEGATENODE, PROCESS_CONDITION, BILL_CONDITION, BTNOK,
				BTNOKANDENABLE, BTNCANCEL);
		showUsersAddCustomParam();
	}

	/**
	 * 用户类型字段，增加自定义事件
	 */
	private void showUsersAddCustomParam() {
		// Both user fields get the same custom parameter. Only the trustee field is filtered
		// further when the form is opened from the message center.
		String[] fieldkeys = new String[] { ASSIGNORID, TRUSTEEID };
		WorkflowUserUtil.showUsersAddCustomParam(this.getView(), fieldkeys);

		/* 消息中心打开流程委托设置界面时，受委托人设置过滤 */
		if (DelegateSettingUtil.isOpenFromMessageCenter(getView().getParentView())) {
			BasedataEdit bosUserF7 = (BasedataEdit) this.getControl(TRUSTEEID);
			// A null or empty filter list leaves the trustee F7 unfiltered. The early return only
			// skips setQFilters.
			List<QFilter> qFilters = ApprovalPluginUtil.addPersonFiltersCustomEvent(this.getView(), null);
			if (null == qFilters || qFilters.isEmpty()) {
				return;
			}
			bosUserF7.setQFilters(qFilters);
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// 消息中心打开流程委托设置界面时作如下设置
		if (DelegateSettingUtil.isOpenFromMessageCenter(getView().getParentView())) {
			// From the message center the assignor is fixed to the current user and locked, so
			// only the trustee and the other fields can change.
			this.getView().setEnable(Boolean.FALSE, new String[] { ASSIGNORID });
			// 消息中心打开委托设置，我的委托人为当前登录人
			this.getModel().setValue(ASSIGNORID, WfUtils.getCurrentUser());
			// 修改“委托的任务被处理后通知我”的标题
			FieldEdit sendMsg = (FieldEdit) this.getControl("sendmsgtoassignor");
			sendMsg.setCaption(new LocaleString(ResManager.loadKDString("委托的任务被处理后通知我",
					"WorkflowDelegateSettingPlugin_6", "bos-wf-formplugin")));
			// 修改“委托期间我接收任务”的标题
			FieldEdit receTask = (FieldEdit) this.getControl("receivetodotask");
			receTask.setCaption(
					new LocaleString(ResManager.loadKDString("委托期间我接收任务", "WorkflowDelegateSettingPlugin_8", "bos-wf-formplugin")));
		}

		// Button hiding applies only when the platform setting is on and the form was not opened
		// from the message center. The two permission checks below are independent.
		boolean enableNoPermBtnHide = PermCommonUtil.isEnableNoPermBtnHide();
		// 如果启用无权限对象隐藏，则判断小应用是否有保存该权限项，没有则隐藏
		if (!DelegateSettingUtil.isOpenFromMessageCenter(getView().getParentView()) && enableNoPermBtnHide
				&& !PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),
						"a479ec06000000ac", "wf_delegatesetting", "0=KX5+QVF5+R")) {
			// Without the permission that confirm reports as "save", both buttons are hidden,
			// because save-and-enable also saves.
			this.getView().setVisible(false, new String[] { BTNOK });
			this.getView().setVisible(false, new String[] { BTNOKANDENABLE });
		}
		// 如果启用无权限对象隐藏，则判断小应用是否有启用委托按钮的操作权限，没有则隐藏
		if (!DelegateSettingUtil.isOpenFromMessageCenter(getView().getParentView()) && enableNoPermBtnHide
				&& !PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),
						"a479ec06000000ac", "wf_delegatesetting", "4730fc5d000000ac")) {
			// Without the permission that confirm reports as "enable", only the save-and-enable
			// button is hidden and plain save stays visible.
			this.getView().setVisible(false, new String[] { BTNOKANDENABLE });
		}

	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
		case PROCESS_DELEGATENODE:
			showDelegateNode(key);
			break;
		case PROCESS_CONDITION:
			// Both rule cells open the same rule form. They differ only in which entry and which
			// rule field are read, and in the callback id that routes the answer back.
			showBillList(PROCESS_CONDITION, PROCESSENTRYENTITY, PROCESS_DELEGATERULE);
			break;
		case BILL_CONDITION:
			showBillList(BILL_CONDITION, BILLENTRYENTITY, BILL_DELEGATERULE);
			break;
		case ADDPROCESS:
			showProcessList();
			break;
		case ADDBILL:
			showBillList();
			break;
		case BTNOK:
			// The clicked key is passed on because confirm derives the saved status from it:
			// save-and-enable gives "1", plain save gives "0".
			confirm(BTNOK);
			break;
		case BTNOKANDENABLE:
			confirm(BTNOKANDENABLE);
			break;
		case BTNCANCEL:
			getView().close();
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// The cache value is null until the user confirms or saves, and parseBoolean(null) is
		// false, so a first close goes through the change check.
		String isConfirm = getPageCache().get(ISCONFIRM);
		// isConfirm是当用户点击确认后传进来的，为true时不需要再次弹出确认界面
		if (!Boolean.parseBoolean(isConfirm)) {
			// With no pending changes the close goes ahead at once. With changes the close is
			// cancelled and only reopened from confirmCallBack.
			boolean isChanged = getModel().getDataChanged();
			if (isChanged) {
				ConfirmCallBackListener error = new ConfirmCallBackListener("continue_close", this);
				// Custom button labels: Cancel means return to editing, Yes means leave without
				// saving.
				Map<Integer, String> btnNameMaps = new HashMap<>(2);
				btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑",
						"WorkflowMultiDelegateSettingPlugin_4", "bos-wf-formplugin"));
				btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出",
						"WorkflowMultiDelegateSettingPlugin_5", "bos-wf-formplugin"));
				final MessageBoxOptions options = MessageBoxOptions.OKCancel;
				String msg = ResManager.loadKDString("检测到有更改内容，若不保存，将丢失这些更改。是否直接退出？",
						"WorkflowMultiDelegateSettingPlugin_3", "bos-wf-formplugin");
				// The localized text may carry a literal backslash-r backslash-n sequence. The
				// regex matches that literal text and swaps in a real CRLF line break.
				msg = WfUtils.isNotEmpty(msg) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
				getView().showConfirm(msg, getModel().getChangeDesc(), options, ConfirmTypes.Save, error, btnNameMaps);
				e.setCancel(true);
			}
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// Only Yes on the "continue_close" prompt closes the view. Cancel, or any other callback
		// id, leaves the form open for editing.
		if (MessageBoxResult.Yes == messageBoxClosedEvent.getResult() && "continue_close".equals(callBackId)) {
			// The flag has to be set before close(), because close triggers beforeClosed again,
			// which would otherwise show the same prompt in a loop.
			getPageCache().put(ISCONFIRM, "true");
			getView().close();
		}
	}

	/**
	 * Validates in a fixed order: save permission, enable permission (save-and-enable only),
	 * assignor, trustee, assignor differs from trustee, both dates set, a non-empty entry for the
	 * scope. The first failure shows a message and returns with nothing saved and the form still
	 * open. Both permission checks are skipped when the form was opened from the message center.
	 */
	private void confirm(String key) {
		// 小应用是否有保存修改的操作权限，没有则提示并返回，消息中心打开时不校验
		if (!PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),
				"a479ec06000000ac", "wf_delegatesetting", "0=KX5+QVF5+R")
				&& !DelegateSettingUtil.isOpenFromMessageCenter(getView().getParentView())) {
			this.getView().showErrorNotification(ResManager.loadKDString("您没有“委托设置”的“保存”权限。",
					"WorkflowDelegateSettingListPlugin_17", "bos-wf-formplugin"));
			return;
		}
		// 保存并启用判断是否有启用权限
		if (BTNOKANDENABLE.equals(key)
				&& !PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),
						"a479ec06000000ac", "wf_delegatesetting", "4730fc5d000000ac")
				&& !DelegateSettingUtil.isOpenFromMessageCenter(getView().getParentView())) {
			this.getView().showErrorNotification(ResManager.loadKDString("您没有“委托设置”的“启用”权限。",
					"WorkflowDelegateSettingListPlugin_15", "bos-wf-formplugin"));
			return;
		}

		// Header values are read once and shared by every entry row. The batch call gets one
		// assignor, one trustee and one period for all rows.
		DynamicObject assignor = (DynamicObject) this.getModel().getValue(ASSIGNORID);
		DynamicObject trustee = (DynamicObject) this.getModel().getValue(TRUSTEEID);
		String scope = (String) this.getModel().getValue(SCOPE);
		Date startTime = (Date) this.getModel().getValue("starttime");
		Date endTime = (Date) this.getModel().getValue("endtime");

		if (assignor == null) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择委托人。", "WorkflowDelegateSettingPlugin_0",
					"bos-wf-formplugin"));
			return;
		}
		if (trustee == null) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择“受托人”。",
					"WorkflowDelegateSettingPlugin_1", "bos-wf-formplugin"));
			return;
		}
		// Ids are compared with Long.equals, not ==, so the same user picked in both fields is
		// caught even when the values are distinct Long objects.
		Long assignorId = (Long) assignor.getPkValue();
		Long trusteeId = (Long) trustee.getPkValue();
		if (assignorId.equals(trusteeId)) {
			this.getView().showErrorNotification(ResManager.loadKDString("委托人和受托人不能是同一个人。",
					"WorkflowDelegateSettingPlugin_2", "bos-wf-formplugin"));
			return;
		}
		if (startTime == null || endTime == null) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择“委托期间”。",
					"WorkflowDelegateSettingPlugin_3", "bos-wf-formplugin"));
			return;
		}
		// Any scope other than "1" or "2" keeps this empty collection, and the check below rejects
		// it as an empty delegation list.
		DynamicObjectCollection entryEntityData = new DynamicObjectCollection();
		if ("2".equals(scope)) {
			entryEntityData = this.getModel().getEntryEntity(BILLENTRYENTITY);
		} else if ("1".equals(scope)) {
			entryEntityData = this.getModel().getEntryEntity(PROCESSENTRYENTITY);
		}

		if (entryEntityData == null || entryEntityData.isEmpty()) {
			this.getView().showMessage(ResManager.loadKDString("委托列表不能为空。",
					"WorkflowDelegateSettingPlugin_9", "bos-wf-formplugin"));
			return;
		}

		Boolean sendMsgToassignor = (Boolean) this.getModel().getValue("sendmsgtoassignor");
		Boolean receiveTodotTask = (Boolean) this.getModel().getValue("receivetodotask");

		Map<String, String> resultMap = new HashMap<>();
		// Status is "0" for plain save and "1" for save-and-enable. The per-row duplicate and ring
		// checks run only when the status equals the number of DelegateStatusEnum.ENABLE.
		String status = "0";
		if (BTNOKANDENABLE.equals(key)) {
			status = "1";
		}
		if (DelegateStatusEnum.ENABLE.getNumber().equals(status)) {

			// Each row is checked on its own with a fresh variables map. The first row that fails
			// aborts the whole batch, so no row is saved.
			for (DynamicObject dynamicObject : entryEntityData) {
				Map<String, Object> variables = new HashMap<>();
				variables.put("assignorId", assignorId);
				variables.put("trusteeId", trusteeId);
				// The scope goes under the key "scop". The key is kept as it stands because
				// TaskDelegateUtil and DelegateSettingUtil read these maps.
				variables.put("scop", scope);
				if ("2".equals(scope)) {
					String entrabillId = dynamicObject.getString(ENTRABILLID);
					variables.put("entrabillId", entrabillId);
					String delegaterule = dynamicObject.getString(BILL_DELEGATERULE);
					variables.put("delegateRule", delegaterule);

				} else if ("1".equals(scope)) {
					// Process rows add the definition id, the rule and the chosen node id. Bill
					// rows add only the entity id and the rule, so the checks see no node for bill
					// scope.
					Long procDefId = dynamicObject.getLong(PROCESSDEFINITIONID);
					variables.put("procDefId", procDefId);
					String delegaterule = dynamicObject.getString(PROCESS_DELEGATERULE);
					variables.put("delegateRule", delegaterule);

					String delegatenodeId = dynamicObject.getString(DELEGATENODEID);
					variables.put("delegatenodeId", delegatenodeId);
				}
				variables.put("startTime", startTime);
				variables.put("endTime", endTime);

				// 存在委托记录
				if (TaskDelegateUtil.existSameDelegateSetting(0L, variables)) {
					this.getView().showErrorNotification(ResManager.loadKDString("该委托设置已存在，无需重复保存。",
							"WorkflowDelegateSettingPlugin_4", "bos-wf-formplugin"));
					return;
				}
				// 存在委托环和无限级委托
				if (DelegateSettingUtil.existDelegateRing(0L, assignorId, trusteeId, getView(), false, variables)) {
					return;
				}
			}
		}

		// All rows are saved in one repository call. Any exception is logged with its stack trace
		// and turned into a failure result instead of being rethrown.
		try {
			getRepositoryService().batchDelegationSettings(assignor, trustee, scope, startTime, endTime, sendMsgToassignor,
					receiveTodotTask, entryEntityData, status);
			resultMap.put("succeed", "true");
			if (BTNOKANDENABLE.equals(key)) {
				resultMap.put("message", ResManager.loadKDString("保存并启用成功。",
						"WorkflowMultiDelegateSettingPlugin_1", "bos-wf-formplugin"));
			} else {
				resultMap.put("message", ResManager.loadKDString("保存成功，委托设置待启用生效，请操作启用。",
						"WorkflowMultiDelegateSettingPlugin_8", "bos-wf-formplugin"));
			}

		} catch (Exception e) {
			this.logger.error(WfUtils.getExceptionStacktrace(e));
			resultMap.put("succeed", "false");
			// The failure message puts the exception text into the localized "%s" pattern. For
			// example, a message "timeout" gives the failure text followed by "timeout".
			resultMap.put("message", String.format(ResManager.loadKDString("保存失败，原因:%s",
					"WorkflowMultiDelegateSettingPlugin_2", "bos-wf-formplugin"), e.getMessage()));
		}
		// The result map is returned on both success and failure. The parent reads "succeed"
		// ("true" or "false") and "message".
		getView().returnDataToParent(resultMap);

		WfUtils.addOpLog("wf_delegatesetting", "adddonothing",
				ResManager.getLocaleString("批量新增委托", "WorkflowMultiDelegateSettingPlugin_6", "bos-wf-formplugin")
						.getLocaleValue_zh_CN(),
				new MultiLangEnumBridge("批量新增委托成功", "WorkflowMultiDelegateSettingPlugin_7", "bos-wf-formplugin"));

		// Set through getView().getPageCache() just before close(), so the beforeClosed that close
		// triggers skips the unsaved-changes prompt.
		getView().getPageCache().put(ISCONFIRM, "true");
		getView().close();
	}

	/**
	 * 选择委托节点
	 * 
	 * @param key
	 */
	private void showDelegateNode(String key) {
		// Reads the first selected row of the process grid. The pop-up's answer comes back through
		// closedCallBack under PROCESS_DELEGATENODE and updateDelegateNode writes it to that same
		// row.
		Map<String, Object> params = new HashMap<>();
		EntryGrid entryGrid = (EntryGrid) this.getView().getControl(PROCESSENTRYENTITY);
		int[] rows = entryGrid.getSelectRows();
		Long processDefinitionId = (Long) entryGrid.getModel().getValue(PROCESSDEFINITIONID, rows[0]);
		// The definition id is added only when the row has one, and the node id only when a node
		// was chosen before.
		if (WfUtils.isNotEmpty(processDefinitionId)) {
			params.put("procDefId", processDefinitionId);
		}
		String delegateNodeId = (String) entryGrid.getModel().getValue(DELEGATENODEID, rows[0]);
		if (!WfUtils.isEmpty(delegateNodeId)) {
			params.put("delegateNodeId", delegateNodeId);
		}
		this.showForm(key, "wf_delegatenode", params);
	}

	/**
	 * 显示流程列表
	 */
	private void showProcessList() {

		// User-type gating is repeated in both pickers. A null or empty map means the type is
		// unknown and ends in the final tip. Type 200 is refused. Type 100 must have a main
		// organization unless the configuration allows users without one. Any other type passes
		// straight to the picker.
		long currUserId = RequestContext.get().getCurrUserId();
		Map<Long, Integer> userBaseTypeByIds = UserServiceHelper
				.getUserBaseTypeByIds(Collections.singletonList(currUserId));
		if (userBaseTypeByIds != null && userBaseTypeByIds.size() > 0) {
			if (userBaseTypeByIds.get(currUserId) != null && userBaseTypeByIds.get(currUserId).equals(200)) {
				getView().showTipNotification(ResManager.loadKDString("您不是内部人员，无法使用该功能。",
						"WorkflowDelegateSettingPlugin_11", "bos-wf-formplugin"));
				return;
			} else if (userBaseTypeByIds.get(currUserId) != null && userBaseTypeByIds.get(currUserId).equals(100)) {
				if (!WfConfigurationUtil.isShowUserWithoutOrg()) {
					long mainOrgId = UserServiceHelper.getUserMainOrgId(currUserId);
					if (mainOrgId <= 0) {
						getView().showTipNotification(ResManager.loadKDString("您暂未分配所属组织，请联系管理员协助处理。",
								"UserShowFormUtil_2", "bos-wf-formplugin"));
						return;
					}
				}
			}

			// The process picker opens as a fixed-size modal F7. Its ListSelectedRowCollection
			// answer is routed to updateEntraProcess through the ADDPROCESS callback.
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("wf_delegaprocdef");
			parameter.setCloseCallBack(new CloseCallBack(this, ADDPROCESS));
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			StyleCss styleCss = new StyleCss();
			styleCss.setHeight("680px");
			styleCss.setWidth("1060px");
			parameter.getOpenStyle().setInlineStyleCss(styleCss);
			parameter.setShowTitle(false);
			parameter.setShowClose(true);
			Map<String, Object> customParamMap = new HashMap<>();
			customParamMap.put("isMultiSelect", true);
			customParamMap.put("isLookUp", true);// f7
			customParamMap.put("hideHyperlink", "true");
			// The cached id list marks the processes already in the entry. It is null before the
			// first selection.
			customParamMap.put("selectedRows", getPageCache().get(PROCESSENTRYENTITYIDS)); // 已选分录
			// Passed as raw cache text. updateEntraProcess reads the same key to fill
			// islatestversion and to decide whether to show a version.
			customParamMap.put("isLatestVersion", getPageCache().get("isLatestVersion"));
			customParamMap.put("isOnlyShowAuditFlow", true);
			customParamMap.put("isdelegatesetting", true);
			parameter.setCustomParams(customParamMap);
			getView().showForm(parameter);
		} else {
			getView().showTipNotification(ResManager.loadKDString("无法确定您的人员类型，请及时联系管理员处理。",
					"UserShowFormUtil_1", "bos-wf-formplugin"));
		}
	}

	/**
	 * 显示单据列表
	 */
	private void showBillList() {

		long currUserId = RequestContext.get().getCurrUserId();
		Map<Long, Integer> userBaseTypeByIds = UserServiceHelper
				.getUserBaseTypeByIds(Collections.singletonList(currUserId));
		if (userBaseTypeByIds != null && userBaseTypeByIds.size() > 0) {
			if (userBaseTypeByIds.get(currUserId) != null && userBaseTypeByIds.get(currUserId).equals(200)) {
				getView().showTipNotification(ResManager.loadKDString("您不是内部人员，无法使用该功能。",
						"WorkflowDelegateSettingPlugin_11", "bos-wf-formplugin"));
				return;
			} else if (userBaseTypeByIds.get(currUserId) != null && userBaseTypeByIds.get(currUserId).equals(100)) {
				if (!WfConfigurationUtil.isShowUserWithoutOrg()) {
					long mainOrgId = UserServiceHelper.getUserMainOrgId(currUserId);
					if (mainOrgId <= 0) {
						getView().showTipNotification(ResManager.loadKDString("您暂未分配所属组织，请联系管理员协助处理。",
								"UserShowFormUtil_2", "bos-wf-formplugin"));
						return;
					}
				}
			}

			// The entity picker is limited to entity numbers returned by getProcessEntityNumbers.
			RepositoryService service = getRepositoryService();
			Set<String> entityNumbers = service.getProcessEntityNumbers();
			Map<String, Object> params = new HashMap<>();
			params.put("NodeEntityNumbers", entityNumbers);
			params.put("isMultiSelect", true);
			// The bill numbers now in the entry are read live from the model, so no page cache is
			// needed on the bill side.
			params.put("selectedRows", SerializationUtils.toJsonString(getAllBillIds()));
			params.put("isdelegatesetting", true);
			// The entity picker's answer, a list of number/name maps, returns under ADDBILL and is
			// handled by updateEntraBill.
			DesignerModelUtil.openSelectEntitiesPageByCunstomerParams(this.getView(), this, ADDBILL, params);
		} else {
			getView().showTipNotification(ResManager.loadKDString("无法确定您的人员类型，请及时联系管理员处理。",
					"UserShowFormUtil_1", "bos-wf-formplugin"));
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		String actionId = closedCallBackEvent.getActionId();
		Object returnData = closedCallBackEvent.getReturnData();
		// A null return means the pop-up closed without a value, and no row is touched.
		if (returnData == null) {
			return;
		}
		switch (actionId) {
		case PROCESS_DELEGATENODE:
			updateDelegateNode(returnData);
			break;
		case BILL_CONDITION:
		// Both rule callbacks share one handler, which uses the action id to tell the bill entry
		// from the process entry.
		case PROCESS_CONDITION:
			updateDelegateRule(returnData, actionId);
			break;
		case ADDPROCESS:
			updateEntraProcess(returnData);
			break;
		case ADDBILL:
			updateEntraBill(returnData);
			break;
		default:
			break;
		}

	}

	/**
	 * 回写委托节点值
	 * 
	 * @param returnData
	 */
	private void updateDelegateNode(Object returnData) {
		// Writes to the first selected process row, the same row showDelegateNode read. The node
		// name comes as a language-to-text map that becomes a LocaleString, and the display cell
		// gets only its current-locale value.
		if (returnData instanceof Map) {
			EntryGrid entryGrid = (EntryGrid) this.getView().getControl(PROCESSENTRYENTITY);
			IDataModel model = entryGrid.getModel();
			int[] rows = entryGrid.getSelectRows();
			@SuppressWarnings("unchecked")
			Map<String, Object> delegateNode = (HashMap) returnData;
			String delegateNodeId = (String) delegateNode.get(DELEGATENODEID);
			model.setValue(DELEGATENODEID, delegateNodeId, rows[0]);
			@SuppressWarnings("unchecked")
			Map<String, String> delegateNodeNameMap = (Map<String, String>) delegateNode.get(DELEGATENODENAME);
			LocaleString delegateNodeName = LocaleString.fromMap(delegateNodeNameMap);
			model.setValue(DELEGATENODENAME, delegateNodeName, rows[0]);
			model.setValue(PROCESS_DELEGATENODE, delegateNodeName.getLocaleValue(), rows[0]);
		}
	}

	/**
	 * 回写委托规则
	 * 
	 * @param returnData
	 * @param actionId
	 */
	private void updateDelegateRule(Object returnData, String actionId) {
		// An empty map from the rule form is taken as a cleared rule and wipes the row's four rule
		// fields. A non-empty map is split into stored fields.
		if (returnData instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> delegateRuleMap = (Map<String, Object>) returnData;
			if (delegateRuleMap.isEmpty()) {
				emptyDelegateRule(actionId);
			} else {
				if (BILL_CONDITION.equals(actionId)) {
					setDelegateRuleValue(delegateRuleMap, BILLENTRYENTITY, BILL_DELEGATERULE, BILL_CONDITION,
							BILL_DELERULESHOWTEXT, BILL_DELEGATEEXPRESSION);
				} else if (PROCESS_CONDITION.equals(actionId)) {
					setDelegateRuleValue(delegateRuleMap, PROCESSENTRYENTITY, PROCESS_DELEGATERULE, PROCESS_CONDITION,
							PROCESS_DELERULESHOWTEXT, PROCES_DELEGATEEXPRESSION);
				}
			}
		}
	}

	/**
	 * 设置规则表达式和文本。
	 * 
	 * @param delegateRuleMap
	 * @param entyrEntityKey
	 * @param delegateRuleKey
	 * @param conditionKey
	 * @param deleRuleShowTextKey
	 * @param delegateExpressionKey
	 */
	@SuppressWarnings("unchecked")
	private void setDelegateRuleValue(Map<String, Object> delegateRuleMap, String entyrEntityKey, String delegateRuleKey,
			String conditionKey, String deleRuleShowTextKey, String delegateExpressionKey) {
		// The whole rule map is stored as JSON, so showBillList can send it back to the rule form
		// later. For example, showtext {"en_US":"amount > 100","zh_CN":null} with language en_US
		// puts "amount > 100" in the condition cell and builds a LocaleString with only the en_US
		// item, because null values are skipped.
		EntryGrid entryGrid = (EntryGrid) this.getView().getControl(entyrEntityKey);
		int[] rows = entryGrid.getSelectRows();
		entryGrid.getModel().setValue(delegateRuleKey, SerializationUtils.toJsonString(delegateRuleMap), rows[0]);
		// 显示条件
		Object delegateRuleShowText = delegateRuleMap.get("showtext");
		// Without "showtext" the condition cell and the show-text field keep their old values, and
		// only the rule JSON and the expression are updated.
		if (delegateRuleShowText != null) {
			String lang = RequestContext.get().getLang().toString();
			Map<String, Object> ruleShowTextMap = (Map<String, Object>) delegateRuleShowText;
			// If the map has no entry for the current language the condition cell is set to null.
			String svDelegateRule = (String) ruleShowTextMap.get(lang);
			this.getModel().setValue(conditionKey, svDelegateRule);
			ILocaleString deleRuleShowText = new LocaleString();
			for (Map.Entry<String, Object> entry : ruleShowTextMap.entrySet()) {
				Object value = entry.getValue();
				if (value != null) {
					deleRuleShowText.setItem(entry.getKey(), value.toString());
				}
			}
			entryGrid.getModel().setValue(deleRuleShowTextKey, deleRuleShowText, rows[0]);
		}

		// The rule's expression is preferred. When it is null or empty, the "plugin" value is
		// stored instead, so the expression field may hold either one.
		String delegateExpression = (String) delegateRuleMap.get("expression");
		if (WfUtils.isEmpty(delegateExpression)) {
			delegateExpression = (String) delegateRuleMap.get("plugin");
		}
		entryGrid.getModel().setValue(delegateExpressionKey, delegateExpression, rows[0]);
	}

	/**
	 * 清空委托规则
	 */
	private void emptyDelegateRule(String actionId) {
		// Both branches clear the four rule fields of the first selected row of their entry,
		// leaving the row and its other settings in place.
		if (BILL_CONDITION.equals(actionId)) {
			EntryGrid entryGrid = (EntryGrid) this.getView().getControl(BILLENTRYENTITY);
			final int[] rows = entryGrid.getSelectRows();
			final int row = rows[0];
			getModel().setValue(BILL_CONDITION, null, row);
			getModel().setValue(BILL_DELEGATERULE, null, row);
			getModel().setValue(BILL_DELEGATEEXPRESSION, null, row);
			getModel().setValue(BILL_DELERULESHOWTEXT, null, row);
		} else if (PROCESS_CONDITION.equals(actionId)) {
			EntryGrid entryGrid = (EntryGrid) this.getView().getControl(PROCESSENTRYENTITY);
			int[] rows = entryGrid.getSelectRows();
			final int row = rows[0];
			getModel().setValue(PROCESS_DELEGATERULE, null, row);
			getModel().setValue(PROCESS_CONDITION, null, row);
			getModel().setValue(PROCESS_DELERULESHOWTEXT, null, row);
			getModel().setValue(PROCES_DELEGATEEXPRESSION, null, row);
		}
	}

	/**
	 * 选择完流程回写值
	 * 
	 * @param returnData
	 */
	private void updateEntraProcess(Object returnData) {
		// Anything other than a ListSelectedRowCollection is ignored. More than 100 selections are
		// refused before the entry is touched, so the current rows stay as they are.
		if (!(returnData instanceof ListSelectedRowCollection)) {
			return;
		}
		ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
		if (selectedRows != null && selectedRows.size() > 100) {
			this.getView().showTipNotification(ResManager.loadKDString("单次最多允许批量新增100条流程委托",
					"WorkflowMultiDelegateSettingPlugin_9", "bos-wf-formplugin"));
			return;
		}
		
		Long[] ids = new Long[selectedRows.size()];
		IDataModel model = this.getModel();
		DynamicObjectCollection entryEntity = getModel().getEntryEntity(PROCESSENTRYENTITY);
		// Node and rule settings already made are carried over by process number. If two old rows
		// share a number, the later one wins in this map.
		Map<String, DynamicObject> mapping = new HashMap<>(entryEntity.size());
		for(DynamicObject dyj: entryEntity) {
			mapping.put(dyj.getString(PROCESS_NUMBER), dyj);
		}
		// The entry is rebuilt from the selection rather than merged. New row i matches selection
		// i, and processes left out of the new selection lose their rows.
		model.deleteEntryData(PROCESSENTRYENTITY);
		// Writes between beginInit and endInit are made in init mode, and the grid is refreshed
		// once through updateView at the end.
		model.beginInit();
		model.batchCreateNewEntryRow(PROCESSENTRYENTITY, selectedRows.size());
		Map<Long, String> versionMap = new HashMap<>(selectedRows.size());
		// Maps each definition id to its row index so the version loop can find the row. If an id
		// appears twice, the last index is kept.
		Map<Long, Integer> idMap = new HashMap<>(selectedRows.size());
		int i;
		for (i=0; i < selectedRows.size(); i++) {
			ListSelectedRow selectedRow = selectedRows.get(i);
			String number = selectedRow.getNumber();
			String name = selectedRow.getName();
			ids[i] = (Long) selectedRow.getPrimaryKeyValue();

			Long proDefId = (Long) selectedRow.getPrimaryKeyValue();
			idMap.put(proDefId, i);
			
			model.setValue(PROCESS_NUMBER, number, i);
			model.setValue(PROCESS_NAME, name, i);
			model.setValue(PROCESSDEFINITIONID, proDefId, i);
			// Boolean.valueOf reads a missing cache value as false, so islatestversion is false
			// unless the key holds "true".
			model.setValue("islatestversion", Boolean.valueOf(getPageCache().get("isLatestVersion")), i);
			DynamicObject dynamicObject = mapping.get(number);
			if (dynamicObject != null) {
				model.setValue(PROCESS_DELEGATENODE, dynamicObject.getString(PROCESS_DELEGATENODE), i);
				model.setValue(PROCESS_CONDITION, dynamicObject.getString(PROCESS_CONDITION), i);
				model.setValue(PROCESS_DELEGATERULE, dynamicObject.getString(PROCESS_DELEGATERULE), i);
				model.setValue(PROCESS_DELERULESHOWTEXT, dynamicObject.getLocaleString(PROCESS_DELERULESHOWTEXT), i);
				model.setValue(PROCES_DELEGATEEXPRESSION, dynamicObject.getString(PROCES_DELEGATEEXPRESSION), i);
				model.setValue(DELEGATENODENAME, dynamicObject.getLocaleString(DELEGATENODENAME), i);
				model.setValue(DELEGATENODEID, dynamicObject.getString(DELEGATENODEID), i);
			}
		}
		// The cache is refreshed so the next picker opens with exactly these ids marked.
		getPageCache().put(PROCESSENTRYENTITYIDS, SerializationUtils.toJsonString(ids));
		// One query loads the versions for every selected id, instead of one lookup per row.
		DynamicObjectCollection processDefinitionDyna = QueryServiceHelper.query("wf_processdefinition", "id,version",
				new QFilter[] { new QFilter("id", "in", ids) });
		// 先将流程的信息缓存起来
		for (DynamicObject processDefinition : processDefinitionDyna) {
			versionMap.put(processDefinition.getLong("id"), processDefinition.getString("version"));
		}
		Boolean isLatestVersion = Boolean.valueOf(getPageCache().get("isLatestVersion"));
		for (ListSelectedRow selectedRow : selectedRows) {
			String version = "";
			Long proDefId = (Long) selectedRow.getPrimaryKeyValue();
			Integer rowIndex = idMap.get(proDefId);
			// With the latest-version flag false, each row shows its definition's version. For
			// example, a definition at version 3 shows "3". With the flag true the column gets an
			// empty string.
			if (!isLatestVersion) {	
				version = versionMap.get(proDefId);
			}
			model.setValue("version", version, rowIndex); // 版本
		}
		model.endInit();
		this.getView().updateView(PROCESSENTRYENTITY);
	}

	/**
	 * 选择完单据回写值
	 * 
	 * @param returnData
	 */
	private void updateEntraBill(Object returnData) {
		// Answers other than a List are ignored. More than 100 selected bills are refused before
		// the entry changes.
		if (returnData instanceof List) {
			@SuppressWarnings("unchecked")
			List<Map<String, String>> selectedRows = (List<Map<String, String>>) returnData;
			DynamicObjectCollection entryEntity = getModel().getEntryEntity(BILLENTRYENTITY);

			if (selectedRows != null && selectedRows.size() > 100) {
				this.getView().showTipNotification(ResManager.loadKDString("单次最多允许批量新增100条单据委托",
						"WorkflowMultiDelegateSettingPlugin_10", "bos-wf-formplugin"));
				return;
			}

			List<String> numbers = new ArrayList<>(selectedRows.size());
			for (Map<String, String> selectedRow : selectedRows) {
				String number = selectedRow.get(NUMBER);
				numbers.add(number);
			}
			// A single query maps every selected bill number to its dentityid. A number with no
			// match gives a null entity id on its row.
			DynamicObjectCollection entityObjects = QueryServiceHelper.query("bos_entityobject", "number,dentityid",
					new QFilter[] { new QFilter(NUMBER, "in", numbers) });

			Map<String, String> numberDentityMap = new HashMap<>(entityObjects.size());
			for (DynamicObject entityObject : entityObjects) {
				String dentityid = entityObject.getString("dentityid");
				String number = entityObject.getString(NUMBER);
				numberDentityMap.put(number, dentityid);
			}
			IDataModel model = this.getModel();
			// Rule settings already made are carried over by bill number, the same way as for
			// process rows.
			Map<String, DynamicObject> mapping = new HashMap<>(entryEntity.size());
			for(DynamicObject dyj: entryEntity) {
				mapping.put(dyj.getString(BILL_NUMBER), dyj);
			}
			int[] sels;
			// The bill entry is rebuilt from the selection, so rows are not repeated. sels holds
			// the indexes of the new rows, in selection order.
			model.deleteEntryData(BILLENTRYENTITY);
			model.beginInit();
			sels = model.batchCreateNewEntryRow(BILLENTRYENTITY, selectedRows.size());
			int i;
			// Selection i fills row sels[i], so the entry order follows the picker's order.
			for (i=0; i< sels.length; i++) {
				Map<String, String> selectedRow = selectedRows.get(i);
				String number = selectedRow.get(NUMBER);
				String name = selectedRow.get("name");
				String id = numberDentityMap.get(number);
				model.setValue(BILL_NUMBER, number, sels[i]);
				model.setValue(BILL_NAME, name, sels[i]);
				model.setValue(ENTRABILLID, id, sels[i]);
				DynamicObject dynamicObject = mapping.get(number);
				if (dynamicObject != null) {
					model.setValue(BILL_CONDITION, dynamicObject.getString(BILL_CONDITION), sels[i]);
					model.setValue(BILL_DELEGATERULE, dynamicObject.getString(BILL_DELEGATERULE), sels[i]);
					model.setValue(BILL_DELEGATEEXPRESSION, dynamicObject.getString(BILL_DELEGATEEXPRESSION), sels[i]);
					model.setValue(BILL_DELERULESHOWTEXT, dynamicObject.getLocaleString(BILL_DELERULESHOWTEXT), sels[i]);
				}
			}
			model.endInit();
			this.getView().updateView(BILLENTRYENTITY);
		}
	}

	/**
	 * 显示委托规则表单
	 * 
	 * @param actionId
	 * @param entryEntityKey
	 * @param delegateRuleKey
	 */
	private void showBillList(String actionId, String entryEntityKey, String delegateRuleKey) {
		// Reads the rule of the first selected row in the given entry. An empty rule sends a null
		// value, so the rule form opens blank, and the answer returns under actionId to
		// closedCallBack.
		EntryGrid entryGrid = (EntryGrid) this.getView().getControl(entryEntityKey);
		int[] rows = entryGrid.getSelectRows();
		String delegateRule = (String) entryGrid.getModel().getValue(delegateRuleKey, rows[0]);
		JSONObject conditionRule = null;
		if (!WfUtils.isEmpty(delegateRule)) {
			conditionRule = SerializationUtils.fromJsonString(delegateRule, JSONObject.class);
		}
		// The rule type goes into the context and also gives the form caption through getTypeName.
		String typeStr = ConditionalRuleType.DELEGATESETTINGRULE.toString();
		// 弹出表单传参
		Map<String, Object> context = new HashMap<>();
		context.put("type", typeStr);
		context.put("property", "rule");
		Map<String, Object> customParams = new HashMap<>();
		customParams.put("context", context);
		customParams.put("value", conditionRule != null ? conditionRule.toJSONString() : null);
		customParams.put("openType", "billRule");
		String scope = (String) this.getModel().getValue(SCOPE);
		// 流程规则
		if (DelegateScopeEnum.PROCESS.getNumber().equals(scope)) {
			Long proDefId = (Long) entryGrid.getModel().getValue(PROCESSDEFINITIONID, rows[0]);
			QFilter[] filters = { new QFilter("id", "=", proDefId) };
			DynamicObject procDef = BusinessDataServiceHelper.loadSingle("wf_processdefinition", "entrabillid", filters);
			if (procDef != null) {
				DynamicObject procEntraBill = procDef.getDynamicObject("entrabillid");
				customParams.put("entityId", procEntraBill.getPkValue());
				customParams.put("entityNumber", procEntraBill.get("number"));
			}
			// 单据委托
		} else if (DelegateScopeEnum.ENTRABILL.getNumber().equals(scope)) {
			// For bill scope the row's own entity id and bill number are sent. String.valueOf
			// turns a null id into the text "null".
			customParams.put("entityId", String.valueOf(entryGrid.getModel().getValue(ENTRABILLID, rows[0])));
			customParams.put("entityNumber", entryGrid.getModel().getValue(BILL_NUMBER, rows[0]));
		}
		String typeName = ConditionalRuleType.getTypeName(typeStr);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setCloseCallBack(new CloseCallBack(this, actionId));
		parameter.setFormId("wf_conditionrule_update");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setShowTitle(false);
		parameter.setCaption(typeName);
		parameter.setCustomParams(customParams);
		this.getView().showForm(parameter);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Only the first change is read. Clearing a visible rule or node cell by hand also clears
		// its hidden companion fields on the first selected row, so a blank cell never keeps a
		// stale rule, expression or node id.
		String propName = e.getProperty().getName();
		ChangeData[] changeData = e.getChangeSet();
		Object newValue = changeData[0].getNewValue();
		// 清空单据规则默认值
		if (BILL_CONDITION.equals(propName) && WfUtils.isEmpty((String) newValue)) {
			EntryGrid entryGrid = (EntryGrid) this.getView().getControl(BILLENTRYENTITY);
			int[] rows = entryGrid.getSelectRows();
			IDataModel model = this.getModel();
			model.setValue(BILL_DELEGATERULE, null, rows[0]);
			model.setValue(BILL_DELEGATEEXPRESSION, null, rows[0]);
			model.setValue(BILL_DELERULESHOWTEXT, null, rows[0]);
			// 清空委托节点默认值
		} else if (PROCESS_DELEGATENODE.equals(propName) && WfUtils.isEmpty((String) newValue)) {
			EntryGrid entryGrid = (EntryGrid) this.getView().getControl(PROCESSENTRYENTITY);
			int[] rows = entryGrid.getSelectRows();
			IDataModel model = this.getModel();
			model.setValue(DELEGATENODENAME, null, rows[0]);
			model.setValue(DELEGATENODEID, null, rows[0]);
			// 清空流程规则默认值
		} else if (PROCESS_CONDITION.equals(propName) && WfUtils.isEmpty((String) newValue)) {
			EntryGrid entryGrid = (EntryGrid) this.getView().getControl(PROCESSENTRYENTITY);
			int[] rows = entryGrid.getSelectRows();
			IDataModel model = this.getModel();
			model.setValue(PROCESS_DELEGATERULE, null, rows[0]);
			model.setValue(PROCESS_DELERULESHOWTEXT, null, rows[0]);
			model.setValue(PROCES_DELEGATEEXPRESSION, null, rows[0]);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		// After rows are deleted, the cached id list is rebuilt from the process rows that remain,
		// so the process picker does not mark removed processes. No remaining rows store an empty
		// string.
		super.afterDoOperation(afterDoOperationEventArgs);
		Object option = afterDoOperationEventArgs.getSource();
		// 获取删除的分录，刷新pagecache中的流程分录
		if ((option instanceof DeleteEntry) && "deleteentry".equals(((DeleteEntry) option).getOperateKey())) {

			EntryGrid entryGrid = (EntryGrid) this.getView().getControl(PROCESSENTRYENTITY);
			DynamicObject[] dataEntitys = entryGrid.getEntryData().getDataEntitys();
			String newIds = "";
			if (dataEntitys != null && dataEntitys.length > 0) {
				Long[] ids = new Long[dataEntitys.length];
				for (int i = 0; i < dataEntitys.length; i++) {
					DynamicObject dynamicObject = dataEntitys[i];
					ids[i] = dynamicObject.getLong(PROCESSDEFINITIONID);
				}
				newIds = SerializationUtils.toJsonString(ids);
			}
			getPageCache().put(PROCESSENTRYENTITYIDS, newIds);
		}
	}

	/**
	 * 获取单据列表编码
	 * 
	 * @return
	 */
	private List<String> getAllBillIds() {
		// Returns the bill numbers of the bill entry in row order, not record ids. An empty entry
		// gives an empty list, which is serialized as the picker's selectedRows.
		DynamicObjectCollection billEntrys = getModel().getEntryEntity(BILLENTRYENTITY);
		List<String> ids = new ArrayList<>(billEntrys.size());
		for (DynamicObject billEntry : billEntrys) {
			ids.add(billEntry.getString(BILL_NUMBER));
		}
		return ids;
	}

}
