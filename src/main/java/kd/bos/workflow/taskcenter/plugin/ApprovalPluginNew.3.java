package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.base.MobileBaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.dlock.DLockInfo;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.SignCallbackLisenter;
import kd.bos.form.control.Image;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.workflow.bpmn.converter.constants.StencilConstants;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BillSetting;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.component.ApprovalRecord;
import kd.bos.workflow.component.approvalrecord.ApprovalAttachmentInfo;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.domain.model.NodeForkJoinModel;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.management.BillPageAttributeConfigEntity;
import kd.bos.workflow.engine.impl.util.SignatureUtils;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;
import kd.bos.workflow.taskcenter.plugin.util.ShowForm;
import kd.bos.workflow.taskcenter.plugin.util.ShowFormResult;

@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
public class ApprovalPluginNew extends AbstractWorkflowPlugin implements SignCallbackLisenter {

	private void showBillPage(TaskHandleContext context) {
		getView().setVisible(Boolean.TRUE, new String[] {"flexpanel_yyym"});
		getView().setVisible(Boolean.FALSE, new String[] {"flexpanel_html"});
		String formkey = getPageCache().get("realFormKey");
		ShowFormResult showFormResult = new ShowForm(context, ShowForm.NODETYPE_AUDIT, formkey)
				.setPageCache(getView().getPageCache()).setTargetKey("flexpanel_yyym")
				.setParameterType(getView().getFormShowParameter().getCustomParam("type")).build();
		boolean success = showFormResult.isSuccess();
		// PC only toggles the no-page label. Mobile uses the full exception panel, which also
		// covers a missing bill.
		if (context.getPcShow()) {
			getView().setVisible(!success, new String[] {"label_noshowbillpage"});
		} else {
			setBillExceptionInfo(success, context.getBillExist(), "flexpanelap_billexception",
					"label_noshowbillpage", "flexpanelap_billnotexist", "imageap_billnotexist", "flexpanel_yyym");
		}
		if (success) {
			FormShowParameter parameter = showFormResult.getParameter();
			// Archive route info goes onto the parameter before the form is opened.
			ArchiveFormService.create().setArchiveRouteInfo(getView(), parameter);
			showForm(parameter);
		} else {
			getView().showErrorNotification(showFormResult.getErrorMsg());
		}
	}

	// Always returns a list, empty when there is no bill setting or no config for the chosen
	// terminal. PC reads the page config and mobile reads the mobile page config.
	private List<String> getDisVisbleNumbersForBill(UserTask currentNode, Boolean pcShow) {
		List<String> disVisbleNumber = new ArrayList();

		BillSetting billSetting = currentNode.getBillSetting();
		if (billSetting == null) {
			return disVisbleNumber;
		}

		if (pcShow.booleanValue()) {

			List<BillPageAttributeConfigEntity> pcConfigs = billSetting.getPageAttrConfig();

			if ((pcConfigs == null) || (pcConfigs.isEmpty())) {
				return disVisbleNumber;
			}

			for (BillPageAttributeConfigEntity cfg : pcConfigs) {
				if (cfg.isHide()) {
					disVisbleNumber.add(cfg.getFieldnumber());
				}
			}
		} else {
			List<BillPageAttributeConfigEntity> mobileConfigs = billSetting.getMobilePageAttrConfig();

			if ((mobileConfigs == null) || (mobileConfigs.isEmpty())) {
				return disVisbleNumber;
			}

			for (BillPageAttributeConfigEntity cfg : mobileConfigs) {
				if (cfg.isHide()) {
					disVisbleNumber.add(cfg.getFieldnumber());
				}
			}
		}

		return disVisbleNumber;
	}

