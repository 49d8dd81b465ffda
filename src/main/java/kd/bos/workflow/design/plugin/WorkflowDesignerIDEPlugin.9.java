package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BillSubjectModel;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.design.plugin.validate.IValidateResult;
import kd.bos.workflow.design.proctpl.plugin.ProcTemplatePluginUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.BillPagePluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;

/**
 * Opens the node configuration pages used by the AI settings. Each opener checks the node type and
 * any required property first. If a check fails, it returns without showing anything or touching
 * the page cache.
 */
public class WorkflowDesignerIDEPlugin extends AbstractWorkflowDesignerPlugin implements IValidateResult {
	
	// ==================== AI 设置打开方法 ====================
	
	/**
	 * 打开任务主题配置页面
	 */
	private void openTaskSubjectPage(String curNodeId, String nodeName) {
		
		BpmnModel bpmnModel = getGraphModel().getBpmnModel(); 
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		// getFlowElement gives no UserTask for an unknown id, so that case also ends here.
		if(!(element instanceof UserTask)) {  // 只有用户任务才能配置任务主题
			return;
		}
		
		UserTask userTask = (UserTask) element;
		
		// 获取流程模型和属性
		String processProps = getGraphModel().getBpmnModelJson();
		JSONObject properties = (JSONObject)JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		// Properties of the cell with id "node_1" are passed separately as processProps, alongside
		// this node's own properties.
		JSONObject processElementPro = (JSONObject)JSON.toJSON(getGraphModel().getCellProperties("node_1"));
		
		// 获取 stencilType
		String stencilType = userTask.getType();
		
		// modelType 使用默认值
		String modelType = "AbstractWorkflowModel";
		
		// 获取已配置的 subject，转换为 JSON 数组
		Object customParams = "";
		List<BillSubjectModel> subjects = userTask.getSubject();
		if(subjects != null && !subjects.isEmpty()) {
			JSONArray tasksubject = new JSONArray();
			for(BillSubjectModel sub : subjects) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("id", sub.getId());
				jsonObj.put("timing", sub.getTiming());
				jsonObj.put("type", sub.getType());
				jsonObj.put("customSubject", sub.getCustomSubject());
				// The "rule" key is left out entirely when there is no rule, so the page sees a
				// missing key, never a null value.
				if(sub.getRule() != null) {
					jsonObj.put("rule", sub.getRule());
				}
				tasksubject.add(jsonObj);
			}
			customParams = tasksubject;
		}
		
		// 获取单据标识（从 properties 中获取）
		String entityIdentity = properties != null ? properties.getString("entityNumber") : null;
		// entityNumber is required by the subject page. Without it nothing is opened.
		if(WfUtils.isEmpty(entityIdentity)) {
			return;  // entityNumber 为必填参数，必须获取到
		}
		
		// 构建打开页面参数
		Map<String, Object> params = new HashMap<>();
		params.put("openType", "designer");
		params.put("stencilType", stencilType);
		params.put("itemId", curNodeId);
		params.put("properties", properties);
		params.put("modelJson", processProps);
		params.put("processProps", processElementPro);
		params.put("entityNumber", entityIdentity);
		params.put("modelType", modelType);
		// This page is always opened without a source element.
		params.put("needSourceElement", false);  // 默认不需要源元素
		params.put("value", customParams);  // 已配置的 subject 数据
		// This is true only when the stencil type is an audit task, so plain user tasks do not get
		// this option.
		params.put("showothersubjecttiming", BpmnModelUtil.instanceofAuditTask(stencilType));  // 是否为审批任务
		
		// 打开任务主题配置页面
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("wf_tasksubject");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setShowTitle(true);
		showParameter.setCustomParams(params);
		showParameter.setCloseCallBack(new CloseCallBack(this, "aiSetTaskSubjectCallBack"));
		
		// The node id and name go into the page cache under keys unique to this page. Each opener
		// uses its own key pair, so opening different pages does not overwrite another page's
		// pending node.
		getPageCache().put("aiTaskSubjectNodeId", curNodeId);
		getPageCache().put("aiTaskSubjectNodeName", nodeName);
		
