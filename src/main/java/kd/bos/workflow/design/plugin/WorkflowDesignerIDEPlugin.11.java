package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.workflow.aimodeling.agent.BpmnAgent;
import kd.bos.workflow.aimodeling.function.impl.participant.ParticipantTypeStrategy;
import kd.bos.workflow.aimodeling.function.impl.participant.ParticipantTypeStrategyRegistry;
import kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.design.plugin.validate.IValidateResult;
import kd.bos.workflow.design.proctpl.plugin.ProcTemplatePluginUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.ParticipantConfigureHelper;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity;
import kd.bos.workflow.management.plugin.WfCustomReportRelationUtil;
import kd.bos.workflow.management.plugin.basedatafiltertools.FilterDimemsionParam;
import kd.bos.workflow.validation.ValidationError;

/**
 * Designer plugin for the AI modeling IDE. Dialog handlers record the target node in the page
 * cache so their close callbacks can apply results to it.
 */
public class WorkflowDesignerIDEPlugin extends AbstractWorkflowDesignerPlugin implements IValidateResult{

	/**
	 * 获取控件类型
	 */
	@Override
	protected String getType() {
		return "designer";
	}


	private String getPermissionAppId() {
		return ProcessInstancePluginUtil.getPermissionAppId(getView());
	}

	/**
	 * 显示执行监听器配置页面
	 */
	private void openExecutionListenerPage(String nodeId, String nodeName, String event) {
		// Only start and end events open the page. Any other event is ignored without feedback.
		if (!"start".equals(event) && !"end".equals(event)) {
			return;
		}
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(nodeId);
		if (!(element instanceof UserTask)) {
			return;
		}
		UserTask userTask = (UserTask) element;

		com.alibaba.fastjson.JSONObject properties = (com.alibaba.fastjson.JSONObject) JSON.toJSON(getGraphModel().getCellProperties(nodeId));
		if (properties == null) {
			return;
		}

		String entityId = (String) DesignerModelUtil.getProperty(properties, "entityId");
		String stencilType = userTask.getType();
		String modelType = "AbstractWorkflowModel";

		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("wf_taskplugin");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setShowTitle(true);
		parameter.setCustomParam("rowIndex", null);
		parameter.setCustomParam("value", null);
		parameter.setCustomParam("optionalActions", ProcTemplatePluginUtil.getOptionalOperationNumbers(properties));
		parameter.setCustomParam("stencil_type", stencilType);
		parameter.setCustomParam("model_type", modelType);
		parameter.setCustomParam("entityId", entityId);
		// Execution listeners pass start or end here. Task listeners pass run instead.
		parameter.setCustomParam("type", event); // start或end
		parameter.setCloseCallBack(new CloseCallBack(this, "aiSetExecutionListenerCallBack"));

		// 保存当前处理的节点信息
		getPageCache().put("aiExecutionListenerNodeId", nodeId);
		getPageCache().put("aiExecutionListenerNodeName", nodeName);
		getPageCache().put("aiExecutionListenerEvent", event);

		getView().showForm(parameter);
	}

	/**
	 * 显示任务监听器配置页面
	 */
	private void openTaskListenerPage(String nodeId, String nodeName) {
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(nodeId);
		if (!(element instanceof UserTask)) {
			return;
		}
		UserTask userTask = (UserTask) element;

		com.alibaba.fastjson.JSONObject properties = (com.alibaba.fastjson.JSONObject) JSON.toJSON(getGraphModel().getCellProperties(nodeId));
		if (properties == null) {
			return;
		}

		String entityId = (String) DesignerModelUtil.getProperty(properties, "entityId");
		String stencilType = userTask.getType();
		String modelType = "AbstractWorkflowModel";

		// 获取决策点或操作列表
		Object deciOperValue = DesignerModelUtil.getOperationOrDecision(stencilType, properties);

		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("wf_taskplugin");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setShowTitle(true);
		parameter.setCustomParam("rowIndex", null);
		parameter.setCustomParam("value", null);
		parameter.setCustomParam("optionalActions", ProcTemplatePluginUtil.getOptionalOperationNumbers(properties));
		parameter.setCustomParam("stencil_type", stencilType);
		parameter.setCustomParam("model_type", modelType);
		parameter.setCustomParam("entityId", entityId);
		parameter.setCustomParam("type", "run"); // 任务监听器使用run类型
		parameter.setCustomParam("decition_operation_value", deciOperValue);

		parameter.setCloseCallBack(new CloseCallBack(this, "aiSetTaskListenerCallBack"));

		// 保存当前处理的节点信息
		getPageCache().put("aiTaskListenerNodeId", nodeId);
		getPageCache().put("aiTaskListenerNodeName", nodeName);

		getView().showForm(parameter);
	}

