/*
 * Backs the settings form of a circulate node: it loads the node's saved "circulate" settings from
 * the form's "properties" custom parameter into the model, and fills the trigger combo with
 * start/end plus any decision options of the task. It then lets the user add, edit or delete
 * participants, attach condition rules per row and edit the suggestion text in child forms. When
 * OK is clicked it validates and hands a map back to the parent form. The participant rows live in
 * the page cache through ParticipantConfigureHelper, and each change to them is followed by
 * updateConditionEntity so the condition entry matches the participant list.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.workflow.design.util.ParticipantConfigureHelper;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;

/**
 * 抄送节点配置
 */
public class WorkflowCirculateSettingPlugin extends WorkflowParticipantConfigurePlugin {

	private static final String BTNOK = "btnok";
	private static final String SHOWTEXT = "showtext";
	private static final String CIRCULATESUGGESTION = "circulatesuggestion";
	private static final String MODELJSON = "modelJson";
	/**
	 * Page-cache key cleared before every participant add, edit or delete so no earlier logic
	 * choice carries over into the new operation.
	 */
	private static final String LOGICOTHERCHOOSE = "logicOtherChoose";
	private static final String TRIGGER = "trigger";
	/**
	 * Property key under which audit, user and SSC approver tasks keep their decision options
	 * (each a JSON object with "name" and "number").
	 */
	public static final String DECISIONOPTIONS = "decisionOptions";

