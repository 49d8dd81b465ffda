package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.validate.IValidateResult;
import kd.bos.workflow.engine.WfUtils;

/**
 * 流程设计器插件（AI 对话交互协议）
 */
public class WorkflowDesignerIDEPlugin extends AbstractWorkflowDesignerPlugin implements IValidateResult {

	/**
	 * A handler for a page-closed callback started by the AI. By default it asks for a chat
	 * response and gives no success message.
	 */
	private interface AiCallbackHandler {
		String getActionId();
		void handle(ClosedCallBackEvent evt);
		/**
		 * Returning false means the handler produces no chat reply.
		 */
		default boolean shouldSendChatResponse() {
			return true;
		}
		default String getSuccessMessage() {
			return null;
		}
	}

	/**
	 * Keyed by callback action id, and filled once by initAiRegistries. Insertion order is kept.
	 */
	private final Map<String, AiCallbackHandler> aiCallbackRegistry = new LinkedHashMap<>();
	/**
	 * Keyed by the command name. Each opener reads its target from the JSON params.
	 */
	private final Map<String, AiPageOpener> aiPageOpenerRegistry = new LinkedHashMap<>();

	/**
	 * Hands the result to the outer plugin's own handling. It sends no chat response and has no
	 * success message.
	 */
	private class DecisionOptionsCallbackHandler implements AiCallbackHandler {
		@Override
		public String getActionId() {
			return "aiSetDecisionOptionsCallBack";
		}
		@Override
		public boolean shouldSendChatResponse() {
			return false;
		}
		@Override
		public String getSuccessMessage() {
			return null;
		}
		@Override
		public void handle(ClosedCallBackEvent evt) {
			WorkflowDesignerIDEPlugin.this.handleAiSetDecisionOptionsCallBack(evt);
		}
	}

	/**
	 * Hands the result to the outer plugin's own handling. It sends no chat response and has no
	 * success message.
	 */
	private class OrgFilterCallbackHandler implements AiCallbackHandler {
		@Override
		public String getActionId() {
			return "aiOrgFilterCallBack";
		}
		@Override
		public boolean shouldSendChatResponse() {
			return false;
		}
		@Override
		public String getSuccessMessage() {
			return null;
		}
		@Override
		public void handle(ClosedCallBackEvent evt) {
			WorkflowDesignerIDEPlugin.this.handleAiOrgFilterCallBack(evt);
		}
	}

	@FunctionalInterface
	private interface AiPageOpener {
		void open(JSONObject params);
	}

