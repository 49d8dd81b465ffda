/*
 * Lets a user approve, reject or terminate many workflow tasks at once, one group at a time. On
 * creation it reads task ids and optional maps from the show parameters, grouping ids by entity
 * number, process definition id and activity id when no grouping is given, and keeps its state
 * mainly in page cache keys that later requests and callbacks read back. Each group gets an
 * embedded bill list plus decision radios and a default comment from its audit node. Submitting
 * maps ticked rows to task ids, runs participant, category, coordination, signing and
 * duplicate-control checks, completes tasks synchronously or in the background, then refreshes,
 * advances or closes.
 */
package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.ca.SignService;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ca.SignScheme;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.LongProp;
import kd.bos.form.ClientCallback;
import kd.bos.form.ClientMethodResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.SignCallbackEvent;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.SignOperateCallback;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.entity.commonfield.RadioGroupField;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.ca.SignServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.bpmn.model.AuditComment;
import kd.bos.workflow.bpmn.model.AuditCommentModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.msg.quantitysum.LocalVariables;
import kd.bos.workflow.engine.task.MessageCenterParams;
import kd.bos.workflow.monitor.plugin.task.BatchTaskDispatcher;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.entity.SignInfoForBatch;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;
import kd.bos.workflow.taskcenter.plugin.util.SignServiceUtil;
import kd.bos.workflow.taskcenter.plugin.util.UserCommonApproCommUtil;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeBatchSubmitCustomEventArgs;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeBatchSubmitCustomEventArgsClosedCallBack;

/**
 * 批量待办处理表单
 * 功能： 1. 加载选择的待办 2. 下拉框选择流程分组切换
 * 3. 单选按钮 — auditType = (approve/reject/terminate) + auditNumber 同时透传
 * 4. 提交按钮： 5. 调用批量提交 6.调用结果处理方法
 *
 */
public class BatchTaskHandlePlugin extends AbstractWorkflowPlugin implements TipsListener, SignCallbackLisenter {

	private static final Log log = LogFactory.getLog(BatchTaskHandlePlugin.class);
	/**
	 * Sign state of the current submission, set in submitDataAfterBotpCheck and reused by
	 * customEvent; a JSON copy is also kept under "batch_signInfoForBatch" for when this field is
	 * empty in a later request.
	 */
	private SignInfoForBatch signInfoForBatch;

	/**
	 * Used both as a click-listener key in initialize and as the toolbar item key matched in
	 * itemClick.
	 */
	private static final String BTN_SUBMIT = "btnsubmit";

	/**
	 * Key of the container the embedded bill list opens in; it is hidden whenever the group's
	 * entity or bills cannot be found.
	 */
	private static final String CONTAINER_TASKLIST = "tasklist";
	/**
	 * Key of the BillList control inside the embedded list view, read by getSelectedRowCollection.
	 */
	private static final String BILLLIST_KEY = "billlistap";

	// ========================= 控件 key 常量 =========================
	/** 审批意见输入框 */
	private static final String FIELD_MSG_APPROVAL = "msg_approval";

	/** 批量分组下拉框 */
	private static final String FIELD_COMBO_TASK_GROUP = "combo_task_group";

	/** 终止警告文本 */
	private static final String LABEL_TERMINATE_WARNING = "label_terminate_warning";

	/** 常用审批意见-Tips控件 */
	private static final String IMAGE_COMAUDITCOMMENTLIST = "image_comauditcommentlist";
	/**
	 * Label twin of the common-comment image; both get this plugin as tips listener and are made
	 * visible together by initAuditComment.
	 */
	private static final String LABEL_COMAUDITCOMMENTLIST = "label_comauditcommentlist";
	/**
	 * Clicking this link saves the current comment text as a common comment through
	 * saveCommonAuditComment.
	 */
	private static final String HYPERLINKAP = "hyperlinkap";
	/** 常用审批意见-关闭回调*/
	private static final String CLOSECALLBACK_COMMONAUDITCOMMENTLIST = "closecallback_commonauditcommentlist";
	/**
	 * Action id of the modal common-comment form opened by setCloseShowForm; its result only fills
	 * an empty comment field.
	 */
	private static final String CLOSECALLBACK_USERCOMMONAPPROCOMM = "closecallback_usercommonapprocomm";

	/** 是否继续提交协办确认框*/
	private static final String CALLBACK_UNDO_COORDINATE = "callback_undo_coordinate";

	// ========================= 决策类型常量 =========================
	/** 同意 */
	private static final String DECISION_APPROVE = "approve";
	/** 驳回 */
	private static final String DECISION_REJECT = "reject";
	/** 终止 */
	private static final String DECISION_TERMINATE = "terminate";
	/**
	 * Key of the flex panel whose control metadata initDecisionRadios replaces each time the group
	 * changes.
	 */
	private static final String DECISION_FLEX_PANEL = "combo_decision";
	/** 审核意见单选按钮组 */
	private static final String DECISION_RADIO_GROUP = "decision_radio_group";

	// ========================= 页面参数 key 常量 =========================
	/** 单选任务数据 — 任务ID列表（JSON） */
	public static final String PARAM_TASK_IDS = "batchTaskIds";
	/** 单选任务数据 — 分组数据（JSON），格式 {groupKey: [taskId...]} ：单条数据返回只有一组 */
	public static final String PARAM_BATCH_GROUPS = "batchGroups";
	/** 分组显示名称（JSON），格式 {groupKey: displayText} */
	public static final String PARAM_BATCH_GROUP_DISPLAY = "batchGroupDisplay";

	public static final String FORMID = "wf_batchtask_handle";
	/** 任务列表容器中billlist的pageid（用于获取列表选中行） */
	private static final String CACHE_TASKLIST_PAGEID = "tasklist_pageid";

	// ========================= 页面缓存 key 常量 =========================
	/** 分组数据（JSON） */
	private static final String CACHE_GROUP_TASK_IDS = "group_taskids";
	/** 分组键列表（JSON），按顺序存储所有分组键 */
	private static final String CACHE_GROUP_KEYS = "batch_group_keys";
	/** 当前分组键（String） */
	private static final String CACHE_CURRENT_GROUP_KEY = "current_group_key";

	/** 分组键索引常量 */
	/** 实体编码索引 */
	private static final int GROUP_KEY_IDX_ENTITY_NUMBER = 0;

	/** 流程定义ID索引 */
	private static final int GROUP_KEY_IDX_PROCESS_DEF_ID = 1;

	/** 任务节点ID索引 */
	private static final int GROUP_KEY_IDX_ACTIVITY_ID = 2;

	/** 当前任务ID列表（JSON），用于加载列表展示和移除已处理任务 */
	private static final String CACHE_CURRENT_TASK_IDS = "current_task_ids";
	/** 分组显示名称（JSON） */
	private static final String CACHE_GROUP_DISPLAY = "group_display";

	/** 分组显示名称索引常量 */
	/** 实体名称索引 */
	private static final int GROUP_DISPLAY_IDX_ENTITY_NAME = 0;
	/** 流程定义名称索引 */
	private static final int GROUP_DISPLAY_IDX_PROC_DEF_NAME = 1;
	/** 流程定义版本索引 */
	private static final int GROUP_DISPLAY_IDX_PROC_DEF_VER = 2;
	/** 活动节点名称索引 */
	private static final int GROUP_DISPLAY_IDX_ACTIVITY_NAME = 3;
	/** 提交总数（String） */
	private static final String CACHE_TOTAL_COUNT = "totalCount";
	/** 审批意见缓存前缀 — 每个审批类型的意见独立存储，防切换选项丢失（格式：audit_msg_{auditNumber}） */
	private static final String CACHE_AUDIT_MSG_PREFIX = "audit_msg_";
	/** 缓存提交的ID */
	private static final String CACHE_SUBMIT_TASK_IDS = "submit_taskids";
	/** 决策选项列表缓存（JSON，每次切换分组时刷新） */
	private static final String CACHE_DECISION_OPTIONS = "cache_decision_options";
	/** taskId→特征字段缓存（JSON），用于列表选中行展开 */
	private static final String CACHE_TASK_ID_BK = "task_id_to_bk";
	/** 特征字段→taskId缓存（JSON），用于列表选中行展开 */
	private static final String CACHE_BK_TASK_ID = "bk_to_task_id";
	/** 缓存提交总数，用于判断是否全选提交（String） */
	private static final String CACHE_SUBMIT_COUNT = "submit_count";

	@Override
	public void initialize() {
		// The submit key is registered as a click target, but click only reacts to the hyperlink;
		// submission starts from itemClick.
		super.initialize();
		// 提交按钮
		this.addClickListeners(BTN_SUBMIT);
	}

	@Override
	public void registerListener(EventObject e) {
		// Hooks the common-comment image and label as tips sources so beforeShowTips can fill the
		// tip form, and the hyperlink and toolbar so click and itemClick receive their events.
		super.registerListener(e);

		// 审批意见Tip控件-常用审批意见
		Image icon = (Image)this.getControl(IMAGE_COMAUDITCOMMENTLIST);
		// Controls may be absent from the form layout, so each is checked before attaching the
		// listener.
		if (icon != null) {
			icon.addTipsListener(this);
		}
		Label label = (Label)this.getControl(LABEL_COMAUDITCOMMENTLIST);
		if (label != null) {
			label.addTipsListener(this);
		}

		this.addClickListeners(new String[]{HYPERLINKAP});
		// 工具栏
		this.addItemClickListeners("toolbarap");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// Builds all initial page state; the steps keep this order because loadTaskDataToList and
		// initDecisionRadios read the current group key cached below.
		super.afterCreateNewData(e);
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		// 1. 接收任务IDs
		String taskIdsParam = (String)showParameter.getCustomParam(PARAM_TASK_IDS);
		// Optional JSON map {groupKey: [taskId...]}; when present it replaces the automatic
		// grouping and its key order decides the group order.
		String batchGroupsParam = (String)showParameter.getCustomParam(PARAM_BATCH_GROUPS);
		// parseTaskIds yields an empty list, not null, for blank or unparsable input, so both
		// cases stop here with a notice.
		List<Long> allTaskIds = parseTaskIds(taskIdsParam);
		if (allTaskIds == null || allTaskIds.isEmpty()) {
			this.getView().showTipNotification(
					ResManager.loadKDString("未获取到待处理任务数据。", "BatchTaskHandlePlugin_1", "bos-wf-formplugin", new Object[0]));
			return;
		}
		// 2. 获取分组数据 持久化到页面缓存
		Map<String, List<Long>> groupedTasks;
		if (WfUtils.isNotEmpty(batchGroupsParam)) {
			// Deserialized into a LinkedHashMap so the caller's group order survives into
			// groupKeys below.
			groupedTasks = SerializationUtils.fromJsonString(batchGroupsParam, LinkedHashMap.class);
		} else {
			// 未传入分组数据时按三元组自动分组
			groupedTasks = groupTasksByTriple(allTaskIds);
		}
		// Automatic grouping is empty when none of the ids exist in wf_task any more, for example
		// after all were handled elsewhere.
		if (groupedTasks == null || groupedTasks.isEmpty()) {
			this.getView().showTipNotification(
					ResManager.loadKDString("未找到可处理的任务数据。", "BatchTaskHandlePlugin_10", "bos-wf-formplugin", new Object[0]));
			return;
		}
		String groupDisplayParam = (String)showParameter.getCustomParam(PARAM_BATCH_GROUP_DISPLAY);
		Map<String, String> groupDisplayMap = null;
		if (WfUtils.isNotEmpty(groupDisplayParam)) {
			// The display map is optional; without it initBatchSelector shows the entity-number
			// part of each key instead.
			groupDisplayMap = SerializationUtils.fromJsonString(groupDisplayParam, LinkedHashMap.class);
		}
		// 3. 缓存分组数据
		List<String> groupKeys = new ArrayList<>(groupedTasks.keySet());
		// Full group map, rewritten by refreshTaskList and switchToNextBatch as tasks are handled.
		this.getPageCache().put(CACHE_GROUP_TASK_IDS, SerializationUtils.toJsonString(groupedTasks));
		// Separate ordered key list; switchToNextBatch takes its first entry after removing the
		// finished group.
		this.getPageCache().put(CACHE_GROUP_KEYS, SerializationUtils.toJsonString(groupKeys));
		// The first group becomes current; every later read of the current group (audit node,
		// entity number, selected-row mapping) goes through this key.
		this.getPageCache().put(CACHE_CURRENT_GROUP_KEY, groupKeys.get(0));
		if (groupDisplayMap != null && !groupDisplayMap.isEmpty()) {
			this.getPageCache().put(CACHE_GROUP_DISPLAY, SerializationUtils.toJsonString(groupDisplayMap));
		}
		// 缓存taskId→特征字段 映射，用于按当时列表数据展开显示
		Object taskIdToBkParam = showParameter.getCustomParam("taskIdToBusinessKey");
		if (taskIdToBkParam != null) {
			this.getPageCache().put(CACHE_TASK_ID_BK, SerializationUtils.toJsonString(taskIdToBkParam));
		}
		// Nested map groupKey→{bill pk: taskId or [taskIds]}; getSelectedTaskIds uses it to turn
		// ticked list rows back into tasks.
		Object bkToTaskIdParam = showParameter.getCustomParam("businessKeyToTaskId");
		if (bkToTaskIdParam != null) {
			this.getPageCache().put(CACHE_BK_TASK_ID, SerializationUtils.toJsonString(bkToTaskIdParam));
		}
		// 4. 初始化批量分组下拉框
		if (groupedTasks.size() >= 1) {
			// Fills the group combo and selects the first group; groupedTasks is known to be
			// non-empty at this point.
			initBatchSelector(groupedTasks, groupDisplayMap, groupKeys.get(0));
		} else {
			this.getView().setVisible(false, FIELD_COMBO_TASK_GROUP);
		}
		// 5. 加载第一个分组的业务单据，初始化决策单选按钮
		String firstGroupKey = groupKeys.get(0);
		// Task ids of the first group; e.g. for groups {g1:[11,12], g2:[13]} this is [11,12].
		List<Long> firstBatchTaskIds = groupedTasks.get(firstGroupKey);
		// Must follow the cache write of the current key, since the entity number of the list is
		// split from that key.
		loadTaskDataToList(firstBatchTaskIds);
		// Also caches the decision options that getAuditType and getAuditTypeByAuditNumber read,
		// so it has to run before any submit.
		initDecisionRadios(firstGroupKey);

		// 6. 设置常用审批意见的icon
		Image imageap = (Image)this.getView().getControl(IMAGE_COMAUDITCOMMENTLIST);
		// The icon is only set when the image control exists in this layout.
		if(imageap != null){
			imageap.setUrl(PictureResourceEnum.USERCOMMENT_PC.getValue());
		}
		// 7. 初始化隐藏警告
		this.getView().setVisible(false, LABEL_TERMINATE_WARNING);
	}

