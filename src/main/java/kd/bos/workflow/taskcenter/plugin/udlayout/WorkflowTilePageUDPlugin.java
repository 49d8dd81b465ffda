/*
 * Drives a tiled approval page: it builds decision radio buttons from the task's decision options
 * and tracks the chosen one both in curDecisionOption and as JSON under the page cache key
 * "currDecisionOption". Each change of decision redraws either the next-node panel or the
 * reject-node panel through initNextNode. A submit click runs an optional next-person
 * configuration check, then a delegate-recall confirmation, then submitData, which checks
 * attachment uploads and passes the decision to handleTask. Coordinate tasks hide the decision
 * panels and submit through submitCoordinateReply instead. Keys such as taskId and
 * processInstanceId are read from the page cache, which must already hold them.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.workflow.bpmn.model.AllowNextPersonSetting;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.SelectNodesModel;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.impl.util.SignatureUtils;
import kd.bos.workflow.taskcenter.plugin.udlayout.bus.WFApprovalPageUDTiFullBUS;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.NextNodeVo;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.AssignPersonToNextNodes;
import kd.bos.workflow.taskcenter.plugin.util.RejectNodesUtil;

/**
 * 平铺布局审批页面插件
 */
public class WorkflowTilePageUDPlugin extends AbstractApprovalPageUDPlugin{

	/**
	 * 当前选中的决策项
	 */
	private DecisionOption curDecisionOption;
	/** 决策项控件id */
	protected static final String RADIOGROUPFIELD = "designradiogroupfield";
	/** 决策项面板id */
	protected static final String DECISIONFLEXPANELAP = "decisionflexpanelap";
	/** 指定下一节点面板id */
	protected static final String NEXTNODEFLEXPANELAP = "nextnodeflexpanelap";
	/** 驳回节点面板id */
	protected static final String BACKTOFLEXPANELAP = "backtoflexpanelap";
	/** 驳回节点选择框id */
	protected static final String BACKTOCOMBOFIELD = "backtocombofield";

	/** 退回上一节点面板id */
	protected static final String FLEXPANEL_BACKTONODE = "backtonodepanel";
	/** 驳回节点选择框id */
	protected static final String REJECTNODECOMBOFIELD = "backtocombofield";
	/** 提交按钮id*/
	protected static final String SUBMIT_BUTTON = "submit_button";
	/** 协办提交按钮id*/
	protected static final String BTNSUBMIT_TASKCOORDINATE = "btnsubmit_taskcoordinate";
	/** 附件面板数据 */
	protected static final String ATTACHMENTPANELAP = "attachmentpanelap";
	/** 附件面板控件 */
	protected static final String ATTACHMENTPANEL = "attachmentpanel";
	protected static final String PARTICIPANTVARIABLE = "participantvariable";
	//校验回调id
	protected static final String CONFIRMCALLBACKIDFORVALIDATOR = "confirmCallBackIdForValidator";
	/**
	 * Page cache key holding an AllowNextPersonSetting as JSON; click reads it before submitting,
	 * and an empty value skips the next-person check.
	 */
	private static final String ALLOWNEXTPERSONSETTING = "allowNextPersonSetting";
	
	@Override
	public void initialize() {
		
		// click() dispatches on the key of each of these four controls.
		this.addClickListeners(SUBMIT_BUTTON, BTNSUBMIT_TASKCOORDINATE, "show_next_node_user", "appointnextparticipant");
	}
	@Override
	public void coordinateTaskShowAndHideen(){
		super.coordinateTaskShowAndHideen();
		// Coordinate tasks submit through their own button, so the decision, next-node and reject
		// panels and the normal submit button are hidden after the base class has set its own
		// visibility.
		getView().setVisible(Boolean.FALSE,
				new String[] {DECISIONFLEXPANELAP, NEXTNODEFLEXPANELAP,BACKTOFLEXPANELAP, SUBMIT_BUTTON});
	}

