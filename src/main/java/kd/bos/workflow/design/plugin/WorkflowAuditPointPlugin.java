/*
 * Backs a dialog that edits one audit point of a workflow node. It loads the point's values from
 * the "auditPoints" custom parameter and shows or hides fields according to the point type. It
 * opens child forms to edit the rules and texts, then writes their results back and returns all
 * values to the parent form on confirm. Each child form is opened with the clicked field's key as
 * its action id, and closedCallBack uses that same id to send the returned data back into the
 * matching field.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;

public class WorkflowAuditPointPlugin extends AbstractWorkflowPlugin {

	/**
	 * Keys of model fields and controls. Each rule pair keeps its display text under the sv_ key
	 * and the serialized rule under the plain key, as setConditionalRule writes them.
	 */
	private static final String TYPE = "auditpoints_type";
	private static final String RULE = "auditpoints_rule";
	private static final String SV_RULE = "sv_auditpoints_rule";
	private static final String DISPLAYNAME = "auditpoints_displayname";
	private static final String SV_BIZRULE = "sv_auditpoints_bizrule";
	private static final String BIZRULE = "auditpoints_bizrule";
	private static final String ERRORMESSAGE = "auditpoints_errormessage";
	private static final String FLEXPANELINSTRES = "flexpanelinstres";
	private static final String NEEDREASON = "auditpoints_needreason";
	private static final String NEEDMARK = "auditpoints_needmark";
	private static final String INSTRUCTION = "auditpoints_instruction";
	private static final String IMMEDIATELY = "auditpoints_immediately";
	private static final String BTNOK = "btnok";
	/**
	 * TEXTREMINDER, AUTOMATICCHECKS and MANUALCHECKS are the type values matched in switchType.
	 */
	private static final String TEXTREMINDER = "textreminder";
	private static final String AUTOMATICCHECKS = "automaticchecks";
	private static final String MANUALCHECKS = "manualchecks";
	/**
	 * Custom parameter key whose model JSON is passed on to every child form this dialog opens.
	 */
	private static final String MODELJSON = "modelJson";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Only the display fields and the OK button are clickable; the stored rule fields RULE and
		// BIZRULE are never registered.
		addClickListeners(new String[] { DISPLAYNAME, SV_RULE, SV_BIZRULE, ERRORMESSAGE, INSTRUCTION, BTNOK });
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// initValues must run before switchType, because switchType switches on the TYPE value
		// that initValues loads.
		initValues();
		switchType();
	}

	private void initValues() {

		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		// The incoming object uses the model field keys themselves (auditpoints_type and so on).
		// confirm returns different names (type, rule and so on), so the parent has to map between
		// the two sets. When the parameter is absent, every field keeps its default value.
		JSONObject auditPoints = (JSONObject) customParams.get("auditPoints");
		if (auditPoints != null) {

			getModel().setValue(TYPE, auditPoints.get(TYPE));
			getModel().setValue(SV_RULE, auditPoints.get(SV_RULE));
			getModel().setValue(RULE, auditPoints.get(RULE));
			getModel().setValue(DISPLAYNAME, auditPoints.get(DISPLAYNAME));
			getModel().setValue(SV_BIZRULE, auditPoints.get(SV_BIZRULE));
			getModel().setValue(BIZRULE, auditPoints.get(BIZRULE));
			getModel().setValue(ERRORMESSAGE, auditPoints.get(ERRORMESSAGE));
			getModel().setValue(INSTRUCTION, auditPoints.get(INSTRUCTION));
			getModel().setValue(NEEDREASON, auditPoints.get(NEEDREASON));
			getModel().setValue(NEEDMARK, auditPoints.get(NEEDMARK));
			getModel().setValue(IMMEDIATELY, auditPoints.get(IMMEDIATELY));
		}

	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// The clicked control's key doubles as the child form's action id, so it must match a case
		// in closedCallBack.
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
			case SV_RULE :
				showRule(SV_RULE);
				break;
			case SV_BIZRULE :
				showBizRule(SV_BIZRULE);
				break;
			case DISPLAYNAME :
				showDisplayNameOrInstruction(DISPLAYNAME,
						ResManager.loadKDString("审批要点显示名称", "WorkflowAuditPointPlugin_1", "bos-wf-formplugin"));
				break;
			case ERRORMESSAGE :
				showDisplayNameOrInstruction(ERRORMESSAGE,
						ResManager.loadKDString("未通过时错误信息描述", "WorkflowAuditPointPlugin_2", "bos-wf-formplugin"));
				break;
			case INSTRUCTION :
				showDisplayNameOrInstruction(INSTRUCTION,
						ResManager.loadKDString("审批要点详细说明", "WorkflowAuditPointPlugin_3", "bos-wf-formplugin"));
				break;
			case BTNOK :
				confirm();
				break;
		}
	}

	private void showRule(String key) {

		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		String modelJson = (String) customParams.get(MODELJSON);
		String itemId = (String) customParams.get("itemId");
		
		String rule = (String) getModel().getValue(RULE);
		String conditionValue = null;
		// An empty stored rule is passed as null, so the rule designer opens with no condition.
		if (!WfUtils.isEmpty(rule)) {
			conditionValue = rule;
		}
		
		DesignerPluginUtil.openConditionalRule(ConditionalRuleType.auditPointsRule, getView(), this, conditionValue, modelJson, itemId, "", key);
	}

	private void showBizRule(String key) {

		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		String modelJson = (String) customParams.get(MODELJSON);
		String itemId = (String) customParams.get("itemId");

		String bizRule = (String) getModel().getValue(BIZRULE);

		JSONObject value = null;
		if (!WfUtils.isEmpty(bizRule)) {
			// The stored biz rule is a JSON string. It is parsed and re-serialized before being
			// handed to the designer. An empty string gives a null condition.
			value = SerializationUtils.fromJsonString(bizRule, JSONObject.class);
		}

		String conditionValue = null;
		if (value != null) {
			conditionValue = value.toJSONString();
		}

		DesignerPluginUtil.openConditionalRule(ConditionalRuleType.auditPointsBizRule, getView(), this, conditionValue,
				modelJson, itemId, "", key);
	}

	private void showDisplayNameOrInstruction(String key, String caption) {
		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		String modelJson = (String) customParams.get(MODELJSON);
		String entityNumber = (String) customParams.get("entityNumber");
		// Without an entity number no child form opens. The same tip, shown for 3000 ms, appears
		// whichever of the three text fields was clicked.
		if (WfUtils.isEmpty(entityNumber)) {
			getView().showTipNotification(ResManager.loadKDString("暂时不支持增加未通过时错误信息描述。", "WorkflowAuditPointPlugin_4",
					"bos-wf-formplugin"), 3000);
			return;
		}

		// The field's current text seeds the subject editor; the field key goes to
		// getShowParameter as the action id that closedCallBack later switches on.
		String value = (String) getModel().getValue(key);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("modelJson", modelJson);
		params.put("entityNumber", entityNumber);
		params.put("value", value);
		params.put("FROM", "MSG");

		PluginUtil.addShowDateFormatFunc(params);
		super.showForm(getShowParameter(key, "wf_billsubject_light", caption, params));
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propName = e.getProperty().getName();

		// Changing the type re-applies field visibility straight away.
		if (TYPE.equals(propName)) {
			switchType();
		} else if (SV_RULE.equals(propName)) {
			ChangeData[] changeSet = e.getChangeSet();
			if (changeSet != null && changeSet.length > 0) {
				Object newValue = changeSet[0].getNewValue();
				// RULE is cleared only when the display text becomes blank, which keeps the pair
				// in step when a user empties SV_RULE. Non-blank display changes leave RULE alone,
				// since setConditionalRule writes both fields together.
				if (StringUtils.isBlank(newValue)) {
					getModel().setValue(RULE, newValue);
					getModel().endInit();
				}
			}
		}
	}

	private void switchType() {

		String type = (String) getModel().getValue(TYPE);

		// A type other than the three known values matches no case and leaves visibility
		// unchanged. RULE and BIZRULE are hidden in every case.
		switch (type) {
			case TEXTREMINDER :
				getView().setVisible(Boolean.TRUE,
						new String[] { TYPE, DISPLAYNAME, INSTRUCTION });
				getView().setVisible(Boolean.FALSE,
						new String[] { RULE, BIZRULE, SV_BIZRULE, ERRORMESSAGE,
								FLEXPANELINSTRES, IMMEDIATELY });
				break;

			case AUTOMATICCHECKS :
				getView().setVisible(Boolean.TRUE,
						new String[] { TYPE, DISPLAYNAME, SV_BIZRULE,
								ERRORMESSAGE, INSTRUCTION, IMMEDIATELY });
				getView().setVisible(Boolean.FALSE,
						new String[] { RULE, BIZRULE, FLEXPANELINSTRES });
				break;

			case MANUALCHECKS :
				getView().setVisible(Boolean.TRUE,
						new String[] { TYPE, DISPLAYNAME, FLEXPANELINSTRES,
								INSTRUCTION });
				getView().setVisible(Boolean.FALSE,
						new String[] { RULE, BIZRULE, SV_BIZRULE, ERRORMESSAGE,
								IMMEDIATELY });
				break;
		}

	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {

		String actionId = evt.getActionId();
		Object returnData = evt.getReturnData();

		// Null return data means the child form closed without returning anything, so all fields
		// stay as they were.
		if (returnData == null) {
			return;
		}

		switch (actionId) {

			case SV_RULE :
				setConditionalRule(returnData, SV_RULE, RULE);
				break;
			case DISPLAYNAME :
				setInstructionOrDisplayName(DISPLAYNAME, returnData);
				break;
			case SV_BIZRULE :
				setConditionalRule(returnData, SV_BIZRULE, BIZRULE);
				break;
			case ERRORMESSAGE :
				setInstructionOrDisplayName(ERRORMESSAGE, returnData);
				break;
			case INSTRUCTION :
				setInstructionOrDisplayName(INSTRUCTION, returnData);
				break;
		}

	}

	@SuppressWarnings("unchecked")
	private void setConditionalRule(Object returnData, String showValueKey,
			String realValueKey) {

		// Return data that is not a Map is ignored. An empty map clears both fields. Otherwise the
		// localized "showtext" goes into the display field and the whole map, showtext included,
		// is serialized into the real field. For example, a map with showtext and a condition
		// yields SV_RULE equal to the localized text and RULE equal to that map as JSON.
		if (returnData instanceof Map) {
			Map<String, Object> data = (Map<String, Object>) returnData;
			if (data.isEmpty()) {
				getModel().setValue(showValueKey, null);
				getModel().setValue(realValueKey, null);
			} else {
				getModel().setValue(showValueKey,
						DesignerPluginUtil.getLocaleValue(data.get("showtext")));
				getModel().setValue(realValueKey,
						SerializationUtils.toJsonString(data));
			}
		}

	}

	private void setInstructionOrDisplayName(String actionId, Object returnData) {
		if (Map.class.isInstance(returnData)) {
			Map returnMap = (Map) returnData;
			// A map without "customSubject" leaves the field untouched, while a present key with a
			// null value clears it.
			if (!returnMap.containsKey("customSubject")) {
				return;
			}
			Object value = returnMap.get("customSubject");
			getModel().setValue(actionId, value);
		}
	}

	private void confirm() {

		// Values are read straight from the model, so any field that was never set is returned as
		// null. The casts expect the text fields to hold Strings and the three flags to hold
		// Booleans.
		Map<String, Object> returnData = new HashMap<String, Object>();
		returnData.put("type",
				(String) getModel().getValue(TYPE));
		returnData.put("rule",
				(String) getModel().getValue(RULE));
		returnData.put("sv_rule",
				(String) getModel().getValue(SV_RULE));
		returnData.put("displayName", (String) getModel().getValue(DISPLAYNAME));
		returnData.put("bizRule", (String) getModel().getValue(BIZRULE));
		returnData.put("sv_bizRule", (String) getModel().getValue(SV_BIZRULE));
		returnData.put("errorMessage", (String) getModel().getValue(ERRORMESSAGE));
		returnData.put("needReason", (Boolean) getModel().getValue(NEEDREASON));
		returnData.put("needMark", (Boolean) getModel().getValue(NEEDMARK));
		returnData.put("instruction", (String) getModel().getValue(INSTRUCTION));
		returnData.put("immediately", (Boolean) getModel().getValue(IMMEDIATELY));

		// Data is handed to the parent before the view closes, so that the parent's close callback
		// can receive the map.
		getView().returnDataToParent(returnData);
		getView().close();
	}

}
