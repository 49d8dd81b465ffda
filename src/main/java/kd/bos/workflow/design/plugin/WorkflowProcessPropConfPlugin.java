/*
 * Backs the process-level property panel of the workflow designer, which edits a process's bill,
 * start-up condition, organization and business id and keeps them in the cell properties. On new
 * data it loads the start-up condition text and decides whether the extension tab is visible. It
 * also locks the bill, condition and organization fields when the parent view is the node
 * configuration view. Field edits are checked in propertyChanged and written back with setProperty
 * or setProperties. Button clicks open child pages whose results return through closedCallBack,
 * keyed by action id. Tab selection opens each sub-form into its panel only once and keeps the
 * page id in the page cache, and the organization F7 is filtered by the chosen bill.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.api.NodeTemplate;
import kd.bos.workflow.design.plugin.model.StencilProperty;
import kd.bos.workflow.design.plugin.nodetemplatelibrary.util.NodeTemplateLibraryUtil;
import kd.bos.workflow.design.util.ConditionalRuleUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;

public class WorkflowProcessPropConfPlugin extends AbstractWorkflowConfigurePlugin implements TabSelectListener,
		BeforeF7SelectListener {

	/**
	 * Control keys. ENTRABILLNAME and STARTCONDITION are also used as property names in
	 * propertyChanged, and ENTRABILLNAME is also the action id matched in closedCallBack.
	 */
	private final String ENTRABILLNAME = "entrabillname";
	private final String STARTCONDITION = "startupcondrule";
	private final String PANEL_STARTUPCOND = "startupcond_panel";
	private final String ORGUNITID = "orgunitid";
	private final String TAB_PROCESS_CONTROL = "processcontrol_tab";
	private final String TAB_PROCESS_VARIABLE = "processvariable_tab";

	private final String PANEL_PROCESS_CONTROL = "processcontrol_panel";
	private final String PANEL_PROCESS_VARIABLE = "processvariable_panel";
	
	/**
	 * Page-cache keys that hold the page id of each sub-form already opened in a tab panel.
	 */
	private final String KEY_PROCESS_CONTROL = "process_control";
	private final String KEY_PROCESS_VARIABLE = "process_variable";
	private final String KEY_EXTEND_TAB = "extend_tab";
	private final String KEY_EXPEND_INFO_PAGEID = "keyExtendInfoPageId";
	private final String EXTEND_PANEL = "extend_panel";
	
	@Override
	public void initialize() {
		super.initialize();
		addExclusiveProperty(STARTCONDITION);
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		Tab tab = getControl("tabap");
		tab.addTabSelectListener(this);

		TextEdit entraBillName = getControl(ENTRABILLNAME);
		entraBillName.addButtonClickListener(this);
		
		// Protected so a subclass can register different listeners for the condition and
		// organization fields.
		addStartConditionListener();
	}
	protected void addStartConditionListener() {
		TextEdit startCondition = getControl(STARTCONDITION);
		startCondition.addButtonClickListener(this);

		// The F7 listener lets beforeF7Select block or filter organization selection.
		BasedataEdit fieldEdit = (BasedataEdit) this.getView().getControl(ORGUNITID);
		fieldEdit.addBeforeF7SelectListener(this);
	}
	@Override
	public void afterCreateNewData(EventObject e) {
		try {
			// 判断是否已初始化
			beginInit();
			if (!isModelInitialized()) {
				log.debug("The model has not been initialized!");
				return;
			}
			super.afterCreateNewData(e);
			JSONObject properties = getCellProperties();
			initStartUpCondition(properties);
			// The page-cache flag "isDefaultScheme" equal to the string "false" hides the business
			// id field. Any other value, including null, leaves it visible.
			if ("false".equals(this.getIdeViewPageCacheData("isDefaultScheme")))
				this.getView().setVisible(Boolean.valueOf(false), new String[] { "businessid" });
			initExtendTab();

		} catch (Exception ex) {
			showInitErrorMessage(ex);
		} finally {
			// 初始化结束
			initComplete(WorkflowProcessPropConfPlugin.class);
		}
	}

	private void initExtendTab() {
		// The extension tab stays visible only for a "WorkflowModel" whose stencil type has at
		// least one extension node template. It is hidden when the list is null or empty, and for
		// every other model type.
		if ("WorkflowModel".equals(modelType)) {
			List<NodeTemplate> nodeTemplateExpendDatas = NodeTemplateLibraryUtil
					.getExtendNodeTemplateBystencilType(stencilType);
			if ((nodeTemplateExpendDatas == null) || (nodeTemplateExpendDatas.isEmpty())) {
				this.getView().setVisible(Boolean.valueOf(false), new String[] { KEY_EXTEND_TAB });
			}
		} else {
			this.getView().setVisible(Boolean.valueOf(false), new String[] { KEY_EXTEND_TAB });
		}
		// Inside the wf_nodeconfigview parent (compared case-insensitively) these three fields are
		// read-only.
		if ((this.getView().getParentView() != null)
				&& ("wf_nodeconfigview".equalsIgnoreCase(this.getView().getParentView()
						.getFormShowParameter().getFormId())))
			this.getView().setEnable(Boolean.valueOf(false), new String[] { STARTCONDITION, ENTRABILLNAME, ORGUNITID });
	}

	@Override
	protected void initPropertyValue(StencilProperty property, Control control, JSONObject properties,
			String propName, List<Object> updateProperties, Map<String, Object> isvPropsConfig) {
		// The organization field takes its value from initOrgUnit, which checks that the org
		// exists, instead of the generic base initialization.
		if (ORGUNITID.equals(control.getKey()))
			initOrgUnit(properties);
		else
			super.initPropertyValue(property, control, properties, propName, updateProperties, isvPropsConfig);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		if ("false".equals(this.getIdeViewPageCacheData("isDefaultScheme")))
			return;
	}

	protected void initOrgUnit(JSONObject properties) {
		// A missing or empty orgUnitId leaves the field untouched. An id with no bos_org record is
		// only logged at debug level, so the field stays empty.
		Long prop = properties.getLong("orgUnitId");
		if (WfUtils.isEmpty(prop)) {
			return;
		}
		
		if (QueryServiceHelper.exists("bos_org", prop)) 
			this.getModel().setValue("orgunitid", prop);
		else
			log.debug(String.format("org %s not exist.", new Object[] { prop }));
	}

	protected void initStartUpCondition(JSONObject properties) {
		// The cell stores the rule as a JSON object, and the field shows only its display text.
		JSONObject conditionRule = (JSONObject) DesignerModelUtil.getProperty(properties, STARTCONDITION);
		this.getModel().setValue(STARTCONDITION, ConditionalRuleUtil.getShowText(conditionRule));
	}

	private void openEntityList() {
		DesignerModelUtil.openSelectEntitiesPage(this.getView(), this, ENTRABILLNAME);
	}

	@Override
	public void click(EventObject evt) {
		Control ctrl = (Control) evt.getSource();
		String key = ctrl.getKey();
		switch (key) {
		case ENTRABILLNAME:
			openEntityList();
			break;
		case STARTCONDITION:
			// The action id "condition" is what closedCallBack matches to take the rule returned
			// by the condition page.
			DesignerPluginUtil.openConditionalRule(this.getView(), 
																	this, 
																	getCellProperties(), 
																	getModelJsonString(),
																	itemId, 
																	ConditionalRuleType.processStartUp, STARTCONDITION,"condition");
			break;
		default:
			super.click(evt);
			break;
		}
	}

	@Override
	protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
		// Of the four keys handled here, only the bill and business id handlers pass a valid value
		// on to super. Start condition and organization are stored by their own handlers.
		switch (propName) {
		case STARTCONDITION:
			startConditionChanged(newValue);
			break;
		case ORGUNITID:
			orgUnitChanged(propName, newValue, oldValue);
			break;
		case ENTRABILLNAME:
			entraBillNameChanged(propName, newValue, oldValue, rowIndex);
			break;
		case "businessid":
			businessIdChanged(propName, newValue, oldValue, rowIndex);
			break;
		default:
			super.propertyChanged(propName, newValue, oldValue, rowIndex);
		}
	}

	private void businessIdChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
		// A null value is validated as an empty string. Any non-blank message from
		// validateBusinessId counts as a failure.
		String result = WfUtils.validateBusinessId(newValue == null ? "" : newValue.toString());
		if (StringUtils.isNotBlank(result)) {
			// The invalid value is replaced by the old one between beginInit and endInit, then the
			// validator's message is shown; super never sees the rejected value.
			this.getModel().beginInit();
			this.getModel().setValue(propName, oldValue);
			this.getModel().endInit();
			this.getView().showTipNotification(result);
		} else {
			super.propertyChanged(propName, newValue, oldValue, rowIndex);
		}
	}

	private void entraBillNameChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
		// A null or whitespace-only bill name is rejected. For example "  " trims to "", so the
		// old name is restored and a 3000 ms tip is shown.
		if ((newValue == null) || ("".equals(newValue.toString().trim()))) {
			this.getModel().beginInit();
			this.getModel().setValue(propName, oldValue);
			this.getModel().endInit();
			this.getView().showTipNotification(ResManager.loadKDString("流程单据不能为空。",
					"WorkflowProcessPropConfPlugin_1", "bos-wf-formplugin", new Object[0]), Integer.valueOf(3000));
			return;
		}
		super.propertyChanged(propName, newValue, oldValue, rowIndex);
	}

	private void startConditionChanged(Object newValue) {
		// Only clearing the text matters here: it drops the stored rule. A non-blank value is
		// ignored because the rule itself is written by updateConditionalRule.
		if ((newValue == null) || ("".equals(newValue.toString().trim()))) {
			setProperty(STARTCONDITION, null);
		}
	}

	private void orgUnitChanged(String propName, Object newValue, Object oldValue) {
		// Clearing the organization puts the old value back. A DynamicObject is stored by its
		// primary key only, and any other value type is ignored.
		if (newValue == null) {
			this.getModel().setValue("orgunitid", oldValue);
			return;
		} 
		if (newValue instanceof DynamicObject) {
			DynamicObject org = (DynamicObject) newValue;
			setProperty(propName, org.getPkValue());
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		String actionId = evt.getActionId();
		Object returnData = evt.getReturnData();
		// Null return data leaves every field and property unchanged.
		if (returnData == null) {
			return;
		}

		switch (actionId) {
		case ENTRABILLNAME:
			updateEntryBill(returnData);
			break;

		case "condition":
			updateConditionalRule(returnData);
			break;

		default:
			super.closedCallBack(evt);
		}
	}

	private void updateConditionalRule(Object returnData) {
		if (returnData instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>) returnData;
			// The field shows the returned showtext. An empty map clears the stored rule, while a
			// non-empty map is stored whole, showtext included.
			this.getModel().setValue(STARTCONDITION, DesignerPluginUtil.getLocaleValue(data.get("showtext")));
			if (data.size() == 0) {
				setProperty(STARTCONDITION, null);
			} else {
				setProperty(STARTCONDITION, data);
			}
		}
	}

	private void updateEntryBill(Object returnData) {
		if (returnData instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>) returnData;
			Object id = data.get("id");
			Object name = data.get("name");
			Object number = data.get("number");

			// The field shows the bill's name, while the cell stores its number under entraBill
			// and its id under entraBillId. beforeF7Select later reads entraBill.
			this.getModel().setValue(ENTRABILLNAME, name);
			setProperties("entraBill", number, "entraBillId", id);
		}
	}

	

	/**
	 * Tab keys other than these three are ignored.
	 */
	public void tabSelected(TabSelectEvent evt) {
		
		String key = evt.getTabKey();
		switch (key) {
		case TAB_PROCESS_CONTROL:
			loadProcessControlPage();
			break;
		case TAB_PROCESS_VARIABLE:
			loadProcessVariablePage();
			break;
		case KEY_EXTEND_TAB:
			loadExpendAttributesPage();
			break;
		}
	}

	private void loadExpendAttributesPage() {
		// The first selection opens the form and caches its page id. Later selections find the id
		// and open nothing.
		String pageId = this.getPageCache().get(KEY_EXPEND_INFO_PAGEID);
		if (pageId == null) {
			pageId = showFormInTabContainer("wf_expendinfo_configure", 
											EXTEND_PANEL);
			this.getPageCache().put(KEY_EXPEND_INFO_PAGEID, pageId);
		}
		
	}

	private void loadProcessVariablePage() {
		String pageId = this.getPageCache().get(KEY_PROCESS_VARIABLE);
		if (pageId == null) {
			pageId = showFormInTabContainer("wf_process_variable", 
											PANEL_PROCESS_VARIABLE);
			this.getPageCache().put(KEY_PROCESS_VARIABLE, pageId);
		}
		
	}

	private void loadProcessControlPage() {
		String pageId = this.getPageCache().get(KEY_PROCESS_CONTROL);
		if (pageId == null) {
			pageId = showProcControlInTabContainer();
			this.getPageCache().put(KEY_PROCESS_CONTROL, pageId);
		}
	}

	/**
	 * Protected so a subclass can open a different form for the process control tab.
	 */
	protected String showProcControlInTabContainer() {
		return showFormInTabContainer("wf_process_control", 
										PANEL_PROCESS_CONTROL);
	}

	@Override
	protected Object getInitPropValue(JSONObject properties, String propName) {
		// For processMode, a value nested under a "control" object is returned and that object is
		// deleted from the properties. Once it is gone, the base lookup is used.
		if ("processMode".equalsIgnoreCase(propName)) {
			if (properties.getJSONObject("control") != null) {
				Object obj = properties.getJSONObject("control").getString(propName);
				deleteProperty("control");
				return obj;
			} else {
				return super.getInitPropValue(properties, propName);
			}

		}
		if ("businessId".equals(propName)) {
			return fillBusinessId(properties, propName);
		}else {
			return super.getInitPropValue(properties, propName);
		}
		
	}

	private String fillBusinessId(JSONObject properties, String propName) {
		// Falls back in two steps. Example: businessId blank and process_id "P01" in the designer
		// scene means the first wf_model keyed "P01" supplies it; otherwise wf_processdefinition
		// is searched. If it is still blank, "P01" itself is returned.
		Object businessId = super.getInitPropValue(properties, propName);
		String number = properties.getString("process_id");
		if (StringUtils.isBlank(businessId)) {
			if("designer".equals(getScene())) {
				QFilter[] filters =  new QFilter[] {new QFilter("key", "=", number)};
				List<ModelEntity> models = getRepositoryService().findEntitiesByFilters("wf_model", filters );
				if(!models.isEmpty()) {
					businessId = models.get(0).getBusinessId();
				}
			}else {
				QFilter[] filters = new QFilter[] {new QFilter("key","=",number)};
			    List<ProcessDefinitionEntity> procDefs = getRepositoryService().findEntitiesByFilters("wf_processdefinition",filters);
			    if(!procDefs.isEmpty()) {
			    	businessId = procDefs.get(0).getBusinessId();
			    }
			}
		}
		return StringUtils.isBlank(businessId) ? number : String.valueOf(businessId);
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// Dropping the control and variable page ids means those tabs open new pages when the
		// panel is shown again.
		super.beforeClosed(e);
		this.getPageCache().remove(KEY_PROCESS_CONTROL);
		this.getPageCache().remove(KEY_PROCESS_VARIABLE);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String fieldKey = evt.getProperty().getName();
		// Only the organization F7 is constrained.
		if (!"orgunitid".equals(fieldKey))
			return;
		String billNumber = getCellProperties().getString("entraBill");
		// With no bill chosen, the F7 is cancelled and a 3000 ms tip asks for the bill first.
		if (WfUtils.isEmpty(billNumber)) {
			this.getView().showTipNotification(ResManager.loadKDString("请先选择“单据”，再选择“所属组织”。",
					"WorkflowProcessPropConfPlugin_2", "bos-wf-formplugin", new Object[0]), Integer.valueOf(3000));
			evt.setCancel(true);
		} else {
			// When the bill's entity has a main-org property, its org function is passed to the F7
			// page as the custom parameter orgFuncId.
			MainEntityType dt = EntityMetadataCache.getDataEntityType(billNumber);
			String mainOrgPropName = dt.getMainOrg();
			if (WfUtils.isNotEmpty(mainOrgPropName)) {
				MainOrgProp orgProp = (MainOrgProp) dt.getProperty(mainOrgPropName);
	
				evt.getFormShowParameter().setCustomParam("orgFuncId", orgProp.getOrgFunc());
			}
			
			// Choices are limited to the ids in the jurisdictional org list. A null or empty list
			// adds no filter.
			List<Long> orgIds = AdminLevelControlManager.get().getJurisdictionalOrgByEntity("wf_process_propconf", WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
			
			if(WfUtils.isNotEmptyForCollection(orgIds)) {
				evt.getCustomQFilters().add(new QFilter("id", "in", orgIds));
			}
		}
	}

}
