/*
 * Controls the add-sign button on the approval page and runs the add-sign flow it starts. Button
 * visibility is decided before binding from page cache flags. A click validates the task, goes
 * through the recall-delegate confirm helper, then opens the add-sign form as a modal. The form's
 * return data either closes this page, re-applies the chosen decision or clears add-sign state.
 * Task data such as taskid, onlyView, SUSPENSIONSTATE and allowaddsign is only read from the page
 * cache here; this class writes to the cache only after add-sign returns.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.ManagementConstants;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.task.TaskDelegateUtil;
import kd.bos.workflow.engine.task.TaskUtils;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

public class ApprovalPageAddSignPlugin extends AbstractWorkflowPlugin {

	private static final String TOOLBARAP = "toolbarap";
	private static final String SUSPENSIONSTATE = "SUSPENSIONSTATE";
	private static final String ADDSIGNCLEARCALLBACK = "addSignClearCallBack";

	@Override
	public void registerListener(EventObject e) {
		addItemClickListeners(new String[] { TOOLBARAP });
	}

	@Override
	public void beforeBindData(EventObject e) {
		// 是否挂起及加签按钮显隐的控制点
		Boolean onlyView = Boolean.valueOf(this.getPageCache().get("onlyView"));
		// The button is hidden for view-only pages and suspended tasks; Boolean.valueOf gives
		// false when onlyView is absent.
		if(onlyView || isManualSuspend()) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "btnaddsign" });
			return;
		}
		// 判断是被委托人，而且委托人处理会收回被委托人的待办的情况下，不可以加签
		if(isDelegateTask() && WfConfigurationUtil.isTrustHandle()) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "btnaddsign" });
			return;
		}
		Boolean isAllowAddSign = Boolean.valueOf(this.getPageCache().get("allowaddsign"));
		Boolean isTaskCoordinate = Boolean.valueOf(this.getPageCache().get("is_taskcoordinate"));
		// Otherwise it is shown only when add-sign is allowed and the page is not in task
		// coordination; a missing flag counts as false.
		if (isAllowAddSign && !isTaskCoordinate) {
			this.getView().setVisible(Boolean.TRUE, new String[] { "btnaddsign" });
		} else {
			this.getView().setVisible(Boolean.FALSE, new String[] { "btnaddsign" });
		}
	}
	
	/**
	 * A cached isDelegateTask value wins. Only when it is absent is TaskDelegateUtil asked, with
	 * the cached task id and current user id, and without a task id the answer is false.
	 */
	protected boolean isDelegateTask() {
		boolean isDelegateTask = false;
		String t = this.getPageCache().get("isDelegateTask");
		if(WfUtils.isEmpty(t)) {// 未设置缓存标志时，按任务判断
			String taskId = this.getPageCache().get("taskid");
			if(!WfUtils.isEmpty(taskId)) {
				if (TaskDelegateUtil.isDelegateTask(Long.valueOf(taskId),
						Long.valueOf(RequestContext.get().getUserId()))) {// 委托人的情况下
					isDelegateTask = true;
				}
			}
		} else {
			isDelegateTask = Boolean.parseBoolean(t);
		}
		return isDelegateTask;
	}
	
	/**
	 * 判断是否手工挂起了，挂起状态不为激活时视为挂起
	 */
	protected boolean isManualSuspend() {
		boolean isManualSuspend = false;
		// A missing SUSPENSIONSTATE counts as not suspended; any value other than the ACTIVE state
		// code counts as suspended.
		String suspensionState = this.getPageCache().get(SUSPENSIONSTATE);
		if(WfUtils.isNotEmpty(suspensionState) && !ManagementConstants.ACTIVE.getStateCode().equals(suspensionState)) {
			isManualSuspend = true;
		}
		return isManualSuspend;
	}
	
	@Override
	public void itemClick(ItemClickEvent evt) {
		String id = evt.getItemKey();
		if("btnaddsign".equals(id)) {
			// 验证
			String result = validate();
			if(WfUtils.isNotEmpty(result)) {
				this.getView().showTipNotification(result);
				return;
			}
			
			// 校验当前用户是否为任务参与人
			result = validateIsParticipant();
			if (WfUtils.isNotEmpty(result)) {
				this.getView().showTipNotification(result);
				return;
			}

			// The helper receives showAddSignPage as its callback; a confirm answered Yes under
			// addsignDeleTaskRecall also opens the page through confirmCallBack.
			ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.valueOf(this.getPageCache().get("taskid")),
					()->showAddSignPage(), getView(), "addsignDeleTaskRecall");

		}
	}
	
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		messageBoxClosedEvent.getResult();
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// Only a Yes answer to the addsignDeleTaskRecall confirm opens the page; any other answer
		// or id is ignored.
		if(MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
			if("addsignDeleTaskRecall".equals(callBackId)) {
				showAddSignPage();
			}
		}
	}

	/**
	 * 加签按钮数据权限验证
	 * 
	 * @return 校验失败的提示信息，校验通过返回null
	 */
	private String validate() {
		// Checks run in order (missing task id, user not a participant, task suspended), and the
		// first failure's message is returned.
		String taskId = this.getPageCache().get("taskid");
		if (WfUtils.isEmpty(taskId)) {
			return ResManager.loadKDString("taskID不能为空，不能进行操作。", "ApprovalPageAddSignPlugin_0", "bos-wf-formplugin", new Object[0]);
		}
		boolean isParticipant = CoordinateRecordUtil
				.isParticipant(Long.valueOf(this.getPageCache().get("taskid")), RequestContext.get().getUserId(), "participant");
		if (!isParticipant) {
			return WFMultiLangConstants.getIsNotTaskParticipant();
		}
		if(TaskUtils.isTaskSuspended(Long.valueOf(taskId))) {
			return ResManager.loadKDString("该任务为挂起状态，不能加签，请稍后再试或联系管理员解决。", "ApprovalPageAddSignPlugin_2", "bos-wf-formplugin", new Object[0]);
		}
		return null;
	}
	
	private String validateIsParticipant() {
		boolean isParticipant = CoordinateRecordUtil
				.isParticipant(Long.valueOf(this.getPageCache().get("taskid")), RequestContext.get().getUserId(), "participant");
		if (!isParticipant) {
			return WFMultiLangConstants.getIsNotTaskParticipant();
		}
		return null;
	}

	/**
	 * 打开加签界面
	 */
	private void showAddSignPage() {
		// Task id, process instance id and the bill-field flag come from the page cache, and
		// apptype from this page's own show parameters; the result returns under
		// showAddSignPageCallBack.
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("wf_addsignpage");
		parameter.setCustomParam("taskid", this.getPageCache().get("taskid"));
		parameter.setCustomParam("processInstanceId", this.getPageCache().get("processInstanceId"));
		parameter.setCustomParam("allowModifyBillField", this.getPageCache().get("allowModifyBillField"));
		// 增加应用标识
		if(!ObjectUtils.isEmpty(this.getView()) && !ObjectUtils.isEmpty(this.getView().getFormShowParameter())) {
			parameter.setCustomParam("apptype", this.getView().getFormShowParameter().getCustomParam("apptype"));
		}
		parameter.setCloseCallBack(new CloseCallBack(this, "showAddSignPageCallBack"));
		this.showForm(parameter);
	}
	
	@Override
	public void onGetControl(OnGetControlArgs e) {
		String key = null;
		if (null == e) {
			return;
		}

		key = e.getKey();
		String btnkeys = this.getPageCache().get("addControlKeys");
		// Extra item-click keys are cached as comma-separated text; when that text is absent, or
		// contains the requested key as a substring, nothing is registered.
		if (null == btnkeys || btnkeys.contains(key))
			return;

		addItemClickListeners(btnkeys.split(","));
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		Object returnData = e.getReturnData();
		if ("showAddSignPageCallBack".equals(e.getActionId())) {
			// No return data means there is nothing to apply.
			if (returnData == null) {// 返回
				return;
			}
			Map<String, Object> result = (Map<String, Object>) returnData;
			String addSignSuccess = (String) result.get("addsignsucces");
			// addsigntype arrives as text and defaults to 0 when absent; for example "1" takes the
			// close branch and "2" the refresh branch, while non-numeric text makes parseInt
			// throw.
			int addSignType = result.get("addsigntype") != null ? Integer.parseInt((String) result.get("addsigntype")) : 0;
			if ("addsignsucces".equals(addSignSuccess) && addSignType == 1) {
				if(this.getView().getParentView() != null) {// 存在父页面时在父页面上给出提示
					// 给出提示信息
					this.getView().getParentView().showSuccessNotification(WFMultiLangConstants.getTitleAddSignSuccess());
					// 调用父级页面的标识,不是调用本页面的标识
					this.getView().sendFormAction(this.getView().getParentView());
				}

				// 标识已经提交处理了, 去除未保存提示
				this.getModel().setDataChanged(false);
				// When the helper reports that it handled the page after submit, nothing else is
				// done; otherwise approvalScene is marked true and the view is closed here.
				boolean success = ApprovalPluginUtil.executeClosePageAfterSubmitTask(true, getView());
				if(success) {
					return;
				}
				this.getPageCache().put("approvalScene", "true");
				this.getView().close();
			} else if ("addsignsucces".equals(addSignSuccess) && addSignType == 2) {// 提交加签后恢复到初始状态
				String selectValue = (String) this.getModel().getValue("combo_decision");
				// The decision is re-set only for a real choice, not the placeholder
				// choosedesicionresult. Setting null and then the same value changes the field
				// twice, so decision handling runs again with the flags written above.
				if (WfUtils.isNotEmpty(selectValue) && !"choosedesicionresult".equals(selectValue)) {
					this.getPageCache().put("auditCacheUnUsable", "false");// 修改当前节点的审批相关的值的缓存是否失效;

					this.getPageCache().put("addsign", "addsign");
					this.getPageCache().put("ApprovalPagePluginNew::NEXTNODE_SHOW_STATUS", "true");// 允许影响下一节点的操作

					this.getModel().setValue("combo_decision", null);
					this.getModel().setValue("combo_decision", selectValue);
				}
				// 隐藏撤回修改
				this.getView().setVisible(Boolean.FALSE, new String[] { "btn_recallmodify" });

			} else if (ADDSIGNCLEARCALLBACK.equals(result.get(ADDSIGNCLEARCALLBACK))) {
				// A clear result from the add-sign form re-applies the chosen decision the same
				// way and drops the decision participants picked earlier.
				String selectValue = (String) this.getModel().getValue("combo_decision");
				if (WfUtils.isNotEmpty(selectValue) && !"choosedesicionresult".equals(selectValue)) {
					this.getModel().setValue("combo_decision", null);
					this.getModel().setValue("combo_decision", selectValue);
				}
				this.getPageCache().remove("decisionparticipant");
				// 隐藏撤回修改
				this.getView().setVisible(Boolean.FALSE, new String[] { "btn_recallmodify" });
				this.getPageCache().remove("decisionparticipant");// 清空决策页面选择的参与人
			}
		}
	}
}
