/*
 * Lists trip request bills in the "entryentity" grid and opens related forms from button clicks.
 * When the form's new data is created, the grid is refilled with every "wf_tripreqbill_edit"
 * record. "addnew" opens a blank modal edit form. "editap" and "addnew1" open the first selected
 * row's bill, as "wf_tripreqbill_edit" or "wf_tripreimbursebill". "viewFlowchart" shows the
 * process chart for exactly one selected row. Closing a modal opened by click rebuilds the model,
 * which reloads the grid, so saved changes appear.
 */
package kd.bos.workflow.design.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class WorkflowTripReqListPlugin extends AbstractBillPlugIn implements ClickListener, RowClickEventListener {

    /**
     * Used both as the queried column name and as the entry field key, since the two share the
     * same name.
     */
    private static final String	 APPLY_DATE = "applydate";

	@Override
	public void initialize() {
		// 监听事件：
		this.addClickListeners(new String[] { "addnew", "addnew1"});
		this.addClickListeners(new String[] { "viewFlowchart"});
		EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addRowClickListener(this);

        this.addClickListeners("editap");
	}

	@Override
	public void click(EventObject evt) {
		Control c = (Control) evt.getSource();

		String formId = null;
		// 查看流程图
		if("viewFlowchart".equalsIgnoreCase(c.getKey())) {
		    this.viewFlowchart();
		    return;
		}

		// Only "addnew" skips the selection check; every other key, including "addnew1", needs a
		// selected row or the click ends with a tip.
		boolean insert= "addnew".equalsIgnoreCase(c.getKey());
		if ("addnew".equalsIgnoreCase(c.getKey()) || "editap".equalsIgnoreCase(c.getKey())) {
			formId = "wf_tripreqbill_edit";
		} else if ("addnew1".equalsIgnoreCase(c.getKey())) {
			formId = "wf_tripreimbursebill";
		}

		BillShowParameter parameter = new BillShowParameter();

		AbstractGrid grid = (AbstractGrid)this.getView().getControl("entryentity");
		int[] rows = grid.getEntryState().getSelectedRows();
        if (!insert && rows != null && rows.length > 0) {
            // With a selection, the first row's id opens that bill in edit status for any button
            // key other than "addnew".
            int row = rows[0];// 只处理第一行
            String id = (String) this.getModel().getValue("id", row);
            // If the id cell is null, no pk or edit status is set, and the form opens with only
            // its form id, modal style and callback.
            if (null != id) {
                parameter.setPkId(id);
                parameter.setStatus(OperationStatus.EDIT);
                parameter.setBillStatus(BillOperationStatus.EDIT);
            }
        }else {//没有选中行且不是新增时提示
            if(!insert) {
            	StandardTips.view(this.getView()).notSelectRow();
                return;
            }
        }

		// 设置弹出页面参数
		parameter.setFormId(formId);
		parameter.getOpenStyle().setShowType(ShowType.Modal);

		// 设置页面关闭回调
		CloseCallBack callBack = new CloseCallBack(this, "refreshwindow");
		parameter.setCloseCallBack(callBack);
		this.getView().showForm(parameter);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		if ("refreshwindow".equals(e.getActionId())) {
			IDataModel model = this.getModel();
			// createNewData rebuilds the model, and afterCreateNewData queries the bills again.
			// The beginInit/endInit pair brackets the rebuild and the view refresh.
			model.beginInit();
			model.createNewData();
			this.getView().updateView();
			model.endInit();
		}
	}

    @Override
    public void afterCreateNewData(EventObject evt) {
        this.renderListTable();
	}

	private void renderListTable(){

		ORM orm = ORM.create();
        String sql = "id, billno, applier, applydate, applyphone, reason, billstatus, applyway";
		// An empty filter array applies no condition, so every bill is read on each reload.
		DynamicObjectCollection doc = orm.query("wf_tripreqbill_edit", sql, new QFilter[]{});
		IDataModel model = this.getModel();
		if (doc.size() > 0) {
			// Rows are created in one batch, so entry row i matches query result i; for example,
			// three bills give rows 0, 1 and 2, filled by the loop below.
			model.batchCreateNewEntryRow("entryentity", doc.size());
			for (int i = 0; i < doc.size(); i++) {
				DynamicObject obj = doc.get(i);
				model.setValue("id", obj.get("id"), i);
				model.setValue("applynumber", obj.get("billno"), i);
				model.setValue("applier", obj.get("applier"), i);
				// A null apply date is not written, leaving that row's field at its default.
				if(obj.get(APPLY_DATE)!=null) {
					model.setValue(APPLY_DATE, obj.get(APPLY_DATE), i);
				}
				model.setValue("applyphone", obj.get("applyphone"), i);
				model.setValue("reason", obj.get("reason"), i);
				model.setValue("billstatus", obj.get("billstatus"), i);
				model.setValue("applyway", obj.get("applyway"), i);
			}
		}
	}

	@Override
	public void entryRowClick(RowClickEvent evt) {

	}

	/**
	 * Returns a map holding the focused row's "id", or an empty map when the grid reports a
	 * negative focus row.
	 */
	private Map<String, String> getCurrentSelector() {
		Map<String, String> sel = new HashMap<String, String>();
		AbstractGrid grid = (AbstractGrid)this.getView().getControl("entryentity");
		int row = grid.getEntryState().getFocusRow();
		if (row >= 0) {
			sel.put("id", (String) this.getModel().getValue("id", row));
		}
		return sel;
	}

	/**
	 * Opens "wf_processselect" modally with the candidate processes, business key and operation.
	 * Its "processselect" close action is not among those closedCallBack reacts to.
	 */
	private void openProcessSelectWindow(List<Map<String, Object>> process, String busKey, String operation) {
		FormShowParameter para = new FormShowParameter();
		para.setFormId("wf_processselect");
		para.getOpenStyle().setShowType(ShowType.Modal);
		para.setCustomParam("process", process);
		para.setCustomParam("busKey", busKey);
		para.setCustomParam("operation", operation);
		para.setCloseCallBack(new CloseCallBack(this, "processselect"));
		this.getView().showForm(para);
	}

	@Override
	public void entryRowDoubleClick(RowClickEvent evt) {
	}
	
	public void viewFlowchart() {
		AbstractGrid grid = (AbstractGrid) this.getView().getControl("entryentity");
		int[] rows = grid.getEntryState().getSelectedRows();
		// Requires exactly one selected row, unlike click, which uses the first of several.
		if (rows != null && rows.length == 1) {
			String  businessKey = (String) this.getModel().getValue("id", rows[0]);
			// 流程实例
			WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
			// The bill id in the grid serves as the business key to find its running process
			// instance.
			Long procInstId = wfService.getRuntimeService().getProcInstIdByBusKey(businessKey);
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("wf_viewflowchart");
			parameter.setClientParam("procInstId", procInstId);
			// Shown non-modally and with no close callback, so closing the chart does not reload
			// the grid.
			parameter.getOpenStyle().setShowType(ShowType.NonModal);
			this.getView().showForm(parameter);
		}else {
			StandardTips.view(this.getView()).notSelectRow();
		}
		
	}

}
