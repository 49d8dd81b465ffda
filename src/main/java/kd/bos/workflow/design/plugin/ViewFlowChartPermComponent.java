/*
 * Decides which process instances a flow chart view may show, from a permission plugin marker and
 * a comma-separated id list in the view's custom parameters. With no view or no marker every
 * instance is allowed; otherwise only the listed ids are.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.workflow.design.plugin.record.ViewFlowChartPermResult;
import kd.bos.workflow.engine.WfUtils;

/**
 * 查看流程图的权限：打开流程图时若指定了权限插件，只能查看其允许的流程实例
 */
public class ViewFlowChartPermComponent {

	private static final String HAS_PERM_PROCESS_INSTANCE_LIST = "hasPermProcessInstanceList";
	private static final String PERM_PLUGIN = "permPlugin";

	private IFormView view;

	public ViewFlowChartPermComponent() {
	}

	public ViewFlowChartPermComponent(IFormView view) {
		this.view = view;
	}

	public ViewFlowChartPermComponent setView(IFormView view) {
		this.view = view;
		return this;
	}

	/**
	 * 查询有权限的流程实例列表；无权限插件时目标即为传入的实例
	 */
	public ViewFlowChartPermResult initHasPermInstanceList(Long procInstId) {
		// The view is not consulted here; the result always targets the given id with a
		// one-element list holding it.
		ViewFlowChartPermResult result = new ViewFlowChartPermResult();
		result.setTargetId(procInstId);
		List<Long> hasPermInstanceList = new ArrayList<>(1);
		hasPermInstanceList.add(procInstId);
		result.setHasPermInstanceList(hasPermInstanceList);
		return result;
	}

	/**
	 * A null list means unrestricted, so this returns true for any id, including null.
	 */
	public boolean processInstanceHasPerm(Long procInstId) {
		List<Long> hasPermInstanceList = getHasPermInstanceList();
		return hasPermInstanceList == null || hasPermInstanceList.contains(procInstId);
	}

	/**
	 * The cell id is not used; permission is decided per process instance only.
	 */
	public boolean cellHasPerm(String cellId, Long procInstId) {
		return processInstanceHasPerm(procInstId);
	}

	/**
	 * null表示不受限（页面未指定权限插件）
	 */
	private List<Long> getHasPermInstanceList() {
		if (view == null) {
			return null;
		}
		Object plugin = view.getFormShowParameter().getCustomParam(PERM_PLUGIN);
		if (WfUtils.isEmptyString(plugin)) {
			return null;
		}
		// With a plugin marker but no id list the result is empty, so no instance passes. Ids are
		// trimmed, so "101, 102" gives [101, 102]; a non-numeric entry throws
		// NumberFormatException.
		List<Long> ids = new ArrayList<>();
		String join = (String) view.getFormShowParameter().getCustomParam(HAS_PERM_PROCESS_INSTANCE_LIST);
		if (WfUtils.isNotEmpty(join)) {
			for (String id : join.split(",")) {
				ids.add(Long.valueOf(id.trim()));
			}
		}
		return ids;
	}
}
