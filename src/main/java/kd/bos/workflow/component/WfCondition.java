/*
 * Server-side handle for the task-center condition control. Every call resolves the view's
 * IClientViewProxy, then either pushes data to the client control under this control's key or
 * reads its view state back. setEntityIdAndFilters builds the selectable columns from
 * ConditionRegister's general conditions, the caller's filters and an optional task priority
 * column. It then sends them through setFilterColumns.
 */
package kd.bos.workflow.component;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.workflow.taskcenter.plugin.rule.ConditionRegister;

/**
 * 任务中心条件（操作）前端控件
 */
@DataEntityTypeAttribute(name = "kd.bos.workflow.component.WfCondition")
public class WfCondition extends Control {

	public static final String SETFILTERCOLUMNS = "setFilterColumns";
	public static final String SETVALUE = "setValue";
	/**
	 * Compared with equals against invokeFrom, so only this exact string adds the priority
	 * condition. A null invokeFrom adds nothing.
	 */
	private static final String INVOKE_FROM_FOLDER = "folder";

	/**
	 * 设置可选条件列
	 */
	public void setFilterColumns(List<Map<String, Object>> filterColumns) {
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), SETFILTERCOLUMNS, new Object[] { filterColumns });
	}

	/**
	 * 按单据设置条件列：通用条件、单据条件，再加上传入的条件
	 */
	public void setEntityIdAndFilters(String entityId, boolean isItemBill, List<Map<String, Object>> filters) {
		setEntityIdAndFilters(entityId, isItemBill, filters, null);
	}

	/**
	 * 从任务文件夹调用时追加任务优先级条件
	 */
	public void setEntityIdAndFilters(String entityId, boolean isItemBill, List<Map<String, Object>> filters,
			String invokeFrom) {
		// Copies into a new ArrayList, so adding filters and the priority column leaves the list
		// ConditionRegister returned unchanged.
		List<Map<String, Object>> filterColumns = new ArrayList<>(
				ConditionRegister.getGeneralConditions(entityId, isItemBill, null));
		if (filters != null) {
			filterColumns.addAll(filters);
		}
		if (INVOKE_FROM_FOLDER.equals(invokeFrom)) {
			ConditionRegister.addTaskPriorityCondition(filterColumns, true);
		}
		setFilterColumns(filterColumns);
	}

	/**
	 * 设置条件行
	 */
	public void SetValue(List<Map<String, Object>> value) {
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.invokeControlMethod(this.getKey(), SETVALUE, new Object[] { value });
	}

	/**
	 * 取前端条件行，无数据时返回空列表
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getValue() {
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		Object data = proxy.getViewState(this.getKey());
		if (data != null) {
			return (List<Map<String, Object>>) data;
		}
		// Returns a new empty list each time, so callers may add to it without a null check.
		return new ArrayList<>();
	}
}
