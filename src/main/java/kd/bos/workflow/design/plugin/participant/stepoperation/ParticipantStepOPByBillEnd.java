/*
 * Final step of the bill branch. Going back reopens the bill participant form through
 * ParticipantBillHandler, refreshes the buttons for its form id and type, and stores
 * "BILL_NEXT_STEP". Going forward returns true and leaves the stored step code unchanged.
 */
package kd.bos.workflow.design.plugin.participant.stepoperation;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantBillHandler;

/**
 * 描述: 选择已有单据结束步骤
 */
public class ParticipantStepOPByBillEnd  extends StepOperation {

	public ParticipantStepOPByBillEnd(AbstractFormPlugin formPlugin) {
		super(formPlugin);
	}

	@Override
	public boolean doPreStep() {
		formPlugin.getPageCache().get("selected_type_new");
		participantHandler = new ParticipantBillHandler(formPlugin);
		participantHandler.showParticipantForm();
        this.refreshButtons(participantHandler.getFormId(), participantHandler.getParticipantType(), null);
        return true;
	}

	@Override
	public void setPreStepCode(){
		formPlugin.getPageCache().put("PARTICIPANT_STEP_OPERATION_KEY",
				"BILL_NEXT_STEP");
	};

	@Override
	public boolean doNextStep() {
		return true;
	}

	@Override
	public void setNextStepCode() {

	}
}
