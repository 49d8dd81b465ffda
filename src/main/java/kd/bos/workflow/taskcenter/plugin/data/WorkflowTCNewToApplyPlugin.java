/*
 * Drives the task-center list of processes the current user started (the "toApply" page), using
 * the columns, filter and data loading provided by the base data plugin. Before each page of rows
 * is packaged, it writes the elapsed time since each row's createdate into the
 * realdurationinmillis field, and it left-aligns that column. Toolbar commands are routed by item
 * key, with the starter check run first for withdraw, reminders and the reminder log. Row clicks
 * enable or disable the action buttons for the whole selection. The batchprint button is shown
 * only when the page was opened with a non-empty entityNumber parameter.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

public class WorkflowTCNewToApplyPlugin  extends WorkflowTCDataPlugin implements IConfirmCallBack {

	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		List<IListColumn> listColumns = args.getListColumns();
		listColumns.stream().forEach(listColumn -> {
			// This column holds the text that beforePackageData produces, so it is aligned left
			// like other text columns.
			if ("realdurationinmillis".equals(listColumn.getListFieldKey())) {
				listColumn.setTextAlign("left");
			}
		});
	}
	
	@Override
	public void setFilter(SetFilterEvent e) {
		super.buildCustomQFilter(e);
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		String key = evt.getItemKey();
		ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
		switch (key) {
		case "btnwithdraw":
			// A false result from the starter check ends the click before any action. Reminders
			// passes false as an extra argument, while withdraw and the reminder log use the
			// two-argument form.
			if (!TCCheckPermUtil.checkProcessStarter(rows, this.getView()))
				return;
			withdraw(rows);
			break;
		case "btnbill":
			showBill("toApply");
			break;
		case "reminders":
			if (!TCCheckPermUtil.checkProcessStarter(rows, this.getView(), false))
				return;
			msgReminders("toApply");
			break;
		case "reminderlog":
			if (!TCCheckPermUtil.checkProcessStarter(rows, this.getView()))
				return;
			viewReminderLog();
			break;
		case "btnrefresh":
			refreshData();
			break;
		case "batchprint":
			ListSelectedRowCollection selectedRows = getSelectedRows();
			// Batch print needs at least one selected row; with a null or empty selection it
			// returns without any message.
			if (selectedRows == null || selectedRows.size() <= 0) {
				return;
			}
			batchPrint("entrabillname");
			break;
		}
	}

	private void withdraw(ListSelectedRowCollection rows) {
		if (rows == null) {
			return;
		}
		// Only the first selected row's primary key is used as the execution id, so at most one
		// process is withdrawn per click.
		Long executionId = (Long)rows.get(0).getPrimaryKeyValue();
		String successMsg = ApprovalPluginUtil.showWithdrawFunc("toApply", null, executionId, this.getView());
		// An empty result message means no notification is shown and the list is not reloaded.
		if (WfUtils.isNotEmpty(successMsg)) {
			this.getView().showSuccessNotification(successMsg, Integer.valueOf(3000));
			this.refreshData();
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// A missing entityNumber key and an empty value both hide batchprint; only a non-empty
		// value shows it.
		if (this.getView().getFormShowParameter().getCustomParams().containsKey("entityNumber")) {
			String entityNumber = (String) this.getView().getFormShowParameter().getCustomParam("entityNumber");
			if (WfUtils.isNotEmpty(entityNumber)) {
				this.getView().setVisible(Boolean.valueOf(true), new String[] {"batchprint"});
			}else {
				this.getView().setVisible(Boolean.valueOf(false), new String[] {"batchprint"});
			}
		}else {
			this.getView().setVisible(Boolean.valueOf(false), new String[] {"batchprint"});
		}
	}
	
	@Override
    public void beforePackageData(BeforePackageDataEvent e) {
		DynamicObjectCollection pageData = e.getPageData();
		pageData.stream().forEach(row -> {
			Date createDate = row.getDate("createdate");
			// Milliseconds from creation until now. For example, a row created 90 minutes ago
			// gives 5,400,000, which formatTime turns into the text stored in the row.
			long totalDuration = WfUtils.now().getTime() - createDate.getTime();
			String totalHour = WfUtils.formatTime(totalDuration);
			row.set("realdurationinmillis", totalHour);
		});
	}
	
	@Override
	public void listRowClick(ListRowClickEvent evt) {
		ListSelectedRowCollection rows =  ((IListView)this.getView()).getSelectedRows();
		if (rows == null || rows.isEmpty()) {
			return;
		}
		// Primary keys are cast to Long, and the single result of isBtnEnable is applied to all
		// six buttons at once.
		List<Long> ids = rows.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
		this.getView().setEnable(isBtnEnable(ids), new String[] {"btnwithdraw", "btnbill","btnflowgraph", "reminders", "reminderlog", "batchprint"});
	}
	
	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args){
		// This page passes "toApplyNew" as the page type, not "toApply".
		super.billListHyperLinkClick(args, this.getView(), "toApplyNew");
	}
}
