/*
 * Backs a dialog that creates a dynamic configuration scheme for the process definition whose id
 * arrives as the procDefId custom parameter. Clicking the condition field's button opens a rule
 * editor, and its JSON result comes back through closedCallBack, which shows the rule's text in
 * the field and keeps the JSON in the page cache. On confirm, the code checks a specific
 * permission and validates code, name, condition and uniqueness. It then creates the scheme from
 * the cached JSON, returns its name, number, description and id to the parent page, closes the
 * dialog and writes an operation log.
 */
package kd.bos.workflow.management.plugin.scheme;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.DynamicConfigSchemeEntity;
import kd.bos.workflow.engine.management.util.ConditionalRuleConvertUtil;

/**
 * workflow-plugin-流程动态配置方案
 *
 */
public class WorkflowDynConfSchemePlugin extends AbstractWorkflowPlugin {

	private static final String BTN_CONFIRM = "btnok";
	private static final String NAME = "name";
	private static final String NUMBER = "number";
	private static final String DESCRIPTION = "description";
	private static final String CONDITION = "condition";
	/**
	 * Page cache key for the rule JSON; the condition field itself only shows readable text.
	 */
	private static final String CONDITION_VALUE = "condition_value";
	/**
	 * Action id used when opening the rule editor and matched again in closedCallBack.
	 */
	private static final String CONDITIONAL_RULE = "conditional_rule";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(new String[] { BTN_CONFIRM });
		TextEdit condition = this.getControl(CONDITION);
		// Lets the button on the condition text field raise click with the CONDITION key, which
		// opens the rule editor.
		condition.addButtonClickListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control ctrl = (Control) evt.getSource();
		switch (ctrl.getKey()) {
		case CONDITION:
			openCondition();
			break;
		case BTN_CONFIRM:
			confirm();
			break;
		}
	}

	/**
	 * 校验参数的合法性
	 *
	 * @param number
	 * @param name
	 * @param condition
	 */
	private String validate(String number, ILocaleString name, String condition) {

		// The checks run in order and the first failure's message is returned; null means every
		// check passed.
		if (WfUtils.isEmpty(number)) {

			return ResManager.loadKDString("“方案编码”不能为空。", "WorkflowDynConfSchemePlugin_1", "bos-wf-formplugin");
		}
		if (!PluginUtil.matchPattern("^[A-Za-z][A-Za-z0-9_]*$", number)) {

			return ResManager.loadKDString("“方案编码”只能包含字母、数字、下划线，且必须以字母开头。",
					"WorkflowDynConfSchemePlugin_2", "bos-wf-formplugin");

		}

		String lowerNumber = number.toLowerCase();
		// Matched against the whole lowercased code: word characters, then _sync, then optional
		// digits. So Plan_sync and Plan_Sync2 are rejected, while sync_plan passes.
		if (lowerNumber.matches("((^[\\w]+)_sync)\\d*$")) {
			return ResManager.loadKDString("方案编码不能以“_sync+数字”结尾。", "WorkflowDynConfSchemePlugin_3",
					"bos-wf-formplugin");
		}
		if (name == null || WfUtils.isEmpty(name.getLocaleValue())) {
			return ResManager.loadKDString("“方案名称”不能为空。", "WorkflowDynConfSchemePlugin_4", "bos-wf-formplugin");
		}

		// Both the displayed text and the cached JSON must be present. The cache is filled only by
		// closedCallBack, so typing text into the field alone does not pass.
		if (WfUtils.isEmpty(condition) || WfUtils.isEmpty(this.getPageCache().get(CONDITION_VALUE))) {
			return ResManager.loadKDString("请按要求填写“应用条件”。", "WorkflowDynConfSchemePlugin_5", "bos-wf-formplugin");
		}
		ManagementService service = this.getManagementService();
		// 判断方案编码是否已经存在
		Long count = service.getConfigSchemeCountByFilters(new QFilter[] { new QFilter(NUMBER, "=", number) });
		if (count > 0) {
			return ResManager.loadKDString("“方案编码”已存在。", "WorkflowDynConfSchemePlugin_6", "bos-wf-formplugin");
		}

		return null;
	}


	/**
	 * 确定
	 */
	private void confirm() {
		// Permission is checked before any validation; without it the user sees a tip and nothing
		// is saved.
		if(!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
				"a479ec06000000ac", "wf_processdefinition", "/8M2NEU9PFQV")){
			this.getView().showTipNotification(
					ResManager.loadKDString("您没有流程的“新增流程方案”权限。", "WorkflowDynamicConfigSchemePlugin_33", "bos-wf-formplugin"));
			return;
		}
		IDataModel model = this.getModel();
		String number = (String) model.getValue(NUMBER);
		ILocaleString name = (ILocaleString)model.getValue(NAME);
		String condition = (String) this.getModel().getValue(CONDITION);
		String result = validate(number, name, condition);

		if (result != null) {
			this.getView().showTipNotification(result);
			return;
		}
		// The scheme stores the cached rule JSON, not the display text that was validated above.
		condition = this.getPageCache().get(CONDITION_VALUE);
		FormShowParameter parameter = this.getView().getFormShowParameter();

		// 流程定义id
		Long procDefId = (Long) parameter.getCustomParam("procDefId");
		ILocaleString description =(ILocaleString) model.getValue(DESCRIPTION);
		// procDefId is read from the dialog's custom parameters, just as in openCondition.
		DynamicConfigSchemeEntity scheme = this.getManagementService().createDynamicConfigScheme(procDefId, number,
				condition, name, description);
		// 确定，传递数据返回给父页面
		Map<String, Object> ret = new HashMap<String, Object>();
		ret.put(NAME, name);
		ret.put(NUMBER, number);
		ret.put(DESCRIPTION, description);
		ret.put("id", scheme.getId());
		// The parent receives name, number, description and the new id; the operation log is
		// written after the dialog closes.
		this.getView().returnDataToParent(ret);
		this.getView().close();
		String opName = "addDynConfScheme";
		MultiLangEnumBridge opNumber = new MultiLangEnumBridge("新增流程方案", "WorkflowDynConfSchemePlugin_8", "bos-wf-formplugin");
		MultiLangEnumBridge opDesc = new MultiLangEnumBridge("方案ID: [%1$s] 编码: %2$s。", "WorkflowDynConfSchemePlugin_9", "bos-wf-formplugin");
		WfUtils.addOpLog("wf_processdynamicconfig", opName, opNumber, opDesc,
				new Object[] { scheme.getId(), scheme.getNumber() });
	}

	/**
	 * 打开应用条件
	 */
	private void openCondition() {
		// 获取流程定义的id
		Long procDefId = (Long) this.getView().getFormShowParameter().getCustomParam("procDefId");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("procDefId", procDefId);
		params.put("openType", "managermentCenter");
		String type = ConditionalRuleType.configScheme.toString();
		params.put("type", type);
		// Passing the cached JSON back lets the editor reopen with the rule set earlier; on first
		// open no value is sent.
		String value = this.getPageCache().get(CONDITION_VALUE);
		if (value != null) {
			params.put("value", value);
		}
		String caption = ConditionalRuleType.getTypeName(type);
		// 打开应用条件
		FormShowParameter parameter = getShowParameter(CONDITIONAL_RULE, "wf_conditionrule_update", caption,
				params);
		parameter.setShowTitle(false);
		this.getView().showForm(parameter);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		String actionId = evt.getActionId();
		Object returnData = evt.getReturnData();
		// Other callbacks and non-string results, such as closing the editor with no data, leave
		// the field and the cache unchanged.
		if (CONDITIONAL_RULE.equals(actionId) && returnData instanceof String) {
			String json = (String) returnData;
			// 把json数据转换成ConditionalRuleEntity并做存储，保证二次打开页面还有之前设计的应用条件
			ConditionalRuleEntity entity = ConditionalRuleConvertUtil.jsonToConditionalRuleModel(json);
			this.getModel().setValue(CONDITION, entity.getShowtext().getLocaleValue());
			this.getPageCache().put(CONDITION_VALUE, json);
		}

	}

}
