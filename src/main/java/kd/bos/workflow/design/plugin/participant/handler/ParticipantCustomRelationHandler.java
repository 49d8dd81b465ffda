/*
 * Handles the "customrelation" participant type, whose form is the new or the old relation form
 * depending on a workflow configuration flag. Forms shown for it get the parent's custom
 * parameters plus a template marker and the host's openType. Saving reads the shared relation
 * form. Editing shows the participant form and refreshes the edit buttons for the given form id
 * and type.
 */
package kd.bos.workflow.design.plugin.participant.handler;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.design.plugin.participant.ParticipantUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;

/**
 * 类型：自定义关系类型处理
 * 
 */
public class ParticipantCustomRelationHandler extends AbstractParticipantHandler {

	private static final String PARTICIPANTTYPE = "customrelation";
	/**
	 * Being static final, the choice is made once when the class loads, so a later change to the
	 * configuration flag does not switch the form.
	 */
	private static final String FORMID = (WfConfigurationUtil.isEnableNewPartRelationForm() ? "wf_part_relation_new"
			: "wf_part_relation");
	private static final String TAB = "tab1";
	private static final String TARGET_FLEX = "flex1";

	public ParticipantCustomRelationHandler(AbstractFormPlugin formPlugin) {
		super(formPlugin);
	}

	@Override
	protected FormShowParameter showSelectedParticipantTypeForm(FormShowParameter selfFormShowParameter, Map<String, Object> context,
			Map<String, Object> part) {
		return super.showSelectedParticipantTypeForm(selfFormShowParameter, context, part);
	}

	@Override
	protected void setCustomParam(FormShowParameter parameter, Map<String, Object> context, Map<String, Object> part) {
		super.setCustomParam(parameter, context, part);
		// 参与人新老模板标识
		parameter.setCustomParam("partTypeNew", PARTICIPANTTYPE);
		// Copies openType from the host form's own show parameter, so the child receives the value
		// the host was opened with.
		parameter.setCustomParam("openType", formPlugin.getView().getFormShowParameter().getCustomParam("openType"));
	}

	@Override
	public boolean storeSelectedParticipantTypeData(Map<String, Object> map) {
		return storeRelationData(ParticipantUtil.getRelationFormId(), map);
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
		showParticipantForm();
		ParticipantUtil.refreshButtons(formId, type, "operation_edit", formPlugin);

	}

}
