/*
 * Drives the floating approval panel of a workflow task form. initApprovalDecision sorts the
 * decision options into buttons on both the single-line and multi-line toolbars. itemClick then
 * leads, through an optional confirmation, to floatPageApproval, which checks the opinion and
 * calls handleTask. The opinion input switches between a single-line box and either a plain
 * multi-line box or a rich-text editor, carrying text across each switch. The page cache is the
 * shared state between calls: initApprovalDecision must run before initNextNode and
 * showAllNextNodesPage read "currConsentDecisionList", and dialogs resume their work through
 * closedCallBack using cached keys.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import java.util.ArrayList;
import java.util.EventObject;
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
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.FireFocusEvent;
import kd.bos.form.control.events.InputFocusListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.ApprovalRecordHtmlAdapter;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.impl.util.SignatureUtils;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.udlayout.bus.WFApprovalPageUDFloFullBUS;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

/**
 * 表单页的基本审批操作(通过、拒绝、提交等)
 */
public class WorkflowFloatPageUDPlugin extends AbstractApprovalPageUDPlugin implements InputFocusListener {

	private static final long serialVersionUID = 6045844462414543715L;
	
	/**
	 * 基本审批操作-审批通过
	 */
	protected static final String CONSENTDECISIONS = "consentdecisions";
	
	/**
	 * 基本审批操作-审批拒绝
	 */
	protected static final String REJECTDECISIONS = "rejectdecisions";
	
	/**
	 * 基本审批操作-审批终止
	 */
	protected static final String TERMINADECISIONS = "terminadecisions";
	
	/**
	 * 基本审批工具栏(单行)
	 */
	protected static final String APPROVALDECISIONTOOLBAR = "approvaldecisiontoolbar";
	
	/**
	 * 附件
	 */
	protected static final String ATTACHMENT = "attachment";
	
	/**
	 * 附件数量
	 */
	protected static final String ATTACHMENTNUM = "attachmentnum";
	
	/**
	 * 审批意见(单行)
	 */
	protected static final String MSG_APPROVAL = "msg_approval";
	
	protected static final String CALLBACK_ISCONTAINUNDOCOORDINATE = "callBack_isContainUndoCoordinate";
	
	/**
	 * 查看所有节点
	 */
	protected static final String VIEWALLNEXTNODES = "viewallnextnodes";
	
	/**
	 * 基本审批工具栏(多行)
	 */
	protected static final String MULTILLINEDECISIONTOOLBAR = "multillinedecisiontoolbar";
	
	/**
	 * 单行富文本切换(单行富文本) tag
	 */
	protected static final String SINGLEMULTIVECTORAP = "singlemultivectorap";
	
	/**
	 * 单行富文本切换(单行) tag
	 */
	protected static final String MULTIVECTORAP = "multivectorap";
	
	/**
	 * 多行富文本切换(多行富文本) tag
	 */
	protected static final String RICHMULTIVECTORAP = "richmultivectorap";
	
	/**
	 * 多行-&单行切换Panel  
	 */
	protected static final String MULTIFLEXPANELAP = "multiflexpanelap";
	
	/**
	 * 单行-&多行切换Panel  
	 */
	protected static final String SINGLEFLEXPANELAP = "singleflexpanelap";
	
	/**
	 * 富文本-&单行切换Panel  
	 */
	protected static final String RICHTEXTFLEXPANELAP = "richtextflexpanelap";
	
	/**
	 * 协办意见panel
	 */
	protected static final String APPROVALFLEXPANELAP = "approvalflexpanelap";
	
	/**
	 * 审批意见(多行)  
	 */
	protected static final String MULTILINE_MSG_APPROVAL = "multiline_msg_approval";
	
	/**
	 * 协办-审核意见(多行)  
	 */
	protected static final String MULTICOMMONAUDITCOMMENT = "multicommonauditcomment";
	
	/**
	 * 协办-审核意见(多行)  
	 */
	protected static final String RICHCOMMONAUDITCOMMENT = "richcommonauditcomment";
	
	/**
	 * 协办-审核意见Panel(多行)  
	 */
	protected static final String RICHCOMMONAUDITCFLEXPANEL = "richcommonauditcflexpanel";
	
	/**
	 * 协办-审核意见Panel(多行)  
	 */
	protected static final String MULTICOMMONAUDITFLEXPANEL = "multicommonauditflexpanel";
	
	/**
	 * 展开富文本编辑器Panel  
	 */
	protected static final String EXPANDFLEXPANELAP = "expandflexpanelap";
	
	/**
	 * 多行tag
	 */
	protected static final String MULTI = "multi";
	
	/**
	 * 浮动页tag
	 */
	protected static final String FLOAT = "float";
	
	/**
	 * ATTACHMENTINFOS tag
	 */
	protected static final String ATTACHMENTINFOS = "attachmentInfos";
	
	/**
	 * ATTACHMENTIDS tag
	 */
	protected static final String ATTACHMENTIDS = "attachmentIds";
	
	/**
	 * 单行富文本切换(单行富文本) tag
	 */
	protected static final String SINGLEMULTIVEFLEXPANEL = "singlemultiveflexpanel";
	
	/**
	 * 单行富文本切换(多行富文本) tag
	 */
	protected static final String RICHMULTIVECTFLEXPANEL = "richmultivectflexpanel";
	
	/**
	 * 单行富文本切换(单行) tag
	 */
	protected static final String MULTIVECTFLEXPANEL = "multivectflexpanel";
	
