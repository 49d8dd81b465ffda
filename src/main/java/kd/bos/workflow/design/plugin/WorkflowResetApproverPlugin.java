/*
 * Backs the dialog that replaces one approver with another in workflow roles. On confirm it reads
 * the entrance, the row ids and the selection flag passed in by the opening form. It checks a
 * specific permission only when opened from wf_role, and it requires two different users. It then
 * hands the replacement to the repository service, logs the operation, and returns the service's
 * result to the parent before closing. Both user pickers open with externalUserType set to all.
 */
package kd.bos.workflow.design.plugin;

import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.engine.WfUtils;

public class WorkflowResetApproverPlugin extends AbstractWorkflowPlugin {
	
	/**
     * 重新设置审批人-确定按钮
     */
    private static final String BTN_CONFIRM = "btn_confirm";

    /**
     * 重新设置审批人-取消按钮
     */
    private static final String BTN_CANCEL = "btn_cancel";

    /**
     * 原审批人
     */
    private static final String ORIGINALAPPROVER = "originalapprover";

    /**
     * 审批人设置为
     */
    private static final String APPROVER = "approver";
    

	@Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        
        // 注册事件
        this.addClickListeners(new String[]{BTN_CANCEL, BTN_CONFIRM});
        // The F7 listeners are attached together with the click listeners, so both pickers get
        // their parameter from the first time they open.
        showUsersAddCustomParam();
    }
	
	@Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // The opener must pass isSelectedRows; when it is false the user is warned that every
        // workflow role containing the original approver will be changed.
        Boolean isSelectedRows = (Boolean)this.getView().getFormShowParameter().getCustomParam("isSelectedRows");
        if (!isSelectedRows) {
            this.getView().showTipNotification(ResManager.loadKDString("未选择工作流角色，该操作会将所有工作流角色中包含的“原审批人”替换为设置后的审批人。", "WorkflowResetApproverPlugin_6", "bos-wf-formplugin"));
        }
    }
	
	private void showUsersAddCustomParam() {
		BasedataEdit approver = (BasedataEdit) this.getControl(APPROVER);
	    approver.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
            parameter.setCustomParam("externalUserType","all");
        });
		BasedataEdit originalApprover = (BasedataEdit) this.getControl(ORIGINALAPPROVER);
		originalApprover.addBeforeF7SelectListener(beforeF7SelectEvent -> {
			FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
			parameter.setCustomParam("externalUserType","all");
		});
	}

	@Override
    public void click(EventObject evt) {
        // The base click runs first for every control; only the two buttons are handled here.
        super.click(evt);

        Control ctl = (Control)evt.getSource();
        String ctlKey = ctl.getKey();

        // 执行相应操作
        switch (ctlKey) {
            case BTN_CANCEL:
                this.getView().close();
                break;
            case BTN_CONFIRM:
                confirm();
                break;
            default:
                break;
        }
    }
	
	private void confirm() {	
		// 获取传参
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String entrance =  (String) formShowParameter.getCustomParam("entrance");
        @SuppressWarnings("unchecked")
		List<Long> rowIds = (List<Long>)formShowParameter.getCustomParam("rowIds");
        Boolean isSelectedRows = (Boolean)formShowParameter.getCustomParam("isSelectedRows");
   
        // The permission check applies only when the dialog comes from the workflow role list;
        // other entrances go straight to the field checks.
        if ("wf_role".equals(entrance)) {
            //检查权限
        	boolean hasSpecificPerm = PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), "a479ec06000000ac", "wf_role", "/AGOO46A0IE8");
            if (!hasSpecificPerm) {
                this.getView().showTipNotification(ResManager.loadKDString("您没有“工作流角色”的“重新设置审批人”权限。", "WorkflowRoleListPlugin_1", "bos-wf-formplugin"));
                return;
            }
        }
		
		// 获取原审批人和审批人设置为
        DynamicObject originalApprover = (DynamicObject) getModel().getValue(ORIGINALAPPROVER);
        // Both users are required; each missing one stops the confirm with its own tip and leaves
        // the dialog open.
        if (originalApprover == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择“原审批人”。", "WorkflowResetApproverPlugin_1", "bos-wf-formplugin"));
            return;
        }
        DynamicObject approver = (DynamicObject) getModel().getValue(APPROVER);
        if (approver == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择 “审批人设置为”。", "WorkflowResetApproverPlugin_2", "bos-wf-formplugin"));
            return;
        }
		
        // 检查原审批人和审批人是否一致
        Long originalApproverId = (Long) originalApprover.getPkValue();
        String originalApproverName = originalApprover.getString("name");
        Long approverId = (Long) approver.getPkValue();
        String approverName = approver.getString("name");
        // Users are compared by primary key, so choosing the same user in both fields stops here
        // before anything is changed.
        if (originalApproverId.equals(approverId)) {
            this.getView().showTipNotification(ResManager.loadKDString("审批人未发生变化，请重新选择。", "WorkflowResetApproverPlugin_3", "bos-wf-formplugin"));
            return;
        }
        // 调用仓库逻辑
		String result = resetApprover(originalApprover, approver, rowIds, isSelectedRows);
        // 记录操作日志
        addLog();
        // 成功替换原审批人后，对返回信息做处理
        this.getView().returnDataToParent(result);
        this.getView().close();
	}
	
	private void addLog() {
        WfUtils.addOpLog("wf_resetapprover", "resetApprover", new MultiLangEnumBridge("重新设置审批人", "WorkflowResetApproverPlugin_4", "bos-wf-formplugin"), new MultiLangEnumBridge("重新设置审批人成功。", "WorkflowResetApproverPlugin_5", "bos-wf-formplugin"), new Object[0]);
    }

    /**
     * 重新设置审批人
     * 原审批人替换为设置后的审批人
     *
     * @param originalApprover 原审批人
     * @param approver 审批人
     */
    private String resetApprover(DynamicObject originalApprover, DynamicObject approver, List<Long> rowIds, Boolean isSelectedRows) {
		return getRepositoryService().resetApprover(originalApprover, approver, rowIds, isSelectedRows);
    }
	
}
