/*
 * Drives the basic-info panel of a manual workflow node in the designer. It loads node properties
 * into form fields, shows or hides controls by stencil type and client type, and writes user edits
 * back as node properties. PC and mobile bill page configurations sit under billSetting in two
 * shapes: an optimized value under a "...Model" key and a raw list under the plain key.
 * getBillAttrConfigMap prefers the optimized value and returns that choice in a three-entry map
 * that the other methods pass along. Clicked fields open child forms whose callback id is the
 * control key, and closedCallBack routes each returned value back by that id. Changing the
 * embedded bill or form key, or turning field modification off, clears or prunes the dependent
 * configuration.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils;
import kd.bos.workflow.design.proctpl.plugin.ProcTemplatePluginUtil;
import kd.bos.workflow.design.property.alias.AliasConverterFactory;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.BillPagePluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;

/**
 * 人工节点-基本信息插件
 */
public class WorkflowAudittaskBasicinfoPlugin extends WorkflowBasicInfoPlugin {

    /**
     * Model field for the optional decision names, filled from the node properties after new data
     * is created.
     */
    private static final String OPTIONALDECISIONS = "optionaldecisions";
	//old bill attr config key in workflow engine bill setting properties
	private static final String MOBILE_PAGE_ATTR_CONFIG = "mobilePageAttrConfig";
	/**
	 * Appending "Model" to either key gives the billSetting key of the optimized form; lowercased,
	 * each key is also the matching control key, e.g. "pageAttrConfig" becomes "pageattrconfig".
	 */
	private static final String PAGE_ATTR_CONFIG = "pageAttrConfig";
	// workflow engine bill setting properties
	private static final String BILL_SETTING = "billSetting";
	// page control keys
	private static final String FIELDMODIFIED = "fieldmodified";
	private static final String PAGEATTRCONFIG = "pageattrconfig";
	private static final String MOBILEPAGEATTRCONFIG = "mobilepageattrconfig";
	private static final String OPERATIONWHENSAVE = "operationwhensave";
	private static final String OPERATIONWHENSUBMIT = "operationwhensubmit";
	private static final String OPERATIONWHENREJECT = "operationwhenreject";
	private static final String ONLYVALIDATE = "onlyvalidate";
	// datasigned settings
	private static final String DATASIGNEDVERIFY = "datasignedverify";
	private static final String DATASIGNEDADD = "datasignedadd";
	private static final String DATASIGNEDPANEL = "datasignedpanel";
	// a big space optimized return data keys in getBillAttrConfigMap
	private static final String BILLATTRCONFIG_OPTIMIZEDATA = "optimizeData";
	private static final String BILLATTRCONFIG_ATTRCONFIGKEY = "attrConfigKey";
	private static final String BILLATTRCONFIG_ATTRCONFIGOBJ = "attrConfigObj";
	// a big space optimized attr config key suffix in database
	private static final String OPTIMIZESUFFIX_MODEL = "model";

	@Override
	public void initialize() {
		super.initialize();
		this.addExclusiveProperty(PAGEATTRCONFIG, MOBILEPAGEATTRCONFIG, "pageattrconfigmodel",
				"mobilepageattrconfigmodel", OPERATIONWHENSAVE, OPERATIONWHENSUBMIT,
				OPERATIONWHENREJECT);
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// These five fields open child forms in click; any other key falls through to super.click.
		this.addClickListeners(PAGEATTRCONFIG, MOBILEPAGEATTRCONFIG, OPERATIONWHENSAVE,
				OPERATIONWHENSUBMIT, OPERATIONWHENREJECT);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		JSONObject props = getCellProperties();
		// Recomputed from the current cell properties each time new data is created, after the
		// parent has set up its own data.
		initOptionalDecisionItems(props);
	}

	/**
	 * 人工节点可选决策项如何赋值，请参考 {@linkplain ProcTemplatePluginUtil#getOptionalDecisionItems(JSONObject)}
	 * @param props 节点属性
	 */
	private void initOptionalDecisionItems(JSONObject props) {
		List<Map<String, Object>> items = ProcTemplatePluginUtil.getOptionalDecisionItems(props);
        // When the utility returns null the field keeps its current value; otherwise the item
        // names are joined for display.
        if (items != null) {
            getModel().setValue(OPTIONALDECISIONS,
                BillPagePluginUtil.getOperationInfosFromReturnValues(items, "name"));
        }
	}

