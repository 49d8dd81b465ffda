/*
 * First step of the participant wizard, where a participant type is chosen. Going forward reads
 * the type from the "selected_type_new" page cache entry, gets the matching handler from
 * ParticipantConfigureHelper, shows its form and stores a next step code that depends on the type.
 * Going back redisplays the type page and stores "FIRST_STEP".
 */
package kd.bos.workflow.design.plugin.participant.stepoperation;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.container.Tab;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantTypeHandler;
import kd.bos.workflow.design.util.ParticipantConfigureHelper;
import kd.bos.workflow.engine.WfUtils;

/**
 * 描述: 选择参与人类型
 */
public class ParticipantStepOPByMain extends StepOperation {

	public ParticipantStepOPByMain(AbstractFormPlugin formPlugin) {
		super(formPlugin);
	}

	@Override
	public boolean doNextStep() {
		String selectedPartType = formPlugin.getPageCache().get("selected_type_new");
        // An empty selection shows a tip and returns false, so nextStep leaves the step code
        // unchanged and the wizard stays on this step.
        if (WfUtils.isEmpty(selectedPartType))
        {
          formPlugin.getView()
            .showTipNotification(
            ResManager.loadKDString("请至少选中一种类型。", "ParticipantStepOPByMain_1", "bos-wf-formplugin", new Object[0]));
          return false;
        }

        participantHandler = ParticipantConfigureHelper.getParticipantTypeHandler(selectedPartType, formPlugin);
        // When no handler exists for the type, the method also returns false, this time without a
        // message.
        if (participantHandler == null)
        {
          return false;
        }
        participantHandler.showParticipantForm();

        this.refreshButtons(participantHandler.getFormId(), participantHandler.getParticipantType(), null);
        
        return true;
	}

	@Override
	public void setNextStepCode() {
		// This runs only after doNextStep has succeeded, so the cached type is non-empty here. For
		// example, "process" stores "PROCESS_NEXT_STEP", and any type other than bill, process or
		// ext stores "END_STEP".
		String selectedPartType = formPlugin.getPageCache().get("selected_type_new");
		switch(selectedPartType){
			case "bill":
				formPlugin.getPageCache().put("PARTICIPANT_STEP_OPERATION_KEY",
						"BILL_NEXT_STEP");
				break;
			case "process":
				formPlugin.getPageCache().put("PARTICIPANT_STEP_OPERATION_KEY",
						"PROCESS_NEXT_STEP");;
				break;
			case "ext":
				formPlugin.getPageCache().put("PARTICIPANT_STEP_OPERATION_KEY",
						"EXT_NEXT_STEP");
				break;
			default:
				formPlugin.getPageCache().put("PARTICIPANT_STEP_OPERATION_KEY",
						"END_STEP");
		}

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
}
