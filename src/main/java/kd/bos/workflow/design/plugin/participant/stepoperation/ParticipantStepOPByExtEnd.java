/*
 * Final step of the extension branch. Going back reopens the extension participant form through
 * ParticipantExtHandler, refreshes the buttons and stores "EXT_NEXT_STEP". doNextStep returns
 * false, so nextStep stops before setNextStepCode and the stored step code stays as it is.
 */
package kd.bos.workflow.design.plugin.participant.stepoperation;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantExtHandler;

/**
 * 描述: 扩展参与人类型结束步骤
 */
public class ParticipantStepOPByExtEnd  extends StepOperation {

	public ParticipantStepOPByExtEnd(AbstractFormPlugin formPlugin) {
		super(formPlugin);
	}

	@Override
	public boolean doPreStep() {
		formPlugin.getPageCache().get("selected_type_new");
		participantHandler = new ParticipantExtHandler(formPlugin);
		participantHandler.showParticipantForm();
        this.refreshButtons(participantHandler.getFormId(), participantHandler.getParticipantType(), null);
        return true;
	}

	@Override
	public void setPreStepCode(){
		formPlugin.getPageCache().put("PARTICIPANT_STEP_OPERATION_KEY",
				"EXT_NEXT_STEP");
	};

	@Override
	public boolean doNextStep() {
		return false;
	}

	@Override
	public void setNextStepCode() {

	}
}
