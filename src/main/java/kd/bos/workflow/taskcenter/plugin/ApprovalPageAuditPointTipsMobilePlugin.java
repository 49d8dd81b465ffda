/*
 * Backs the tips form: after new data is created, it copies the "auditPointsTips" custom
 * parameter, set by the approval page's beforeShowTips, into the form's description field.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.EventObject;

import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;

public class ApprovalPageAuditPointTipsMobilePlugin extends AbstractWorkflowPlugin {
	
	private static final String AUDITPOINTSTIPS = "auditPointsTips";
	private static final String DESCRIPTION = "description";

	@Override
    public void afterCreateNewData(EventObject evt) {
        String auditPointsTips = (String) this.getView().getFormShowParameter().getCustomParam(AUDITPOINTSTIPS);
        this.getModel().setValue(DESCRIPTION, auditPointsTips);
    }
}
