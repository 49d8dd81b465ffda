/*
 * Disables node setting controls on a node template form according to the stencil_type passed in
 * by the opener. afterCreateNewData skips all of this when the parent view passed an entityid. For
 * UserTask, AuditTask and HRActivity it also skips it when the page cache holds isCustomEnable
 * "true". The setters build on each other: the audit setter calls the user-task setter and then
 * disables the automatic approval, batch, audit point, advanced scheme and extend button controls,
 * and the Yunzhijia setter reuses the audit setter.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;

public class NodeTemplateNodeControlPlugin extends AbstractWorkflowPlugin {
    /**
     * 抄送
     */
    private static final String CIRCULATE = "circulate";
    
    /**
     * 跳过条件
     */
    private static final String SKIPCONDITION = "skipcondition";

    /**
   * 到期处理
   */
    private static final String EXPIREBTN = "expirebtn";

    /**
     * Expiry setting controls, disabled together with the expiry button in the user-task set.
     */
    private static final String EXPIRETYPE = "expiretype";

    private static final String EXPIRETIME = "expiretime";

    private static final String EXPIRETIME_PLUGIN = "expiretime_plugin";

    private static final String EXPIRETIME_EXPRESSION = "expiretime_expression";

    private static final String TIMEUNIT = "timeunit";

    /**
   * 时间控制
   */
    private static final String TIMECONTROLS = "timecontrols";

    /**
   * 指定本场景下后续节点处理人
   */
    private static final String SCENENEXTNODEASSIGNVALUE = "scenenextnodeassignvalue";

    private static final String AUTOCOORDINATE = "autocoordinate";
    
    /**
   * 自动审批
   */
    private static final String AUTOAUDITWHENMATCH = "autoauditwhenmatch";

    private static final String AUTOAUDITCONDITION = "autoauditcondition";

    private static final String AUTODECISIONWHENMATCH = "autodecisionwhenmatch";

    private static final String PARTICIPANTASAUTOAUDITOR = "participantasautoauditor";

    private static final String AUTOOPINIONWHENMATCH = "autoopinionwhenmatch";

    private static final String PROCESSHANDLER = "processhandler";

    /**
   * 批量审批
   */
    private static final String BATCHAPPROVECOND = "batchapprovecond";

    private static final String BATCHREJECTCOND = "batchrejectcond";

    private static final String BATCHREJECTNODE = "batchrejectnode";

    /**
   * 审批点
   */
    private static final String AUDITPOINTS = "auditpoints";

    private static final String ADVAPPSCHEMEWHENMATCH = "advappschemewhenmatch";

    private static final String ADVAPPSCHEME_BAS = "advappscheme_bas";

    private static final String EXTENDBTNSWHENMATCH = "extendbtnswhenmatch";

    private static final String EXTENDBTNS = "extendbtns";

    private static final String BTN_AUDITPOINTSADD = "btn_auditpointsadd";

    private static final String BTN_AUDITPOINTSDEL = "btn_auditpointsdel";

    private static final String BTN_AUDITPOINTSUPD = "btn_auditpointsupd";

    private static final String AUDITPOINTWHENMATCH = "auditpointwhenmatch";
    
    @Override
    public void afterCreateNewData(EventObject e) {
    	FormShowParameter parameter = this.getView().getFormShowParameter();
        String stencilType = (String) parameter.getCustomParam("stencil_type");
        FormShowParameter pFormShowParameter = this.getView().getParentView().getFormShowParameter();//获取父界面参数
      //父界面传入了entityid时，不在此处设置控件状态
        String entityId = (String) pFormShowParameter.getCustomParam("entityid");
        // A non-empty entityid from the parent leaves every control as the form defines it.
        if (WfUtils.isNotEmpty(entityId)) {
            return;
        }
        
        // Stencil types not listed here leave all controls enabled.
        switch (stencilType) {
        case "UserTask":
        	// UserTask and the audit-style types are skipped when isCustomEnable is "true"; the
        	// Yunzhijia and SSC types are not checked.
        	if (!"true".equals(this.getPageCache().get("isCustomEnable"))) {
		        setUserTaskNodeControlEnableValue();
        	}
	        break;
        case "AuditTask":
        case "HRActivity":
        	if (!"true".equals(this.getPageCache().get("isCustomEnable"))) {
		        setAuditTaskNodeControlEnableValue();
        	}
	        break;
        case "YunzhijiaTask":
	        setYunzhijiaTaskNodeControlEnableValue();
	        break;
        case "SSCApprove":
	        setSSCApproveNodeControlEnableValue();
	        break;
        default:
	        break;
        }
    }

	/**
	 * SSC approval loses only the circulate control.
	 */
	private void setSSCApproveNodeControlEnableValue() {
		//屏蔽“抄送”按钮
		this.getView().setEnable(false, CIRCULATE);
	}

	/**
	 * Disables the same controls as an audit task.
	 */
	private void setYunzhijiaTaskNodeControlEnableValue() {
		setAuditTaskNodeControlEnableValue();
	}

	/**
	 * Calling the user-task setter first means the audit types disable its controls as well.
	 */
	private void setAuditTaskNodeControlEnableValue() {
		setUserTaskNodeControlEnableValue();
        this.getView().setEnable(false, AUTOCOORDINATE, AUTOAUDITWHENMATCH, AUTOAUDITCONDITION,
        		AUTODECISIONWHENMATCH, PARTICIPANTASAUTOAUDITOR, AUTOOPINIONWHENMATCH,
        		PROCESSHANDLER, BATCHAPPROVECOND, BATCHREJECTCOND, BATCHREJECTNODE, AUDITPOINTS,
        		ADVAPPSCHEMEWHENMATCH, ADVAPPSCHEME_BAS, EXTENDBTNSWHENMATCH, EXTENDBTNS,
        		BTN_AUDITPOINTSADD, BTN_AUDITPOINTSDEL, BTN_AUDITPOINTSUPD, AUDITPOINTWHENMATCH);
	}

	/**
	 * Every setter except the SSC one reaches this method, so any control added here is disabled
	 * for UserTask, AuditTask, HRActivity and YunzhijiaTask.
	 */
	private void setUserTaskNodeControlEnableValue() {
		//屏蔽“跳过条件”按钮
		//屏蔽“到期处理”按钮
		this.getView().setEnable(false, SKIPCONDITION, EXPIREBTN, EXPIRETYPE,
				EXPIRETIME, EXPIRETIME_PLUGIN, EXPIRETIME_EXPRESSION, TIMEUNIT, TIMECONTROLS, 
				SCENENEXTNODEASSIGNVALUE, CIRCULATE, AUDITPOINTWHENMATCH);
	}
}
