/*
 * Property panel for an audit (approval) node in the workflow designer, built on the user-task
 * panel it extends. On new data it seeds a default approve/reject pair of decision options when
 * neither the cell nor the stencil supplies any. For a non-Chinese UI it hides the
 * extended-attributes tab except on SSCApprove nodes. Decision options are shared through the page
 * cache as JSON: getOperationOrDecision normalises and caches them, showDecisionPage reads that
 * cache to seed the decision dialog, and setCloseDataForDecision writes the dialog's result back
 * to the properties and the cache. It then clears batch-reject settings that no longer match.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.lang.Lang;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.design.plugin.model.StencilConfig;
import kd.bos.workflow.design.plugin.model.StencilProperty;
import kd.bos.workflow.design.proctpl.plugin.ProcTemplatePluginUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WfUtils;

/**
 * 单据审批节点属性控件
 */
public class WorkflowAudittaskPropConfPlugin extends WorkflowUsertaskPropConfPlugin {
	
	private static final String PROPERTY_REPEATERBTN = "repeaterbtn";
	
	private static final String DECISION_OPTIONS = "decisionOptions";

	private static final String DECISION = "decision";

	private static final String REJECTOPTIONS = "rejectOptions";

	private static final String ITEMID = "itemId";

	private static final String  NUMBER = "number";
	

	
	@Override
	public void afterCreateNewData(EventObject e) {
		// This return comes before the try block, so initComplete is not called for a panel
		// without a stencil type.
		if (stencilType == null) {
			return;
		}
		try {
			JSONObject properties = getCellProperties();
			// Defaults are written into the cell properties before the parent initialisation runs,
			// so they are already present when it does.
			initDecisionOptions(properties);
			super.afterCreateNewData(e);
			// Compares enum names of the request language, so any language other than zh_CN counts
			// as foreign.
			boolean isNotZhCn = !Lang.zh_CN.name().equals(RequestContext.get().getLang().name());
            if(isNotZhCn){  
                GraphCell graphCell = getGraphCell();
            	String nodeType = "";
            	if(graphCell != null && graphCell.getStencil() != null){
            		nodeType = graphCell.getStencil().getId();
            	}
            	// nodeType stays empty when the cell or its stencil is missing, so the tab is
            	// hidden in that case too.
            	if(!"SSCApprove".equals(nodeType)){
            		this.getView().setVisible(false, new String[] {"tab_extendedattributes"});
            	}
            }
		} catch (Exception ex) {
			showInitErrorMessage(ex);
		} finally {
			// Runs whether initialisation succeeded or the error message was shown.
			initComplete(WorkflowAudittaskPropConfPlugin.class);
		}
	}
	
	
	@Override
	protected Object getInitPropValue(JSONObject properties, String propName) {
		if(PROPERTY_REPEATERBTN.equals(propName)){
			Object repeaterbtn = DesignerModelUtil.getProperty(properties, PROPERTY_REPEATERBTN);
			String repeaterModel = (String) DesignerModelUtil.getProperty(properties, "repeaterModel");
			// Derives the flag for cells that have a repeaterModel but no repeaterbtn, e.g.
			// repeaterModel "auto" with repeaterbtn null gives TRUE; "manual" or a null model
			// falls through to the parent.
			if(repeaterbtn == null && repeaterModel != null && !"manual".equals(repeaterModel)){
				// Stores the derived value so later reads find it directly instead of deriving it
				// again.
				setProperties(PROPERTY_REPEATERBTN, Boolean.TRUE);
				return Boolean.TRUE;
			}
		}
		return super.getInitPropValue(properties, propName);
	}

	protected String getOperationOrDecision(JSONObject properties) {
		String decisionName = null;
		Object decisionOptions = DesignerModelUtil.getProperty(properties, DECISION_OPTIONS);//decisionItems
		// Returns null when no options are stored; otherwise it refreshes the cached JSON that
		// showDecisionPage reads.
		if (WfUtils.isNotEmptyString(decisionOptions)) {
			// Expects the stored value to be a JSONArray; the scene-initialised result replaces it
			// for caching and for the summary text.
			decisionOptions=ProcTemplatePluginUtil.initDecisionOptionsScene((JSONArray)decisionOptions);
			getPageCache().put(DECISION_OPTIONS, SerializationUtils.toJsonString(decisionOptions));
			decisionName = getDecisionNameFromReturnValues((List<Map<String, Object>>) decisionOptions);
		}
		return decisionName;
	}

	protected void showOperationOrDecisionPage() {
		FormShowParameter parameter = getView().getFormShowParameter();
		showDecisionPage(parameter, getCellProperties(), null);
	}
	
