/*
 * Edits the rows of the "subject" entry for one of two callers, chosen by the "openType" custom
 * param: the workflow designer ("designer", task subjects) or bill attributes ("billAttribute",
 * bill subjects). afterCreateNewData fills the rows from the "value" param, which is a JSON array
 * of rows or a single legacy expression string. Clicking a row's rule or content field opens a
 * modal form, and the close callback writes the result back into the grid's focused row. That
 * focused row is the state that the opening and the callback share. Confirm turns every row into a
 * map, returns it to the parent form and closes this form.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.message.config.WorkflowNetworkConfigProperties;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;

/**
 * Relies on AbstractWorkflowPlugin for helpers such as addClickListeners and the four-argument
 * showForm used below.
 */
public class WorkflowTaskSubjectPlugin extends AbstractWorkflowPlugin {

	private static final String PARAM_ENTITY_NUMBER = "entityNumber";
	private static final String PARAM_ENTITY_ID = "entityId";
	private static final String PARAM_MODEL_JSON = "modelJson";
	private static final String PARAM_OPEN_TYPE = "openType";
	private static final String PARAM_VALUE = "value";
	/**
	 * Key of the entry (grid) holding one row per subject; the other keys below are fields of that
	 * entry.
	 */
	private static final String SUBJECT = "subject";
	private static final String SUBJECT_TIMING = "timing";
	/**
	 * Field holding the rule as a JSON string; SV_SUBJECT_RULE holds only its display text for the
	 * current language.
	 */
	private static final String SUBJECT_RULE = "rule";
	private static final String SV_SUBJECT_RULE = "sv_rule";
	private static final String SUBJECT_TYPE = "type";
	// 工作流任务主题内容
	private static final String SUBJECT_CONTENT = "customsubject";
	/**
	 * Key of the content in the serialized row maps passed in and out, while SUBJECT_CONTENT
	 * (lower case) is the model field key; the two differ only in case.
	 */
	private static final String SUBJECT_CONTENT_XML = "customSubject";
	private static final String EXPRESSION = "expression";
	private static final String DESIGNER = "designer";
	private static final String BILLATTRIBUTE = "billAttribute";
	// 确认
	private static final String CONFIRM = "confirm";
	private static final String SUBJECT_SCENE = "scene";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Without these registrations click() would never see the confirm button or the two
		// clickable entry fields.
		addClickListeners(new String[] { CONFIRM, SV_SUBJECT_RULE, SUBJECT_CONTENT });
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
		Object value = params.get(PARAM_VALUE);
		String openType = (String) params.get(PARAM_OPEN_TYPE);

