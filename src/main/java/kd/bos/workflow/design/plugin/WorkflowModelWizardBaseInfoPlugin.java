/*
 * Drives the base-info step of the process model wizard: clicking the bill field opens an entity
 * selector, and its close callback caches the chosen bill's id and number, shows its name and may
 * prefill the process name. checkBaseData then validates the inputs, relying on that cached number
 * for the bill. openDesignWindow picks the business-flow or audit-flow designer from the
 * processType custom parameter, and showSelectorForm passes the cached bill number on to other
 * selector pages.
 */
package kd.bos.workflow.design.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;

/**
 * 流程模型向导：基础信息（单据选择、校验、打开设计器）
 */
public class WorkflowModelWizardBaseInfoPlugin extends AbstractWorkflowPlugin implements BeforeF7SelectListener {

	private static final String ENTRABILLNAME = "entrabillname";
	private static final String KEY = "key";
	private static final String NAME = "name";
	private static final String ORGUNITID = "orgunitid";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] { ENTRABILLNAME });
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
		if (ENTRABILLNAME.equals(key)) {
			// The selector is opened with ENTRABILLNAME as its action id, which is how
			// closedCallBack recognizes its result.
			DesignerModelUtil.openSelectEntitiesPage(getView(), this, ENTRABILLNAME);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		Object returnData = evt.getReturnData();
		// Ignores other action ids and any result that is not a map, including null.
		if (ENTRABILLNAME.equals(evt.getActionId()) && returnData instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> bill = (Map<String, Object>) returnData;
			String billName = bill.get(NAME) == null ? null : bill.get(NAME).toString();
			// Id and number go into the page cache rather than the model; checkBaseData and
			// showSelectorForm read the number back from there, so the bill only counts as chosen
			// after this callback.
			getPageCache().put("entrabillid", bill.get("id") == null ? null : bill.get("id").toString());
			getPageCache().put("entrabill", (String) bill.get("number"));
			getModel().setValue(ENTRABILLNAME, billName);
			fillingValue(billName);
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
	}

	/**
	 * 名称为空时按单据名称填写默认流程名称
	 */
	protected void fillingValue(String billName) {
		IDataModel model = getModel();
		Object name = model.getValue(NAME);
		// Never overwrites a name the user already typed; with bill name "Leave" and an empty name
		// field, the name becomes the localized pattern with %s replaced by "Leave".
		if (WfUtils.isEmptyString(name) && WfUtils.isNotEmpty(billName)) {
			model.setValue(NAME, String.format(ResManager.loadKDString("%s审批流程",
					"WorkflowModelWizardBaseInfoPlugin_1", "bos-wf-formplugin"), billName));
		}
	}

	/**
	 * 校验必填的基础信息：标识、名称、单据、组织
	 */
	protected boolean checkBaseData() {
		IDataModel model = getModel();
		// Checks run in this order and stop at the first gap, so only one error notification
		// appears at a time.
		if (WfUtils.isEmptyString(model.getValue(KEY))) {
			getView().showErrorNotification(ResManager.loadKDString("请填写“流程编码”。",
					"WorkflowModelWizardBaseInfoPlugin_2", "bos-wf-formplugin"));
			return false;
		}
		if (WfUtils.isEmptyString(model.getValue(NAME))) {
			getView().showErrorNotification(ResManager.loadKDString("请填写“流程名称”。",
					"WorkflowModelWizardBaseInfoPlugin_3", "bos-wf-formplugin"));
			return false;
		}
		if (WfUtils.isEmpty(getPageCache().get("entrabill"))) {
			getView().showErrorNotification(ResManager.loadKDString("请选择“单据”。",
					"WorkflowModelWizardBaseInfoPlugin_4", "bos-wf-formplugin"));
			return false;
		}
		if (model.getValue(ORGUNITID) == null) {
			getView().showErrorNotification(ResManager.loadKDString("请选择“组织”。",
					"WorkflowModelWizardBaseInfoPlugin_5", "bos-wf-formplugin"));
			return false;
		}
		return true;
	}

	protected boolean isBizFlow() {
		// Any other or missing processType value counts as not business flow, sending
		// openDesignWindow to the audit-flow designer.
		return ModelType.BizFlow.name().equals(getView().getFormShowParameter().getCustomParam("processType"));
	}

	/**
	 * 打开单据操作选择页面，返回值在 closedCallBack 中按 key 处理
	 */
	protected void showSelectorForm(String formId, String key) {
		Map<String, Object> processProperties = new HashMap<>();
		processProperties.put("entraBill", getPageCache().get("entrabill"));
		Map<String, Object> context = new HashMap<>();
		context.put("processProperties", processProperties);
		Map<String, Object> params = new HashMap<>();
		params.put("context", context);
		params.put("selchexkbox", false);
		showForm(key, formId, params);
	}

	/**
	 * 打开新建模型的设计器
	 */
	protected void openDesignWindow(Long modelId) {
		if (isBizFlow()) {
			DesignerModelUtil.openBizFlowDesigner(modelId, getView());
		} else {
			DesignerModelUtil.openAuditFlowDesigner(modelId, getView());
		}
	}
}