 	@Override
	protected void initEntryBillInfo(JSONObject properties) {
		super.initEntryBillInfo(properties);
		// The parent fills the entry bill fields first, then the bill panel fields load from the
		// same properties.
		setBillPanelInfo(properties);
	}

	/**
	 * 根据客户端类型显示或隐藏“表单”、“移动端表单”及单据配置
	 * @param value 客户端类型
	 */
	@Override
	protected void showOrHidePCAndMobile(Object value) {
		// A null client type counts as both clients. For example, "mobile" gives showPC false and
		// showMobile true, and "all" shows both.
		Boolean showPC = (value == null) || "pc".equals(value) || "all".equals(value);
		Boolean showMobile = (value == null) || "mobile".equals(value) || "all".equals(value);
		getView().setVisible(showPC, "formkey");
		getView().setVisible(showMobile, "mobilformkey");
        // Only AuditTask ties the page-config fields to the client type; other stencils keep their
        // current visibility here.
        if ("AuditTask".equals(stencilType)) {
			getView().setVisible(showPC, PAGEATTRCONFIG);
			getView().setVisible(showMobile, MOBILEPAGEATTRCONFIG);
		}
		if ("YunzhijiaTask".equals(stencilType) || "SSCApprove".equals(stencilType)) {
			getView().setVisible(false, DATASIGNEDPANEL);
		}
		if ("SSCApprove".equals(stencilType) || "SSCImageUpload".equals(stencilType)
				|| "SSCImageUploadNew".equals(stencilType)) {
			getView().setVisible(false, "sensitivefield");
		}
	}

	private void setBillPanelInfo(JSONObject properties) {
		// AuditTask and YunzhijiaTask count as approval tasks and get the modification, operation
		// and page-config fields.
		Boolean isAuditTask = stencilType.equals("AuditTask") || stencilType.equals("YunzhijiaTask");
		Map billSetting = (Map) properties.get(BILL_SETTING);
		// A missing billSetting becomes an empty map, so getBillAttrConfigMap returns null and the
		// page-config fields stay unset.
		billSetting = (billSetting != null ? billSetting : new HashMap<>());

		// 是否允许修改数据和允许保存的操作设置仅针对审批类人工任务展示
		if (isAuditTask) {
			// Only Boolean.TRUE counts; a missing or non-Boolean value reads as false. The save
			// operation field is then visible only when modification is allowed, as in
			// fieldModifiedChanged.
			Boolean realFieldModified = Boolean.TRUE.equals(billSetting.get("fieldModified"));
			getModel().setValue(FIELDMODIFIED, realFieldModified);
			getView().setVisible(realFieldModified, OPERATIONWHENSAVE);
			setOperationValues(billSetting, properties, false);
			// 设置单据配置控件数据（兼容新旧数据）
			setBillAttrConfigForPart(getBillAttrConfigMap(billSetting, PAGE_ATTR_CONFIG), PAGE_ATTR_CONFIG,
					false);
			setBillAttrConfigForPart(getBillAttrConfigMap(billSetting, MOBILE_PAGE_ATTR_CONFIG),
					MOBILE_PAGE_ATTR_CONFIG, false);

			Boolean onlyValidate = Boolean.TRUE.equals(billSetting.get("onlyValidate"));
			getModel().setValue(ONLYVALIDATE, onlyValidate);
		}
		Boolean isSSCApprove = GraphCodecUtils.isSSCApprove(stencilType);
		// SSC approval loads only the submit and reject operations, not the save operation.
		if (isSSCApprove) {
			setOperationValues(billSetting, properties, true);
        }
		if (!WfConfigurationUtil.needDataSigned()) {
			getView().setVisible(false, DATASIGNEDPANEL);
		}
	}

	private void setOperationValues(Map billSetting, JSONObject properties, boolean isSSCApprove) {
		if (!isSSCApprove) {
			setOperationValue("operationWhenSave", OPERATIONWHENSAVE, billSetting, properties);
        }
		// Submit and reject may hold an external interface value, so they go through
		// getValidationDisplayValue instead of setOperationValue.
		getModel().setValue(OPERATIONWHENSUBMIT, getValidationDisplayValue((String) billSetting.get("operationWhenSubmit")));
		getModel().setValue(OPERATIONWHENREJECT, getValidationDisplayValue((String) billSetting.get("operationWhenReject")));
	}