		// Any other openType leaves the entry empty.
		switch (openType) {
			case DESIGNER:
				initTaskSubject(openType, value);
				break;
			case BILLATTRIBUTE:
				initBillSubject(openType, value);
				break;
			default:
				break;
		}

	}

	private void initTaskSubject(String openType, Object value) {
		// The scene field is only filled and returned in bill mode, so it is hidden for task
		// subjects.
		getView().setVisible(Boolean.FALSE, new String[] { SUBJECT_SCENE });
		wrapComboEditItems();
		// BizFlow的主题只显示送出时
		String modelType = (String) getView()
				.getFormShowParameter().getCustomParam("modelType");
		// For BizFlowModel the timing combo is replaced by a single "normal" item captioned with
		// the sent event name. This runs after wrapComboEditItems, so it overrides that filtering.
		if ("BizFlowModel".equals(modelType)) {
			List<ComboItem> items = new ArrayList<>(1);
			ComboItem comboItem = new ComboItem();
			comboItem.setValue("normal");
			comboItem.setCaption(new LocaleString(WFMultiLangConstants.getSentEvtInName()));
			items.add(comboItem);
			ComboEdit subjectTiming = (kd.bos.form.field.ComboEdit) this.getControl(SUBJECT_TIMING);
			subjectTiming.setComboItems(items);
		}
		if (value == null) {
			return;
		}

		// A String is the legacy single-expression form and a JSONArray is the row list; any other
		// type leaves the entry empty.
		if (value instanceof String) {
			initSubjectEntryEntityForOld(openType, value);

		} else if (value instanceof JSONArray) {
			initTaskSubjectEntryEntity((JSONArray) value);
		}
	}

	private void wrapComboEditItems() {
		Object isShowOtherSubjectTiming = this.getView().getFormShowParameter().getCustomParam("showothersubjecttiming");
		// Filtering happens only when the param is present and explicitly false; null or true
		// keeps every item. Example: items normal, coordinate, other become normal, other, in the
		// same order.
		if(isShowOtherSubjectTiming != null && (Boolean) isShowOtherSubjectTiming == false){
			ComboEdit subjectTiming = (ComboEdit) this.getControl(SUBJECT_TIMING);
			ComboProp property = (ComboProp) subjectTiming.getProperty();
			List<ValueMapItem> items = property.getComboItems();
			List<ComboItem> comboItems = new ArrayList<>(items.size());
			for(int i = 0; i < items.size(); i++){
				if(!"coordinate".equals(items.get(i).getValue())){
					ComboItem item = new ComboItem(items.get(i).getName(), items.get(i).getValue(), items.get(i).getImageKey());
					comboItems.add(item);
				}
			}
			subjectTiming.setComboItems(comboItems);
		}
	}

	private void initBillSubject(String openType, Object value) {
		getView().setVisible(Boolean.FALSE, new String[] { SUBJECT_TIMING });
		// Mobile subjects also hide the scene field, in addition to timing.
		if ("customsubject_mob"
				.equals(getView().getFormShowParameter().getCustomParams().get("subjecttype"))) {
			getView().setVisible(Boolean.FALSE, new String[] { SUBJECT_SCENE });
		}
		Label label = ((Label) this.getControl("title"));
		Object title = getView().getFormShowParameter().getCustomParam("title");
		if (title instanceof String){
			label.setText(title + "");
		}

		// The value is cast to String here, so bill mode expects text; empty text creates no rows.
		if (!WfUtils.isNotEmpty((String) value)) {
			return;
		}
		// Text shaped like a JSON array is parsed into rows. If parsing or filling the rows
		// throws, the whole text is loaded as one legacy expression instead.
		if (((String) value).startsWith("[") && ((String) value).endsWith("]")) {
			try {
				initBillSubjectEntryEntity(value);
			} catch (Exception ex) {
				initSubjectEntryEntityForOld(openType, value);
			}
		} else {
			initSubjectEntryEntityForOld(openType, value);
		}
	}

	private void initTaskSubjectEntryEntity(JSONArray subjectsArray) {
		if (subjectsArray == null || subjectsArray.size() <= 0) {
			return;
		}

		// Rows are created up front so that loop index i addresses the row matching each array
		// element.
		getModel().batchCreateNewEntryRow(SUBJECT, subjectsArray.size());

		int i = 0;
		for (Object subjectObject : subjectsArray) {
			JSONObject subject = (JSONObject) subjectObject;
			getModel().setValue(SUBJECT_TIMING, subject.get(SUBJECT_TIMING), i);
			JSONObject subjectRule = (JSONObject) subject.get(SUBJECT_RULE);
			if (subjectRule != null && !subjectRule.isEmpty()) {
				getModel().setValue(SUBJECT_RULE, subjectRule.toJSONString(), i);
				// The display text is read from the rule's "showtext" object, keyed by the current
				// Lang string.
				getModel().setValue(SV_SUBJECT_RULE, ((JSONObject) subjectRule.get("showtext")).get(Lang.get().toString()), i);
			}
			getModel().setValue(SUBJECT_TYPE, subject.get(SUBJECT_TYPE), i);
			getModel().setValue(SUBJECT_CONTENT, subject.get(SUBJECT_CONTENT_XML), i);
			// Keeping the stored id means returnDataForTaskSubject returns it instead of
			// generating a new one.
			getModel().setValue("id", subject.get("id"), i);
			i++;
		}

	}

	private void initBillSubjectEntryEntity(Object value) {
		JSONArray subjectArray = SerializationUtils.fromJsonString((String) value, JSONArray.class);
		if (subjectArray == null || subjectArray.size() <= 0) {
			return;
		}

		getModel().batchCreateNewEntryRow(SUBJECT, subjectArray.size());
		int i = 0;
		for (Object subjectObject : subjectArray) {
			// The cast requires each element to be a HashMap. Any other element type throws, which
			// initBillSubject catches before falling back to the legacy form.
			HashMap<String, Object> subject = (HashMap<String, Object>) subjectObject;
			Object subjectRule = subject.get(SUBJECT_RULE);
			// The rule field stores text, so a rule already given as a string is kept and any
			// other non-empty value is serialized to JSON.
			if (WfUtils.isNotEmptyString(subjectRule)) {
				if(subjectRule instanceof String) {
					getModel().setValue(SUBJECT_RULE, subjectRule, i);
				} else {
					getModel().setValue(SUBJECT_RULE, SerializationUtils.toJsonString(subjectRule), i);
				}
			}
			getModel().setValue(SV_SUBJECT_RULE, subject.get(SV_SUBJECT_RULE), i);
			getModel().setValue(SUBJECT_TYPE, subject.get(SUBJECT_TYPE), i);
			getModel().setValue(SUBJECT_CONTENT, subject.get(SUBJECT_CONTENT_XML), i);
			// A blank scene defaults to "task".
			if(StringUtils.isNotBlank(subject.get(SUBJECT_SCENE))){
				getModel().setValue(SUBJECT_SCENE, subject.get(SUBJECT_SCENE), i);
			}else{
				getModel().setValue(SUBJECT_SCENE, "task", i);
			}
			i++;
		}

	}

	/**
	 * Builds exactly one row typed as an expression whose content is the whole string. Timing is
	 * set only in designer mode, because bill mode hides it.
	 */
	private void initSubjectEntryEntityForOld(String openType, Object value) {
		getModel().batchCreateNewEntryRow(SUBJECT, 1);
		if (DESIGNER.equals(openType)) {
			getModel().setValue(SUBJECT_TIMING, "normal", 0);
		}
		getModel().setValue(SUBJECT_TYPE, EXPRESSION, 0);
		getModel().setValue(SUBJECT_CONTENT, (String) value, 0);
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		// Clicks on any other control are ignored.
		switch (key) {
			case SV_SUBJECT_RULE:
				showRule(SUBJECT, SV_SUBJECT_RULE);
				break;
			case SUBJECT_CONTENT:
				showContent();
				break;
			case CONFIRM:
				returnDataToParent();
				break;
		}
	}

	/**
	 * Opens wf_conditionrule_update for the focused row. The rule type and extra context depend on
	 * openType: designer passes the model JSON and itemId, while bill mode passes "billRule" with
	 * the entity id and number. The callback action is actionId, which closedCallBack routes to
	 * updateRule.
	 */
	private void showRule(String entryId, String actionId) {
		int focusRow = getEntryEntityFocusRow(entryId);
		Map<String, Object> showParams = getView().getFormShowParameter().getCustomParams();
		String openType = (String) showParams.get(PARAM_OPEN_TYPE);
		String value = (String) getModel().getValue(SUBJECT_RULE, focusRow);
		JSONObject conditionRule = null;
		if (!WfUtils.isEmpty(value)) {
			conditionRule = SerializationUtils.fromJsonString(value, JSONObject.class);
		}
		ConditionalRuleType type = DESIGNER.equals(openType) ? ConditionalRuleType.taskSubjectRule
				: ConditionalRuleType.billSubjectRule;
		String typeStr = type.toString();
		Map<String, Object> context = new HashMap<>();
		context.put("type", typeStr);
		context.put("property", "rule");
		if (DESIGNER.equals(openType)) {
			context.put("model", (String) showParams.get(PARAM_MODEL_JSON));
			Map<String, Object> nodeProperties = new HashMap<>();
			nodeProperties.put("itemId", (String) showParams.get("itemId"));
			context.put("nodeProperties", nodeProperties);
		}
		Map<String, Object> customParams = new HashMap<>();
		customParams.put("context", context);
		customParams.put("needSourceElement", showParams.get("needSourceElement"));
		// The stored rule is parsed and written back as JSON, so the dialog receives a JSON object
		// string or null when no rule is set.
		customParams.put(PARAM_VALUE, conditionRule == null ? null : conditionRule.toJSONString());
		if (BILLATTRIBUTE.equals(openType)) {
			customParams.put(PARAM_OPEN_TYPE, "billRule");
			customParams.put(PARAM_ENTITY_ID, showParams.get("entityId"));
			customParams.put(PARAM_ENTITY_NUMBER, showParams.get(PARAM_ENTITY_NUMBER));
		}
		String typeName = ConditionalRuleType.getTypeName(typeStr);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setCloseCallBack(new CloseCallBack(this, actionId));
		parameter.setFormId("wf_conditionrule_update");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setShowTitle(false);
		parameter.setCaption(typeName);
		parameter.setCustomParams(customParams);
		parameter.setResizable(true);
		// 打开页面
		this.getView().showForm(parameter);
	}

	private int getEntryEntityFocusRow(String entryId) {
		EntryGrid control = (EntryGrid) getControl(entryId);
		// Callers treat -1 as no focused row; showCustomSubject, updateRule and setContent skip
		// writing in that case.
		int focusRow = control.getEntryState().getFocusRow();
		return focusRow;
	}

	/**
	 * 显示主题内容
	 */
	private void showContent() {
		Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
		int focusRow = getEntryEntityFocusRow(SUBJECT);
		String type = (String) this.getModel().getValue(SUBJECT_TYPE, focusRow);
		// Only the type "expression" opens the expression editor; any other type, including null,
		// opens the external plugin picker.
		if (EXPRESSION.equals(type)) {
			showCustomSubject(params, focusRow);
		} else {
			showPlugin(params, focusRow);
		}
	}

	/**
	 * 弹出自定义主题
	 * 
	 * @param showParams
	 *            当前页面的自定义参数
	 * @param focusRow
	 *            主题分录的焦点行
	 */
	private void showCustomSubject(Map<String, Object> showParams, int focusRow) {
		Map<String, Object> params = new HashMap<String, Object>();
		String entityNumber = "";
		String caption = "";

		String openType = (String) showParams.get(PARAM_OPEN_TYPE);
		// In designer mode the entity number depends on the stencil. User tasks read it from node
		// properties, with BillTask using "sourceEntityNumber". Any other node is the process
		// start, which reads "entraBill" from the process properties.
		if (DESIGNER.equals(openType)) {
			String stencilType = (String) showParams.get("stencilType");
			JSONObject properties = (JSONObject) showParams.get("properties");
			JSONObject processProps = (JSONObject) showParams.get("processProps");
			if (BpmnModelUtil.instanceofUserTask(stencilType)) {
				if ("BillTask".equals(stencilType)) {
					entityNumber = (String) DesignerModelUtil.getProperty(properties, "sourceEntityNumber");
				} else {
					entityNumber = (String) DesignerModelUtil.getProperty(properties, PARAM_ENTITY_NUMBER);
				}
			} else {
				// 流程发起
				entityNumber = (String) processProps.get("entraBill");
			}
			caption = ResManager.loadKDString("任务主题内容", "WorkflowTaskSubjectPlugin_1", "bos-wf-formplugin");
			params.put(PARAM_MODEL_JSON, (String) showParams.get(PARAM_MODEL_JSON));
		} else {
			entityNumber = (String) showParams.get(PARAM_ENTITY_NUMBER);
			caption = ResManager.loadKDString("单据主题内容", "WorkflowTaskSubjectPlugin_3", "bos-wf-formplugin");
		}
		params.put(PARAM_ENTITY_NUMBER, entityNumber);
		params.put("FROM", "MSG");
		// The editor opens only when a row has focus. The value is left out when the content is
		// empty, so the editor starts blank.
		if (focusRow > -1) {
			String value = (String) this.getModel().getValue(SUBJECT_CONTENT, focusRow);
			if (WfUtils.isNotEmpty(value)) {
				params.put(PARAM_VALUE, value);
			}
			PluginUtil.addShowDateFormatFunc(params);
			// The action id SUBJECT_CONTENT routes the editor's result through closedCallBack to
			// setContent.
			showForm(SUBJECT_CONTENT, "wf_billsubject_light", caption, params);
		}
	}

	/**
	 * 弹出外部插件
	 * 
	 * @param params
	 *            当前页面的自定义参数
	 * @param focusRow
	 *            主题分录的焦点行
	 */
	private void showPlugin(Map<String, Object> params, int focusRow) {
		Map<String, Object> data = new HashMap<>();
		// The focused row's current content is passed as data.value. The "externalInterface"
		// callback also ends in setContent, so both content dialogs write the same field.
		String value = (String) this.getModel().getValue(SUBJECT_CONTENT, focusRow);
		data.put(PARAM_VALUE, value);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setCloseCallBack(new CloseCallBack(this, "externalInterface"));
		parameter.setFormId("wf_external_interface");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		StyleCss style = new StyleCss();
		style.setWidth("780");
		style.setHeight("480");
		parameter.getOpenStyle().setInlineStyleCss(style);
		parameter.setCustomParam("showButtonPanel", true);
		String entityId = "";
		String openType = (String) params.get(PARAM_OPEN_TYPE);
		// Designer mode reads the entity id from the node properties JSON; bill mode takes it
		// straight from the custom params.
		if (DESIGNER.equals(openType)) {
			JSONObject properties = (JSONObject) params.get("properties");
			entityId = properties.getString(PARAM_ENTITY_ID);
		} else {
			entityId = (String) params.get(PARAM_ENTITY_ID);
		}
		parameter.setCustomParam(PARAM_ENTITY_ID, entityId);
		parameter.setCustomParam("data", data);
		// The picker is limited to the "class" and "script" interface types.
		String types = ExternalInterfaceUtil.getTypes(new String[] { "class", "script" });
		parameter.setCustomParam("types", types);
		parameter.setCustomParam("tipsUrl", WorkflowNetworkConfigProperties.getParseBillSubjectUrl());
		parameter.setCustomParam("emptyMessageTips", ResManager.loadKDString("插件必须实现WorkflowPlugin类的parseBillSubject方法",
				"WorkflowTaskSubjectPlugin_4", "bos-wf-formplugin"));
		parameter.setCustomParam("tipsContent", ResManager.loadKDString(
				"插件必须实现kd.bos.workflow.engine.extitf.WorkflowPlugin类的parseBillSubject方法，详细可查看文档：#{0}",
				"WorkflowTaskSubjectPlugin_5", "bos-wf-formplugin"));
		this.getView().showForm(parameter);
	}

	/**
	 * 返回数据至父页面
	 */
	private void returnDataToParent() {
		Map<String, Object> showParams = getView().getFormShowParameter().getCustomParams();
		String openType = (String) showParams.get(PARAM_OPEN_TYPE);
		Map<String, Object> returnData = new HashMap<>();
		DynamicObjectCollection billSubjects = this.getModel().getEntryEntity(SUBJECT);
		// With no rows the parent still receives an empty map and this form still closes.
		if (billSubjects == null || billSubjects.isEmpty()) {
			;
		} else {
			switch (openType) {
				case DESIGNER:
					returnDataForTaskSubject(returnData, billSubjects);
					break;
				case BILLATTRIBUTE:
					returnDataForBillSubject(returnData, billSubjects);
					break;
				default:
					break;
			}
		}
		this.getView().returnDataToParent(returnData);
		this.getView().close();
	}

	private void returnDataForTaskSubject(Map<String, Object> returnData, DynamicObjectCollection billSubjects) {
		// subjectShowtext is the first row's content, whatever that row's type.
		String subjectShowtext = (String) billSubjects.get(0).get(SUBJECT_CONTENT);
		returnData.put("subjectShowtext", subjectShowtext);
		List<Map<String, Object>> taskSubjectList = new ArrayList<>();
		for (DynamicObject taskSubject : billSubjects) {
			Map<String, Object> taskSubjectMap = new HashMap<>();
			String id = taskSubject.getString("id");
			// Ids that are empty or "0" are replaced with a fresh id from
			// BpmnDiffUtil.getListElementId.
			if (WfUtils.isEmpty(id) || "0".equals(id)) {
				id = BpmnDiffUtil.getListElementId(SUBJECT);
			}
			taskSubjectMap.put("id", id);
			taskSubjectMap.put(SUBJECT_TIMING, taskSubject.get(SUBJECT_TIMING));
			String subjectRule = (String) taskSubject.get(SUBJECT_RULE);
			if (WfUtils.isNotEmpty(subjectRule)) {
				// Task subjects return the rule parsed into a Map, so the parent gets a nested
				// object, while bill subjects return it as the raw JSON string.
				taskSubjectMap.put(SUBJECT_RULE, SerializationUtils.fromJsonString(subjectRule, Map.class));
			}
			taskSubjectMap.put(SUBJECT_TYPE, taskSubject.get(SUBJECT_TYPE));
			taskSubjectMap.put(SUBJECT_CONTENT_XML, taskSubject.get(SUBJECT_CONTENT));
			taskSubjectList.add(taskSubjectMap);
		}
		returnData.put("taskSubject", taskSubjectList);
	}

	private void returnDataForBillSubject(Map<String, Object> returnData, DynamicObjectCollection billSubjects) {
		/**
		 * 取第一条表达式类型且有内容的主题作为示例
		 */
		String sample = "";
		// Example: rows (plugin "a.B"), (expression ""), (expression "X") give sample "X". With no
		// qualifying row, sample stays "".
		for (DynamicObject billSubject : billSubjects) {
			String subjectType = billSubject.getString(SUBJECT_TYPE);
			String subjectContent = billSubject.getString(SUBJECT_CONTENT);
			// 找到一个类型为表达式，且有主题内容时，退出循环
			if (EXPRESSION.equals(subjectType) && WfUtils.isNotEmpty(subjectContent)) {
				sample = billSubject.getString(SUBJECT_CONTENT);
				break;
			}
		}

		String billSubjectName = "";
		List<Map<String, Object>> billSubjectList = new ArrayList<>();
		for (DynamicObject billSubject : billSubjects) {
			Map<String, Object> billSubjectMap = new HashMap<>();
			String type = billSubject.getString(SUBJECT_TYPE);
			billSubjectMap.put(SUBJECT_TYPE, type);
			billSubjectMap.put(SV_SUBJECT_RULE, billSubject.getString(SV_SUBJECT_RULE));
			String customsubject = (String) billSubject.get(SUBJECT_CONTENT);
			billSubjectMap.put(SUBJECT_CONTENT_XML, customsubject);
			String subjectRule = billSubject.getString(SUBJECT_RULE);
			billSubjectMap.put(SUBJECT_RULE, subjectRule);

			// Unlike sample, the name takes the first non-empty content of any type, so the
			// example rows give "a.B".
			if (WfUtils.isEmpty(billSubjectName) && WfUtils.isNotEmpty(customsubject)) {
				billSubjectName = customsubject;
			}
			String subjectScene = billSubject.getString(SUBJECT_SCENE);
			billSubjectMap.put(SUBJECT_SCENE, subjectScene);

			billSubjectList.add(billSubjectMap);
		}

		returnData.put("subjectShowname", billSubjectName);
		returnData.put("billSubject", billSubjectList);
		returnData.put("sample", sample);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Only the first change in the set is read, so the row index and new value come from
		// changeData[0].
		String propertyName = e.getProperty().getName();
		ChangeData[] changeData = e.getChangeSet();
		Object newValue = changeData[0].getNewValue();
		int rowIndex = changeData[0].getRowIndex();
		switch (propertyName) {
			case SUBJECT_TYPE:
				// Changing a row's type drops its content, so text written for one type is not
				// carried into another.
				getModel().setValue(SUBJECT_CONTENT, null, rowIndex);
				break;
			case SV_SUBJECT_RULE:
				// Clearing the display text also clears the stored rule, so a row never keeps a
				// rule the user can no longer see.
				if (WfUtils.isEmptyString(newValue)) {
					getModel().setValue(SUBJECT_RULE, null, rowIndex);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		String actionId = evt.getActionId();
		Object returnData = evt.getReturnData();
		// With no return data the row is left unchanged.
		if (returnData == null) {
			return;
		}
		switch (actionId) {
			case SV_SUBJECT_RULE:
				updateRule(returnData);
				break;
			case SUBJECT_CONTENT:
			case "externalInterface":
				setContent(SUBJECT, returnData);
				break;
			default:
				// Action ids not opened by this form are handled by the superclass.
				super.closedCallBack(evt);
				break;
		}
	}

	/**
	 * 保存条件规则，更新规则显示文本
	 * 
	 * @param returnData
	 */
	private void updateRule(Object returnData) {
		int focusRow = getEntryEntityFocusRow(SUBJECT);
		if (returnData instanceof Map) {
			Map<String, Object> data = (Map<String, Object>) returnData;
			// An empty map clears both the rule and its display text.
			if (data.isEmpty()) {
				getModel().setValue(SV_SUBJECT_RULE, null, focusRow);
				getModel().setValue(SUBJECT_RULE, null, focusRow);
				return;
			}
			if (focusRow > -1) {
				Object showTextObject = data.get("showtext");
				if (showTextObject != null) {
					// The display text is picked by the request language. Without "showtext" the
					// old display text stays, while the rule JSON below is still replaced.
					String lang = RequestContext.get().getLang().toString();
					String subjectRuleSV = (String) ((Map<String, Object>) showTextObject).get(lang);
					getModel().setValue(SV_SUBJECT_RULE, subjectRuleSV, focusRow);
				}
				// The whole returned map, including "showtext", is stored.
				// initTaskSubjectEntryEntity later reads the display text back from it.
				getModel().setValue(SUBJECT_RULE, SerializationUtils.toJsonString(data), focusRow);
			}
		}
	}

	/**
	 * 设置表达式编辑器或外部插件返回的主题内容
	 * 
	 * @param returnData
	 */
	private void setContent(String entryId, Object returnData) {
		int focusRow = getEntryEntityFocusRow(entryId);
		String content = "";
		if (returnData instanceof Map) {
			Map<String, Object> customSubject = (Map<String, Object>) returnData;
			// A Map result carries the content under "customSubject" and a String is used as is;
			// any other type writes an empty string.
			content = (String) customSubject.get(SUBJECT_CONTENT_XML);
		} else if (returnData instanceof String) {
			content = (String) returnData;
		}
		if (focusRow > -1) {
			getModel().setValue(SUBJECT_CONTENT, content, focusRow);
		}
	}

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		String key = e.getEntryProp().getName();
		RowDataEntity data = e.getRowDataEntities()[0];
		switch (key) {
		case SUBJECT:
			// Each new subject row receives a generated id, read back by returnDataForTaskSubject.
			// The id is set on the first entity of the event's added rows.
			data.getDataEntity().set("id", BpmnDiffUtil.getListElementId(SUBJECT));
			break;
		default:
			break;
		}
		// The superclass handler runs after the id has been assigned.
		super.afterAddRow(e);
	}
}
