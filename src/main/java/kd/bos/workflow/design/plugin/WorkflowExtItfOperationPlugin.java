/*
 * Lets the user pick form operations for a workflow action, with two grids holding the same
 * operation list: one for the forward operation and one for withdraw. On creation it loads the
 * root entity operations of "entityId", narrows them by "optionalActions" and, unless form
 * operations are configured to show, by WfUtils' entity filter. After binding it selects rows
 * whose code matches the "forward" and "withdraw" keys of the JSON "value". Row clicks and
 * preselections are kept in the page cache, so confirm can resolve each grid's choice even without
 * a live selection before returning ExternalInterfaceUtil.buildExtItfOperation's string.
 */
package kd.bos.workflow.design.plugin;

import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.workflow.design.proctpl.plugin.ProcTemplatePluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;

public class WorkflowExtItfOperationPlugin extends AbstractWorkflowPlugin implements RowClickEventListener {

	private static final String BTN_CONFIRM = "btnok";
	private static final String TAB_OPERATION = "tabap";
	private static final String CTRL_OPERATIONLIST = "operationlist";
	private static final String OPERATIONCODE = "operationcode";
	private static final String OPERATIONNAME = "operationname";
	private static final String OPERATIONTYPE = "operationtype";
	private static final String OPERATIONID = "operationid";

	private static final String CTRL_OPERATIONLIST_WITHDRAW = "operationlist_withdraw";
	private static final String OPERATIONCODE_WITHDRAW = "operationcode_withdraw";
	private static final String OPERATIONNAME_WITHDRAW = "operationname_withdraw";
	private static final String OPERATIONTYPE_WITHDRAW = "operationtype_withdraw";
	private static final String OPERATIONID_WITHDRAW = "operationid_withdraw";

	/**
	 * Suffix joined with a grid key into per-grid keys such as "operationlist;clicked_row".
	 */
	private static final String LAST_CLICKED_ROW = "clicked_row";
	
	private static final String FLEXPANELAP = "flexpanelap";