	protected void setBillExceptionInfo(Boolean isBillPageExist, Boolean isBillDataExist, String billPanelException,
			String billPageNoExistLabel, String billDataNoExistPanel, String billDataNoExistImageKey,
			String billPanelNormal) {
		// The exception panel replaces the normal panel when either the page or the data is
		// missing.
		Boolean isShowBillPanelException = !isBillPageExist || !isBillDataExist;
		this.getView().setVisible(isShowBillPanelException, new String[] {billPanelException});
		this.getView().setVisible(!isShowBillPanelException, new String[] {billPanelNormal});
		if (isShowBillPanelException) {
			// Missing data takes precedence: the not-exist panel and its image show, and the
			// page-missing label only shows when the data exists.
			getView().setVisible(isBillDataExist, new String[] {billPageNoExistLabel});
			getView().setVisible(!isBillDataExist, new String[] {billDataNoExistPanel});
			if (!isBillDataExist) {
				Image billImageLabel = (Image) getControl(billDataNoExistImageKey);
				billImageLabel.setUrl(PictureResourceEnum.MOBILE_BILL_NOTEXIST.getValue());
			}
		}
	}

	protected void showBillInfoForUserTask(Object type, CloseCallBack callBack, Boolean isPCShow,
			TaskHandleContext context, String targetKey) {

		getView().setVisible(Boolean.FALSE, new String[] {"flexpanel_html"});

		String formkey = getPageCache().get("realFormKey");

		ShowFormResult showFormResult = new ShowForm(context, ShowForm.NODETYPE_USER, formkey)
				.setPageCache(getView().getPageCache()).setTargetKey(targetKey).setParameterType(type)
				.setCallBack(callBack).setParentPageId(getView().getPageId()).build();
		boolean success = showFormResult.isSuccess();
		if (context.getPcShow()) {
			getView().setVisible(!success, new String[] {"label_noshowbillpage"});
		} else {
			setBillExceptionInfo(success, context.getBillExist(), "flexpanelap_billexception",
					"label_noshowbillpage", "flexpanelap_billnotexist", "imageap_billnotexist", "flexpanelap_bill");
		}
		if (success) {
			FormShowParameter parameter = showFormResult.getParameter();
			ArchiveFormService.create().setArchiveRouteInfo(getView(), parameter);
			showForm(parameter);
		} else {
			getView().showErrorNotification(showFormResult.getErrorMsg());
		}

	}

	@Deprecated
	protected BillShowParameter getBillShowParameter(Boolean isPCShow, String businesskey, String formId,
			String entitynumber) {
		BillShowParameter para_base = null;
		QFilter q = new QFilter("number", "=", entitynumber);
		QFilter[] filters = new QFilter[] {q};
		DynamicObject dynamicObject =
				BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "modeltype", filters);
		String modelType = dynamicObject.getString("modeltype");
		FormShowParameter parameter;
		if (isPCShow.booleanValue()) {
			// A "BaseFormModel" entity gets a base parameter, and any other model type gets a bill
			// parameter, for the chosen terminal.
			if ("BaseFormModel".equals(modelType)) {
				parameter = new BaseShowParameter();
			} else {
				parameter = new BillShowParameter();
			}
		} else {
			if ("BaseFormModel".equals(modelType)) {
				parameter = new MobileBaseShowParameter();
			} else {
				parameter = new MobileBillShowParameter();
			}
		}
		((BillShowParameter) parameter).setBillStatus(BillOperationStatus.VIEW);
		// An empty business key leaves the primary key unset.
		if (0 != businesskey.length()) {
			((BillShowParameter) parameter)
					.setPkId(WfUtils.getBusinessKeyFromEntityType(businesskey, entitynumber));
		}
		((BillShowParameter) parameter).setFormId(formId);
		((BillShowParameter) parameter).setCustomParam("SOURCE", "WF");
		((BillShowParameter) parameter).setCustomParam("SCENE", "AUDITFLOW");
		((BillShowParameter) parameter).setCustomParam("CURNODE", getPageCache().get("CURNODE"));

		((BillShowParameter) parameter).setCustomParam("bizIdentifyKey",
				getPageCache().get("bizIdentifyKey"));

