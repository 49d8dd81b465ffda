/*
 * Drives the process-variable grid of the workflow designer. The edit buttons on the name and
 * default-value cells open picker forms, and closedCallBack takes each form's result by action id
 * and writes it back into the focused or selected row. Renaming a variable is checked against the
 * condition rules of the BPMN model parsed from the current model JSON. Editing or deleting an
 * hr_scheme variable makes the enclosing designer IDE refresh its stencil panel.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.bpmn.model.BaseElement;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.bpmn.model.dynamicpartial.DynamicModelPartial;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;

public class WorkflowProcessVariablePlugin extends AbstractWorkflowConfigurePlugin {




	private static final String VARIABLES = "variables";
	private static final String DEFAULT_VAR_VALUE = "variables_defaultvalue";
	private static final String VARIABLE_NAME = "variables_name";
	private static final String VARIABLES_DESCRIPTION = "variables_description";
	private static final String VARIABLE_ID = "variables_id";
	private static final String VAR_TYPE = "variables_type";
	private static final String VAR_VALUETYPE = "variables_valuetype";
	/**
	 * Hidden cell that holds the JSON of the group-by form's result, while the default-value cell
	 * shows only its display text; openValueExpression reads it back when the form is reopened.
	 */
	private static final String VARIABLE_GROUP_REALVALUE="variables_grouprealvalue";

	private static final String BIZAPPLIER = "bizApplier";
	private static final String GROUPBY = "taskGroupBy";


	private static final String MULTIINSTDIMENSION_ORG = "multiInstDimension_org";///多人处理维度组织（内置变量）
	private static final String MULTIINSTDIMENSION_USER = "multiInstDimension_user";///多人处理维度人员（内置变量）

	private static final String BILLNAME = "billname";
	private static final String WF_PROCESS_INNERVARIABLE = "wf_process_innervariable";
	private static final String WF_TOHANDLE_GROUPBY = "wf_tohandle_groupby";

	/**
	 * Both cells get button-click listeners so that their edit buttons reach click below; without
	 * them neither picker form can open.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		TextEdit varDefVal = (TextEdit) this.getControl(DEFAULT_VAR_VALUE);
        varDefVal.addButtonClickListener(this);
        
        TextEdit variableName = (TextEdit) this.getControl(VARIABLE_NAME);
        variableName.addButtonClickListener(this);
    }
	
	@Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        initNodeTemplate();
    }

    private void initNodeTemplate() {
        // Looks two views up; when that view is the node configuration view, the add and delete
        // buttons are hidden, so rows there can be edited but not added or removed.
        IFormView parentView = this.getView().getParentView().getParentView();
        if (parentView != null && parentView.getFormShowParameter() != null && "wf_nodeconfigview".equals(parentView.getFormShowParameter().getFormId())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"addvariable_btn", "deletevariable_btn"});
        }
    }

	@Override
	public void click(EventObject evt) {
		// The key is lower-cased before matching, so the case constants must be lower-case; any
		// other control goes to the base handler.
		String key = ((Control) evt.getSource()).getKey().toLowerCase();
		switch (key) {
		case DEFAULT_VAR_VALUE:
			openValueExpression();
			break;
		case VARIABLE_NAME:
			showVariableName(WF_PROCESS_INNERVARIABLE, key);
			break;
		default:
			super.click(evt);
			break;
		}
	}

	/**
	 * The form depends on the variable name: taskGroupBy opens the group-by form under action id
	 * taskGroupBy, and any other variable opens the general expression form under action id
	 * valueExpression; closedCallBack uses these ids to pick its handler.
	 */
	private void openValueExpression() {
		JSONObject properties = this.getCellProperties();
		String variableName = (String) this.getModel().getValue(VARIABLE_NAME);
		FormShowParameter parameter;
		//交办分组的默认值重新打开了一个新的表单进行填写
		if (GROUPBY.equals(variableName)){
			 parameter = getShowParameter(GROUPBY, WF_TOHANDLE_GROUPBY);
		}else{
		 parameter = getShowParameter("valueExpression", "wf_valueexpression");
		}
		// The current value is read from the grid's focused row and passed on, so the form opens
		// showing that row's value.
		Object defaultVal =
				this.getModel().getValue(DEFAULT_VAR_VALUE, ((EntryGrid) getControl(VARIABLES)).getEntryState().getFocusRow());
		parameter.setCustomParam("entityNumber", DesignerModelUtil.getProperty(properties, "entraBill"));
		parameter.setCustomParam(BILLNAME, DesignerModelUtil.getProperty(properties, "entraBillName"));
		parameter.setCustomParam("isVal", Boolean.TRUE);

		// Applicant and organisation variables tell the expression form to use the F7 filter.
		if (BIZAPPLIER.equals(variableName) || "workflowOrg".equals(variableName)) {
			parameter.setCustomParam("filter", "F7");
		}

		String expression = null;
		if (WfUtils.isNotEmptyString(defaultVal)) {
			expression = defaultVal.toString();
			// Only a value written wholly as ${...} counts as an expression: "${bill.amount}"
			// matches, every $, { and } is stripped to give "bill.amount", and that is passed in
			// as expression.
			if (expression.startsWith("${") && expression.matches("\\$\\{.+\\}")) {
				expression = expression.replaceAll("\\$|\\{|\\}", "");
				parameter.setCustomParam("expression", expression);
			} else {
				// For group-by, the plain value is only display text, so the stored JSON from the
				// hidden column is passed instead; any other plain value just adds a tip that the
				// form will show the default.
				if(GROUPBY.equals(variableName)) {
					parameter.setCustomParam("expression", this.getModel().getValue(VARIABLE_GROUP_REALVALUE, ((EntryGrid) getControl(VARIABLES)).getEntryState().getFocusRow()));
				}else {
					parameter.setCustomParam("tip", ResManager.loadKDString("当前值不是表达式，表达式页面将显示默认值。","WorkflowProcessVariablePlugin_1", "bos-wf-formplugin"));
				}
			}
		}
		this.getView().showForm(parameter);
	}

	/**
	 * Only workflow models have built-in variables; any other model type gets a tip instead of the
	 * picker.
	 */
	private void showVariableName(String formId, String controlName) {
		if ("WorkflowModel".equals(this.modelType)) {
			FormShowParameter parameter = new FormShowParameter();
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			parameter.setFormId(formId);
			parameter.setCaption(ResManager.loadKDString("流程内置变量","WorkflowProcessVariablePlugin_2",
					"bos-wf-formplugin", new Object[] {}));
			String variableName = (String) this.getModel().getValue(VARIABLE_NAME);
			parameter.setCustomParam("params", variableName);
			parameter.setCustomParam("modelType", this.modelType);
			// The model is parsed only to tell the picker whether the main process is a
			// sub-process; if parsing fails, the error is logged and the form still opens without
			// that flag.
			String modelJson = this.getModelJsonString();
			try {
				BpmnModel bpmnModel = DesignerModelUtil.getBpmnModel(modelJson);
				if (bpmnModel != null && bpmnModel.getMainProcess() != null) {
					parameter.setCustomParam("isSubProcess", bpmnModel.getMainProcess().isSubProcess());
				}
			} catch (Exception e) {
				log.error(String.format("模型转换出错！ %s", new Object[] { e.getMessage() }));
			}
			// The callback action id is the control key variables_name, which closedCallBack sends
			// to updateVariableName.
			parameter.setCloseCallBack(new CloseCallBack(this, controlName));
			this.getView().showForm(parameter);
		} else {
			this.getView().showTipNotification(ResManager.loadKDString("业务流缺少内置变量。","WorkflowProcessVariablePlugin_5",
					"bos-wf-formplugin", new Object[] {}));
		}
	}

	@Override
	protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
		String tip = null;
		if (VARIABLE_NAME.equals(propName) && (tip = this.validateVariable((String) oldValue)) != null) {
			this.getModel().setValue(propName, oldValue, rowIndex);
			this.getView().showTipNotification(tip, Integer.valueOf(6000));
		}else if(VARIABLE_NAME.equals(propName) && GROUPBY.equals(newValue)) {
			this.getModel().setValue(DEFAULT_VAR_VALUE, "", rowIndex);
			this.getModel().setValue(VARIABLE_GROUP_REALVALUE, "", rowIndex);
			super.propertyChanged(propName, newValue, oldValue, rowIndex);
		}
		else if (DEFAULT_VAR_VALUE.equals(propName)) {
			variableDefaultValueChanged(propName, newValue, oldValue, rowIndex);
		} else {
			super.propertyChanged(propName, newValue, oldValue, rowIndex);
		}

	}

	/**
	 * The base handler runs first; the IDE refresh follows only when the row's name is hr_scheme.
	 */
	private void variableDefaultValueChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
		super.propertyChanged(propName, newValue, oldValue, rowIndex);
		if ("hr_scheme".equals(this.getModel().getValue(VARIABLE_NAME, rowIndex))) {
			hrSchemeVariableChanged();
		}
	}

	/**
	 * Finds the designer IDE plugin through the IDE view's plugin proxy. refreshStencilsPanel
	 * changes that view, and sendFormAction pushes those changes to it. Nothing happens when the
	 * plugin isn't found.
	 */
	private void hrSchemeVariableChanged() {
		IFormView ideView = this.getIdeFormView();
		FormViewPluginProxy proxy = ideView.getService(FormViewPluginProxy.class);
		WorkflowDesignerIDEPlugin idePlugin = (WorkflowDesignerIDEPlugin) proxy
				.getPlugin(WorkflowDesignerIDEPlugin.class.getName());
		if (idePlugin != null) {
			idePlugin.refreshStencilsPanel();
			this.getView().sendFormAction(ideView);
		}
	}

	/**
	 * Walks every condition partial of the main process. The first entry whose parameter number
	 * equals the variable yields a message filled with the element's name, its number and the rule
	 * type name, in that order; otherwise the result is null. Any exception, such as a model that
	 * won't parse, is logged and treated as no reference, so the edit is allowed.
	 */
	private String validateVariable(String variable) {
		String modelJson = this.getModelJsonString();
		try {
			BpmnModel bpmnModel = DesignerModelUtil.getBpmnModel(modelJson);
			Map<String, List<DynamicModelPartial>> partialMap = bpmnModel.getMainProcess().getDynamicModelPartial();
			List<DynamicModelPartial> partials = partialMap.get("condition");
			ConditionalRuleEntity condition = null;
			BaseElement elt = null;

			String seqTip = ResManager.loadKDString("修改失败，%1s节点和%2s节点间的%3s线已引用此变量。","WorkflowProcessVariablePlugin_3",
					"bos-wf-formplugin", new Object[] {});
			String nodeTip = ResManager.loadKDString("修改失败，%1s节点和%2s节点间的%3s线已引用此变量。","WorkflowProcessVariablePlugin_4",
					"bos-wf-formplugin", new Object[] {});

			for (DynamicModelPartial partial : partials) {
				elt = partial.getFlowElement();
				condition = (ConditionalRuleEntity) partial.getPartial();
				for (ConditionalEntity item : condition.getEntryentity()) {
					if (item.getParamnumber().equals(variable)) {
						return String.format((elt instanceof SequenceFlow) ? seqTip : nodeTip,
								new Object[] { elt.getName(), elt.getNumber(),
										ConditionalRuleType.getTypeName(condition.getType()) });
					}
				}
			}
			return null;
		} catch (Exception e) {
			log.error(String.format("变量校验出错--模型转换出错！ %s", new Object[] { e.getMessage() }));
		}
		return null;
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		// A child form closed without data leaves the row unchanged.
		if (evt.getReturnData() == null) {
			return;
		}
		String actionId = evt.getActionId();
		switch (actionId) {
		case "valueExpression":
			updateVariableDefaultVal(evt.getReturnData());
			break;
		case VARIABLE_NAME:
			updateVariableName((Map) evt.getReturnData());;
			break;
		case GROUPBY:
			updateGroupByDefValue(evt.getReturnData());
		default:
			super.closedCallBack(evt);
			break;
		}

	}
	
	/**
	 * Writes the form's showinfo as the visible default, and the whole returned map as JSON into
	 * the hidden column of the first selected row.
	 */
	private void updateGroupByDefValue(Object returnData) {
		Map<String,Object> data = (Map<String,Object>)returnData;
		EntryGrid grid = (EntryGrid) this.getControl(VARIABLES);
        int rowIndex = grid.getSelectRows()[0];
        this.getModel().setValue(DEFAULT_VAR_VALUE, data.get("showinfo"));
        this.getModel().setValue(VARIABLE_GROUP_REALVALUE, SerializationUtils.toJsonString(data), rowIndex);
	}

	/**
	 * Nothing changes unless the expression form returns a non-empty prop. The expression is
	 * wrapped back as ${...} (bill.amount becomes ${bill.amount}) and stored on the first selected
	 * row.
	 */
	private void updateVariableDefaultVal(Object returnData) {
		if (returnData instanceof Map) {
			Map<String, String> data = (Map<String, String>) returnData;
			if (WfUtils.isNotEmpty(data.get("prop"))) {
				String expression = data.get("expression");
				EntryGrid grid = (EntryGrid) this.getControl(VARIABLES);
				int rowIndex = grid.getSelectRows()[0];
				this.getModel().setValue(DEFAULT_VAR_VALUE, String.format("${%s}", new Object[] { expression }),
						rowIndex);
				Map<String, Object> propMap = (Map<String, Object>) SerializationUtils.fromJsonString(data.get("prop"),
						Map.class);
				// The lower-cased value type becomes the variable type when it occurs in the text
				// string,date,number,boolean; otherwise hasquotes decides, so a true value makes
				// it string and a false one makes it number.
				String valueType = propMap.get("valuetype").toString().toLowerCase();
				if ("string,date,number,boolean".contains(valueType)) {
					this.getModel().setValue(VAR_TYPE, valueType, rowIndex);
				} else {
					if ((Boolean) propMap.get("hasquotes")) {
						this.getModel().setValue(VAR_TYPE, "string", rowIndex);
					} else {
						this.getModel().setValue(VAR_TYPE, "number", rowIndex);
					}
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void updateVariableName(Map<String, String> variables) {
        int focusRow = this.getEntryEntityFocusRow(VARIABLES);
        if (variables != null && variables.size() > 0) {
            String variablesId = variables.get("variablesId");
            String variablesName = variables.get("variablesName");
            this.getModel().setValue(VARIABLE_NAME, variablesId, focusRow);
            this.getModel().setValue(VARIABLES_DESCRIPTION, variablesName, focusRow);
            ComboEdit edit = (ComboEdit) this.getView().getControl(VAR_TYPE);
            if(GROUPBY.equals(variablesId)) {
            	//交办分组强制为字符串，不允许手动编辑
            	edit.setEnable("", Boolean.FALSE, focusRow);
            	this.getModel().setValue(VAR_TYPE, "string", focusRow);
            }
            else if(MULTIINSTDIMENSION_ORG.equals(variablesId) || MULTIINSTDIMENSION_USER.equals(variablesId))
            {
            	//多人处理维度强制为数字，类型和默认值均不允许手动编辑
            	edit.setEnable("", Boolean.FALSE, focusRow);
            	this.getModel().setValue(VAR_TYPE, "number", focusRow);
            	TextEdit textEdit = (TextEdit) this.getView().getControl(DEFAULT_VAR_VALUE);
   			    textEdit.setEnable("", Boolean.FALSE, focusRow);
            }
            else
            {
            	//普通内置变量的类型可以手动编辑
            	edit.setEnable("", Boolean.TRUE, focusRow);
            }
        }
        else {
            this.getModel().setValue(VARIABLE_NAME, null, focusRow);
            this.getModel().setValue(VARIABLES_DESCRIPTION, null, focusRow);
        }
     
    }

	/**
	 * A new variable row with no id gets a generated list element id, while a row that already has
	 * one keeps it; only the first added row is handled.
	 */
	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		String name = e.getEntryProp().getName();
		if (VARIABLES.equals(name)) {
			RowDataEntity data = e.getRowDataEntities()[0];
			String id = data.getDataEntity().getString(VARIABLE_ID);
			if (WfUtils.isEmpty(id)) {
				id = BpmnDiffUtil.getListElementId(VARIABLES);
			}
			data.getDataEntity().set(VARIABLE_ID, id);
		}
		super.afterAddRow(e);
	}

	/**
	 * Whether the deleted row was hr_scheme is read before the base handler runs, by looking up
	 * the first deleted index in the variable list stored in the cell properties; the stencil
	 * refresh then runs after the base handling.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void afterDeleteRow(AfterDeleteRowEventArgs e) {
		int[] indexes = e.getRowIndexs();
		String name = e.getEntryProp().getName();
		boolean isHrScheme = false;
		if (VARIABLES.equals(name)) {
			List<Map<String, Object>> variables = (List<Map<String, Object>>) BpmnModelUtil
					.getProperty(this.getCellProperties(), String.format("%s.%s", "variableGroup", VARIABLES));
			if (variables != null && !variables.isEmpty() && indexes.length > 0) {
				Map<String, Object> variable = variables.get(indexes[0]);
				isHrScheme = "hr_scheme".equals(variable.get("name"));
			}
		}

		super.afterDeleteRow(e);
		if (isHrScheme) {
			hrSchemeVariableChanged();
		}
	}

}
