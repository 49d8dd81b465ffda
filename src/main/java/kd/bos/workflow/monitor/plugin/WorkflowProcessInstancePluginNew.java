/*
 * Adds a list of process instances of audit or business flow type in scope "1", newest
 * modification first. Toolbar clicks for bill relation, viewing bills and abandoning a bill first
 * require the workflow service check to pass. The actions for viewing bills and abandoning a bill
 * also require a specific permission for the current user on wf_execution_tree. Each action acts
 * on the first selected row's primary key.
 */
package kd.bos.workflow.monitor.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.design.util.BizFlowPluginUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.taskcenter.plugin.data.WorkflowTCDataPlugin;

public class WorkflowProcessInstancePluginNew extends WorkflowTCDataPlugin {

	private static final String SCOPE = "scope";
	private static final String VIEWBILLRELATION = "viewbillrelation";
	private static final String ENTRABILLNAME = "entrabillname";
	private static final String BILLNO = "billno";
	private static final String NAME = "name";
	private static final String SUBJECT = "subject";
	private static final String SUSPENSIONSTATE = "suspensionstate";
	private static final String ACTIVITYNAME = "activityname";
	private static final String MODIFYDATE = "modifydate";
	private static final String CREATEDATE = "createdate";
	private static final String PROCESSTYPE = "processtype";
	private static final String VIEWBILLS = "btnviewbills";
	private static final String WF_EXECUTION_TREE = "wf_execution_tree";

	@Override
	public void beforeBindData(EventObject e) {
		BillList list = (BillList) getView().getControl("billlistap");
		List<String> typeList = new ArrayList<String>(2);
		typeList.add(ModelType.AuditFlow.name());
		typeList.add(ModelType.BizFlow.name());
		// Only rows whose process type is AuditFlow or BizFlow, taken from ModelType names, and
		// whose scope equals "1" are listed.
		QFilter filter = new QFilter(SCOPE, "=", "1").and(new QFilter(PROCESSTYPE, "in", typeList));
		list.setFilter(filter);
		list.setOrderBy("modifydate desc");
	}

	
	/**
	 * Hides the "btnbill" toolbar item after every data bind.
	 */
	@Override
	public void afterBindData(EventObject e) {
		getView().setVisible(Boolean.FALSE, new String[] { "btnbill" });
	}

	/**
	 * Returns before any action when the workflow service check fails. Otherwise it dispatches on
	 * the item key, and unknown keys do nothing.
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		if (!DesignerPluginUtil.checkWorkflowInService(this.getView()))
		{
			return;
		}

		String itemKey = evt.getItemKey();
		if (VIEWBILLRELATION.equals(itemKey)) {
			viewBillRelation();
		} else if (VIEWBILLS.equals(itemKey)) {
			viewBills();
		}

		else if ("abandonbill".equals(itemKey)) {
			showAbandonBillPage();
		}
	}

	/**
	 * Shows a tip and stops when the current user lacks the permission. Otherwise it passes the
	 * first selected row's key, cast to Long, to the shared abandon helper.
	 */
	private void showAbandonBillPage() {
		if (!PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(), "194JD185SVFC",
				WF_EXECUTION_TREE, "/8M3RG6213GO")) {
			getView().showTipNotification(ResManager.loadKDString("您没有“流程实例”的“强制终止”权限。",
					"ProcessInstancePluginUtil_26", "bos-wf-formplugin", new Object[0]));
			return;
		}
		ListSelectedRowCollection rows = getSelectedRow();
		if (rows != null) {
			Long pk = (Long) rows.get(0).getPrimaryKeyValue();
			ProcessInstancePluginUtil.abandonBill(getView(), pk, this);
		}
	}

	/**
	 * Checks a separate permission, then loads the selected wf_execution record to pick the view
	 * by its process type.
	 */
	private void viewBills() {
		if (!PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(), "194JD185SVFC",
				WF_EXECUTION_TREE, "47150e89000000ac")) {
			getView().showTipNotification(
					ResManager.loadKDString("您没有查询的权限。", "WorkflowTCDataPlugin_30", "bos-wf-formplugin", new Object[0]));
			return;
		}
		ListSelectedRowCollection rows = getSelectedRow();
		if (rows != null) {
			Object pk = rows.get(0).getPrimaryKeyValue();
			DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pk, "wf_execution");
			String processtype = dynamicObject.getString("processtype");
			// Business flows open their bills by process instance id. Every other type falls back
			// to showBill with "toApply".
			if (ProcessType.BizFlow.name().equals(processtype)) {
				Long processInstanceId = dynamicObject.getLong("processInstanceId");
				viewBizflowBills(processInstanceId, processtype);
			} else {
				showBill("toApply");
			}
		}
	}

	/**
	 * Unlike the other two actions, this one checks no permission before opening the bill relation
	 * graph.
	 */
	private void viewBillRelation() {
		ListSelectedRowCollection rows = getSelectedRow();
		if (rows != null) {
			BizFlowPluginUtil.openBillRelationGraph((Long) rows.get(0).getPrimaryKeyValue(), this.getView());
		}
	}
}
