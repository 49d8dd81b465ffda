/*
 * Form plugin that embeds an external-interface editor, limited to class and script types, and
 * turns the user's choice into an operation config. afterCreateNewData seeds the editor with any
 * plugin definition passed in openParams and caches the child page id. returnData reads that child
 * page's model later, so it relies on the id cached at creation. It validates the fields first,
 * then formats them into a plugin string. It returns that string wrapped in a map with a localized
 * name, the operation number "pluginExpire" and a JSON config.
 */
package kd.bos.workflow.design.plugin.operation;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;

/**
 * 外部接口插件
 *
 */
public class WfPluginPlugin extends AbstractWorkflowPlugin implements IWfOperationPlugin {

    private static final String PLUGIN = "plugin"; //插件参数key
    /**
     * Keys of fields in the embedded editor's model, not in this form's own model.
     */
    private static final String FIELD_TYPE = "typefield";
    private static final String FIELD_PLUGIN = "pluginfield";
    private static final String FIELD_SCRIPT = "scriptfield";
    private static final String FIELD_PLUGIN_PARAMS = "pluginparamsfield";
    private static final String FIELD_MICROSERVICE = "microservice";

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Object value = parameter.getCustomParam("openParams");
        String extItfVal = null;

        // openParams is a JSON string. Its "plugin" entry is the existing definition shown in the
        // editor; without it, null is passed instead.
        if (value != null) {
			HashMap<String, Object> valMap = ExternalInterfaceUtil.castJSONToMap(
					(String) value);
            // 获取配置插件定义
            extItfVal = (String)valMap.get("plugin");
        }

        FormShowParameter formShowParameter = getView().getFormShowParameter();
        //流程模型id
        String entityId = (String) formShowParameter.getCustomParam("entityId");

		String types = ExternalInterfaceUtil.getTypes(new String[]{"class",
				"script"});
		String pageId = DesignerPluginUtil.openExtItfInContainer(this.getView(), this, types, entityId, extItfVal, "extitfpanel",
				"expirePlugin");
        // returnData uses this cached id to reach the embedded view; returnData cannot work until
        // this has run.
        this.getPageCache().put("pageId", pageId);
    }

    @Override
    public Map<String, Object> returnData() {
        String pageId = this.getPageCache().get("pageId");
        IFormView view = this.getView().getView(pageId);
        IDataModel model = view.getModel();
        String ret = this.validate(model);
        // A non-empty message is shown on the parent view for 3000 ms and null is returned instead
        // of data.
        if (WfUtils.isNotEmpty(ret)) {
            this.getView().getParentView().showTipNotification(ret, 3000);
            return null;
        } else {
            String value = this.getValue(model);
            Map<String, Object> map = new HashMap<>(2);
            map.put("plugin", value);
            Map<String, Object> returnData = new HashMap<>(5);
            returnData.put("name", ResManager.loadKDString("执行插件", "WfPluginPlugin_1", "bos-wf-formplugin", new Object[0]));
            returnData.put("operationNumber", "pluginExpire");
            returnData.put("config", SerializationUtils.toJsonString(map));
            return returnData;
        }
    }

    /**
     * validate must run first: switching on a null type would throw, and validate rejects an empty
     * type.
     */
    private String getValue(IDataModel model) {
        String type = (String)model.getValue(FIELD_TYPE);
		String value = null;
		switch (type) {
			case "class": {
				String pluginValue =  (String) model.getValue(FIELD_PLUGIN);
                String paramsValue =  (String) model.getValue(FIELD_PLUGIN_PARAMS);
				// With no params, the plain formatter is used; otherwise the params are folded
				// into the value. The microservice flag is passed through in both cases.
				if(WfUtils.isEmpty(paramsValue)) {
					value = ExternalInterfaceUtil.getFormattedPluginValue(type, 
							(Boolean) model.getValue(FIELD_MICROSERVICE), pluginValue);
				}else {
					value = ExternalInterfaceUtil.getFormattedPluginValueWithParams(type, 
							(Boolean) model.getValue(FIELD_MICROSERVICE), pluginValue, paramsValue);
				}
				break;
			}
			case "script": {
				value = ExternalInterfaceUtil.getFormattedValue(type, (String) model.getValue(FIELD_SCRIPT));
				break;
			}
		}

        return value;
    }

    /**
     * Returns the first problem found, or null when the input passes. A type other than class or
     * script passes unchecked.
     */
    private String validate(IDataModel model) {
        String type = (String)model.getValue(FIELD_TYPE);
        String msg = null;
        if (WfUtils.isEmpty(type)) {
            return ResManager.loadKDString("请选择外部接口类型。", "WorkflowExternalInterfacePlugin_1", "bos-wf-formplugin", new Object[0]);
        } else {
            switch (type) {
				case "class": {
					Object plugin = model.getValue(FIELD_PLUGIN);
					if (WfUtils.isEmptyString(plugin)) {
						msg = ResManager.loadKDString("请填写“插件类”。", "WorkflowExternalInterfacePlugin_2", "bos-wf-formplugin", new Object[0]);
					} else if (!this.pathMatch(plugin.toString())) {
						msg = ResManager.loadKDString("请按要求填写“插件类”。", "WorkflowExternalInterfacePlugin_3", "bos-wf-formplugin", new Object[0]);
					}
					return msg;
				}
				case "script": {
					if (WfUtils.isEmptyString(model.getValue(FIELD_SCRIPT))) {
						msg = ResManager.loadKDString("请选择“脚本”。", "WorkflowExternalInterfacePlugin_4", "bos-wf-formplugin", new Object[0]);
					}
					return msg;
				}
            }

            return msg;
        }
    }

    /**
     * The first regex rejects names ending in dots, such as "com.foo.", because split drops
     * trailing empty parts and those would pass the loop. Each dot-separated part must then start
     * with a letter or underscore: "com.foo.Bar" passes, but "com..Bar" (empty part) and "com.1x"
     * fail.
     */
    private boolean pathMatch(String input) {
        if (input.matches("[\\w\\.]+\\.+$")) {
            return false;
        } else {
            String regex = "^[a-zA-Z_][a-zA-Z0-9_]*$";
            String[] strs = input.split("\\.");

            for (String str : strs) {
                if (!str.matches(regex)) {
                    return false;
                }
            }

            return true;
        }
    }
}
