/*
 * Runs a small dialog that lets the user edit an export file name, prefilled from the key
 * parameter, and hands the name back to the caller on confirm.
 */
package kd.bos.workflow.design.plugin;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;

/**
 * <pre>
 *  文件名称
 * 
 * </pre>
 */
public class WorkflowModifyExportFilenamePlugin extends AbstractWorkflowPlugin {

	public static final String FILENAME = "filename";
	public static final String CONFIRMBTN = "confirmbtn";
	private static final String PANEL_TIPS = "tipspanel";
	
	@Override
	public void initialize() {
		this.addClickListeners(new String[] { CONFIRMBTN });
	}
	

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		FormShowParameter parameter = this.getView().getFormShowParameter();		
		String filename = (String) parameter.getCustomParam("key");
		this.getModel().setValue(FILENAME, filename);
		
		/*添加变更提示*/
		boolean enableMigration = "true".equals(WfConfigurationUtil.getConfigCenterVal("workflow.config.enableProcessMigration"));
		if (!enableMigration) {
			return;
		}
		boolean isMigration = Boolean.TRUE.equals(parameter.getCustomParam("showTips"));
		if (!isMigration) {
			return;
		}

		this.getView().setVisible(Boolean.TRUE, new String[] {PANEL_TIPS});
	}	

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control)evt.getSource()).getKey().toLowerCase();
		if (key.equals(CONFIRMBTN)) {
			this.returnDataToParent();
		}
	}
	
	/**
	 * The name is checked only for the zh_CN language. It must start with a word character, a CJK
	 * character, a hyphen, or an ASCII or full-width parenthesis, and later characters may also be
	 * spaces, so "Report (v2)" passes but " Report" or "a.b" fails. On failure the error is shown
	 * and the dialog stays open; otherwise the name is returned and the dialog closes.
	 */
	private void returnDataToParent() {
		String filename = (String) this.getModel().getValue(FILENAME);
		if ("zh_CN".equals(RequestContext.get().getLang().toString()) && !PluginUtil.matchPattern("^([\\w\\u4e00-\\u9fa5\\-\\(\\)\\uFF08\\uFF09]+[\\w\\u4e00-\\u9fa5\\-\\(\\)\\s]*)$", filename)) {
			filename = ResManager.loadKDString("“文件名称”应使用字母、中文、数字、下划线、括号或横线的组合方式。", "WorkflowModifyExportFilenamePlugin_1", "bos-wf-formplugin", new Object[0]);
			this.getView().showErrorNotification(filename);
			return;
		}
		this.getView().returnDataToParent(filename);
		this.getView().close();
	}

}
