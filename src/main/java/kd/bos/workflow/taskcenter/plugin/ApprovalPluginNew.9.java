package kd.bos.workflow.taskcenter.plugin;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ShowType;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.form.control.Label;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BtnModel;
import kd.bos.workflow.bpmn.model.ExtendBtn;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.BillPagePluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricAttachmentEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricAttachmentEntityImpl;
import kd.bos.workflow.engine.impl.util.SignatureUtils;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.exception.WFBizOperationException;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.util.WfBOUtil;

/**
 * 
 * 流程审批单据插件
 */
public class ApprovalPluginNew extends AbstractWorkflowPlugin implements SignCallbackLisenter{

    public void showYunzhijiaPage(Boolean isShowYunzhijiaPage,Map<String, Object> param, String flexpanelap_cameprogresspanel, String flexpanelap_subscribepanel, String progresslabel) {
        if (isShowYunzhijiaPage) {
            Boolean isYunzhijiaTask = null;
            Boolean isBackToBackVote = null;
            String parentTaskIdString = null;
            Long parentTaskId = null;
            // An empty param means the values come from the page cache. A missing cache entry
            // parses as false, while a param map lacking either flag throws NullPointerException
            // on toString.
            if (param.isEmpty()){
                parentTaskIdString = this.getPageCache().get("parenttaskid");
                isYunzhijiaTask = Boolean.parseBoolean(this.getPageCache().get("isYunzhijiaTask"));
                isBackToBackVote = Boolean.parseBoolean(this.getPageCache().get("isBackToBackVote"));
            }else{
                parentTaskIdString = (String)param.get("parenttaskid");
                isYunzhijiaTask = Boolean.parseBoolean(param.get("isYunzhijiaTask").toString());
                isBackToBackVote = Boolean.parseBoolean(param.get("isBackToBackVote").toString());
            }
            
            // 云之家任务显示审批进度面板
            if (isYunzhijiaTask) {
                this.getView().setVisible(Boolean.TRUE, flexpanelap_cameprogresspanel);
                // 背靠背投票时隐藏订阅面板
                this.getView().setVisible(!isBackToBackVote, flexpanelap_subscribepanel);
                // 显示审批进度
                Label label = getControl(progresslabel);
                // Parsed only for a Yunzhijia task, so a missing or non-numeric parent task id in
                // the cache or param throws NumberFormatException here rather than on other tasks.
                parentTaskId = Long.parseLong(parentTaskIdString);
                Map<String, Integer> ParticipantAndApproverCount = getTaskService().getSignParticipantAndApproverCount(parentTaskId);
                // The count lookup has already run when a missing label ends the method, so the
                // service is called even when nothing is shown.
                if (label == null) {
                    return;
                }
                int approvaledUserCount = ParticipantAndApproverCount.get("approver").intValue();
                if (approvaledUserCount == 0)
                    label.setText(ResManager.loadKDString("您是第一个审批的人", "ApprovalPluginNew_23", "bos-wf-formplugin", new Object[0]));
                else {
                    int yzjParticipantCount = ParticipantAndApproverCount.get("participant").intValue();
                    // With 2 approvers out of 5 participants this reads "2/5人已处理".
                    String text = String.format(ResManager.loadKDString("%1$s/%2$s人已处理", "ApprovalPluginNew_59", "bos-wf-formplugin", new Object[0]), new Object[] { Integer.valueOf(approvaledUserCount), Integer.valueOf(yzjParticipantCount) });
                    label.setText(text);
                }
            } else {
                // Both panels are hidden for a non-Yunzhijia task and when the page is not shown
                // at all, so neither path leaves a stale progress panel.
                this.getView().setVisible(Boolean.FALSE, new String[] { flexpanelap_cameprogresspanel, flexpanelap_subscribepanel });
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] { flexpanelap_cameprogresspanel, flexpanelap_subscribepanel });
        }
    }
	
	// 取最后一个顿号之前的内容，不含顿号时返回null
	protected Object getRealValue(String value) {
		String realValue = null;
		int index = 0;
		if (value.contains("、")) {
			// 12289 is the code point of the same "、" checked by contains, so "甲、乙、丙" gives "甲、乙".
			// A null value throws NullPointerException.
			index = value.lastIndexOf(12289);
			realValue = value.substring(0, index);
		}
		return realValue;
	}
	
	protected void showClearEntryEntity(IDataModel model, String entryName) {
		ApprovalPluginUtil.clearEntryEntity(getView(), entryName);
	}
	
	/**
	 * 按审批类型设置下一步节点区域的标题
	 */
	protected void setNextNodeTitle(String auditType, String controlName, Boolean isYunzhijiaTask) {
		Label labelap_nextnode = this.getControl(controlName);
		String title = null;
		if ("approve".equals(auditType)) {
			title = ResManager.loadKDString("下一步节点", "ApprovalPluginNew_5", "bos-wf-formplugin", new Object[0]);
		} else if ("reject".equals(auditType)) {
			if (isYunzhijiaTask)
				title = ResManager.loadKDString("最终结果不同意驳回至", "ApprovalPluginNew_7", "bos-wf-formplugin", new Object[0]);
			else {
				title = ResManager.loadKDString("驳回至", "ApprovalPluginNew_6", "bos-wf-formplugin", new Object[0]);
			}
		} else if ("forceReject".equals(auditType)) {
			title = ResManager.loadKDString("驳回至", "ApprovalPluginNew_6", "bos-wf-formplugin", new Object[0]);
		} else if ("auditType_transfer".equals(auditType)) {
			title = String.format(ResManager.loadKDString("%s意见", "ApprovalPluginNew_8", "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getTransferName());
		} else if ("audittype_circulation".equals(auditType)) {
			title = String.format(ResManager.loadKDString("%s内容", "ApprovalPluginNew_9", "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getCirculationName());
		} else if ("audittype_reminder".equals(auditType)) {
			title = String.format(ResManager.loadKDString("%s内容", "ApprovalPluginNew_10", "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getUrgeName());
		} else if ("audittype_coordinate".equals(auditType)) {
			title = String.format(ResManager.loadKDString("%s内容", "ApprovalPluginNew_11", "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getCoordinateName());
		} else if ("audittype_coordinaterp".equals(auditType)) {
			title = String.format(ResManager.loadKDString("%s意见", "ApprovalPluginNew_12", "bos-wf-formplugin", new Object[0]), WfConfigurationUtil.getCoordinateName());
		}
		// An unrecognized auditType sets a null title. isYunzhijiaTask is unboxed only for
		// "reject", so a null flag throws only there.
		labelap_nextnode.setText(title);
	}
	
	/**
	 * 提交转签
	 * @return 转交人名称，失败时为null
	 */
	public String showSubmitTransfer(Map<String, Object> returnData, String taskid, ILocaleString transferopinion, Boolean transferSubscribe) {
		// returnDataUserId must be present and numeric. The name is read only after the transfer
		// succeeds.
		String transfererId = returnData.get("returnDataUserId").toString();
		try {
			super.getTaskService().taskTransfer(Long.parseLong(taskid), Long.parseLong(transfererId), transferopinion, transferSubscribe, Long.parseLong(RequestContext.get().getUserId()), false);
			return returnData.get("returnDataUserName").toString();
		} catch (Exception e) {
			// Engine errors show their own message, and others show a stack trace. Both return
			// null, so callers must treat null as a failed transfer.
			if (e instanceof WFEngineException) {
				this.getView().showErrorNotification(e.getMessage());
			} else {
				this.getView().showErrMessage(WfUtils.getExceptionStacktrace(e), ResManager.loadKDString("系统异常。", "ApprovalPluginNew_25", "bos-wf-formplugin", new Object[0]));
			}
			return null;
		}
	}
	
	// 将父任务下的审批记录组装为一个分组
	protected List<Map<String, Object>> setApprovalRecordItems(Long parenttaskid){
		List<Map<String, Object>> approvalRecordChildren = super.getTaskService().getApprovalRecordItemsByParentTaskId(parenttaskid);
		List<Map<String, Object>> approvalRecordItems = new ArrayList<>();
		Map<String, Object> approvalRecordItem = new HashMap<>();
		// All records under the parent task form one group, marked "wait" here regardless of the
		// children's results.
		approvalRecordItem.put("group", parenttaskid);
		approvalRecordItem.put("groupDecisionType", "wait");
		approvalRecordItem.put("children", approvalRecordChildren);
		approvalRecordItems.add(approvalRecordItem);
		return approvalRecordItems;
	}
	
	/**
	 * 拼接下一步节点与处理人的显示文本，并去掉末尾一个字符
	 */
	protected String getNextNodeEntryEntityText(Map<String, Object> map)
	{
		String showText = null;
		StringBuilder showTextMsg = null;
		showTextMsg = new StringBuilder();
		showTextMsg.append(map.get("nextNodeText")).append('-');
		if (!WfUtils.isEmptyString(map.get("nextDealPersonText")))
		{
			showTextMsg.append(map.get("nextDealPersonText"));
		}
		// The last character of the joined text is always dropped. Node "A" with no handler gives
		// "A-" then "A", and handler "B," gives "A-B," then "A-B".
		showText = showTextMsg.toString().subSequence(0, showTextMsg.toString().length() - 1).toString();
		return showText;
	}
	
	/**
	 * 获取当前审批节点BTN配置的扩展按钮列表
	 * 
	 * @return
	 */
	public List<ExtendBtn> getExtendBtns() {
		FlowElement auditTaskElements = getAuditTaskElements();
		if (auditTaskElements instanceof AuditTask) {
			AuditTask auditTask = (AuditTask) auditTaskElements;
			BtnModel btnModel = auditTask.getBtnModel();
			if (null != btnModel) {
				boolean extendBtnsWhenMatch = btnModel.isExtendBtnsWhenMatch();
				if (extendBtnsWhenMatch) {
					return btnModel.getExtendBtns();
				}
			}
		}
		// Null is returned when the node is not an AuditTask, has no button model, or the match
		// flag is off, so callers must check for null as well as an empty list.
		return null;
	}

	/**
	 * 执行扩展按钮调用单据操作
	 *
	 * @param operation
	 */
	public void showExtenBtns(String operation) {
		try {
			String billPageId = this.getPageCache().get("billPageId");
			if (WfUtils.isEmpty((billPageId))) {
				// 没有单据页面时，取为扩展按钮打开的移动单据页面
				billPageId = this.getPageCache().get("billSummmaryForExtendBtn");
				if (WfUtils.isEmpty(billPageId)) {
					this.getView().showErrorNotification(
							ResManager.loadKDString("缺少pageID，请确保该单据或基础资料存在“移动表单”。", "ApprovalPluginNew_53", "bos-wf-formplugin", new Object[0]));
					return;
				}
			}

			// 按参数决定是否向单据操作传递扩展按钮校验标识
			Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
			Object result = null;
			// The cast assumes a String value. Any other type throws ClassCastException, which the
			// catch below turns into a business operation error.
			if (customParams != null && customParams.get("wfCheckForExtendBtns") != null
					&& "true".equalsIgnoreCase((String) customParams.get("wfCheckForExtendBtns"))) {

				Map<String, String> variables = new HashMap<>(2);
				variables.put("wfCheckForExtendBtns", "true");

				// Only the part after the last dot is passed, so "x.y.save" becomes "save". With
				// no dot, lastIndexOf returns -1 and the whole string is used.
				result = invokeBillOperation(billPageId, operation.substring(operation.lastIndexOf('.') + 1), variables,
						true);
			} else {
				result = invokeBillOperation(billPageId, operation.substring(operation.lastIndexOf('.') + 1), null,
						true);
			}
			sendActionResultForBillOperation(result, billPageId);
		} catch (Exception e) {
			// Every failure, including a missing operation name in the cache, is wrapped so the
			// user sees the localized operation name with the cause.
			Exception bizOperationException = new WFBizOperationException(e,
					WFErrorCode.businessOperationError(),
					WfUtils.getOperationLocaleName(this.getPageCache().get("entitynumber"), operation).getLocaleValue(),
					e.getMessage());
			dealWithException(bizOperationException, null);
		}
	}
	
	/**
	 * 用于扩展按钮
	 * 手机端表单为单据汇总页面时，在容器中打开移动单据页面
	 *
	 * 同时負責将扩展按钮的PageId缓存
	 *
	 * @param context
	 */
	protected void showMobileBillForExtendBtn(TaskHandleContext context) {
		// The container is hidden first so it stays hidden whenever a later check returns early.
		this.getView().setVisible(Boolean.FALSE, new String[] { "flex_forbillsummary" });
		if (!WfConfigurationUtil.getMBillSummaryIsSupportExtendBtns()) {
			return;
		}
		String formkey = this.getPageCache().get("realFormKey");
		if (WfUtils.isNotEmpty(formkey)) {
			// formkey以$结尾或包含billSummary时为单据汇总页面
			if ((formkey.endsWith("$") || formkey.contains("billSummary")) && context.getFlowElement() instanceof AuditTask) {
				AuditTask auditTask = (AuditTask) context.getFlowElement();
				BtnModel btnModel = auditTask.getBtnModel();
				if (btnModel != null && btnModel.isExtendBtnsWhenMatch()) {
					if (!btnModel.getExtendBtns().isEmpty()) {
						String entitynumber = this.getPageCache().get("entitynumber");
						String businesskey = this.getPageCache().get("businesskey");
						// A mobile bill page is opened only when a form with the entity number
						// plus "_mob" exists. Otherwise nothing is cached and showExtenBtns
						// reports the missing pageID.
						String mobFormKey = entitynumber + "_mob";
						if (BillPagePluginUtil.isExistForFormId(mobFormKey)) {
							BillShowParameter parameter = getBillShowParameter(false, businesskey, mobFormKey,
									entitynumber);
							parameter.getOpenStyle().setTargetKey("flex_forbillsummary");
							parameter.getOpenStyle().setShowType(ShowType.InContainer);
							parameter.addCustPlugin("kd.bos.workflow.runtime.plugin.ApprovalBillControlPlugIn");
							parameter.setPkId(WfUtils.getBusinessKeyFromEntityType(businesskey, entitynumber));

							// The page id is chosen before showForm so the same id can be cached
							// and later targeted by showExtenBtns.
							String pageId = UUID.randomUUID().toString();
							parameter.setPageId(pageId);

							this.showForm(parameter);

							// 缓存PageID
							this.getPageCache().put("billSummmaryForExtendBtn", pageId);
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * 提交协同回复
	 *
	 * @param taskId
	 * @param taskCoordinateOpinion
	 * @param taskCoordinateAttachmentName
	 * @return
	 */
	public Boolean showSubmitTaskCoordinate(String taskId, ILocaleString taskCoordinateOpinion, String taskCoordinateAttachmentName) {

		// The existence check runs before any bill save or reply, so a task already handled
		// elsewhere stops with a tip and no side effects.
		boolean exists = WfBOUtil.existByORM("wf_task", taskId);
		if (!exists) {
			this.getView().showTipNotification(
					ResManager.loadKDString("当前任务不存在，可能已被处理。", "ApprovalPluginNew_33", "bos-wf-formplugin", new Object[0]));
			return Boolean.FALSE;
		}
		Boolean isSuccess = Boolean.TRUE;
		try {
			boolean isSaveBillSuccess = true;
			// 如果有在协同回复中编辑单据字段，则回复前保存单据。
			FlowElement flow = getAuditTaskElements();
			if (flow instanceof UserTask && ((UserTask) flow).getAutoCoordinateModel() != null
					&& ((UserTask) flow).getAutoCoordinateModel().isAutoCoordianteFieldModify()) {
				// The bill is saved before replying only when the node allows editing bill fields
				// in the coordinate reply. A failed save skips the reply and sets the resubmit
				// flag instead.
				isSaveBillSuccess = saveBillInfo(new HashMap<String, String>(), flow);
			}

			if (isSaveBillSuccess) {
				// 附件信息
				String client = RequestContext.get().getClient();
				RequestContext requestContext = RequestContext.get();
				// The request client is switched to this terminal only for the attachment read and
				// the reply. The finally block restores it on every exit, including the early
				// FALSE return and exceptions.
				requestContext.setClient(this.getTerminalWay());
				try {
					List<HistoricAttachmentEntity> entities = getAttachmentInfos(taskCoordinateAttachmentName);
					// Null means uploads are still running and a tip has already been shown. An
					// empty list means no attachments, and the reply goes ahead.
					if (null == entities) {
						return Boolean.FALSE;
					}
					boolean isPC = ApprovalPluginUtil.isPCShow(this.getView().getFormShowParameter());
					String signature = SignatureUtils.getSignatureFromModel(this.getView(), isPC ? "signaturefield_crd" : "signaturefield");
					super.getTaskService().taskCoordinateReply(Long.valueOf(Long.parseLong(taskId)), taskCoordinateOpinion, entities, signature);
				} finally {
					RequestContext rc = RequestContext.get();
					rc.setClient(client);
				}

				return isSuccess;
			} else {
				isSuccess = Boolean.FALSE;
				// 设置标识重新提交协同回复
				this.getPageCache().put("reSubmitTaskcoordinate", "true");
			}
		} catch (Exception e) {
			isSuccess = Boolean.FALSE;
			if (e instanceof WFEngineException) {
				this.getView().showErrorNotification(e.getMessage());
			} else {
				this.getView().showErrMessage(ResManager.loadKDString("系统异常。", "ApprovalPluginNew_25", "bos-wf-formplugin", new Object[0]), WfUtils.getExceptionStacktrace(e));
			}
		}

		return isSuccess;
	}
	/**
	 * 获取附件信息
	 * @param attachmentKey
	 * @return
	 */
	protected List<HistoricAttachmentEntity> getAttachmentInfos(String attachmentKey) {

		String pageId = this.getView().getPageId();
		// Both keys must match the ones used by the upload handling. Any pending upload blocks the
		// whole reply rather than sending a partial attachment list.
		String uploadingAttJson = this.getPageCache().get("UploadingAtt" + pageId);
		String uploadingImgJson = this.getPageCache().get("UploadingImg:" + pageId);
		boolean isNotSave = WfUtils.isNotEmpty(uploadingAttJson) || WfUtils.isNotEmpty(uploadingImgJson);
		// 检查附件上传
		if (isNotSave) {
			this.getView().showTipNotification(ResManager.loadKDString("附件上传中，请稍后再试。", "WorkflowAttachmePlugin_1", "bos-wf-formplugin", new Object[0]));
			return null;
		}
		DynamicObjectCollection cols = (DynamicObjectCollection) this.getModel().getValue(attachmentKey);
		if (null == cols || cols.size() == 0)
			return new ArrayList<HistoricAttachmentEntity>(0);
		List<HistoricAttachmentEntity> taskCoordinateAttachmentInfos = new ArrayList<HistoricAttachmentEntity>(cols.size());
		HistoricAttachmentEntity attachmentInfo = null;
		DynamicObject dynamicObject = null;
		Long attachmentId = null;
		ILocaleString attachmentName = null;
		for (DynamicObject obj : cols) {
			attachmentId = obj.getLong("fbasedataid_id");
			dynamicObject = (DynamicObject) obj.get("fbasedataid");
			attachmentInfo = new HistoricAttachmentEntityImpl();
			// When the base data object is absent, the entity keeps only its url id and has no
			// name.
			if (null != dynamicObject) {
				attachmentName = dynamicObject.getLocaleString("name");
				attachmentInfo.setName(attachmentName);
			}
			attachmentInfo.setUrlId(attachmentId);
			taskCoordinateAttachmentInfos.add(attachmentInfo);
		}
		// 保存临时附件
		AttachmentFieldServiceHelper.saveTempAttachments(this.getView().getPageId());
		return taskCoordinateAttachmentInfos;
	}
	/**
	 * 获取提交协同回复后的消息。
	 *
	 * @return
	 */
	protected String getTaskCoordinaterpSucMsg() {
		return ResManager.loadKDString("协办任务处理成功。", "ApprovalPluginNew_26", "bos-wf-formplugin", new Object[0]);
	}
	
	/**
	 * 获取审批单标题显示
	 * @param customParams
	 * @param isPCShow
	 * @return
	 */

	public ILocaleString getCaptainForInitial(Map<String, Object> customParams, Boolean isPCShow) {
		Object object = customParams.get("taskHandleContext");
		if (null == object) {
			// An empty caption is returned when there is no handle context or no task, so the
			// initial title never fails on an unopened task.
			return new LocaleString("");
		}
		TaskHandleContext context = (TaskHandleContext) object;
		TaskInfo task = context.getTask();
		if (null == task) {
			return new LocaleString("");
		}
		return getCaptain(isPCShow, context);
	}

	/**
	 * 获取审批单标题显示
	 * @param isPCShow
	 * @param context
	 * @return
	 */
	protected ILocaleString getCaptain(Boolean isPCShow, TaskHandleContext context) {
		TaskInfo entity = context.getTask();
		ILocaleString captain = null;
		if (isPCShow) {
			captain = entity.getCaptionPC();
		} else {
			captain = entity.getCaptionMob();
		}
		// A configured PC or mobile caption wins. Otherwise PC combines the start name with the
		// entity name.
		if (null != captain && WfUtils.isNotEmpty(captain))
			return captain;
		ILocaleString entityName = entity.getEntityName();
		if (isPCShow)
			return WfMultiLangUtils.getMultiLangValueCaption(entity.getStartName(), entityName);

		// 检查单据是否存在
		if (context.getBillExist())
			return entityName;
		// On mobile, the entity name is shown only when the bill still exists, and a deleted bill
		// shows the prompt instead.
		return WfUtils.getPromptWordLocaleString(
				"单据不存在，可能已被删除",
				"WFMultiLangConstants_12", "bos-wf-engine");
	}
	

}