	protected void showDecisionPage(FormShowParameter parameter,JSONObject properties, String business_model) {
		String modelJson = getModelJsonString();
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("model", modelJson);
		context.put("nodeProperties", getDecisionParamProperties(properties));
		Map<String, Object> params = parameter.getCustomParams();
		params.put("context", context);
		params.put("optionalActions",ProcTemplatePluginUtil.getOptionalDecisionItemNumbers(properties));
		
		Object value = getPageCache().get(DECISION_OPTIONS);
		List<Map<String, Object>> values = null;
		// With nothing cached, the dialog opens with an empty list instead of failing on
		// deserialisation.
		if (WfUtils.isEmptyString(value)) {
			values = new ArrayList<Map<String, Object>>();
		} else {
			values = (List<Map<String, Object>>) SerializationUtils.fromJsonString((String) value, List.class);
		}//得到决策项列表对象
		params.put("value", values);	
		// The action id DECISION is what closedCallBack checks to route the dialog's result to
		// setCloseDataForDecision.
		FormShowParameter parameters = getShowParameter(DECISION, "wf_decisionitempage", "", params);
		params.put("business_model", business_model);
		parameters.setCustomParam("isDefaultScheme",getIdeViewPageCacheData("isDefaultScheme"));
		parameters.setCustomParam("schemeId",getIdeViewPageCacheData("schemeId"));
	    parameter.setShowTitle(true);
		showForm(parameters);	
	}
	
	protected Map<String, Object> getDecisionParamProperties(JSONObject properties) {
		Map<String, Object> nodeProperties = new HashMap<String, Object>();
		nodeProperties.put("entityId", DesignerModelUtil.getProperty(properties, "entityId"));
		nodeProperties.put(ITEMID, itemId);
		nodeProperties.put("formKey", DesignerModelUtil.getProperty(properties, "billSetting.formKey"));
		nodeProperties.put("variableGroup.variables", DesignerModelUtil.getProperty(properties, "variableGroup.variables"));
		Object join = DesignerModelUtil.getProperty(properties, "join");
		// A missing join flag is passed as false, so the dialog always receives a Boolean.
		if (join == null) {
			join = Boolean.FALSE;
		}
		nodeProperties.put("join", join);
		return nodeProperties;
	}
	
	/**
	 * Builds a brace-wrapped, comma-separated list of option names. For example, "Agree" and
	 * "Reject" give "{Agree,Reject," and then "{Agree,Reject", and after the brace is appended the
	 * result is "{Agree,Reject}". An empty or null list gives "", and a missing name appears as
	 * "null".
	 */
	private String getDecisionNameFromReturnValues(List<Map<String, Object>> decisionItems) {
		String returnData = "";
		if (null == decisionItems || 0 == decisionItems.size()) {
			return returnData;
		}
		StringBuilder decisionsFormat = new StringBuilder("{");
		if (!decisionItems.isEmpty()) {
			for (Map<String, Object> item : decisionItems) {
				decisionsFormat.append(item.get("name")).append(',');
			}
			returnData = decisionsFormat.substring(0, decisionsFormat.length() - 1);
		}
		returnData = "{".equals(returnData) ? "" : returnData + '}';
		return returnData;
	}

	private void initDecisionOptions(JSONObject properties) {
		if (properties == null) {
			logger.debug("cell's properties is null!");
			return;
		}	
		Object decisionOptions = DesignerModelUtil.getProperty(properties, DECISION_OPTIONS);
		StencilConfig stencilConfig = getStencilConfig();
		StencilProperty decisionProperty = stencilConfig.getStencilProperty(DECISION_OPTIONS);
		// Seeds defaults only when both the cell value and the stencil default are null; an
		// existing list, even an empty one, is left alone.
		if (decisionOptions == null && decisionProperty.getDefaultValue() == null) {
			JSONArray defaultItems = new JSONArray();
			JSONObject consent = new JSONObject();
			consent.put("auditType", "approve");
			consent.put("decisionScene", "approve");
			// The approve option is marked as the default decision; each option gets its own
			// generated list id.
			consent.put("defaultDecision", Boolean.TRUE);
			consent.put("number", "Consent");
			consent.put("name", ResManager.loadKDString("同意", "WorkflowAudittaskPropConfPlugin_2", "bos-wf-formplugin"));
			consent.put("id", BpmnDiffUtil.getListElementId(DECISION_OPTIONS));
			defaultItems.add(consent);
			JSONObject reject = new JSONObject();
			reject.put("auditType", "reject");
			reject.put("decisionScene", "rejectToAllAuditNode");
			reject.put("number", "Reject");
			reject.put("name", getDefaultRejectDecisionName());
			reject.put("id", BpmnDiffUtil.getListElementId(DECISION_OPTIONS));
			String modelJson = getModelJsonString();
			try {
				List<FlowElement> prevNodes = DesignerModelUtil.getPreviousNodes(modelJson, itemId);
				if (prevNodes != null && !prevNodes.isEmpty()) {
					// The last node in the previous-nodes list becomes the single reject target.
					FlowElement prevNode = prevNodes.get(prevNodes.size() - 1);
					JSONObject rejectNode = new JSONObject();
					rejectNode.put(ITEMID, prevNode.getId());
					rejectNode.put("name", prevNode.getName());
					JSONArray rejectNodes = new JSONArray();
					rejectNodes.add(rejectNode);
					reject.put(REJECTOPTIONS, rejectNodes);
				}
			} catch (Exception e) {
				// On a model parsing failure the reject option is still added, just without
				// rejectOptions.
				log.info(String.format("初始化决策项--模型转换出错！%s %s", e.getMessage(), WfUtils.getExceptionStacktrace(e)));
			}
			defaultItems.add(reject);
			// Written to both the local properties object and the panel property so the two stay
			// consistent.
			DesignerModelUtil.setProperty(properties, DECISION_OPTIONS, defaultItems);
			setProperty(DECISION_OPTIONS, defaultItems);
		} 
	}

