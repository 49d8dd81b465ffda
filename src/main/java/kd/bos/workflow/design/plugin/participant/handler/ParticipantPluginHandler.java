/*
 * Handles the "business plugin" participant type in the workflow participant setup dialog. When
 * shown, it lets the base class build the child form, then adds a close callback and passes the
 * child form four things: the bill id, existing participant data and the allowed interface kinds.
 * The bill id comes from a process definition id or a serialized BPMN model in the context.
 * Storing takes one of two paths. Without a child page, it copies value and display text from the
 * "part" custom parameter. With one, it reflectively calls confirm on the child form's plugin and
 * writes value, valueshowtext and description into the caller's map.
 */
package kd.bos.workflow.design.plugin.participant.handler;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.design.plugin.participant.ParticipantUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.persistence.entity.management.ProcessDefinitionEntity;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

import org.apache.commons.beanutils.MethodUtils;

/**
 * 设置参与人-"业务插件"-处理器类
 */
public class ParticipantPluginHandler extends AbstractParticipantHandler{
	
	/**
	 * Context key holding the process definition id; getEntryBill checks it before falling back to
	 * the "model" key.
	 */
	private static final String PROCDEFID = "procDefId";

	private final static String PARTICIPANTTYPE = "plugin";

	private static final String FORMID = "wf_participant_plugin";
	
	private final static String TAB = "tab2";
	
	private final static String TARGET_FLEX = "flex2";
	
	public ParticipantPluginHandler(AbstractFormPlugin formPlugin) {
		super(formPlugin);
	}
	
	/**
	 * 暂存-业务插件类型储存数据
	 */
	@Override
	public boolean storeSelectedParticipantTypeData(Map<String, Object> map) {
		return storePluginData(FORMID, map);
	}
	
	@Override
	protected FormShowParameter showSelectedParticipantTypeForm(FormShowParameter selfFormShowParameter,
			Map<String, Object> context, Map<String, Object> part) {
		FormShowParameter parameter = super.showSelectedParticipantTypeForm(selfFormShowParameter, context, part);
		// The child form's close result comes back to formPlugin under the action id
		// "externalInterface".
		parameter.setCloseCallBack(new CloseCallBack(formPlugin, "externalInterface"));
		formPlugin.getView()
				.setFormTitle(ResManager.getLocaleString("参与人-业务插件", "PartAssistPlugin_30",
						"bos-wf-formplugin"));
		return parameter;
	}
	
	/**
	 * 自定义参数-业务插件
	 */
	@Override
	protected void setCustomParam(FormShowParameter parameter,Map<String, Object> context, Map<String, Object> part) {
		parameter.setCustomParam("showTitle", "true");
		parameter.setCustomParam("entityId",getEntryBill(context));// 为了获取表单上所有字段 传入表单id
		parameter.setCustomParam("data",part);// 如果是修改，传回之前的信息
		// Only the "class" and "script" interface kinds are offered to the child form.
		parameter.setCustomParam("types", ExternalInterfaceUtil.getTypes(new String[] {"class", "script"}));
	}
	
	/**
	 * 获取表单号，用于构造参与人配置页面
	 * @param context 上下文信息
	 */
	private String getEntryBill(Map<String, Object> context) {
		// The process definition id wins over the model when both are present, and null is
		// returned when neither is. The id is parsed with Long.valueOf, so a non-numeric value
		// throws NumberFormatException.
		String number = null;
		if (context.get(PROCDEFID) != null) {
			WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
			ProcessDefinitionEntity procdef =
					wfService.getRepositoryService().getProcessdefineById(Long.valueOf(context.get(PROCDEFID).toString()));
			number = procdef.getEntraBillId();
		} else if (context.get("model") != null) {
			BpmnModel bpmnModel = ProcessDefinitionUtil.getBpmnModel(context.get("model").toString());
			number = bpmnModel.getMainProcess().getEntraBillId();
		}
		return number;
	}

	@Override
	protected String getTabPageKey() {
		return TAB;
	}

	@Override
	public String getFormId() {
		return FORMID;
	}

	@Override
	public String getParticipantType() {
		return PARTICIPANTTYPE;
	}

	@Override
	protected String getTargetKey() {
		return TARGET_FLEX;
	}

	@Override
	public void showModifyPage(String formId, String type, String selectedType) {
		super.showModifyPage(formId, type, selectedType);
		// The participant form is shown after the base class has prepared the modify page, and
		// button states are refreshed last.
		showParticipantForm();
		// 设置按钮可用性
		ParticipantUtil.refreshButtons(formId, type, "operation_edit", formPlugin);
	}
	
	/**
	 * 存储参与人
	 */
	private boolean storePluginData(String formId, Map<String, Object> map) {
		// A null child model means no plugin child page is open, so the store falls back to data
		// passed in when this dialog was opened.
		IDataModel model = ParticipantUtil.getChildModel(formId, formPlugin);
		if (model == null) {// 如果没有子页面，说明数据的流转由本页面处理。

			Map<String, Object> part = (Map<String, Object>) formPlugin.getView().getFormShowParameter()
					.getCustomParam("part");
			// Stored data for another type, for example a part whose type is "role", is rejected
			// just like missing data, and the map is left untouched.
			if (part == null || part.isEmpty() || !PARTICIPANTTYPE.equals(part.get("type"))) {
				formPlugin.getView()
						.showTipNotification(
								ResManager.loadKDString("当前参与人类型为“业务插件”，请设置具体的参与人。",
										"PartAssistPlugin_12", "bos-wf-formplugin"),
								1500);
				return false;
			}
			putIfCheck(map, "value", part.get("value"));
			putIfCheck(map, "valueshowtext", part.get("valueshowtext"));
			return true;
		}

		// The page cache maps a child form id to its page id, which is how the child view is
		// reached.
		String pageId = formPlugin.getPageCache().get(formId);
		IFormView subView = formPlugin.getView().getView(pageId);
		FormViewPluginProxy pluginProxy = subView.getService(FormViewPluginProxy.class);
		// The child plugin is located by its fully qualified class name within the child view's
		// plugin proxy.
		IFormPlugin plugin = pluginProxy
				.getPlugin("kd.bos.workflow.design.plugin.WorkflowParticantForExternalInterfacePlugin");
		Map<String, String> result = null;
		try {
			// confirm is called reflectively with no arguments and is read as a map with "value",
			// "desc" and "msg". Any exception is logged and the store fails.
			result = (Map<String, String>) MethodUtils.invokeMethod(plugin, "confirm", new Object[] {});
		} catch (Exception e1) {
			logger.error("invoke WorkflowParticantForExternalInterfacePlugin confirm method error!", e1);
			return false;
		}
		String value = result.get("value");
		// An empty value signals that the child form's own validation failed, and its "msg" text
		// is shown to the user.
		if (WfUtils.isEmpty(value)) {
			formPlugin.getView().showTipNotification(result.get("msg"));
			return false;
		}
		String desc = result.get("desc");
		map.put("value", value);
		// A non-empty desc is used as display text; otherwise the text is derived from the raw
		// value by ExternalInterfaceUtil.
		if (WfUtils.isNotEmpty(desc)) {
			map.put("valueshowtext", desc);
		} else {
			map.put("valueshowtext", ExternalInterfaceUtil.getFormattedShowValue(value));
		}
		// description is copied from valueshowtext after that key has been set on either branch,
		// so the two always match here.
		map.put("description", map.get("valueshowtext"));
		return true;
	}

}