	/**
	 * The superclass registers its listeners first; this adds click handling only for the
	 * suggestion field and the OK button.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(CIRCULATESUGGESTION, BTNOK);
	}

	/**
	 * setLogicSignals runs before the saved settings are loaded, so the logic-signal choices exist
	 * when participant and condition rows are restored.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		setLogicSignals();
		initCirculateSetting();
	}

	private void initCirculateSetting() {
		// 前端属性
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		JSONObject properties = (JSONObject) customParams.get("properties");
		JSONObject circulateModel = (JSONObject) properties.get("circulateModel");
		// When circulateModel is missing or empty, only the participant entry is hidden and the
		// trigger combo is filled.
		if (circulateModel != null && !circulateModel.isEmpty()) {
			Object circulateObject = circulateModel.get("circulate");
			// The value is cast to JSONObject right after this check, so a non-empty "circulate"
			// entry is expected to be a JSON object.
			if (WfUtils.isNotEmptyString(circulateObject)) {
				JSONObject circulate = (JSONObject) circulateObject;
				JSONObject showtextObject = circulate.getJSONObject("showtext");
				if (showtextObject != null && !showtextObject.isEmpty()) {
					this.getModel().setValue(SHOWTEXT, showtextObject);
				}

				@SuppressWarnings("unchecked")
				List<Map<String, Object>> participants = (List<Map<String, Object>>) circulate.get("participant");
				if (null != participants && !participants.isEmpty()) {
					initParticipantListAndConditionEntry(participants);
				} else {
					// 未配置参与人时隐藏参与人分录
					this.getView().setVisible(Boolean.FALSE, "participant_entryentity");
				}
				this.getModel().setValue(CIRCULATESUGGESTION, circulate.get("suggestion"));
				String trigger = (String) circulate.get(TRIGGER);
				// A missing trigger falls back to "start", the value initOptionGrid maps to the
				// first combo option.
				this.getModel().setValue(TRIGGER, trigger == null ? "start" : trigger);
				initOptionGrid();
			} else {
				this.getView().setVisible(Boolean.FALSE, "participant_entryentity");
				// Every branch ends by calling initOptionGrid, so the trigger combo is filled
				// whether or not settings were saved.
				initOptionGrid();
			}
		} else {
			this.getView().setVisible(Boolean.FALSE, "participant_entryentity");
			initOptionGrid();
		}
	}

	@Override
	public void click(EventObject evt) {
		// Custom parameters are read on every click and passed to whichever child form the clicked
		// key opens.
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		String modelJson = (String) customParams.get(MODELJSON);
		String itemId = (String) customParams.get("itemId");
		String isDefaultScheme = (String) customParams.get("isDefaultScheme");
		String paramSchemeId = (String) customParams.get("schemeId");

		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
			case "btn_add_all":
				this.getPageCache().remove(LOGICOTHERCHOOSE);
				ParticipantConfigureHelper.addParticipant(this, "participant_entryentity", itemId, modelJson, "operation_add", true);
				break;
			case "btn_edit_all":
				this.getPageCache().remove(LOGICOTHERCHOOSE);
				ParticipantConfigureHelper.modifyParticipant(this, "participant_entryentity", itemId, modelJson, "operation_modify", true);
				break;
			case "btn_del_all":
				this.getPageCache().remove(LOGICOTHERCHOOSE);
				delete();
				break;
			case "participant_condition":
				showConditionalRule(modelJson, itemId, isDefaultScheme, paramSchemeId);
				break;
			case CIRCULATESUGGESTION:
				// The caption is built from a localized pattern whose %s takes the configured
				// circulation name.
				showContent(customParams, CIRCULATESUGGESTION, String.format(ResManager.loadKDString("%s\u610f\u89c1", "WorkflowCirculateSettingPlugin_1", "bos-wf-formplugin", new Object[0]),
						WfConfigurationUtil.getCirculationName()));
				break;
			case BTNOK:
				returnDataToParent();
				break;
			default:
				break;
		}
	}

	private void delete() {
		// deleteParticipant returns the rows that remain, and the condition entry is rebuilt from
		// them.
		List<Map<String, Object>> returnDataList = ParticipantConfigureHelper.deleteParticipant(this, "participant_entryentity");
		updateConditionEntity(returnDataList);
	}

	private void showConditionalRule(String modelJson, String itemId, String isDefaultScheme, String paramSchemeId) {
		// Uses the row that has focus in the condition entry, which must be set for the lookup of
		// its logic signal to succeed.
		int rowIndex = getFocusRowIndex("entryentity_condition");
		Object logicValue = getModel().getValue("participant_logicsignal", rowIndex);

		// The editor only opens for a row whose signal is present, does not parse as true and is
		// not LOGIC_CLEAR. For example, a "true" row shows the tip instead.
		if (null == logicValue || Boolean.parseBoolean(logicValue.toString()) || logicValue.equals(LOGIC_CLEAR)) {
			this.getView().showTipNotification(ResManager.loadKDString("\u81f3\u5c11\u5e94\u8be5\u8bbe\u7f6e\u4e00\u4e2a\u201c\u5982\u679c\u201d\u903b\u8f91\uff0c\u4e14\u8be5\u201c\u5982\u679c\u201d\u903b\u8f91\u540e\u7684\u6761\u4ef6\u4e0d\u80fd\u4e3a\u7a7a\u3002", "WorkflowCirculateSettingPlugin_2", "bos-wf-formplugin", new Object[0]),
					3000);
		} else {
			Map<String, Object> context = new HashMap<>();
			String type = ConditionalRuleType.participant.toString();
			context.put("type", type);
			context.put("property", "condrule");
			context.put("model", modelJson);
			Map<String, Object> nodeProperties = new HashMap<>();
			nodeProperties.put("itemId", itemId);
			context.put("nodeProperties", nodeProperties);
			Map<String, Object> params = new HashMap<>();
			params.put("context", context);
			// The action id "participant_condition" is what closedCallBack later matches to route
			// the result to setCloseDataForCondition.
			FormShowParameter parameter = getShowParameter("participant_condition", "wf_conditionrule_update", ConditionalRuleType.getTypeName(type), params);
			parameter.setCustomParam("isDefaultScheme", isDefaultScheme);
			parameter.setCustomParam("schemeId", paramSchemeId);
			parameter.setShowTitle(false);
			// Cached condition data for the focused row; an existing "condrule" is serialized to
			// JSON so the editor opens pre-filled.
			Map<String, Object> indexMap = (Map<String, Object>) getReturnDataConditionFromCache(rowIndex);
			if (null != indexMap) {
				Object value = indexMap.get("condrule");
				if (null != value) {
					parameter.setCustomParam("value", SerializationUtils.toJsonString(value));
				}
			} else {
				// Without cached data the rule editor still opens, just with no starting value.
				logger.debug("ConditionData From Cache is null!");
			}
			parameter.setResizable(true);
			this.showForm(parameter);
		}
	}

	/**
	 * Opens the subject editor with the field's current text. The action id equals the field key,
	 * so closedCallBack can write the result back into the same field.
	 */
	private void showContent(Map<String, Object> customParams, String key, String caption) {
		String modelJson = (String) customParams.get(MODELJSON);
		String entityNumber = (String) customParams.get("entityNumber");
		String value = (String) this.getModel().getValue(key);
		Map<String, Object> params = new HashMap<>();
		params.put(MODELJSON, modelJson);
		params.put("entityNumber", entityNumber);
		params.put("value", value);
		params.put("FROM", "MSG");
		PluginUtil.addShowDateFormatFunc(params);
		super.showForm(getShowParameter(key, "wf_billsubject_light", caption, params));
	}

