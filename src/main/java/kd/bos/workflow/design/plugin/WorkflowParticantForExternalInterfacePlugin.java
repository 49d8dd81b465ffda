/*
 * Configures a participant rule that computes users through an external interface. On create it
 * shows or hides the head, fills desc from the passed data, adds tip texts and a tips URL to the
 * custom params, and embeds wf_external_interface in ex_interface_panel under a random page id
 * kept in the page cache. confirm uses that page id to call the embedded form's confirm method,
 * returns the value and description, and when the value is empty adds a validation message read
 * from the embedded form's model.
 */
package kd.bos.workflow.design.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.message.config.WorkflowNetworkConfigProperties;
import kd.bos.workflow.design.util.ExtItfPluginUtil;
import kd.bos.workflow.engine.WfUtils;

/**
 * 通过外部接口计算参与人的配置插件
 *
 */
public class WorkflowParticantForExternalInterfacePlugin extends AbstractWorkflowPlugin{
	
	@Override
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		// Only the exact string "true" shows the head; a Boolean true or a missing entry hides it.
		if("true".equals(customParams.get("showTitle"))){
			this.getView().setVisible(Boolean.TRUE, "head");
		}else{
			this.getView().setVisible(Boolean.FALSE, "head");
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> data=(Map<String, Object>)customParams.get("data");
		if(data!=null){
			// valueshowtext is preferred; description is used only when valueshowtext is null.
			Object desc= (data.get("valueshowtext")==null)?data.get("description"):data.get("valueshowtext");
			this.getModel().setValue("desc", desc);
		}
		// These entries go into the same customParams map that the embedded form receives below.
		customParams.put("tipsUrl", WorkflowNetworkConfigProperties.getCalculateUserIdsUrl());
		customParams.put("emptyMessageTips", ResManager.loadKDString("插件必须实现WorkflowPlugin类的calcUserIds方法", "WorkflowTipsUtils_4", "bos-wf-formplugin", new Object[0]));
		customParams.put("tipsContent",ResManager.loadKDString("插件必须实现kd.bos.workflow.engine.extitf.WorkflowPlugin类的calcUserIds方法，详细可查看文档：#{0}", "WorkflowTipsUtils_5", "bos-wf-formplugin", new Object[0]));
		FormShowParameter parameter=new FormShowParameter();
		parameter.setCustomParams(customParams);
		parameter.setCloseCallBack(new CloseCallBack(this, "ex_interface_panel"));
		parameter.setFormId("wf_external_interface");
		// The random page id is cached so confirm can later find the embedded view.
		String pageid=UUID.randomUUID().toString();
		this.getPageCache().put("pageid", pageid);
		parameter.setPageId(pageid);
		parameter.getOpenStyle().setShowType(ShowType.InContainer);
		parameter.getOpenStyle().setTargetKey("ex_interface_panel");
		this.showForm(parameter);
	}
	
	public Map<String,String> confirm(){
		String desc=(String)this.getModel().getValue("desc");
		String pageid=this.getPageCache().get("pageid");
		String value = ExtItfPluginUtil.invokeConfirmMethod(this.getView(),pageid,new Object[] {this.getView()});
		Map<String,String> map=new HashMap<>();
		map.put("value", value);
		map.put("desc", desc);
		// An empty value means the embedded form produced nothing, so a message explains why from
		// its type field.
		if (WfUtils.isEmpty(value)) {
			IDataModel model = this.getView().getView(pageid).getModel();
			String type = (String) model.getValue("typefield");
			String msg = null;
			// For "class" the plugin must be filled and shaped like a dotted class name; for
			// "script" the message is always set; any other type leaves msg null.
			if ("class".equals(type)) {
				Object plugin = model.getValue("pluginfield");
				if (WfUtils.isEmptyString(plugin)) {
					msg = ResManager.loadKDString("插件类必须填写。", "WorkflowExternalInterfacePlugin_9", "bos-wf-formplugin", new Object[0]);
				} else {
					if(!pathMatch(plugin.toString())) {
						msg = ResManager.loadKDString("请按要求填写“插件类”。", "WorkflowExternalInterfacePlugin_3", "bos-wf-formplugin", new Object[0]);
					}	
				}
			} else if ("script".equals(type)) {
				msg = ResManager.loadKDString("必须选择脚本。", "WorkflowExternalInterfacePlugin_8", "bos-wf-formplugin", new Object[0]);
			}
			map.put("msg", msg);
		}
		
		return map;
	}
	
	private boolean pathMatch(String input){
		// Input ending in dots is rejected first, e.g. "com.demo." returns false.
		if (input.matches("[\\w\\.]+\\.+$")) {
			return false;
		}
		String regex = "^[a-zA-Z_][a-zA-Z0-9_]*$";
		// Every dot-separated segment must be a Java-style identifier: "com.demo.MyPlugin" passes,
		// "com.1demo" fails, and "a..b" fails on its empty segment.
		String[] strs = input.split("\\.");
		for (String str : strs) {
			if (!str.matches(regex)) {
				return false;
			}
		}
		return true;
	}
}