	/**
	 * 显示流程记录格式化公式配置页面
	 */
	private void openFlowRecordFormatterPage(String nodeId, String nodeName) {
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(nodeId);
		if (!(element instanceof UserTask)) {
			return;
		}

		com.alibaba.fastjson.JSONObject properties = (com.alibaba.fastjson.JSONObject) JSON.toJSON(getGraphModel().getCellProperties(nodeId));
		if (properties == null) {
			return;
		}

		String entityId = properties.getString("entityId");
		String types;
		// Script interfaces are offered only when the node has an entityId. Otherwise only class
		// is offered.
		if (WfUtils.isNotEmpty(entityId)) {
			types = ExternalInterfaceUtil.getTypes(new String[]{"class", "script"});
		} else {
			types = ExternalInterfaceUtil.getTypes(new String[]{"class"});
		}

		String value = (String) DesignerModelUtil.getProperty(properties, "flowRecordFormatter");

		IFormView view = this.getView();
		// This sets the flag on this view's own show parameter before the external-interface
		// dialog opens.
		view.getFormShowParameter().setCustomParam("hideParameterConfig", Boolean.TRUE);
		DesignerPluginUtil.openExternalInterface(view, this, types, entityId, value, false,
				"aiSetFlowRecordFormatterCallBack", "formatFlowRecord");

		// 保存当前处理的节点信息
		getPageCache().put("aiFlowRecordFormatterNodeId", nodeId);
		getPageCache().put("aiFlowRecordFormatterNodeName", nodeName);
	}

	/**
	 * 显示审核点配置页面
	 */
	private void openAuditPointPage(String nodeId, String nodeName) {
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(nodeId);
		// Only audit tasks can open this page. The whole model JSON is passed so the dialog can
		// read it.
		if (!(element instanceof AuditTask)) {
			return;
		}

		String modelJson = getGraphModel().getBpmnModelJson();

		com.alibaba.fastjson.JSONObject properties = (com.alibaba.fastjson.JSONObject) JSON.toJSON(getGraphModel().getCellProperties(nodeId));
		// Missing properties are tolerated here, and entityNumber is then passed as null.
		String entityNumber = properties != null ? properties.getString("entityNumber") : null;

		Map<String, Object> params = new HashMap<>();
		params.put("modelJson", modelJson);
		params.put("itemId", nodeId);
		params.put("entityNumber", entityNumber);

		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("wf_auditpoint");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setShowTitle(true);
		parameter.setCustomParams(params);
		parameter.setCloseCallBack(new CloseCallBack(this, "aiSetAuditPointCallBack"));

		// 保存当前处理的节点信息
		getPageCache().put("aiAuditPointNodeId", nodeId);
		getPageCache().put("aiAuditPointNodeName", nodeName);

		getView().showForm(parameter);
	}