	@Override
	protected void auditTaskShowAndHideen() {
		super.auditTaskShowAndHideen();
		// Boolean.parseBoolean returns false for a missing key, so absent flags count as false and
		// the subscribe panel stays as the base class left it.
		Boolean isBackToBackVote=Boolean.parseBoolean(getPageCache().get("isBackToBackVote"));
		Boolean isYunzhijiaTask = Boolean.parseBoolean(getPageCache().get("isYunzhijiaTask"));
		// The subscribe controls are shown only for Yunzhijia tasks that are not back-to-back
		// votes.
		if(!isBackToBackVote&&isYunzhijiaTask) {
			getView().setVisible(Boolean.TRUE, "subscribepanel","subscribe");
		}
	}

	@Override
	protected void initCoordinateData() {
		super.initCoordinateData();
		//设置新的标题样式
		Map<String, Object> prop = new HashMap<>(1);
		// Retitles the tile panel for coordinate handling through a metadata update rather than a
		// label.
		prop.put("text", WfUtils.getPromptWordLocaleString("协办处理", "WorkflowTilePageUDPlugin_4", "bos-wf-formplugin"));		
		this.getView().updateControlMetadata("flexpanel_tileapproval", prop);
        
		Label msgLabel=(Label) this.getView().getControl("msglabelap");
		msgLabel.setText(ResManager.loadKDString("协办意见","WorkflowTilePageUDPlugin_2","bos-wf-formplugin",new Object[0]));
		Label attachmentLabel=(Label) this.getView().getControl("attachmentlabelap");
		attachmentLabel.setText(ResManager.loadKDString("协办附件","WorkflowTilePageUDPlugin_3","bos-wf-formplugin",new Object[0]));
		// Reloads the attachments the current user already added to this task's coordinate record,
		// so they reappear in the panel.
		Object[] attIds = CoordinateRecordUtil.getCoordinateAttachments(getPageCache().get("taskId"), RequestContext.get().getUserId());
		this.getModel().setValue(ATTACHMENTPANELAP, attIds);
		
		
	}
	
    @Override
    protected void initApproveProcessAttachment() {
    	super.initApproveProcessAttachment();
    	// Binds the process attachments to the attachment panel control after the base
    	// initialization.
    	initProcessAttachment(ATTACHMENTPANEL);
    }
	
	/**
	 * 初始化退回功能面板的显示
	 * @param decisionOption 决策选项
	 */
	protected void initBackToPanle(DecisionOption decisionOption){
		//是否显示驳回节点面板
		getView().setVisible(Boolean.TRUE, new String[] { BACKTOFLEXPANELAP,"backtonode"});
		//隐藏下一节点面板
		this.getView().setVisible(Boolean.FALSE, new String[] {NEXTNODEFLEXPANELAP});
		// A reject to the parent process hides the back-to-node panel; otherwise the audit type
		// decides whether it is shown.
		if(decisionOption.isRejectToParentProcessScene()){
			//驳回到父流程时，隐藏“退回上一节点”面板
			this.getView().setVisible(false, new String[]{FLEXPANEL_BACKTONODE});
		}else{
		    showRejectBackToNode(decisionOption.getAuditType());
		}
		
		// Long.valueOf throws NumberFormatException if processInstanceId is missing from the
		// cache.
		Long procId = Long.valueOf(getPageCache().get("processInstanceId"));
		
		//默认的驳回节点
		List<SelectNodesModel> rejectOptions = decisionOption.getRejectOptions();

		//确定可驳回的节点
		if ("rejectToPreAuditNode".equals(decisionOption.getDecisionScene()) || decisionOption.isRejectToParentProcessScene()) {
			// For reject-to-previous-audit-node and parent-process scenes, the configured reject
			// options are replaced by nodes computed from the flow for this task.
			List<Map<String, Object>> nextNodeList = getNextUserTaskNode(decisionOption.getAuditType(),
					decisionOption.getNumber(),getFlowElement(), getPageCache().get("businesskey"),
					Long.valueOf(getPageCache().get("taskId")));

			rejectOptions = ApprovalPageUDUtil.getRejectPreNode(nextNodeList);
		}else {
			// 动态驳回时过滤出已流转的节点
			if (((AuditTask) this.getFlowElement()).isDynamicReject()) {
				// With dynamic reject, only nodes the process has already passed through are kept;
				// the cast assumes the flow element is an AuditTask.
				rejectOptions = ApprovalPageUDUtil.filterUnFlowThrough(rejectOptions, procId);
			}
		}
		
		// 驳回节点排序
		rejectOptions = RejectNodesUtil.orderedRejectNodesForUdLayout(procId,rejectOptions);
		List<ComboItem> comboItems = new ArrayList<>();
		// An empty or null list yields one placeholder item valued "reason", so the combo always
		// has an item and get(0) below cannot fail.
		if (rejectOptions == null || rejectOptions.isEmpty()) {
			String nextNodeText = ResManager.loadKDString("待定（无下一步节点）", "AbstractApprovalPageUDPlugin_4",
					"bos-wf-formplugin", new Object[0]);
			ComboItem comboItem = new ComboItem();
			comboItem.setCaption(new LocaleString(nextNodeText));
			comboItem.setValue("reason");

			comboItems.add(comboItem);

		} else {
			for (SelectNodesModel rejectOption : rejectOptions) {
				String name = rejectOption.getName();
				String id = rejectOption.getItemId();
				ComboItem comboItem = new ComboItem();
				comboItem.setCaption(new LocaleString(name));
				comboItem.setValue(id);

				comboItems.add(comboItem);
			}
		}
		ComboEdit backToCombo=(ComboEdit)this.getControl(BACKTOCOMBOFIELD);
        //设置驳回节点
		backToCombo.setComboItems(comboItems);
		//设置默认的退回节点
		this.getView().getModel().setValue(BACKTOCOMBOFIELD, comboItems.get(0).getValue());
	}
	
