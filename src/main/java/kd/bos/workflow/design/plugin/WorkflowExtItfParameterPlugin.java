/*
 * Lets the user edit a list of extension-interface parameters in the "parameters" entry grid and
 * send that list back to the calling form as JSON. When the form opens, it reads a JSON array from
 * the custom parameter "value" and loads it into grid rows. The add and modify toolbar buttons
 * open a modal config form. The button key is passed as the callback action id, and closedCallBack
 * uses it to write the returned JSONObject into a new row or into the focused row. The OK button
 * turns every row back into a JSON array, returns it to the parent and closes the view.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.engine.WfUtils;

import org.apache.commons.lang.StringUtils;

public class WorkflowExtItfParameterPlugin extends AbstractWorkflowPlugin {

	protected static Log logger = LogFactory.getLog(WorkflowExtItfParameterPlugin.class);
	/**
	 * Used both as the entry entity key in the model and as the control key of the grid.
	 */
	private static final String PARAMETERS = "parameters";
	private static final String TOOLBAR_BTN = "advcontoolbarap3"; // 按钮工具栏

	private static final String ID = "id";
	private static final String NUMBER = "number";
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String VALUE = "value";
	private static final String GLANGUAGE = "glanguage";
	private static final String GLANG_NAME = "glangname";
	private static final String BTNOK = "btnok"; // 确认按钮
	private static final String ADDBTN = "addbtn"; // 添加参数
	private static final String MODIFYBTN = "modifybtn"; // 修改参数

	private static final String ENTRA_BILL_ID = "entrabillid"; // 实体ID
	private static final String PARAM_NUMBERS = "param_numbers"; // 所有已存在的参数

	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String paramsStr = (String) parameter.getCustomParam(VALUE);
		// A null or empty array is tolerated, because initParamsList returns early and the grid
		// stays empty.
		JSONArray jsonArray = JSONArray.parseArray(paramsStr);
		initParamsList(jsonArray);
	}

	private void initParamsList(JSONArray params) {
		if (params == null || params.isEmpty()) {
			return;
		}
		IDataModel model = this.getModel();
		int size = params.size();
		// All rows are created first so that indexes 0 to size-1 exist before initParamEntryRow
		// sets values by index.
		model.batchCreateNewEntryRow(PARAMETERS, size);
		for (int i = 0; i < size; i++) {
			JSONObject param = params.getJSONObject(i);
			initParamEntryRow(model, param, i);
		}
	}

	private void initParamEntryRow(IDataModel model, JSONObject param, int index) {
		model.setValue(NUMBER, param.get(NUMBER), index);
		model.setValue(GLANGUAGE, param.get(GLANGUAGE), index);
		model.setValue(GLANG_NAME, param.get(GLANG_NAME), index);
		// The name may arrive as a JSON object of locale-to-text pairs; it is converted so the
		// multilingual field receives a LocaleString.
		model.setValue(NAME, handleMulJson(param.get(NAME)), index);
		model.setValue(TYPE, param.get(TYPE), index);
		model.setValue(VALUE, param.get(VALUE), index);
		model.setValue(ID, param.get(ID), index);
	}

	/**
	 * Values that are not a JSONObject are returned unchanged. A JSONObject is round-tripped to a
	 * Map and built into a LocaleString. If parsing fails, the error is logged and the original
	 * JSONObject is returned instead.
	 */
	private static Object handleMulJson(Object json){
		if(!(json instanceof JSONObject)){
			return json;
		}
		try {
			@SuppressWarnings("unchecked")
			Map<String,String> map = JSONObject.parseObject(((JSONObject)json).toJSONString(), Map.class);
			LocaleString localeString = LocaleString.fromMap(map);
			return localeString;
		}catch (Exception e){
			logger.warn("JSONObject.parseObject error:" + WfUtils.getExceptionStacktrace(e));
		}
		return json;
	}

	@Override
	public void registerListener(EventObject e) {
		Toolbar toolbar = this.getControl(TOOLBAR_BTN);
		// Toolbar item clicks are routed to itemClick, and the OK button's clicks are routed to
		// click.
		toolbar.addItemClickListener(this);
		this.addClickListeners(BTNOK);
	}

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		String key = e.getEntryProp().getName();
		RowDataEntity data = e.getRowDataEntities()[0];
		switch (key) {
		case PARAMETERS:
			// Rows that already carry an id keep it; an empty id is replaced by a generated
			// element id, so rows made by createNewEntryRow get one.
			String id = data.getDataEntity().getString("id");
			if (WfUtils.isEmpty(id)) {
				id = BpmnDiffUtil.getListElementId("extItfParams");
			}
			data.getDataEntity().set(ID, id);
			break;
		default:
			break;
		}
		super.afterAddRow(e);
	}

	@Override
	public void click(EventObject evt) {
		// The key is lower-cased before it is matched against BTNOK.
		String key = ((Control) evt.getSource()).getKey().toLowerCase();
		switch (key) {
		case BTNOK:
			confirm();
			break;
		default:
			break;
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		String key = evt.getItemKey();
		switch (key) {
		case ADDBTN:
			openExtItfParamConfig(ADDBTN);
			break;
		case MODIFYBTN:
			openExtItfParamConfig(MODIFYBTN);
			break;
		default:
			break;
		}
	}

	private void confirm() {
		JSONArray params = getReturnData();
		// An empty grid returns an empty string rather than null or an empty array, and the view
		// closes in either case.
		if (params != null && params.size() > 0) {
			this.getView().returnDataToParent(params);
		} else {
			this.getView().returnDataToParent("");
		}
		this.getView().close();
	}

	/**
	 * Returns null when the grid has no rows. Otherwise each row becomes one JSONObject whose
	 * language fields are worked out from its current name.
	 */
	private JSONArray getReturnData() {
		JSONArray params = null;
		DynamicObjectCollection datas = getModel().getEntryEntity(PARAMETERS);
		if (!datas.isEmpty()) {
			params = new JSONArray();
			for (DynamicObject data : datas) {
				JSONObject param = new JSONObject();
				param.put(NUMBER, data.get(NUMBER));
				putParamNameGlangValue(param, data);
				param.put(NAME, data.get(NAME));
				param.put(TYPE, data.get(TYPE));
				param.put(VALUE, data.get(VALUE));
				param.put(ID, data.get(ID));
				params.add(param);
			}
		}
		return params;
	}

	/**
	 * Keeps a row's stored language only when both it and its stored name are non-blank and it
	 * differs from the request language. In that case the name is refreshed from the LocaleString
	 * and falls back to the stored name if that translation is blank. Example: stored "en_US"
	 * under request "zh_CN" keeps "en_US". Otherwise the request language and the name's text in
	 * that language are recorded. The name value is cast to ILocaleString.
	 */
	private void putParamNameGlangValue(JSONObject param, DynamicObject data) {
		String lang = RequestContext.get().getLang().toString();
		ILocaleString paramLocaleName = (ILocaleString) data.get(NAME);
		String paramNameGLang = data.getString(GLANGUAGE);
		String oldParamNameGLangValue = data.getString(GLANG_NAME);
		if(StringUtils.isNotBlank(paramNameGLang) && StringUtils.isNotBlank(oldParamNameGLangValue) && !paramNameGLang.equals(lang)){
			param.put(GLANGUAGE, paramNameGLang);
			String newParamNameGLangValue = paramLocaleName.get(paramNameGLang);
			if(StringUtils.isNotBlank(newParamNameGLangValue)){
				param.put(GLANG_NAME, newParamNameGLangValue);
			}else {
				param.put(GLANG_NAME, oldParamNameGLangValue);
			}
		}else {
			param.put(GLANGUAGE, lang);
			param.put(GLANG_NAME, paramLocaleName.get(lang));
		}
	}

	@SuppressWarnings("unchecked")
	private void openExtItfParamConfig(String btnType) {
		JSONObject focusRowParamJson = null;
		Map<String, Integer> paramNumbers = null;
		Integer focusRow = null;
		// Modify needs a focused row; a negative focus index shows a tip and nothing opens.
		if (MODIFYBTN.equals(btnType)) {
			if (getFocusRowIndex() < 0) {
				StandardTips.view(this.getView()).notSelectRow();
				return;
			}
			focusRow = getFocusRowIndex();
			focusRowParamJson = getFocusRowParamJson();
		}
		String entityId = (String) this.getView().getFormShowParameter().getCustomParam("entityId");

		FormShowParameter parameter = new FormShowParameter();
		String caption = ResManager.loadKDString("插件参数配置", "WorkflowExtItfParameterPlugin_1",
				"bos-wf-formplugin");
		parameter.setCaption(caption);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("wf_extitf_parameterconfig");
		// btnType becomes the callback action id that closedCallBack switches on.
		parameter.setCloseCallBack(new CloseCallBack(this, btnType));
		parameter.setCustomParam(ENTRA_BILL_ID, entityId);
		parameter.setCustomParam("extItf_parameter_value", focusRowParamJson);
		// For add, focusRow is null, so every row's number is included; for modify, the edited row
		// is left out.
		paramNumbers = getAllExistingParamNumbers(focusRow);
		parameter.setCustomParam(PARAM_NUMBERS, paramNumbers);

		this.getView().showForm(parameter);
	}

	/**
	 * Maps each number to its row index and returns null when the grid is empty. Example: rows A,
	 * B, C with focusRow 1 give {A:0, C:2}. If a number appears twice, the later index overwrites
	 * the earlier one.
	 */
	private Map<String, Integer> getAllExistingParamNumbers(Integer focusRow) {
		Map<String, Integer> paramNumbers = null;
		DynamicObjectCollection datas = getModel().getEntryEntity(PARAMETERS);
		if (!datas.isEmpty()) {
			paramNumbers = new HashMap<>(datas.size());
			for (int i = 0; i < datas.size(); i++) {
				if (focusRow != null) {
					if (i != focusRow) {
						DynamicObject data = datas.get(i);
						String number = (String) data.get(NUMBER);
						paramNumbers.put(number, i);
					}
					continue;
				}
				DynamicObject data = datas.get(i);
				String number = (String) data.get(NUMBER);
				paramNumbers.put(number, i);
			}
		}
		return paramNumbers;
	}

	/**
	 * Only number, name, type and value are sent to the config form; id and the language fields
	 * stay in the row.
	 */
	private JSONObject getFocusRowParamJson() {
		JSONObject focusRowParamJson = null;
		DynamicObject dynamicObject = getModel().getEntryEntity(PARAMETERS).get(getFocusRowIndex());
		if (dynamicObject != null) {
			focusRowParamJson = new JSONObject();
			focusRowParamJson.put(NUMBER, dynamicObject.get(NUMBER));
			focusRowParamJson.put(NAME, dynamicObject.get(NAME));
			focusRowParamJson.put(TYPE, dynamicObject.get(TYPE));
			focusRowParamJson.put(VALUE, dynamicObject.get(VALUE));
		}
		return focusRowParamJson;
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		Object returnData = closedCallBackEvent.getReturnData();
		// No return data leaves the grid unchanged.
		if (returnData == null) {
			return;
		}
		String actionId = closedCallBackEvent.getActionId();
		if (ADDBTN.equals(actionId)) {
			addOneRowParameter(returnData);
		} else if (MODIFYBTN.equals(actionId)) {
			modifyFocusRowParameter(returnData);
		}
	}

	private void addOneRowParameter(Object returnData) {
		// createNewEntryRow returns the new row's index, and afterAddRow has already given that
		// row an id.
		setOneRowParameter(returnData, getModel().createNewEntryRow(PARAMETERS));
	}

	private void modifyFocusRowParameter(Object returnData) {
		// Uses the focus row at callback time, which is the row that was focused when the modify
		// dialog opened unless it moved.
		setOneRowParameter(returnData, getFocusRowIndex());
	}

	private void setOneRowParameter(Object returnData, int index) {
		// Return data that is not a JSONObject is ignored.
		if (returnData instanceof JSONObject) {
			JSONObject param = (JSONObject) returnData;
			IDataModel model = getModel();
			model.setValue(NUMBER, param.get(NUMBER), index);
			model.setValue(NAME, param.get(NAME), index);
			String type = (String) param.get(TYPE);
			model.setValue(TYPE, type, index);
			Object value = param.get(VALUE);
			if ("BigDecimal".equals(type) && value instanceof BigDecimal) {
				// Trailing zeros are stripped for BigDecimal values, so 12.500 is stored as 12.5.
				// Note that 100.00 becomes 1E+2 in scale terms.
				BigDecimal bigDecimalValue = ((BigDecimal) value).stripTrailingZeros();
				model.setValue(VALUE, bigDecimalValue, index);
			} else {
				model.setValue(VALUE, value, index);
			}
		}
	}

	private int getFocusRowIndex() {
		// Gives a negative index when no row is focused, which the modify check relies on.
		return ((EntryGrid) this.getControl(PARAMETERS)).getEntryState().getFocusRow();
	}

}
