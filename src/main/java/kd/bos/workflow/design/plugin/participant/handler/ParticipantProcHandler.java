/*
 * Handles the "process variable" participant type. For storing it hands a form id to the base
 * class's storeRelationData. The id is chosen from the page cache entry "procType". For
 * "attri_process_var" it is the relation form id from ParticipantUtil; otherwise it is this
 * handler's own form. Custom parameters reach the child form only when the page cache marks the
 * dialog as opened for modification. On modify, this handler's own form gets the participant form.
 * Any other form id opens a relation page on tab1 and registers it in the page cache.
 */
package kd.bos.workflow.design.plugin.participant.handler;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.design.plugin.participant.ParticipantUtil;

/**
 * 设置参与人-"流程变量"-处理器类
 */
public class ParticipantProcHandler extends AbstractParticipantHandler{
	
	private final static String PARTICIPANTTYPE = "process";

	private static final String FORMID = "wf_participantproc";
	
	private final static String TAB = "tab3";
	
	private final static String TARGET_FLEX = "flex3";

	public ParticipantProcHandler(AbstractFormPlugin formPlugin) {
		super(formPlugin);
	}
	
	/**
	 * 流程变量参与人数据储存
	 */
	@Override
	public boolean storeSelectedParticipantTypeData(Map<String, Object> map) {
		String procFormId = "";
		// Directly defined process variables keep their selection in the relation form, so the
		// store reads from that form instead of wf_participantproc.
		if("attri_process_var".equals(formPlugin.getPageCache().get("procType"))){
			// 直接定义的流程变量，选中的数据在流程变量分配实体中
			procFormId = ParticipantUtil.getRelationFormId();
		} else {
			procFormId = FORMID;
		}
		return storeRelationData(procFormId, map);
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
	protected String getTabPageKey() {
		return TAB;
	}
	
	@Override
	protected FormShowParameter showSelectedParticipantTypeForm(FormShowParameter selfFormShowParameter,
			Map<String, Object> context, Map<String, Object> part) {
		// Adds nothing to the base implementation.
		return super.showSelectedParticipantTypeForm(selfFormShowParameter, context, part);
	}
	
	@Override
	protected void setCustomParam(FormShowParameter parameter, Map<String, Object> context, Map<String, Object> part) {
		// 仅在修改打开时才设置自定义参数
		if("true".equals(formPlugin.getPageCache().get("openByModify"))) {
			super.setCustomParam(parameter, context, part);
		}	
	}

	@Override
	public void showModifyPage(String formId, String type, String selectedType) {
		super.showModifyPage(formId, type, selectedType);
		if (FORMID.equals(formId)) {
			showParticipantForm();
			// 设置按钮可用性
			ParticipantUtil.refreshButtons(formId, type, "operation_edit", formPlugin);
		} else {
			// 生成子页面的链接
			FormShowParameter paramter = ParticipantUtil.createRelationPageParameter(PARTICIPANTTYPE, formPlugin);
			formPlugin.getView().showForm(paramter);
			// Activation is skipped when the dialog has no "tabap" control.
			Tab tab = (Tab) (Object) formPlugin.getControl("tabap");
			if (tab != null) {
				tab.activeTab("tab1");
			}

			// Records the new page id under its form id, the same page-cache lookup the handlers
			// use to reach child views, before the buttons are refreshed for that form.
			formPlugin.getPageCache().put(paramter.getFormId(), paramter.getPageId());
			ParticipantUtil.refreshButtons(paramter.getFormId(), PARTICIPANTTYPE, "operation_edit", formPlugin);
		}
	}
}
