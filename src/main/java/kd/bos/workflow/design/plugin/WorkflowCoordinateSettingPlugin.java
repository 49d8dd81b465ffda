/*
 * Runs a dialog that edits a workflow node's automatic coordination: who takes part, under which
 * conditions, and the suggestion text. Saved settings come in through the form's custom params and
 * fill the fields once. Participants, conditional rules and the suggestion are edited in child
 * forms that click opens under action keys, and closedCallBack sends each result on by the same
 * key. Participant rows are kept as a JSON list in the page cache under a key from
 * ParticipantConfigureHelper, and each change to that list is followed by a rebuild of the
 * condition entry. OK checks the rows, returns the settings to the opening form and closes.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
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
import kd.bos.workflow.design.util.ParticipantConfigureHelper;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;

/**
 * Builds on the participant configure plugin and uses its participant entry, logic signal and
 * cached condition handling.
 */
public class WorkflowCoordinateSettingPlugin extends WorkflowParticipantConfigurePlugin {

	private static final String BTNOK = "btnok";

	private static final String SHOWTEXT = "showtext";

	private static final String CIRCULATESUGGESTION = "circulatesuggestion";

	private static final String MODELJSON = "modelJson";

	private static final String LOGICOTHERCHOOSE = "logicOtherChoose";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Only the suggestion field and OK button are added here, on top of the listeners the
		// parent registers.
		this.addClickListeners(new String[] { CIRCULATESUGGESTION, BTNOK });
	}

	/**
	 * The logic signal options are set before the saved settings are loaded.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		// 设置逻辑信号
		setLogicSignals();
		initCirculateSetting();
	}

	/**
	 * Reads customParams "properties", then "autoCoordinateModel", then "autoCoordinate". If the
	 * model is null or empty, nothing changes and every control stays visible. In both other
	 * branches the trigger control is hidden.
	 */
	private void initCirculateSetting() {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		JSONObject properties = (JSONObject) customParams.get("properties");
		JSONObject autoCoordinateModel = (JSONObject) properties.get("autoCoordinateModel");

		if (autoCoordinateModel != null && !autoCoordinateModel.isEmpty()) {
			Object autoCoordinateObject = autoCoordinateModel.get("autoCoordinate");
			// Any non-empty value here is cast to JSONObject.
			if (WfUtils.isNotEmptyString(autoCoordinateObject)) {
				JSONObject autoCoordinate = (JSONObject) autoCoordinateObject;
				JSONObject showtextObject = autoCoordinate.getJSONObject(SHOWTEXT);
				if (showtextObject != null && !showtextObject.isEmpty())
					this.getModel().setValue(SHOWTEXT, showtextObject);
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> participants = (List<Map<String, Object>>) autoCoordinate.get("participant");
				// With participants present, the participant and condition rows are filled from
				// them. With a null or empty list, the participant entry is hidden instead.
				if (participants != null && !participants.isEmpty()) {
					initParticipantListAndConditionEntry(participants);
				} else {
					this.getView().setVisible(Boolean.FALSE, new String[] { "participant_entryentity" });
				}
				
				//不需要展示触发属性控件
				this.getView().setVisible(Boolean.FALSE, new String[] { "trigger" });
				
				this.getModel().setValue(CIRCULATESUGGESTION, autoCoordinate.get("suggestion"));
			} else {
				this.getView().setVisible(Boolean.FALSE, new String[] { "participant_entryentity" });
				
				//不需要展示触发属性控件
				this.getView().setVisible(Boolean.FALSE, new String[] { "trigger" });
			}
		}
	}

	@Override
	public void click(EventObject evt) {
		// All the custom params are read before the switch, although each branch uses only some of
		// them.
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		String modelJson = (String) customParams.get(MODELJSON);
		String itemId = (String) customParams.get("itemId");
		String isDefaultScheme = (String) customParams.get("isDefaultScheme");
		String paramSchemeId = (String) customParams.get("schemeId");

		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
			case "btn_add_all":
				// Each participant button first removes the LOGICOTHERCHOOSE page cache entry. The
				// "operation_add" and "operation_modify" ids let closedCallBack handle the
				// returned rows as an add or an edit.
				this.getPageCache().remove(LOGICOTHERCHOOSE);
				ParticipantConfigureHelper.addParticipant(this, "participant_entryentity", itemId, modelJson, "operation_add");
				break;
			case "btn_edit_all":
				this.getPageCache().remove(LOGICOTHERCHOOSE);
				ParticipantConfigureHelper.modifyParticipant(this, "participant_entryentity", itemId, modelJson, "operation_modify");
				break;
			case "btn_del_all":
				this.getPageCache().remove(LOGICOTHERCHOOSE);
				delete();
				break;
			case "participant_condition":
				showConditionalRule(modelJson, itemId, isDefaultScheme, paramSchemeId);
				break;
			case CIRCULATESUGGESTION:
				// The caption is the localized suggestion pattern with the configured coordinate
				// name put in at %s.
				showContent(customParams, CIRCULATESUGGESTION, String.format(ResManager.loadKDString("%s意见", "WorkflowCoordinateSettingPlugin_0", "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getCoordinateName()));
				break;
			case BTNOK:
				returnDataToParent();
				break;
			default:
				// do nothing
		}
	}

	/**
	 * The helper returns the row list left after the delete, and the condition entry is rebuilt
	 * from that list.
	 */
	private void delete() {
		List<Map<String, Object>> returnDataList = ParticipantConfigureHelper.deleteParticipant(this, "participant_entryentity");
		updateConditionEntity(returnDataList);
	}

	/**
	 * The rule editor opens only when the focused condition row has a logic signal that is not
	 * null, does not parse as true and is not LOGIC_CLEAR. A row whose signal is "true" gets the
	 * tip notification instead.
	 */
	private void showConditionalRule(String modelJson, String itemId, String isDefaultScheme, String paramSchemeId) {
		int rowIndex = this.getFocusRowIndex("entryentity_condition");
		Object logicValue = this.getModel().getValue("participant_logicsignal", rowIndex);

		if (null != logicValue && !Boolean.parseBoolean(logicValue.toString()) && !logicValue.equals(LOGIC_CLEAR)) {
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
			FormShowParameter parameter = getShowParameter("participant_condition", "wf_conditionrule_update", ConditionalRuleType.getTypeName(type), params);
			parameter.setCustomParam("isDefaultScheme", isDefaultScheme);
			parameter.setCustomParam("schemeId", paramSchemeId);
			parameter.setShowTitle(false);
			// If that row already has a rule in the cache, it is sent to the editor as JSON so the
			// editor starts filled in. If the cache has nothing, this is only logged.
			Map<String, Object> indexMap = (Map<String, Object>) getReturnDataConditionFromCache(rowIndex);
			if (indexMap != null) {
				Object value = indexMap.get("condrule");
				if (null != value) {
					parameter.setCustomParam("value", SerializationUtils.toJsonString(value));
				}
			} else {
				logger.debug("ConditionData From Cache is null!");
			}
			parameter.setResizable(true);
			showForm(parameter);
		} else {
			this.getView().showTipNotification(ResManager.loadKDString("至少应该设置一个“如果”逻辑，且该“如果”逻辑后的条件不能为空。", "WorkflowCoordinateSettingPlugin_1", "bos-wf-formplugin", new Object[0]), 3000);
		}
	}

	/**
	 * Opens wf_autocoordinatemsg with the field's current text, the model JSON, the entity number
	 * and FROM=MSG, plus the date-format function params. The field key is used as the action key,
	 * so closedCallBack's CIRCULATESUGGESTION case writes the result back into the same field.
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
		super.showForm(getShowParameter(key, "wf_autocoordinatemsg", caption, params));
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propName = e.getProperty().getName();
		ChangeData[] changeData = e.getChangeSet();
		// Only the first change-set entry is read.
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
			// do nothing
		}

	}

	/**
	 * newValue is used without a null check. If "condition" is picked while no participant list is
	 * cached, a tip is shown, but the condition panel is still made visible.
	 */
	private void participantRadioGroupChanged(Object newValue) {
		List<Map<String, Object>> returnDataList = ParticipantConfigureHelper.getReturnDataListFromCache(this,"participant_entryentity");
		if ((newValue.equals("condition")) && (null == returnDataList)) {
			this.getView().showTipNotification(String.format(ResManager.loadKDString("请设置“所有参与人都会收到%s任务”。", "WorkflowCoordinateSettingPlugin_2", "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getCoordinateName()), 2000);
		}
		this.getView().setVisible((newValue.equals("condition")), new String[] {"participant_cond_panel" });
		if (newValue.equals("all")) {
			clearConditionRule(returnDataList);
		}
	}

	/**
	 * For each row, strips the rule fields and sets defaultCondition to null. The list is then
	 * written back to the cache, which returnDataToParent reads, and the condition entry is
	 * rebuilt. A null or empty list leaves everything unchanged.
	 */
	private void clearConditionRule(List<Map<String, Object>> returnDataList) {
		if ((null != returnDataList) && (!returnDataList.isEmpty())) {
			for (Map<String, Object> map : returnDataList) {
				map.remove("condrule");
				map.remove("conditionExpression");
				map.remove("condruleshowtext");
				map.put("defaultCondition", null);
			}
			this.getPageCache().put(ParticipantConfigureHelper.getDatasCacheKey("participant_entryentity"), SerializationUtils.toJsonString(returnDataList));
			updateConditionEntity(returnDataList);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		String actionId = evt.getActionId();
		Object returnData = evt.getReturnData();
		// A null return is ignored for every action. Each handler below also ignores a return that
		// is not a Map.
		if (returnData == null) {
			return;
		}

		switch (actionId) {
			case "operation_add":
			case "operation_modify":
				setCloseBackForParticipant(actionId, returnData);
				break;
			case "participant_condition":
				setCloseDataForCondition(returnData);
				break;
			case CIRCULATESUGGESTION:
				setCloseDataForSuggestion(actionId, returnData);
				break;
			default:
				// do nothing
		}
	}

	private void setCloseBackForParticipant(String actionId, Object returnData) {
		if (returnData instanceof Map) {
			// The returned map is turned into entry info and merged into the cached rows as an add
			// or a modify, depending on actionId. The condition entry is then rebuilt from the
			// resulting list.
			List<Map<String, Object>> returnDataList = ParticipantConfigureHelper.setParticipantEntryValue(this, getParticipantEntryInfo((Map<String, Object>) returnData), actionId);
			updateConditionEntity(returnDataList);
		}
	}

	private void setCloseDataForSuggestion(String actionId, Object returnData) {
		if (returnData instanceof Map) {
			Map<String, Object> returnMap = (Map<String, Object>) returnData;
			Object value = returnMap.get("customSubject");
			if (value != null) {
				// actionId is CIRCULATESUGGESTION here, so a non-null customSubject replaces the
				// suggestion field's value.
				this.getModel().setValue(actionId, value);
			}
		}
	}

	private void returnDataToParent() {
		Map<String, Object> returnData = new HashMap<String, Object>();
		returnData.put(SHOWTEXT, (OrmLocaleValue) this.getModel().getValue(SHOWTEXT));

		// The participant list comes from the cache and may be null.
		List<Map<String, Object>> participantEntryEntity = ParticipantConfigureHelper.getReturnDataListFromCache(this,"participant_entryentity");
		returnData.put("participant", participantEntryEntity);

		String radioGroupValue = (String) this.getModel().getValue("radiogroup_participant");
		// In condition mode with no valid "if" row, an error is shown and the method returns, so
		// nothing is sent and the dialog stays open.
		if ("condition".equals(radioGroupValue) && !hasIfLogicSignal()) {
			this.getView().showErrorNotification(ResManager.loadKDString("至少应该设置一个“如果”逻辑，且该“如果”逻辑后的条件不能为空。", "WorkflowCoordinateSettingPlugin_3", "bos-wf-formplugin", new Object[0]));
			return;
		}
		returnData.put("radiogroup_participant", radioGroupValue);

		returnData.put("suggestion", (String) this.getModel().getValue(CIRCULATESUGGESTION));

		this.getView().returnDataToParent(returnData);
		this.getView().close();
	}

	/**
	 * Stops at the first condition row whose logic signal and condition are both non-empty and
	 * whose signal does not parse as true. Parsing ignores case, so only "true" in any case counts
	 * as true. For example, a row with signal "false" and some condition text makes the result
	 * true, while a row with signal "TRUE" is skipped.
	 */
	private Boolean hasIfLogicSignal() {
		boolean hasIfLogicSignal = false;
		DynamicObjectCollection entryEntityConditions = this.getModel().getEntryEntity("entryentity_condition");
		for (DynamicObject entryEntityCondition : entryEntityConditions) {
			String logicsignal = (String) entryEntityCondition.get("participant_logicsignal");
			String condition = (String) entryEntityCondition.get("participant_condition");
			if (WfUtils.isNotEmpty(logicsignal) && (WfUtils.isNotEmpty(condition)) && (!Boolean.parseBoolean(logicsignal))) {
				hasIfLogicSignal = true;
				break;
			}

		}
		return hasIfLogicSignal;
	}
}