	/**
	 * Reacts to two fields: the decision radio group, whose values are option numbers, and the
	 * group combo, whose values are group keys.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String fieldKey = e.getProperty().getName();
		if (DECISION_RADIO_GROUP.equals(fieldKey)) {
			// 保存当前意见
			Object oldValue = e.getChangeSet()[0].getOldValue();
			// Values are decision option numbers, not audit types; the type is looked up from the
			// cached options below.
			Object newValue = e.getChangeSet()[0].getNewValue();
			// Null on the first assignment, in which case there is no earlier comment to keep.
			String oldAuditNumber = oldValue != null ? oldValue.toString() : null;
			Object msgValue = this.getModel().getValue(FIELD_MSG_APPROVAL);
			// Keeps the comment typed for the previous option under audit_msg_{number}; e.g.
			// leaving option "A1" stores it as audit_msg_A1, and initAuditComment restores it when
			// A1 is picked again.
			if (oldAuditNumber != null && msgValue != null) {
				String cacheKey = CACHE_AUDIT_MSG_PREFIX + oldAuditNumber;
				this.getPageCache().put(cacheKey, SerializationUtils.toJsonString(msgValue));
			}
			// 决策单选按钮切换事件
			String newAuditType = getAuditTypeByAuditNumber(newValue != null ? newValue.toString() : null);
			// A number missing from the cached options falls back to approve, matching
			// getAuditType.
			if(newAuditType == null) {
				newAuditType = DECISION_APPROVE;
			}
			// Toggles the terminate warning first, then refills the comment for the new option.
			onAuditTypeChanged(newAuditType);
			initAuditComment(newAuditType);
		} else if (FIELD_COMBO_TASK_GROUP.equals(fieldKey)) {
			// 批量分组切换事件
			Object newValue = e.getChangeSet()[0].getNewValue();
			String selectedGroupKey = newValue != null ? newValue.toString() : null;
			// Switches the list to the chosen group; a blank value leaves the current group in
			// place.
			onBatchGroupChanged(selectedGroupKey);
			// 重新初始化决策单选按钮
			if (WfUtils.isNotEmpty(selectedGroupKey)) {
				// Decision options belong to the group's audit node, so radios and default comment
				// are rebuilt for each group.
				initDecisionRadios(selectedGroupKey);
			}
		}
	}

	/**
	 * 批量模式：下拉框切换分组
	 * 注意：此方法只切换分组，不修改数据，数据在提交后统一移除
	 * @param selectedGroupKey 选中的分组键
	 */
	private void onBatchGroupChanged(String selectedGroupKey) {
		// A blank key means nothing is selected; the current group then stays unchanged.
		if (WfUtils.isEmpty(selectedGroupKey)) {
			return;
		}
		String groupsJson = this.getPageCache().get(CACHE_GROUP_TASK_IDS);
		if (WfUtils.isEmpty(groupsJson)) {
			return;
		}
		// Reads the stored groups rather than the combo items, so the task ids reflect earlier
		// refreshes.
		Map<String, List<Long>> allGroups = SerializationUtils.fromJsonString(groupsJson, LinkedHashMap.class);
		List<Long> taskIds = allGroups.get(selectedGroupKey);
		// An empty or unknown group keeps the previous current key and list.
		if (taskIds == null || taskIds.isEmpty()) {
			return;
		}
		// 都作为一份数据传入展示
		this.getPageCache().put(CACHE_CURRENT_GROUP_KEY, selectedGroupKey);
		// Called after the key is stored because loadTaskDataToList derives the entity number from
		// the current key.
		loadTaskDataToList(taskIds);
	}

	/** 审核意见切换时*/
	private void onAuditTypeChanged(String auditType) {
		// The warning label is visible only for terminate; approve, reject and any other type hide
		// it.
		boolean isTerminate = DECISION_TERMINATE.equals(auditType);
		this.getView().setVisible(isTerminate, LABEL_TERMINATE_WARNING);
	}

	/** 初始化审批意见-带出常用审批意见 未填写时 */
	@SuppressWarnings("unchecked")
	private void initAuditComment(String auditType) {
		// Skipped when no audit type is known.
		if(WfUtils.isEmpty(auditType)){
			return;
		}
		String currentGroupKey = this.getPageCache().get(CACHE_CURRENT_GROUP_KEY);
		AuditTask auditTask = getAuditTaskFromGroupKey(currentGroupKey);
		// Nodes that require a written comment get no prefill, and the common-comment controls are
		// not made visible here.
		if(auditTask != null && !auditTask.isMustWriteComment()){
			String auditNumber = getAuditNumber();
			String cacheKey = CACHE_AUDIT_MSG_PREFIX + auditNumber;
			// Without a selected option number there is no cached text to restore.
			String cachedMsgJson = auditNumber != null ? this.getPageCache().get(cacheKey) : null;
			if (cachedMsgJson != null) {
				// The cached JSON is the locale value serialized in propertyChanged; it is read
				// back as a map and rebuilt as a LocaleString.
				Map<String, String> msgMap = (Map<String, String>)SerializationUtils.fromJsonString(cachedMsgJson, Object.class);
				ILocaleString restoredMsg = LocaleString.fromMap(msgMap);
				this.getModel().setValue(FIELD_MSG_APPROVAL, restoredMsg);
			} else {
				// 优先带出 常用审批意见；否则带出系统规则配置
				ILocaleString approvalMsg = null;

				// Fallback chain: first the user's common comment for this type, then a matching
				// system rule, then the node's option name; e.g. with no common comment and no
				// rule, an option named "Agree" yields "Agree".
				DynamicObjectCollection userCommonApproComms = UserCommonApproCommUtil.getUserCommonApproComms(auditType);
				if(userCommonApproComms != null && !userCommonApproComms.isEmpty()){
					approvalMsg = userCommonApproComms.get(0).getLocaleString("name");
				}
				if(approvalMsg == null){
					approvalMsg = getSystemAuditComment(auditTask, auditNumber);
				}
				if(approvalMsg == null){
					approvalMsg = getNodeDefaultAuditComment(auditType, auditNumber);
				}
				// approvalMsg may still be null here, which clears whatever the field held.
				this.getModel().setValue(FIELD_MSG_APPROVAL, approvalMsg);
			}
			// 默认展示常用审批意见控件
			this.getView().setVisible(true,IMAGE_COMAUDITCOMMENTLIST,LABEL_COMAUDITCOMMENTLIST,HYPERLINKAP);
		}
	}

