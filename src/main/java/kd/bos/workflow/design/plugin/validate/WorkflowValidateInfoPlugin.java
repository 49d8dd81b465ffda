/*
 * Fills a grid with workflow validation messages passed in by the opening form, then hands the OK
 * click back to that form. afterCreateNewData reads the "messages" JSON and "needShowFremark"
 * custom parameters, clears the entry grid and adds one row per ValidationError. On OK, confirm
 * looks up the caller's page by the "pageId" parameter. If the plugin named by "plugin" on that
 * page implements IValidateResult, it acts on the result; otherwise this view returns "true" to
 * its parent and closes.
 */
package kd.bos.workflow.design.plugin.validate;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.validation.ValidationError;

public class WorkflowValidateInfoPlugin extends AbstractWorkflowPlugin {
	public static final String INFOTYPE = "infotype";
	private String BTN_OK = "btnok";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(BTN_OK);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		
		// Rows are cleared first so the grid holds only the errors from this call's parameters.
		getModel().deleteEntryData("entryentity");
		List<ValidationError> vErrors = null;
		Object messages = getView().getFormShowParameter().getCustomParam("messages");
		Object needShowFremark = getView().getFormShowParameter().getCustomParam("needShowFremark");
		if (null!=messages) {
			vErrors = SerializationUtils.fromJsonStringToList(messages.toString(), ValidationError.class);
		}
		if (null != vErrors && vErrors.size() > 0) {
			for (int i = 0; i < vErrors.size(); i++) {
				int index = getModel().createNewEntryRow("entryentity");
				getModel().setValue("wfname", vErrors.get(i).getTitle(), index);
				getModel().setValue("wfremark", vErrors.get(i).getSecondTitle(), index);
				getModel().setValue("objname", vErrors.get(i).getObjName(), index);
				getModel().setValue("objtype", vErrors.get(i).getObjType(), index);
				getModel().setValue("info", vErrors.get(i).getInfo(), index);
				// Only "systemError", "error" and "warning" get a localized label; a null or any
				// other type leaves the infotype cell empty.
				String infoType = vErrors.get(i).getInfoType();
				if (null!=infoType && "systemError".equals(infoType)) {
					getModel().setValue(INFOTYPE, ResManager.loadKDString("重要错误", "WorkflowValidateInfoPlugin_3", "bos-wf-formplugin", new Object[0]), index);
				}
				if (null!=infoType && "error".equals(infoType)) {
					getModel().setValue(INFOTYPE, ResManager.loadKDString("错误", "WorkflowValidateInfoPlugin_1", "bos-wf-formplugin", new Object[0]), index);
				}
				if (null!=infoType && "warning".equals(infoType)) {
					getModel().setValue(INFOTYPE, ResManager.loadKDString("警告", "WorkflowValidateInfoPlugin_2", "bos-wf-formplugin", new Object[0]), index);
				}
			}
		}
		// The remark column stays visible only when the parameter's string form is exactly "true";
		// an absent parameter or any other value hides it.
		if (needShowFremark==null || !"true".equals(needShowFremark.toString())) {
			getView().setVisible(Boolean.FALSE, new String[] { "wfremark" });
		}
	}

	@Override
	public void click(EventObject evt) {
		Control ctrl = (Control) evt.getSource();
		String key = ctrl.getKey();
		if (BTN_OK.equals(key)) {
			confirm();
		}
	}

	private void confirm() {
		IValidateResult plugin = getPlugin();
		if (plugin != null) {
			plugin.confirmResult(getView());
		} else {
			getView().returnDataToParent("true");
			getView().close();
		}
	}

	private IValidateResult getPlugin() {
		FormShowParameter parameter = getView().getFormShowParameter();
		String pluginClass = (String) parameter.getCustomParam("plugin");
		String pageId = (String) parameter.getCustomParam("pageId");
		// A missing page makes getPlugin return null, so confirm falls back to returning "true"
		// and closing.
		IFormView view = getView().getView(pageId);
		if (view == null) {
			return null;
		}
		FormViewPluginProxy pluginProxy = view.getService(FormViewPluginProxy.class);
		IFormPlugin plugin = pluginProxy.getPlugin(pluginClass);
		// A plugin class not found on that page, or one that does not implement IValidateResult,
		// also yields null and the same fallback.
		if (plugin instanceof IValidateResult) {
			return (IValidateResult) plugin;
		}
		return null;
	}

}