	/**
	 * ATTACHMENTNAME tag
	 */
	protected static final String ATTACHMENTNAME = "attachmentName";
	
	/**
	 * ATTACHMENTID tag
	 */
	protected static final String ATTACHMENTID = "attachmentId";
	
	/**
	 * Key of the selected-user map inside the data returned by the person selection page;
	 * modifyPersonCallBack reads it next to "defaultuser".
	 */
	private static final String SELECTEDUSER = "selecteduser";
	
	/**
	 * Key of the label the user clicks to ask for the next-node text; next nodes are computed only
	 * after that click, or right away once the show status is already on.
	 */
	private static final String CLICK_SHOW_NEXT_NODE_LABLE = "show_next_node_lable";
	
	/**
	 * Page-cache key, also stored as its own value, marking that the single-line opinion has
	 * already been copied into the rich-text editor once; after that, expanding clears the
	 * single-line field instead of copying it again.
	 */
	private static final String FIRSTINPAGE = "firstInPage";


	/**
	 * Registers item-click listeners for both decision toolbars and click listeners for the panels
	 * and labels routed in click. It adds a focus listener to the single-line opinion, so that
	 * focusing it expands the input. It also adds one to whichever larger input is active.
	 */
	@Override
	public void initialize() {
		super.initialize();
		addItemClickListeners(new String[] { APPROVALDECISIONTOOLBAR,MULTILLINEDECISIONTOOLBAR});
		addClickListeners(new String[] { ATTACHMENT, ATTACHMENTNUM, VIEWALLNEXTNODES,SINGLEMULTIVECTORAP,MULTIVECTORAP,
										 RICHMULTIVECTORAP, "btnsubmit_taskcoordinate", "mbtnsubmit_taskcoordinate",
										 RICHCOMMONAUDITCFLEXPANEL, MULTICOMMONAUDITFLEXPANEL,
										 SINGLEMULTIVEFLEXPANEL,RICHMULTIVECTFLEXPANEL,MULTIVECTFLEXPANEL,CLICK_SHOW_NEXT_NODE_LABLE});
		
		TextEdit msgApprovalEdit = this.getControl(MSG_APPROVAL);
		msgApprovalEdit.addInputFocusListener(this);
		
		//判断单/多行
		if(getControl("rich_msg_approval") == null || this.getControl("rich_msg_approval").isInvisible()){
			TextEdit multiLineMsgApprovalEdit = this.getControl(MULTILINE_MSG_APPROVAL);
			multiLineMsgApprovalEdit.addInputFocusListener(this);
		}else{
			RichTextEditor richText = this.getControl("rich_msg_approval");
			richText.addInputFocusListener(this);
		}
	}


	/**
	 * 覆盖公用方法，设置其为单行输入框
	 */
	@Override
	protected void initCommonPanelShow(){
		// Passing null as the prior state takes the "not MULTI" paths in switchSingleOrMultiLine.
		// In plain mode that copies the single-line text into the multi-line box; in rich mode it
		// clears the single-line field, because null is not "single" either.
		super.initCommonPanelShow();
		this.switchSingleOrMultiLine(Boolean.TRUE, null);
	}
	
	/**
	 * Parses the two flags from page-cache strings, so a missing entry counts as false.
	 * "subscribe" is shown only for a task marked isYunzhijiaTask that is not a back-to-back vote.
	 */
	@Override
	protected void auditTaskShowAndHideen() {
		super.auditTaskShowAndHideen();
		getView().setVisible(Boolean.TRUE, "nextnodeflexpanelap");
		Boolean isBackToBackVote = Boolean.parseBoolean(this.getPageCache().get("isBackToBackVote"));
		Boolean isYunzhijiaTask = Boolean.parseBoolean(this.getPageCache().get("isYunzhijiaTask"));
		
		if(!isBackToBackVote && isYunzhijiaTask){
			getView().setVisible(Boolean.TRUE, "subscribe");
		}
	}
	
	/**
	 * A coordination task offers no decisions, so both toolbars, the view-all-nodes link and the
	 * audit comment areas are hidden, while the attachment entry and the coordination opinion
	 * labels and panel are shown.
	 */
	@Override
	public void coordinateTaskShowAndHideen() {
		super.coordinateTaskShowAndHideen();
		// 隐藏审批操作和查看所有节点
		this.getView().setVisible(Boolean.FALSE, APPROVALDECISIONTOOLBAR, 
				MULTILLINEDECISIONTOOLBAR, VIEWALLNEXTNODES, MULTICOMMONAUDITCOMMENT, RICHCOMMONAUDITCOMMENT, 
				"richlabel", "multi-linelabel");
		
		// 显示附件及协办意见
		this.getView().setVisible(Boolean.TRUE, ATTACHMENT, "richcoordinatelabel",
				"multi-linecoordinatlabel", "cooflexpanelap");
	}

