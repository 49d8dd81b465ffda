/*
 * Handles a request to set the validation operation run when a rejected bill is resubmitted, again
 * only by guiding the user to a configuration page. execute pulls nodeId and nodeName from the
 * arguments and rejects an empty id, a missing BPMN model or a node that is not a UserTask. Each
 * of those cases returns a localized failure, and the process model is not changed. Otherwise
 * executeGuideMode fills a CardBuilder guide card with the reject-validation title, description
 * and button, sends it, and reports success so the model waits for the user.
 */
package kd.bos.workflow.aimodeling.function.impl;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.action.util.LLMFunctionSchemaUtils;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;
import kd.bos.workflow.aimodeling.function.AbstractFunction;
import kd.bos.workflow.aimodeling.function.ExecutionContext;
import kd.bos.workflow.aimodeling.function.FunctionResult;
import kd.bos.workflow.aimodeling.function.impl.participant.CardBuilder;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;

public class SetRejectValidationFunction extends AbstractFunction {
	
	private static final Log log = LogFactory.getLog(SetRejectValidationFunction.class);
	
	/**
	 * Feeds getParametersSchema; both fields are marked required there, while execute separately
	 * reads the raw JSON keys nodeId and nodeName.
	 */
	public static class Params {
		@FunctionParameter(required = true)
		@FunctionParameterDescription(value = FunctionEnum.SetRejectValidationFunction_nodeId)
		private String nodeId;
		
		@FunctionParameter(required = true)
		@FunctionParameterDescription(value = FunctionEnum.SetRejectValidationFunction_nodeName)
		private String nodeName;
	}
	
	@Override
	public String getName() {
		return "setRejectValidation";
	}
	
	/**
	 * The description limits the model to guide mode and allows parallel calls, since it concerns
	 * only billSetting.operationWhenReject.
	 */
	@Override
	public String getDescription() {
		return ResManager.loadKDString("设置节点驳回提交时的校验操作。当前仅支持引导模式：提示用户当前不支持 AI 直接设置驳回提交时校验操作，展示引导卡片让用户点击，点击后弹出校验操作配置页面进行设置。当用户说'设置驳回时校验'、'驳回提交校验操作'、'驳回时校验'等涉及驳回提交时校验操作的场景时调用此函数。【支持并行调用】本函数操作独立的 BPMN 属性（billSetting.operationWhenReject），可与修改节点其他维度配置的函数在同一轮并行调用。",
				"SetRejectValidationFunction_1", "bos-wf-formplugin",
				new Object[0]);
	}
	
	@Override
	public Map<String, Object> getParametersSchema() {
		return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
	}
	
	/**
	 * Always true; the success text tells the model the user must now click the card.
	 */
	@Override
	public boolean shouldInterrupt() {
		return true;
	}
	
	@Override
	public FunctionResult execute(String arguments, ExecutionContext context) {
		JsonNode args = parseArguments(arguments);
		
		// An empty default lets a missing nodeId fall into the check below instead of failing on a
		// null.
		String nodeId = getStringField(args, "nodeId", "");
		String nodeName = getStringField(args, "nodeName", "");
		
		if (nodeId.isEmpty()) {
			return FunctionResult.fail(
					ResManager.loadKDString("节点ID不能为空", "SetRejectValidationFunction_2", "bos-wf-formplugin",
							new Object[0]));
		}
		
		BpmnModel bpmnModel = context.getBpmnModel();
		if (bpmnModel == null) {
			return FunctionResult.fail(ResManager.loadKDString("无法获取流程模型", "SetRejectValidationFunction_3",
					"bos-wf-formplugin", new Object[0]));
		}
		
		FlowElement flowElement = bpmnModel.getFlowElement(nodeId);
		// The check covers both a lookup that finds nothing (null) and an element of another type.
		// Arguments are ordered nodeName then nodeId to match %1$s and %2$s.
		if (!(flowElement instanceof UserTask)) {
			return FunctionResult.fail(String.format(ResManager.loadKDString("节点'%1$s'(%2$s)不是人工任务节点，不支持设置驳回提交时校验操作", "SetRejectValidationFunction_4","bos-wf-formplugin",new Object[0]), nodeName, nodeId));
		}
		
		return executeGuideMode(nodeId, nodeName, context);
	}
	
	private FunctionResult executeGuideMode(String nodeId, String nodeName, ExecutionContext context) {
		// One localized name is reused as the card title, inside the description and as the button
		// label, so all three stay consistent.
		String configTypeName = ResManager.loadKDString("驳回提交时校验操作",
				"SetRejectValidationFunction_5", "bos-wf-formplugin", new Object[0]);
		
		Map<String, Object> card = CardBuilder.buildGuideCard(nodeId, nodeName, null);
		card.put("title", configTypeName);
		card.put("description", String.format(ResManager.loadKDString("当前暂不支持 AI 直接设置%s，请点击下方按钮手动设置",
						              "SetRejectValidationFunction_6","bos-wf-formplugin",new Object[0]),
				configTypeName));
		
		// The unchecked cast assumes the builder stores the actions as a list of maps. Only index
		// 0 gets the label and the event name setRejectValidation, and an empty or absent list is
		// skipped.
		List<Map<String, Object>> actions = (List<Map<String, Object>>) card.get("actions");
		if (actions != null && !actions.isEmpty()) {
			Map<String, Object> actionButton = actions.get(0);
			actionButton.put("label", configTypeName);
			actionButton.put("eventName", "setRejectValidation");
		}
		
		// Sending happens before the result is built, and the model learns of the card only from
		// the returned text.
		CardBuilder.sendCard(card, context.getRawSender());
		
		return FunctionResult.success(String.format(ResManager.loadKDString("已向用户展示%1$s引导卡片，等待用户操作。节点：%2$s",
						              "SetRejectValidationFunction_7","bos-wf-formplugin",new Object[0]),
				configTypeName, nodeName));
	}
	
	/**
	 * Returns the default only when the key is absent; a present key is always turned into text by
	 * asText.
	 */
	private String getStringField(JsonNode node, String field, String defaultValue) {
		return node.has(field) ? node.get(field).asText() : defaultValue;
	}
}