	/**
	 * Only the first entry of the change set is read, giving one old/new value pair per event.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propName = e.getProperty().getName();
		ChangeData[] changeData = e.getChangeSet();
		Object newValue = changeData[0].getNewValue();
		Object oldValue = changeData[0].getOldValue();
		switch (propName) {
			case "radiogroup_participant":
				participantRadioGroupChanged(newValue);
				break;
			case "participant_logicsignal":
				logicChanged(newValue, false, oldValue);
				break;
			default:
				break;
		}
	}

	private void participantRadioGroupChanged(Object newValue) {
		List<Map<String, Object>> returnDataList = ParticipantConfigureHelper.getReturnDataListFromCache(this, "participant_entryentity");

		// The tip only warns; the condition panel is still shown even when no participants are
		// cached yet.
		if (newValue.equals("condition") && null == returnDataList) {
			this.getView().showTipNotification(String.format(ResManager.loadKDString("\u8fd8\u672a\u8bbe\u7f6e\u53c2\u4e0e\u4eba\uff0c\u5efa\u8bae\u5148\u8bbe\u7f6e\u53c2\u4e0e\u4eba\u3002", "WorkflowCirculateSettingPlugin_3", "bos-wf-formplugin", new Object[0]),
					WfConfigurationUtil.getCirculationName()), 2000);
		}

		// 如果选中 条件，则显示面板
		this.getView().setVisible(newValue.equals("condition"), new String[]{"participant_cond_panel"});

		// Switching to "all" strips condition rules from every cached participant row.
		if (newValue.equals("all")) {
			clearConditionRule(returnDataList);
		}
	}

	// 切换到所有参与者，清空每一行参与者的条件规则
	private void clearConditionRule(List<Map<String, Object>> returnDataList) {
		// A null or empty list leaves the cache and the condition entry untouched.
		if (null != returnDataList && !returnDataList.isEmpty()) {
			for (Map<String, Object> map : returnDataList) {
				map.remove("condrule");
				map.remove("conditionExpression");
				map.remove("condruleshowtext");
				// defaultCondition is kept as a key with a null value rather than removed, unlike
				// the three rule keys above.
				map.put("defaultCondition",null);
			}
			// Writing the list back under the helper's cache key lets later reads, such as
			// returnDataToParent, see the cleared rows.
			getPageCache().put(ParticipantConfigureHelper.getDatasCacheKey("participant_entryentity"), SerializationUtils.toJsonString(returnDataList));
			updateConditionEntity(returnDataList);
		}
	}

	/**
	 * 根据各场景处理子窗口关闭后的返回数据
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		String actionId = evt.getActionId();
		Object returnData = evt.getReturnData();
		// A null return value ends handling before any routing by action id.
		if (returnData == null) {
			return;
		}

		// Each case matches the action id used when the child form was opened: the participant
		// operations, the condition editor or the suggestion editor.
		switch (actionId) {
			case "operation_add":
			case "operation_modify":
				setCloseBackForParticipant(actionId, returnData);
				break;
			case "participant_condition": {
				setCloseDataForCondition(returnData);
				break;
			}
			case CIRCULATESUGGESTION:
				setCloseDataForSuggestion(actionId, returnData);
				break;
			default:
				break;
		}
	}


	private void setCloseBackForParticipant(String actionId, Object returnData) {
		// 参与者规则 弹窗关闭
		if (returnData instanceof Map<?, ?>) {
			List<Map<String, Object>> returnDataList = ParticipantConfigureHelper.setParticipantEntryValue(this, getParticipantEntryInfo((Map<String, Object>) returnData), actionId);
			updateConditionEntity(returnDataList);
		}
	}

	private void setCloseDataForSuggestion(String actionId, Object returnData) {
		if (returnData instanceof Map) {
			Map<String, Object> returnMap = (Map<String, Object>) returnData;
			// A result map without "customSubject" leaves the suggestion field unchanged.
			if (returnMap.containsKey("customSubject")) {
				Object value = returnMap.get("customSubject");
				this.getModel().setValue(actionId, value);
			}
		}
	}

	/**
	 * 获取数据返回到父窗体
	 */
	private void returnDataToParent() {
		Map<String, Object> returnData = new HashMap<>();

		// showtext and participants are gathered before validation, but nothing reaches the parent
		// unless validation passes.
		returnData.put(SHOWTEXT, (OrmLocaleValue) this.getModel().getValue(SHOWTEXT));

		List<Map<String, Object>> participantEntryEntity = ParticipantConfigureHelper.getReturnDataListFromCache(this, "participant_entryentity");
		returnData.put("participant", participantEntryEntity);

		String radioGroupValue = (String) this.getModel().getValue("radiogroup_participant");

		// Only "condition" mode needs at least one usable if-row. On failure the error is shown
		// and the form stays open.
		if ("condition".equals(radioGroupValue) && !hasIfLogicSignal()) {
			this.getView().showErrorNotification(ResManager.loadKDString("\u81f3\u5c11\u5e94\u8be5\u8bbe\u7f6e\u4e00\u4e2a\u201c\u5982\u679c\u201d\u903b\u8f91\uff0c\u4e14\u8be5\u201c\u5982\u679c\u201d\u903b\u8f91\u540e\u7684\u6761\u4ef6\u4e0d\u80fd\u4e3a\u7a7a\u3002", "WorkflowCirculateSettingPlugin_4",
					"bos-wf-formplugin", new Object[0]));
			return;
		}
		returnData.put("radiogroup_participant", radioGroupValue);

		returnData.put("suggestion", (String) this.getModel().getValue(CIRCULATESUGGESTION));
		returnData.put("trigger", (String) this.getModel().getValue(TRIGGER));
		// Data is handed to the parent before closing, so the parent receives it in its close
		// callback.
		this.getView().returnDataToParent(returnData);
		this.getView().close();
	}