	/**
	 * 获取节点配置的默认审批意见（如"同意"、"驳回"等按钮对应的意见文本）
	 * 优先匹配 auditNumber，其次回退到 auditType 兜底匹配
	 * @param auditType 审批类型：approve/reject/terminate
	 * @param auditNumber 审核选项标识
	 * @return 节点配置的默认意见文本，未配置时返回null
	 */
	private ILocaleString getNodeDefaultAuditComment(String auditType, String auditNumber) {
		try {
			// Reads the audit node for the current group through the per-thread cache in
			// getAuditTaskFromGroupKey.
			String currentGroupKey = this.getPageCache().get(CACHE_CURRENT_GROUP_KEY);
			AuditTask auditTask = getAuditTaskFromGroupKey(currentGroupKey);
			if (auditTask == null) {
				return null;
			}
			List<DecisionOption> decisionOptions = auditTask.getDecisionOptions();
			if (decisionOptions != null) {
				// 1. 优先按 auditNumber 精确匹配
				if (WfUtils.isNotEmpty(auditNumber)) {
					for (DecisionOption opt : decisionOptions) {
						// An exact number match wins; e.g. auditNumber "R2" returns the name of
						// option R2 even when another reject option comes first.
						if (auditNumber.equals(opt.getNumber())) {
							return new LocaleString(opt.getName());
						}
					}
				}
				// 2. 回退到 auditType 匹配
				for (DecisionOption opt : decisionOptions) {
					// The fallback returns the first option of the same type; e.g. an unmatched
					// number with type reject yields the first reject option's name.
					if (auditType.equals(opt.getAuditType())) {
						return new LocaleString(opt.getName());
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged and ends the chain with null, leaving the comment empty.
			log.warn("BatchTaskHandlePlugin.getNodeDefaultAuditComment error: " + e.getMessage());
		}
		return null;
	}

	/**
	 * 获取系统规则配置的审批意见
	 * @param auditTask 审批节点
	 * @param auditNumber 审核选项标识
	 * @return 匹配的审批意见，未匹配时返回null
	 */
	private ILocaleString getSystemAuditComment(AuditTask auditTask, String auditNumber) {
		// Needs both the node and an option number, since rules are matched by number.
		if (auditTask == null || WfUtils.isEmpty(auditNumber)) {
			return null;
		}
		AuditCommentModel auditCommentModel = auditTask.getAuditCommentModel();
		// Rules only apply when the node's comment model enables matching.
		if (auditCommentModel == null || !auditCommentModel.isAuditCommentWhenMatch()) {
			return null;
		}
		List<AuditComment> auditComments = auditCommentModel.getAuditComments();
		if (auditComments == null || auditComments.isEmpty()) {
			return null;
		}
		// 决策选项映射（number → auditType），用于空decisions时推断approve类型
		String content = this.getPageCache().get(CACHE_DECISION_OPTIONS);
		// The option list comes from the page cache written by initDecisionRadios for the current
		// group.
		List<Map<String, Object>> decisionOptionList = null;
		if (WfUtils.isNotEmpty(content)) {
			decisionOptionList = SerializationUtils.fromJsonStringToList(content, Map.class);
		}
		ILocaleString result = null;
		for (AuditComment audit : auditComments) {
			// Comma-separated option numbers this rule applies to.
			String decisions = audit.getDecision();
			// decisions为空时默认使用同意类型
			if (WfUtils.isEmpty(decisions)) {
				// Without cached options an empty rule cannot be expanded and is skipped.
				if (decisionOptionList == null) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (Map<String, Object> opt : decisionOptionList) {
					if (DECISION_APPROVE.equals(opt.get("auditType"))) {
						// An empty rule covers every approve option; with options A1 approve, A2
						// approve and R1 reject it becomes "A1,A2,".
						sb.append(opt.get("number")).append(',');
					}
				}
				decisions = sb.toString();
			}
			// split drops the trailing empty field, so "A1,A2," matches A1 or A2 exactly; rules
			// without content never match.
			if (WfUtils.isNotEmpty(decisions)
					&& Arrays.asList(decisions.split(",")).contains(auditNumber)
					&& WfUtils.isNotEmpty(audit.getContent())) {
				// The first matching rule flagged default returns at once, even if an earlier
				// non-default rule already matched.
				if (audit.isDefaudit()) {
					// 选中默认意见，直接返回
					return new LocaleString(audit.getContent());
				} else {
					// 记录第一个未选中意见
					if (result == null) {
						// Otherwise the earliest matching rule is kept; e.g. rules [R1 "x", R2
						// default "y"] both matching give "y", and without R2's flag give "x".
						result = new LocaleString(audit.getContent());
					}
				}
			}
		}
		// 没有设置默认意见，返回第一个未被选中的意见
		return result;
	}

	// ========================= 审批意见-获取常用审批意见 Tips 控件 =========================
	/**
	 * 显示前事件，动态设置参数
	 * @param evt 显示前事件
	 */
	public void beforeShowTips(BeforeShowTipsEvent evt) {
		// Only the two common-comment controls are handled; tips from other controls pass
		// unchanged.
		String key = ((Control)evt.getSource()).getKey();
		if (IMAGE_COMAUDITCOMMENTLIST.equals(key) || LABEL_COMAUDITCOMMENTLIST.equals(key)) {
			FormShowParameter para = evt.getFormshowParameter();
			// The event may carry no show parameter; a fresh one is created and attached so the
			// custom params below reach the tip form.
			if (para == null) {
				para = new FormShowParameter();
				evt.setFormshowParameter(para);
			}

			// Tip控件-审核选项
			String auditType = getAuditType();
			// Audit type, option number, node comment rules, whenMatch and the cached option JSON
			// are passed so the tip form can filter comments the way initAuditComment does.
			para.setCustomParam("auditType", auditType);

			// Tip控件-系统设置-常用审批意见
			String currentGroupKey = this.getPageCache().get(CACHE_CURRENT_GROUP_KEY);
			AuditTask auditTask = getAuditTaskFromGroupKey(currentGroupKey);
			List<AuditComment> auditComments = null;
			boolean whenMatch = false;
			if(auditTask != null){
				AuditCommentModel auditCommentModel = auditTask.getAuditCommentModel();
				if(auditCommentModel != null){
					whenMatch = auditCommentModel.isAuditCommentWhenMatch();
					auditComments = auditCommentModel.getAuditComments();
				}
			}
			// The rules list is only passed when non-empty; whenMatch is always passed, false when
			// the node or its comment model is missing.
			if(auditComments != null && auditComments.size() > 0){
				para.setCustomParam("auditComments", SerializationUtils.toJsonString(auditComments));
			}
			para.setCustomParam("whenMatch", whenMatch);
			// Tip控件-auditNumber
			String auditNumber = getAuditNumber();
			para.setCustomParam("auditNumber", auditNumber);

			// Tip控件-传入当前可选择的处理选项
			String decisionListStr = this.getPageCache().get(CACHE_DECISION_OPTIONS);
			// May be null when the current group has no decision options cached.
			para.setCustomParam("content", decisionListStr);

			StyleCss formStyleCss = new StyleCss();
			formStyleCss.setHeight("190px");
			para.getOpenStyle().setInlineStyleCss(formStyleCss);
			// A choice made in the tip returns through closedCallBack with this action id.
			para.setCloseCallBack(new CloseCallBack(this, CLOSECALLBACK_COMMONAUDITCOMMENTLIST));
		}
	}

	/**
	 * Tips显示后事件，无处理
	 * @param evt Tips显示后事件
	 */
	public void afterShowTips(AfterShowTipsEvent evt) {
	}

	// ========================= 事件监听 =========================

	@Override
	public void click(EventObject evt) {
		// Only the save-comment link is handled here; the submit key registered in initialize is
		// handled through itemClick.
		super.click(evt);
		Control control = (Control)evt.getSource();
		String key = control.getKey();
		if(HYPERLINKAP.equals(key)){
			// 保存常用审批意见
			saveCommonAuditComment();
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		// Submission is started only by the toolbar item.
		if (BTN_SUBMIT.equals(itemKey)) {
			submitDataForBatch();
		}
	}

	/**
	 * 批量模式：提交
	 * 1. 获取选中任务ID
	 * 2. 获取决策类型（auditType + auditNumber）
	 * 3. 获取审批意见
	 * 4. 调用 updateBillAndCompleteForBatch
	 * 5. 调用结果处理（成功从列表移除 → 切换下一分组 / 错误展示）
	 */
	private void submitDataForBatch() {
		// 1. 获取选中任务ID
		List<Long> selectedTaskIds = getSelectedTaskIds();
		// Empty when the list is not loaded, nothing is ticked, or the ticked bills have no task
		// mapping for the current group.
		if (selectedTaskIds == null || selectedTaskIds.isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("请至少勾选一条待处理任务。", "BatchTaskHandlePlugin_2",
					"bos-wf-formplugin", new Object[0]));
			return;
		}
		// Type derived from the selected radio; the opinion read next must be non-empty for every
		// type.
		String auditType = getAuditType();
		ILocaleString opinion = getOpinion();
		// 2. 根据审批类型执行校验
		if(!validateOpinion(auditType, opinion)){
			return;
		}
		// 3. 根据选中数,防重校验
		if(WfConfigurationUtil.getSuspectRepeatWorkFlowCtrl() && selectedTaskIds.size() > 1000) {
			// With duplicate control on, more than 1000 selected tasks are refused before any
			// other check.
			this.getView().showTipNotification(
					ResManager.loadKDString("当前选择的待办任务数量超出防重校验最大的支持额度1000 条，请减少任务数量后重新提交审批。", "BatchTaskHandlePlugin_17",
							"bos-wf-formplugin", new Object[0]));
			return;
		}

		// 4. 校验是否包含协办的任务
		boolean isContainCoordinateRecord = CoordinateRecordUtil.getIsContainCoordinateRecored(selectedTaskIds);
		// Any selected task with a coordination record blocks the whole batch.
		if (isContainCoordinateRecord) {
			this.getView().showTipNotification(String.format(
					ResManager.loadKDString("当前包含%s任务，无法批量审批。", "BatchTaskHandlePlugin_18", "bos-wf-formplugin", new Object[0]),
					WfConfigurationUtil.getCoordinateName()), 3000);
			return;
		}

		// 5. 校验是否有未处理的协办任务
		boolean isExistUndoCoordinateRecord = CoordinateRecordUtil.getIsExistUndoCoordinateRecord(selectedTaskIds);
		if (isExistUndoCoordinateRecord) {
			// Ids are cached because the confirm answer arrives in a later request;
			// confirmCallBack reads them back and resumes with submitDataAfterCoordinateCheck.
			this.getPageCache().put(CACHE_SUBMIT_TASK_IDS, SerializationUtils.toJsonString(selectedTaskIds));
			this.getView().showConfirm(String.format(ResManager.loadKDString("当前任务包含未处理的%s任务，是否继续提交？", "BatchTaskHandlePlugin_19",
					"bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getCoordinateName()),
					MessageBoxOptions.OKCancel,
					new ConfirmCallBackListener(CALLBACK_UNDO_COORDINATE));
		} else {
			// No pending coordination, so the flow continues at once.
			submitDataAfterCoordinateCheck(selectedTaskIds);
		}
	}

	/**
	 * 协办校验提交
	 *
	 * @param selectedTaskIds 选中的任务ID
	 */
	private void submitDataAfterCoordinateCheck(List<Long> selectedTaskIds) {
		// 7. 过滤当前用户不是参与人的任务
		// 当前用户参与的任务
		QFilter userFilter = new QFilter("userid", "=", Long.valueOf(RequestContext.get().getUserId()));
		// Loads every task id the current user participates in, not just the selected ones; the
		// intersection follows below.
		DynamicObjectCollection identityLinks = QueryServiceHelper.query("wf_participant", "taskid", new QFilter[] {userFilter});
		List<Long> userTaskIdList = new ArrayList<>(selectedTaskIds.size());
		if (identityLinks != null && !identityLinks.isEmpty()) {
			for (DynamicObject obj : identityLinks) {
				userTaskIdList.add(obj.getLong("taskid"));
			}
		}
		// 选中任务中当前用户参与的任务
		List<Long> validTaskIds = new ArrayList<>(selectedTaskIds);
		// Selected ids keep their order; e.g. selected [1,2,3] and user tasks {2,3,9} give [2,3].
		validTaskIds.retainAll(new HashSet<>(userTaskIdList));

		// 选中任务中当前用户不再参与的任务
		List<Long> transferredTaskIds = new ArrayList<Long>(selectedTaskIds);
		// The rest, here [1], are tasks the user no longer takes part in; they are reported as
		// invalid later.
		transferredTaskIds.removeAll(new HashSet<Long>(validTaskIds));
		// 8. 校验剩余任务是否存在
		if (validTaskIds.isEmpty()) {
			// Nothing left to submit, so the flow stops with a notice.
			this.getView().showTipNotification(ResManager.loadKDString("任务不存在，可能已被处理。", "BatchTaskHandlePlugin_30",
					"bos-wf-formplugin", new Object[0]), 3000);
			return;
		}
		// 查询任务分类
		DynamicObjectCollection taskCollection = this.getTaskService().findTaskCategorysByTaskIds(validTaskIds.toArray(new Long[] {}));
		// Per-category counts of the still-valid tasks; only audit-category ids go on to
		// submission.
		int auditCount = 0;
		int userTaskCount = 0;
		int billCount = 0;
		// 存放任务类型为审批类的任务
		List<Long> auditTaskIds = new ArrayList<>();
		for (DynamicObject obj : taskCollection) {
			String category = obj.getString("category");
			// Category order matters: bill tasks first, then pure user tasks, and anything else
			// counts as an audit task.
			if (BpmnModelUtil.instanceofBillTask(category)) {
				// 单据类
				billCount++;
			} else if (BpmnModelUtil.instanceofUserTaskOnly(category)) {
				// 仅用户任务
				userTaskCount++;
			} else {
				// 审批类任务
				auditCount++;
				auditTaskIds.add(obj.getLong("id"));
			}
		}
		// 校验bopt任务是否允许审批
		String auditType = getAuditType();
		// Bill tasks block batch approve and reject; other types such as terminate continue with
		// the audit tasks only.
		if (billCount > 0) {
			if (DECISION_APPROVE.equals(auditType)) {
				this.getView().showTipNotification(
						ResManager.loadKDString("当前包含单据bopt任务，无法批量同意。", "BatchTaskHandlePlugin_22", "bos-wf-formplugin", new Object[0]),
						3000);
				return;
			}
			if (DECISION_REJECT.equals(auditType)) {
				this.getView().showTipNotification(
						ResManager.loadKDString("当前包含单据bopt任务，无法批量驳回。", "BatchTaskHandlePlugin_23", "bos-wf-formplugin", new Object[0]),
						3000);
				return;
			}
		}

		// 校验审批类任务是否执行审批
		if (auditCount == 0) {
			// Without any audit task nothing would be submitted.
			this.getView().showTipNotification(
					ResManager.loadKDString("当前无审批类任务，无法批量审批。", "BatchTaskHandlePlugin_21", "bos-wf-formplugin", new Object[0]),
					3000);
			return;
		}
	    // The opinion is read again because this method also runs from confirmCallBack in a later
	    // request.
	    ILocaleString opinion = getOpinion();
		// 无效任务：非审批类任务及当前用户不再参与的任务
		List<Long> invalidTaskIds = new ArrayList<>(validTaskIds);
		// Valid non-audit tasks plus transferred ones form the invalid list; continuing the
		// example, if task 3 is a bill task, audit ids are [2] and invalid ids [3,1].
		invalidTaskIds.removeAll(auditTaskIds);
		invalidTaskIds.addAll(transferredTaskIds);
		// Invalid tasks are not submitted; they are only counted and listed as failures in the
		// result.
		submitDataAfterBotpCheck(auditTaskIds, auditType, opinion, invalidTaskIds);

	}

	/**
	 * 批量模式：BOTP公式校验提交
	 * @param taskIds 任务ID列表
	 * @param auditType 决策类型
	 * @param opinion 审批意见
	 * @param invalidTaskIds 无效任务
	 */
	private void submitDataAfterBotpCheck(List<Long> taskIds, String auditType, ILocaleString opinion, List<Long> invalidTaskIds) {

		// 设置线程变量
		LocalVariables.putLocalVariables(true, new String[] {"tohandle", "handled"});
		// Option number from the radio group, passed into the variables and used by
		// calcRejectNextNodeId.
		String auditNumber = getAuditNumber();
		// 2. 驳回时计算 nextNodeId 并缓存，供本次提交及之后的回调使用
		getPageCache().remove("batch_nextNodeId");
		// The previous target was removed just above, so a later non-reject submit carries none;
		// only reject and forceReject compute a new one.
		if (DECISION_REJECT.equals(auditType) || "forceReject".equals(auditType)) {
			String nextNodeId = calcRejectNextNodeId(taskIds);
			if(WfUtils.isNotEmpty(nextNodeId)){
				// Cached so buildSubmitVariables adds the same nextNodeId here and later in
				// signCallback or customEvent.
				getPageCache().put("batch_nextNodeId", nextNodeId);
			}
		}
		// 3. 收集变量，驳回时填入 nextNodeId，终止时设置动态类型
		Map<String, Object> variables = buildSubmitVariables(auditType, auditNumber, opinion);
		// 4. 签名信息收集需要页面自定义参数taskids
		String taskIdsStr = taskIds.stream().map(String::valueOf).collect(Collectors.joining(","));
		// Ids joined as "2,5" for [2,5]; set on the view before SignServiceUtil.collectionData
		// receives it.
		this.getView().getFormShowParameter().setCustomParam("taskids", taskIdsStr);

		// 5. 收集签名信息
		this.signInfoForBatch = SignServiceUtil.collectionData(this.getView());
		// Copy for customEvent, used when the field is empty in that request.
		getPageCache().put("batch_signInfoForBatch", SerializationUtils.toJsonString(this.signInfoForBatch));
		// Tasks whose bills need no signature; the duplicate check below covers only these.
		List<Long> noSignTaskIds = signInfoForBatch.getNoSignTaskIds();
		// 6. 缓存总数与无效任务列表，展示校验结果
		int totalCount = taskIds.size() + invalidTaskIds.size();
		// The total includes invalid ids; e.g. 1 audit task and 2 invalid ones store 3.
		getPageCache().put(CACHE_TOTAL_COUNT, String.valueOf(totalCount));
		// isSelectAllCurrentGroup compares this count with the size of the current group.
		getPageCache().put(CACHE_SUBMIT_COUNT, String.valueOf(totalCount));
		// Invalid list cached for signCallback and customEvent, which report it as failures.
		getPageCache().put("batch_invalidTaskIds", SerializationUtils.toJsonString(invalidTaskIds));
		// 7. 防重逻辑
		if (WfConfigurationUtil.getSuspectRepeatWorkFlowCtrl()) {
			QFilter[] filters = new QFilter[]{
					new QFilter("id", "in", noSignTaskIds),
					new QFilter("display", "=", true)
			};
			// Only visible tasks take part in the duplicate check.
			DynamicObjectCollection tasks = QueryServiceHelper.query("wf_task", "entitynumber,businesskey", filters);
			if (tasks != null && !tasks.isEmpty()) {
				// 按实体编码分组，组装批量防重参数
				Map<String, List<Object>> entityInfos = new HashMap<>();
				for (DynamicObject task : tasks) {
					if (task == null) {
						continue;
					}
					String entityNumber = task.getString("entitynumber");
					// Groups bill keys by entity, e.g. {entityA: [bk1, bk2], entityB: [bk3]}.
					entityInfos.computeIfAbsent(entityNumber, k -> new ArrayList<>()).add(task.getString("businesskey"));
				}
				BeforeBatchSubmitCustomEventArgs args = new BeforeBatchSubmitCustomEventArgs(this.getView(),
						"pagecacheKeyForBatchSubmit", "pagecacheKeyForBatchSubmit", null, entityInfos);
				FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
				// Listeners decide whether to go on; when they cancel, submission resumes later in
				// customEvent on the follow-up event.
				proxy.fireCustomEvent(args);
				if (args.isCancel()) {
					// Stops here; sign info, variables and the invalid list are rebuilt from cache
					// when customEvent resumes.
					return;
				}
			}
		}
		// 8. 按签名信息提交
		submitDataWithSignInfo(signInfoForBatch, noSignTaskIds, variables, auditType, opinion, invalidTaskIds);
	}

	/**
	 * 收集审批变量
	 * @param auditType 决策类型 auditType
	 * @param auditNumber auditNumber
	 * @param opinion 审批意见
	 * @return 变量Map
	 */
	private Map<String, Object> buildVariables(String auditType,String auditNumber, ILocaleString opinion) {
		// Base variables for the engine; batchOpType and auditType carry the same value.
		Map<String, Object> variables = new HashMap<>();
		variables.put("batchOpType", auditType);
		variables.put("auditType", auditType);
		// auditNumber is added only when an option is selected.
		if(WfUtils.isNotEmpty(auditNumber)){
			variables.put("auditNumber", auditNumber);
		}
		variables.put("auditMessage", opinion);
		// Localized terminal label for synchronous submission; the background path sets its own
		// label.
		variables.put("terminal", ResManager.loadKDString("PC端", "BatchTaskHandlePlugin_31", "bos-wf-formplugin", new Object[0]));
		return variables;
	}

	/** 收集审批变量，并按驳回/终止补充 dynType 与页面缓存的 nextNodeId（提交及之后的回调中共用） */
	private Map<String, Object> buildSubmitVariables(String auditType, String auditNumber, ILocaleString opinion) {
		Map<String, Object> variables = buildVariables(auditType, auditNumber, opinion);
		if (DECISION_REJECT.equals(auditType) || "forceReject".equals(auditType)) {
			// Reads the value cached in submitDataAfterBotpCheck, so every later callback sends
			// the same target node.
			String nextNodeId = this.getPageCache().get("batch_nextNodeId");
			if (WfUtils.isNotEmpty(nextNodeId)) {
				variables.put("nextNodeId", nextNodeId);
			}
			// dynType is set for every reject, even when no next node was found.
			variables.put("dynType", "dynReject");
		} else if (DECISION_TERMINATE.equals(auditType)) {
			// Approve and any other type get no dynType.
			variables.put("dynType", "auditAbort");
		}
		return variables;
	}

    /**
     * 完成任务
     * @param signInfo          批量签名信息
     * @param noSignTaskIds 无需签名的任务id
     * @param variables 审批时携带的变量：auditType、auditMessage、nextNodeId、dynType、auditNumber等
     * @param auditType 批量操作类型
     * @param opinion 批量审批意见
     * @param invalidTaskIds 批量操作中，校验不通过的任务ids
     */
    private void submitDataWithSignInfo(SignInfoForBatch signInfo, List<Long> noSignTaskIds, Map<String, Object> variables,
                                       String auditType, ILocaleString opinion, List<Long> invalidTaskIds) {
        // taskId→bill number mapping from the sign info, used to name bills in failure messages.
        Map<String, String> taskId2BillNo = signInfo.getTaskId2BillNo();
        List<String> failList = new ArrayList<>();
        // 签名任务不属于同一实体
        if (!signInfo.isSignForSameEntity()) {
            log.debug("BatchTaskHandlePlugin.doSubmitWithSign signForSameEntity is false.");
            // Mixed entities cannot be signed together, so nothing is submitted; the result shows
            // this message plus the invalid tasks.
            failList.add(String.format(
                    ResManager.loadKDString("数字签名单据：%s。", "ApprovalPageBatchPlugin_06", "bos-wf-formplugin", new Object[0]),
                    String.join("、", signInfo.getEntityNames())));
            // A null result means no success count, so the outcome is reported as all failed.
            handleSubmitResult(null, invalidTaskIds, failList);
            return;
        }
        // 无需要签名的任务，直接提交
        if (signInfo.isNoSignTask()) {
            log.debug("BatchTaskHandlePlugin.doSubmitWithSign noSignTask is true.");
            // Nothing needs a signature; the no-sign tasks are submitted directly.
            submitTasksAndHandleResult(noSignTaskIds, taskId2BillNo, failList, null, variables, opinion, auditType, invalidTaskIds);
            return;
        }
        // 数字签名校验
        SignScheme signScheme = SignService.getSignScheme(signInfo.getEntityNumber());
        // 签名方案为空
        if (signScheme == null) {
            log.debug("BatchTaskHandlePlugin.doSubmitWithSign signScheme is null.");
            String formatErrMsg = ResManager.loadKDString("[%1$s]没有签名方案，不能验证或添加数字签名。", "ApprovalPageBatchPlugin_02",
                    "bos-wf-formplugin", new Object[0]);
            // Without a scheme only the no-sign tasks are submitted, and each bill in
            // taskId2BillNo is listed as failed using this message.
            submitTasksAndHandleResult(noSignTaskIds, taskId2BillNo, failList, formatErrMsg, variables, opinion, auditType, invalidTaskIds);
            return;
        }
        // 数字签名验证
        SignServiceUtil.verifySignsForBatch(signInfo, failList);
        // 签名进行提交
        SignOperateCallback signOperateCallback = new SignOperateCallback(this.getView(), this, null,
                ClientCallback.SignClientType.Secondry, "signForApproval");
        // Verification failures collected just above are already in failList; signForBatch may
        // start a client-side signature.
        boolean submitDataInSignCallBack = SignServiceUtil.signForBatch(signInfo, signScheme, signOperateCallback, failList,
                this.getView());
        // 等待异步回调
        if (submitDataInSignCallBack) {
            // Client signing is pending; signCallback continues the submission when the client
            // answers.
            return;
        }
        // 无需等待回调时直接提交
        noSignTaskIds = signInfo.getTaskIds();
        // Otherwise all task ids of the sign info are submitted, replacing the no-sign list.
        log.debug("BatchTaskHandlePlugin.doSubmitWithSign noSignTaskIds: " + noSignTaskIds);
        submitTasksAndHandleResult(noSignTaskIds, taskId2BillNo, failList, null, variables, opinion, auditType, invalidTaskIds);
    }

	/**
	 * 提交任务并处理结果
	 * 则执行如下: 1. 对传入的任务（经过初次校验的任务）进行提交 2. 如果传入任务数大于最大支持数，则调用异步; 若小于，则调用同步任务 3. 处理以及校验结果
	 */
	private void submitTasksAndHandleResult(List<Long> taskIdsToSubmit, Map<String, String> mappingForBusABill,
			List<String> signFailList, String formatErrMsg, Map<String, Object> variables, ILocaleString opinion,
			String auditType, List<Long> invalidTaskIds) {
		// Stays null when there is nothing to submit, so only the collected failures are shown.
		String submitResult = null;
		if (formatErrMsg != null) {
			// 填充数字签名未通过任务
			packageFailList(mappingForBusABill, signFailList, formatErrMsg);
		}
		if (taskIdsToSubmit != null && !taskIdsToSubmit.isEmpty()) {
			// Engine input format; e.g. [11,12] becomes "11,12".
			String taskIdsStr = taskIdsToSubmit.stream().map(String::valueOf).collect(Collectors.joining(","));
			// One operation log entry is written per submission call, not per task.
			WfUtils.addOpLog("wf_task", "batchtaskhandle", new MultiLangEnumBridge("批量任务提交",
					"BatchTaskHandlePlugin_28", "bos-wf-formplugin"), new MultiLangEnumBridge("批量任务提交",
							"BatchTaskHandlePlugin_28", "bos-wf-formplugin"), new Object[0]);
			int maxCount = WfConfigurationUtil.getMaxBatchDealCount();
			// More tasks than the configured maximum go to the background dispatcher; its result
			// returns in closedCallBack under "dispatchBatchTask", where handleAsyncTaskResult
			// reports only the engine's errorList.
			if (taskIdsToSubmit.size() > maxCount) {
				// 调用异步接口执行
				dispatchBatchTask(taskIdsToSubmit, opinion, auditType, variables);
				return;
			}
			// 调用同步接口执行
			submitResult = this.getTaskService().updateBillAndCompleteForBatch(taskIdsStr, opinion, variables);
		}
		// 5. 处理提交结果
		handleSubmitResult(submitResult, invalidTaskIds, signFailList);
	}

	/** 包装数字签名校验失败的任务提示 */
	private void packageFailList(Map<String, String> mappingForBusABill, List<String> failList, String formatErrMsg) {
		// One message per bill number, each filling the %1$s placeholder; e.g. bill numbers B1 and
		// B2 give two messages, and null numbers are skipped.
		Collection<String> values = mappingForBusABill.values();
		for (String v : values) {
			if (v == null) {
				continue;
			}
			failList.add(String.format(formatErrMsg, v));
		}
	}

	/**
	 * 计算 batch 驳回时的 nextNodeId
	 * 以第一个任务查询引擎获取下一节点，取第一条结果填入 variables
	 */
	private String calcRejectNextNodeId(List<Long> taskIds) {
		// No tasks, no target.
		if (taskIds == null || taskIds.isEmpty()) {
			return null;
		}
		try {
			String currentGroupKey = this.getPageCache().get(CACHE_CURRENT_GROUP_KEY);
			// The node is needed by getNextUserTaskNode; a group key that does not resolve to an
			// audit node gives no target.
			AuditTask auditTask = getAuditTaskFromGroupKey(currentGroupKey);
			if (auditTask == null) {
				return null;
			}
			String auditNumber = getAuditNumber();
			String auditType = getAuditType();
			// 查询第一个任务的 businessKey
			Long sampleTaskId = taskIds.get(0);
			QFilter[] filters = new QFilter[] {new QFilter("id", "=", sampleTaskId)};
			// Only the first task is queried, and the target found for it is applied to every task
			// of the batch.
			DynamicObjectCollection taskCol = QueryServiceHelper.query("wf_task", "businesskey", filters);
			if (taskCol == null || taskCol.isEmpty()) {
				return null;
			}
			String businessKey = taskCol.get(0).getString("businesskey");

			Map<String, Object> mapParam = new HashMap<>();
			mapParam.put("auditType", auditType);
			mapParam.put("auditNumber", auditNumber);

			// The engine receives the selected type and option number to work out where this
			// reject goes.
			List<Map<String, Object>> nextNodeList = this.getTaskService().getNextUserTaskNode(auditTask, businessKey,
					sampleTaskId, mapParam);
			if (nextNodeList == null || nextNodeList.isEmpty()) {
				return null;
			}
			// 取第一条驳回记录
			Object nextNodeValue = nextNodeList.get(0).get("nextNodeValue");
			// The first entry's "nextNodeValue" becomes the target; a missing value means no
			// target.
			if (nextNodeValue == null) {
				return null;
			}
			return String.valueOf(nextNodeValue);
		} catch (Exception e) {
			// Errors are logged and give null, so the reject is sent without nextNodeId.
			log.warn("BatchTaskHandlePlugin.calcRejectNextNodeId error: " + e.getMessage());
		}
		return null;
	}

	/**
	 * 从 groupKey 还原 AuditTask 对象（走 ThreadCache，同线程内多次调用不重复查库）
	 * groupKey 格式：{entityNumber}|{processDefinitionId}|{activityId}
	 *
	 * @param groupKey 分组键
	 * @return AuditTask 对象，解析失败返回 null
	 */
	private AuditTask getAuditTaskFromGroupKey(String groupKey) {
		// Cached per thread under "AuditTask_" + key, so repeated lookups in one request (radios,
		// comment, tips, reject target) share one model load.
		return (AuditTask)ThreadCache.get("AuditTask_" + groupKey, () -> {
			if (WfUtils.isEmpty(groupKey)) {
				return null;
			}
			// Group key layout entity|processDefId|activityId; e.g. "billA|1001|act_2" gives
			// processDefId "1001" and activityId "act_2".
			String[] keyParts = groupKey.split("\\|");
			// Keys with fewer than three parts cannot name a node.
			if (keyParts.length < 3) {
				return null;
			}
			String processDefId = keyParts[GROUP_KEY_IDX_PROCESS_DEF_ID];
			String activityId = keyParts[GROUP_KEY_IDX_ACTIVITY_ID];
			BpmnModel model = getBpmnModel(processDefId);
			if (model == null) {
				return null;
			}
			FlowElement element = model.getFlowElement(activityId);
			// Non-audit elements give null, so callers show no radios, no prefill and no reject
			// target.
			if (!(element instanceof AuditTask)) {
				return null;
			}
			return (AuditTask)element;
		});
	}

	/**
	 * 根据流程定义ID获取 BpmnModel
	 *
	 * @param processDefId 流程定义ID
	 * @return BpmnModel，获取失败返回 null
	 */
	private BpmnModel getBpmnModel(String processDefId) {
		try {
			// A non-numeric id makes Long.valueOf throw, which is caught below and logged like any
			// repository error.
			WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
			return wfService.getRepositoryService().getBpmnModel(Long.valueOf(processDefId), null);
		} catch (Exception e) {
			log.warn("BatchTaskHandlePlugin.getBpmnModel error, processDefId=" + processDefId + ": " + e.getMessage());
		}
		return null;
	}

	/**
	 * 调用异步接口执行批量任务
	 * @param taskIds        任务ID列表
	 * @param msg            审批意见
	 * @param opType         操作类型
	 * @param variables      参数列表
	 */
	private void dispatchBatchTask(List<Long> taskIds, ILocaleString msg, String opType, Map<String, Object> variables) {
		BatchTaskDispatcher.BatchTaskConfig config = new BatchTaskDispatcher.BatchTaskConfig();
		// Total size and the class names below configure the generic dispatcher; the task classes
		// are named by string.
		config.setTotalSize(taskIds.size());
		config.setCaption(ResManager.loadKDString("批量审批任务", "BatchTaskHandlePlugin_4", "bos-wf-formplugin", new Object[0]));
		config.setTaskClassName("kd.bos.workflow.taskcenter.plugin.data.BatchHandleDataTask");
		config.setClickClassName("kd.bos.workflow.taskcenter.plugin.data.BatchHandleDataTaskClik");
		// The close result returns to closedCallBack with action "dispatchBatchTask".
		config.setCloseCallBack(new CloseCallBack(this, "dispatchBatchTask"));
		// The background run cannot be stopped by the user.
		config.setCanStop(false);
		// 参数列表
		Map<String, Object> params = new HashMap<>();
		// Full id list, not the joined string used for the synchronous call.
		params.put("ids", taskIds);
		params.put("batchOpType", opType);
		params.put("auditType", opType);
		params.put("auditMessage", msg);
		// Of the prepared variables only nextNodeId is copied; the other entries are set from the
		// arguments.
		if(variables.containsKey("nextNodeId")){
			params.put("nextNodeId", variables.get("nextNodeId"));
		}
		params.put("terminal", ResManager.loadKDString("批量审批", "BatchTaskHandlePlugin_27", "bos-wf-formplugin", new Object[0]));
		config.setParams(params);
		BatchTaskDispatcher.dispatchGenericTask(this.getView(), config);
	}

	// ========================= 事件监听 =========================

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		String actionId = e.getActionId();
		// Three callbacks share this handler: the background batch, the common-comment tip and the
		// modal common-comment form.
		if ("dispatchBatchTask".equals(actionId)) {
			handleAsyncTaskResult(e.getReturnData());
		} else if(CLOSECALLBACK_COMMONAUDITCOMMENTLIST.equals(actionId)){
			// The tip result is either a comment string or a map asking for the common-comment
			// form; each helper checks its own type.
			if(e.getReturnData() != null) {
				setCloseAuditCommentPageData(e.getReturnData());
				setCloseShowForm(e.getReturnData());
			}
		} else if(CLOSECALLBACK_USERCOMMONAPPROCOMM.equals(actionId)){
			if(e.getReturnData() != null) {
				// The modal's result only fills the comment when it is empty, so typed text is not
				// overwritten.
				OrmLocaleValue value = (OrmLocaleValue)this.getModel().getValue(FIELD_MSG_APPROVAL);
				if(value != null){
					String comment = value.getLocaleValue();
					if (WfUtils.isEmpty(comment)) {
						this.getModel().setValue(FIELD_MSG_APPROVAL, e.getReturnData());
					}
				} else {
					this.getModel().setValue(FIELD_MSG_APPROVAL, e.getReturnData());
				}
			}

		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// 协办确认后的提交
		if (CALLBACK_UNDO_COORDINATE.equals(callBackId)) {
			MessageBoxResult callBackResult = messageBoxClosedEvent.getResult();
			// Only a Yes result resumes; any other answer leaves the cached ids unused.
			if (MessageBoxResult.Yes.equals(callBackResult)) {
				String taskIdsJson = this.getPageCache().get(CACHE_SUBMIT_TASK_IDS);
				List<Long> taskIds = parseTaskIds(taskIdsJson);
				if (taskIds == null || taskIds.isEmpty()) {
					return;
				}
				// Resumes after the coordination checks; participant and category filtering run
				// again on the cached ids.
				submitDataAfterCoordinateCheck(taskIds);
			}
		}
	}

	/**
	 * SDK数字签名批量回调处理
	 * 1. 入库签名结果 2.处理出错的任务 3.获取不需要签名的流程IDs 4.执行提交
	 *
	 * @param evt 客户端数字签名回调事件
	 */
	@Override
	public void signCallback(SignCallbackEvent evt) {
		// Hides the loading mask shown during client signing.
		SignServiceUtil.showLoading(getView(), "", false);
		// Sign state and failures are read from the keys "signInfoForBatch" and "failList",
		// separate from the "batch_signInfoForBatch" copy written in submitDataAfterBotpCheck.
		String signInfoStr = this.getPageCache().get("signInfoForBatch");
		log.debug("BatchTaskHandlePlugin.signCallback signInfoStr: " + signInfoStr);
		SignInfoForBatch signInfoCb = SerializationUtils.fromJsonString(signInfoStr, SignInfoForBatch.class);
		String failListStr = this.getPageCache().get("failList");
		log.debug("BatchTaskHandlePlugin.signCallback failListStr: " + failListStr);
		List<String> failList = SerializationUtils.fromJsonString(failListStr, List.class);
		List<Long> taskIds = null;
		String invalidTaskIdsStr = this.getPageCache().get("batch_invalidTaskIds");
		// Invalid tasks from the original submission are reported again in this result.
		List<Long> invalidTaskIds = parseTaskIds(invalidTaskIdsStr);
		// 业务单据与单据编号映射
		Map<String, String> businessAndBillnoMapping = signInfoCb.getBusinessAndBillnoMapping();
		ClientMethodResult ret = evt.getResult();
		log.debug("BatchTaskHandlePlugin.signCallback ret.getSuccess(): " + ret.getSuccess());
		// On client failure the failed bills' tasks are removed and the rest are still submitted.
		if (!ret.getSuccess()) {
			// 签名失败，移除签名失败的任务
			signInfoCb.removeTaskForSignFailed(failList);
			taskIds = signInfoCb.getTaskIds();
			// 提交剩余任务
			String auditType = getAuditType();
			String auditNumber = getAuditNumber();
			ILocaleString opinion = getOpinion();
			submitTasksAndHandleResult(taskIds, businessAndBillnoMapping, failList, null,
					buildSubmitVariables(auditType, auditNumber, opinion),
					opinion, auditType, invalidTaskIds);
			return;
		}
		// 签名成功后，存储签名结果
		try {
			log.debug("BatchTaskHandlePlugin.signCallback save signInfo begin.");
			// Signed texts and the parsed clear text are stored together for the sign info's
			// entity.
			Map<Object, Object> signTextsMap = ret.getResult();
			String clearTextStr = evt.getClearText();
			Map<Object, Object> clearTextMap = SerializationUtils.fromJsonString(clearTextStr, Map.class);
			SignServiceHelper.saveSignMessage(signInfoCb.getEntityNumber(), signTextsMap, clearTextMap);
			taskIds = signInfoCb.getTaskIds();
			log.debug("BatchTaskHandlePlugin.signCallback save signInfo end.");
		} catch (Exception e) {
			// A storage failure is treated like a sign failure: tasks in failList are removed and
			// the remainder submitted.
			log.warn("BatchTaskHandlePlugin.signCallback exception: " + WfUtils.getExceptionStacktrace(e));
			// 保存签名失败，将出错任务id过滤出去
			signInfoCb.removeTaskForSignFailed(failList);
			taskIds = signInfoCb.getTaskIds();
		}
		// 执行提交
		String auditType = getAuditType();
		String auditNumber = getAuditNumber();
		ILocaleString opinion = getOpinion();
		// Variables are rebuilt from the current radio and comment values plus the cached
		// nextNodeId.
		submitTasksAndHandleResult(taskIds, businessAndBillnoMapping, failList, null,
				buildSubmitVariables(auditType, auditNumber, opinion),
				opinion, auditType, invalidTaskIds);
	}

	/**
	 * 防重检验回调处理
	 *
	 * @param e 事件参数
	 */
	@Override
	public void customEvent(CustomEventArgs e) {
		super.customEvent(e);
		// 防重校验通过，执行提交流程
		if (e instanceof BeforeBatchSubmitCustomEventArgsClosedCallBack) {
			// Only the follow-up event with a positive submit flag resumes; other events are
			// ignored.
			if (((BeforeBatchSubmitCustomEventArgsClosedCallBack)e).isDoSubmitTask()) {
				// Resumes from the signInfoForBatch field, or its page cache copy, set in
				// submitDataAfterBotpCheck. The invalid list comes from the page cache and is empty
				// when the key is absent.
				SignInfoForBatch signInfo = this.signInfoForBatch != null ? this.signInfoForBatch
						: SerializationUtils.fromJsonString(this.getPageCache().get("batch_signInfoForBatch"), SignInfoForBatch.class);
				List<Long> noSignTaskIds = signInfo.getNoSignTaskIds();
				String auditType = getAuditType();
				String auditNumber = getAuditNumber();
				ILocaleString opinion = getOpinion();
				// Variables are rebuilt from current form values and the cached nextNodeId, as in
				// signCallback.
				Map<String, Object> variables = buildSubmitVariables(auditType, auditNumber, opinion);
				String invalidTaskIdsStr = this.getPageCache().get("batch_invalidTaskIds");
				List<Long> invalidTaskIds = WfUtils.isNotEmpty(invalidTaskIdsStr) ? parseTaskIds(invalidTaskIdsStr) : Collections.emptyList();
				// Re-enters the signing branch, so the batch may again wait for a client
				// signature.
				submitDataWithSignInfo(signInfo, noSignTaskIds, variables, auditType, opinion, invalidTaskIds);
			}
		}
	}
	// ========================= 辅助方法 =========================

	/**
	 * 处理异步批量提交的关闭回调返回
	 */
	@SuppressWarnings("unchecked")
	private void handleAsyncTaskResult(Object returnData) {
		// Null return data is treated as still running in the background.
		if (returnData == null) {
			this.getView().showSuccessNotification(
					ResManager.loadKDString("任务已切换到后台执行，请稍后查看结果。", "BatchTaskHandlePlugin_5", "bos-wf-formplugin", new Object[0]));
			return;
		}
		try {
			Map<String, Object> retMap = (Map<String, Object>)returnData;
			// "taskend" is compared with the string "false"; any other value goes on to read
			// results.
			Object taskEnd = retMap.get("taskend");
			// 任务未执行完，继续在后台执行
			if ("false".equals(taskEnd)) {
				this.getView().showSuccessNotification(
						ResManager.loadKDString("任务已切换到后台执行。", "BatchTaskHandlePlugin_6", "bos-wf-formplugin", new Object[0]));
				return;
			}
			Object taskInfo = retMap.get("taskinfo");
			if (WfUtils.isNotEmptyString(taskInfo)) {
				// taskinfo holds JSON whose "data" field is itself a JSON string carrying
				// "errorList".
				JSONObject jsonObject = (JSONObject)JSON.parse(taskInfo.toString());
				String data = jsonObject.getString("data");
				if (WfUtils.isNotEmpty(data)) {
					// 存在执行失败数据
					JSONObject dataJson = (JSONObject)JSON.parse(data);
					String errorList = dataJson.getString("errorList");
					// errorList is passed as the submit result, so it is parsed for successCount,
					// failedCount and failList like the synchronous result; no invalid ids are
					// added.
					handleSubmitResult(errorList, Collections.emptyList());
				}
			}
		} catch (Exception ex) {
			// Parse or cast failures are only logged, and nothing is shown.
			log.error("BatchTaskHandlePlugin.handleAsyncTaskResult error: " + WfUtils.getExceptionStacktrace(ex));
		}
	}

	/**
	 * 处理提交结果 — 成功移除已处理 / 错误展示 / 全部成功完成
	 * @param submitResult 提交返回的JSON结果，可为null
	 */
	private void handleSubmitResult(String submitResult, List<Long> invalidTaskIds) {
		// Overload without signature failures.
		handleSubmitResult(submitResult, invalidTaskIds, null);
	}

	/**
	 * @param submitResult   提交返回的JSON结果，可为null
	 * @param invalidTaskIds 校验不通过的任务ID列表
	 * @param signFailList   签名验证失败信息（含中文提示）列表
	 */
	private void handleSubmitResult(String submitResult, List<Long> invalidTaskIds, List<String> signFailList) {
		int successCount = 0;
		int failedCount = 0;
		List<String> failList = new ArrayList<>();
		// 无效任务展示为错误
		if (invalidTaskIds != null && !invalidTaskIds.isEmpty()) {
			// Bill numbers come from wf_hitaskinst so that already-handled tasks can still be
			// named.
			QFilter qFilter = new QFilter("id", "in", invalidTaskIds);
			DynamicObjectCollection hiTaskDoc = QueryServiceHelper.query("wf_hitaskinst", "id,billno",
					new QFilter[] {qFilter});
			Map<Long, String> taskId2Billno = hiTaskDoc.stream()
					.filter(task -> task.getString("billno") != null)
					.collect(Collectors.toMap(task -> task.getLong("id"), task -> task.getString("billno")));
			// Each invalid id counts as one failure, whether or not a bill number is found.
			failedCount += invalidTaskIds.size();
			for (Long taskId : invalidTaskIds) {
				// Falls back to the task id when no bill number exists; e.g. invalid [3,1] with
				// only 3 found lists its bill number and "1".
				failList.add(String.format(ResManager.loadKDString("任务[%s]校验失败：任务不存在，可能已被处理。", "BatchTaskHandlePlugin_7",
						"bos-wf-formplugin", new Object[0]), taskId2Billno.get(taskId) != null ? taskId2Billno.get(taskId) : taskId));
			}
		}
		// 签名验证失败的任务信息加入错误列表
		if (signFailList != null && !signFailList.isEmpty()) {
			failList.addAll(signFailList);
			// Each sign message counts as one failure.
			failedCount += signFailList.size();
		}
		if (WfUtils.isNotEmpty(submitResult)) {
			try {
				JSONObject jsonResult = (JSONObject)JSON.parse(submitResult);
				// Engine counts are added to the local ones; e.g. 2 invalid plus engine
				// {successCount:5, failedCount:1} gives 5 succeeded and 3 failed.
				successCount += jsonResult.getIntValue("successCount");
				failedCount += jsonResult.getIntValue("failedCount");
				JSONArray engineFailList = jsonResult.getJSONArray("failList");
				if (engineFailList != null && !engineFailList.isEmpty()) {
					for (Object item : engineFailList) {
						failList.add(item.toString());
					}
				}
			} catch (Exception e) {
				// A malformed result is logged and leaves the counts as they were.
				log.error("BatchTaskHandlePlugin.handleSubmitResult parse error: " + e.getMessage());
			}
		}
		if (failList.isEmpty()) {
			// Only a failure-free result can advance; e.g. after submitting 3 of 3 current tasks
			// the next group is shown, after 2 of 5 the list is refreshed.
			boolean isAllRowsSelected = isSelectAllCurrentGroup();
			if (isAllRowsSelected) {
				onAllSuccess();
			} else {
				// 未全选当前分组，提示成功并刷新列表
				this.getView().showSuccessNotification(
						ResManager.loadKDString("批量审批成功。", "BatchTaskHandlePlugin_29", "bos-wf-formplugin", new Object[0]));
				refreshTaskList();
			}
		} else if (successCount > 0) {
			// Any failure with at least one success refreshes the list before showing the summary.
			this.onPartialSuccess(successCount, failedCount, failList);
		} else {
			// 全部失败
			this.onAllFailed(failedCount, failList);
		}
	}

	/** 全部成功 — 切换下一分组 或 完成返回 */
	private void onAllSuccess() {
		// When no group is left, the model is marked unchanged, "success" is returned to the
		// parent and the view closes.
		if (!switchToNextBatch()) {
			this.getModel().setDataChanged(false);
			this.getView().returnDataToParent("success");
			this.getView().close();
		}
	}

	/** 部分成功 — 刷新任务列表 + 展示失败信息 */
	private void onPartialSuccess(int successCount, int failedCount, List<String> failList) {
		refreshTaskList();
		this.showFailureModal(successCount,failedCount, failList);
	}

	/** 全部失败 — 展示失败信息 */
	private void onAllFailed(int failedCount, List<String> failList) {
		this.showFailureModal(0, failedCount, failList);
	}

	private void showFailureModal(int successCount, int failedCount, List<String> failList) {
		// The summary title follows the type of the currently selected radio.
		String handleName = getHandleName(getAuditType());
		StandardTips standardTips = StandardTips.view(this.getView());
		String body = StandardTips.batchOptionMsgContent(failList);
		standardTips.batchOptionMsg(handleName, successCount, failedCount, body);
	}
	/** 获取审核选项名称（多语言）*/
	private String getHandleName(String auditType){
		if(DECISION_APPROVE.equals(auditType)){
			return ResManager.loadKDString("批量同意", "BatchTaskHandlePlugin_24", "bos-wf-formplugin", new Object[0]);
		} else if(DECISION_REJECT.equals(auditType) || "forceReject".equals(auditType)){
			// forceReject is titled like reject; unknown types use the general batch title.
			return ResManager.loadKDString("批量驳回", "BatchTaskHandlePlugin_25", "bos-wf-formplugin", new Object[0]);
		} else if(DECISION_TERMINATE.equals(auditType)){
			return ResManager.loadKDString("批量终止", "BatchTaskHandlePlugin_26", "bos-wf-formplugin", new Object[0]);
		} else {
			return ResManager.loadKDString("批量审批", "BatchTaskHandlePlugin_27", "bos-wf-formplugin", new Object[0]);
		}
	}

	/**
	 * 当前分组处理结束后，自动切换至下一分组
	 * @return true=成功切换到下一组，false=所有分组已处理完
	 */
	private boolean switchToNextBatch() {
		// Reads all group state; the display map is optional.
		String groupsJson = this.getPageCache().get(CACHE_GROUP_TASK_IDS);
		String groupKeysJson = this.getPageCache().get(CACHE_GROUP_KEYS);
		String currentGroupKey = this.getPageCache().get(CACHE_CURRENT_GROUP_KEY);
		String groupDisplayJson = this.getPageCache().get(CACHE_GROUP_DISPLAY);
		// Missing group data ends the batch.
		if (WfUtils.isEmpty(groupsJson) || WfUtils.isEmpty(groupKeysJson)) {
			// 无分组数据，直接结束
			return false;
		}
		Map<String, List<Long>> groupedTasks = SerializationUtils.fromJsonString(groupsJson, LinkedHashMap.class);
		List<String> groupKeys = SerializationUtils.fromJsonString(groupKeysJson, List.class);
		Map<String, String> groupDisplayMap = WfUtils.isNotEmpty(groupDisplayJson)
				? SerializationUtils.fromJsonString(groupDisplayJson, Map.class) : null;
		// 2. 按 currentKey 删除当前批量
		groupedTasks.remove(currentGroupKey);
		// Removes the finished group by key; e.g. keys [g1,g2,g3] with current g1 become [g2,g3]
		// and g2 is next.
		groupKeys.remove(currentGroupKey);
		if (groupDisplayMap != null) {
			// The reduced display map is only used for the combo below.
			groupDisplayMap.remove(currentGroupKey);
		}
		// 4. 判断是否全部处理完毕
		if (groupKeys.isEmpty() || groupedTasks.isEmpty()) {
			// Nothing left, so the caller closes the form.
			return false;
		}
		// 5. 切换至下一个组
		String nextKey = groupKeys.get(0);
		// 6. 持久化数据
		this.getPageCache().put(CACHE_GROUP_TASK_IDS, SerializationUtils.toJsonString(groupedTasks));
		this.getPageCache().put(CACHE_GROUP_KEYS, SerializationUtils.toJsonString(groupKeys));
		// The next group becomes current before its list loads, since loading reads the entity
		// number from this key.
		this.getPageCache().put(CACHE_CURRENT_GROUP_KEY, nextKey);
		// 7. 更新下拉框并加载下一组列表
		this.initBatchSelector(groupedTasks, groupDisplayMap, nextKey);
		List<Long> nextTaskIds = groupedTasks.get(nextKey);
		loadTaskDataToList(nextTaskIds);
		this.getView().showSuccessNotification(ResManager.loadKDString("批量审批全部处理成功，自动切换至下一批次。", "BatchTaskHandlePlugin_13",
				"bos-wf-formplugin", new Object[0]));
		return true;
	}

	/** 初始化审核决策选项并生成单选按钮
	 * @param groupKey 分组键*/
	private void initDecisionRadios(String groupKey) {
		try {
			// Same cached node as the comment and reject logic use.
			AuditTask auditTask = getAuditTaskFromGroupKey(groupKey);
			if (auditTask == null) {
				return;
			}
			List<DecisionOption> decisionOptions = auditTask.getDecisionOptions();
			// Without options, the cached options and radios from the previous group are left as
			// they were.
			if (decisionOptions == null || decisionOptions.isEmpty()) {
				return;
			}
			// 缓存全部决策选项
			List<Map<String, Object>> optionsCache = new ArrayList<>(decisionOptions.size());
			// Cached copies feed getAuditTypeByAuditNumber, getSystemAuditComment and the tip
			// form, which have no node at hand.
			for (DecisionOption opt : decisionOptions) {
				Map<String, Object> m = new HashMap<>();
				m.put("number", opt.getNumber());
				m.put("name", opt.getName());
				m.put("auditType", opt.getAuditType());
				m.put("defaultDecision", opt.isDefaultDecision());
				optionsCache.add(m);
			}
			this.getPageCache().put(CACHE_DECISION_OPTIONS, SerializationUtils.toJsonString(optionsCache));

			FlexPanelAp headPanelAp = createDecisionRadioPanel(decisionOptions,
					DECISION_FLEX_PANEL, DECISION_RADIO_GROUP);
			// Replaces the panel's metadata so the radios match the new node.
			this.getView().updateControlMetadata(DECISION_FLEX_PANEL, headPanelAp.createControl());
			// 设置默认值：优先defaultDecision，否则取第一项
			String defaultNumber = null;
			String defaultAuditType = null;
			// The first option flagged default wins, otherwise the first option; the choice covers
			// all options, including scenes createDecisionRadioPanel does not render.
			for (DecisionOption opt : decisionOptions) {
				if (opt.isDefaultDecision()) {
					defaultNumber = opt.getNumber();
					defaultAuditType = opt.getAuditType();
					break;
				}
			}
			if (defaultNumber == null) {
				defaultNumber = decisionOptions.get(0).getNumber();
				defaultAuditType = decisionOptions.get(0).getAuditType();
			}
			// Stores the option number as the group's value.
			this.getModel().setValue(DECISION_RADIO_GROUP, defaultNumber);
			// 刷新终止提示与审批意见
			onAuditTypeChanged(defaultAuditType != null ? defaultAuditType : DECISION_APPROVE);
			// Called explicitly with the chosen type so the warning and comment match the default
			// option.
			initAuditComment(defaultAuditType != null ? defaultAuditType : DECISION_APPROVE);
		} catch (Exception e) {
			// Errors are logged; the form keeps whatever radios and values it had.
			log.warn("BatchTaskHandlePlugin.initDecisionRadios error: " + e.getMessage());
		}
	}

	/**
	 * 创建审核决策单选按钮组P元数据
	 * @param decisionOptions 审核决策数组
	 * @return 单选按钮组P元数据
	 */
	private FlexPanelAp createDecisionRadioPanel(List<DecisionOption> decisionOptions, String flexPanelKey, String radioGroupKey) {
		// 1. flex容器
		FlexPanelAp headPanelAp = new FlexPanelAp();
		headPanelAp.setKey(flexPanelKey);
		// Column layout stacks the radios vertically without wrapping.
		headPanelAp.setDirection("column");
		headPanelAp.setJustifyContent("flex-start");
		headPanelAp.setWrap(false);
		headPanelAp.setAlignContent("space-around");

		// 单选按钮的关键参数
		for (DecisionOption decisionOption : decisionOptions) {
			// The option number serves as id, key and item value of its radio.
			String radioId = decisionOption.getNumber();
			String radioName = decisionOption.getName();
			// Only approve and reject-type scenes get a radio; e.g. options with scenes approve,
			// rejectToEditNode and any other scene produce two radios.
			String decisionScene = decisionOption.getDecisionScene();
			// 仅同意与驳回类场景生成单选按钮
			if (DECISION_APPROVE.equals(decisionScene) || "rejectToEditNode".equals(decisionScene)
					|| "rejectToPreAuditNode".equals(decisionScene) || "rejectToParentProcEditNode".equals(decisionScene)) {
				// radiofield属性
				FieldAp text = new FieldAp();
				text.setId(radioId);
				text.setKey(radioId);
				text.setName(new LocaleString(radioName));
				text.setWidth(new LocaleString("300px"));
				text.setHeight(new LocaleString("auto"));
				text.setFireUpdEvt(true);
				// radio field
				RadioField radiofield = new RadioField();
				radiofield.setId(radioId);
				radiofield.setKey(radioId);
				radiofield.setName(new LocaleString(radioName));
				// Each radio offers its own number as the value and joins the shared group, so
				// picking it sets the group field to that number.
				radiofield.setItems(radioId);
				radiofield.setGroup(radioGroupKey);
				text.setField(radiofield);
				headPanelAp.getItems().add(text);
			}
		}
		// 单选按钮组字段
		FieldAp fieldAp2 = new FieldAp();
		fieldAp2.setKey(radioGroupKey);
		fieldAp2.setFieldStyle(0);
		// The group field is added last; it holds the selected number read by getAuditNumber.
		RadioGroupField rf = new RadioGroupField();
		rf.setKey(radioGroupKey);
		fieldAp2.setField(rf);
		headPanelAp.getItems().add(fieldAp2);
		return headPanelAp;
	}

	/**
	 * 按三元组（流程定义ID、节点ID、实体编码）匹配可见任务，并可选保留当前用户参与的任务
	 * @param entityNumber 业务实体编码
	 * @param processDefId 流程定义ID
	 * @param activityId 节点ID
	 * @param userId 当前用户ID，传null则不过滤
	 * @return 匹配到的任务ID列表
	 */
	public static List<Long> matchTasksByTriple(String entityNumber, String processDefId, String activityId, Long userId) {
		// 第一步：按三元组匹配
		List<QFilter> filters = new ArrayList<>();
		// Public helper: ids of visible wf_task rows matching all three values.
		filters.add(new QFilter("entitynumber", "=", entityNumber));
		filters.add(new QFilter("processdefinitionid", "=", processDefId));
		filters.add(new QFilter("activityid", "=", activityId));
		filters.add(new QFilter("display", "=", true));
		DynamicObjectCollection tasks = QueryServiceHelper.query("wf_task", "id",
				filters.toArray(new QFilter[0]));
		if (tasks == null || tasks.isEmpty()) {
			return Collections.emptyList();
		}
		List<Long> allMatchedIds = new ArrayList<>();
		for (DynamicObject task : tasks) {
			allMatchedIds.add(task.getLong("id"));
		}
		// Without a user id the match is returned unfiltered.
		if (allMatchedIds.isEmpty() || userId == null) {
			return allMatchedIds;
		}
		// 第二步：保留当前用户参与的任务
		QFilter taskIdFilter = new QFilter("taskid", "in", allMatchedIds.toArray());
		// The second query is limited to the matched ids and this user.
		QFilter userFilter = new QFilter("userid", "=", userId);
		DynamicObjectCollection participants = QueryServiceHelper.query("wf_participant", "taskid",
				new QFilter[] {taskIdFilter, userFilter});
		Set<Long> userTaskIds = new HashSet<>();
		if (participants != null) {
			for (DynamicObject p : participants) {
				userTaskIds.add(p.getLong("taskid"));
			}
		}
		// Keeps query order; e.g. matched [11,12,13] and participant {12} gives [12].
		allMatchedIds.retainAll(userTaskIds);
		return allMatchedIds;
	}

	/** 解析任务IDs参数 支持JSON数组 [1,2,3] 和逗号分隔 1,2,3 两种格式 */
	@SuppressWarnings("unchecked")
	private List<Long> parseTaskIds(String taskIdsParam) {
		// Blank input gives an empty list.
		if (WfUtils.isEmpty(taskIdsParam)) {
			return Collections.emptyList();
		}
		try {
			// 尝试 JSON 数组格式
			if (taskIdsParam.startsWith("[")) {
				List<Object> parsed = SerializationUtils.fromJsonString(taskIdsParam, List.class);
				// JSON elements may be numbers or strings; toString handles both.
				return parsed.stream().map(obj -> Long.valueOf(obj.toString())).collect(Collectors.toList());
			}
			// 逗号分隔格式
			String[] parts = taskIdsParam.split(",");
			// The comma form tolerates spaces and empty parts; e.g. "1, 2,,3" gives [1,2,3].
			List<Long> ids = new ArrayList<>(parts.length);
			for (String part : parts) {
				String trimmed = part.trim();
				if (!trimmed.isEmpty()) {
					ids.add(Long.valueOf(trimmed));
				}
			}
			return ids;
		} catch (Exception e) {
			// Any bad element makes the whole result empty rather than partial.
			log.error("BatchTaskHandlePlugin.parseTaskIds error: " + e.getMessage());
			return Collections.emptyList();
		}
	}

	/**
	 * 按三元组（entityNumber|processDefinitionId|activityId）分组 taskIds
	 */
	private Map<String, List<Long>> groupTasksByTriple(List<Long> taskIds) {
		// Insertion order follows the query rows, so the first group is the one whose task comes
		// first in the result.
		Map<String, List<Long>> groups = new LinkedHashMap<>();
		if (taskIds == null || taskIds.isEmpty()) {
			return groups;
		}
		QFilter idFilter = new QFilter("id", "in", taskIds.toArray());
		DynamicObjectCollection tasks = QueryServiceHelper.query("wf_task",
				"id,entitynumber,processdefinitionid,activityid",
				new QFilter[] {idFilter});
		// Ids missing from wf_task fall out of every group.
		if (tasks == null || tasks.isEmpty()) {
			return groups;
		}
		for (DynamicObject task : tasks) {
			Long taskId = task.getLong("id");
			String entityNumber = task.getString("entitynumber");
			String processDefId = task.getString("processdefinitionid");
			String activityId = task.getString("activityid");
			// e.g. entity "billA", definition 1001 and activity "act_2" give "billA|1001|act_2";
			// tasks sharing all three land in one list.
			String groupKey = entityNumber + "|" + processDefId + "|" + activityId;
			groups.computeIfAbsent(groupKey, k -> new ArrayList<>()).add(taskId);
		}
		return groups;
	}

	/**
	 * 初始化下拉框
	 *
	 * @param groupedTasks       分组数据，{groupKey: [taskId...]}
	 * @param groupDisplayMap    分组显示名称，{groupKey: displayText}
	 * @param selectedTaskIdsKey 选中的分组键
	 */
	private void initBatchSelector(Map<String, List<Long>> groupedTasks, Map<String, String> groupDisplayMap,
			String selectedTaskIdsKey) {
		this.getView().setVisible(true, FIELD_COMBO_TASK_GROUP);
		ComboEdit comboEdit = (ComboEdit)this.getControl(FIELD_COMBO_TASK_GROUP);
		if (comboEdit == null) {
			return;
		}
		List<ComboItem> comboItemList = new ArrayList<>(groupedTasks.size());
		int index = 0;
		for (Map.Entry<String, List<Long>> entry : groupedTasks.entrySet()) {
			String groupKey = entry.getKey();
			int count = entry.getValue().size();
			String displayName;
			// With display text the caption gets a suffix formatted with the group's task count;
			// without it the caption is the entity-number part of the key.
			if (groupDisplayMap != null && groupDisplayMap.containsKey(groupKey)) {
				String displayInfo = groupDisplayMap.get(groupKey);
				String total = String.format(
						ResManager.loadKDString("（共%s条）", "BatchTaskHandlePlugin_14", "bos-wf-formplugin", new Object[0]), count);
				displayName = displayInfo + total;
			} else {
				String[] parts = groupKey.split("\\|");
				displayName = parts.length > 0 ? parts[0] : groupKey;
			}
			ComboItem comboItem = new ComboItem();
			comboItem.setValue(groupKey);
			comboItem.setCaption(new LocaleString(displayName));
			comboItemList.add(comboItem);
			log.debug(String.format("BatchTaskHandlePlugin: batch group[%d]=%s, count=%d", index, groupKey, count));
			index++;
		}
		comboEdit.setComboItems(comboItemList);
		// Selects the given group in the combo.
		this.getModel().setValue(FIELD_COMBO_TASK_GROUP, selectedTaskIdsKey);
	}

	/**
	 * 加载任务对应的业务单据到单据展示表单中
	 * @param taskIds 批次下所有任务ID
	 */
	private void loadTaskDataToList(List<Long> taskIds) {
		// An empty group leaves the previous list and cached ids in place.
		if (taskIds == null || taskIds.isEmpty()) {
			return;
		}
		// 持久化到页面缓存中，使得按当前分组展示列表
		this.getPageCache().put(CACHE_CURRENT_TASK_IDS, SerializationUtils.toJsonString(taskIds));
		// 获取业务实体编码
		String entityNumber = this.splitAndGetByIndex(this.getPageCache().get(CACHE_CURRENT_GROUP_KEY),GROUP_KEY_IDX_ENTITY_NUMBER);
		// 校验业务实体是否存在
		MainEntityType dataEntityType = null;
		try {
			// Missing or failing entity metadata hides the list and shows a confirm message.
			dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
		} catch (Exception e) {
			log.error("BatchTaskHandlePlugin.loadTaskDataToList error: " + e.getMessage());
		}
		if (dataEntityType == null) {
			String msg = ResManager.loadKDString("单据不存在，可能已被删除。", "BatchTaskHandlePlugin_33", "bos-wf-formplugin", new Object[0]);
			this.getView().showConfirm(msg, MessageBoxOptions.OK);
			this.getView().setVisible(false, CONTAINER_TASKLIST);
			return;
		}
		// The primary key type decides how the mapped bill keys are typed below.
		ISimpleProperty primaryKey = dataEntityType.getPrimaryKey();
		List<Object> businessKeys = new ArrayList<>();
		// 从 cache 里的 taskId→特征字段 映射取业务单据ID
		String taskIdToBkJson = this.getPageCache().get(CACHE_TASK_ID_BK);
		if (WfUtils.isNotEmpty(taskIdToBkJson)) {
			// Keys are task ids as strings; values are bill primary keys.
			Map<String,String> taskIdToBkMap = SerializationUtils.fromJsonString(taskIdToBkJson, LinkedHashMap.class);
			if (taskIdToBkMap != null) {
				for (Long taskId : taskIds) {
					Object bk = taskIdToBkMap.get(String.valueOf(taskId));
					// 列表主键为 LongProp 时，需转成 Long 匹配
					if (primaryKey instanceof LongProp && bk != null) {
						bk = Long.parseLong(bk.toString());
					}
					// Tasks without a mapping add no bill; if none map, showListFormInContainer
					// shows nothing.
					if (bk != null) {
						businessKeys.add(bk);
					}
				}
			}
		}
		// 从 wf_task 获取 processinstanceid，从 wf_variableinstance 提取 appnumber
		String appNumber = null;
		// appnumber is read from the first task's process instance and used for the whole group.
		QFilter filter = new QFilter("id", "=", taskIds.get(0));
		DynamicObject taskObj = QueryServiceHelper.queryOne("wf_task", "id,processinstanceid", new QFilter[]{filter});
		if (taskObj != null) {
			long processInstId = taskObj.getLong("processinstanceid");
			QFilter varFilter = new QFilter("processinstanceid", "=", processInstId)
					.and(new QFilter("name", "=", "appnumber"));
			DynamicObject varInsts = QueryServiceHelper.queryOne("wf_variableinstance", "processinstanceid,textvalue", new QFilter[]{varFilter});
			if (varInsts != null) {
				// Stays null when the instance has no appnumber variable; showListFormInContainer
				// then uses the form config.
				appNumber = varInsts.getString("textvalue");
			}
		}
		showListFormInContainer(entityNumber, businessKeys, appNumber);
	}

	/** 从页面缓存的映射数据中获取当前组对应的指定索引值 */
	private String getFromPageCache(String cacheKey, int index) {
		// Returns one pipe segment of the current group's entry in a cached map; e.g. entry
		// "EntityA|ProcA|2|NodeA" at index 3 gives "NodeA", and missing data gives "".
		String cache = this.getPageCache().get(cacheKey);
		String currentGroupKey = this.getPageCache().get(CACHE_CURRENT_GROUP_KEY);
		if (WfUtils.isEmpty(cache) || WfUtils.isEmpty(currentGroupKey)) {
			return "";
		}
		Map<String,String> map = SerializationUtils.fromJsonString(cache, LinkedHashMap.class);
		String displayStr = map != null ? map.get(currentGroupKey) : null;
		if (WfUtils.isNotEmpty(displayStr)) {
			return splitAndGetByIndex(displayStr, index);
		}
		return "";
	}

	/** 三元组分隔符"|"在正则里是元字符，此处转义 */
	private String splitAndGetByIndex(String str, int index) {
		if (WfUtils.isEmpty(str)) {
			return "";
		}
		// Limit -1 keeps trailing empty fields so indexes stay stable; e.g. "a||c" gives three
		// parts and index 1 returns "".
		String[] parts = str.split("\\|", -1);
		if (parts.length > index && WfUtils.isNotEmpty(parts[index])) {
			return parts[index];
		}
		return "";
	}

	/**
	 * 在容器中显示单据列表
	 */
	private void showListFormInContainer(String entityNumber, List<Object> businessKeys, String appNumber) {
		// No bill keys: the list is left as it was.
		if (WfUtils.isEmptyForCollection(businessKeys)) {
			return;
		}
		// 校验单据是否存在
		DynamicObjectCollection doc = QueryServiceHelper.query(entityNumber, "id", new QFilter[] {new QFilter("id", "in", businessKeys)});
		// None of the bills exist any more, so the container is hidden.
		if (WfUtils.isEmptyForCollection(doc)) {
			getView().showTipNotification(
					ResManager.loadKDString("单据不存在，可能已被删除。", "BatchTaskHandlePlugin_33", "bos-wf-formplugin", new Object[0]));
			getView().setVisible(false, CONTAINER_TASKLIST);
			return;
		}
		this.getView().setVisible(true, CONTAINER_TASKLIST);
		ListShowParameter parameter = new ListShowParameter();
		// 禁止显示浏览页签
		parameter.setShowTitle(false);
		// Falls back to a fixed form id when the entity number is blank.
		parameter.setBillFormId(WfUtils.isNotEmpty(entityNumber) ? entityNumber : "wf_batch_task");
		parameter.setMultiSelect(true);
		// 在容器中打开列表
		parameter.getOpenStyle().setShowType(ShowType.InContainer);
		parameter.getOpenStyle().setTargetKey(CONTAINER_TASKLIST);
		// 业务单据id传入列表进行过滤
		if (businessKeys != null && !businessKeys.isEmpty()) {
			// Bills are both preselected and used as the link-query filter, so the list shows only
			// this group's bills, all ticked.
			parameter.setSelectedRows(businessKeys.toArray(new Object[0]));
			LinkQueryPkIdCollection linkQueryPkIdCollection = new LinkQueryPkIdCollection();
			businessKeys.forEach(id -> linkQueryPkIdCollection.addLinkQueryPkId(id));
			parameter.setLinkQueryPkIdCollection(linkQueryPkIdCollection);
		}
		// 添加列表插件
		parameter.addCustPlugin(BatchTaskHandleBillListPlugin.class.getName());
		// appnumber from the process variables takes priority; otherwise the entity's form config
		// supplies the app.
		if (WfUtils.isEmpty(appNumber)) {
			FormConfig formConfig = null;
			try {
				formConfig = FormMetadataCache.getFormConfig(entityNumber);
			} catch (Exception e) {
				log.error("BatchTaskHandlePlugin.showListFormInContainer error: " + e.getMessage());
			}
			if (formConfig == null) {
				String msg = ResManager.loadKDString("单据不存在，可能已被删除。", "BatchTaskHandlePlugin_33", "bos-wf-formplugin", new Object[0]);
				this.getView().showConfirm(msg, MessageBoxOptions.OK);
				this.getView().setVisible(false, CONTAINER_TASKLIST);
				return;
			}
			appNumber = formConfig.getBizAppNumber();
		}
		// App used for permission checks, with the licence check skipped and rights granted for
		// this embedded list.
		parameter.getCustomParams().put("checkRightAppId", appNumber);
		parameter.getCustomParams().put("isIgnoreLicense", Boolean.TRUE);
		parameter.setHasRight(true);
		// The new page id is cached right after, letting getSelectedRowCollection find this list
		// view.
		getView().showForm(parameter);
		// 保存pageid到缓存中，供获取列表选中行
		this.getPageCache().put(CACHE_TASKLIST_PAGEID, parameter.getPageId());
	}

	/**
	 * 获取列表选中行对应的任务ID：
	 * 列表中的业务单据与任务并非一对一，按当前分组的 businesskey→taskId 映射展开选中行，去重后返回
	 */
	@SuppressWarnings("unchecked")
	private List<Long> getSelectedTaskIds() {
		// 获取单据列表中选中行，展开为任务数据
		ListSelectedRowCollection selectedRows = getSelectedRowCollection();
		if (selectedRows == null || selectedRows.isEmpty()) {
			return Collections.emptyList();
		}
		// The mapping is nested by group key, so only the current group's bills are expanded.
		String currentGroupKey = getPageCache().get(CACHE_CURRENT_GROUP_KEY);
		Map<String, Object> bkToTaskIdsMap = null;
		String bkToTaskIdJson = this.getPageCache().get(CACHE_BK_TASK_ID);
		if (WfUtils.isNotEmpty(bkToTaskIdJson)) {
			// 映射值可能为 {objectid: [taskId1, taskId2 ...]} 或 {objectid: taskId}
			Map<String, Object> groupedMap = SerializationUtils.fromJsonString(bkToTaskIdJson, LinkedHashMap.class);
			if (groupedMap != null && WfUtils.isNotEmpty(currentGroupKey)) {
				// e.g. {"billA|1001|act_2": {"9001": [11,12], "9002": 13}} gives the inner map for
				// that group.
				Object subMap = groupedMap.get(currentGroupKey);
				if (subMap instanceof Map) {
					bkToTaskIdsMap = (Map<String, Object>)subMap;
				}
			}
		}
		// Set 保留插入顺序用于去重
		Set<Long> taskIdSet = new LinkedHashSet<>(selectedRows.size());
		for (ListSelectedRow row : selectedRows) {
			Object pk = row.getPrimaryKeyValue();
			if (pk == null) {
				continue;
			}
			String pkStr = pk.toString();
			// Without a mapping every row is skipped and the result is empty.
			if (bkToTaskIdsMap == null) {
				continue;
			}
			Object taskIdsVal = bkToTaskIdsMap.get(pkStr);
			// A bill may stand for several tasks; e.g. rows 9001 and 9002 above give [11,12,13],
			// with duplicates dropped by the set.
			if (taskIdsVal instanceof List) {
				for (Object idObj : (List<?>)taskIdsVal) {
					if (idObj != null) {
						taskIdSet.add(Long.parseLong(idObj.toString()));
					}
				}
			} else if (taskIdsVal != null) {
				taskIdSet.add(Long.parseLong(taskIdsVal.toString()));
			}
		}
		return new ArrayList<>(taskIdSet);
	}

	/** 获取表单中单据列表控件的选中行 */
	private ListSelectedRowCollection getSelectedRowCollection() {
		// Page id of the embedded list, written by showListFormInContainer.
		String pageId = this.getPageCache().get(CACHE_TASKLIST_PAGEID);
		if (WfUtils.isEmpty(pageId)) {
			return null;
		}
		// Looks up the list view without its plugins, only to read its control.
		IFormView targetView = this.getView().getViewNoPlugin(pageId);
		if (targetView == null) {
			return null;
		}
		BillList billList = (BillList) targetView.getControl(BILLLIST_KEY);
		if (billList == null) {
			return null;
		}
		return billList.getSelectedRows();
	}

	/** 判断当前是否全选了当前分组下的所有任务
	 * 当前仅依据taskids数量进行判断 */
	private boolean isSelectAllCurrentGroup() {
		// Missing values count as all selected, so the caller moves on to the next group.
		String submitCountStr = this.getPageCache().get(CACHE_SUBMIT_COUNT);
		String currentTaskIdsJson = this.getPageCache().get(CACHE_CURRENT_TASK_IDS);
		if (WfUtils.isEmpty(submitCountStr) || WfUtils.isEmpty(currentTaskIdsJson)) {
			return true;
		}
		try {
			int submitCount = Integer.parseInt(submitCountStr);
			List<Long> currentTaskIds = parseTaskIds(currentTaskIdsJson);
			// Compares counts, not ids; e.g. 3 submitted against 5 current ids gives false, 5
			// against 5 gives true.
			return submitCount >= currentTaskIds.size();
		} catch (Exception e) {
			log.debug("BatchTaskHandlePlugin.isAllCurrentPageRowsSelected error: " + e.getMessage());
		}
		// Parse errors also count as all selected.
		return true;
	}

	/**
	 * 获取当前决策类型（从单选按钮组中获取）
	 *
	 * @return 决策类型：approve(同意) / reject(驳回) / terminate(终止)
	 */
	private String getAuditType() {
		try {
			// The radio group holds an option number; the type is looked up in the cached options.
			Object value = this.getModel().getValue(DECISION_RADIO_GROUP);
			if (value != null && WfUtils.isNotEmpty(value.toString())) {
				// 根据auditNumber获取auditType
				String auditType = getAuditTypeByAuditNumber(value.toString());
				if (WfUtils.isNotEmpty(auditType)) {
					return auditType;
				}
			}
		} catch (Exception e) {
			log.debug("BatchTaskHandlePlugin: get decision type failed, default to approve");
		}
		// Default when nothing is selected, the number is unknown, or the option has no type.
		return DECISION_APPROVE;
	}

	/** 获取当前选中单选按钮对应的auditNumber */
	private String getAuditNumber() {
		try {
			Object value = this.getModel().getValue(DECISION_RADIO_GROUP);
			if (value != null && WfUtils.isNotEmpty(value.toString())) {
				// Raw option number; null when nothing is selected.
				return value.toString();
			}
		} catch (Exception e) {
			log.debug("BatchTaskHandlePlugin: get auditNumber failed");
		}
		return null;
	}

	/**
	 * 根据auditNumber（决策选项number）查找对应的auditType
	 * @param number 决策选项number
	 * @return auditType（approve/reject/terminate），未找到返回null
	 */
	@SuppressWarnings("unchecked")
	private String getAuditTypeByAuditNumber(String number) {
		if (WfUtils.isEmpty(number)) {
			return null;
		}
		String optionsJson = this.getPageCache().get(CACHE_DECISION_OPTIONS);
		if (WfUtils.isEmpty(optionsJson)) {
			return null;
		}
		try {
			// Linear scan of the cached options for the first equal number.
			List<Map<String, Object>> optionsList = SerializationUtils.fromJsonString(optionsJson, List.class);
			if (optionsList != null) {
				for (Map<String, Object> opt : optionsList) {
					if(StringUtils.equals(number, (String)opt.get("number"))){
						return (String)opt.get("auditType");
					}
				}
			}
		} catch (Exception e) {
			log.debug("BatchTaskHandlePlugin.getAuditTypeByAuditNumber error: " + e.getMessage());
		}
		return null;
	}

	/** 获取审批意见（ILocaleString类型，支持多语言编辑） */
	private ILocaleString getOpinion() {
		try {
			Object value = this.getModel().getValue(FIELD_MSG_APPROVAL);
			// Locale values from the field are returned as they are; other non-empty values are
			// wrapped in a LocaleString.
			if (value instanceof ILocaleString) {
				return (ILocaleString)value;
			}
			if (value != null && WfUtils.isNotEmpty(value.toString())) {
				return new LocaleString(value.toString());
			}
		} catch (Exception e) {
			log.debug("BatchTaskHandlePlugin: get opinion failed");
		}
		return null;
	}

	/** 审批意见校验 */
	private boolean validateOpinion(String auditType, ILocaleString opinion) {
		// Empty means null or empty text; the audit type does not change this rule.
		boolean isOpinionEmpty = opinion == null || WfUtils.isEmpty(opinion.toString());
		if (isOpinionEmpty) {
			this.getView().showTipNotification(
					ResManager.loadKDString("请填写“审批意见”后再提交。", "BatchTaskHandlePlugin_16", "bos-wf-formplugin", new Object[0]));
			return false;
		}
		return true;
	}

	/** 将当前填写的审批意见保存到常用审批意见中
	 */
	private void saveCommonAuditComment() {
		OrmLocaleValue msgValue = (OrmLocaleValue)this.getModel().getValue(FIELD_MSG_APPROVAL);
		// 同意、驳回、终止场景才可以进行保存
		String auditType = getAuditType();
		// Only the three basic types can be saved; e.g. forceReject shows a message instead.
		if (WfUtils.isNotEmpty(auditType) && (DECISION_APPROVE.equals(auditType) || DECISION_REJECT.equals(auditType) || DECISION_TERMINATE.equals(auditType))){
			// Passes the current field value, which may be null.
			UserCommonApproCommUtil.saveNewComment(auditType, msgValue, this.getView());
		} else {
			String msg = ResManager.loadKDString("该决策项的场景不能保存常用审批意见", "ApprovalPageAuditCommentPlugin_6",
					"bos-wf-formplugin", new Object[0]);
			this.getView().showSuccessNotification(msg);
			return;
		}
	}

	/** 关闭tips回调处理审批意见 */
	private void setCloseAuditCommentPageData(Object returnData) {
		// The tip returns plain text, which replaces the current comment.
		if(returnData instanceof String){
			String content = (String)returnData;
			LocaleString contentLocaleString = new LocaleString(content);
			this.getModel().setValue(FIELD_MSG_APPROVAL, contentLocaleString);
		}
	}

	/** 关闭tips回调处理是否展示常用审批意见表单 */
	@SuppressWarnings("unchecked")
	private void setCloseShowForm(Object returnData){
		if(returnData instanceof Map){
			Map<String,Object> data = (Map<String,Object>)returnData;
			// Only a map asking for "wf_usercommonapprocomm" opens the modal form, forwarding
			// auditType and the optional addNew flag.
			if("wf_usercommonapprocomm".equals(data.get("showForm"))){
				String auditType = (String)data.get("auditType");
				FormShowParameter parameter = new FormShowParameter();
				parameter.getOpenStyle().setShowType(ShowType.Modal);
				parameter.setFormId("wf_usercommonapprocomm");
				parameter.setCustomParam("auditType", auditType);
				if(data.get("addNew") != null)
					parameter.setCustomParam("addNew", data.get("addNew"));
				parameter.setCloseCallBack(new CloseCallBack(this, CLOSECALLBACK_USERCOMMONAPPROCOMM));
				this.getView().showForm(parameter);
			}
		}
	}

	/**
	 * 刷新任务列表 — 重新查询未处理的任务，更新下拉框和列表
	 * 核心流程：
	 *   1. 调用 MessageCenterServiceHelper.getToHandleTasks（带 qFilters）查询哪些任务尚未处理
	 *   2. 以查询结果替换当前分组的任务数据，更新下拉框
	 *   3. 以剩余任务重新加载列表
	 */
	@SuppressWarnings("unchecked")
	private void refreshTaskList() {
		// Works on the ids last loaded into the list.
		String currentTaskIdsJson = this.getPageCache().get(CACHE_CURRENT_TASK_IDS);
		if (WfUtils.isEmpty(currentTaskIdsJson)) {
			return;
		}
		List<Long> originalTaskIds = parseTaskIds(currentTaskIdsJson);
		if (originalTaskIds.isEmpty()) {
			return;
		}
		// 查询原始任务ID中仍保持待办状态的任务
		List<QFilter> qFilters = new ArrayList<>();
		qFilters.add(new QFilter("id", "in", originalTaskIds.toArray()));
		MessageCenterParams mcParams = new MessageCenterParams();
		mcParams.setUserId(RequestContext.get().getCurrUserId());
		mcParams.setListFields(Collections.singletonList("id"));
		mcParams.setqFilters(qFilters);
		mcParams.setStart(0);
		// The limit equals the id count so one page covers all candidates.
		mcParams.setLimit(originalTaskIds.size());
		// Returns the ids still awaiting the current user among those shown; e.g. shown [11,12,13]
		// with 11 handled gives [12,13].
		Map<String, Object> result = MessageCenterServiceHelper.getToHandleTasks(mcParams);
		List<Long> remainingTaskIds = new ArrayList<>();
		List<Map<String, Object>> data = result != null ? (List<Map<String, Object>>)result.get("data") : null;
		if (data != null) {
			for (Map<String, Object> item : data) {
				Object idObj = item.get("id");
				if (idObj != null) {
					remainingTaskIds.add(Long.valueOf(idObj.toString()));
				}
			}
		}
		// When none remain, nothing is reloaded or rewritten.
		if (remainingTaskIds.isEmpty()) {
			return;
		}
		// 更新分组数据：用查询结果替换当前分组的任务ID列表
		String currentGroupKey = this.getPageCache().get(CACHE_CURRENT_GROUP_KEY);
		if (WfUtils.isNotEmpty(currentGroupKey)) {
			String groupsJson = this.getPageCache().get(CACHE_GROUP_TASK_IDS);
			if (WfUtils.isNotEmpty(groupsJson)) {
				Map<String, List<Long>> groupedTasks = SerializationUtils.fromJsonString(groupsJson, LinkedHashMap.class);
				// The current group now holds only the remaining ids, so combo counts and later
				// switches use them.
				groupedTasks.put(currentGroupKey, remainingTaskIds);
				this.getPageCache().put(CACHE_GROUP_TASK_IDS, SerializationUtils.toJsonString(groupedTasks));
				String groupDisplayJson = this.getPageCache().get(CACHE_GROUP_DISPLAY);
				Map<String, String> groupDisplayMap = WfUtils.isNotEmpty(groupDisplayJson)
						? SerializationUtils.fromJsonString(groupDisplayJson, Map.class) : null;
				// Rebuilds combo captions with the new counts and keeps the current group selected
				// before the list reloads.
				initBatchSelector(groupedTasks, groupDisplayMap, currentGroupKey);
			}
		}
		// 加载剩余任务列表
		loadTaskDataToList(remainingTaskIds);
	}
}
