/*
 * Form plugin that turns the external-interface fields into one formatted value, either a plugin
 * class with optional parameters and a microservice flag, or a script, and can blank those fields
 * again. The type field picks the branch; any other type yields null.
 */
package kd.bos.workflow.design.plugin;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;

/**
 * 外部接口（插件类/脚本）配置页面插件，由父页面通过 ExtItfPluginUtil 调用 confirm/reset
 */
public class WorkflowExternalInterfacePlugin extends AbstractWorkflowPlugin {

	private static final String FIELD_TYPE = "typefield";
	private static final String FIELD_PLUGIN = "pluginfield";
	private static final String FIELD_SCRIPT = "scriptfield";
	private static final String FIELD_PLUGIN_PARAMS = "pluginparamsfield";
	private static final String FIELD_MICROSERVICE = "microservice";

	/**
	 * 返回格式化后的外部接口值；未填写或插件类不合规时返回null
	 */
	public String confirm(IFormView parentView) {
		IDataModel model = getModel();
		String type = (String) model.getValue(FIELD_TYPE);
		if (WfUtils.isEmpty(type)) {
			return null;
		}
		String value = null;
		switch (type) {
			case "class": {
				String pluginValue = (String) model.getValue(FIELD_PLUGIN);
				// An empty or malformed class path returns null even though the type is set.
				if (WfUtils.isEmpty(pluginValue) || !pathMatch(pluginValue)) {
					return null;
				}
				String paramsValue = (String) model.getValue(FIELD_PLUGIN_PARAMS);
				if (WfUtils.isEmpty(paramsValue)) {
					value = ExternalInterfaceUtil.getFormattedPluginValue(type,
							(Boolean) model.getValue(FIELD_MICROSERVICE), pluginValue);
				} else {
					value = ExternalInterfaceUtil.getFormattedPluginValueWithParams(type,
							(Boolean) model.getValue(FIELD_MICROSERVICE), pluginValue, paramsValue);
				}
				break;
			}
			case "script": {
				String script = (String) model.getValue(FIELD_SCRIPT);
				if (WfUtils.isNotEmpty(script)) {
					value = ExternalInterfaceUtil.getFormattedValue(type, script);
				}
				break;
			}
			default:
				break;
		}
		return value;
	}

	/**
	 * 清空已填写的外部接口
	 */
	public void reset() {
		IDataModel model = getModel();
		// The type and microservice fields are left untouched.
		model.setValue(FIELD_PLUGIN, null);
		model.setValue(FIELD_PLUGIN_PARAMS, null);
		model.setValue(FIELD_SCRIPT, null);
	}

	private boolean pathMatch(String input) {
		// Paths ending in dots are rejected first, because split drops trailing empty strings and
		// "a.b." would otherwise pass. Each segment must be a Java-style identifier:
		// "com.x.Plugin" passes, while "a..b" (empty segment) and "1a.b" fail.
		if (input.matches("[\\w\\.]+\\.+$")) {
			return false;
		}
		String regex = "^[a-zA-Z_][a-zA-Z0-9_]*$";
		for (String str : input.split("\\.")) {
			if (!str.matches(regex)) {
				return false;
			}
		}
		return true;
	}
}