	/**
	 * Reads the consent options cached by initApprovalDecision. With none, the view-all link is
	 * hidden and nothing else happens. The link appears only when there is more than one option;
	 * for example, two consent options give a visible link, but the inline text still comes only
	 * from the first.
	 */
	@Override
	protected void initNextNode() {
		IPageCache pageCache = this.getPageCache();
		String consentDecisionString = pageCache.get("currConsentDecisionList");

		List<DecisionOption> consentDecisionList = SerializationUtils.fromJsonStringToList(consentDecisionString, DecisionOption.class);
		if(consentDecisionList==null || consentDecisionList.isEmpty()){
			getView().setVisible(Boolean.FALSE, VIEWALLNEXTNODES);
			return;
		}
		if(consentDecisionList.size()>1){
			getView().setVisible(Boolean.TRUE, VIEWALLNEXTNODES);
		}else{
			getView().setVisible(Boolean.FALSE, VIEWALLNEXTNODES);
		}

		// While the show status is off, only the clickable label is shown, so getNextNodeInfo runs
		// only after the user asks for it. Once it is on, the nextNodeText values of every
		// returned entry are joined with no separator into the "nextnode" field.
		if(WFApprovalPageUDFloFullBUS.getShowStatus(pageCache)) {
			List<Map<String, String>> nextNodeIdAndTextList = getNextNodeInfo(consentDecisionList.get(0).getAuditType(),consentDecisionList.get(0).getNumber());
			StringBuilder nextNodeTextSb = new StringBuilder();
			for(Map<String, String> nextNodeIdAndText : nextNodeIdAndTextList){
				nextNodeTextSb.append(nextNodeIdAndText.get("nextNodeText"));
			}
			getModel().setValue("nextnode", nextNodeTextSb.toString());
			// 隐藏查看下一步节点label
			getView().setVisible(Boolean.FALSE, CLICK_SHOW_NEXT_NODE_LABLE);
		}else{
			// 显示查看下一步节点label
			getView().setVisible(Boolean.TRUE, CLICK_SHOW_NEXT_NODE_LABLE);
		}
	}

	/**
	 * Runs the process attachment setup for both the attachment panel and the attachment control
	 * after the superclass setup.
	 */
	@Override
	protected void initApproveProcessAttachment() {
		super.initApproveProcessAttachment();
		initProcessAttachment("attachmentflexpanel");
		initProcessAttachment(ATTACHMENT);
	}
	
	/**
	 * Groups options by audit type; any type other than approve, reject, terminate or forceReject
	 * gets no button. Buttons are added in the order consent, reject, force reject, terminate,
	 * first to the single-line toolbar and then to the multi-line one. Both passes append to one
	 * btnKeys builder, and the result is cached under "btnKeys".
	 */
	@Override
	protected void initApprovalDecision() {
		super.initApprovalDecision();
		List<DecisionOption> decisionOptions = this.getDecisionOptionList();
		List<DecisionOption> consentDecisions =new ArrayList<DecisionOption>(decisionOptions.size());
		List<DecisionOption> rejectDecisions =new ArrayList<DecisionOption>(decisionOptions.size());
		List<DecisionOption> terminaDecisions = new ArrayList<DecisionOption>(decisionOptions.size());
		List<DecisionOption> forceRejectDecisions = new ArrayList<DecisionOption>(decisionOptions.size());
		for(DecisionOption decisionOption : decisionOptions){
			String decisionType = decisionOption.getAuditType();
			if("approve".equals(decisionType)){
				consentDecisions.add(decisionOption);
			}else if("reject".equals(decisionType)){
				rejectDecisions.add(decisionOption);
			}else if("terminate".equals(decisionType)){
				terminaDecisions.add(decisionOption);
			}else if("forceReject".equals(decisionType)){
				forceRejectDecisions.add(decisionOption);
			}
		}
		// The consent list is cached as JSON because initNextNode and showAllNextNodesPage read it
		// back later.
		this.getPageCache().put("currConsentDecisionList", SerializationUtils.toJsonString(consentDecisions));
		
		StringBuilder btnKeys = new StringBuilder();
		creatDecisionToolbar(consentDecisions, btnKeys, APPROVALDECISIONTOOLBAR);
		creatDecisionToolbar(rejectDecisions, btnKeys, APPROVALDECISIONTOOLBAR);
		creatDecisionToolbar(forceRejectDecisions, btnKeys, APPROVALDECISIONTOOLBAR);
		creatDecisionToolbar(terminaDecisions, btnKeys, APPROVALDECISIONTOOLBAR);
		
		creatDecisionToolbar(consentDecisions, btnKeys, MULTILLINEDECISIONTOOLBAR);
		creatDecisionToolbar(rejectDecisions, btnKeys, MULTILLINEDECISIONTOOLBAR);
		creatDecisionToolbar(forceRejectDecisions, btnKeys, MULTILLINEDECISIONTOOLBAR);
		creatDecisionToolbar(terminaDecisions, btnKeys, MULTILLINEDECISIONTOOLBAR);
		
		this.getPageCache().put("btnKeys", btnKeys.toString());
	}
	