    /*
     * 注册 AI 回调处理器与页面打开指令（仅首次调用时注册）
     */
	private void initAiRegistries() {
		// Only the callback registry is checked. Both registries are filled in this one call, so a
		// non-empty callback map means the page openers are already registered too.
		if (!aiCallbackRegistry.isEmpty()) {
			return;
		}
		// 参与者设置
		aiCallbackRegistry.put("aiSetParticipantCallBack", new ParticipantCallbackHandler());
		aiCallbackRegistry.put("aiSetCirculateParticipantCallBack", new CirculateParticipantCallbackHandler());
		aiCallbackRegistry.put("aiSetAutoCoordinateParticipantCallBack", new AutoCoordinateParticipantCallbackHandler());
		// 审批事项完成方式
		aiCallbackRegistry.put("aiSetDecisionOptionsCallBack", new DecisionOptionsCallbackHandler());
		// 组织控制
		aiCallbackRegistry.put("aiOrgFilterCallBack", new OrgFilterCallbackHandler());
		// 设置任务主题：回调返回 {taskSubject:""}
		aiCallbackRegistry.put("aiSetTaskSubjectCallBack", new GenericPropertyCallbackHandler(
				"aiTaskSubjectNodeId", "aiTaskSubjectNodeName", "subject",
				ResManager.loadKDString("已成功设置%1$s节点的任务主题", "WorkflowDesignerIDEPlugin_43",
						"bos-wf-formplugin")) {
			@Override
			protected Object extractPropertyValue(ClosedCallBackEvent evt) {
				Object returnData = evt.getReturnData();
				// A non-Map result yields null, so nothing is updated. Only the "taskSubject"
				// entry is used.
				if (!(returnData instanceof Map)) {
					return null;
				}
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) returnData;
				return data.get("taskSubject");
			}
		});
		// 页面参数：回调返回 List
		aiCallbackRegistry.put("aiSetPageParameterCallBack", new GenericPropertyCallbackHandler(
				"aiPageParameterNodeId", "aiPageParameterNodeName", "pageparameter",
				ResManager.loadKDString("已成功设置%1$s节点的页面参数", "WorkflowDesignerIDEPlugin_44",
						"bos-wf-formplugin")) {
			@Override
			protected Object extractPropertyValue(ClosedCallBackEvent evt) {
				return evt.getReturnData();
			}
			@Override
			protected boolean validateReturnData(Object returnData) {
				// Only a List is accepted, and it is stored as-is. An empty List is still written.
				return returnData instanceof List;
			}
		});
		// 单据查看修改权限
		aiCallbackRegistry.put("aiSetPcBillAttrConfigCallBack", new BillAttrConfigCallbackHandler(
				"aiPcBillAttrConfigNodeId", "aiPcBillAttrConfigNodeName",
				"pageAttrConfigModel", "pageAttrConfig",
				ResManager.loadKDString("已成功设置%1$s节点的PC端单据修改权限", "WorkflowDesignerIDEPlugin_45",
						"bos-wf-formplugin")));
		aiCallbackRegistry.put("aiSetMobileBillAttrConfigCallBack", new BillAttrConfigCallbackHandler(
				"aiMobileBillAttrConfigNodeId", "aiMobileBillAttrConfigNodeName",
				"mobilePageAttrConfigModel", "mobilePageAttrConfig",
				ResManager.loadKDString("已成功设置%1$s节点的移动端单据修改权限", "WorkflowDesignerIDEPlugin_46",
						"bos-wf-formplugin")));
		// 同意提交时校验（String）
		aiCallbackRegistry.put("aiSetSubmitValidationCallBack", new StringPropertyCallbackHandler(
				"aiSubmitValidationNodeId", "aiSubmitValidationNodeName",
				"operationWhenSubmit",
				ResManager.loadKDString("已成功设置%1$s节点的同意提交时校验操作", "WorkflowDesignerIDEPlugin_47",
						"bos-wf-formplugin")));
		aiCallbackRegistry.put("aiSetRejectValidationCallBack", new StringPropertyCallbackHandler(
				"aiRejectValidationNodeId", "aiRejectValidationNodeName",
				"operationWhenReject",
				ResManager.loadKDString("已成功设置%1$s节点的驳回提交时校验操作", "WorkflowDesignerIDEPlugin_48",
						"bos-wf-formplugin")));
		// 关键字段：回调直接返回 Map
		aiCallbackRegistry.put("aiSetSensitiveFieldCallBack", new MapPropertyCallbackHandler(
				"aiSensitiveFieldNodeId", "aiSensitiveFieldNodeName",
				"sensitiveField",
				ResManager.loadKDString("已成功设置%1$s节点的关键字段", "WorkflowDesignerIDEPlugin_49",
						"bos-wf-formplugin")));
		// 显示信息
		aiCallbackRegistry.put("aiSetDisplayInfoCallBack", new DisplayInfoCallbackHandler());
		// 跳过条件
		aiCallbackRegistry.put("aiSetSkipConditionCallBack", new ConditionalPropertyCallbackHandler(
				"aiSkipConditionNodeId", "aiSkipConditionNodeName",
				"skipCondition",
				ResManager.loadKDString("已成功设置%1$s节点的跳过条件", "WorkflowDesignerIDEPlugin_51",
						"bos-wf-formplugin")));
		// 自动审批条件
		aiCallbackRegistry.put("aiSetAutoAuditConditionCallBack", new ConditionalPropertyCallbackHandler(
				"aiAutoAuditConditionNodeId", "aiAutoAuditConditionNodeName",
				"autoAudit.autoAuditCondition",
				ResManager.loadKDString("已成功设置%1$s节点的自动审批条件", "WorkflowDesignerIDEPlugin_52",
						"bos-wf-formplugin")));
		// 批量同意条件
		aiCallbackRegistry.put("aiSetBatchApproveConditionCallBack", new ConditionalPropertyCallbackHandler(
				"aiBatchApproveConditionNodeId", "aiBatchApproveConditionNodeName",
				"batchApproveCond",
				ResManager.loadKDString("已成功设置%1$s节点的批量同意条件", "WorkflowDesignerIDEPlugin_53",
						"bos-wf-formplugin")));
		// 批量驳回条件
		aiCallbackRegistry.put("aiSetBatchRejectConditionCallBack", new ConditionalPropertyCallbackHandler(
				"aiBatchRejectConditionNodeId", "aiBatchRejectConditionNodeName",
				"batchRejectCond",
				ResManager.loadKDString("已成功设置%1$s节点的批量驳回条件", "WorkflowDesignerIDEPlugin_54",
						"bos-wf-formplugin")));
		aiCallbackRegistry.put("aiSetMessageReceiverCallBack", new MessageReceiverCallbackHandler());
		aiCallbackRegistry.put("aiSetExecutionListenerCallBack", new ExecutionListenerCallbackHandler());
		aiCallbackRegistry.put("aiSetTaskListenerCallBack", new TaskListenerCallbackHandler());
		aiCallbackRegistry.put("aiSetFlowRecordFormatterCallBack", new FlowRecordFormatterCallbackHandler());
		aiCallbackRegistry.put("aiSetAuditPointCallBack", new AuditPointCallbackHandler());
		aiCallbackRegistry.put("aiSetSequenceConditionCallBack", new SequenceConditionCallbackHandler());
		// 打开指定设置界面的指令分发
		aiPageOpenerRegistry.put("setParticipant", e -> openParticipantPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setCirculate", e -> openCirculatePage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setAutoCoordinate", e -> openAutoCoordinatePage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("openDecisionOptions", e -> openDecisionOptionsPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setTaskSubject", e -> openTaskSubjectPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setPageParameter", e -> openPageParameterPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setPcBillAttrConfig", e -> openPcBillAttrConfigPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setMobileBillAttrConfig", e -> openMobileBillAttrConfigPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setSubmitValidation", e -> openSubmitValidationPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setRejectValidation", e -> openRejectValidationPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setSensitiveField", e -> openSensitiveFieldPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setDisplayInfo", e -> openDisplayInfoPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setSkipCondition", e -> openSkipConditionPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setAutoAuditCondition", e -> openAutoAuditConditionPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setBatchApproveCondition", e -> openBatchApproveConditionPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setBatchRejectCondition", e -> openBatchRejectConditionPage(e.getString("nodeId"), e.getString("nodeName")));
		// This opener also passes the "event" parameter along with the node.
		aiPageOpenerRegistry.put("setExecutionListener", e -> openExecutionListenerPage(
				e.getString("nodeId"), e.getString("nodeName"), e.getString("event")));
		aiPageOpenerRegistry.put("setTaskListener", e -> openTaskListenerPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setFlowRecordFormatter", e -> openFlowRecordFormatterPage(e.getString("nodeId"), e.getString("nodeName")));
		aiPageOpenerRegistry.put("setAuditPoint", e -> openAuditPointPage(e.getString("nodeId"), e.getString("nodeName")));
		// This opener works on a sequence flow, so it reads flowId and flowName instead of nodeId
		// and nodeName.
		aiPageOpenerRegistry.put("setSequenceCondition", e -> openSequenceConditionPage(e.getString("flowId"), e.getString("flowName")));
	}
 
    /**
     * 执行图形模型更新操作（AI配置专用）
     * 
     * 统一处理AI节点属性配置的通用逻辑：
     * 1. 获取图形模型
     * 2. 验证节点是否存在
     * 3. 执行业务更新操作
     * 4. 应用模型到流程引擎
     * 5. 缓存模型json
     * 6. 标记数据已修改
     * 7. 触发控件更新事件
     * 8. 清理缓存
     * 
     * @param nodeId AI传递的节点ID
     * @param nodeIdCacheKey 节点ID缓存键
     * @param nodeNameCacheKey 节点名称缓存键
     * @param updateAction 业务更新操作（回调函数）
     */
	private void executeGraphModelUpdate(String nodeId,
			String nodeIdCacheKey, String nodeNameCacheKey,
			Consumer<GraphModel> updateAction) {
		// 1. 获取图形模型
		GraphModel graphModel = getGraphModel();
		// A node id that no longer exists in the graph only clears the cache. The model is not
		// changed and the data is not marked as changed.
		GraphCell cell = graphModel.getGraphCell(nodeId);
		
		// 2. 验证节点是否存在
		if (cell == null) {
			cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
			return;
		}
		
		// 3. 执行业务更新操作
		updateAction.accept(graphModel);
		
		// 4. 应用模型到流程引擎
		String updatedModelJson = graphModel.getBpmnModelJson();
	        // The model is rebuilt from its own updated JSON before that JSON is cached, so the
	        // cached JSON and the live model match.
	        initGraphModel(updatedModelJson);
		// 5. 缓存模型json
	        cacheModelJson(updatedModelJson);
		// 6. 标记数据已修改   
        setDataChanged();
		// 7. 更新控件内容
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		// This uses a freshly fetched model rather than the local graphModel, because
		// initGraphModel was just called with the updated JSON.
		aiModingUpdateControl(bpmnModel);
		// 8. 清理缓存
		cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
	}
	
    /**
     * 清理页面缓存（批量删除）
     * 
     * 在AI回调处理完成后，清理所有使用过的缓存键，防止缓存泄漏和脏数据。
     * 在各种失败退出场景和成功处理完成后都需要调用。
     * 
     * @param keys 需要清理的缓存键列表
     */
	private void cleanupPageCache(String... keys) {
		// Null keys are skipped, so callers may pass an unused key slot.
		for (String key : keys) {
			if (key != null) {
				getPageCache().remove(key);
			}
		}
	}
 
    // ==================== AI属性设置回调处理器 ====================
	
    /** 通用属性回调处理器：桥接到 GraphModel.setProperty */
	private abstract class GenericPropertyCallbackHandler implements AiCallbackHandler {
		/**
		 * These are page-cache keys. Both are removed on every exit from handle, whether it
		 * succeeds or not.
		 */
		protected final String nodeIdCacheKey;
		protected final String nodeNameCacheKey;
		/**
		 * May be a dotted path, such as "autoAudit.autoAuditCondition", and is passed to
		 * setProperty unchanged.
		 */
		protected final String propertyName;
		protected final String successMessage;

		// 节点名，用于在 getSuccessMessage 中填入提示文本
		protected String resolvedNodeName;

		GenericPropertyCallbackHandler(String nodeIdCacheKey,
				String nodeNameCacheKey,
				String propertyName,
				String successMessage) {
			this.nodeIdCacheKey = nodeIdCacheKey;
			this.nodeNameCacheKey = nodeNameCacheKey;
			this.propertyName = propertyName;
			this.successMessage = successMessage;
		}

		@Override
		public String getActionId() {
			return null;
		}
		
		@Override
		public String getSuccessMessage() {
			// With a node name, e.g. "审批1", the template "已成功设置%1$s节点的任务主题" becomes
			// "已成功设置审批1节点的任务主题". Without one, the template is returned unformatted, with %1$s
			// still in it.
			if (WfUtils.isNotEmpty(resolvedNodeName)) {
				return String.format(successMessage, resolvedNodeName);
			}
			return successMessage;
		}

		/**
		 * The default accepts anything, including null. The null case is then left to the value
		 * check.
		 */
		protected boolean validateReturnData(Object returnData) {
			return true;
		}

		protected abstract Object extractPropertyValue(ClosedCallBackEvent evt);

		@Override
		public void handle(ClosedCallBackEvent e) {
			Object returnData = e.getReturnData();
			// The order is: check the shape, extract the value, then read the node id. Every early
			// exit clears both cache keys, so a stale node id cannot be reused by a later
			// callback.
			if (!validateReturnData(returnData)) {
				cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
				return;
			}

			Object propertyValue = extractPropertyValue(e);
			// A null value means nothing was chosen, so the model is left unchanged. An empty
			// string is not null and is still written.
			if (propertyValue == null) {
				cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
				return;
			}

			// The node id is read from the page cache, not from the callback data.
			String nodeId = (String) getPageCache().get(nodeIdCacheKey);
			if (WfUtils.isEmpty(nodeId)) {
				cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
				return;
			}
			resolvedNodeName = getPageCache().get(nodeNameCacheKey);

			executeGraphModelUpdate(nodeId, nodeIdCacheKey, nodeNameCacheKey, graphModel -> {
				// Never null here, because executeGraphModelUpdate checks the same getGraphCell
				// before running the action.
				GraphCell cell = graphModel.getGraphCell(nodeId);
				String stencilType = cell.getStencil().getId();
				graphModel.setProperty(nodeId, stencilType, propertyName, propertyValue);
			});
		}
	}

	/**
	 * Writes the selected "id" into the new property and clears the old property on the same node.
	 */
	private class BillAttrConfigCallbackHandler extends GenericPropertyCallbackHandler {
		private final String oldPropertyName;

		BillAttrConfigCallbackHandler(String nodeIdCacheKey, String nodeNameCacheKey,
				String propertyName, String oldPropertyName, String successMessage) {
			super(nodeIdCacheKey, nodeNameCacheKey, propertyName, successMessage);
			this.oldPropertyName = oldPropertyName;
		}

		@Override
		protected boolean validateReturnData(Object returnData) {
			return returnData instanceof Map;
		}

		@Override
		protected Object extractPropertyValue(ClosedCallBackEvent e) {
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>) e.getReturnData();
			return data != null ? data.get("id") : null;
		}

		@Override
		public void handle(ClosedCallBackEvent e) {
			Object returnData = e.getReturnData();
			// The return data must be a Map. Anything else, including null, only clears the cache.
			if (!(returnData instanceof Map)) {
				cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
				return;
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>) returnData;
			// Unlike the base handler, there is no null check. A Map without "id" writes null into
			// the new property.
			Object propertyValue = data.get("id");

			String nodeId = (String) getPageCache().get(nodeIdCacheKey);
			if (WfUtils.isEmpty(nodeId)) {
				cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
				return;
			}
			resolvedNodeName = getPageCache().get(nodeNameCacheKey);

			executeGraphModelUpdate(nodeId, nodeIdCacheKey, nodeNameCacheKey, graphModel -> {
				GraphCell cell = graphModel.getGraphCell(nodeId);
				String stencilType = cell.getStencil().getId();
				graphModel.setProperty(nodeId, stencilType, propertyName, propertyValue);
				// The old property is always cleared, so after an update only the new property
				// carries the configuration.
				graphModel.setProperty(nodeId, stencilType, oldPropertyName, null);
			});
		}
	}

	private class StringPropertyCallbackHandler extends GenericPropertyCallbackHandler {
		StringPropertyCallbackHandler(String nodeIdCacheKey, String nodeNameCacheKey,
				String propertyName, String successMessage) {
			super(nodeIdCacheKey, nodeNameCacheKey, propertyName, successMessage);
		}

		@Override
		protected Object extractPropertyValue(ClosedCallBackEvent e) {
			Object returnData = e.getReturnData();
			// Any non-null return data is stored as its toString() form, so a non-String result is
			// written as its text.
			return returnData != null ? returnData.toString() : null;
		}
	}

	private class MapPropertyCallbackHandler extends GenericPropertyCallbackHandler {
		MapPropertyCallbackHandler(String nodeIdCacheKey, String nodeNameCacheKey,
				String propertyName, String successMessage) {
			super(nodeIdCacheKey, nodeNameCacheKey, propertyName, successMessage);
		}

		@Override
		protected boolean validateReturnData(Object returnData) {
			// Null or non-Map return data is rejected before extraction. The whole Map is then
			// stored as the property value.
			return returnData instanceof Map;
		}

		@Override
		protected Object extractPropertyValue(ClosedCallBackEvent e) {
			return e.getReturnData();
		}
	}
}