	/**
	 * 处理设置协办参与人
	 * 从事件数据中提取参与人信息，保存到模型后向chat端发送确认消息
	 * 
	 * @param eventData 事件数据
	 */
	private void handleConfirmSetAutoCoordinate(com.alibaba.fastjson.JSONObject eventData) {
		String nodeId = eventData.getString("nodeId");
		String nodeName = eventData.getString("nodeName");

		if (WfUtils.isEmpty(nodeId)) {
			return;
		}

		// 获取选组后的组织数据（用于role类型）
		com.alibaba.fastjson.JSONObject orgData = eventData.getJSONObject("orgData");
		// orgData only applies to items of type role. resolvedOrgData is used when orgData is
		// absent.
		if (orgData == null) {
			// 未提供时使用 resolvedOrgData
			orgData = eventData.getJSONObject("resolvedOrgData");
		}

		List<Map<String, Object>> allParticipantData = new ArrayList<>(10);

		// ===== 处理 resolvedItems =====
		JSONArray resolvedItems = eventData.getJSONArray("resolvedItems");
		if (resolvedItems != null) {
			for (int i = 0; i < resolvedItems.size(); i++) {
				com.alibaba.fastjson.JSONObject item = resolvedItems.getJSONObject(i);
				Map<String, Object> pData = buildParticipantDataFromItem(item);
				if (pData != null) {
					// 标记名称供消息展示
					pData.put("_name", item.getString("name"));

					// 如果是role类型且有orgData，补充businessOrgField
					if ("role".equals(item.getString("type")) && orgData != null) {
						// The flag true keeps keys in insertion order, so businessOrgField is
						// written with entityNumber, parseInfo, selectType and showName in that
						// order. The value is stored as a JSON string, not an object.
						com.alibaba.fastjson.JSONObject businessOrgFieldObj = new com.alibaba.fastjson.JSONObject(true);
						businessOrgFieldObj.put("entityNumber", "bos_org");
						businessOrgFieldObj.put("parseInfo", orgData.getString("parseInfo"));
						businessOrgFieldObj.put("selectType", orgData.getString("selectType"));
						businessOrgFieldObj.put("showName", orgData.getString("showName"));
						pData.put("businessOrgField", businessOrgFieldObj.toJSONString());
					}

					allParticipantData.add(pData);
				}
			}
		}

		// ===== 处理 selectedItems =====
		// 先提取选组选择结果，用于补充 pendingFollowUpItems
		JSONArray selectedItems = eventData.getJSONArray("selectedItems");
		JSONArray pendingFollowUpItems = eventData.getJSONArray("pendingFollowUpItems");
		Map<String, com.alibaba.fastjson.JSONObject> followUpSelections = extractFollowUpSelections(selectedItems);

		// 先通过 pendingFollowUpItems + followUpSelections 生成参与人数据
		ParticipantTypeStrategyRegistry registry = ParticipantTypeStrategyRegistry.getInstance();
		if (pendingFollowUpItems != null) {
			for (int i = 0; i < pendingFollowUpItems.size(); i++) {
				com.alibaba.fastjson.JSONObject pendingItem = pendingFollowUpItems.getJSONObject(i);
				String followUpType = pendingItem.getString("followUpType");
				if (WfUtils.isEmpty(followUpType)) {
					continue;
				}
				com.alibaba.fastjson.JSONObject followUpSelection = followUpSelections.get(followUpType);
				if (followUpSelection == null) {
					continue; // 选组未返回结果，跳过
				}
				ParticipantTypeStrategy strategy = registry.getStrategyByFollowUpType(followUpType);
				if (strategy != null) {
					Map<String, Object> pData = strategy.buildParticipantDataFromFollowUp(pendingItem, followUpSelection);
					if (pData != null) {
						pData.put("_name", pendingItem.getString("name"));
						allParticipantData.add(pData);
					}
				}
			}
		}

		// 再处理 selectedItems 中带 followUpType 的项，并从 selectedItems 中移除
		if (selectedItems != null) {
			List<com.alibaba.fastjson.JSONObject> itemsWithFollowUp = new ArrayList<>(10);
			// Walk backwards so that removing entry i leaves the indices still to visit unchanged.
			// Removed entries are skipped by the plain loop below, so each follow-up item is built
			// only once. itemsWithFollowUp ends up in reverse of the original order, so these
			// participants are added last-first.
			for (int i = selectedItems.size() - 1; i >= 0; i--) {
				com.alibaba.fastjson.JSONObject item = selectedItems.getJSONObject(i);
				if (WfUtils.isNotEmpty(item.getString("followUpType"))) {
					itemsWithFollowUp.add(item);
					selectedItems.remove(i);
				}
			}

			for (com.alibaba.fastjson.JSONObject item : itemsWithFollowUp) {
				String followUpType = item.getString("followUpType");
				ParticipantTypeStrategy strategy = registry.getStrategyByFollowUpType(followUpType);
				if (strategy == null) {
					continue;
				}
				com.alibaba.fastjson.JSONObject followUpSelection = followUpSelections.get(followUpType);
				if (followUpSelection == null) {
					// Unlike pendingFollowUpItems, which are skipped when no selection came back,
					// a selected item with a follow-up type falls back to its own data as the
					// selection.
					followUpSelection = item; // 选组未返回结果，使用原始数据
				}
				Map<String, Object> pData = strategy.buildParticipantDataFromFollowUp(item, followUpSelection);
				if (pData != null) {
					pData.put("_name", item.getString("name"));
					allParticipantData.add(pData);
				}
			}
		}

		if (selectedItems != null) {
			for (int i = 0; i < selectedItems.size(); i++) {
				com.alibaba.fastjson.JSONObject item = selectedItems.getJSONObject(i);
				Map<String, Object> pData = buildParticipantDataFromItem(item);
				if (pData != null) {
					pData.put("_name", item.getString("name"));
					if ("role".equals(item.getString("type")) && orgData != null) {
						com.alibaba.fastjson.JSONObject businessOrgFieldObj = new com.alibaba.fastjson.JSONObject(true);
						businessOrgFieldObj.put("entityNumber", "bos_org");
						businessOrgFieldObj.put("parseInfo", orgData.getString("parseInfo"));
						businessOrgFieldObj.put("selectType", orgData.getString("selectType"));
						businessOrgFieldObj.put("showName", orgData.getString("showName"));
						pData.put("businessOrgField", businessOrgFieldObj.toJSONString());
					}
					allParticipantData.add(pData);
				}
			}
		}

		// Return before the model is touched. If nothing could be built, the node keeps its
		// current participants and no message is sent.
		if (allParticipantData.isEmpty()) {
			return;
		}

		// ===== 保存到模型 =====
		String modelJson = getGraphModel().getBpmnModelJson();

		// 先清除该节点已有的所有协办参与人
		modelJson = ParticipantConfigureHelper.clearAutoCoordinateParticipantsInModelJson(modelJson, nodeId);

		// 逐个保存参与人，生成结构化描述
		StringBuilder nameDesc = new StringBuilder();
		for (Map<String, Object> participantData : allParticipantData) {
			// Each participant gets the current time in milliseconds as its id just before it is
			// saved.
			participantData.put("id", System.currentTimeMillis());
			modelJson = ParticipantConfigureHelper.saveAutoCoordinateParticipantToModelJson(
					modelJson, nodeId, participantData, "operation_add", -1);

			// 从 participantData 中获取描述
			if (nameDesc.length() > 0) {
				nameDesc.append("、");
			}
			// The display name is _name, then value, then an empty string. It is followed by the
			// localized type label, and entries are joined by "、". Example: "A(x)、B(y)".
			String displayName = String.valueOf(participantData.getOrDefault("_name",
					participantData.getOrDefault("value", "")));
			String type = String.valueOf(participantData.getOrDefault("type", ""));
			nameDesc.append(displayName).append("(").append(getParticipantTypeLabel(type)).append(")");
		}

		// Rebuild the graph model, cache the JSON and mark the page changed, all from the same
		// final JSON that holds every saved participant.
		initGraphModel(modelJson);
		cacheModelJson(modelJson);
		setDataChanged();

		// 发送确认消息
		String message = String.format(ResManager.loadKDString("已成功设置%1$s节点的协办参与人为：%2$s",
				"WorkflowDesignerIDEPlugin_61", "bos-wf-formplugin", new Object[0]),
				WfUtils.isNotEmpty(nodeName) ? nodeName : nodeId, nameDesc.toString());
		sendChatResponse(message);
	}