	/**
	 * 根据操作编码设置操作名称
	 *
	 * @param operationNumberKey 属性中保存操作编码的 key，例如：operationWhenSave
	 * @param operationNumberField 视图字段的 key（modelField，同时作为属性的 key），例如：operationwhensave
	 * @param billSetting 属性中 billSetting 的值
	 * @param properties 节点所有属性
	 */
    private void setOperationValue(String operationNumberKey, String operationNumberField, Map billSetting,
        JSONObject properties) {
        Object value = billSetting.get(operationNumberKey);
        // An absent key leaves the field untouched.
        if (null != value) {
            String valueStr = (String)value;
            String entityNumber = (String)DesignerModelUtil.getProperty(properties, "entityNumber");
            // Example: "save,,audit" splits into three parts. The empty middle part is skipped,
            // and each other part shows its operation name for the entity, or its number if no
            // name is found, giving "SaveName,AuditName".
            String[] values = valueStr.split(",");
            StringBuilder displayBuilder = new StringBuilder();
            for (int i = 0; i < values.length; i++) {
                String trimVal = values[i].trim();
                if (WfUtils.isEmpty(trimVal)) {
                    continue;
                }
                String operationName = WfUtils.getOperationName(entityNumber, trimVal);
                if (i > 0) {
                    displayBuilder.append(",");
                }
                displayBuilder.append(WfUtils.isNotEmpty(operationName) ? operationName : trimVal);
            }
            getModel().setValue(operationNumberField, displayBuilder.toString());
        }
    }

	private void setBillAttrConfigForPart(Map<String, Object> billAttrConfigMap, String attrConfigKey, boolean updateProperty) {
		// A null or empty map means no configuration is stored, so nothing is shown or written.
		if ((null == billAttrConfigMap || billAttrConfigMap.isEmpty())) {
			return;
		}
		Object attrConfigObj = billAttrConfigMap.get(BILLATTRCONFIG_ATTRCONFIGOBJ);
		// The display value comes from the alias converter for "wf_billpageattrcfg", applied to
		// the raw or optimized object.
		getModel().setValue(attrConfigKey.toLowerCase(Locale.ENGLISH), AliasConverterFactory.create("wf_billpageattrcfg")
				.convert(attrConfigObj));

		// The panel loaders pass false; only the field-modified pruning path writes the property
		// back.
		if (!updateProperty) {
			return;
		}
		// A raw value goes back under its plain lowercase key. An optimized value goes under the
		// lowercased "...Model" key, e.g. "pageattrconfigmodel", and the plain key is deleted so
		// only one form remains.
		boolean optimizeData = (boolean) billAttrConfigMap.get(BILLATTRCONFIG_OPTIMIZEDATA);
		if (!optimizeData) {
			setProperty(attrConfigKey.toLowerCase(Locale.ENGLISH), attrConfigObj);
			return;
		}
		String attrConfigKeyOptimize = (String) billAttrConfigMap.get(BILLATTRCONFIG_ATTRCONFIGKEY);
		setProperty(attrConfigKeyOptimize.toLowerCase(Locale.ENGLISH), attrConfigObj);
		deleteProperty(attrConfigKey.toLowerCase(Locale.ENGLISH));
	}

	private Map<String, Object> getBillAttrConfigMap(Map billSetting, String attrConfigKeyParam) {
		// Returns null when nothing usable is stored; callers treat null as no configuration.
		if ((null == billSetting || billSetting.isEmpty())) {
			return null;
		}
		// compatibility:optimize data first, raw data last
		boolean optimizeData = true;
		// For "pageAttrConfig" the lookup tries "pageAttrConfigModel" first.
		String attrConfigKey = attrConfigKeyParam + "Model";
		Object attrConfigObj = billSetting.get(attrConfigKey);
		// When the optimized key is empty, it falls back to the raw key and marks the result as
		// not optimized.
		if (WfUtils.isEmptyString(attrConfigObj)) {
			attrConfigKey = attrConfigKeyParam;
			attrConfigObj = billSetting.get(attrConfigKey);
			optimizeData = false;
		}
		if (WfUtils.isEmptyString(attrConfigObj)) {
			return null;
		}
		Map<String, Object> billAttrConfigMap = new HashMap<>(3);
		billAttrConfigMap.put(BILLATTRCONFIG_OPTIMIZEDATA, optimizeData);
		billAttrConfigMap.put(BILLATTRCONFIG_ATTRCONFIGKEY, attrConfigKey);
		billAttrConfigMap.put(BILLATTRCONFIG_ATTRCONFIGOBJ, attrConfigObj);
		return billAttrConfigMap;
	}

