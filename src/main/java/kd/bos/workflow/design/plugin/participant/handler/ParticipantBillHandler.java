/*
 * Handles the "bill" participant type within the participant editor hosted by the given form
 * plugin. Saving reads from the shared relation form rather than this type's own form id. Editing
 * opens that relation page inside the host view, switches the host tab control to tab1 when it
 * exists, records the opened page id in the host page cache and then refreshes the edit buttons
 * for that page.
 */
package kd.bos.workflow.design.plugin.participant.handler;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.design.plugin.participant.ParticipantUtil;

/**
 * 类型：单据处理
 * 
 */
public class ParticipantBillHandler extends AbstractParticipantHandler {

	private static final String PARTICIPANTTYPE = "bill";
	private static final String FORMID = "wf_participantbill";
	private static final String TAB = "tab3";
	private static final String TARGET_FLEX = "flex3";

	public ParticipantBillHandler(AbstractFormPlugin formPlugin) {
		super(formPlugin);
	}

	@Override
	public boolean storeSelectedParticipantTypeData(Map<String, Object> map) {
		// Uses the relation form id, so the data read comes from the relation page opened by
		// showModifyPage, not from a page with this handler's FORMID.
		return storeRelationData(ParticipantUtil.getRelationFormId(), map);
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
	public String getTargetKey() {
		return TARGET_FLEX;
	}

	@Override
	protected String getTabPageKey() {
		return TAB;
	}

	@Override
	protected FormShowParameter showSelectedParticipantTypeForm(FormShowParameter selfFormShowParameter, Map<String, Object> context,
			Map<String, Object> part) {
		return super.showSelectedParticipantTypeForm(selfFormShowParameter, context, part);
	}

	/**
	 * Empty and without a super call, so this type adds no custom parameters to the form it shows.
	 */
	@Override
	protected void setCustomParam(FormShowParameter parameter, Map<String, Object> context, Map<String, Object> part) {
	}

	@Override
	public void showModifyPage(String formId, String type, String selectedType) {
		super.showModifyPage(formId, type, selectedType);
		//显示关系界面
		FormShowParameter paramter = ParticipantUtil.createRelationPageParameter(PARTICIPANTTYPE, formPlugin);
		formPlugin.getView().showForm(paramter);
		Tab tab = (Tab) formPlugin.getControl("tabap");

		if (tab != null) {
			tab.activeTab("tab1");
		}
		// The page id is cached under the relation page's form id, so that page can later be found
		// by form id.
		formPlugin.getPageCache().put(paramter.getFormId(), paramter.getPageId());
		ParticipantUtil.refreshButtons(paramter.getFormId(), PARTICIPANTTYPE, "operation_edit", formPlugin);
	}
}
