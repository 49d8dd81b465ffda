/*
 * Handles the "ext" participant type, whose concrete editor is an extension form found through a
 * configuration number. Editing resolves that form from the number cached in the host page, opens
 * it in the "extendflex" container with the host's value, context, part and openType, and caches
 * its page id under the passed form id. Saving takes the form id from the "openpagebyformid" cache
 * entry, or resolves it from the same number. It then fires a "validate" custom event at the child
 * before copying the child's data entity into the map as JSON.
 */
package kd.bos.workflow.design.plugin.participant.handler;

import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Tab;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.workflow.design.plugin.participant.ParticipantUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 类型：扩展插件处理
 * 
 * 
 */
public class ParticipantExtHandler extends AbstractParticipantHandler {

	private static final String PARTICIPANTTYPE = "ext";
	private static String FORMID = "wf_part_type_ext";
	private final static String TAB = "tab2";
	private final static String TARGET_FLEX = "flex2";
	/**
	 * Page cache key under which the host keeps the selected extension configuration number; it is
	 * read both when editing and when saving.
	 */
	private final static String TYPE_EXTEND_NUMBER = "type_extend_number";

	public ParticipantExtHandler(AbstractFormPlugin formPlugin) {
		super(formPlugin);
	}

	@Override
	protected FormShowParameter showSelectedParticipantTypeForm(FormShowParameter selfFormShowParameter, Map<String, Object> context,
			Map<String, Object> part) {
		FormShowParameter parameter = super.showSelectedParticipantTypeForm(selfFormShowParameter, context, part);
		formPlugin.getView().setFormTitle(
				ResManager.getLocaleString("参与人-自定义扩展", "PartAssistPlugin_31", "bos-wf-formplugin"));
		StyleCss sc = new StyleCss();
		sc.setHeight("500px");
		parameter.getOpenStyle().setInlineStyleCss(sc);
		return parameter;
	}

	@Override
	protected void setCustomParam(FormShowParameter parameter, Map<String, Object> context, Map<String, Object> part) {
		super.setCustomParam(parameter, context, part);
		parameter.setCustomParam(PARTICIPANTTYPE, PARTICIPANTTYPE);
	}

	@Override
	public boolean storeSelectedParticipantTypeData(Map<String, Object> map) {
		// A form id cached under "openpagebyformid" takes precedence. Only when it is empty is the
		// id looked up from the configuration number, and that lookup returns null if the number
		// is empty too.
		String newFormId = formPlugin.getPageCache().get("openpagebyformid");
		String extendNumber = formPlugin.getPageCache().get(TYPE_EXTEND_NUMBER);
		if (WfUtils.isEmpty(newFormId)) {
			newFormId = getExtendFormIdByCfgNumber(extendNumber);
		}
		return storeExtendData(newFormId, extendNumber, map);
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

		FormShowParameter selfFormShowParameter = formPlugin.getView().getFormShowParameter();

		Map<String, Object> context = (Map<String, Object>) selfFormShowParameter.getCustomParam("context");
		Map<String, Object> part = (Map<String, Object>) selfFormShowParameter.getCustomParam("part");

		String extFormNumber = formPlugin.getView().getPageCache().get(TYPE_EXTEND_NUMBER);
		String extFormId = getExtendFormIdByCfgNumber(extFormNumber);

		FormShowParameter parameter = new FormShowParameter();

		parameter.setFormId(extFormId);
		parameter.setCustomParam("value", selfFormShowParameter.getCustomParam("value"));
		parameter.getOpenStyle().setShowType(ShowType.InContainer);

		parameter.getOpenStyle().setTargetKey("extendflex");
		// The page id is a random UUID with hyphens removed, an underscore and the passed form id,
		// for example "0f1e9a_wf_part_type_ext", so each opening gets its own page.
		parameter.setPageId(
				new StringBuilder().append(UUID.randomUUID().toString().replace("-", "").replace("#", ""))
						.append('_').append(formId).toString());
		parameter.setShowTitle(false);

		parameter.setCustomParam("context", context);
		parameter.setCustomParam("part", part);

		parameter.setCustomParam("openType",
				formPlugin.getView().getFormShowParameter().getCustomParam("openType"));

		formPlugin.getView().showForm(parameter);
		formPlugin.getPageCache().put(formId, parameter.getPageId());
		formPlugin.getPageCache().put("currentPanel", formId);
		ParticipantUtil.refreshButtons(formId, type, "operation_edit", formPlugin);
		Tab tab = (Tab) formPlugin.getControl("tabap");
		tab.activeTab("extendtab");
		formPlugin.getView().setVisible(Boolean.FALSE, new String[] { "btnprev", "btnnext" });
	}

	/**
	 * Returns null when the number is empty. Otherwise it asks the workflow repository service for
	 * the configuration entity with that number and takes its form id.
	 */
	private String getExtendFormIdByCfgNumber(String number) {
		String formId = null;
		if (WfUtils.isNotEmpty(number)) {
			WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
			formId = wfService.getRepositoryService().getParticipantModelCfgEntityByCfgNumber(number).getFormId();
		}

		return formId;
	}

	private boolean storeExtendData(String formId, String extendNumber, Map<String, Object> map) {

		// type is written before any check, so the map carries the extension number even when the
		// method returns false.
		map.put("type", extendNumber);

		IFormView childView = ParticipantUtil.getChildView(formId, formPlugin);
		if (null == childView) {
			this.logger.warn(new StringBuilder().append("childView is null! ").append(formId).toString());
			// A missing child view or model only logs a warning and counts as success, adding
			// nothing beyond the type entry.
			return true;
		}

		IDataModel model = childView.getModel();
		if (model == null) {
			this.logger.warn(new StringBuilder().append("ChildModel is null! ").append(formId).toString());
			return true;
		}

		IPageCache childPacache = childView.getService(IPageCache.class);

		CustomEventArgs args = new CustomEventArgs(formPlugin.getView(), "validate", "validate", null);
		FormViewPluginProxy proxy = childView.getService(FormViewPluginProxy.class);
		if (null != childPacache) {
			// Clears any earlier validateResult, so a message left from a previous save is not
			// taken as the outcome of this validation.
			childPacache.remove("validateResult");
		}

		// After the event, a non-null validateResult in the child's page cache aborts the save and
		// shows that text as a tip.
		proxy.fireCustomEvent(args);
		if ((childPacache != null) && (childPacache.get("validateResult") != null)) {

			formPlugin.getView().showTipNotification(childPacache.get("validateResult"));
			return false;
		}

		map.put("value", SerializationUtils.toJsonString(model.getDataEntity()));
		String showValueNumber = "showvalue";
		// valueshowtext is added only when the child form has a showvalue control and its model
		// value is a non-empty string.
		if ((null != childView.getControl(showValueNumber)) && (WfUtils.isNotEmptyString(model.getValue(showValueNumber)))) {

			map.put("valueshowtext", model.getValue(showValueNumber));
		}
		return true;
	}

}