	/**
	 * Subclasses can override this to give a different reject label.
	 */
	protected String getDefaultRejectDecisionName() {
		return ResManager.loadKDString("驳回至已选节点", "WorkflowAudittaskPropConfPlugin_4", "bos-wf-formplugin");
	}

	/**
	 * Intentionally empty hook; decision changes are handled when the dialog closes.
	 */
	protected void operationOrDecisionChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
		
	}
	
	protected String getBasicInfoFormId() {
		return "wf_audittask_basicinfo";
	}
	
	public void closedCallBack(ClosedCallBackEvent evt) {
		String actionId = evt.getActionId();
		Object returnData = evt.getReturnData();
		// A null result is dropped for every action, so the parent callback is not reached either.
		if (returnData == null) {
			return;
		}
		if (DECISION.equals(actionId)) {
			setCloseDataForDecision(returnData);
		}
		else{
			super.closedCallBack(evt);
		}
		
	}

	private void setCloseDataForDecision(Object returnData) {
		// Results that are not a Map are ignored.
		if (returnData instanceof Map) {// 指关闭对话框时传回来一个数据。
			Map<String, Object> data = (Map<String, Object>) returnData;
			List<Map<String,Object>> decisionOptions=(List<Map<String, Object>>) data.get(DECISION_OPTIONS);
			// The summary field uses the same "{a,b}" format that getDecisionNameFromReturnValues
			// builds.
			getModel().setValue("participant_operation", getDecisionNameFromReturnValues(decisionOptions));
			setProperties(DECISION_OPTIONS, decisionOptions,
					"autoDecisionWhenMatch", data.get("autoDecisionWhenMatch"), "variables", data.get("variables"));
			// Runs after setProperties, so the check uses the updated options and reads the node's
			// batch-reject settings from getCellProperties.
			cleanInvalidRejectNode(decisionOptions);
			getPageCache().put(DECISION_OPTIONS, SerializationUtils.toJsonString(decisionOptions));
			// dataChanged arrives as the string "true", not a Boolean; dropping the cached
			// node-control page id means that page is treated as not yet opened.
			if("true".equals(data.get("dataChanged"))){
				getPageCache().remove("node_control_pageId");
			}
			closePluginViewIfNecessary();
		}
	}
	
	@Override
	protected String getNodeControlFormId() {
		return "wf_audittask_nodecontrol";
	}
	
	/**刷新决策项后，原驳回节点可能已删除，需要清除掉原数据
	 */
	private void cleanInvalidRejectNode(List<Map<String, Object>> decisionOptions) {
		// Both batch-reject settings must be non-empty before anything is compared.
		if (WfUtils.isEmptyForCollection(decisionOptions)) {
			return;
		}
		JSONObject properties = getCellProperties();
		
		Object batchDecision = DesignerModelUtil.getProperty(properties, "batchReject.batchRejectDec");
		Object rejectNodeId = DesignerModelUtil.getProperty(properties, "batchReject.batchRejectNode");
		if (WfUtils.isEmptyString(batchDecision) || WfUtils.isEmptyString(rejectNodeId)) {
			return;
		}
		
		Set<String> validNodeIds = new HashSet<>(0);
		boolean matchedDecision = false;
		for (Map<String,Object> m : decisionOptions) {
			// A decision counts as matched only when its number equals the batch decision and it
			// has a rejectOptions entry.
			if (null != m && batchDecision.equals(m.get("number")) && null != m.get("rejectOptions")) {
				matchedDecision = true;
				List<Map<String, Object>> rejectOptions = (List<Map<String, Object>>) m.get("rejectOptions");
				if (WfUtils.isNotEmptyForCollection(rejectOptions)) {
					for (Map<String, Object> d : rejectOptions) {
						if (null != d && null != d.get("itemId")) {
							validNodeIds.add((String) d.get("itemId"));
						}
					}
				}
			}
		}
		// 决策项不存在或驳回节点不存在时分别清空
		if (!matchedDecision) {
			// For example, with batchRejectDec "Reject" and batchRejectNode "n2", if the options
			// still contain "Reject" with targets n1 and n2, nothing is cleared; if "Reject" was
			// removed, both values are cleared.
			setProperty(properties, "batchRejectDec", "");
		}
		// The node is cleared whenever it is not among the matched decision's targets, including
		// when no decision matched.
		if (!validNodeIds.contains(rejectNodeId)) {
			setProperty(properties, "batchRejectNode", "");
		}
		return;
	}

}