		this.getView().showForm(showParameter);
	}
	
	/**
	 * 打开页面参数配置页面
	 */
	private void openPageParameterPage(String curNodeId, String nodeName) {
		BpmnModel bpmnModel = getGraphModel().getBpmnModel(); 
		FlowElement element = bpmnModel.getFlowElement(curNodeId); 
		if(!(element instanceof UserTask )) {
			return;
		}
		
		// 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		String entityIdentity = properties != null ? properties.getString("entityNumber") : null;
		if(WfUtils.isEmpty(entityIdentity)) {
			return;
		}
		
		// 获取已配置的页面参数
		Object pageParameter =  DesignerModelUtil.getProperty(properties,"billSetting.pageParameter");

		// 构建参数
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("entityNumber", entityIdentity);
		params.put("parameters", pageParameter);
		
		// 打开页面参数配置页面
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("wf_pageparameter");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setShowTitle(true);
		showParameter.setCustomParams(params);
		showParameter.setCloseCallBack(new CloseCallBack(this, "aiSetPageParameterCallBack"));
		
		getPageCache().put("aiPageParameterNodeId", curNodeId);
		getPageCache().put("aiPageParameterNodeName", nodeName);
		
		this.getView().showForm(showParameter);
	}
	
	/**
	 * 打开PC单据字段配置页面
	 */
	private void openPcBillAttrConfigPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为用户任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		if(!(element instanceof UserTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		if(properties == null) {
			return;
		}
		
		// 3. 获取单据标识，单据表单标识
		String entityIdentity = properties.getString("entityNumber");
		if(WfUtils.isEmpty(entityIdentity)) {
			return;
		}
		
		@SuppressWarnings("unchecked")
		Map<String, Object> billSettingMap = (Map<String, Object>) properties.get("billSetting");
		// An empty map stands in for a missing billSetting, so the lookups below return null
		// instead of throwing.
		billSettingMap = billSettingMap != null ? billSettingMap : new HashMap<>();
		
		// 4. 获取PC页面属性配置的已选值列表
		Object valueSelected = null;
		// The "Model" entry takes precedence. The plain entry is used only when the model entry is
		// empty, and valueSelected stays null if both are empty.
		Object selectedObj = billSettingMap.get("pageAttrConfigModel");
		if(WfUtils.isEmptyString(selectedObj)) {
			selectedObj = billSettingMap.get("pageAttrConfig");
		}
		if(!WfUtils.isEmptyString(selectedObj)){
			valueSelected = selectedObj;
		}
		
		// 5. 获取PC表单key
		String billFormIdentify = null;
		Object formkeyObj = DesignerModelUtil.getProperty(properties, "billSetting.formkey");
		if(formkeyObj != null) {
			billFormIdentify = formkeyObj.toString();
		}
		// A PC form key is required. A node without billSetting.formkey opens no page.
		if(WfUtils.isEmptyString(billFormIdentify)) {
			return;
		}
		
		// 6. 获取 fieldModified
		Boolean isModifyPageAttrConfig = Boolean.TRUE.equals(billSettingMap.get("fieldModified"));
		
		// 7. 获取参数
		FormShowParameter parentShowParameter = getView().getFormShowParameter();
		// The seventh argument is false here and true in the mobile opener. Apart from the key
		// names read above, that flag is what separates the PC and mobile pages.
		Map<String, Object> params = BillPagePluginUtil.getParamstersForBillPageAttrCfg(
				properties.getString("entityName"), 
				entityIdentity, 
				formkeyObj, 
				billFormIdentify, 
				parentShowParameter,
				isModifyPageAttrConfig,
				false,
				valueSelected);
		
		// 8. 显示页面，页面标识: wf_billpageattrcfg
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("wf_billpageattrcfg");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setShowTitle(true);
		// The parameters are merged into the existing custom params instead of replacing the map.
		showParameter.getCustomParams().putAll(params);
		showParameter.setCloseCallBack(new CloseCallBack(this, "aiSetPcBillAttrConfigCallBack"));
		
		getPageCache().put("aiPcBillAttrConfigNodeId", curNodeId);
		getPageCache().put("aiPcBillAttrConfigNodeName", nodeName);
		
		this.getView().showForm(showParameter);
	}
	
	/**
	 * 打开移动端单据字段配置页面（手机页面属性配置）
	 */
	private void openMobileBillAttrConfigPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为用户任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		if(!(element instanceof UserTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		if(properties == null) {
			return;
		}
		
		// 3. 获取单据标识，单据表单标识
		String entityIdentity = properties.getString("entityNumber");
		if(WfUtils.isEmpty(entityIdentity)) {
			return;
		}
		
		@SuppressWarnings("unchecked")
		Map<String, Object> billSettingMap = (Map<String, Object>) properties.get("billSetting");
		billSettingMap = billSettingMap != null ? billSettingMap : new HashMap<>();
		
		// 4. 获取移动端页面属性配置的已选值（优先取model）
		Object mobilValueSelected = null;
		// Same precedence as the PC page: mobilePageAttrConfigModel first, then
		// mobilePageAttrConfig.
		Object selectedObj = billSettingMap.get("mobilePageAttrConfigModel");
		if(WfUtils.isEmptyString(selectedObj)) {
			selectedObj = billSettingMap.get("mobilePageAttrConfig");
		}
		if(!WfUtils.isEmptyString(selectedObj)){
			mobilValueSelected = selectedObj;
		}
		
		// 5. 获取移动表单key
		String billFormIdentify = null;
		Object formkeyObj = DesignerModelUtil.getProperty(properties, "billSetting.mobilformkey");
		if(formkeyObj != null) {
			billFormIdentify = formkeyObj.toString();
		}
		// The mobile form key comes from billSetting.mobilformkey and is required, just as formkey
		// is for PC.
		if(WfUtils.isEmptyString(billFormIdentify)) {
			return;
		}
		
		// 6. 获取 fieldModified
		Boolean isModifyPageAttrConfig = Boolean.TRUE.equals(billSettingMap.get("fieldModified"));
		
		// 7. 构建参数
		FormShowParameter parentShowParameter = getView().getFormShowParameter();
		Map<String, Object> params = BillPagePluginUtil.getParamstersForBillPageAttrCfg(
				properties.getString("entityName"),
				entityIdentity,
				formkeyObj,
				billFormIdentify,
				parentShowParameter,
				isModifyPageAttrConfig,
				true,
				mobilValueSelected);
		
		// 8. 显示页面，页面标识: wf_billpageattrcfg
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("wf_billpageattrcfg");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setShowTitle(true);
		showParameter.getCustomParams().putAll(params);
		showParameter.setCloseCallBack(new CloseCallBack(this, "aiSetMobileBillAttrConfigCallBack"));
		
		getPageCache().put("aiMobileBillAttrConfigNodeId", curNodeId);
		getPageCache().put("aiMobileBillAttrConfigNodeName", nodeName);
		
		this.getView().showForm(showParameter);
	}
	
	/**
	 * 打开提交校验配置页面
	 */
	private void openSubmitValidationPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为用户任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		if(!(element instanceof UserTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		if(properties == null) {
			return;
		}
		
		// 3. 获取已配置的提交校验配置（operationWhenSubmit）
		String valueStr = (String) DesignerModelUtil.getProperty(properties,"billSetting.operationWhenSubmit");
		
		// 4. 构建打开页面参数
		FormShowParameter showParameter = new FormShowParameter();
		// Submit and reject validation open the same form. They differ only in the stored value
		// passed in and the callback name.
		showParameter.setFormId("wf_validationplugin");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setShowTitle(true);
		
		// Unlike the other openers, these pages do not require entityNumber. A missing value is
		// passed on as null.
		String entityId = (String) DesignerModelUtil.getProperty(properties,"entityId");
		String entityNumber = (String) DesignerModelUtil.getProperty(properties,"entityNumber");
		showParameter.setCustomParam("value", valueStr);
		showParameter.setCustomParam("entityId", entityId);
		showParameter.setCustomParam("entityNumber", entityNumber);
		showParameter.setCustomParam("optionalActions", ProcTemplatePluginUtil.getOptionalOperationNumbers(properties));
		showParameter.setCloseCallBack(new CloseCallBack(this, "aiSetSubmitValidationCallBack"));
		
		getPageCache().put("aiSubmitValidationNodeId", curNodeId);
		getPageCache().put("aiSubmitValidationNodeName", nodeName);
		
		this.getView().showForm(showParameter);
	}
	
	/**
	 * 打开驳回校验配置页面
	 */
	private void openRejectValidationPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为用户任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(curNodeId); 
		if(!(element instanceof UserTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		if(properties == null) {
			return;
		}
		
		// 3. 获取已配置的驳回校验配置（operationWhenReject）
		String valueStr = (String) DesignerModelUtil.getProperty(properties,"billSetting.operationWhenReject");

		// 4. 构建打开页面参数
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("wf_validationplugin");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setShowTitle(true);
		
		String entityId = (String) DesignerModelUtil.getProperty(properties,"entityId");
		String entityNumber = (String) DesignerModelUtil.getProperty(properties,"entityNumber");
		showParameter.setCustomParam("value", valueStr);
		showParameter.setCustomParam("entityId", entityId);
		showParameter.setCustomParam("entityNumber", entityNumber);
		showParameter.setCustomParam("optionalActions", ProcTemplatePluginUtil.getOptionalOperationNumbers(properties));
		showParameter.setCloseCallBack(new CloseCallBack(this, "aiSetRejectValidationCallBack"));
		
		getPageCache().put("aiRejectValidationNodeId", curNodeId);
		getPageCache().put("aiRejectValidationNodeName", nodeName);
		
		this.getView().showForm(showParameter);
	}
	
	/**
	 * 打开敏感字段配置页面
	 */
	private void openSensitiveFieldPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为用户任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		if(!(element instanceof UserTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		// When properties is null, this yields a null entityNumber and the check below returns.
		String entityIdentity = properties != null ? properties.getString("entityNumber") : null;
		if(WfUtils.isEmpty(entityIdentity)) {
			return;
		}
		
		// 3. 构建打开页面参数
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("wf_sensitiveconfigfield");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setShowTitle(true);
		showParameter.setCustomParam("entityNumber", entityIdentity);
		// 获取已配置的敏感字段
		Object sensitieConfigFields = DesignerModelUtil.getProperty(properties,"billSetting.sensitiveField");
		showParameter.setCustomParam("configfields", sensitieConfigFields);
		showParameter.setCloseCallBack(new CloseCallBack(this, "aiSetSensitiveFieldCallBack"));
		
		getPageCache().put("aiSensitiveFieldNodeId", curNodeId);
		getPageCache().put("aiSensitiveFieldNodeName", nodeName);
		
		this.getView().showForm(showParameter);
	}
	
	/**
	 * 打开展示信息配置页面
	 */
	private void openDisplayInfoPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为用户任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		if(!(element instanceof UserTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		// 获取已配置的展示信息
		Object displayInfo = DesignerModelUtil.getProperty(properties,"displayInfo");
		String entityIdentity = properties.getString("entityNumber");
		
		// 3. 构建打开页面参数
		FormShowParameter showParameter = new FormShowParameter();
		// The callback is set before the form id here. It only has to be in place before showForm.
		showParameter.setCloseCallBack(new CloseCallBack(this, "aiSetDisplayInfoCallBack"));
		showParameter.setFormId("wf_participantsetting");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCustomParam("value", displayInfo);
		showParameter.setCustomParam("entityNumber", entityIdentity);
		// The participant setting form is reused, with source "participantConfigure" passed along
		// with the display info value.
		showParameter.setCustomParam("source", "participantConfigure");
		this.getView().showForm(showParameter);
		// The cache entries are written after showForm here. The callback name is already bound to
		// the parameter.
		getPageCache().put("aiDisplayInfoNodeId", curNodeId);
		getPageCache().put("aiDisplayInfoNodeName", nodeName);
	}
	
	/**
	 * 打开跳过条件配置页面
	 */
	private void openSkipConditionPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为用户任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		if(!(element instanceof UserTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		
		// 3. 获取 modelJson
		String modelJson = getGraphModel().getBpmnModelJson();
		
		// 4. 获取已配置的跳过条件（skipCondition 属性）
		JSONObject skipConditionObj = (JSONObject)DesignerModelUtil.getProperty(properties,"skipCondition");
		// The stored condition is passed as a JSON string, or null when none is configured yet.
		String skipConditionStr = skipConditionObj!=null?skipConditionObj.toJSONString():null;
		
		// 5. 调用 DesignerPluginUtil.getConditionalRuleParameter 构建 FormShowParameter
		FormShowParameter formShowParameter = DesignerPluginUtil.getConditionalRuleParameter(
				ConditionalRuleType.skip,
				this.getView(),
				this,
				skipConditionStr,
				modelJson,
				curNodeId,
				"skipCondition",
				"aiSetSkipConditionCallBack"
		);
		// 6. 显示页面
		this.getView().showForm(formShowParameter);
		getPageCache().put("aiSkipConditionNodeId", curNodeId);
		getPageCache().put("aiSkipConditionNodeName", nodeName);
	}
	
	/**
	 * 打开自动审批条件配置页面
	 */
	private void openAutoAuditConditionPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为审批任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		// Auto-approval applies only to AuditTask nodes. The user-task check used by the other
		// openers is not enough here.
		if(!(element instanceof AuditTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		
		// 3. 获取 modelJson
		String modelJson = getGraphModel().getBpmnModelJson();
		
		// 4. 获取已配置的自动审批条件（autoAudit.autoAuditCondition 属性）
		JSONObject autoAuditCondObj = (JSONObject) DesignerModelUtil.getProperty(properties,"autoAudit.autoAuditCondition");
		String autoAuditCondStr = autoAuditCondObj!=null?autoAuditCondObj.toJSONString():null;
		// 5. 调用 DesignerPluginUtil.getConditionalRuleParameter 构建 FormShowParameter
		FormShowParameter formShowParameter = DesignerPluginUtil.getConditionalRuleParameter(
				ConditionalRuleType.autoApproval,
				this.getView(),
				this,
				autoAuditCondStr,
				modelJson,
				curNodeId,
				"autoAudit.autoAuditCondition",
				"aiSetAutoAuditConditionCallBack"
		);
		
		// 6. 显示页面
		this.getView().showForm(formShowParameter);
		getPageCache().put("aiAutoAuditConditionNodeId", curNodeId);
		getPageCache().put("aiAutoAuditConditionNodeName", nodeName);
	}
	
	/**
	 * 打开批量同意条件配置页面
	 */
	private void openBatchApproveConditionPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为审批任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		// Batch conditions, like auto-approval, exist only on AuditTask nodes.
		if(!(element instanceof AuditTask)) {
			return;
		}

		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		
		// 3. 获取 modelJson
		String modelJson = getGraphModel().getBpmnModelJson();
		
		// 4. 获取已配置的批量同意条件（batchApprove.batchApproveCond 属性）
		JSONObject batchApproveCondObj = (JSONObject) DesignerModelUtil.getProperty(properties,"batchApprove.batchApproveCond");
		String batchApproveCondStr = batchApproveCondObj!=null?batchApproveCondObj.toJSONString():null;
		
		// 5. 调用 DesignerPluginUtil.getConditionalRuleParameter 构建 FormShowParameter
		FormShowParameter formShowParameter = DesignerPluginUtil.getConditionalRuleParameter(
				ConditionalRuleType.batchOpRule,
				this.getView(),
				this,
				batchApproveCondStr,
				modelJson,
				curNodeId,
				"batchApprove.batchApproveCond",
				"aiSetBatchApproveConditionCallBack"
		);
		
		// 6. 设置标题
		String caption = ResManager.loadKDString("批量同意条件", "WorkflowAudittaskNodeControlPlugin_4", "bos-wf-formplugin");
		// Batch approve and batch reject both use ConditionalRuleType.batchOpRule, so the caption
		// set here is what tells the two pages apart on screen.
		formShowParameter.setCaption(caption);
		
		// 7. 显示页面
		this.getView().showForm(formShowParameter);
		getPageCache().put("aiBatchApproveConditionNodeId", curNodeId);
		getPageCache().put("aiBatchApproveConditionNodeName", nodeName);
	}
	
	/**
	 * 打开批量驳回条件配置页面
	 */
	private void openBatchRejectConditionPage(String curNodeId, String nodeName) {
		// 1. 获取任务节点元素，判断是否为审批任务
		BpmnModel bpmnModel = getGraphModel().getBpmnModel();
		FlowElement element = bpmnModel.getFlowElement(curNodeId);
		if(!(element instanceof AuditTask)) {
			return;
		}
		
		// 2. 获取节点属性
		JSONObject properties = (JSONObject) JSON.toJSON(getGraphModel().getCellProperties(curNodeId));
		
		// 3. 获取 modelJson
		String modelJson = getGraphModel().getBpmnModelJson();
		
		// 4. 获取已配置的批量驳回条件（batchReject.batchRejectCond 属性）
		JSONObject batchRejectCondObj = (JSONObject) DesignerModelUtil.getProperty(properties,"batchReject.batchRejectCond");
		String batchRejectCondStr = batchRejectCondObj!=null?batchRejectCondObj.toJSONString():null;
		// 5. 调用 DesignerPluginUtil.getConditionalRuleParameter 构建 FormShowParameter
		FormShowParameter formShowParameter = DesignerPluginUtil.getConditionalRuleParameter(
				ConditionalRuleType.batchOpRule,
				this.getView(),
				this,
				batchRejectCondStr,
				modelJson,
				curNodeId,
				"batchReject.batchRejectCond",
				"aiSetBatchRejectConditionCallBack"
		);
		
		// 6. 设置标题
		String caption = ResManager.loadKDString("批量驳回条件", "WorkflowAudittaskNodeControlPlugin_5", "bos-wf-formplugin");
		// Same rule type as the batch approve page, so this caption is the only visible difference
		// between them.
		formShowParameter.setCaption(caption);
		
		// 7. 显示页面
		this.getView().showForm(formShowParameter);
		getPageCache().put("aiBatchRejectConditionNodeId", curNodeId);
		getPageCache().put("aiBatchRejectConditionNodeName", nodeName);
	}
	
}