	@Override
	public void click(EventObject evt) {
		Control ctrl = (Control) evt.getSource();
		String key = ctrl.getKey();
		// The callback id is the control key itself, and closedCallBack routes the returned data
		// by that id.
		switch (key) {
			case PAGEATTRCONFIG:
				showPageForBillAttrConfig(false, key);
				break;
			case MOBILEPAGEATTRCONFIG:
				showPageForBillAttrConfig(true, key);
				break;
			case OPERATIONWHENSAVE:
				showPageForOperation(OPERATIONWHENSAVE);
				break;
			case OPERATIONWHENSUBMIT:
			case OPERATIONWHENREJECT:
				showValidateExtItfPage(key);
				break;
			default:
				super.click(evt);
				break;
		}
	}

	private void showValidateExtItfPage(String property) {
		// Reads the current value at "billSetting.<control key>" so the child form opens with the
		// present selection.
		String value = (String) DesignerModelUtil.getProperty(getCellProperties(), String.format("%s.%s", BILL_SETTING, property));
		JSONObject cellProperties = getCellProperties();
		FormShowParameter parameter = getShowParameter(property, "wf_validationplugin");
		String entityId = (String) DesignerModelUtil.getProperty(cellProperties, "entityId");
		String entityNumber = (String) DesignerModelUtil.getProperty(cellProperties, "entityNumber");
		parameter.setCustomParam("value", value);
		parameter.setCustomParam("entityId", entityId);
		parameter.setCustomParam("entityNumber", entityNumber);
		// The optional operation numbers of the node are passed along so the child form can offer
		// them.
		parameter.setCustomParam("optionalActions", ProcTemplatePluginUtil.getOptionalOperationNumbers(cellProperties));
		getView().showForm(parameter);
	}

	// compatibility runtime old data and new data if first enter page
	private void showPageForBillAttrConfig(boolean isMobile, String callBackId) {
		JSONObject properties = getCellProperties();
		String entityNumber = properties.getString("entityNumber");
		// A bill must be chosen first; otherwise a tip is shown through showTips and no form
		// opens.
		if (WfUtils.isEmpty(entityNumber)) {
			String tips = ResManager.loadKDString("请先选择“单据”。", "WorkflowAudittaskBasicinfoPlugin_0", "bos-wf-formplugin");
			showTips(tips);
			return;
		}
		Map billSetting = (Map) properties.get(BILL_SETTING);
		billSetting = (billSetting != null ? billSetting : new HashMap<>());
		// values: optimized struct or raw json data -for data and button opertations
		Object selectedValues = null;
		Object formKeyText = null;
		String controlName = null;
		String attrConfigKey = null;
		if (isMobile) {
			attrConfigKey = MOBILE_PAGE_ATTR_CONFIG;
			controlName = "mobilformkey";
		} else {
			attrConfigKey = PAGE_ATTR_CONFIG;
			controlName = "formkey";
		}
		// The stored configuration, optimized or raw, becomes the preselected value; it stays null
		// when nothing is stored.
		Map<String, Object> billAttrConfigMap = getBillAttrConfigMap(billSetting, attrConfigKey);
		if ((null != billAttrConfigMap)) {
			selectedValues = billAttrConfigMap.get(BILLATTRCONFIG_ATTRCONFIGOBJ);
		}
		Object controlValue = getModel().getValue(controlName);
		// The form key value must contain "_combo_", and the text after it becomes formKeyText,
		// e.g. "x_combo_y" gives "y". Without it the user is asked to pick an embedded bill.
		if (WfUtils.isNotEmptyString(controlValue) && (null != controlValue) && controlValue.toString().contains("_combo_")) {
			formKeyText = controlValue.toString().split("_combo_")[1];
		} else {
			String tips = ResManager.loadKDString("请先选择内嵌单据。", "WorkflowBasicInfoPlugin_0", "bos-wf-formplugin");
			showTips(tips);
			return;
		}
		// The current fieldModified flag is passed to the parameter builder along with the
		// preselected configuration.
		Boolean realFieldModified = Boolean.TRUE.equals(billSetting.get("fieldModified"));
		FormShowParameter parameter = getView().getFormShowParameter();
		Map<String, Object> params = BillPagePluginUtil.getParamstersForBillPageAttrCfg(
				properties.getString("entityName"), properties.getString("entityNumber"),
				getProperty(controlName), formKeyText, parameter, realFieldModified, isMobile, selectedValues);
		// The callback id is the control key, so setCloseDataForBillAttrConfig stores the result
		// when the form closes.
		FormShowParameter parameters = getShowParameter(callBackId, "wf_billpageattrcfg", "", params);
		parameter.setShowTitle(true);
		showForm(parameters);

	}