	/**
	 * 初始化下一节点列表
	 */
	@Override
	protected void initNextNode(){
		// Nothing is drawn until a decision is current.
		if (curDecisionOption == null) {
			return ;
		}
		String addSign = getPageCache().get("addsign");
		flowElement = this.getFlowElement();
		String auditType = curDecisionOption.getAuditType();
		// A reject on a non-dynamic AuditTask is treated like approve: it lists next nodes instead
		// of filling the reject combo.
		boolean isLineReject = flowElement instanceof AuditTask && !((AuditTask) flowElement).isDynamicReject()
				&& "reject".equals(auditType);
		// 未展开下一步人员时，同意决策只显示指定按钮
		if (!WFApprovalPageUDTiFullBUS.getShowStatus(getPageCache()) && auditType.equals("approve")) {
			// Collapsed approve view: only the appoint and show-next-user buttons are visible
			// until the user expands the list.
			getView().setVisible(Boolean.FALSE, "flexpanelap1","backtoflexpanelap");
			getView().setVisible(Boolean.TRUE, NEXTNODEFLEXPANELAP, "appointnextparticipant", "show_next_node_user");
		}else {
			getView().setVisible(Boolean.TRUE, "flexpanelap1");
			// Expanded view: the show button is hidden because the list itself is now displayed.
			this.getView().setVisible(Boolean.FALSE,"show_next_node_user");
		
			if ("approve".equals(auditType) || isLineReject) {
				getView().setVisible(Boolean.TRUE, NEXTNODEFLEXPANELAP);
				getView().setVisible(Boolean.FALSE, BACKTOFLEXPANELAP);
				// When add-sign text is cached, it is shown as the next-node label and the node
				// lookup is skipped.
				if (addSign != null) {
					getModel().setValue("label_nextnode", addSign);
					return;
				}
				String auditNumber = curDecisionOption.getNumber();
				// The decision is cached as JSON under "decisionOption" for later requests.
				getPageCache().put("decisionOption", SerializationUtils.toJsonString(curDecisionOption));
				// 获取下一节点值
				String nextNodeIdAndTextListStr = getPageCache().get(auditNumber);
				List<Map<String, String>> nextNodeIdAndTextList = null;
				// Next-node lists are cached per decision number; on a miss they are computed
				// through getNextNodeInfo.
				if (WfUtils.isEmpty(nextNodeIdAndTextListStr)) {
					nextNodeIdAndTextList = getNextNodeInfo(auditType, auditNumber);
				} else {
					nextNodeIdAndTextList = SerializationUtils.fromJsonStringToList(nextNodeIdAndTextListStr, Map.class);
				}
				// The back-to-node and reject panels reappear only for a line reject whose audit
				// task allows reject-and-go-back.
				getView().setVisible(isLineReject && ((AuditTask) getFlowElement()).isAllowRejectAndGoBack(),
						new String[] { FLEXPANEL_BACKTONODE, BACKTOFLEXPANELAP });
				// Fills the next-node entry rows in the model from the same list that is converted
				// below.
				ApprovalPageUDUtil.setEntryEntityForNextnode(nextNodeIdAndTextList, getModel());

				// Each map becomes a NextNodeVo using the "nextNodId" and "nextNodeText" keys, and
				// the list is stored in the page cache.
				List<NextNodeVo> nextNodeVos = nextNodeIdAndTextList.stream()
						.map(new Function<Map<String, String>, NextNodeVo>() {
							@Override
							public NextNodeVo apply(Map<String, String> item) {
								NextNodeVo nextNodeVo = new NextNodeVo();
								nextNodeVo.setNextNodeId(item.get("nextNodId"));
								nextNodeVo.setNextNodeText(item.get("nextNodeText"));
								return nextNodeVo;
							}
						}).collect(Collectors.toList());
				WFApprovalPageUDTiFullBUS.setNextNodeVos(getPageCache(), nextNodeVos);
			} else if ("reject".equals(auditType) || "forceReject".equals(auditType)) {
				// Reject and forceReject draw the reject-node combo instead of the next-node list.
				initBackToPanle(curDecisionOption);
			}else if("terminate".equals(auditType)){
				// Terminate needs no target node, so both panels are hidden.
				this.getView().setVisible(Boolean.FALSE, new String[] {BACKTOFLEXPANELAP,NEXTNODEFLEXPANELAP});
			}
		}
	}
	