	/**
	 * 初始化选择器，填充人工任务可用作决策选项名称
	 */
	private void initOptionGrid() {
		// A LinkedHashMap keeps insertion order, so start and end always appear first in the
		// combo, followed by the options in array order.
		Map<String, Object> sendEvt = new LinkedHashMap<>();
		sendEvt.put(WFMultiLangConstants.getSentEvtInName(), "start");
		sendEvt.put(WFMultiLangConstants.getSentEvtOutName(), "end");
		JSONArray decisionOptions = null;
		try {
			FormShowParameter parameter = this.getView().getFormShowParameter();
			JSONObject properties = (JSONObject) parameter.getCustomParam("properties");
			String stencilType = (String) parameter.getCustomParam("stencilType");
			// Audit tasks and SSC approvers read only decisionOptions. User tasks fall back to
			// "operation" when decisionOptions is absent, and any other stencil type gets just
			// start and end.
			if (BpmnModelUtil.instanceofAuditTask(stencilType)) {
				decisionOptions = properties.getJSONArray(DECISIONOPTIONS);
			} else if (BpmnModelUtil.instanceofUserTask(stencilType)) {
				decisionOptions = properties.getJSONArray(DECISIONOPTIONS);
				if (decisionOptions == null) {
					decisionOptions = properties.getJSONArray("operation");
				}
			} else if (BpmnModelUtil.instanceofSSCApprover(stencilType)) {
				decisionOptions = properties.getJSONArray(DECISIONOPTIONS);
			}
			if (decisionOptions != null && decisionOptions.size() >= 1) {
				for (int i = 0; i < decisionOptions.size(); i++) {
					JSONObject node = decisionOptions.getJSONObject(i);
					// Option names are the map keys, so a repeated name replaces the earlier
					// number but keeps its position. For example, two options named "Agree" with
					// numbers 1 and 2 leave one "Agree" mapped to 2.
					sendEvt.put(node.getString("name"), node.getString("number"));
				}
			}
		} catch (Exception e) {
			this.getView().showErrorNotification(ResManager.loadKDString("\u201c\u53d1\u9001\u65f6\u673a\u201d\u521d\u59cb\u5316\u5931\u8d25\u3002", "WorkflowMsgNotifyConfigurePlugin_1", "bos-wf-formplugin", new Object[0]));
			log.error(WfUtils.getExceptionStacktrace(e));
		}
		// 填充备选项
		PluginUtil.setComboForControl(sendEvt, (ComboEdit) this.getControl(TRIGGER));
	}

	//判断是否至少有一个“如果”逻辑
	private Boolean hasIfLogicSignal() {
		boolean hasIfLogicSignal = false;
		DynamicObjectCollection entryEntityConditions = getModel().getEntryEntity("entryentity_condition");
		for (DynamicObject entryEntityCondition : entryEntityConditions) {
			String logicsignal = (String) entryEntityCondition.get("participant_logicsignal");
			String condition = (String) entryEntityCondition.get("participant_condition");
			if (WfUtils.isNotEmpty(logicsignal) && WfUtils.isNotEmpty(condition) && !Boolean.parseBoolean(logicsignal)) {
				hasIfLogicSignal = true;
				break;
			}
		}
		return hasIfLogicSignal;
	}
}
