/*
 * Final step of the process branch. Going back reopens the process participant form through
 * ParticipantProcHandler, refreshes the buttons for its form id and type, and stores
 * "PROCESS_NEXT_STEP". Going forward returns true and leaves the stored step code unchanged.
 */
package kd.bos.workflow.design.plugin.participant.stepoperation;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantProcHandler;

/**
 * 描述: 已有流程节点结束步骤
 */
public class ParticipantStepOPByProcEnd  extends StepOperation{

	public ParticipantStepOPByProcEnd(AbstractFormPlugin formPlugin) {
		super(formPlugin);
	}

	@Override
	public boolean doPreStep() {
		formPlugin.getPageCache().get("selected_type_new");
		participantHandler = new ParticipantProcHandler(formPlugin);
		participantHandler.showParticipantForm();
        this.refreshButtons(participantHandler.getFormId(), participantHandler.getParticipantType(), null);
        return true;
	}

	@Override
	public void setPreStepCode() {
		formPlugin.getPageCache().put("PARTICIPANT_STEP_OPERATION_KEY",
				"PROCESS_NEXT_STEP");
	}

	@Override
	public boolean doNextStep() {
		return true;
	}

	@Override
	public void setNextStepCode() {
	}
}
