package kd.bos.workflow.taskcenter.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.SignCallbackEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.component.YzjChat;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.design.AuditPointInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricIdentityLinkEntity;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.msg.quantitysum.LocalVariables;
import kd.bos.workflow.engine.task.TaskUtils;
import kd.bos.workflow.engine.task.auditpoint.AuditPointCheckResult;
import kd.bos.workflow.engine.task.auditpoint.AuditPointType;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

/**
 * Approval page plugin. Submitting runs as a chain that can pause for user input: signing, then
 * the recall-delegate confirm, then task checks, then audit points, then the decision, then the
 * optional remark dialog, and finally doSubmit.
 */
public class ApprovalPagePluginNew extends ApprovalPluginNew implements RowClickEventListener, TabSelectListener,ProgresssListener{

	/**
	 * 正常提交待办任务：先进行签名
	 */
	private void clickBtnSubmitApproval() {
		// When signing starts, the submission resumes in signCallback. Otherwise it goes through
		// the recall-delegate confirm page, which then runs the checks.
		if (!ApprovalPluginUtil.doSignOperate(getAuditTaskElements(), this.getView(), getPageCache().get("entitynumber"),
				getPageCache().get("businesskey"))) {
			// 否则弹框二次确认
			ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.parseLong(getPageCache().get("taskid")),
					() -> beforeShowSubmitApprovalFunc(), this.getView(), "submitDeleTaskRecall");
		}

	}

	private void clickToShowNextNode() {
		// 开启配置收缩
		if (getConfig()) {
			return;
		}
		String decision = this.getModel().getValue("combo_decision").toString();
		// The decision value must have at least three "_and_"-separated parts, and the third is
		// the audit type. For example "a_and_b_and_approve" gives "approve", while a literal
		// "null" third part becomes null.
		String auditType = (decision.split("_and_")[2].equals("null") ? null : decision.split("_and_")[2]);
		// 如果是同意，设置下节点入口不可见，并显示下节点信息列表
		if ("approve".equals(auditType)) {
			getView().setVisible(Boolean.FALSE, new String[] { "click_show_nextnode_panel" });
			getView().setVisible(Boolean.TRUE, new String[] { "entryentity_nextnode", "flexpanelap7" });
			this.getPageCache().put("ApprovalPagePluginNew::NEXTNODE_SHOW_STATUS", "true");
			showNextNodePanel(decision, null);
		}
	}

	@Override
	public void signCallback(SignCallbackEvent evt) {
		// 返回结果 true/false
		boolean signSucess = ApprovalPluginUtil.isSignCallBackSucess(evt, this.getView());
		if (signSucess) {
			// The flag goes into the cache before doSubmit so the submit step can see that the
			// signature already succeeded.
			this.getPageCache().put("signSucess", "true");
			this.doSubmit();
		}
	}

	private void beforeShowSubmitApprovalFunc() {
		beforeShowSubmitApprovalFunc(true);
	}
	
	/**
	 * Passing false skips the pending-coordination confirm and goes straight to
	 * showSubmitApprovalFunc. The checks stop at the first failure, in this order: fork reject,
	 * suspended, participant, pending coordination.
	 */
	private void beforeShowSubmitApprovalFunc(boolean confirm) {
		// 提交之前需要做以下判断
		// 1、判断任务是否拥有分支内拒绝权限
		String decisionStr = (String) this.getModel().getValue("combo_decision");
		// Only decisions ending in "_reject" or "_forceReject" get the fork-reject check.
		if (WfUtils.isNotEmpty(decisionStr) && (decisionStr.endsWith("_reject") || decisionStr.endsWith("_forceReject"))) {
			Long processInstanceId = WfUtils.normalizeId(this.getPageCache().get("processInstanceId"));
			// Without a process instance id the fork check is skipped rather than blocking.
			if (WfUtils.isNotEmpty(processInstanceId)) {
				String taskdefinitionkey = this.getPageCache().get("taskdefinitionkey");
				boolean removeReject = getTaskService().judgeForkTaskCanReject(processInstanceId, taskdefinitionkey);
				if (removeReject) {
					// 当前节点为分支内部节点，已经有其他分支节点驳回，暂时不能驳回
					getView().showTipNotification(ResManager.loadKDString("当前节点为分支内部节点，已经有其他分支节点驳回，暂时不能驳回。",
							"ApprovalPagePluginNew_22", "bos-wf-formplugin"), 3000);
					return;
				}
			}
		}
		// 2、对【挂起状态】的待办任务执行操作，弹出错误提示信息，阻断提交
		String taskId = this.getPageCache().get("taskid");
		// The cached taskid must be numeric, since Long.valueOf throws otherwise.
		if (TaskUtils.isTaskSuspended(Long.valueOf(taskId))) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("该任务为挂起状态，不能提交，请稍后再试或联系管理员解决。", "ApprovalPagePluginNew_25", "bos-wf-formplugin"));
			return;
		}
		// 增加判断任务节点协同记录
		boolean isParticipant = CoordinateRecordUtil.isParticipant(Long.parseLong(taskId),
				RequestContext.get().getUserId(), "participant");
		if (!isParticipant) {
			this.getView().showErrorNotification(WFMultiLangConstants.getIsNotTaskParticipant());
			return;
		}
		// 3、是否存在协同任务未处理，弹出确认信息，确认后继续提交，取消则不提交
		boolean isExistUndoCoordinateRecord = CoordinateRecordUtil.getIsExistUndoCoordinateRecord(taskId);
		// With confirm set, this only opens the dialog and returns. Submission continues from the
		// "callBack_isContainUndoCoordinate" callback.
		if (isExistUndoCoordinateRecord && confirm) {
			this.getView().showConfirm(
					String.format(
							ResManager.loadKDString("当前任务包含未处理的“%s”任务，是否继续提交？",
									"ApprovalPagePluginNew_19", "bos-wf-formplugin"),
							WfConfigurationUtil.getCoordinateName()),
					MessageBoxOptions.OKCancel, new ConfirmCallBackListener("callBack_isContainUndoCoordinate"));
		} else {
			// 4、正常提交
			showSubmitApprovalFunc();
		}
	}

	/**
	 * 根据人员权限范围配置 控制自选下节点 参与人编辑
	 */
	private Map<String, String> getAssignPersonData() {
		String personScence = getPageCache().get("allowNextPersonScene");
		String nodeAssignValue = getPageCache().get("sceneNextNodeAssignValue");
		Map<String, String> nextNodeInfo = getNextNodeIfo(personScence, nodeAssignValue);
		return nextNodeInfo;
	}

	private void postDiscussions() {
		String businesskey = super.getPageCache().get("businesskey");
		Long taskid = WfUtils.normalizeId(super.getPageCache().get("taskid"));
		YzjChat yzjChat = (YzjChat) this.getControl("yzjchatap");
		yzjChat.setYzjParameter(businesskey, String.valueOf(taskid), "wf_taskCenter");
		Long currentId = Long.parseLong(RequestContext.get().getUserId());
		List<HistoricIdentityLinkEntity> entitys = getTaskService().getHiParticipantByParentTaskId(Long.parseLong(this.getPageCache().get("parenttaskid")));
		boolean canPostDiscussions = false;
		if (WfUtils.isNotEmptyForCollection(entitys)) {
			List<Long> userIds = new ArrayList<Long>(entitys.size());
			for (HistoricIdentityLinkEntity entity : entitys) {
				userIds.add(entity.getUserId());
			}
			// currentId is a Long, so remove(Object) is used, not remove(int). Only the first
			// matching entry is dropped.
			if (userIds.contains(currentId)) {
				userIds.remove(currentId);
			}
			if (userIds.size() > 0) {
				List<String> openIdsList = getTaskService().getUserOpenIdsByIds(userIds);
				if (openIdsList != null && openIdsList.size() > 0) {
					canPostDiscussions = true;
					// The process instance id is copied to "procInstId" before the chat opens.
					getPageCache().put("procInstId", getPageCache().get("processInstanceId"));
					LinkedHashMap param = new LinkedHashMap(1);
					param.put("clickScene", "yzj");
					yzjChat.openChat(openIdsList.toArray(new String[openIdsList.size()]),
							ResManager.loadKDString("会审讨论组", "ApprovalPagePluginNew_11",
									"bos-wf-formplugin"),
							param);
				}
			}
		}
		// This tip also appears when other participants exist but none of them has an open id.
		if (!canPostDiscussions) {
			getView().showTipNotification(ResManager.loadKDString("当前节点参与人只有本人，不能创建讨论组。",
					"ApprovalPagePluginNew_12", "bos-wf-formplugin"), 3000);
		}
	}	
	
	protected void showTransferPage() {
		showBosUserForm(Boolean.FALSE, "showTransferPage",
				String.format(ResManager.loadKDString("请选择%s人", "ApprovalPagePluginNew_2", "bos-wf-formplugin"),
						WfConfigurationUtil.getTransferName()),
				null);
	}
	
	protected void showSubmitTransferFunc() {
		String taskid = this.getPageCache().get("taskid");
		String suspensionState = TaskUtils.getTaskSuspensionStateById(WfUtils.getLongValueFromObj(taskid));
		// An empty suspension state is reported as "not a participant", not as a missing task.
		if (WfUtils.isEmpty(suspensionState)) {
			getView().showTipNotification(WFMultiLangConstants.getIsNotTaskParticipant());
			return;
		}
		// 对【挂起状态】的待办任务执行操作，弹出错误提示信息，阻断提交
		else if (TaskUtils.isTaskSuspendedState(suspensionState)) {
			this.getView().showErrorNotification(String.format(
					ResManager.loadKDString("该任务为挂起状态，不能%s，请稍后再试或联系管理员解决。", "ApprovalPagePluginNew_27", "bos-wf-formplugin"),
					WfConfigurationUtil.getTransferName()));
			return;
		}
		String tips = String.format(ResManager.loadKDString("请选择%s人。", "ApprovalPagePluginNew_5", "bos-wf-formplugin"),
				WfConfigurationUtil.getTransferName());
		// The chosen transfer target must already be in the cache as JSON. Both a missing entry
		// and an empty map give the same prompt.
		if (null == this.getPageCache().get("setCloseTransferPageData")) {
			getView().showErrorNotification(tips);
			return;
		}
		Map<String, Object> returnData = (Map<String, Object>) SerializationUtils
				.fromJsonString(this.getPageCache().get("setCloseTransferPageData"), Map.class);
		if (0 == returnData.size()) {
			getView().showErrorNotification(tips);
			return;
		}
		ILocaleString transferopinion = (ILocaleString) this.getModel().getValue("msg_transfer");
		Boolean transferSubscribe = (Boolean) this.getModel().getValue("subscribe_transfer");
		String transfererName = super.showSubmitTransfer(returnData, taskid, transferopinion, transferSubscribe);
		// A null name means the transfer did not go through, so the page stays open.
		if (null != transfererName) {
			showClosePage(
					String.format(
							ResManager.loadKDString("已成功%1$s给%2$s。", "ApprovalPagePluginNew_37",
									"bos-wf-formplugin"),
							WfConfigurationUtil.getTransferName(), transfererName));
		}

	}
	
	/**
	 * Audit points are checked and saved first. A later early return, such as the sensitive-field
	 * form, the page still loading or an empty decision, leaves those saved results in place.
	 */
	private void showSubmitApprovalFunc() {
		DynamicObjectCollection auditPointEntryEntities = this.getModel().getEntryEntity("entryentity_auditpoint");
		if (auditPointEntryEntities != null && !auditPointEntryEntities.isEmpty()) {
			// The message text is built up front, and its conditions must stay in step with
			// isAllMarked and isAllInstructe.
			Map<String, String> auditPointValidInfo = getAuditPointValidInfo(auditPointEntryEntities);
			// 是否所有必填项需要手动检查的审批要点 已经标注都检查结果
			if (!isAllMarked(auditPointEntryEntities)) {
				this.getView().showErrorNotification(String.format(
						ResManager.loadKDString("请标注审批要点手动检查项“%s”的检查结果。", "ApprovalPagePluginNew_14", "bos-wf-formplugin"),
						auditPointValidInfo.get("checkResultInfo")));
				return;
			}
			// 是否所有必填项审批要点检查未通过的都写了未通过原因
			if (!isAllInstructe(auditPointEntryEntities)) {
				this.getView().showErrorNotification(String.format(
						ResManager.loadKDString("请填写审批要点手动检查项“%s”的未通过原因。", "ApprovalPagePluginNew_15", "bos-wf-formplugin"),
						auditPointValidInfo.get("failedReasonInfo")));
				return;
			}
			// 更新审批要点实例表
			updateAuditPoints(auditPointEntryEntities);
		}
		String decisionStr = (String) this.getModel().getValue("combo_decision");
		TaskHandleContext context = getTaskHandleContext();
		UserTask element = (UserTask) context.getFlowElement();
		String nodeType = element.getType();
		if (ApprovalPluginUtil.senstiveFieldChangeShowForm(this.getView(), this, getTaskService(),
				getAuditType(decisionStr), "pc", nodeType)) {
			return;
		}

		String billLoadingNotEnded = this.getPageCache().get("billLoadingNotEnded");
		if (WfUtils.isNotEmpty(billLoadingNotEnded)) {
			this.getView().showTipNotification(
					ResManager.loadKDString("当前页面未加载结束，请稍后提交。", "ApprovalPagePluginNew_39", "bos-wf-formplugin"), 3000);
			return;
		}
		// An empty value and the placeholder "choosedesicionresult" both count as no decision
		// taken.
		Object checkedValueDecision = this.getModel().getValue("combo_decision");
		if (WfUtils.isEmptyString(checkedValueDecision) || "choosedesicionresult".equals(checkedValueDecision)) {
			String designPattern = WfConfigurationUtil.getConfigValue("designpattern");
			if (WfUtils.isEmpty(designPattern)) {
				// An empty configuration falls back to the select style. Only "radiopattern" shows
				// the tip panel, and any other value gets a field tip that clears once the combo
				// changes.
				designPattern = "selectpattern";
			}
			if ("radiopattern".equals(designPattern)) {
				getView().setVisible(Boolean.TRUE, "selectdesigntip");
			} else {
				FieldTip fieldTip = new FieldTip();
				fieldTip.setFieldKey("combo_decision");
				fieldTip.setLevel(FieldTip.FieldTipsLevel.Warning);
				fieldTip.setSuccess(false);
				fieldTip.setTipsType(FieldTip.FieldTipsTypes.notNull);
				fieldTip.setTip(ResManager.loadKDString("审批决策不能为空", "ApprovalPagePluginNew_31", "bos-wf-formplugin"));
				DeleteRule deleteRule = new DeleteRule();
				deleteRule.setAction("isChange");
				List<String> filedList = new ArrayList<String>(1);
				filedList.add("combo_decision");
				deleteRule.setFields(filedList);
				fieldTip.setDeleteRule(deleteRule);
				getView().showFieldTip(fieldTip);
			}
			getView().showTipNotification(
					ResManager.loadKDString("请在任务处理页签中选择您的审批决策，如：同意、驳回等。", "ApprovalPagePluginNew_28", "bos-wf-formplugin"));
			return;
		}

		// This is set before both submit paths, including the one that waits for the remark
		// dialog.
		LocalVariables.putLocalVariables(true, new String[] { "tohandle", "handled" });
		String remarkOnNodeEnabled = this.getPageCache().get("wf_remarkOnNodeEnabled");
		if ("true".equals(remarkOnNodeEnabled)) {
			boolean remarkRequired = "true".equals(this.getPageCache().get("wf_remarkOnNodeRequired"));
			FormShowParameter remarkParam = new FormShowParameter();
			remarkParam.setFormId("wf_submitremarkdialog");
			remarkParam.getOpenStyle().setShowType(ShowType.Modal);
			remarkParam
					.setCaption(ResManager.loadKDString("填写反馈意见", "SubmitRemarkUtil_1", "bos-wf-formplugin"));
			remarkParam.setCustomParam("remarkRequired", remarkRequired);
			remarkParam.setCustomParam("showPrevStep", false);
			// With remarks enabled, submission continues in "wfSubmitRemarkCallback" when the
			// dialog closes.
			remarkParam.setCloseCallBack(new CloseCallBack(this.getClass().getName(), "wfSubmitRemarkCallback"));
			getView().showForm(remarkParam);
		} else {
			this.doSubmit();
		}
	}
	
	/**
	 * 获取审批要点有效检查结果信息
	 *
	 * @param auditPointEntryEntities
	 * @return 包含检查检查结果及未通过原因的信息
	 */
	private Map<String, String> getAuditPointValidInfo(DynamicObjectCollection auditPointEntryEntities) {
		Map<String, String> auditPointValidInfo = new HashMap<>();
		StringBuilder checkResultNotify = new StringBuilder();
		StringBuilder failedReasonNotify = new StringBuilder();
		for (int i = 0; i < auditPointEntryEntities.size(); i++) {
			Boolean isNeedMark = ((DynamicObject) auditPointEntryEntities.get(i)).getBoolean("isneedmark");
			String checkResult = ((DynamicObject) auditPointEntryEntities.get(i)).getString("combo_ispass");
			// A row needs marking when isneedmark is set and its result is empty or still
			// UNCONFIRMED.
			if (isNeedMark && (AuditPointCheckResult.UNCONFIRMED.getNumber().equals(checkResult)
					|| WfUtils.isEmpty(checkResult))) {
				String displayName = ((DynamicObject) auditPointEntryEntities.get(i)).getString("displayname");
				checkResultNotify.append(displayName).append(' ');
			}
			Boolean isNeedReason = ((DynamicObject) auditPointEntryEntities.get(i)).getBoolean("isneedreason");
			ILocaleString failedReason = ((DynamicObject) auditPointEntryEntities.get(i))
					.getLocaleString("failedreason");
			if (isNeedReason && WfUtils.isEmpty(failedReason)
					&& AuditPointCheckResult.FAILED.getNumber().equals(checkResult)) {
				String displayName = ((DynamicObject) auditPointEntryEntities.get(i)).getString("displayname");
				failedReasonNotify.append(displayName).append(' ');
			}
		}
		auditPointValidInfo.put("checkResultInfo", checkResultNotify.toString());
		auditPointValidInfo.put("failedReasonInfo", failedReasonNotify.toString());
		return auditPointValidInfo;
	}

	/**
	 * 校验是否需要人工检查的审批要点是否都已经标注检查结果
	 *
	 * @param auditPointEntryEntities
	 * @return 标注了检查结果为true 未标注则返回false
	 */
	private boolean isAllMarked(DynamicObjectCollection auditPointEntryEntities) {
		boolean isAllMarked = true;
		for (DynamicObject auditPointEntryEntity : auditPointEntryEntities) {
			Boolean isNeedMark = auditPointEntryEntity.getBoolean("isneedmark");
			String checkResult = auditPointEntryEntity.getString("combo_ispass");
			if (isNeedMark && (AuditPointCheckResult.UNCONFIRMED.getNumber().equals(checkResult)
					|| WfUtils.isEmpty(checkResult))) {
				isAllMarked = false;
				break;
			}
		}
		return isAllMarked;
	}

	/**
	 * 校验需填写未通过原因的审批要点检查未通过是否都已经填写未通过原因
	 *
	 * @param auditPointEntryEntities 所有的审批要点实例数据
	 * @return 是否都已经填写 已填写则返回true
	 */
	private boolean isAllInstructe(DynamicObjectCollection auditPointEntryEntities) {
		boolean isAllInstructe = true;
		for (DynamicObject auditPointEntryEntity : auditPointEntryEntities) {
			String checkResult = auditPointEntryEntity.getString("combo_ispass");
			Boolean isNeedReason = auditPointEntryEntity.getBoolean("isneedreason");
			ILocaleString failedReason = auditPointEntryEntity.getLocaleString("failedreason");
			if (isNeedReason && WfUtils.isEmpty(failedReason)
					&& AuditPointCheckResult.FAILED.getNumber().equals(checkResult)) {
				isAllInstructe = false;
			}
		}
		return isAllInstructe;
	}

	/**
	 * 更新审批要点实例表
	 *
	 * @param auditPointEntryEntities
	 */
	private void updateAuditPoints(DynamicObjectCollection auditPointEntryEntities) {
		RepositoryService service = getRepositoryService();
		String currentUserId = RequestContext.get().getUserId();
		for (DynamicObject auditPointEntryEntity : auditPointEntryEntities) {
			Long auditPointsInsId = auditPointEntryEntity.getLong("auditpointinsid");
			AuditPointInstanceEntity auditPointInstanceEntity = (AuditPointInstanceEntity) service.findEntityById(
					auditPointsInsId, "wf_auditpointinstance");
			// 手动检查项设置检查结果
			if (AuditPointType.MANUALCHECKS.getNumber().equals(auditPointEntryEntity.getString("auditpoint_type"))) {
				String checkResult = auditPointEntryEntity.getString("combo_ispass");
				auditPointInstanceEntity.setCheckResult(checkResult);
				if (AuditPointCheckResult.FAILED.getNumber().equals(checkResult)) {
					// 若未通过 则设置未通过原因
					ILocaleString failedReason = auditPointEntryEntity.getLocaleString("failedreason");
					auditPointInstanceEntity.setFailedReason(failedReason);
				}
			}
			// The user id from the request context must be numeric.
			auditPointInstanceEntity.setAssigneeId(Long.valueOf(currentUserId));
			ILocaleString assigneeName = WfUtils.findUserName(Long.valueOf(currentUserId));
			auditPointInstanceEntity.setAssigneeName(assigneeName);
			service.saveOrUpdateEntity(auditPointInstanceEntity);
		}
	}
	
	protected void showClosePage(String message) {
		// A true result means the helper already handled closing the page.
		boolean success = ApprovalPluginUtil.executeClosePageAfterSubmitTask(true, this.getView());
		if (success) {
			return;
		}
		FormShowParameter parameter = this.getView().getFormShowParameter();
		// closeType=closeWin takes precedence over the source checks below.
		if (super.isExpectValueFromParams("closeType", "closeWin")) {
			showClosePageNormal(message);
			return;
		}
		Object opParam_yzj = parameter.getCustomParam("fromyzj");
		Object opParam_email = parameter.getCustomParam("ado");
		// A non-empty "fromyzj", "ado" equal to "view", or a WeLink origin leads to the view page.
		// Everything else uses the normal close page.
		if (WfUtils.isNotEmptyString(opParam_yzj) ||  (WfUtils.isNotEmptyString(opParam_email) && "view".equals(opParam_email))|| isFromWeLink()) { // 来自云之家、邮件查看或WeLink时 打开查看页面
			showClosePageForView(message);
			return;
		}
		showClosePageNormal(message);
	}
}
