/*
 * List plugin that reads the selected rows of the bill list control and turns each into a map of
 * primary key, number and name, either for all rows or just the first.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 流程实体列表插件：供 WorkflowBillListPlugin 读取选中的实体（id、number、name）
 */
public class WorkflowEntitiesListPlugin extends AbstractListPlugin {

	private static final String BILLLISTAP = "billlistap";

	/**
	 * 单选：第一条选中实体，未选时为空Map
	 */
	public Map<String, Object> getSelectedData() {
		List<Map<String, Object>> datas = getSelectedDatas();
		// Returns a new empty map, never null, when nothing is selected.
		return datas.isEmpty() ? new HashMap<>() : datas.get(0);
	}

	/**
	 * 多选：全部选中实体
	 */
	public List<Map<String, Object>> getSelectedDatas() {
		BillList billList = (BillList) getControl(BILLLISTAP);
		ListSelectedRowCollection rows = billList.getSelectedRows();
		// Keeps the order of the control's selected-row collection.
		List<Map<String, Object>> datas = new ArrayList<>(rows.size());
		for (ListSelectedRow row : rows) {
			Map<String, Object> data = new HashMap<>();
			data.put("id", row.getPrimaryKeyValue());
			data.put("number", row.getNumber());
			data.put("name", row.getName());
			datas.add(data);
		}
		return datas;
	}
}