	/**
	 * 初始化决策
	 */
	@Override
	protected void initApprovalDecision(){
		super.initApprovalDecision();
	    List<DecisionOption> decisionOptions = getDecisionOptionList();
	    // The radio group is built from the decision options and pushed into the decision panel's
	    // metadata before a default is chosen.
	    FlexPanelAp headPanelAp = creatDecisionRadios(decisionOptions,DECISIONFLEXPANELAP,RADIOGROUPFIELD);
	    getView().updateControlMetadata(DECISIONFLEXPANELAP, headPanelAp.createControl());
	    
	    for (DecisionOption decisionOptionOne : getDecisionOptionList()) {
	    	// The first option flagged defaultDecision becomes current and is cached as JSON so
	    	// later requests can restore it. With no option flagged, no decision is preselected.
	    	if(Boolean.TRUE.equals(decisionOptionOne.getPropertyValue("defaultDecision"))) {
	    		curDecisionOption = decisionOptionOne;
	    		getPageCache().put("currDecisionOption",SerializationUtils.toJsonString(curDecisionOption));
	    		break;
	    	}
		}
	    if (curDecisionOption != null) {
	    	// The radio value is the decision number, which is what modifyDecision and submitData
	    	// match on.
	    	getView().getModel().setValue(RADIOGROUPFIELD, curDecisionOption.getNumber());
	    }
	}
	
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first entry of the change set is read, so a non-empty change set is assumed.
        Object newValue = changeData[0].getNewValue(); 
        // A decision change is applied only when canDoOperation("wf_participant", true) allows it;
        // otherwise the cached decision stays as it was.
        if (RADIOGROUPFIELD.equals(propName) && canDoOperation("wf_participant", true)) {
        	modifyDecision(newValue);
        }
    }
    
    /**
     * Matches String.valueOf(newValue) against each decision number; with no match the previous
     * decision stays current, yet initNextNode still redraws the page for it.
     */
    protected void modifyDecision(Object newValue){
    	List<DecisionOption> decisionOptionList = getDecisionOptionList();
    	for (DecisionOption decisionOptionOne : decisionOptionList) {
    		if(String.valueOf(newValue).equals(decisionOptionOne.getNumber())){
    			curDecisionOption = decisionOptionOne;
    			getPageCache().put("currDecisionOption",SerializationUtils.toJsonString(curDecisionOption));
    			break;
    		}
		}
		initNextNode();
    }

	@Override
	public void click(EventObject evt) {

		// Every click is ignored unless the participant operation check passes.
		if (!canDoOperation("wf_participant", true)) {
			return;
		}

		String key = ((Control) evt.getSource()).getKey();
		// Submit proceeds only for a task participant; for anyone else the later branches do not
		// match, so the click does nothing.
		if (SUBMIT_BUTTON.equals(key) && isTaskParticipant()) {
			// 指定流转下一节点人员检查
			String allowNextPersonSettingStr = getPageCache().get(ALLOWNEXTPERSONSETTING);
			if (WfUtils.isNotEmpty(allowNextPersonSettingStr)) {
				String auditNumber = (String) getModel().getValue(RADIOGROUPFIELD);
				DecisionOption decisionOption = getClickDecisionOption(auditNumber);
				// 如果决策点为"驳回"、"终止".则不需要检查下一节点流转人员
				List<String> auditTypeFilterList = new ArrayList<>();
				auditTypeFilterList.add("reject");
				auditTypeFilterList.add("forceReject");
				auditTypeFilterList.add("terminate");
				// Reject, forceReject and terminate skip the next-person check, and so does a null
				// decision, which submitData then reports.
				if (null != decisionOption && !auditTypeFilterList.contains(decisionOption.getAuditType())) {
					AllowNextPersonSetting allowNextPersonSetting = SerializationUtils
							.fromJsonString(allowNextPersonSettingStr, AllowNextPersonSetting.class);
					String personScence = allowNextPersonSetting.getAllowNextPersonScene();
					String nodeAssignValue = allowNextPersonSetting.getSceneNextNodeAssignValue();
					Map<String, String> assignPersonData = AssignPersonToNextNodes.getNextNodeIfoWithVerticalLayout(personScence, nodeAssignValue);
					String assignFlag = getPageCache().get("WF_NEXT_STEP_NODES_PERSON_SELECT");
					Long processInstanceId = WfUtils.normalizeId(getPageCache().get("processInstanceId"));
					Long processDefinitionId = WfUtils.normalizeId(getPageCache().get("processDefinitionId"));
					// A non-empty message shows a confirm dialog and stops here; confirmCallBack
					// resumes the submit on Yes/OK for the callback id
					// CALLBACK_NEXT_STEP_PERSON_CONF.
					String msg = AssignPersonToNextNodes.nextStepPersonConfCheck(assignFlag, assignPersonData, processInstanceId, processDefinitionId);
					if (WfUtils.isNotEmpty(msg)) {
						AssignPersonToNextNodes.showNextStepPersonConfConfimWithVerticalLayout(getView(), msg);
						return;
					}
				}
			}
			// Either runs submitData directly or shows a confirm with callback id
			// "submitDeleTaskRecall", which confirmCallBack turns into submitData on Yes/OK.
			ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.valueOf(getPageCache().get("taskId")),
					() -> {
						submitData();
					}, this.getView(), "submitDeleTaskRecall");
		} else if (BTNSUBMIT_TASKCOORDINATE.equals(key)) {
			submitCoordinateReply();
		} else if ("show_next_node_user".equals(key)) {
			// 点击显示下一步人员
			String decisionStr = getPageCache().get("currDecisionOption");
			// The current decision is restored from its cached JSON instead of relying on the
			// field.
			this.curDecisionOption = SerializationUtils.fromJsonString(decisionStr,
					DecisionOption.class);
			// Setting the show status makes initNextNode take the expanded branch.
			WFApprovalPageUDTiFullBUS.setShowStatus(getPageCache(), true);
			initNextNode();
		} else if ("appointnextparticipant".equals(key)) {
			// Appoint acts only while the list is collapsed; once it is expanded, further clicks
			// do nothing here.
			if (!WFApprovalPageUDTiFullBUS.getShowStatus(getPageCache())) {
				WFApprovalPageUDTiFullBUS.setShowStatus(getPageCache(), true);
				String decisionStr = getPageCache().get("currDecisionOption");
				this.curDecisionOption = SerializationUtils.fromJsonString(decisionStr,
						DecisionOption.class);
				WFApprovalPageUDTiFullBUS.setShowStatus(getPageCache(), true);
				initNextNode();
			}
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		MessageBoxResult callBackResult = messageBoxClosedEvent.getResult();
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// A declined "submitDeleTaskRecall" confirm matches neither branch and is passed to the
		// base class.
		if ((MessageBoxResult.Yes == callBackResult || MessageBoxResult.OK == callBackResult)
				&& "submitDeleTaskRecall".equals(callBackId)) {
			submitData();
		}else if("CALLBACK_NEXT_STEP_PERSON_CONF".equals(callBackId)) {
			// 指定下一节点流转人员检查回调
			if (MessageBoxResult.Yes == callBackResult || MessageBoxResult.OK == callBackResult) {
				// A confirmed next-person dialog leads into the same recall confirmation as a
				// direct submit.
				ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.valueOf(getPageCache().get("taskId")),() -> {
					submitData();
				},this.getView(), "submitDeleTaskRecall");
			}
		}else{
			super.confirmCallBack(messageBoxClosedEvent);
		}
	}
	
	@Override
	protected void submitCoordinateReply() {

		// 必填项校验
		boolean requiredValidatorSuccess = isRequiredValidatorSuccess();
		// The checks run in order: required fields, suspension, opinion, signature, record
		// existence, bill save; each failure notifies and returns early.
		if (!requiredValidatorSuccess) { // 校验未通过
			return;
		}

		try {

			// 判断任务是否挂起(提交协办前判断任务是否挂起)
			// 任务被挂起后不能提交
			if (this.isManualSuspend()) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("该任务为挂起状态，不能提交，请稍后再试或联系管理员解决。",
								"AbstractApprovalPageUDPlugin_14", "bos-wf-formplugin", new Object[0]));
				return;
			}

			ILocaleString taskCoordinateOpinion = (ILocaleString) this.getModel().getValue("msg_approval");
			// The coordinate opinion is mandatory regardless of other required-field settings.
			if (WfUtils.isEmpty(taskCoordinateOpinion)) {
				this.getView().showTipNotification(
						ResManager.loadKDString("请按要求填写“协办意见”。", "AbstractApprovalPageUDPlugin_10", "bos-wf-formplugin", new Object[0]));
				return;
			}

			boolean isSignatureCheckFailed = ApprovalPluginUtil.checkForceSignature(this.getView(),
					"signaturefield");
			if (isSignatureCheckFailed) {
				return;
			}
			/**协办记录是否存在**/
			String taskId = getPageCache().get("taskId");
			
			// Long.parseLong throws if taskId is missing; that lands in the catch below as a
			// failure tip.
			boolean exists = CoordinateRecordUtil.coordinateRecoredIsExist(Long.parseLong(taskId));
			if(!exists) {
				this.getView().showTipNotification(
						ResManager.loadKDString("当前任务不存在，可能已被处理。", "ApprovalPagePluginNew_18", "bos-wf-formplugin", new Object[0]));
				return;
			}
			
			HashMap<String, String> extInfo = new HashMap<>();
			// Bill data is saved before the reply, so a failed save never sends a coordinate
			// reply.
			boolean isSaveBillSuccess = saveBillInfo(extInfo, getFlowElement());
			if (isSaveBillSuccess) { // 保存成功
				String signature = SignatureUtils.getSignatureFromModel(this.getView());
				taskCoordinateReply(Long.valueOf(getPageCache().get("taskId")), taskCoordinateOpinion,
						ATTACHMENTPANELAP, signature);
				// After a successful reply, the page is closed.
				showClosePage(null);
			} else {// 保存失败
				// A failed save sets the reSubmitTaskcoordinate flag in the page cache.
				getPageCache().put("reSubmitTaskcoordinate", "true");
			}

		} catch (Exception e) {
			// Any exception is logged and shown as a coordinate-failed tip instead of propagating.
			logger.warn(WfUtils.getExceptionStacktrace(e));
			this.getView().showTipNotification(ApprovalPageUDConstant.coordinateFailedStr(e.getMessage()));
		}

	}
	
	protected void submitData() {

		// The decision is taken from the radio field value, not from curDecisionOption.
		String auditNumber = (String) getModel().getValue(RADIOGROUPFIELD);
		DecisionOption decisionOption = getClickDecisionOption(auditNumber);
		if (decisionOption == null) {
			this.getView().showTipNotification(
					ResManager.loadKDString("请检查是否选中决策项。", "WorkflowTilePageUDPlugin_1", "bos-wf-formplugin", new Object[0]));
			return;
		}

		IPageCache pageCache = this.getPageCache();
		DynamicObjectCollection attachmentData = (DynamicObjectCollection) getModel()
				.getValue(ATTACHMENTPANELAP);
		List<Map<String, Object>> attachmentInfoList = getAttachmentInfoList(attachmentData);
		// The attachment info is cached before the upload check, so it is written even when the
		// submit stops below.
		pageCache.put("attachmentInfoList", SerializationUtils.toJsonString(attachmentInfoList));
		/***校验附件是否上传完成***/
		IPageCache cache = getView().getService(IPageCache.class);
		String pageId = getView().getPageId();
		// Upload-in-progress markers are kept per page id under two different key forms.
		String uploadingAttJson = cache.get("UploadingAtt"+pageId);
        String uploadingImgJson = cache.get("UploadingImg:"+pageId);
        // Either marker being non-empty means an upload is still running, so the submit is
        // refused.
        boolean isNotSave = WfUtils.isNotEmpty(uploadingAttJson) || WfUtils.isNotEmpty(uploadingImgJson);
        if(isNotSave) {//附件没有保存
        	this.getView().showErrorNotification(ResManager.loadKDString("附件上传中，请稍后再试。","WorkflowAttachmePlugin_1","bos-wf-formplugin",new Object[0]));
        	return;
        }
		/**附件上传**/
		AttachmentFieldServiceHelper.saveTempAttachments(this.getView().getPageId());
		this.handleTask(decisionOption, "tile");
	}

	/**
	 * True only for the three reject scenes that pick their targets dynamically.
	 */
	private boolean isDynamicDecisionScene(String decisionScene) {
		return "rejectToPreAuditNode".equals(decisionScene) || "rejectToParentProcEditNode".equals(decisionScene)
				|| "rejectToParentProcPreNode".equals(decisionScene);
	}
	/**
	 * 
	 * 设置驳回信息
	 * 
	 * @param variablesMap
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void setRejectVariables(Map<String, Object> variablesMap) {
		// The dynamic participants are passed as the raw cached string.
		variablesMap.put("dynParticipant", getPageCache().get("dynParticipants"));
		String backToComboValue = (String) getModel().getValue(BACKTOCOMBOFIELD);
		// An empty combo value, for example when the reject panel was never drawn, falls back to
		// the first node from getNextNodeInfo for the map's auditType and auditNumber; it stays
		// empty if there is none.
		if(WfUtils.isEmpty(backToComboValue)){
			List<Map<String, String>> nextNodeInfo = getNextNodeInfo((String)variablesMap.get("auditType"), (String)variablesMap.get("auditNumber"));
			if(nextNodeInfo!=null && !nextNodeInfo.isEmpty()){
				backToComboValue = nextNodeInfo.get(0).get("nextNodId");
			}
		}
		variablesMap.put("nextNodeId", backToComboValue);
		// The base class is called after nextNodeId is set, so its handling sees this value.
		super.setRejectVariables(variablesMap);
	}

	@Override
	protected Map<String, Object> getAuditMessage() {
		// The base result is discarded; only the opinion and the must-input flag are returned.
		super.getAuditMessage();
		Map<String, Object> resultMap = new HashMap<String, Object>(2);
		ILocaleString multilineMessage = (ILocaleString)this.getModel().getValue("msg_approval");
		resultMap.put("auditMessage", multilineMessage);
		// The flag tells the caller whether an approval message is required for the "msg_approval"
		// field.
		resultMap.put("mustInputForApprovalMsg", isMustInputForApprovalMsg(this.getView(), "msg_approval"));
		return resultMap;
	}

}