	/**
	 * Any click is dropped unless canDoOperation passes for "wf_participant". Otherwise the
	 * control key picks the action.
	 */
	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if(!this.canDoOperation("wf_participant", true)){
			return;
		}
		switch (key) {
		case ATTACHMENT:
		case ATTACHMENTNUM:
			showAttachmentPage();
			break;
		case "btnsubmit_taskcoordinate":
		case "mbtnsubmit_taskcoordinate":
			submitCoordinateReply();
			break;
		case VIEWALLNEXTNODES:
			showAllNextNodesPage();
			break;
		// Clicking the single-line area expands it exactly as focusing the single-line box does.
		case SINGLEMULTIVECTORAP:
		case SINGLEMULTIVEFLEXPANEL:
			this.switchToMultiLine();
			break;
		// Each of these collapse controls returns to single-line with MULTI as the prior state, so
		// text flows from the larger input back to the single-line box.
		case MULTIVECTORAP:
		case RICHMULTIVECTORAP:
		case RICHMULTIVECTFLEXPANEL:
		case MULTIVECTFLEXPANEL:
			this.switchSingleOrMultiLine(Boolean.TRUE, MULTI);
			break;
		// Turns the show status on before re-running initNextNode, so that call takes the branch
		// that computes and fills the next-node text.
		case CLICK_SHOW_NEXT_NODE_LABLE:
			WFApprovalPageUDFloFullBUS.setShowStatus(this.getPageCache(),true);
			initNextNode();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Before any click is handled, closes the child page whose id is cached under "childPageId",
	 * sends the close action to the client, and drops the id. If no view is found for the id, the
	 * id stays cached.
	 */
	@Override
	public void beforeClick(BeforeClickEvent evt) {
		String childPageId = this.getPageCache().get("childPageId");
		if(StringUtils.isNotBlank(childPageId)){
			IFormView view = this.getView().getView(childPageId);		
			if(view != null) {
				view.close();
				this.getView().sendFormAction(view);
				this.getPageCache().remove("childPageId");
			}
		}
		
	}
	
	/**
	 * Only focus on the single-line opinion expands the input. Focus from any other source, or
	 * from a control that is neither a TextEdit nor a RichTextEditor, leaves the key empty and
	 * does nothing.
	 */
	public void inputFocus(FireFocusEvent fireFocusEvent) {
		
		String fireFocusEventKey="";
		if(fireFocusEvent.getSource() instanceof TextEdit){
			fireFocusEventKey = ((TextEdit)fireFocusEvent.getSource()).getKey();
		}else if(fireFocusEvent.getSource() instanceof RichTextEditor){
			fireFocusEventKey = ((RichTextEditor)fireFocusEvent.getSource()).getKey();
		}
		
		if (MSG_APPROVAL.equals(fireFocusEventKey)) {
			switchToMultiLine();
		}
	}

	/**
	 * Shows the expand panel and hides the single-line panel, with "single" as the prior state so
	 * its text is carried into the larger input.
	 */
	protected void switchToMultiLine() {
		this.getView().setVisible(Boolean.TRUE, EXPANDFLEXPANELAP);
		this.switchSingleOrMultiLine(Boolean.FALSE, "single");
		Boolean isTaskCoordinate = Boolean.valueOf(this.getPageCache().get("is_taskcoordinate"));
		// 协办任务展示附件框
		if(isTaskCoordinate) {
			this.getView().setVisible(Boolean.TRUE, ATTACHMENTNUM,"attachmentflexpanel");
			DynamicObject[] dynamicObjects = CoordinateRecordUtil.getCoordinateAttachmentDynamicObjects(this.getPageCache().get("taskId"), 
					RequestContext.get().getUserId());
			if (dynamicObjects != null && dynamicObjects.length > 0) {
				Label attachmentNumControl = (Label)this.getControl("attachmentnum");
				attachmentNumControl.setText(String.valueOf(dynamicObjects.length));
				// 保存已存在的附件信息
				storeAttachmentInfos(dynamicObjects);
			}
		}
	}
	
	/**
	 * The page-cache flag "isMultiLine" picks plain multi-line mode when true and rich-text mode
	 * otherwise. isShowSingleControl toggles the single-line panel and the opposite state goes to
	 * the larger panels. switchBeforeState names the input being left: MULTI for the larger one,
	 * "single" for the single-line one.
	 */
	protected void switchSingleOrMultiLine(Boolean isShowSingleControl, String switchBeforeState) {
		// 显示单行输入框
		boolean isShowMultiLineControl = !isShowSingleControl;
		this.getView().setVisible(isShowSingleControl, SINGLEFLEXPANELAP);
		
		Boolean isMultiLineOrRichText = Boolean.valueOf(this.getPageCache().get("isMultiLine"));
		if(isMultiLineOrRichText){
			logger.debug("AbstractApprovalPageUDPlugin :isMultiLineOrRichText is :%s" +isMultiLineOrRichText);
			this.getView().setVisible(isShowMultiLineControl, MULTIFLEXPANELAP, APPROVALFLEXPANELAP, EXPANDFLEXPANELAP);
			// Plain mode always mirrors text between the two boxes. When leaving the multi-line
			// box it copies into the single-line one; in every other case it copies the
			// single-line text into the multi-line box.
			if(MULTI.equals(switchBeforeState)){
				String multilineMsg = String.valueOf(this.getModel().getValue(MULTILINE_MSG_APPROVAL));
				this.getModel().setValue(MSG_APPROVAL,multilineMsg);
			}else{
				String singlelineMsg = String.valueOf(this.getModel().getValue(MSG_APPROVAL));
				this.getModel().setValue(MULTILINE_MSG_APPROVAL,singlelineMsg);
			}
		}else{
			logger.debug("AbstractApprovalPageUDPlugin :isMultiLineOrRichText is :%s" + isMultiLineOrRichText);
			this.getView().setVisible(isShowMultiLineControl, RICHTEXTFLEXPANELAP, APPROVALFLEXPANELAP,EXPANDFLEXPANELAP);
			RichTextEditor richText = this.getControl("rich_msg_approval");
			// "<br>" tags are stripped before the emptiness test, so an editor that holds nothing
			// but line breaks counts as empty.
			String text = getText(richText.getText());
			
			String richTextStr = null;
			String firstInPage = this.getPageCache().get(FIRSTINPAGE);
			if(WfUtils.isNotEmpty(text)) {
				richTextStr = text.replace("<br>", "");
			}
			// When collapsing from a rich editor with content, the single-line field gets a
			// localized notice telling the user to open the rich text, not the HTML itself.
			if (MULTI.equals(switchBeforeState) && WfUtils.isNotEmpty(richTextStr)) {
				this.getModel().setValue(MSG_APPROVAL,ResManager.getLocaleString("富文本中有内容，请点击查看", "WorkflowFloatPageUDPlugin_1", "bos-wf-formplugin"));
			}else {
				// The first expansion from single-line converts the typed text to HTML and puts it
				// in the editor. For example, typing "ok" and then focusing the box fills the
				// editor once; later expansions, or a collapse with an empty editor, clear the
				// single-line field.
				if("single".equals(switchBeforeState) && StringUtils.isBlank(firstInPage)) {
					String singlelineMsg = String.valueOf(this.getModel().getValue(MSG_APPROVAL));
					String richTextMsg = ApprovalRecordHtmlAdapter.adaptHtml(singlelineMsg);
					richText.setText(richTextMsg);
					this.getPageCache().put(FIRSTINPAGE, FIRSTINPAGE);
				}else {
					this.getModel().setValue(MSG_APPROVAL, null);
				}
			}
			
			// Focus goes to the rich editor only when the larger input is being shown.
			if(isShowMultiLineControl){
				richText.setFocus();
			}
			
		}
	}
	
	/**
	 * 保存已存在的附件信息
	 * @param dynamicObjects 动态列表对象
	 */
	protected void storeAttachmentInfos(DynamicObject[] dynamicObjects) {
		// Caches the "urlid" values as a JSON array under ATTACHMENTIDS, for the attachment page
		// to open with. It also caches id and name pairs in the same order under ATTACHMENTINFOS,
		// which submitCoordinateReply sends with the reply.
		Object[] attIds = new Object[dynamicObjects.length];
		for (int j = 0; j < dynamicObjects.length; j++) {
			attIds[j] = dynamicObjects[j].get("urlid");
		}
		this.getPageCache().put(ATTACHMENTIDS, SerializationUtils.toJsonString(attIds));
		
		List<Map<String, Object>> attachmentInfos = new ArrayList<>(dynamicObjects.length);
		for (DynamicObject dynamicObject : dynamicObjects) {
			Map<String, Object> attachmentInfo = new HashMap<>();
			attachmentInfo.put(ATTACHMENTID, dynamicObject.get("urlid"));
			attachmentInfo.put(ATTACHMENTNAME, dynamicObject.get("name"));
			attachmentInfos.add(attachmentInfo);
		}
		this.getPageCache().put(ATTACHMENTINFOS, SerializationUtils.toJsonString(attachmentInfos));
	}
	
	/**
	 * Runs its checks in a fixed order, and the first failing one stops the submit: required
	 * fields, manual suspension, an empty coordination opinion, forced signature, and finally
	 * whether the coordination record for the cached task id still exists.
	 */
	@Override
	protected void submitCoordinateReply() {
		// 校验必填
		boolean requiredValidatorSuccess = this.isRequiredValidatorSuccess();
		if (!requiredValidatorSuccess) {
			return;
		}
		// 判断任务是否被挂起，提交时任务已被挂起，提交时提示并返回
		boolean isManualSuspend = this.isManualSuspend();
		if (isManualSuspend) {
			this.getView().showErrorNotification(ResManager.loadKDString("该任务为挂起状态，不能提交，请稍后再试或联系管理员解决。",
					"AbstractApprovalPageUDPlugin_14", "bos-wf-formplugin", new Object[0]));
			return;
		}
		// 判断审批意见非空
		boolean isApprovalOpinionEmpty = this.isApprovalOpinionEmpty(true);
		if (isApprovalOpinionEmpty) {
			return;
		}
		
		// 签名处理
		boolean isForceSignatureFailed = ApprovalPluginUtil.checkForceSignature(getView(), "signaturefield");
		if (isForceSignatureFailed) {
			return;
		}
		
		// 判断任务是否存在，如果任务已经被处理过，提示错误并返回
		String taskId = this.getPageCache().get("taskId");
		boolean exists = CoordinateRecordUtil.coordinateRecoredIsExist(Long.parseLong(taskId));
		if(!exists) {
			this.getView().showTipNotification(ResManager.loadKDString("当前任务不存在，可能已被处理。","ApprovalPagePluginNew_18", "bos-wf-formplugin",new Object[0])); 
			return;
		}
		
		// 附件信息
		String attachmentInfos = this.getPageCache().get(ATTACHMENTINFOS);
		// "procAttachInfos" is added only when attachment infos were cached, so a reply without
		// attachments sends an empty map.
		Map<String,Object> attch = new HashMap<>();
		if(WfUtils.isNotEmpty(attachmentInfos)) {
			attch.put("procAttachInfos", attachmentInfos);
		}
		
		Map<String, Object> auditMessage = this.getAuditMessage();
		ILocaleString taskCoordinateOpinion = null;
		String richTextMessage = null;
		if(auditMessage != null) {
			taskCoordinateOpinion = (ILocaleString)auditMessage.get("auditMessage");
			richTextMessage = (String)auditMessage.get("richTextMessage");
		}
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		String signature = SignatureUtils.getSignatureFromModel(this.getView());
		
		// The bill is saved before the reply is sent. If the save fails, no reply is sent and
		// "reSubmitTaskcoordinate" is set to "true". On success the reply goes out and the page
		// closes. Any exception is logged and shown as a coordination-failure notification.
		try {
			// 保存单据信息后提交协办回复
			boolean isSaveBillSuccess = saveBillInfo(new HashMap<>(), getFlowElement());
			if (isSaveBillSuccess) {
				wfService.getTaskService().taskCoordinateReply(Long.valueOf(this.getPageCache().get("taskId")), taskCoordinateOpinion, richTextMessage, attch, signature);
				this.showClosePage(null);
			} else {
				this.getPageCache().put("reSubmitTaskcoordinate", "true");
			}
			
		} catch (Exception e) {
			// 记录错误日志
			logger.warn(WfUtils.getExceptionStacktrace(e));
			// 提示协办失败信息
			this.getView().showTipNotification(ApprovalPageUDConstant.coordinateFailedStr(e.getMessage()));
			return;
		}
	}

	/**
	 * 显示所有下一步审批节点页面
	 */
	protected void showAllNextNodesPage(){
		// Opens the next-node page as a modal. It passes the cached consent options together with
		// the process instance, definition, task definition key, business key and task id, and
		// adds archive routing info.
		FormShowParameter parameter = new FormShowParameter();
		parameter.setCaption(ResManager.loadKDString("所有可能的下一步节点", "WorkflowFloatPageUDPlugin_2", "bos-wf-formplugin", new Object[0]));
		parameter.setCloseCallBack(new CloseCallBack(this, VIEWALLNEXTNODES));
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("wf_approvalpage_allnextno");
		String currConsentDecisionListStr = this.getPageCache().get("currConsentDecisionList");
		parameter.setCustomParam("currConsentDecisionList", currConsentDecisionListStr);
		ArchiveFormService.create().setArchiveRouteInfo(this.getView(), parameter);
		
		IPageCache pageCache = this.getPageCache();
		parameter.setCustomParam("processInstanceId", pageCache.get("processInstanceId"));
		parameter.setCustomParam("processDefinitionId", pageCache.get("processDefinitionId"));
		parameter.setCustomParam("taskDefinitionKey", pageCache.get("taskDefinitionKey"));
		parameter.setCustomParam("businesskey", pageCache.get("businesskey"));
		//传入任务ID
		parameter.setCustomParam("taskId", pageCache.get("taskId"));
	
		showForm(parameter);
	}

	/**
	 * Opens the attachment page as a modal, passing the cached ATTACHMENTIDS so earlier uploads
	 * appear again. Its result returns to closedCallBack under the ATTACHMENT action id.
	 */
	protected void showAttachmentPage(){
		FormShowParameter parameter = new FormShowParameter();
		parameter.setCaption(ResManager.loadKDString("附件", "WorkflowFloatPageUDPlugin_3", "bos-wf-formplugin", new Object[0]));
		parameter.setCloseCallBack(new CloseCallBack(this, ATTACHMENT));
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("wf_approvalpageud_attachm");
		String attachmentIds = this.getPageCache().get(ATTACHMENTIDS);
		parameter.setCustomParam(ATTACHMENTIDS,attachmentIds);
		ArchiveFormService.create().setArchiveRouteInfo(this.getView(), parameter);
		this.showForm(parameter);
	}
	
	/**
	 * Routes a closed dialog by its action id. Attachments update the cache, a reject setting
	 * resumes the reject, and the person selector is handled according to the shape of its return
	 * data.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		Object returnData = e.getReturnData();
		String key = e.getActionId();
		if(ATTACHMENT.equals(key)){
			attachmentCallBack(returnData);
		}else if("rejectSetting".equals(key)){
			submitRejectSetting(returnData);
		}else if("returnPersonCallBack".equals(key)) {
			// A null result or a plain row collection from the person selector only turns the show
			// status on and refreshes the next-node text. Any other result is treated as a user
			// selection map.
			if(returnData == null || (returnData instanceof ListSelectedRowCollection)) {
				WFApprovalPageUDFloFullBUS.setShowStatus(this.getPageCache(),true);
				initNextNode();
			}else {
				this.modifyPersonCallBack(e);
			}
		}else if(returnData != null && "WfSensitiveCallBackFlag".equals(e.getActionId())) {
			boolean isContinue = ApprovalPluginUtil.setCloseSensitiveFieldPageData(e.getReturnData(), this.getPageCache());
			if(isContinue) {
				IPageCache pageCache = this.getPageCache();
				String decisionOptionStr = pageCache.get("SENSTIVEFIELD_DECISIONOPTION");
				String scene = pageCache.get("SENSTIVEFIELD_SCENE");
				handleTask(SerializationUtils.fromJsonString(decisionOptionStr, DecisionOption.class), scene);
			}
		}
	}
	
	/**
	 * Keeps, per node, the selected users that differ from the node's defaults; a node with no
	 * default list is always kept. Comparison uses List.equals, so order matters. For example,
	 * default [a,b] with selection [b,a] is kept, while an identical [a,b] is dropped unless both
	 * lists are empty. LinkedHashMap preserves the selection's node order.
	 */
	private void modifyPersonCallBack(ClosedCallBackEvent e) {
		Object returnData = e.getReturnData();
		String key = e.getActionId();
		if(returnData != null && "returnPersonCallBack".equals(key) && !(returnData instanceof ListSelectedRowCollection)) {
			//选人结果回填
			Map<String,Map<String,List<String>>> returnInfo = (Map)e.getReturnData();
			Map<String, List<String>> selectRowInfo = returnInfo.get(SELECTEDUSER);
			Map<String, List<String>> defaultUserInfo = returnInfo.get("defaultuser");
			this.getPageCache().put("defaultUserInfo", SerializationUtils.toJsonString(defaultUserInfo));
			Map<String, List<String>> finalUserInfo = new LinkedHashMap<>();
			for(Map.Entry<String, List<String>> finalNode : selectRowInfo.entrySet()){
				String finalNodekey = finalNode.getKey();
				List<String> tempUserList = finalNode.getValue();
				if(defaultUserInfo!=null&&defaultUserInfo.get(finalNodekey)!=null){
					List<String> defaultUserList = defaultUserInfo.get(finalNodekey);
					if(defaultUserList!=null && (defaultUserList.size() != tempUserList.size()
							|| !tempUserList.containsAll(defaultUserList) || !defaultUserList.equals(tempUserList)
							|| (defaultUserList.isEmpty()&&tempUserList.isEmpty()))) {
						finalUserInfo.put(finalNodekey,tempUserList);
					}
				}else {
					finalUserInfo.put(finalNodekey,tempUserList);
				}
			}
			// Per-node participants are cached under "decisionparticipant", keyed by the decision
			// number, only when "currDecisionOption" is cached and at least one node changed.
			String currDecisionOption = this.getPageCache().get("currDecisionOption");
			if(WfUtils.isNotEmpty(currDecisionOption) && !finalUserInfo.isEmpty()) {
				DecisionOption decisionOption=SerializationUtils.fromJsonString(currDecisionOption,DecisionOption.class);
				Map<String,String> returnParticipantMap =new HashMap<String,String>();
				returnParticipantMap.put(decisionOption.getNumber(), SerializationUtils.toJsonString(finalUserInfo));
				this.getPageCache().put("decisionparticipant", SerializationUtils.toJsonString(returnParticipantMap));
			}
		
			// Removes the "isF7select" marker before caching the selection. It then flags
			// isHandelTask and resumes handling with the option cached under "curDecisionOption",
			// which is a different key from "currDecisionOption".
			selectRowInfo.remove("isF7select");
			Map<String,String> resultMap = new HashMap<>(2);
			resultMap.put("selectRowInfo", SerializationUtils.toJsonString(selectRowInfo));
			resultMap.put("isHandelTask", SerializationUtils.toJsonString(Boolean.valueOf(true)));
			this.getPageCache().put(resultMap);
			String curDecisionOptionStr = this.getPageCache().get("curDecisionOption");
			DecisionOption decisionOption = SerializationUtils.fromJsonString(curDecisionOptionStr, DecisionOption.class);
			handleTask(decisionOption,FLOAT);
		}
	}
	
	/**
	 * Adds the cached dynamic participants and the reject target node to the variables before the
	 * superclass fills its own. "rejectNode" is written by submitRejectSetting.
	 */
	@Override
	protected void setRejectVariables(Map<String, Object> variablesMap){
		variablesMap.put("dynParticipant", this.getPageCache().get("dynParticipants"));
		variablesMap.put("nextNodeId", this.getPageCache().get("rejectNode"));
		super.setRejectVariables(variablesMap);
	}

	@SuppressWarnings("unchecked")
	private void submitRejectSetting(Object returnData) {
		if(!(returnData instanceof Map)){
			return;
		}
		Map<String,String> returnDataMap=(Map<String,String>)returnData;
		String auditNumber = returnDataMap.get("auditNumber");
		
		this.getPageCache().put("rejectNode", returnDataMap.get("rejectNode"));
		this.getPageCache().put("notShowRejectPage", "true");
		DecisionOption decisionOption = this.getClickDecisionOption(auditNumber);
		handleTask(decisionOption, FLOAT);
	}
	
	/**
	 * 附件回调处理
	 * returnData 回传数据
	 */
	protected void attachmentCallBack(Object returnData){
		DynamicObjectCollection attachments = null;
		// 保存返回附件id列表
		if(returnData instanceof DynamicObjectCollection && !((DynamicObjectCollection)returnData).isEmpty()) {
			attachments = (DynamicObjectCollection) returnData ;
			List<Map<String, Object>> attachmentInfos = getAttachmentInfos(attachments);
			this.getPageCache().put(ATTACHMENTINFOS, SerializationUtils.toJsonString(attachmentInfos));
			List<Map<String, Object>> attachmentInfoList = getAttachmentInfoList(attachments);
			
			this.getView().setVisible(Boolean.TRUE, new String[] { ATTACHMENTNUM });
			Label attachmentNumControl = (Label) this.getControl(ATTACHMENTNUM);
			attachmentNumControl.setText(String.valueOf(attachments.size()));
			this.getPageCache().put("attachmentInfoList", SerializationUtils.toJsonString(attachmentInfoList));
			if(!attachmentInfoList.isEmpty()) {
				// The ids come from the list built by getAttachmentInfoList, so their order
				// follows that list.
				Object[] attachmentIds = new Object[attachmentInfoList.size()];
				for(int i=0;i<attachmentInfoList.size();i++)
					attachmentIds[i]=(attachmentInfoList.get(i).get(ATTACHMENTID));
				this.getPageCache().put(ATTACHMENTIDS,SerializationUtils.toJsonString(attachmentIds));
			}
		}else if (returnData instanceof DynamicObjectCollection && ((DynamicObjectCollection)returnData).isEmpty()) {
			this.getView().setVisible(Boolean.FALSE, new String[] { ATTACHMENTNUM });
			this.getPageCache().remove(ATTACHMENTIDS);
			this.getPageCache().remove(ATTACHMENTINFOS);
			this.getPageCache().remove("attachmentInfoList");
		}
	}
	
	/**
	 * Returns null for a null or empty collection. Each row's id comes from "fbasedataid_id", and
	 * its name from the referenced "fbasedataid" object, or null when that object is absent. The
	 * page's temporary attachments are saved once, after all rows have been read.
	 */
	private List<Map<String, Object>> getAttachmentInfos(DynamicObjectCollection cols){
		List<Map<String, Object>> taskCoordinateAttachmentInfos = null;
		if(cols != null && !cols.isEmpty()) {
			taskCoordinateAttachmentInfos = new ArrayList<>();
			DynamicObject dynamicObject = null;
			Long attachmentId = null;
			ILocaleString attachmentName = null;
			for(DynamicObject obj : cols) {
				attachmentId = obj.getLong("fbasedataid_id");
				attachmentName = null;
				dynamicObject = (DynamicObject)obj.get("fbasedataid");
				if(null != dynamicObject) {
					attachmentName = dynamicObject.getLocaleString("name");
				}
				Map<String, Object> attachmentInfo = new HashMap<>();
				attachmentInfo.put(ATTACHMENTID, attachmentId);
				attachmentInfo.put(ATTACHMENTNAME, attachmentName);
				taskCoordinateAttachmentInfos.add(attachmentInfo);
			}
			// 保存临时附件
			AttachmentFieldServiceHelper.saveTempAttachments(getView().getPageId());
		}
		return taskCoordinateAttachmentInfos;
	}
	
	
	/**
	 * Only task participants can act. The button key is cached under "approvalTypeKey" before the
	 * recall/delegate confirmation is offered, because a confirmation answered later arrives in
	 * confirmCallBack without the key. floatPageApproval is passed as the action to run directly.
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		String key = evt.getItemKey();
		if (!isTaskParticipant()) {
			return;
		}
		
		this.getPageCache().put("approvalTypeKey", key);
		ApprovalPluginUtil.showRecallDelegateConfirmPage(Long.valueOf(getPageCache().get("taskId")),() ->floatPageApproval(key),getView(), "submitDeleTaskRecall");
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		MessageBoxResult callBackResult = messageBoxClosedEvent.getResult();
		String callBackId = messageBoxClosedEvent.getCallBackId();
		// Only a Yes or OK answer to "submitDeleTaskRecall" resumes the approval with the cached
		// key. Every other result or callback id goes to the superclass.
		if ((MessageBoxResult.Yes == callBackResult || MessageBoxResult.OK == callBackResult)
				&& "submitDeleTaskRecall".equals(callBackId)) {
			String key = this.getPageCache().get("approvalTypeKey");
			floatPageApproval(key);
		}else {
			super.confirmCallBack(messageBoxClosedEvent);
		}
	}
	
	/**
	 * Dispatches on the audit type of the clicked option. Reject and forceReject share one path,
	 * terminate checks the opinion inline before handling, and any other type does nothing.
	 */
	private void floatPageApproval(String key) {
		DecisionOption decisionOption = this.getClickDecisionOption(key);
		switch (decisionOption.getAuditType()) {
		case "approve":
			approveDispose(decisionOption);
			break;
		case "reject":
		case "forceReject":
			rejectDispose(decisionOption);
			break;
		case "terminate":
			if(isApprovalOpinionEmpty()) {
				return;
			}
			handleTask(decisionOption,FLOAT);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 功能描述：校验审查意见填写
	 * 
	 * @return true为不合法
	 */
	private boolean isApprovalOpinionEmpty() {
		return isApprovalOpinionEmpty(false);
	}

	/**
	 * 功能描述：校验审查意见填写
	 * 
	 * @param coordinate 是否协办处理
	 * @return true为不合法
	 */
	private boolean isApprovalOpinionEmpty(boolean coordinate) {
		Map<String,Object> messageMap = this.getAuditMessage();
		if(messageMap != null) {
			ILocaleString auditMessage=(ILocaleString)messageMap.get("auditMessage");
			String richAuditMessage = (String)messageMap.get("richTextMessage");
			Boolean mustInputObj = (Boolean) messageMap.get("mustInputForApprovalMsg");
			if (mustInputObj && WfUtils.isEmpty(auditMessage) && WfUtils.isEmpty(getText(richAuditMessage))) {
				if(coordinate) {
					this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“协办意见”。", 
							"AbstractApprovalPageUDPlugin_10", "bos-wf-formplugin", new Object[0]));
				} else {
					this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“审批意见”。", 
							"AbstractApprovalPageUDPlugin_9", "bos-wf-formplugin", new Object[0]));
				}
				
				return true;
			}
		}else {
			// messageMap是null的时候，不允许提交
			if(coordinate) {
				this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“协办意见”。", 
						"AbstractApprovalPageUDPlugin_10", "bos-wf-formplugin", new Object[0]));
			} else {
				this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“审批意见”。", 
						"AbstractApprovalPageUDPlugin_9", "bos-wf-formplugin", new Object[0]));
			}
			
			return true;
		}
		return false;
	}
	

	/**
	 * 处理拒绝
	 * @param decisionOption 决策选项
	 */
	private void rejectDispose(DecisionOption decisionOption) {
		if (isApprovalOpinionEmpty()) {
			return;
		}

		if (decisionOption != null) {
			handleTask(decisionOption, FLOAT);
		}
	}

	/**
	 * 处理同意
	 * @param decisionOption 决策选项
	 */
	private void approveDispose(DecisionOption decisionOption) {
		if (isApprovalOpinionEmpty()){
			return;
		}
		
		DecisionOption submitDecisionOption = decisionOption;

		this.getPageCache().put("currDecisionOption", SerializationUtils.toJsonString(submitDecisionOption));
		handleTask(decisionOption, FLOAT);
	}

}
