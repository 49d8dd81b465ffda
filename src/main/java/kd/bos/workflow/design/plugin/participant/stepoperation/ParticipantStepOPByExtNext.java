/*
 * Middle step of the extension branch. Going forward looks up the form that the chosen extension
 * configuration number maps to and opens it in the "extendflex" container, passing on the host's
 * "value", "context" and "part". It then switches to "extendtab", caches the page id and stores
 * "EXT_END_STEP". Going back shows or re-activates the participant-type page and stores
 * "FIRST_STEP".
 */
package kd.bos.workflow.design.plugin.participant.stepoperation;

import java.util.Map;
import java.util.UUID;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantTypeHandler;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 描述: 扩展参与人类型下一步
 */
public class ParticipantStepOPByExtNext  extends StepOperation {


	private static final String TYPE = "ext";
	/**
	 * Page cache key that doNextStep reads to get the configuration number of the chosen extension
	 * type.
	 */
	public static final String TYPE_EXTEND_NUMBER = "type_extend_number";

	public ParticipantStepOPByExtNext(AbstractFormPlugin formPlugin) {
		super(formPlugin);
	}

	@Override
	public boolean doPreStep() {
		String pageId = formPlugin.getPageCache().get("wf_part_type_new");
        if (pageId == null) {
            participantHandler = new ParticipantTypeHandler(formPlugin);
            participantHandler.showParticipantForm();
        }
       
        Tab tab = (Tab)this.formPlugin.getControl("tabap");
        if (tab != null) {
            tab.activeTab("wf_part_type_new");
        }
        formPlugin.getPageCache().put(CURRENT_PANEL, "wf_part_type_new");
        this.refreshButtons("wf_part_type_new", "", null);
        return true;
	}

	@Override
	public void setPreStepCode() {
		formPlugin.getPageCache().put("PARTICIPANT_STEP_OPERATION_KEY",
				"FIRST_STEP");
	}

	@Override
	public boolean doNextStep() {
		FormShowParameter selfFormShowParameter = formPlugin.getView().getFormShowParameter();
        Map context = (Map)selfFormShowParameter.getCustomParam("context");
        Map part = (Map)selfFormShowParameter.getCustomParam("part");

        // This number comes from the view's page cache. If it is empty or missing, formId stays
        // null, because getExtendFormIdByCfgNumber only queries when the number is non-empty.
        String extFormNumber = this.formPlugin.getView().getPageCache().get(TYPE_EXTEND_NUMBER);
        String formId = getExtendFormIdByCfgNumber(extFormNumber);
        
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("value", selfFormShowParameter.getCustomParam("value"));
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("extendflex");
        // The page id is a random UUID with its dashes removed, followed by "_" and the form id.
        // For example "123e4567-e89b-12d3-a456-426614174000" yields
        // "123e4567e89b12d3a456426614174000_" plus the form id, so every call gets a distinct page
        // id.
        parameter.setPageId(UUID.randomUUID().toString().replace("-", "").replace("#", "") + "_" + formId);
        parameter.setShowTitle(false);

        parameter.setCustomParam("context", context);
        parameter.setCustomParam("part", part);

        formPlugin.getView().showForm(parameter);
        Tab tab = (Tab)this.formPlugin.getControl("tabap");
        if (tab != null) {
            tab.activeTab("extendtab");
        }

        // Cached under the form id, so getChildView can find the extension page later.
        formPlugin.getPageCache().put(parameter.getFormId(), parameter.getPageId());
        this.refreshButtons(parameter.getFormId(), TYPE, null);
        return true;
	}

	/**
	 * Resolves the form id from the repository service's participant model configuration for the
	 * number; an empty number returns null without a query.
	 */
	private String getExtendFormIdByCfgNumber(String number) {
		String formId = null;
		if(WfUtils.isNotEmpty(number)){
			WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
  			formId = wfService.getRepositoryService()
  					.getParticipantModelCfgEntityByCfgNumber(number).getFormId();
		}
		return formId;
	}

	@Override
	public void setNextStepCode() {
		formPlugin.getPageCache().put("PARTICIPANT_STEP_OPERATION_KEY",
				"EXT_END_STEP");
	}
}
