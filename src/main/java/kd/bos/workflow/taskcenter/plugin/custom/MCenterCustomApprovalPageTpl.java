/*
 * Base for custom approval pages opened from the message center. afterCreateNewData resolves the
 * task from the page's custom parameters. If the task is missing it offers to close the page;
 * otherwise it caches the task's ids in the page cache. Handled tasks then get loadHandledPage,
 * and pending ones get initApprovaPageControl plus a custom event. Clicking the approval button
 * runs submitTask, which calls verifiedBasalCanSubmit, picks the first "approve" decision and
 * completes the cached task id. Later calls rely on the page cache and agentTaskHandleContext, so
 * afterCreateNewData must run first.
 */
package kd.bos.workflow.taskcenter.plugin.custom;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.AgentTaskHandleContext;
import kd.bos.workflow.engine.impl.cmd.task.TashHandleParam;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.management.plugin.ApprovalPageTpl;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

/**
 * 消息中心自定义审批页面模板：加载任务，待办时展示审批按钮，已办时只展示处理结果
 */
public abstract class MCenterCustomApprovalPageTpl extends ApprovalPageTpl {

	/** 默认的通过按钮 */
	protected static final String BTN_APPROVAL = "btn_approval";

	/** 任务不存在时关闭页面的回调 */
	protected static final String CALLBACK_CLOSEPAGE = "callBack_closePage";

	/**
	 * Null until afterCreateNewData runs; verifiedBasalCanSubmit treats null as not submittable.
	 */
	protected AgentTaskHandleContext agentTaskHandleContext = null;

	@Override
	public void initialize() {
		super.initialize();
		// Without this registration, click never receives the button's events.
		addClickListeners(BTN_APPROVAL);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		TashHandleParam param = super.getTaskHandleParam(customParams);
		agentTaskHandleContext = super.getTaskInfo(param);
		TaskInfo taskInfo = agentTaskHandleContext.getTask();
		// A missing task, whether flagged as missing or null, shows the reason with OK/Cancel. The
		// page cache is left unfilled, so a later submit fails the taskId check.
		if (!agentTaskHandleContext.getTaskExist() || taskInfo == null) {
			this.getView().showConfirm(
					ApprovalPluginUtil.getTaskNotExistInfo(agentTaskHandleContext.getTaskNotExistReason()),
					MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALLBACK_CLOSEPAGE));
			return;
		}
		// Values are stored as strings; submitTask parses "taskId" back with Long.valueOf.
		this.getPageCache().put("taskId", String.valueOf(taskInfo.getId()));
		this.getPageCache().put(PROCESSDEFINITIONID, String.valueOf(taskInfo.getProcessDefinitionId()));
		this.getPageCache().put(PROCESSINSTANCEID, String.valueOf(taskInfo.getProcessInstanceId()));
		this.getPageCache().put(TASKDEFINITIONKEY, taskInfo.getTaskDefinitionKey());
		// The node id is the task definition key, stored under both cache keys.
		this.getPageCache().put(NODEID, taskInfo.getTaskDefinitionKey());
		this.getPageCache().put(BUSINESSKEY, taskInfo.getBusinessKey());
		// Handled tasks stop here, so no custom event is fired for them.
		if ("handled".equals(agentTaskHandleContext.getType())) {
			loadHandledPage();
			return;
		}
		initApprovaPageControl();
		// Listeners of this event receive the view, the task context and the node's decision
		// options for a pending task.
		AfterCreatNewDataForApprovalCustomEvent args = new AfterCreatNewDataForApprovalCustomEvent(this.getView(),
				"keyForAfterCreatNewData", "afterCreatNewDataForApprovalCustomEvent", null, agentTaskHandleContext,
				getDecisionOptions(getAuditTaskElements()), null);
		FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
		proxy.fireCustomEvent(args);
	}

	/**
	 * 待办页面的控件初始化：展示默认的通过按钮
	 */
	public void initApprovaPageControl() {
		getView().setVisible(true, BTN_APPROVAL);
	}

	/**
	 * 已办页面：任务已处理，隐藏通过按钮
	 */
	public void loadHandledPage() {
		getView().setVisible(false, BTN_APPROVAL);
	}

	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		if (BTN_APPROVAL.equals(control.getKey())) {
			submitTask();
		}
	}

	/**
	 * 以节点的第一个同意决策提交任务
	 */
	protected void submitTask() {
		Map<String, Object> variables = new HashMap<>();
		// Any result other than Boolean TRUE, including null from an override, stops the submit.
		if (!Boolean.TRUE.equals(verifiedBasalCanSubmit(variables))) {
			return;
		}
		String decisionNumber = null;
		List<DecisionOption> decisionOptions = getDecisionOptions(getAuditTaskElements());
		// If there are no options, or none has audit type "approve", decisionNumber stays null and
		// the task is still completed with it.
		if (decisionOptions != null) {
			for (DecisionOption option : decisionOptions) {
				if ("approve".equals(option.getAuditType())) {
					decisionNumber = option.getNumber();
					break;
				}
			}
		}
		Long taskId = Long.valueOf(getPageCache().get("taskId"));
		completeTask(taskId, decisionNumber, null, variables);
		showAfterSubmitClosePage(ResManager.loadKDString("提交成功。", "MCenterCustomApprovalPageTpl_1",
				"bos-wf-formplugin", new Object[0]));
	}

	/**
	 * 提交前的基础校验，子类可追加校验并写入流程变量
	 *
	 * @param variables 流程变量
	 * @return 是否可提交
	 */
	public Boolean verifiedBasalCanSubmit(Map<String, Object> variables) {
		return agentTaskHandleContext != null && agentTaskHandleContext.getTaskExist()
				&& WfUtils.isNotEmpty(getPageCache().get("taskId"));
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		// Only the missing-task confirmation closes the page. The button pressed is not checked,
		// so both OK and Cancel close it.
		if (CALLBACK_CLOSEPAGE.equals(messageBoxClosedEvent.getCallBackId())) {
			super.showClosePage(null);
		}
	}

	@Override
	public String getApprovalPageId() {
		return this.getView().getPageId();
	}

	@Override
	public String getBillPageId() {
		// This class never writes "billPageId", so the value comes only from whatever else fills
		// the page cache, and it is null otherwise.
		return getPageCache().get("billPageId");
	}

	@Override
	public boolean isPCShow() {
		// Always false, so this page is never treated as a PC page.
		return false;
	}
}
