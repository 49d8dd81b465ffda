/*
 * Middle step of the process branch. Going forward shows the relation page built for type
 * "process", activates "tab1", caches its page id under its form id and stores "PROCESS_END_STEP".
 * Going back returns to the participant-type page and stores "FIRST_STEP".
 */
package kd.bos.workflow.design.plugin.participant.stepoperation;

import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantTypeHandler;

/**
 * 描述: 已有流程节点下一步
 */
public class ParticipantStepOPByProcNext  extends StepOperation {

	private static final String TYPE = "process";
	public ParticipantStepOPByProcNext(AbstractFormPlugin formPlugin) {
		super(formPlugin);
	}

	@Override
	public boolean doNextStep() {
		FormShowParameter paramter = createRelationPageParameter(TYPE);
        formPlugin.getView().showForm(paramter);
        Tab tab = (Tab)this.formPlugin.getControl("tabap");
        if (tab != null) {
            tab.activeTab("tab1");
        }

        formPlugin.getPageCache().put(paramter.getFormId(), paramter.getPageId());
        this.refreshButtons(paramter.getFormId(), TYPE, null);
        return true;
	}

	@Override
	public void setNextStepCode() {
		formPlugin.getPageCache().put("PARTICIPANT_STEP_OPERATION_KEY",
				"PROCESS_END_STEP");
	}

	@Override
	public boolean doPreStep() {
		String pageId = formPlugin.getPageCache().get("wf_part_type_new");
        // The type page is rebuilt through ParticipantTypeHandler only when its page id is missing
        // from the cache; otherwise only the tab is switched.
        if (pageId == null) {
            participantHandler = new ParticipantTypeHandler(formPlugin);
            participantHandler.showParticipantForm();
        }
       
        Tab tab = (Tab)this.formPlugin.getControl("tabap");
        if (tab != null) {
            tab.activeTab("wf_part_type_new");
        }
        formPlugin.getPageCache().put(CURRENT_PANEL, "wf_part_type_new");
        // Unlike the bill and extension steps, this refreshes the buttons with type "process"
        // rather than an empty type.
        this.refreshButtons("wf_part_type_new", TYPE, null);
        return true;
	}

	@Override
	public void setPreStepCode() {
		formPlugin.getPageCache().put("PARTICIPANT_STEP_OPERATION_KEY",
				"FIRST_STEP");
	}
}
