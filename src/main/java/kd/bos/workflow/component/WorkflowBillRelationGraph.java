/*
 * Control for the bill relation graph. It handles the viewBill event itself by opening the
 * referenced bill in a new main tab, and passes every other event type to
 * WorkflowDesigner.handleEvent.
 */
package kd.bos.workflow.component;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.workflow.engine.WfUtils;

/**
 * 单据关系图（bpm_billrelation_graph）控件：卡片上查看单据由控件直接处理，其余事件交给表单插件
 */
public class WorkflowBillRelationGraph extends WorkflowDesigner {

	private static final String VIEWBILL = "viewBill";

	public WorkflowBillRelationGraph() {
		super();
	}

	/**
	 * Binds the key and view at once, for code that builds the control by hand instead of through
	 * the form.
	 */
	public WorkflowBillRelationGraph(String key, IFormView view) {
		super();
		this.setKey(key);
		this.setView(view);
	}

	@Override
	public void handleEvent(String formId, String type, Map<String, Object> param) {
		if (VIEWBILL.equals(type)) {
			Object entityNumber = param.get("entityNumber");
			Object billId = param.get("billId");
			// If either value is empty, the event is dropped silently and is not passed on to the
			// superclass either.
			if (WfUtils.isEmpty(entityNumber) || WfUtils.isEmpty(billId)) {
				return;
			}
			BillShowParameter parameter = new BillShowParameter();
			parameter.setFormId(String.valueOf(entityNumber));
			parameter.setPkId(billId);
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			this.getView().showForm(parameter);
			return;
		}
		super.handleEvent(formId, type, param);
	}
}