	@Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(new String[] { BTN_CONFIRM });
		EntryGrid operationList = this.getControl(CTRL_OPERATIONLIST);
		// Both grids report row clicks so each grid's last clicked row can be cached separately.
		operationList.addRowClickListener(this);
		operationList = this.getControl(CTRL_OPERATIONLIST_WITHDRAW);
		operationList.addRowClickListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		FormShowParameter parameter = this.getView().getFormShowParameter();
		Object value = parameter.getCustomParam("value");
		// Rows must exist before afterBindData tries to select the preset operations.
		initOperationList(value);
		initControlVisibility(parameter);

	}

	private void initControlVisibility(FormShowParameter parameter) {
		//审批结果选择场景，不显示表单操作Tab，仅有一个grid节点
		Object operationSingle = parameter.getCustomParam("operationSingle");
		// Only a Boolean true hides the tab navigation; a missing or non-Boolean value leaves it
		// shown.
		if(Boolean.TRUE.equals(operationSingle)) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("hideNav", true);
			this.getView().updateControlMetadata(TAB_OPERATION, data);
		}
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		FormShowParameter parameter = this.getView().getFormShowParameter();
		Object value = parameter.getCustomParam("value");
		// An empty value leaves both grids without a preset selection.
		if (WfUtils.isNotEmptyString(value)) {
			Map<String, Object> data = ExternalInterfaceUtil.castJSONToMap(value);
			setSelectedOperation(data.get("forward"), false);
			setSelectedOperation(data.get("withdraw"), true);
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control ctl = ((Control) evt.getSource());
		// The key is lower-cased before it is compared with "btnok".
		String key = ctl.getKey().toLowerCase();
		if (BTN_CONFIRM.equals(key)) {
			confirm();
		}
	}

	private void confirm() {
		// At least one grid must resolve a row; the other may be missing, and its number and name
		// are then passed as null.
		if (getSelectedOpertion(false) == null && getSelectedOpertion(true) == null) {
			// 请选择操作。
			this.getView().showTipNotification(
					ResManager.loadKDString("请选择操作。", "WorkflowExtItfOperationPlugin_1", "bos-wf-formplugin", new Object[0]));
		} else {
			this.getView().returnDataToParent(getOperationValue());
			this.getView().close();
		}
	}

	private String getOperationValue() {
		OperationInfo operation = getSelectedOpertion(false);
		OperationInfo withdrawOperation = getSelectedOpertion(true);
		String name = null;
		String number = null;
		String withdrawName = null;
		String withdrawNumber = null;
		if (operation != null) {
			name = operation.getName();
			number = operation.getNumber();
		}
		if (withdrawOperation != null) {
			withdrawName = withdrawOperation.getName();
			withdrawNumber = withdrawOperation.getNumber();
		}
		return ExternalInterfaceUtil.buildExtItfOperation(number, name, withdrawNumber, withdrawName);
	}

	private void initOperationList(Object value) {
		
		// Rows already present mean the list was built before, so building again would duplicate
		// them.
		if (this.getModel().getEntryRowCount(CTRL_OPERATIONLIST) > 0) {
			//初始化过，不重复初始化
			return;
		}
		
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String entityId = (String) parameter.getCustomParam("entityId");
		if (WfUtils.isEmpty(entityId)) {
			// 未指定EntityID，无法初始化操作列表。
			this.getView().showErrorNotification(ResManager.loadKDString("未指定EntityID，无法初始化操作列表。",
																			"WorkflowExtItfOperationPlugin_2",
																			"bos-wf-formplugin",
																			new Object[0]));
			return;
		}
		IDataModel model = getModel();
		EntityMetadata metadata = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
		List<Operation> operations = metadata.getRootEntity().getOperations();
		Operation operation = null;
		// With no operations both grids stay empty and the panel's visibility is not changed.
		if (operations.isEmpty())
			return;
		//审批结果也走可选操作逻辑
		Collection<String> optionalNumbers = (Collection)parameter.getCustomParam("optionalActions");
		ProcTemplatePluginUtil.filterOptionalDatas(operations, optionalNumbers);
		// The panel is hidden by default and shown only when the entity filter is applied.
		this.getView().setVisible(false, FLEXPANELAP);
		if(!WfConfigurationUtil.ifShowFormOperation()) {
			operations = WfUtils.filterEntityOperations(metadata, operations);
			this.getView().setVisible(true, FLEXPANELAP);
		}
		int count = operations.size();
		// Both grids get the same count and order, so row i names the same operation in each.
		model.batchCreateNewEntryRow(CTRL_OPERATIONLIST, count);
		model.batchCreateNewEntryRow(CTRL_OPERATIONLIST_WITHDRAW, count);
		for (int i = 0; i < count; ++i) {
			operation = operations.get(i);
			// 启动操作
			model.setValue(OPERATIONCODE, operation.getKey(), i);
			model.setValue(OPERATIONNAME, operation.getName(), i);
			model.setValue(OPERATIONTYPE, operation.getOperationType(), i);
			model.setValue(OPERATIONID, operation.getId(), i);

			// 撤回操作
			model.setValue(OPERATIONCODE_WITHDRAW, operation.getKey(), i);
			model.setValue(OPERATIONNAME_WITHDRAW, operation.getName(), i);
			model.setValue(OPERATIONTYPE_WITHDRAW, operation.getOperationType(), i);
			model.setValue(OPERATIONID_WITHDRAW, operation.getId(), i);
		}
	}

	private OperationInfo getSelectedOpertion(boolean withdraw) {
		IDataModel model = this.getModel();
		DynamicObject rowData = null;
		String gridKey = withdraw ? CTRL_OPERATIONLIST_WITHDRAW : CTRL_OPERATIONLIST;
		String operation = null;
		String name = null;
		EntryGrid grid = (EntryGrid) this.getView().getControl(gridKey);
		int[] selRows = grid.getSelectRows();
		int selectedRow = -1;
		String lastClickedKey = getClickedRowCacheKey(gridKey);
		// An empty selection, or one holding only -1, counts as no live selection.
		if (selRows.length > 0 && !(selRows.length == 1 && selRows[0] == -1)) {
			selectedRow = selRows[0];
		} else {
			// Falls back to the row index cached under the grid key by setSelectedOperation,
			// unless the last click stored "-1". E.g. preset row 3 with no reselection resolves to
			// row 3.
			if (!"-1".equals(this.getPageCache().get(lastClickedKey)) 
					&& WfUtils.isNotEmpty(this.getPageCache().get(gridKey))) {
				selectedRow = Integer.parseInt(this.getPageCache().get(gridKey));
			}
		}
		if (selectedRow > -1) {
			rowData = model.getEntryRowEntity(gridKey, selectedRow);
			operation = rowData.getString(withdraw ? OPERATIONCODE_WITHDRAW : OPERATIONCODE);
			name = rowData.getString(withdraw ? OPERATIONNAME_WITHDRAW : OPERATIONNAME);
			return new OperationInfo(operation, name);

		} else {
			return null;
		}
	}

	private void setSelectedOperation(Object value, boolean withdraw) {
		
		String girdKey = withdraw ? CTRL_OPERATIONLIST_WITHDRAW : CTRL_OPERATIONLIST;
		
		EntryGrid grid = this.getControl(girdKey);
		// An empty value clears the selection and caches no row.
		if (WfUtils.isEmptyString(value)) {
			grid.selectRows(-1);
			return;
		}
		IDataModel model = this.getModel();
		DynamicObject rowData = null;
		int totalRowCount = model.getEntryRowCount(girdKey);

		for (int i = 0; i < totalRowCount; ++i) {
			rowData = model.getEntryRowEntity(girdKey, i);
			if (value.equals(rowData.getString(withdraw ? OPERATIONCODE_WITHDRAW : OPERATIONCODE))) {
				// The index is cached under the grid key as the fallback read by
				// getSelectedOpertion; only the first matching code is used.
				this.getPageCache().put(girdKey, String.valueOf(i));
				grid.selectRows(i);
				break;
			}
		}
	}

	@Override
	public void entryRowClick(RowClickEvent evt) {
		EntryGrid grid = (EntryGrid) evt.getSource();
		// A stored "-1" stops getSelectedOpertion from falling back to the preset row.
		this.getPageCache().put(getClickedRowCacheKey(grid.getKey()), String.valueOf(evt.getRow()));
	}
	
	private String getClickedRowCacheKey(String gridKey) {
		return String.format("%s;%s", gridKey, LAST_CLICKED_ROW);
	}
	
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		this.getPageCache().remove(LAST_CLICKED_ROW);
		// Drops the preset row indexes stored by setSelectedOperation.
		this.getPageCache().remove(CTRL_OPERATIONLIST);
		this.getPageCache().remove(CTRL_OPERATIONLIST_WITHDRAW);
	}

}