	private void showPageForOperation(String type) {
		JSONObject properties = getCellProperties();
		// Only the save operation is multi-select, and only then is its stored value passed as the
		// current selection.
		boolean isMultiSelect = OPERATIONWHENSAVE.equals(type);
		String currentValues = null;
		if (isMultiSelect) {
			Object existingValue = DesignerModelUtil.getProperty(properties, String.format("%s.%s", BILL_SETTING, "operationWhenSave"));
			if (existingValue != null && WfUtils.isNotEmpty(existingValue.toString())) {
				currentValues = existingValue.toString();
			}
		}
		// Builds the parameters from the form key at billSetting.formKey and the node's entity id.
		Map<String, Object> params = BillPagePluginUtil.getParamstersOperation(DesignerModelUtil.getProperty(properties, String.format("%s.%s", BILL_SETTING, "formKey")), DesignerModelUtil.getProperty(properties, "entityId"), getView().getFormShowParameter(), isMultiSelect, currentValues);
		FormShowParameter parameters = getShowParameter(type, "wf_formoperation", "", params);
		parameters.setCustomParam("optionalActions", ProcTemplatePluginUtil.getOptionalOperationNumbers(properties));
		showForm(parameters);
	}

	@Override
	protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
		switch (propName) {
			case FIELDMODIFIED:
				// 是否允许修改数据
				fieldModifiedChanged(propName, (Boolean) newValue);
				break;
			case PAGEATTRCONFIG:
				//单据配置
				pageAttrConfigChanged(PAGE_ATTR_CONFIG, newValue);
				break;
			case MOBILEPAGEATTRCONFIG:
				//移动端单据配置（用户行为改变后的替换式删除数据）
				pageAttrConfigChanged(MOBILE_PAGE_ATTR_CONFIG, newValue);
				break;
			case OPERATIONWHENSAVE:
				// Here the save operation is only cleared when it is emptied; non-empty values are
				// written in closedCallBack.
				pageAttrConfigChanged(OPERATIONWHENSAVE, newValue);
				//允许保存的操作（用户行为改变后的替换式删除数据）
				break;
			case "entrybill":
				// 内嵌单据清空时，清空单据配置等属性
				if (newValue == null || "".equals(newValue.toString().trim())) {
					setProperties(PAGE_ATTR_CONFIG, null, PAGE_ATTR_CONFIG + "model", null, MOBILE_PAGE_ATTR_CONFIG, null, MOBILE_PAGE_ATTR_CONFIG + "model", null);
                    getModel().setValue(PAGEATTRCONFIG, "");
                    getModel().setValue(MOBILEPAGEATTRCONFIG, "");
				}
				super.propertyChanged(propName, newValue, oldValue, rowIndex);
				break;
			case OPERATIONWHENSUBMIT:
			case OPERATIONWHENREJECT:
				pageAttrConfigChanged(propName, newValue);
				break;
			case DATASIGNEDVERIFY:
			case DATASIGNEDADD:
				// Turning on either data-signing option also turns off composite tasks and closes
				// a cached node-control view.
				disEnableBatchBtn();
				super.propertyChanged(propName, newValue, oldValue, rowIndex);
				break;
			default:
				super.propertyChanged(propName, newValue, oldValue, rowIndex);
				break;
		}
	}

	private void pageAttrConfigChanged(String propName, Object newValue) {
		// Only an emptied value is acted on; non-empty values come from the child-form callbacks,
		// which store them.
		if (newValue == null || "".equals(newValue.toString().trim())) {
			setProperty(propName, null);
			// Page configurations also clear the suffixed key, i.e. propName + "model".
			if (PAGE_ATTR_CONFIG.equals(propName) || MOBILE_PAGE_ATTR_CONFIG.equals(propName)) {

				setProperty(propName + OPTIMIZESUFFIX_MODEL, null);
			}
		}
	}

	@Override
	protected void formKeyChanged(String propName, Object newValue, Object oldValue) {
		super.formKeyChanged(propName, newValue, oldValue);
		// Acts only when both the old and new values are combo values, i.e. a switch between
		// embedded forms. "formkey" clears the PC configuration; any other key clears the mobile
		// one.
		if (newValue.toString().contains("_combo_") && oldValue.toString().contains("_combo_")) {
			String controlName = "formkey".equals(propName) ? PAGEATTRCONFIG : MOBILEPAGEATTRCONFIG;
			getModel().setValue(controlName, "");
			setProperty(controlName, null);
			setProperty(controlName + OPTIMIZESUFFIX_MODEL, null);
		}
	}

	private void fieldModifiedChanged(String propName, Boolean newValue) {
		getView().setVisible(newValue, OPERATIONWHENSAVE);
		// Turning modification off prunes modify settings from both configurations and clears the
		// save operations. The flag itself is written in every case.
		if (!newValue) {
			setBillAttrConfigByFieldModified();
			getModel().setValue(OPERATIONWHENSAVE, "");
			deleteProperty(OPERATIONWHENSAVE);
		}
		setProperty(propName, newValue);
	}

	/**
	 * 不允许修改数据时，清除单据配置中允许修改数据的字段设置
	 */
	private void setBillAttrConfigByFieldModified() {
		JSONObject properties = getCellProperties();
		// A missing or empty billSetting means there is nothing to prune.
		Map billSetting = (Map) properties.get(BILL_SETTING);
		if ((null == billSetting || billSetting.isEmpty())) {
			return;
		}
		// PC and mobile are pruned in turn, each in its own stored form.
		setBillAttrConfigByFieldModified(billSetting, PAGE_ATTR_CONFIG);
		setBillAttrConfigByFieldModified(billSetting, MOBILE_PAGE_ATTR_CONFIG);
	}

	private void setBillAttrConfigByFieldModified(Map billSetting, String attrConfigKeyParam) {
		if ((null == billSetting || billSetting.isEmpty())) {
			return;
		}
		Map<String, Object> billAttrConfigMap = getBillAttrConfigMap(billSetting, attrConfigKeyParam);
		if (null == billAttrConfigMap) {
			return;
		}
		boolean optimizeData = (boolean) billAttrConfigMap.get(BILLATTRCONFIG_OPTIMIZEDATA);
		Object attrConfigObj = billAttrConfigMap.get(BILLATTRCONFIG_ATTRCONFIGOBJ);
		// Any change is made in place on the object read from billSetting, then written back
		// below.
		attrConfigObj = getBillAttrConfigByFieldModified(attrConfigObj, optimizeData);
		// null means there is nothing to change, so no property is rewritten.
		if (null == attrConfigObj) {
			return;
		}
		billAttrConfigMap.put(BILLATTRCONFIG_ATTRCONFIGOBJ, attrConfigObj);
		// updateProperty is true, so the pruned value is stored again and an optimized value ends
		// up under its "model" key.
		setBillAttrConfigForPart(billAttrConfigMap, attrConfigKeyParam, true);
	}

	/**
	 * 清除单据配置中的可修改字段设置，优化数据与原始数据分别处理
	 *
	 * @return 处理后的单据配置；无需更新时返回 null
	 */
	private Object getBillAttrConfigByFieldModified(Object attrConfig, boolean optimizeData) {
		if (WfUtils.isEmptyString(attrConfig)) {
			return null;
		}
		// In the optimized form, the settings live in field.modify. When it is missing or empty,
		// null is returned and nothing is rewritten.
		if (optimizeData) {
			Map attrConfigOptimize = (Map) attrConfig;
			if ((null == attrConfigOptimize || attrConfigOptimize.isEmpty())) {
				return null;
			}
			Map fieldMap = (Map) attrConfigOptimize.get("field");
			if ((null == fieldMap || fieldMap.isEmpty())) {
				return null;
			}
			Map fieldMapModify = (Map) fieldMap.get("modify");
			boolean fieldModifyNotSettled = ((null == fieldMapModify) || fieldMapModify.isEmpty());
			if (fieldModifyNotSettled) {
				return null;
			}
			Map fieldMapHide = (Map) fieldMap.get("hide");
			boolean fieldHideNotSettled = ((null == fieldMapHide) || fieldMapHide.isEmpty());
			// When no hidden fields remain, the whole field section goes; otherwise the modify and
			// mustinput maps are removed and hide is kept.
			if (fieldHideNotSettled) {
				// 整个field丢弃
				attrConfigOptimize.remove("field");
			} else {
				fieldMap.remove("modify");
				fieldMap.remove("mustinput");
			}
			return attrConfigOptimize;
		} else {
			List removeObjs = new ArrayList<>();
			List<JSONObject> pageAttrConfigs = (List) attrConfig;
			JSONObject pageAttrConfigsJson = null;
			for (int i = 0; i < pageAttrConfigs.size(); i++) {
				pageAttrConfigsJson = pageAttrConfigs.get(i);
				// Raw entries with modify set are handled by hide. A visible entry is removed; a
				// hidden one stays with modify set to false. Example:
				// [{modify:true},{modify:true,hide:true}] becomes [{modify:false,hide:true}].
				if (null != pageAttrConfigsJson && DesignerModelUtil.getBooleanValue(pageAttrConfigsJson.get("modify"))) {
					if (!DesignerModelUtil.getBooleanValue(pageAttrConfigsJson.get("hide"))) {
						removeObjs.add(pageAttrConfigsJson);
					} else {
						pageAttrConfigsJson.put("modify", false);
					}
				}
			}
			// Removal waits until after the index loop, so the loop never sees a shrinking list.
			// The raw list is returned even when nothing changed.
			if (0 != removeObjs.size()) {
				pageAttrConfigs.removeAll(removeObjs);
			}
			return pageAttrConfigs;
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		String actionId = evt.getActionId();
		Object returnData = evt.getReturnData();
		// A null return ends handling at once, including for actions that would go to super.
		if (returnData == null) {
			return;
		}
		switch (actionId) {
			case WorkflowAudittaskBasicinfoPlugin.PAGEATTRCONFIG:
			case WorkflowAudittaskBasicinfoPlugin.MOBILEPAGEATTRCONFIG:
				// The action id serves both as the control key and as the base of the property
				// name.
				setCloseDataForBillAttrConfig(returnData, actionId, actionId);
				break;
			case WorkflowAudittaskBasicinfoPlugin.OPERATIONWHENSAVE:
				setCloseDataForOperation(returnData, OPERATIONWHENSAVE);
				break;
			case WorkflowAudittaskBasicinfoPlugin.OPERATIONWHENSUBMIT:
			case WorkflowAudittaskBasicinfoPlugin.OPERATIONWHENREJECT:
				setCloseDataForValidation(returnData, actionId);
				break;
			default:
				super.closedCallBack(evt);
				break;
		}
	}

	private void setCloseDataForValidation(Object returnData, String key) {
		// Only String results are used; the field shows the formatted text while the property
		// keeps the raw value.
		if (returnData instanceof String) {
			String value = returnData.toString();
			String displayValue = getValidationDisplayValue(value);
			getModel().setValue(key, displayValue);
			setProperty(key, value);
		}
	}

	private String getValidationDisplayValue(String value) {
		// null passes through, so the field is set to null when the setting is absent.
		if (value == null) {
			return value;
		}
		// External interface values get their own display format. Anything else is read as
		// comma-separated operation numbers, as in setOperationValue, but without skipping blank
		// parts.
		boolean extItfVal = ExternalInterfaceUtil.isValidValue(value);
		if (extItfVal) {
			return ExternalInterfaceUtil.getFormattedShowValue(value);
		}
		String entityNumber = (String) DesignerModelUtil.getProperty(getCellProperties(), "entityNumber");
		String[] values = value.split(",");
		StringBuilder displayBuilder = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			String trimVal = values[i].trim();
			String name = WfUtils.getOperationName(entityNumber, trimVal);
			if (i > 0) {
				displayBuilder.append(",");
			}
			displayBuilder.append(WfUtils.isNotEmpty(name) ? name : trimVal);
		}
		return displayBuilder.toString();
	}

	private void setCloseDataForOperation(Object returnData, String type) {
		if ((returnData instanceof Map) || (returnData instanceof List)) {
			// The field shows the operation names, while the stored property keeps their numbers.
			getModel().setValue(type, BillPagePluginUtil.getOperationInfosFromReturnValues(returnData, "name"));
			setProperty(type, BillPagePluginUtil.getOperationInfosFromReturnValues(returnData, "number"));
		}
	}

	private void setCloseDataForBillAttrConfig(Object returnData, String actionId, String propertyName) {
		if (returnData instanceof Map) {
			Map<String, Object> data = (Map) returnData;
			// The returned map supplies the display name and the id. The id is stored under the
			// "model" key and the plain key is deleted, so only the optimized form remains.
			getModel().setValue(actionId, data.get("name"));
			setProperty(propertyName + "model", data.get("id"));
			// 从动态表单获取的数据,是optData
			deleteProperty(propertyName);
		}

	}

	@Override
	protected void setCloseDataForEntryBill(Object returnData) {
		super.setCloseDataForEntryBill(returnData);
		// 选择内嵌单据后，清空单据配置-用户修改内嵌单据后，必须清空之前的单据配置
		if (returnData instanceof Map) {
			setBillAttrConfigForClear();
		}
	}

	private void setBillAttrConfigForClear() {
		getModel().setValue(PAGEATTRCONFIG, "");
		getModel().setValue(MOBILEPAGEATTRCONFIG, "");
		getModel().setValue(OPERATIONWHENSAVE, "");
		// Both the plain and "model" keys are cleared, along with the save operations, so neither
		// stored form survives.
		setProperties(PAGEATTRCONFIG, null, MOBILEPAGEATTRCONFIG, null, PAGEATTRCONFIG + OPTIMIZESUFFIX_MODEL, null,
				MOBILEPAGEATTRCONFIG + OPTIMIZESUFFIX_MODEL, null, OPERATIONWHENSAVE, null);
	}

	@Override
	protected Object getInitPropValue(JSONObject properties, String propName) {
		Object value = super.getInitPropValue(properties, propName);
		// Only the "wf_approvalpage" value of processingPage is replaced; every other property and
		// value is returned unchanged.
		if ("processingPage".equals(propName) && "wf_approvalpage".equals(value)) {
			value = "wf_approvalpage_bac";
		}
		return value;
	}

	private void showTips(String tips) {
		IFormView parentView = getView().getParentView();
		// When embedded in a parent view, the tip shows there and sendFormAction pushes it to the
		// client; otherwise it shows on this view.
		if (null != parentView) {
			parentView.showTipNotification(tips);
			getView().sendFormAction(parentView);
		} else {
			getView().showTipNotification(tips);
		}
	}

	private void disEnableBatchBtn() {
		Object dataSingnedVerify = getModel().getValue(DATASIGNEDVERIFY);
		Object dataSingnedAdd = getModel().getValue(DATASIGNEDADD);
		// Either data-signing flag being true sets compositetasks to false.
		if (((dataSingnedVerify != null) && (Boolean) dataSingnedVerify)
				|| ((dataSingnedAdd != null) && (Boolean) dataSingnedAdd)) {
			this.setProperties("compositetasks", false);
		}
		// A node-control page id may be cached in the parent page cache. When that view still
		// exists, the cache entry is removed before the view is closed, so later calls do not find
		// it again.
		String pageId = getView().getParentView().getPageCache().get("node_control_pageId");
		IFormView pluginView = null;
		if (WfUtils.isNotEmpty(pageId) && (pluginView = getView().getView(pageId)) != null) {
			getView().getParentView().getPageCache().remove("node_control_pageId");
			pluginView.close();
			getView().sendFormAction(pluginView);
		}
	}
}