	/**
	 * 打开组织过滤维度选择窗口
	 */
	private void openOrgFilterDimensions(com.alibaba.fastjson.JSONObject eventData) {
		String nodeId = eventData.getString("nodeId");
		String nodeName = eventData.getString("nodeName");
		String roleId = eventData.getString("roleId");
		String roleNumber = eventData.getString("roleNumber");
		String roleName = eventData.getString("roleName");
		// The filter is built against the bill of the main process.
		String entraBill = getGraphModel().getBpmnModel().getMainProcess().getEntraBill();
		String modelJson = getGraphModel().getBpmnModelJson();

		FilterDimemsionParam params = new FilterDimemsionParam();
		params.setFilterDimension("bos_org");
		params.setEntityNumber(entraBill);
		params.setModelJson(modelJson);
		params.setControlName(ResManager.loadKDString("参照组织", "WorkflowDesignerIDEPlugin_66",
				"bos-wf-formplugin", new Object[0]));

		// 缓存节点信息和角色信息
		getPageCache().put("aiOrgFilter_nodeId", nodeId);
		getPageCache().put("aiOrgFilter_nodeName", nodeName);
		getPageCache().put("aiOrgFilter_roleId", roleId);
		getPageCache().put("aiOrgFilter_roleNumber", roleNumber);
		getPageCache().put("aiOrgFilter_roleName", roleName);

		WfCustomReportRelationUtil.openWindow(this, params, "aiOrgFilterCallBack");
	}

