/*
 * Offers a fixed list of built-in process variables and returns the one the user picks. New data
 * fills three read-only rows, or five when the caller passes isSubProcess as TRUE and
 * call-activity multi-instances are enabled. OK sends the focused row's id and name to the parent
 * as a map and closes the form.
 */
package kd.bos.workflow.design.plugin;

import java.util.EventObject;
import java.util.LinkedHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.workflow.engine.WfConfigurationUtil;

public class WorkflowProcessVariableNamePlugin extends AbstractWorkflowPlugin {

	private static final String VARIABLES_ID = "variables_id";
	private static final String VARIABLES_NAME = "variables_name";
	private static final String ENTRYENTITY = "entryentity";
	private static final String BTNOK = "btnok";

	@Override
	public void initialize() {
		// Only the OK button gets a click listener; click ignores any other source.
		addClickListeners(new String[] { BTNOK });
	}

	@Override
	public void click(EventObject evt) {
		Control c = (Control) evt.getSource();
		if (BTNOK.equalsIgnoreCase(c.getKey()))
			returnData();
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter parameter = getView().getFormShowParameter();
		// Boolean.TRUE.equals treats a missing or non-Boolean parameter as false.
		boolean showMultiInstVar = Boolean.TRUE.equals(parameter.getCustomParam("isSubProcess"))
				&& WfConfigurationUtil.enableCallActivityMultiInstances();
		// The count must cover the highest row index written below: 3 rows for indexes 0 to 2, 5
		// when rows 3 and 4 are filled.
		int rowCount = showMultiInstVar ? 5 : 3;
		getModel().batchCreateNewEntryRow(ENTRYENTITY, rowCount);
		// Each row's id and name are fixed by index and then disabled, so users can pick rows but
		// not edit them.
		getModel().setValue(VARIABLES_ID, "bizApplier", 0);

		getModel().setValue(VARIABLES_NAME,
				ResManager.loadKDString("流程发起人", "WorkflowProcessVariableNamePlugin_1", "bos-wf-formplugin", new Object[0]), 0);
		getView().setEnable(Boolean.valueOf(false), 0, new String[] { VARIABLES_ID, VARIABLES_NAME });

		getModel().setValue(VARIABLES_ID, "taskGroupBy", 1);
		getModel().setValue(VARIABLES_NAME,
				ResManager.loadKDString("待办任务分组信息", "WorkflowProcessVariableNamePlugin_2", "bos-wf-formplugin", new Object[0]), 1);
		getView().setEnable(Boolean.valueOf(false), 1, new String[] { VARIABLES_ID, VARIABLES_NAME });

		getModel().setValue(VARIABLES_ID, "workflowOrg", 2);
		getModel().setValue(VARIABLES_NAME,
				ResManager.loadKDString("自定义流程管控组织", "WorkflowProcessVariableNamePlugin_5", "bos-wf-formplugin", new Object[0]),
				2);
		getView().setEnable(Boolean.valueOf(false), 2, new String[] { VARIABLES_ID, VARIABLES_NAME });

		if (showMultiInstVar) {
			getModel().setValue(VARIABLES_ID, "multiInstDimension_org", 3);
			getModel().setValue(VARIABLES_NAME,
					ResManager.loadKDString("子流程多实例匹配维度（组织）", "WorkflowProcessVariableNamePlugin_3", "bos-wf-formplugin", new Object[0]),
					3);
			getView().setEnable(Boolean.valueOf(false), 3, new String[] { VARIABLES_ID, VARIABLES_NAME });

			getModel().setValue(VARIABLES_ID, "multiInstDimension_user", 4);
			getModel().setValue(VARIABLES_NAME,
					ResManager.loadKDString("子流程多实例匹配维度（人员）", "WorkflowProcessVariableNamePlugin_4", "bos-wf-formplugin", new Object[0]),
					4);
			getView().setEnable(Boolean.valueOf(false), 4, new String[] { VARIABLES_ID, VARIABLES_NAME });
		}
	}

	private void returnData() {
		int focusRow = getEntryEntityFocusRow(ENTRYENTITY);
		// A focus row of -1 means no row is selected; the form then closes without returning data.
		if (focusRow != -1) {
			String variablesId = (String) getModel().getValue(VARIABLES_ID, focusRow);
			String variablesName = (String) getModel().getValue(VARIABLES_NAME, focusRow);

			// LinkedHashMap keeps variablesId ahead of variablesName in the returned data.
			LinkedHashMap<Object, Object> map = new LinkedHashMap<>();
			map.put("variablesId", variablesId);
			map.put("variablesName", variablesName);

			getView().returnDataToParent(map);
		}
		getView().close();
	}

	private int getEntryEntityFocusRow(String entryEntityName) {
		EntryGrid grid = (EntryGrid) getControl(entryEntityName);
		// The row index comes from the grid's client-side entry state, not from the model.
		return grid.getEntryState().getFocusRow();
	}
}