		return (BillShowParameter) parameter;
	}



	private boolean isMobileFormModel() {
		String formkey = getPageCache().get("realFormKey");
		// "realFormKey" must be in the page cache. A key ending in "&mfm" marks a mobile form
		// model.
		return formkey.endsWith("&mfm");
	}

	protected void initProcessAttachment() {
		Boolean showProcAttach = Boolean.FALSE;
		AuditTask auditTask = (AuditTask) getAuditTaskElements();
		// The attachment panel shows only for an audit task that allows process attachments. A
		// null task keeps it hidden.
		if ((null != auditTask) && auditTask.isAllowUploadProcAttach()) {
			showProcAttach = true;
		}
		this.getView().setVisible(showProcAttach, new String[] {"flexpanel_procattach"});
	}

	protected void showRejectBackToNode(String auditType, String nextNodeId) {
		Boolean showRejectBackToNode = Boolean.FALSE;
		Long processDefinitionId =
				WfUtils.normalizeId(getPageCache().get("processDefinitionId"));
		Long processInstanceId =
				WfUtils.normalizeId(getPageCache().get("processInstanceId"));
		String srcNodeId = getPageCache().get("taskdefinitionkey");
		RepositoryService repositoryService = WfUtils.getWfService().getRepositoryService();
		BpmnModel bpmnModel =
				repositoryService.getBpmnModel(processDefinitionId, processInstanceId);
		AuditTask auditTask = (AuditTask) bpmnModel.getFlowElement(srcNodeId);
		Map<String, NodeForkJoinModel> models = bpmnModel.getMainProcess().getForkJoinModels();
		// A Yunzhijia task qualifies only on "forceReject" and any other audit task only on
		// "reject". The node must also allow reject-and-go-back.
		if ((null != auditTask) && auditTask.isAllowRejectAndGoBack()
				&& ((!(auditTask instanceof YunzhijiaTask)) && "reject".equals(auditType)
						|| ((auditTask instanceof YunzhijiaTask) && "forceReject".equals(auditType)))) {
			if ((srcNodeId != null) && (nextNodeId != null)) {
				if ((models.get(srcNodeId) != null) && (models.get(nextNodeId) != null)) {
					// The source and target nodes must both appear in the fork-join models and
					// share the same fork structure. A node missing from the map keeps the panel
					// hidden.
					if (models.get(srcNodeId).getForkStructure()
							.equals(models.get(nextNodeId).getForkStructure())) {
						showRejectBackToNode = Boolean.TRUE;
					}
				}
			}
		}
		getView().setVisible(showRejectBackToNode, new String[] {"backtonodepanel"});
	}

	protected void showApprovalRecord(Boolean isPCShow, Boolean approvalIsNew, Boolean hideChat,
			Boolean isNewApprovalRecord) {
        // Without an "isTaskExist" cache value of "true", nothing is built, because a missing
        // value parses as false.
        boolean isTaskExist = Boolean.parseBoolean(super.getPageCache().get("isTaskExist"));
        if (!isTaskExist) {
            return;
        }
        Long processInstanceId = WfUtils.normalizeId(super.getPageCache().get("processInstanceId"));
        String businesskey = super.getPageCache().get("businesskey");
        String curTaskId = getPageCache().get("taskid");
        String oriClient = RequestContext.get().getClient();
        List<IApprovalRecordGroup> approvalRecordItems = null;
        try {
            // A web request from a non-web terminal is fetched as "mobile", so the records come
            // back in mobile form for that terminal.
            if ("web".equalsIgnoreCase(oriClient) && !"web".equalsIgnoreCase(getTerminalWay())) {
                RequestContext.get().setClient("mobile");
            }
            approvalRecordItems = ApprovalPluginUtil.getApprovalRecordItems(super.getTaskService(), processInstanceId, businesskey,
                    curTaskId, isNewApprovalRecord);
        } finally {
            // Restoring in finally puts the shared request context back to its original client
            // even if fetching the records throws.
            RequestContext.get().setClient(oriClient);
        }
        ApprovalRecord approvalRecord = (ApprovalRecord) this.getControl("approvalrecordap");
        approvalRecord.setYzjParameter(businesskey, String.valueOf(processInstanceId),
                "wf_taskCenter");
        Map<String, Object> parameters = new HashMap<>();
		// "hideMoreChat" is left blank only on PC with chat shown. Every other combination sends
		// "true".
		parameters.put("hideMoreChat", isPCShow && !hideChat ? "" : "true");
		parameters.put("hideChat", hideChat ? "true" : "");
        parameters.put("isPC", isPCShow.toString());
        parameters.put("approvalIsNew", approvalIsNew);
        String billPageId = getPageCache().get("billPageId");
        parameters.put("pageId", billPageId);
        boolean isDDOrQYWX = isNotFromYZJ();
        parameters.put("isDDOrQYWX", isDDOrQYWX);
        parameters.put("procInstId", processInstanceId);
        approvalRecord.setParameters(parameters);
        for (IApprovalRecordGroup approvalRecordItem : approvalRecordItems) {
            List<IApprovalRecordItem> children = approvalRecordItem.getChildren();
            if (WfUtils.isEmptyForCollection(children)) {
                continue;
            }
            for (IApprovalRecordItem child : children) {
                if (!isPCShow && approvalIsNew
                        && StencilConstants.HIDE_AUDIT_GROUP_CATEGORIES.contains(child.getNodeType())) {
                    // On the new mobile layout, items of the hidden audit categories get user id
                    // -1 instead of their real user.
                    child.setUserId(-1L);
                }
                SignatureUtils.handleApprovalRecordSignatureUrl(child);
                List<ApprovalAttachmentInfo> attachments = child.getAttachments();
                if (CollectionUtils.isEmpty(attachments)) {
                    continue;
                }
                // Every non-blank attachment link gets this page's id appended, e.g. a page id of
                // "p1" adds "&pageId=p1". Blank links stay as they are.
                String appendUrl = "&pageId=" + getView().getPageId();
                for (ApprovalAttachmentInfo attachmentInfo : attachments) {
                    String downloadUrl = attachmentInfo.getDownloadUrl();
                    if (StringUtils.isNotBlank(downloadUrl)) {
                        attachmentInfo.setDownloadUrl(downloadUrl + appendUrl);
                    }
                    String previewUrl = attachmentInfo.getPreviewUrl();
                    if (StringUtils.isNotBlank(previewUrl)) {
                        attachmentInfo.setPreviewUrl(previewUrl + appendUrl);
                    }
                }
            }
		}
        approvalRecord.setArData(approvalRecordItems);
		List openIds = ApprovalPluginUtil.getOpenIdsForApprovalRecord(approvalRecordItems);
        // The ids are cached only when there are some, so an empty result leaves any earlier
        // cached value in place.
        if (WfUtils.isNotEmptyForCollection(openIds)) {
            getPageCache().put("approvalRecordItems", SerializationUtils.toJsonString(openIds));
        }
    }

    protected Boolean submitData(JSONObject arg) {
		// Nothing is submitted when no task id is cached.
		if (WfUtils.isEmpty(getPageCache().get("taskid")))
			return Boolean.valueOf(false);

		// The lock key is per task, so "123" in the cache gives "wf/taskcomplete/123". A lock
		// already recorded under that key skips the attempt entirely and goes straight to the busy
		// tip below.
		Long taskId = Long.parseLong(getPageCache().get("taskid"));
		String key = String.format("wf/taskcomplete/%s", taskId);
		DLockInfo lockInfo = DLock.getLockInfo(key);
		if (lockInfo == null) {
			try (DLock lock = DLock.create(key, "completeTaskOuterSet[" + taskId + "]").fastMode()) {
				// Waits up to 60000 ms (60 seconds) for the lock. If it is still not acquired,
				// control falls through to the busy tip and false is returned.
				boolean lockSuccess = lock.tryLock((long) 60000);
				// The try-with-resources keeps the lock held until doSubmitData returns, then
				// releases it even when the submit throws.
				if (lockSuccess)
					return doSubmitData(arg);
			}
		}
		getView()
				.showTipNotification(ResManager.loadKDString("当前任务被锁定，可能在处理中，请稍后再试。", "ApprovalPluginNew_61",
						"bos-wf-formplugin", new Object[0]));
		return Boolean.valueOf(false);
	}

}