	/**
	 * 处理组织过滤回调
	 */
	private void handleAiOrgFilterCallBack(ClosedCallBackEvent evt) {
		Object returnData = evt.getReturnData();
		// Only a non-empty string is accepted. Anything else ends the callback and leaves the
		// cached node and role entries in place.
		if (!WfUtils.isNotEmptyString(returnData)) {
			return;
		}

		FilterDimemsionParam.SelectInfo selectInfo = (FilterDimemsionParam.SelectInfo)
				SerializationUtils.fromJsonString(returnData.toString(),
						FilterDimemsionParam.SelectInfo.class);
		if (selectInfo == null) {
			return;
		}

		// 获取缓存的节点信息
		String nodeId = getPageCache().get("aiOrgFilter_nodeId");
		if (WfUtils.isEmpty(nodeId)) {
			return;
		}

		// 构建组织数据
		Map<String, Object> orgData = new HashMap<>();
		orgData.put("selectType", selectInfo.getSelectType());
		orgData.put("parseInfo", selectInfo.getParseInfo());
		orgData.put("showName", selectInfo.getShowName());

		// 通过 wfdesign_chat 控件将组织数据传递给前端
		CustomControl chatControl = getView().getControl("wfdesign_chat");
		// Without the chat control nothing reaches the front end, but the cached entries are still
		// cleared below.
		if (chatControl != null) {
			Map<String, Object> responseData = new HashMap<>();
			responseData.put("type", "orgFilterResult");
			responseData.put("orgData", orgData);
			responseData.put("nodeId", nodeId);
			chatControl.setData(responseData);
		}

		// 清除临时数据
		getPageCache().remove("aiOrgFilter_nodeId");
		getPageCache().remove("aiOrgFilter_nodeName");
		getPageCache().remove("aiOrgFilter_roleId");
		getPageCache().remove("aiOrgFilter_roleNumber");
		getPageCache().remove("aiOrgFilter_roleName");
	}

