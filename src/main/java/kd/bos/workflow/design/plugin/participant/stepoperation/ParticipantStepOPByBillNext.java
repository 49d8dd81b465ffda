/*
 * Middle step of the bill branch. Going forward shows the relation page built for type "bill",
 * activates "tab1", caches that page's id under its form id and stores "BILL_END_STEP". Going back
 * returns to the participant-type page and stores "FIRST_STEP".
 */
package kd.bos.workflow.design.plugin.participant.stepoperation;

import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantTypeHandler;

/**
 * 描述: 选择单据下一步流程
 */
public class ParticipantStepOPByBillNext  extends StepOperation {

	public ParticipantStepOPByBillNext(AbstractFormPlugin formPlugin) {
		super(formPlugin);
	}

	@Override
	public boolean doNextStep() {
		FormShowParameter paramter = createRelationPageParameter("bill");
        formPlugin.getView().showForm(paramter);
        Tab tab = (Tab)this.formPlugin.getControl("tabap");
        if (tab != null) {
            tab.activeTab("tab1");
        }

        // Keyed by form id, so getChildView can find this page later without rebuilding it.
        formPlugin.getPageCache().put(paramter.getFormId(), paramter.getPageId());
        this.refreshButtons(paramter.getFormId(), "bill", null);
        return true;
	}

	@Override
	public void setNextStepCode() {
		formPlugin.getPageCache().put("PARTICIPANT_STEP_OPERATION_KEY",
				"BILL_END_STEP");
	}

	@Override
	public boolean doPreStep() {
		String pageId = formPlugin.getPageCache().get("wf_part_type_new");
        // A cached page id means the type page is still open, so it is only re-activated; the
        // handler is created only when the id is missing.
        if (pageId == null) {
            participantHandler = new ParticipantTypeHandler(formPlugin);
            participantHandler.showParticipantForm();
        }
       
        Tab tab = (Tab)this.formPlugin.getControl("tabap");
        if (tab != null) {
            tab.activeTab("wf_part_type_new");
        }
        formPlugin.getPageCache().put(CURRENT_PANEL, "wf_part_type_new");
        // The empty type matches what ParticipantTypeHandler.getParticipantType returns for this
        // panel.
        this.refreshButtons("wf_part_type_new", "", null);
        return true;
	}

	@Override
	public void setPreStepCode() {
		formPlugin.getPageCache().put("PARTICIPANT_STEP_OPERATION_KEY",
				"FIRST_STEP");
	}
}
