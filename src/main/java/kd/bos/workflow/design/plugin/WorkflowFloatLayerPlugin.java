/*
 * Shows, as a float layer, the bills whose historic activity instances passed through one node of
 * a process instance, with the node identified by the procInstId and cellId custom parameters. On
 * data creation it sets the node title, reads the node's float-layer bill-summary number, and
 * loads the configured field list. For each distinct bill it renders one display expression per
 * configured field, removing fields the current user cannot read, then keeps only bills the user
 * may view and fills the entry grid. Clicking the count label or "show all" repeats the same query
 * and opens the bill list on the parent view, then closes this form. Clicking a row forwards the
 * row's activity instance id to a WorkflowViewBPMFlowchartPlugin on the parent view.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.bizflow.graph.handler.CardLinkManager;
import kd.bos.workflow.bizflow.graph.util.BizFlowGraphUtil;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.CallActivity;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.startup.BusinessModelVariableScope;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity;
import kd.bos.workflow.engine.impl.util.ViewFlowchartUtil;
import kd.bos.workflow.service.WorkflowService;

public class WorkflowFloatLayerPlugin extends AbstractWorkflowPlugin implements RowClickEventListener {
	private static final String PROCINSTID = "procInstId";

	/**
	 * Grid field and data key for each row's historic activity instance id; entryRowClick reads it
	 * back from the model.
	 */
	private static final String HISTORICACTIVITYINSTANCEID = "hiactinstid";

	/**
	 * Prefix of the dynamic field keys value0, value1 and so on, one per configured summary field,
	 * in configuration order.
	 */
	private static final String VALUE = "value";

	private static final String ENTRYENTITY = "entryentity";

	private static final String BUSINESSKEY = "businesskey";

	private static final String ENTITYNUMBER = "entitynumber";

	private static final String APPID = "appid";

	private static final String NUMBER = "number";

	private static final String BILLNUM = "billnum";
	
	private static final String SHOWALL = "showall";
	
	private static final String LABELAP = "labelap";

	@Override
	public void registerListener(EventObject e) {
		EntryGrid entryEntity = this.getControl(ENTRYENTITY);
		entryEntity.addRowClickListener(this);

		// Both labels lead to showStackedBills through click.
		this.addClickListeners(new String[] { BILLNUM,SHOWALL });
	}

	@Override
	public void click(EventObject evt) {
		Control ctl = (Control) evt.getSource();
		String key = ctl.getKey();
		if (BILLNUM.equals(key) || SHOWALL.equals(key)) {
			this.showStackedBills();
		}
	}

	private void showStackedBills() {
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		Object procInstIdStr = params.get(PROCINSTID);
		// A JSON-object procInstId stops the stacking step here; any other value must be a numeric
		// string, or Long.valueOf throws.
		if (WfUtils.isJSONObject(procInstIdStr)) {
			return;
		}
		Long procInstId = Long.valueOf((String) procInstIdStr);
		String cellId = (String) params.get("cellId");

		// 返回查询到的数据
		List<Map<String, String>> datas = this.getEntryGridData(procInstId, cellId);

		// 获取有权限的单据列表
		List<Map<String, String>> retData = this.checkPermission(datas);

		// 跳转堆叠
		String entityNumber = null;
		// ids collects every permitted business key, and the entity number comes from the first
		// row that has one; rows (101, A) and (102, A) give ids [101, 102] and entity A.
		List<String> ids = new ArrayList<>(retData.size());
		for (Map<String, String> data : retData) {
			ids.add(data.get(BUSINESSKEY));
			if (WfUtils.isEmpty(entityNumber)) {
				entityNumber = data.get(ENTITYNUMBER);
			}
		}
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
		String title = entityType.getDisplayName().getLocaleValue();

		boolean hasParent = false;
		IFormView view = this.getView();
		// With a parent view, the bill list link opens on the parent, and sendFormAction pushes
		// the parent's pending actions to the client before this form closes.
		if (view.getParentView() != null) {
			hasParent = true;
			view = view.getParentView();
		}
		CardLinkManager cardLinkManager = new CardLinkManager();
		cardLinkManager.clickShowBillListLink(view, title, entityNumber, ids);
		if (hasParent) {
			this.getView().sendFormAction(view);
		}
		this.getView().close();

	}

	@Override
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		Object procInstIdStr = params.get(PROCINSTID);
		if (WfUtils.isJSONObject(procInstIdStr)) {
			// In the JSON-object case the grid gets two blank rows and no query runs.
			this.getModel().batchCreateNewEntryRow(ENTRYENTITY, 2);
			return;
		}
		Long procInstId = Long.valueOf((String) procInstIdStr);
		String cellId = (String) params.get("cellId");
		// 更新节点标题
		this.updateNodeNameByPocInstIdAndCellId(procInstId, cellId);
		this.updateEntryGridByPocInstId(procInstId, cellId);
	}

	/**
	 * 更新业务流程活动实例动态表格数据
	 * 
	 * @param procInstId
	 * @param cellId
	 */
	private void updateEntryGridByPocInstId(Long procInstId, String cellId) {
		// 返回查询到的数据
		List<Map<String, String>> datas = this.getEntryGridData(procInstId, cellId);
		// 获取有权限的单据列表
		List<Map<String, String>> retData = this.checkPermission(datas);
		// With at most 10 permitted bills the count label shows the total and the show-all
		// controls are hidden; with more, e.g. 12, the show-all controls appear and the count
		// label is hidden. lockflex is hidden whenever any row exists, and both flex panels are
		// hidden when none do.
		if (!retData.isEmpty()) {
			// 更新数据
			this.updateEntryGridData(retData);
			
			Label billNumLabel = (Label) this.getView().getControl(BILLNUM);
			if (retData.size() <= 10) {
				billNumLabel.setText(String.format(ResManager.loadKDString("共 %s 张", "WorkflowFloatLayerPlugin_3", "bos-wf-formplugin", new Object[0]), retData.size()));
				this.getView().setVisible(false, new String[]{"showall", "labelap"});
			}else {
				this.getView().setVisible(true, new String[]{"showall", "labelap"});
				this.getView().setVisible(false, new String[]{"billnum"});
			}
			this.getView().setVisible(false, new String[] { "lockflex"});
		}else {
			// 隐藏 单据分组和全部显示
			this.getView().setVisible(false, new String[] { "flexpanelap", "flexpanelap3"});
		}
	}

	/**
	 * 返回收集的数据
	 * @param procInstId
	 * @param cellId
	 * @return 满足条件的单据信息列表
	 */
	private List<Map<String, String>> getEntryGridData(Long procInstId, String cellId) {
		// Only UserTask and CallActivity elements carry a bill-summary number; any other element
		// type gives null and takes the not-configured branch.
		BpmnModel bpmnModel = this.getRepositoryService().getBpmnModel(null, procInstId);
		FlowElement flowElement = bpmnModel.getFlowElement(cellId);
		String floatLayerBillSummary = this.getFloatLayerBillSummary(flowElement);
		// 如果没有配置浮动层 则终止
		if (WfUtils.isEmpty(floatLayerBillSummary)) {
			//清空原来的数据
			showBlankPage();
			this.getView().showTipNotification(ResManager.loadKDString("节点上的“业务流浮动层单据摘要”未配置，请检查。", "WorkflowFloatLayerPlugin_1", "bos-wf-formplugin", new Object[0]));
			return new ArrayList<Map<String, String>>();
		}
		// The summary configuration is found by its number here only to get its id;
		// initFloatLayerData reloads the full record by that id.
		QFilter qfilter = new QFilter(NUMBER, "=", floatLayerBillSummary);
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("wf_mbillsummary_cfg",
				"id", new QFilter[] { qfilter });
		if (dynamicObject == null) {
			//清空原来的数据
			showBlankPage();
			this.getView().showTipNotification(String.format(ResManager.loadKDString("请检查节点上配置的“业务流浮动层单据摘要”“%s”是否存在。", "WorkflowFloatLayerPlugin_2", "bos-wf-formplugin", new Object[0]), floatLayerBillSummary));
			return new ArrayList<Map<String, String>>();
		}
		long id = dynamicObject.getLong("id");
		return this.initFloatLayerData(id, procInstId, cellId);
	}
	
	private void showBlankPage() {
		Label billNumLabel = (Label) this.getView().getControl(BILLNUM);
		billNumLabel.setText(String.format(ResManager.loadKDString("共 %s 张", "WorkflowFloatLayerPlugin_3", "bos-wf-formplugin", new Object[0]), 0));
		this.getView().setVisible(false, new String[] { "lockflex"});
	}

	/**
	 * 根据流程实例和节点编码获取节点上的活动实例，并组好表格数据
	 * 
	 * @param billSummaryId
	 * @param procInstId
	 * @param cellId
	 * @return 填好值的 List
	 */
	private List<Map<String, String>> initFloatLayerData(final long billSummaryId, Long procInstId, String cellId) {
		// 节点已被配置，继续执行后面的操作
		DynamicObject billSummary = BusinessDataServiceHelper.loadSingle(Long.valueOf(billSummaryId),
				"wf_mbillsummary_cfg");
		// 获取需要展示的字段信息配置
		DynamicObjectCollection configFields = (DynamicObjectCollection) billSummary.get(ENTRYENTITY);
		// 获取过滤后的实体列表
		List<String> filterEntityNumbers = ViewFlowchartUtil.getFilterEntityNumbers(procInstId, cellId);
		// 返回节点上的历史活动实例
		List<HistoricActivityInstanceEntity> historicActivityInstanceEntities = this.getHistoryService()
				.getHistoricActivityByProcessInstanceIdAndActivityId(procInstId, cellId);
		//先找出所有数据
		Map<Object, DynamicObject> objectDynamicObjectMap = getAllBillInfos(filterEntityNumbers,
				historicActivityInstanceEntities);
		// 收集不可阅读的字段并收集当前节点涉及的主实体的AppID;
		int size = historicActivityInstanceEntities.size();
		// Filled as a side effect of collectCanNotReadFields, keyed by entity number, and later
		// copied into each row's APPID entry, which checkPermission reads.
		Map<String, String> appIdMap = new HashMap<>(size);
		Map<Object, Set<String>> canNotReadFieldMap = collectCanNotReadFields(historicActivityInstanceEntities, appIdMap);
		// Tracks business keys already handled, so a bill that passed the node several times gives
		// one row, built from the first matching activity instance.
		List<String> businesskeys = new ArrayList<>(size);
		// 组合数据并返回
		List<Map<String, String>> datas = new ArrayList<>(size);
		for (HistoricActivityInstanceEntity hactinst : historicActivityInstanceEntities) {
			String businessKey = hactinst.getBusinessKey();
			String entityNumber = hactinst.getEntityNumber();
			//避免重复
			if (filterEntityNumbers.contains(entityNumber) && !businesskeys.contains(businessKey)) {
				//如果加载不到数据，则跳过
				if (objectDynamicObjectMap.isEmpty()) {
					// If the bulk load returned no bills, no row is produced for any instance.
					continue;
				}
				businesskeys.add(businessKey);
				Map<String, String> data = new HashMap<String, String>();
				try {
					// Any exception while rendering a bill is logged at debug level and the row is
					// dropped. Its key is already in businesskeys, so later instances of the same
					// bill are skipped too.
					DynamicObject billInfo = objectDynamicObjectMap.get(Long.valueOf(businessKey));
					// 按字段配置，逐个进行表达式组装与解析
					BusinessModelVariableScope scope = new BusinessModelVariableScope(businessKey, entityNumber);
					Set<String> canNotReadFieldSet = canNotReadFieldMap.get(Long.valueOf(businessKey));
					for (int i = 0; i < configFields.size(); i++) {
						DynamicObject configField = configFields.get(i);

						// 组装结果表达式
						String showContent;
						// The expression is chosen in this order: the localized showcontent_mul,
						// then showcontent, then the bare field reference; a field key billno with
						// both empty gives "{billno}".
						showContent = Optional.ofNullable(configField.getLocaleString("showcontent_mul"))
								.map(Object::toString).orElseGet(() -> "");
						if (WfUtils.isEmpty(showContent)) {
							showContent = configField.getString("showcontent");
						}
						if (WfUtils.isEmpty(showContent)) {
							showContent = String.format("{%s}", configField.get("fieldkey"));
						}
						// 过滤当前用户不可阅读的字段
						showContent = BizFlowGraphUtil.getExpressionWithCanNotReadFields(showContent,
								canNotReadFieldSet);
						// 对表达式进行解析，并写入数据
						String suggestionParser = getTaskService().contentParser(showContent, billInfo, scope, true);
						// The index i ties each rendered value to the configuration row and to the
						// grid control "value" + i.
						data.put(VALUE + i, suggestionParser);
					}
				} catch ( Exception e) {
					logger.debug(String.format("bizflow---floatLayer---bill:%s(%s) is not exist:%s", entityNumber, businessKey, e));
					continue;
				}
				// Bookkeeping entries are added after the rendered values; updateEntryGridData
				// only writes the id and the value-prefixed keys to the grid.
				data.put(HISTORICACTIVITYINSTANCEID, String.valueOf(hactinst.getId()));
				data.put(BUSINESSKEY, businessKey);
				data.put(ENTITYNUMBER, entityNumber);
				data.put(APPID, appIdMap.get(entityNumber));
				datas.add(data);
			}
		}
		return datas;
	}

	/**
	 * 收集不可阅读的字段并收集当前节点涉及的主实体的AppID;
	 * 
	 * @param historicActivityInstanceEntities
	 * @param appIdMap <entityNumber, appId>
	 * @return Map<Object, Set<String>> Key:BusinessKey, Value为该实体中不可阅读的字段
	 */
	private Map<Object, Set<String>> collectCanNotReadFields(
			List<HistoricActivityInstanceEntity> historicActivityInstanceEntities,
			Map<String, String> appIdMap) {
		// Groups business keys by entity number, so instances (A,1), (A,2), (B,3) give {A: [1, 2],
		// B: [3]}. A key is added once per instance, so repeats are kept.
		int size = historicActivityInstanceEntities.size();
		Map<String, List<Object>> entityBusMap = new HashMap<>(size);
		for (HistoricActivityInstanceEntity hactinst : historicActivityInstanceEntities) {
			String businessKey = hactinst.getBusinessKey();
			String entityNumber = hactinst.getEntityNumber();
			List<Object> businessKeyList = entityBusMap.get(entityNumber);
			if (businessKeyList == null) {
				businessKeyList = new ArrayList<>(size);
			}
			businessKeyList.add(Long.valueOf(businessKey));
			entityBusMap.put(entityNumber, businessKeyList);
		}
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		long currUserId = RequestContext.get().getCurrUserId();
		Map<Object, Set<String>> canNotReadFields = new HashMap<>(size);
		for (Map.Entry<String, List<Object>> entry: entityBusMap.entrySet()) {
			String entityNumber = entry.getKey();
			// The app id is resolved once per entity and recorded for the caller, and one
			// unreadable-field query runs per entity.
			String appId = this.getAppId(entityNumber);
			// 收集每个主实体的AppID
			appIdMap.put(entityNumber, appId);
			List<Object> ids = entry.getValue();
			// Results from all entities go into one map keyed by Long business key.
			canNotReadFields.putAll(
					BizFlowGraphUtil.getCanNotReadFields(permissionService, currUserId, appId, entityNumber, ids, true));
		}
		return canNotReadFields;
	}

	private Map<Object, DynamicObject> getAllBillInfos(List<String> filterEntityNumbers,
			List<HistoricActivityInstanceEntity> historicActivityInstanceEntities) {
		// The array is sized for all instances but filled only for instances whose entity is in
		// the filter list, so unused trailing slots stay null. The whole array is loaded under the
		// first filtered entity number.
		Object[] pkArray = new Object[historicActivityInstanceEntities.size()];
		int i = 0;
		for (HistoricActivityInstanceEntity hactinst : historicActivityInstanceEntities) {
			String businessKey = hactinst.getBusinessKey();
			String entityNumber = hactinst.getEntityNumber();
			if (filterEntityNumbers.contains(entityNumber)) {
				pkArray[i] = Long.valueOf(businessKey);
				i++;
			}
		}
		return BusinessDataServiceHelper.loadFromCache(pkArray, filterEntityNumbers.get(0));
	}

	/**
	 * 过滤出有单据读权限的列表
	 * 
	 * @param datas
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, String>> checkPermission(List<Map<String, String>> datas) {
		// Empty input returns an empty list without calling the permission service.
		List<Map<String, String>> retData = new ArrayList<>(datas.size());
		if (datas.isEmpty()) {
			return retData;
		}

		// 获取包含业务键的Map，和AppID的Map
		Map<String, List<Object>> billIdMap = new HashMap<>(datas.size());
		Map<String, String> appIdMap = new HashMap<>(datas.size());
		// Business keys are grouped per entity so permission is checked in one call per entity.
		// The app id is the one stored on the rows.
		for (Map<String, String> data : datas) {
			String entityNumber = data.get(ENTITYNUMBER);
			if (billIdMap.get(entityNumber) == null) {
				List<Object> ids = new ArrayList<>();
				ids.add(Long.valueOf(data.get(BUSINESSKEY)));
				billIdMap.put(entityNumber, ids);
			} else {
				billIdMap.get(entityNumber).add(Long.valueOf(data.get(BUSINESSKEY)));
			}
			String appId = data.get(APPID);
			appIdMap.put(entityNumber, appId);
		}

		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		long currUserId = RequestContext.get().getCurrUserId();
		Map<Object, Boolean> dataPermission = new HashMap<>(datas.size());
		for (Map.Entry<String, List<Object>> entry : billIdMap.entrySet()) {
			String entityNumber = entry.getKey();
			List<Object> ids = billIdMap.get(entityNumber);
			String appId = appIdMap.get(entityNumber);
			// Each per-entity result maps Long business key to whether the user may view the bill;
			// all results are merged into dataPermission.
			Map<Object, Boolean> ret = BizFlowGraphUtil.checkPermission(permissionService, currUserId, appId,
					entityNumber, ids);
			logger.debug(String.format("user: %s, appId: %s, entityNumber: %s, has view permission: %s", currUserId,
					appId, entityNumber, ret));
			dataPermission.putAll(ret);
		}

		// The original row order is kept; only rows whose key maps to true are returned.
		for (Map<String, String> data : datas) {
			Long businessKey = Long.valueOf(data.get(BUSINESSKEY));
			boolean permission = dataPermission.get(businessKey).booleanValue();
			if (permission) {
				retData.add(data);
			}
		}

		return retData;
	}

	@SuppressWarnings("rawtypes")
	private String getFloatLayerBillSummary(FlowElement flowElement) {
		String floatLayerBillSummary = null;
		if (flowElement instanceof UserTask) {
			floatLayerBillSummary = ((UserTask) flowElement).getFloatLayerBillSummary();
		} else if (flowElement instanceof CallActivity) {
			floatLayerBillSummary = ((CallActivity) flowElement).getFloatLayerBillSummary();
		}
		return floatLayerBillSummary;
	}

	/**
	 * 将数据写入表格
	 * 
	 * @param datas 根据节点单据摘要和流程实例ID查询出来的单据列表
	 */
	private void updateEntryGridData(List<Map<String, String>> datas) {
		// All rows are created first, then filled by index. The inner loop runs up to data.size(),
		// which also counts the bookkeeping entries, and stops at the first value control the form
		// lacks.
		this.getModel().batchCreateNewEntryRow(ENTRYENTITY, datas.size());
		for (int i = 0; i < datas.size(); i++) {
			Map<String, String> data = datas.get(i);
			for (int j = 0; j < data.size(); j++) {
				// 写入动态字段，遇到不存在的字段控件即停止
				if (this.getControl(VALUE + j) != null) {
					this.getModel().setValue(VALUE + j, data.get(VALUE + j), i);
				} else {
					break;
				}
			}
			// The activity instance id is stored on each row so a row click can identify the
			// instance.
			this.getModel().setValue(HISTORICACTIVITYINSTANCEID, data.get(HISTORICACTIVITYINSTANCEID), i);
		}
	}

	private void updateNodeNameByPocInstIdAndCellId(Long procInstId, String cellId) {
		// The model is read through WorkflowService, and the label shows the flow element's name
		// for cellId.
		WorkflowService wfService = kd.bos.workflow.service.impl.ServiceFactory.getService(WorkflowService.class);
		BpmnModel bpmnModel = wfService.getRepositoryService().getBpmnModel(null, procInstId);
		String nodeName = bpmnModel.getFlowElement(cellId).getName();
		Label nodeNameLabel = (Label) this.getView().getControl("nodename");
		nodeNameLabel.setText(nodeName);
	}

	@Override
	/**
	 * 单据分录监听
	 * 注意，只有父页面挂有 WorkflowViewBPMFlowchartPlugin 插件时才会更新父页面，并传递形参
	 */
	public void entryRowClick(RowClickEvent evt) {
		// The clicked row's stored activity instance id is read from the model before the
		// parameter checks.
		int index = evt.getRow();
		String historicActivityInstanceId = (String) this.getModel().getValue(HISTORICACTIVITYINSTANCEID, index);

		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		Object procInstIdStr = params.get(PROCINSTID);
		if (WfUtils.isJSONObject(procInstIdStr)) {
			return;
		}
		// Unlike the other handlers, the process instance id is passed on as a string.
		String procInstId = String.valueOf(procInstIdStr);

		// This handler uses the parent view directly. Only the first
		// WorkflowViewBPMFlowchartPlugin found is updated and its actions are sent; with none, the
		// click does nothing.
		IFormView view = this.getView().getParentView();
		logger.debug("WorkflowFloatLayerPlugin getEntityId:" + view.getEntityId());
		// 获取父页面的插件信息
		FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
		List<IFormPlugin> plugins = proxy.getPlugIns();
		logger.debug("plugins size:" + plugins.size());
		for (IFormPlugin plugin : plugins) {
			if (plugin instanceof WorkflowViewBPMFlowchartPlugin) {
				logger.debug("WorkflowFloatLayerPlugin iFormPlugin:" + plugin.getPluginName());
				((WorkflowViewBPMFlowchartPlugin) plugin).updateBillSummaryAndApprovalRecored(procInstId, historicActivityInstanceId);
				this.getView().sendFormAction(view);
				break;
			}
		}
	}

	private String getAppId(String entityNumber) {
		// The app id from this form's show parameter is passed with the entity number to
		// BizFlowGraphUtil.getAppId, which returns the app id used for permission calls.
		String appId = this.getView().getFormShowParameter().getAppId();
		return BizFlowGraphUtil.getAppId(entityNumber, appId);
	}
}