	/**
	 * AI建模保存，不显示提示，保存失败或异常时返回false
	 */
	public boolean aiSave() {
		try {
			// false suppresses the save prompt. A null result or any exception is reported only as
			// false.
			DesignerEntity result = save(false);
			return result != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * AI建模完成后刷新模型，并缓存修改前的模型
	 */
	public void afterModeing(BpmnModel bpmnModel) {
		String modifiedModelJson = GraphCodecUtils.convertBpmnModelToJSON(bpmnModel);
		// Read before the new model is cached, so model_json_last holds the model as it stood
		// before this step. A blank value leaves any earlier snapshot in place.
		String oldModelJson = getPageCache().get("model_json");
		if (StringUtils.isNotBlank(oldModelJson)) {
			getPageCache().put("model_json_last", oldModelJson);
		}
		initGraphModel(modifiedModelJson);
		cacheModelJson(modifiedModelJson);
		setDataChanged();
	}

	/**
	 * 使用AI建模结果重新打开设计器控件
	 */
	public void aiModingUpdateControl(BpmnModel bpmnModel) {
		// The designer control is reopened from XML built from the given model.
		String graphXml = GraphCodecUtils.convertBpmnModelToXML(bpmnModel);
		Map<String, Object> openData = new HashMap<>();
		openData.put("graph_xml", graphXml);
		getDesigner().open(modelType, openData);
	}

	@Override
	public void handleCustomEvent(String type, Map<String, Object> param) {
		// Only downloadFlowChart is handled. Other event types are ignored.
		if ("downloadFlowChart".equals(type)) {
			exportImage();
		}
	}

	/**
	 * 页面释放时清除AI会话
	 */
	@Override
	public void pageRelease(EventObject e) {
		super.pageRelease(e);
		BpmnAgent agent = BpmnAgent.getInstance();
		// The AI session is keyed by page id and cleared after the base class has released the
		// page.
		agent.clearSession(getView().getPageId());
	}

	/**
	 * 发送AI模式执行结果通知
	 * @param success 是否成功
	 * @param message 执行结果消息
	 * @param addedNodeIds AI模式新增的节点ID列表
	 * @param removedNodeIds AI模式删除的节点ID列表
	 */
	private void notifyAIModelingResult(boolean success, String message, List<String> addedNodeIds, List<String> removedNodeIds) {
		Map<String, Object> resultData = new HashMap<>();
		resultData.put("success", success);
		resultData.put("message", message);
		// Null node lists are left out of the payload rather than sent as null.
		if (addedNodeIds != null) {
			resultData.put("addedNodeIds", addedNodeIds);
		}
		if (removedNodeIds != null) {
			resultData.put("removedNodeIds", removedNodeIds);
		}

		// 发送AI回复结果通知事件到前端
		getDesigner().notify("aiModelingResult", resultData, getView());
	}

	/**
	 * 默认隐藏节点配置菜单
	 */
	@Override
	public void hideNodeMenu(Map<String, Object> params) {
		// Hides the node menu panel together with both vector toggles.
		getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap1", "hiddenvector", "showvector"});
	}

	/**
	 * 模型校验
	 */
	@Override
	public void validate(Map<String, Object> params) {
		try {
			BpmnModel bpmnModel = this.getGraphModel().getBpmnModel();
			List<ValidationError> validationErrorList = this.getRepositoryService().validateProcesses(bpmnModel, null);
			if (validationErrorList == null) {
				validationErrorList = Collections.emptyList();
			}
			// Flag S means no errors and F means at least one. The client receives the flag
			// together with the error list.
			String validateFlag = validationErrorList.isEmpty() ? "S" : "F";

			IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
			proxy.invokeControlMethod(this.getDesigner().getKey(), "validate", new Object[]{validationErrorList, validateFlag});
			// Only the string "true" counts. The menu switches to showing validation output only
			// when there are errors.
			if (params != null && "true".equals(params.get("hideMenu")) && validationErrorList != null && !validationErrorList.isEmpty()) {
				//只显示校验信息
				getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap1", "hiddenvector"});
				getView().setVisible(Boolean.TRUE, new String[]{"showvector"});
			}

		} catch (Exception e) {
			logger.error("模型校验异常:", e);
		}
	}

	/**
	 * 关闭视图之前通知设计器并清理缓存
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		Map<String, Object> param = new HashMap<>();
		param.put("pageId", this.getView().getPageId());
		// The designer is told about the close, with the page id, before the base class handles
		// the close. lasttime is removed afterwards.
		this.getDesigner().notify("close", param, this.getView());
		super.beforeClosed(e);
		this.getPageCache().remove("lasttime");
	}

}
