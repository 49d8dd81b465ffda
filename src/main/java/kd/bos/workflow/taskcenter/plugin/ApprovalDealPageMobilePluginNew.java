/*
 * Backs a mobile approval-handling page. It reads the custom parameters passed by the opener and
 * uses auditType to pick one action mode: transfer, circulation, reminder, coordinate request,
 * coordinate reply, reject or forceReject, terminate, or the default submit. For that mode it
 * fills the matching card entry and the default comment, and shows only that mode's panel and
 * toolbar item. Clicks arrive in click(), which checks the page state and then calls the parent
 * plugin or the task service to perform the action. Pop-ups return through closedCallBack and
 * confirm dialogs through confirmCallBack, and both can re-enter showSubmitFunc. The methods share
 * state through page-cache keys such as dataItems, taskid, auditNumber and per-row flags, so those
 * keys must be written before any submit path reads them.
 */
package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.bpmn.model.AuditComment;
import kd.bos.workflow.bpmn.model.AuditCommentModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.engine.task.TaskUtils;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.entity.PreCalculateParam;
import kd.bos.workflow.taskcenter.plugin.udlayout.bus.WFApprovalMobilePageBUS;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPageAuditPointMobUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.AssignPersonMobUtil;
import kd.bos.workflow.taskcenter.plugin.util.PictureResourceEnum;
import kd.bos.workflow.taskcenter.plugin.util.UserCommonApproCommUtil;
import kd.bos.workflow.util.WfBOUtil;

/**
 * @Description: 移动端审批处理页面插件
 */
public class ApprovalDealPageMobilePluginNew extends ApprovalPageMobilePluginNew implements RowClickEventListener, HyperLinkClickListener {
	
	/**
	 * Instance handle used to load the BPMN model in setDefaulAuditText and
	 * buildPreCalculateParam; the coordinate-request and circulation submit methods declare a
	 * local variable of the same name that shadows it.
	 */
	WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
	
	/**
	 * Panel inside each next-node card row. In click() it falls through to showing all next nodes
	 * only when the focused row's cached change-person flag is "true".
	 */
	private static final String CARDENTRYFLEXPANELAP = "cardentryflexpanelap1";
	/**
	 * Resource key shared by the three "task does not exist, may already be handled" tips in the
	 * coordinate and reply submit paths.
	 */
	private static final String APPROVAL_DEAL_PAGE_MOBILE_PLUGIN_NEW_17 = "ApprovalDealPageMobilePluginNew_17";
	private static final String FLEXPANELAP_APPROVAL = "flexpanelap_approval";
	private static final String LABELAP_TODO = "labelap_todo";
	private static final String IMAGEAP_QUESTION = "imageap_question";
	private static final String LABELAP_TODO_REJECT = "labelap_todo_reject";
	private static final String IMAGEAP_QUESTION_REJECT = "imageap_question_reject";
	private static final String BTN_RECALLMODIFY = "btn_recallmodify";
	public static final String ENTRYENTITY_NEXTNODE_MOB = "entryentity_nextnode_mob";
	private static final String PICTUREFIELD_NEXTNODE = "picturefield_nextnode";
	public static final String TEXTFIELD_NEXTNODEVALUE = "textfield_nextnodevalue";
	private static final String NODENAME = "nodename";
	private static final String IMAGEAP_CHANGEPERSON = "imageap_changeperson";
	private static final String IMAGEAP_TRANSFERPERSON = "imageap_transferperson";
	private static final String IMAGEAP_CIRCULATIONPERSON = "imageap_circulationperson";
	private static final String MSG_APPROVAL = "approvalmsg";
	private static final String LABELAP_MSG = "labelap_msg";
	private static final String MBARITEMAP_CANCEL = "mbaritemap_cancel";
	private static final String MBARITEMAP_SUBMIT = "mbaritemap_submit";
	private static final String MBARITEMAP_REJECT = "mbaritemap_reject";
	private static final String MBARITEMAP_TRANSFER = "mbaritemap_transfer";
	private static final String MBARITEMAP_CIRCULATION = "mbaritemap_circulation";
	private static final String MBARITEMAP_REMINDER = "mbaritemap_reminder";
	private static final String MBARITEMAP_COORDINATE = "mbaritemap_coordinate";
	private static final String MBARITEMAP_COORDINATERP = "mbaritemap_coordinaterp";
	
	/**
	 * Passed with the subscribe panel and progress label to showYunzhijiaPage, which decides
	 * whether the progress area is shown for the current mode.
	 */
	private static final String FLEXPANELAP_CAMEPROGRESSPANEL = "cameprogresspanel"; // 会办进度
	private static final String PROGRESSLABEL = "progresslabel";
	private static final String FLEXPANELAP_SUBSCRIBEPANEL = "subscribepanel"; // 订阅会办动态
	private static final String SUBSCRIBESIGN = "subscribe";

	/** 会办进度图标 */
	private static final String IMAGEAP_PROGRESS = "imageap_progress";
	
	/**
	 * Form id opened as a floating page by showProgressPage.
	 */
	private static final String WF_APPROVALPROGRESSPAGE = "wf_approvalprogresspage";

	/** 不通过审批或驳回参数 */
	private static final String FLEXPANELAP_REJECT = "flexpanelap_reject";
	/**
	 * Card entry filled by setEntryEntityReject with one row per candidate reject target.
	 */
	private static final String ENTRYENTITY_REJECT = "entryentity_reject";
	private static final String PICTUREFIELD_REJECT = "picturefield_reject";
	private static final String NAME_REJECT = "name_reject";
	private static final String NODENAME_REJECT = "nodename_reject";
	/**
	 * Holds each reject row's nextDealPersonValue, which the reject submission needs.
	 */
	private static final String NODEVALUE_REJECT = "nodevalue_reject";
	private static final String IMAGEAP_REJECT = "imageap_reject";
	private static final String LABELAP_REJECTTITLE = "labelap_rejecttitle";

	/** 转交参数 */
	private static final String FLEXPANELAP_TRANSFER = "flexpanelap_transfer";
	private static final String ENTRYENTITY_TRANSFER = "entryentity_transfer";
	private static final String PICTUREFIELD_TRANSFER = "picturefield_transfer";
	private static final String USERNAME_TRANSFER = "username_transfer";
	private static final String USERID_TRANSFER = "userid_transfer";
	private static final String NODENAME_TRANSFER = "nodename_transfer";
	/**
	 * Checkbox whose Boolean value is passed to the parent's showSubmitTransfer as the subscribe
	 * choice.
	 */
	private static final String SUBSCRIBE_TRANSFER = "subscribe_transfer";

	/** 传阅参数 */
	private static final String FLEXPANELAP_CIRCULATION = "flexpanelap_circulation";
	private static final String ENTRYENTITY_CIRCULATION = "entryentity_circulation";
	private static final String PICTUREFIELD_CIRCULATION = "picturefield_circulation";
	private static final String USERNAME_CIRCULATION = "username_circulation";
	private static final String USERID_CIRCULATION = "userid_circulation";
	private static final String NODENAME_CIRCULATION = "nodename_circulation";
	
	/** 协办参数 */
	private static final String FLEXPANELAP_COORDINATE = "flexpanelap_coordinate";
	private static final String ENTRYENTITY_COORDINATE = "entryentity_coordinate";
	private static final String PICTUREFIELD_COORDINATE = "picturefield_coordinate";
	private static final String USERNAME_COORDINATE = "username_coordinate";
	private static final String USERID_COORDINATE = "userid_coordinate";
	private static final String NODENAME_COORDINATE = "nodename_coordinate";
	private static final String IMAGEAP_COORDINATE = "imageap_coordinate";
	private static final String FLEXPANELAP_ISPUBLIC = "flexpanelap_ispublic";
	private static final String FLEX_COORDINATEMSG = "flexcoordinate_msg";
	/**
	 * In coordinate-reply mode this field receives the original request's opinion, taken from the
	 * first identity link.
	 */
	private static final String CONTENT_COORDINATE = "content_coordinate";
	
	// 协办回复参数
	private static final String FLEXPANELAP_COORDINATERP = "flexpanelap_coordinaterp";//协办回复
	private static final String ENTRYENTITY_COORDINATERP = "entryentity_coordinaterp";
	private static final String PICTUREFIELD_COORDINATERP = "picturefield_coordinaterp";
	private static final String USERNAME_COORDINATERP = "username_coordinaterp";
	private static final String NODENAME_COORDINATERP = "nodename_coordinaterp";
	/**
	 * Attachment field; the reply submit passes this key to the parent, and
	 * setEntryEntityForCoordinaterp preloads earlier attachment ids into row 0.
	 */
	private static final String ATTACHMENT = "attachment";  // 附件
	private static final String FLEXPANELAP_ATTACHMENT = "flexpanelap_attachment";
		
	/** 催办参数 */
	private static final String FLEXPANELAP_REMINDER = "flexpanelap_reminder";
	private static final String ENTRYENTITY_REMINDER = "entryentity_reminder";
	private static final String PICTUREFIELD_REMINDER = "picturefield_reminder";
	private static final String USERFIELD_REMINDER = "userfield_reminder";
	private static final String NODENAME_REMINDER = "nodename_reminder";
	/** 操作 */
	private static final String CLICK_SHOW = "show";
	private static final String CLICK_MODIFY = "modify";
	/**
	 * Also used as the close-callback action id of the common-comment pop-up, so closedCallBack
	 * can copy the chosen comment into MSG_APPROVAL.
	 */
	private static final String BTN_COMMONAUDITCOMMENT = "btn_commonauditcomment";
	private static final String VECTORAP = "vectorap";
	private static final String SAVECOMMENT = "savecomment";
	/**
	 * Key of the label whose text afterCreateNewData switches between the "subsequent nodes" and
	 * "next step node" captions; that code looks the control up with the literal key.
	 */
	private static final String LABELAP21 = "labelap21";

	
	/** 操作的控件名数组（所有） */
	private static final String[] SHOWCONTROLNAME_ALL = { FLEXPANELAP_REJECT, MBARITEMAP_REJECT, FLEXPANELAP_APPROVAL, MBARITEMAP_SUBMIT,
			FLEXPANELAP_TRANSFER, MBARITEMAP_TRANSFER, FLEXPANELAP_CIRCULATION, MBARITEMAP_CIRCULATION, FLEXPANELAP_REMINDER,
			MBARITEMAP_REMINDER, FLEXPANELAP_COORDINATE, MBARITEMAP_COORDINATE, FLEXPANELAP_ISPUBLIC, FLEX_COORDINATEMSG,
			FLEXPANELAP_COORDINATERP, MBARITEMAP_COORDINATERP, FLEXPANELAP_ATTACHMENT};

	/** 操作的控件名数组（转交） */
	private static final String[] SHOWCONTROLNAME_TRANSFER = { FLEXPANELAP_TRANSFER, MBARITEMAP_TRANSFER };
	/** 操作的控件名数组（传阅） */
	private static final String[] SHOWCONTROLNAME_CIRCULATION = { FLEXPANELAP_CIRCULATION,	MBARITEMAP_CIRCULATION };
	/** 操作的控件名数组（催办） */	
	private static final String[] SHOWCONTROLNAME_REMINDER = { FLEXPANELAP_REMINDER, MBARITEMAP_REMINDER };
	/** 操作的控件名数组（协办） */
	private static final String[] SHOWCONTROLNAME_COORDINATE = { FLEXPANELAP_COORDINATE, MBARITEMAP_COORDINATE };
	
	/**
	 * Used for a coordinate request when is_taskcoordinate is not "true". It adds the
	 * public-visibility panel so the user can set the ispublic value that
	 * showSubmitCoordinateRequestFunc reads.
	 */
	private static final String[] SHOWCONTROLNAME_COORDINATE_PUBLIC = { FLEXPANELAP_COORDINATE, MBARITEMAP_COORDINATE, FLEXPANELAP_ISPUBLIC };
	
	
	/** 操作的控件名数组（协办回复） */
	private static final String[] SHOWCONTROLNAME_COORDINATERP = { FLEXPANELAP_COORDINATERP, MBARITEMAP_COORDINATERP, FLEXPANELAP_ATTACHMENT, FLEX_COORDINATEMSG};
	/** 操作的控件名数组（驳回） */
	private static final String[] SHOWCONTROLNAME_REJECT = { FLEXPANELAP_REJECT, MBARITEMAP_REJECT };	
	/** 操作的控件名数组（审批）*/
	private static final String[] SHOWCONTROLNAME_APPROVAL = { FLEXPANELAP_APPROVAL, MBARITEMAP_SUBMIT };
	



	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		FormShowParameter formShowParam = (FormShowParameter)e.getSource();
		// Defaults the app id to "wf" only when the opener left it null, so an explicit app id is
		// kept.
		if (formShowParam.getAppId() == null) {
			formShowParam.setAppId("wf");
		}
		// Adds the extra node-template approval plugins to the show parameter while it can still
		// change, before the form is built.
		ApprovalPluginUtil.addExtraNodeTplApprovalPluginsBeforeShowForm(e.getFormShowParameter());
	}

	@Override
	public void initialize() {
		// Runs before the listeners are registered so that show-parameter data is ready for the
		// later events.
		initFormShowParam();
		// Only keys listed here (plus those in registerListener) reach click(); a new toolbar item
		// or image needs its key added here as well as a case in the switch.
		addClickListeners(new String[] { MBARITEMAP_CANCEL, MBARITEMAP_SUBMIT, BTN_RECALLMODIFY, IMAGEAP_PROGRESS, IMAGEAP_REJECT,
				MBARITEMAP_REJECT, MBARITEMAP_TRANSFER, MBARITEMAP_CIRCULATION, MBARITEMAP_REMINDER, MBARITEMAP_COORDINATE, MBARITEMAP_COORDINATERP,IMAGEAP_CHANGEPERSON, IMAGEAP_TRANSFERPERSON,
				IMAGEAP_CIRCULATIONPERSON, IMAGEAP_COORDINATE, CARDENTRYFLEXPANELAP, CLICK_MODIFY,
				CLICK_SHOW, BTN_COMMONAUDITCOMMENT, SAVECOMMENT, VECTORAP });
	}


	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The desktop-style next-node card entry gets row-click and hyperlink listeners;
		// hyperLinkClick handles only its calculate_person field.
		CardEntry cardEntry = (CardEntry) this.getControl("entryentity_nextnode");
		cardEntry.addRowClickListener(this);
		cardEntry.addHyperClickListener(this);

		// image_changeperson is handled before the switch in click(), and the two panel keys open
		// the all-nodes and pre-computing pages.
		addClickListeners(new String[] { "image_changeperson",
										 "flexpanelap171",
										 "flexpanelap17"});

	}

	@Override
	public void afterCreateNewData(EventObject evt) {
		// The image may be absent from some layouts, so its URL is set only when the control
		// exists.
		Image imageap = (Image)getView().getControl(VECTORAP);
		if(imageap!=null) {
			imageap.setUrl(PictureResourceEnum.USERCOMMENT_MOB.getValue());
		}
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		logger.info("ApprovalDealPageMobilePluginNew.afterCreateNewData 接收的参数 params:" + params);
		// Copies the opener's parameters into the page cache first; setDefaulAuditText,
		// buildPreCalculateParam and the submit paths later read processDefinitionId,
		// processInstanceId, taskdefinitionkey and taskid from there.
		super.setPageCacheData(params);
		String auditType = (String)params.get("auditType");
		// Terminate mode has no card entries. It hides the coordinate message, process attachment
		// and user picker, shows only the submit item, then loads the default comment and
		// signature.
		if ("terminate".equals(auditType)) {
			this.getView().setVisible(Boolean.FALSE,
					new String[]{FLEX_COORDINATEMSG,"flexpanel_procattach","userf7control"});
			this.getView().setVisible(Boolean.TRUE,new String[]{"mbaritemap_submit"});
			setDefaulAuditText();
			// The decision options are computed only when the cache has no list yet, so an
			// existing list is kept.
			if (getPageCache().get("decisionOptionList")== null) {
				setDecisionOptionIntoPageCache();
			}

			ApprovalPluginUtil.initSignatureFP(this.getView());
			trigAfterCreatNewDataForApprovalCustomEvent();
		} else {
			// Every other mode hides the user picker and delegates to setDealPageInfo, which also
			// decides which action panels are visible.
			this.getView().setVisible(Boolean.FALSE,new String[]{"userf7control"});
			this.setDealPageInfo(params);
		}
		boolean displayMsgMi = ApprovalPluginUtil.isMustInputForApprovalMsg(this.getView(), MSG_APPROVAL);
		// The mandatory marker and the must-input rule are dropped when the comment is not
		// required, and always in transfer mode. For example, transfer with a required comment
		// still ends up optional.
		if (!displayMsgMi || "auditType_transfer".equals(auditType)) {
			((TextEdit)this.getView().getControl(MSG_APPROVAL)).setMustInput(false);
			this.getView().setVisible(Boolean.FALSE, new String[] { "labelap_mi" });
		}
		// NEXT_STEP_SCENE drives the next-step caption. With "assign" the label reads "subsequent
		// nodes" and the three panels stay. Any other value gives "next step node" and hides them.
		// A missing value hides them without changing the label.
		Object nextStepSceneObject = params.get("NEXT_STEP_SCENE");
		if(null != nextStepSceneObject) {
			String nextStepScene = String.valueOf(nextStepSceneObject);
			Label label = (Label)this.getControl("labelap21");
			if("assign".equals(nextStepScene)) {
				String text = ResManager.loadKDString("后续节点", "ApprovalDealPageMobilePluginNew_29", "bos-wf-formplugin");
				label.setText(text);
			}else {
				String text = ResManager.loadKDString("下一步节点", "ApprovalDealPageMobilePluginNew_30", "bos-wf-formplugin");
				label.setText(text);
				this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap171","flexpanelap17","flexpanelap16"});
			}
		}else {
			this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap171","flexpanelap17","flexpanelap16"});
		}
	}


	/**
	 * @Description: 加载默认的审批意见
	 */
	private void setDefaulAuditText() {
		// The ids come from the page cache, so setPageCacheData must have run. A missing or
		// non-numeric processDefinitionId or processInstanceId makes Long.valueOf throw.
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		String auditType = (String) params.get("auditType");
		String auditNumber = (String) params.get("auditNumber");
		// 流程定义id
		Long processDefinitionId = Long.valueOf(getPageCache().get("processDefinitionId"));
		// 流程实例id
		Long processInstanceId = Long.valueOf(getPageCache().get("processInstanceId"));
		// 流程运行节点id
		String taskdefinitionkey = getPageCache().get("taskdefinitionkey");
		// Loads the model for this definition and instance, and casts the running node's element
		// to AuditTask to read its configured comments and its must-write flag.
		BpmnModel bpmnModel = wfService.getRepositoryService().getBpmnModel(processDefinitionId, processInstanceId);
		AuditTask auditTask = (AuditTask) bpmnModel.getFlowElement(taskdefinitionkey);
		AuditCommentModel commentModel = auditTask.getAuditCommentModel();
		// Stays false unless the node says otherwise; when true it is applied last and overrides
		// every default chosen below.
		boolean mustWriteComment = false;
		if (auditTask != null) {
			mustWriteComment = auditTask.isMustWriteComment();
		}
		// 强制驳回不显示《常用审批意见》
		if (StringUtils.isNotBlank(auditType) && !"forceReject".equals(auditType)) {
			this.getView().setVisible(Boolean.TRUE, new String[] { VECTORAP, BTN_COMMONAUDITCOMMENT, SAVECOMMENT });
		}
		// 驳回 设置审批系统默认意见
		if ("reject".equals(auditType)) {
			Boolean ignoreDefaultAdvice = WfConfigurationUtil.isIgnoreDefaultAdvice();
			if (ignoreDefaultAdvice) {
				DynamicObjectCollection userCommonComms = UserCommonApproCommUtil.getUserCommonApproComms(auditType);
				if (userCommonComms != null && userCommonComms.size() > 0) {
					getModel().setValue(MSG_APPROVAL, userCommonComms.get(0).getLocaleString("name").getLocaleValue());
				} else {
					// 驳回取驳回配置的审批意见
					String auditText = UserCommonApproCommUtil.getMobApprovalMsg(commentModel, auditNumber, auditType);
					if (WfUtils.isNotEmpty(auditText)) {
						getModel().setValue(MSG_APPROVAL, auditText);
					} else {
						getModel().setValue(MSG_APPROVAL,ResManager.loadKDString("驳回", "ApprovalPageDefaultAdvice_1", "bos-wf-formplugin"));
					}
				}
			} else {
				getModel().setValue(MSG_APPROVAL, null);
			}
		} else {
			// For other types, a node comment model is preferred and falls back to getAuditText.
			// Without a model, the user's first non-blank common comment is used, otherwise
			// getAuditText.
			if (commentModel != null) {
				String auditText = UserCommonApproCommUtil.getMobApprovalMsg(commentModel, auditNumber, auditType);
				if (WfUtils.isEmpty(auditText)) {
					getModel().setValue(MSG_APPROVAL, getAuditText(auditNumber).getLocaleValue());
				} else {
					getModel().setValue(MSG_APPROVAL, auditText);
				}
			} else {
				DynamicObjectCollection userCommonApproComms = UserCommonApproCommUtil.getUserCommonApproComms(auditType);
				if (userCommonApproComms != null && userCommonApproComms.size() > 0) {
					String auditText = userCommonApproComms.get(0).getLocaleString("name").getLocaleValue();
					if (StringUtils.isNotBlank(auditText)) {
						getModel().setValue(MSG_APPROVAL, auditText);
					} else {
						getModel().setValue(MSG_APPROVAL, getAuditText(auditNumber).getLocaleValue());
					}
				} else {
					getModel().setValue(MSG_APPROVAL, getAuditText(auditNumber).getLocaleValue());
				}
			}
		}
		// 流程定义配置了“必须填写意见”时清空意见
		if (mustWriteComment) {
			getModel().setValue(MSG_APPROVAL, null);
		}
	}

	/**
	 * 设置或清空单据详情页面备选数据
	 * 
	 * @param params 表单打开参数
	 */
	private void setDealPageInfo(Map<String, Object> params) {
		// Mode values come from the params argument. afterCreateNewData passes the opener's
		// parameters, and closedCallBack passes the map returned by the reject page.
		String auditType = (String) params.get("auditType");
		String auditNumber = (String) params.get("auditNumber");
		// Cached so that buildPreCalculateParam can later rebuild the next-node calculation for
		// the same decision.
		this.getPageCache().put("auditNumber", auditNumber);
		// 隐藏或显示控件
		String[] showControlName = null;
		// Set to true only in the submit/reject branch and then passed to showYunzhijiaPage to
		// decide whether the progress panels are shown.
		boolean isShowYunzhijiaPage = false;
		// Hidden first for every mode. In the submit and reject paths, setDefaulAuditText may make
		// the common-comment controls visible again.
		this.getView().setVisible(Boolean.FALSE, new String[] { "flexpanel_procattach", BTN_COMMONAUDITCOMMENT, VECTORAP, 
				SAVECOMMENT});
		// 转交
		if ("auditType_transfer".equals(auditType)) {
			showControlName = SHOWCONTROLNAME_TRANSFER;
			setEntryEntityForOtherFunc(params, ENTRYENTITY_TRANSFER, auditType);
			this.setNextNodeTitle(auditType, LABELAP_MSG, null);
		}
		// 传阅
		else if ("audittype_circulation".equals(auditType)) {
			showControlName = SHOWCONTROLNAME_CIRCULATION;
			setEntryEntityForOtherFunc(params, ENTRYENTITY_CIRCULATION, auditType);
			this.setNextNodeTitle(auditType, LABELAP_MSG, null);
			this.getModel().setValue(MSG_APPROVAL, ResManager.loadKDString("请参阅。", "ApprovalDealPageMobilePluginNew_3", "bos-wf-formplugin"));
		}
		// 催办
		else if ("audittype_reminder".equals(auditType)) {
			showControlName = SHOWCONTROLNAME_REMINDER;
			this.setEntryEntityForOtherFunc(params, ENTRYENTITY_REMINDER, auditType);
			this.setNextNodeTitle(auditType, LABELAP_MSG, null);
			this.getModel().setValue(MSG_APPROVAL, ResManager.loadKDString("您好，事情紧急，请尽快处理，谢谢。", "ApprovalDealPageMobilePluginNew_4", "bos-wf-formplugin"));
		}
		// 协办请求
		else if ("audittype_coordinate".equals(auditType)) {
			// When is_taskcoordinate is "true" the request works as a transfer-style coordinate.
			// It uses the variant without the public panel, and its title and content labels are
			// rebuilt from the configured transfer name.
			if ("true".equals(this.getView().getFormShowParameter().getCustomParam("is_taskcoordinate")) ) {
				showControlName = SHOWCONTROLNAME_COORDINATE;
			} else {
				showControlName = SHOWCONTROLNAME_COORDINATE_PUBLIC;
			}
			this.setEntryEntityForOtherFunc(params, ENTRYENTITY_COORDINATE, auditType);
			// 设置“下一步节点”的值
			this.setNextNodeTitle(auditType, LABELAP_MSG, null);
			if("true".equals(this.getView().getFormShowParameter().getCustomParam("is_taskcoordinate")) ) {
				Label title = (Label)this.getView().getControl("labelap_coordinate");
				title.setText(String.format(ResManager.loadKDString("%s至", "ApprovalDealPageMobilePluginNew_23",
						"bos-wf-formplugin"), WfConfigurationUtil.getTransferName()));
				Label content = (Label)this.getView().getControl("labelap_msg");
				content.setText(String.format(ResManager.loadKDString("%s内容", "ApprovalDealPageMobilePluginNew_24",
						"bos-wf-formplugin"), WfConfigurationUtil.getTransferName()));
			}
			// 设置协办请求的默认意见
			this.getModel().setValue(MSG_APPROVAL, WFMultiLangConstants.getTipsForRequestCoordinate());
		}
		// 协办回复
		else if ("audittype_coordinaterp".equals(auditType)) {
			showControlName = SHOWCONTROLNAME_COORDINATERP;
			this.setEntryEntityForCoordinaterp(params);
			this.setNextNodeTitle(auditType, LABELAP_MSG, null);
		}
		// 其它情况，提交
		else {
			// The submit/reject branch expects getNextNodeMap in params, holding isShowHref and
			// nextNodeMapList.
			Map<String, Object> getNextNodeMap = (Map<String, Object>) params.get("getNextNodeMap");
			Boolean isShowHref = (Boolean) getNextNodeMap.get("isShowHref");
			List<Map<String, Object>> nextNodeMapList = (List<Map<String, Object>>) getNextNodeMap.get("nextNodeMapList");
			isShowYunzhijiaPage = true;
			// The "show" link appears only while the show status is false; clicking it builds the
			// next-node list later through buildApprovalData.
			boolean showStatus = WFApprovalMobilePageBUS.getShowStatus(this.getPageCache());
			this.getView().setVisible(!showStatus, new String[] { CLICK_SHOW });
			// 驳回
			if ("reject".equals(auditType) || "forceReject".equals(auditType)) {
				showControlName = SHOWCONTROLNAME_REJECT;
				this.setEntryEntityReject(nextNodeMapList);
				if("forceReject".equals(auditType)) {
					this.getView().setVisible(Boolean.FALSE, new String[]{BTN_COMMONAUDITCOMMENT, VECTORAP, SAVECOMMENT});
				}
				// isShowHref decides whether the reject-target chooser image is usable in the
				// reject card.
				ApprovalPluginUtil.setControlVisibleForCardEntry(this.getView(), ENTRYENTITY_REJECT, isShowHref, IMAGEAP_REJECT);
				if (WfUtils.isNotEmptyForCollection(nextNodeMapList)) {
					// The first candidate row is cached under the key auditNumber + "_currentrow".
					// For example, auditNumber "R1" gives the key "R1_currentrow".
					this.getPageCache().put(auditNumber + "_currentrow", SerializationUtils.toJsonString(nextNodeMapList.get(0)));
				}
				// isYunzhijiaTask must be present in params, because it is converted with toString
				// before parsing.
				this.setNextNodeTitle(auditType, LABELAP_REJECTTITLE, Boolean.valueOf(params.get("isYunzhijiaTask").toString()));
				// The first row's nextNodeValue is the default reject target, so this branch
				// relies on nextNodeMapList holding at least one row.
				String nextNodeId = (String) nextNodeMapList.get(0).get("nextNodeValue");
				showRejectBackToNode(auditType, nextNodeId);
			}
			// 其它（提交、会办回复）
			else {
				// Approve and related decisions fill the next-node card through
				// AssignPersonMobUtil, which applies isShowHref per row.
				showControlName = SHOWCONTROLNAME_APPROVAL;
				logger.info("是否可以修改参与人:" + isShowHref);
				AssignPersonMobUtil.setEntryEntityApproval(this.getView(), nextNodeMapList, isShowHref);
				String nextStepScene = (String) params.get("NEXT_STEP_SCENE");
				// In the "only" scene with no next node, the whole next-person panel is hidden
				// rather than showing an empty list.
				if("only".equals(nextStepScene) && nextNodeMapList.size() == 0) {
					this.getView().setVisible(Boolean.FALSE, new String[] {"nextperson_labpanel"});
				}
				setDefaulAuditText();
			}
			// Run for both reject and approve: signature panel, process attachments, then the
			// custom after-create event for extensions.
			ApprovalPluginUtil.initSignatureFP(this.getView());
			initProcessAttachment();
			trigAfterCreatNewDataForApprovalCustomEvent();
		}
		super.showYunzhijiaPage(isShowYunzhijiaPage, params, FLEXPANELAP_CAMEPROGRESSPANEL, FLEXPANELAP_SUBSCRIBEPANEL,
				PROGRESSLABEL);// 是否显示会办进度图标
		logger.info("ApprovalDealPageMobilePluginNew.setDealPageInfo 操作类型:" + auditType + "；操作编码：" + auditNumber);
		// 隐藏或显示控件
		this.showOrHideControls(showControlName);
	}
	
	/**
	 * Called from the "show" link. It uses the cached list when present, otherwise computes it. If
	 * isShowHref was never cached, Boolean.valueOf(null) makes it false.
	 */
	private void buildApprovalData() {
		List<Map<String, Object>> nextNodeMapList = this.buildDateItem();
		String isShowHrefStr = this.getPageCache().get("isShowHref");
		this.setEntryEntityApproval(nextNodeMapList, "approve", Boolean.valueOf(isShowHrefStr));
	}

	/**
	 * 协办回复
	 */
	@SuppressWarnings("deprecation")
	private void setEntryEntityForCoordinaterp(Map<String, Object> params) {
		IDataModel model = this.getModel();
		String entryName = ENTRYENTITY_COORDINATERP;
		// The entry is cleared first so rebuilt rows do not pile up on earlier ones; each row
		// below is written by index i.
		super.showClearEntryEntity(model, entryName);
		int i = 0;
		// Only links of type coordinate on the cached task that belong to the current user are
		// loaded, so each row is one request sent to this user.
		List<IdentityLinkEntity> identityLinkEntities = super.getTaskService().getIdentityLinkEntitiesByTaskIdUserIdType((Long.valueOf((getPageCache().get("taskid")))), Long
				.valueOf(RequestContext.get().getUserId()), "coordinate");
		if ((null != identityLinkEntities) && (!identityLinkEntities.isEmpty())) {
			model.batchCreateNewEntryRow(entryName, identityLinkEntities.size());
			Object userName = null;
			StringBuilder nameSb = new StringBuilder();
			String nodeName = (String) params.get("nodetext");
			for (IdentityLinkEntity data : identityLinkEntities) {
				Map<String, Object> userInfo = super.getTaskService().getUserInfosByUserId(data.getOwnerId());
				userName = userInfo.get("username");
				String contxtPath = UrlService.getDomainContextUrl();
				// A request from the administrator shows a fixed icon and the link's formatted
				// name. userName is then reset to the raw username so the joined owner list uses
				// it.
				if ("administrator".equals(userName.toString())) {
					// 使用管理员作为发送人
					model.setValue(PICTUREFIELD_COORDINATERP, contxtPath + "/icons/pc/other/xieban.png", i);
					userName = data.getUserNameFormatter();
					model.setValue(USERNAME_COORDINATERP, userName, i);
					userName = userInfo.get("username");
				} else {
					// Other senders show their avatar, or a default picture when none is set. The
					// name comes from wf_participant's usernameformatter and falls back to the raw
					// username.
					String avatar = (String) userInfo.get("avatar");
					if(WfUtils.isEmpty(avatar)) {
						avatar = contxtPath + "/images/pc/emotion/default_person_82_82.png";
					}
					model.setValue(PICTUREFIELD_COORDINATERP, avatar, i);
					QFilter filter1 = new QFilter("taskid", "=", data.getTaskId());
					QFilter filter2 = new QFilter("userid", "=", data.getOwnerId());
					QFilter[] filters = { filter1, filter2 };
					DynamicObject identityLink = QueryServiceHelper.queryOne("wf_participant", "usernameformatter",
							filters);
					String userNameFormatter = (null == identityLink) ? null : (String)identityLink.get("usernameformatter");
					if( WfUtils.isNotEmpty(userNameFormatter) ) {
						model.setValue(USERNAME_COORDINATERP, userNameFormatter, i);
					} else {
						model.setValue(USERNAME_COORDINATERP, userName, i);
					}
				}
				model.setValue(NODENAME_COORDINATERP, nodeName, i); // 节点
				// Builds a comma list of sender names. The trailing comma is cut off at the end,
				// so "a,b," is cached as "a,b" under taskCoordinateOwnerName.
				nameSb.append(userName).append(',');
				i++;
			}
			// The original request text comes from the first link only, even when several senders
			// exist.
			model.setValue(CONTENT_COORDINATE, identityLinkEntities.get(0).getTransferOpinion());
			// 设置协办回复内容
			String coordinateMsg = CoordinateRecordUtil.getCoordinateMsg(this.getPageCache().get("taskid"),
					RequestContext.get().getUserId(), "coordinate");
			if (coordinateMsg != null) {
				model.setValue(MSG_APPROVAL, coordinateMsg);
			}
			// 设置附件
			Object[] attIds = CoordinateRecordUtil.getCoordinateAttachments(this.getPageCache().get("taskid"),
					RequestContext.get().getUserId());
			if (attIds != null) {
				model.setValue(ATTACHMENT, attIds, 0);
			}
			if (0 != nameSb.length()) {
				this.getPageCache().put("taskCoordinateOwnerName",nameSb.substring(0, nameSb.length()-1));
			}
			// The signature panel is set up only when at least one request exists.
			ApprovalPluginUtil.initSignatureFP(this.getView());
		}
	}
	
	/**
	 * 转交、传阅、协办、催办
	 * @param params
	 * @param entryName
	 * @param auditType
	 */
	@SuppressWarnings("deprecation")
	private void setEntryEntityForOtherFunc(Map<String, Object> params, String entryName, String auditType) {
		IDataModel model = this.getModel();
		super.showClearEntryEntity(model, entryName);
		// nextNodeMapList must be present in params. An empty list skips row creation, but the
		// params are still cached below.
		List<Map<String, Object>> returnDataList = (List<Map<String, Object>>) params.get("nextNodeMapList");
		if (0 < returnDataList.size()) {
			model.batchCreateNewEntryRow(entryName, returnDataList.size());
			int i = 0;
			String userId = null;
			Object avatar = null;
			String nodeText = (String) params.get("nodetext");
			for (Map<String, Object> entryData: returnDataList) {
				// returnDataUserId may hold several comma-separated ids. When no avatar is
				// supplied it is looked up for the first id, so "101,102" uses user 101.
				userId = entryData.get("returnDataUserId").toString();
				avatar = (entryData.get("avatar"));
				String userName = entryData.get("returnDataUserName").toString();
				if(null == avatar && WfUtils.isNotEmpty(userId)) {
					avatar = super.getTaskService().getUserInfosByUserId(Long.valueOf(userId.split(",")[0])).get("avatar");
				}
				// 转交
				if ("auditType_transfer".equals(auditType)) {
					model.setValue(PICTUREFIELD_TRANSFER, avatar, i);
					model.setValue(USERID_TRANSFER, userId, i);
					model.setValue(USERNAME_TRANSFER, userName, i);
					model.setValue(NODENAME_TRANSFER, nodeText, i);
				}
				// 传阅
				else if ("audittype_circulation".equals(auditType)) {
					model.setValue(PICTUREFIELD_CIRCULATION, avatar, i);
					model.setValue(USERID_CIRCULATION, userId, i);
					model.setValue(USERNAME_CIRCULATION, userName, i);
					model.setValue(NODENAME_CIRCULATION, nodeText, i);
				}
				// 催办
				else if ("audittype_reminder".equals(auditType)) {
					// Reminder rows drop the final character of returnDataUserName before display,
					// and take the node name from each row's own process model.
					model.setValue(USERFIELD_REMINDER, userName.substring(0, userName.length() - 1), i);
					model.setValue(PICTUREFIELD_REMINDER, avatar, i);
					RepositoryService repositoryService = super.getRepositoryService();
					// The definition, instance and node key come from the row, not the page cache,
					// so every reminder row can point to a different process.
					BpmnModel bpmnModel = repositoryService.getBpmnModel((Long)entryData.get("processDefinitionId"),
							(Long)entryData.get("processInstanceId"));
					FlowElement elements = bpmnModel.getFlowElement((String)entryData.get("taskdefinitionkey"));
					model.setValue(NODENAME_REMINDER, elements.getName(), i);
				}
				// 协办请求
				else if ("audittype_coordinate".equals(auditType)) {
					model.setValue(PICTUREFIELD_COORDINATE, avatar, i);
					model.setValue(USERID_COORDINATE, userId, i);
					model.setValue(USERNAME_COORDINATE, userName, i);
					// The node label is the configured coordinate name formatted into a "%s node -
					// " prefix, followed by the node text.
					model.setValue(NODENAME_COORDINATE, String.format(ResManager.
							loadKDString("%s节点  - ", "ApprovalDealPageMobilePluginNew_8",
									"bos-wf-formplugin"), WfConfigurationUtil.getCoordinateName()) + nodeText, i);
				}
				i++;
			}
		}
		// 把数据保存到pagecache
		this.getPageCache().put("dataItems", SerializationUtils.toJsonString(params));
	}
	
	/**
	 * Returns the cached list when dataItems parses to a non-empty list. Otherwise it asks the
	 * parent for the next user-task nodes and caches both the list and isShowHref.
	 */
	public List<Map<String, Object>> buildDateItem() {
		if (this.getPageCache().get("dataItems") != null) {
			List<Map<String, Object>> list = SerializationUtils
					.fromJsonString(this.getPageCache().get("dataItems"), List.class);
			// An empty cached list counts as missing, so the calculation is repeated.
			if (list.size() != 0) {
				return list;
			}
		}
		PreCalculateParam param = buildPreCalculateParam();
		Map<String, Object> nextUserTaskNode = super.getNextUserTaskNode(param.getAuditType(),
				param.getAuditNumber(), param.getAuditTask(), param.getBusinessKey(), param.getTaskid(),
				param.getTaskInfo());
		List<Map<String, Object>> dataItems = (List) nextUserTaskNode.get("dataItems");
		// The result must contain isShowHref; it is cached as text and read back with
		// Boolean.valueOf in buildApprovalData.
		this.getPageCache().put("isShowHref", nextUserTaskNode.get("isShowHref").toString());
		this.getPageCache().put("dataItems", SerializationUtils.toJsonString(dataItems));
		return dataItems;
	}
	
	/**
	 * Collects the cached ids and decision values, plus the running AuditTask from the BPMN model.
	 * The task info is null when there is no handle context.
	 */
	public PreCalculateParam buildPreCalculateParam() {
		PreCalculateParam param = new PreCalculateParam();
		TaskHandleContext context = this.getTaskHandleContext();
		Long processDefinitionId = Long.valueOf(this.getPageCache().get("processDefinitionId"));
		Long processInstanceId = Long.valueOf(this.getPageCache().get("processInstanceId"));
		String taskdefinitionkey = this.getPageCache().get("taskdefinitionkey");
		BpmnModel bpmnModel = wfService.getRepositoryService().getBpmnModel(processDefinitionId, processInstanceId);
		AuditTask auditTask = (AuditTask) bpmnModel.getFlowElement(taskdefinitionkey);
		param.setAuditNumber(this.getPageCache().get("auditNumber"));
		param.setAuditType(this.getPageCache().get("auditType"));
		param.setTaskid(Long.valueOf(this.getPageCache().get("taskid")));
		param.setBusinessKey(this.getPageCache().get("businesskey"));
		param.setAuditTask(auditTask);
		param.setTaskInfo(context == null ? null : context.getTask());
		return param;
	}

	/**
	 * 隐藏或显示控件
	 * @param showControlName 操作的控件名数组
	 */
	private void showOrHideControls(String[] showControlName) {
		// Copied into ArrayLists because removeAll on an Arrays.asList view throws
		// UnsupportedOperationException as soon as it has to remove an element.
		List<String> showControlAll = new ArrayList<>(Arrays.asList(SHOWCONTROLNAME_ALL));
		List<String> showControl = new ArrayList<>(Arrays.asList(showControlName));
		// Set difference: every control of SHOWCONTROLNAME_ALL not in the given array is hidden.
		// For the transfer array, 15 of the 17 controls are hidden and 2 are shown.
		showControlAll.removeAll(showControl);
		StringBuilder controlName = new StringBuilder();
		for (String nameHide : showControlAll) {
			controlName.append(nameHide).append(',');
			this.getView().setVisible(Boolean.FALSE, new String[] { nameHide});
		}
		logger.info("ApprovalDealPageMobilePluginNew.showOrHideControls 隐藏的控件有:" + controlName);
		controlName = new StringBuilder();
		for (String nameShow : showControl) {
			controlName.append(nameShow).append(',');
			this.getView().setVisible(Boolean.TRUE, new String[] { nameShow});
		}
		logger.info("ApprovalDealPageMobilePluginNew.showOrHideControls 显示的控件有:" + controlName);
	}
	

	/**
	 * @Description:显示驳回时需要填写的信息
	 * @param entryData
	 */
	private void setEntryEntityReject(List<Map<String, Object>> entryData) {
		IDataModel model = this.getModel();
		String entryName = ENTRYENTITY_REJECT;
		super.showClearEntryEntity(model, entryName);
		int i = 0;
		String nextdealPersonText = null;
		String nextdealPersonValue = null;
		String nameReject = null;
		boolean isShowLabel = false;
		boolean isShowImageapQuestion = false;
		if (0 < entryData.size()) {
			model.batchCreateNewEntryRow(entryName, entryData.size());
			CardEntry cardEntry = (CardEntry) this.getView().getControl(entryName);
			for (Map<String, Object> data : entryData) {
				// 处理节点说明：多人审批节点
				if( (!"autoNode".equals((String)data.get("nextNodeValue"))) && (!(Boolean)data.get("isEndEvent")) &&
					!(WfUtils.isEmptyString(data.get("nextDealPersonText"))) ){
					nextdealPersonText = data.get("nextDealPersonText").toString();
					// The displayed name is nextDealPersonText without its last character. For
					// example, a nine-character text shows its first eight.
					nameReject = (String) nextdealPersonText.subSequence(0, nextdealPersonText.length() - 1);
					model.setValue(PICTUREFIELD_REJECT, data.get("avatar"), i);// 头像
					model.setValue(NODENAME_REJECT, data.get("nextNodeText"), i);// 节点
					nextdealPersonValue = data.get("nextDealPersonValue").toString();
					model.setValue(NODEVALUE_REJECT, nextdealPersonValue, i);//nextDealPersonValue，驳回需要
				}
				// 处理节点说明：单人审批节点
				else {
					// For rows without a handler, the SSC node types show a blank name and other
					// types show the node text. The avatar and node name are hidden only in that
					// row.
					Object nodeTypeObj = data.get("nextNodeType");
					String nodeType = (nodeTypeObj!=null) ? nodeTypeObj.toString() : "";
					if( "SSCImageUploadNew".equals(nodeType) || "SSCApprove".equals(nodeType) || "SSCImageUpload".equals(nodeType)) {
						nameReject = "";
					} else {
						nameReject = (String) data.get("nextNodeText");
					}
					cardEntry.setChildVisible(false, i, new String[] { PICTUREFIELD_REJECT });// 头像
					cardEntry.setChildVisible(false, i, new String[] { NODENAME_REJECT });// 节点名称
				}
				model.setValue(NAME_REJECT, nameReject, i);// 处理人姓名
				i++;
			}
		} else {
			// With no candidates the card is hidden and the reject "pending" label and question
			// icon are shown instead.
			this.getView().setVisible(Boolean.FALSE, new String[] { entryName });
			Label labelap_todo = (Label) this.getView().getControl(LABELAP_TODO_REJECT);
			labelap_todo.setText(ResManager.loadKDString("待定", "ApprovalPluginNew_1", "bos-wf-formplugin"));// 待定
			isShowLabel = true;
			isShowImageapQuestion = true;
		}
		this.getView().setVisible(isShowLabel, new String[] { LABELAP_TODO_REJECT });
		this.getView().setVisible(isShowImageapQuestion, new String[] { IMAGEAP_QUESTION_REJECT });
		this.getPageCache().put("dataItems", SerializationUtils.toJsonString(entryData));
		// The default comment is reloaded after the rows change, so a reject decision gets its
		// reject-specific text.
		setDefaulAuditText();
	}
	
	
	/**
	 * @Description: 设置审批
	 * @param entryData
	 * @param auditType
	 * @param isShowHref
	 */
	private void setEntryEntityApproval(List<Map<String, Object>> entryData, String auditType, Boolean isShowHref) {
		IDataModel model = this.getModel();
		String entryName = ENTRYENTITY_NEXTNODE_MOB;
		super.showClearEntryEntity(model, entryName);
		int i = 0;
		boolean isShowImageapQuestion=false;
		String nextdealPersonText = null;
		String nextdealPersonValue = null;
		String userName = null;
		Label labelap_todo = (Label) this.getView().getControl(LABELAP_TODO);
		boolean isShowLabel = false;
		if (0 < entryData.size()) {
			this.getView().setVisible(Boolean.TRUE, new String[] { entryName });
			model.batchCreateNewEntryRow(entryName, entryData.size());
			CardEntry cardEntry = (CardEntry) this.getView().getControl(entryName);
			// isShowHrefFinal is reset to the caller's isShowHref at the start of each row, then
			// cleared for join nodes and for non-audit node types.
			boolean isShowHrefFinal = false;
			Map<String, String> cacheMap = new HashMap<>(entryData.size());
			for (Map<String, Object> data : entryData) {
				isShowHrefFinal = isShowHref;
				// 处理节点说明：有处理人的节点
				if( (!"autoNode".equals((String)data.get("nextNodeValue"))) && (!(Boolean)data.get("isEndEvent")) &&
					!(WfUtils.isEmptyString(data.get("nextDealPersonText"))) ){
						// A row with handlers hides the "pending" label, which also stays hidden
						// below because isShowLabel is false whenever rows exist.
						this.getView().setVisible(Boolean.FALSE, new String[] { LABELAP_TODO });// 待定
						model.setValue(PICTUREFIELD_NEXTNODE, data.get("avatar"), i);// 头像
						if (!ObjectUtils.isEmpty(data.get("nextDealPersonText"))) {
							nextdealPersonText = data.get("nextDealPersonText").toString();
							if(StringUtils.isNotBlank(nextdealPersonText)) {
								// The handler text is turned into its display value through the
								// parent's getRealValue before it is written to approval_username.
								userName = (String) super.getRealValue(nextdealPersonText);
							}
						}
						model.setValue(NODENAME, data.get("nextNodeText"), i);// 节点
					}
					// 处理节点说明：自动节点、结束节点或无处理人
					else {
						Object nodeTypeObj = data.get("nextNodeType");
						String nodeType = (nodeTypeObj!=null) ? nodeTypeObj.toString() : "";
						if( "SSCImageUploadNew".equals(nodeType) || "SSCApprove".equals(nodeType) || "SSCImageUpload".equals(nodeType)) {
							userName = "";
						} else {
							userName = (String) data.get("nextNodeText");
						}
						cardEntry.setChildVisible(false, i, new String[] { PICTUREFIELD_NEXTNODE });// 头像
						cardEntry.setChildVisible(false, i, new String[] { NODENAME });// 节点名称
					}
				//是否会签节点			
				if( (null != data.get("isJoinNode")) && (Boolean)data.get("isJoinNode") ) {
					isShowHrefFinal = false;
				}
				model.setValue("approval_username", userName, i);// 处理人姓名
				
				// nextdealpersonvalue中分隔符之后的部分作为缓存键，记录是否修改了参与人
				nextdealPersonValue = (data.get("nextDealPersonValue")).toString();
				if( WfUtils.isNotEmpty(nextdealPersonValue) ) {
					int personValueIndex = nextdealPersonValue.indexOf("_and_");
					// The substring starts at the separator itself, so "p_and_n1" gives the key
					// "_and_n1"; it is used only for the log line.
					String nodeValue = nextdealPersonValue.substring(personValueIndex, nextdealPersonValue.length());
					logger.info("是否修改了参与人:" + Boolean.parseBoolean(this.getPageCache().get(nodeValue)));
					model.setValue(TEXTFIELD_NEXTNODEVALUE, nextdealPersonValue, i);// nextDealPersonValue;
				}

				// nextNodeType为空或不是审批类节点时，不可修改参与人
				Object nodeType = data.get("nextNodeType");
				// Participants can be changed only on audit-type nodes; an empty nextNodeType also
				// disables the icon.
				if (isShowHrefFinal && (WfUtils.isEmptyString(nodeType) || !WfUtils.isAuditTypeNode(nodeType.toString()))){
						isShowHrefFinal = false;
				}

				cardEntry.setChildVisible(isShowHrefFinal, i, new String[] { IMAGEAP_CHANGEPERSON });
				// 加cache
				cacheMap.put(entryName + IMAGEAP_CHANGEPERSON + i, String.valueOf(isShowHrefFinal) );
				i++;
			}
			// All row flags are written to the cache in one call after the loop.
			this.getPageCache().put(cacheMap);
		} else {
			// With no rows, the "pending" label and question icon are shown only when the show
			// status is true; the card is hidden either way.
			if (WFApprovalMobilePageBUS.getShowStatus(this.getPageCache())) {
				labelap_todo.setText(ResManager.loadKDString("待定", "ApprovalPluginNew_1", "bos-wf-formplugin"));// 待定
				isShowLabel = true;
				isShowImageapQuestion = true;
			} else {
				isShowLabel = false;
				isShowImageapQuestion = false;
			}
			this.getView().setVisible(Boolean.FALSE, new String[] { entryName });
		}
		this.getView().setVisible(isShowLabel, new String[] { LABELAP_TODO });
		this.getView().setVisible(isShowImageapQuestion, new String[] { IMAGEAP_QUESTION });
		// The recall button follows the cached isShowRecall value; a missing key gives
		// Boolean.valueOf(null), so the button is hidden.
		this.getView().setVisible(Boolean.valueOf(this.getPageCache().get("isShowRecall")), new String[] { BTN_RECALLMODIFY });
		// Caches the rows that were shown so that a later submit sends the same list.
		this.getPageCache().put("dataItems", SerializationUtils.toJsonString(entryData));
	}
	
	
	/**
	 * @Description:获取所选的审批意见
	 * @param auditNumber,审核编码
	 * @return ILocaleString
	 */
	private ILocaleString getAuditText(String auditNumber) {
		// 流程实例id
		String processInstanceId = this.getPageCache().get("processInstanceId");
		// 流程定义id
		String processDefinitionId = this.getPageCache().get("processDefinitionId");
		// 流程运行节点id
		String nodeId = this.getPageCache().get("taskdefinitionkey");
		// Note the argument order: instance id comes before definition id here, the reverse of the
		// order the values are read in. Both ids must be cached numbers.
		return PluginUtil.getAuditText(auditNumber, Long.valueOf(processInstanceId),
				Long.valueOf(processDefinitionId), nodeId);
	}

	@Override
	public void click(EventObject evt) {

		Object sourceObj = evt.getSource();
		String sourceKey = null;
		// Only Button and Container sources give a key, lowercased so the switch matches. Any
		// other source leaves the key null and is ignored.
		if (sourceObj instanceof Button) {
			sourceKey = ((Button) sourceObj).getKey().toLowerCase();
		} else if (sourceObj instanceof Container) {
			sourceKey = ((Container) sourceObj).getKey().toLowerCase();
		}
		logger.info("ApprovalDealPageMobilePluginNew.click 事件：" + sourceKey);
		if (sourceKey == null) {
			return;
		}
		// Transfer, coordinate request and coordinate reply first require permission on
		// wf_participant; without it the click ends silently here.
		if ((MBARITEMAP_TRANSFER.equals(sourceKey)) 
				|| (MBARITEMAP_COORDINATE.equals(sourceKey)) 
				|| (MBARITEMAP_COORDINATERP.equals(sourceKey))) {
			if (!canDoOperation("wf_participant", true)) {
				return;
			}
		}
		// image_changeperson is matched case-insensitively and handled before the switch. It opens
		// the mobile user picker and skips every case below.
		if ("image_changeperson".equalsIgnoreCase(((Control)evt.getSource()).getKey())) {
			AssignPersonMobUtil.showMobileBosUserF7(this.getView());
			return;
		}

		CloseCallBack callBack = null;
		switch (sourceKey) {
			// 处理审批后重新选人确定
			case BTN_RECALLMODIFY:
				showChangePersonRecall();
				break;
			// 会办进度
			case IMAGEAP_PROGRESS:
				showProgressPage();
				break;
			// 驳回弹框
			case IMAGEAP_REJECT:
				showChooseRejectPage();
				break;
			// 审批取消
			case MBARITEMAP_CANCEL:
				// 返回数据
				this.getView().returnDataToParent("cancel");
				// 关闭页面
				showClosePage();
				break;
			// 提交
			case MBARITEMAP_SUBMIT:
			case MBARITEMAP_REJECT:
				this.beforeShowSubmitFunc();
				break;
			// 转交
			case MBARITEMAP_TRANSFER:
				showSubmitTransferFunc();
				break;
			// 传阅
			case MBARITEMAP_CIRCULATION:
				showSubmitCirculationFunc();
				break;
			// 催办
			case MBARITEMAP_REMINDER:
				showSubmitReminderFunc();
				break;
			// 协办请求
			case MBARITEMAP_COORDINATE:
				showSubmitCoordinateRequestFunc();
				break;
			// 协办回复
			case MBARITEMAP_COORDINATERP:
				showSubmitCoordinateResponseFunc();
				break;
			// This case has no break after its checks. When the focused row's flag is "true" it
			// falls through into the flexpanelap17 case. For example, focus row 2 reads
			// "entryentity_nextnode_mobimageap_changeperson2".
			case CARDENTRYFLEXPANELAP:
				// 单行点击显示所有下一节点
				AbstractGrid grid = (AbstractGrid) this.getView().getControl(ENTRYENTITY_NEXTNODE_MOB);
				if( null == grid ) {
					break;
				}
				int row = grid.getEntryState().getFocusRow();
				// 该行不可修改参与人时不处理
				if( !Boolean.parseBoolean(this.getPageCache().get("entryentity_nextnode_mobimageap_changeperson" + row)) ) {
					break;
				}
			case "flexpanelap17":
				AssignPersonMobUtil.showAllNextNode(this.getView());
				break;
			// 显示下一节点计算中
			case "flexpanelap171":
				AssignPersonMobUtil.showPreComputerNode(this.getView());
				break;
			// 转交、传阅、协办选人
			case IMAGEAP_TRANSFERPERSON:
				// Each picker uses the action id showUserF7PageFromDetail, so closedCallBack
				// passes the selection to showDealDataFromUserF7.
				callBack = new CloseCallBack(this, "showUserF7PageFromDetail");
				showUserF7PageByType("auditType_transfer", WfConfigurationUtil.getTransferName(), "showUserF7PageFromDetail", null, callBack);
				break;
			case IMAGEAP_CIRCULATIONPERSON:
				callBack = new CloseCallBack(this, "showUserF7PageFromDetail");
				showUserF7PageByType("audittype_circulation", WfConfigurationUtil.getCirculationName(), "showUserF7PageFromDetail", null, callBack);
				break;
			case IMAGEAP_COORDINATE:
				callBack = new CloseCallBack(this, "showUserF7PageFromDetail");
				showUserF7PageByType("audittype_coordinate", WfConfigurationUtil.getCoordinateName(), "showUserF7PageFromDetail", null, callBack);
				break;
			// 更换节点及参与人的弹框
			case IMAGEAP_CHANGEPERSON:
				callBack = new CloseCallBack(this, "showUserF7PageFromDetail");
				// Changing a next node's participants passes the current row's selected ids so the
				// picker can pre-select them.
				showUserF7PageByType("approve", "", "showUserF7PageFromDetail", getSelectedPersonValues(), callBack);
				break;
			case CLICK_SHOW:// 显示下一节点
				// Builds the next-node list on demand and then hides the link, so it is offered
				// only once.
				buildApprovalData();
				this.getView().setVisible(Boolean.FALSE, new String[] { CLICK_SHOW });
				break;
			case VECTORAP:// 常用审批意见
			case BTN_COMMONAUDITCOMMENT: // 打开常用审批意见弹窗
				openCommonAuditCommentPullup();
				break;
			case SAVECOMMENT://保存常用审批意见
				saveNewComment();
				break;
			default:
				break;

		}

	}
	
	/**
	 * @Description 保存常用审批意见
	 */
	private void saveNewComment() {
		// Saving a common comment is allowed only for approve, reject and terminate; other
		// decisions get a notification instead.
		OrmLocaleValue msgValue = (OrmLocaleValue) this.getModel().getValue(MSG_APPROVAL);
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		String auditType = (String) params.get("auditType");
		if(StringUtils.isNotBlank(auditType) && ("approve".equals(auditType) ||
	    		"reject".equals(auditType) || "terminate".equals(auditType))) {
			UserCommonApproCommUtil.saveNewComment(auditType,msgValue,this.getView());
		}else {
			this.getView().showSuccessNotification(ResManager.loadKDString("该决策项的场景不能保存常用审批意见",
					"ApprovalPageAuditCommentPlugin_6", "bos-wf-formplugin"));
		}
	}

	/**
	 * @Description:常用审批意见弹窗方法
	 */
	private void openCommonAuditCommentPullup() {
		// Starts from the page's own custom params, or an empty map, and adds formId so the
		// common-comment form receives the same task context.
		Map<String, Object> para = new HashMap<>();
		FormShowParameter parameter = this.getView().getFormShowParameter();
		if(parameter!=null) {
			para = parameter.getCustomParams();
		}
		if(para==null) {
			para = new HashMap<>();
		}
		para.put("formId", "wf_mob_commonauditcomment");
		FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
		// The close callback id matches the BTN_COMMONAUDITCOMMENT branch in closedCallBack, which
		// copies the returned text into the comment field.
		CloseCallBack closeCallBack = new CloseCallBack(this, BTN_COMMONAUDITCOMMENT);
		showParameter.setCloseCallBack(closeCallBack);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}

	/**
	 * @Description 提交前置方法
	 */
	private void beforeShowSubmitFunc() {
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		String auditType = (String)params.get("auditType");
		// 终止
		if("terminate".equals(auditType)) {
			// 校验是否配置审核要点
			RepositoryService repositoryService = getRepositoryService();
			boolean checkPass = ApprovalPageAuditPointMobUtil.checkAuditPointForRejectOrTerminate(this.getView(), repositoryService);
			if(!checkPass) {
				return;
			}
			ILocaleString approvalMsg =  (ILocaleString) this.getModel().getValue(MSG_APPROVAL);
			// Both the field object and its localized value are checked, so an empty multilingual
			// value counts as missing.
			if(StringUtils.isBlank(approvalMsg) || StringUtils.isBlank(approvalMsg.getLocaleValue())) {
				this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“审批意见”。",
						"ApprovalDealPageMobilePluginNew_28", "bos-wf-formplugin"));
				return;
			}
			boolean signatureNotPassed = ApprovalPluginUtil.checkForceSignature(this.getView(), "signaturefield");
			if(signatureNotPassed) {
				return;
			}
			trigTerminalBeforeSubmitCustomEventOrClose(approvalMsg.getLocaleValue());
		}
		else {
			// Reject and forceReject also check audit points and whether a parallel branch has
			// already rejected. judgeForkTaskCanReject returning true blocks this rejection.
			if("reject".equalsIgnoreCase(auditType) 
				|| "forceReject".equalsIgnoreCase(auditType)) {
				RepositoryService repositoryService = getRepositoryService();
				boolean checkPass = ApprovalPageAuditPointMobUtil.checkAuditPointForRejectOrTerminate(this.getView(), repositoryService);
				if(!checkPass) {
					return;
				}
				Long processInstanceId = WfUtils.normalizeId(this.getPageCache().get("processInstanceId"));
				if(WfUtils.isNotEmpty(processInstanceId)) {
					String taskdefinitionkey = this.getPageCache().get("taskdefinitionkey");
					boolean removeReject = super.getTaskService().judgeForkTaskCanReject(processInstanceId,
							taskdefinitionkey);
					if(removeReject) {
						this.getView().showTipNotification(
								ResManager.loadKDString("当前节点为分支内部节点，已经有其他分支节点驳回，暂时不能驳回。",
										"ApprovalPagePluginNew_22", "bos-wf-formplugin"),3000);
						return;
					}
					
				}
			}

			// Every non-terminate decision needs the current user to be a participant of the task;
			// an empty taskid is passed as null.
			String taskId = (String) this.getView().getFormShowParameter().getCustomParam("taskid");
			boolean isParticipant = CoordinateRecordUtil.isParticipant(WfUtils.isEmpty(taskId) ? null : Long.valueOf(taskId),
					RequestContext.get().getUserId(), "participant");
			if (!isParticipant) {
				this.getView().showErrorNotification(WFMultiLangConstants.getIsNotTaskParticipant());
				return;
			}
			// 判断当前任务是否有未处理的协办
			boolean isExistUndoCoordinateRecord = CoordinateRecordUtil.getIsExistUndoCoordinateRecord(taskId);
			if (isExistUndoCoordinateRecord) {
				this.getView().showConfirm(
						String.format(
								ResManager.loadKDString("当前任务包含未处理的“%s”任务，是否继续提交？",
										"ApprovalDealPageMobilePluginNew_16", "bos-wf-formplugin"),
								WfConfigurationUtil.getCoordinateName()),
						MessageBoxOptions.OKCancel, new ConfirmCallBackListener("callBack_isContainUndoCoordinate"));
			} else if (TaskUtils.isTaskSuspended(Long.valueOf(taskId))) {
				this.getView().showErrorNotification(ResManager
						.loadKDString("该任务为挂起状态，不能提交，请稍后再试或联系管理员解决。",
								"ApprovalDealPageMobilePluginNew_27", "bos-wf-formplugin"));
			} else {
				this.showSubmitFunc();
			}
		}

	}
	
	/**
	 * @Description 提交协办回复
	 */
	private void showSubmitCoordinateResponseFunc() {
		String taskid = this.getPageCache().get("taskid");
		// A reply first needs the wf_task record and then its coordinate record; both failures
		// show the same "already handled" tip.
		boolean exists = WfBOUtil.existByORM("wf_task", taskid);
		if (!exists) {
			this.getView().showTipNotification(ResManager.loadKDString("当前任务不存在，可能已被处理。",
					APPROVAL_DEAL_PAGE_MOBILE_PLUGIN_NEW_17, "bos-wf-formplugin"));
			return;
		}
		exists = CoordinateRecordUtil.coordinateRecoredIsExist(Long.valueOf(taskid));
		// 判断当前任务是否有协办记录
		if (!exists) {
			this.getView().showTipNotification(ResManager.loadKDString("当前任务不存在，可能已被处理。",
					APPROVAL_DEAL_PAGE_MOBILE_PLUGIN_NEW_17, "bos-wf-formplugin"));
			return;
		}
		// A suspended task cannot take a coordinate reply.
		if ((WfUtils.isNotEmpty(taskid)) && (TaskUtils.isTaskSuspended(Long.valueOf(taskid)))) {
			this.getView().showErrorNotification(ResManager
					.loadKDString("该任务为挂起状态，不能协办，请稍后再试或联系管理员解决。",
							"ApprovalPageMobilePluginNew_44", "bos-wf-formplugin"));
			return;
		}
		ILocaleString taskCoordinateOpinion = (ILocaleString) this.getModel().getValue(MSG_APPROVAL);
		if (WfUtils.isEmpty(taskCoordinateOpinion)) {
			this.getView().showErrorNotification(String.format(ResManager.loadKDString("请输入“%s”意见。",
					"ApprovalPluginNew_4", "bos-wf-formplugin"), WfConfigurationUtil.getCoordinateName()));
			return;
		}
		boolean signatureNotPassed = ApprovalPluginUtil.checkForceSignature(this.getView(), "signaturefield");
		if(signatureNotPassed) {
			return;
		}
		
		// The parent sends the reply with the attachment field key and returns whether it
		// succeeded; success opens the mobile result page titled with the coordinate name.
		Boolean isSuccess = super.showSubmitTaskCoordinate(taskid, taskCoordinateOpinion, ATTACHMENT );
		if (isSuccess) {
			String result = this.getTaskCoordinaterpSucMsg();
			ApprovalPluginUtil.showApprovalMobSuccessPage(String.format(ResManager.loadKDString("进行%s",
					"ApprovalPageMobilePluginNew_14", "bos-wf-formplugin"),
					WfConfigurationUtil.getCoordinateName()), result, this.getView());
		}
	}
	
	/**
	 * @Description 提交协办请求
	 */
	private void showSubmitCoordinateRequestFunc() {
		// 校验是否选择人员
		String userIdsFromCache = this.getPageCache().get("user_ids");
		ILocaleString coordinateMsg = (ILocaleString) this.getModel().getValue(MSG_APPROVAL);
		Boolean isValSucForCoordinate = showIsValSucForCoordinate(userIdsFromCache, coordinateMsg);
		if (isValSucForCoordinate) {
			// The ids are parsed in order, so "11,12" becomes [11, 12]; validation has already
			// rejected an empty value.
			String[] userIdsArray = userIdsFromCache.split(",");
			List<Long> userIds = new ArrayList<>(userIdsArray.length);
			for (String userId : userIdsArray) {
				userIds.add(Long.valueOf(userId));
			}
			Long taskId = Long.valueOf(this.getPageCache().get("taskid"));
			// 校验taskId
			boolean exists = QueryServiceHelper.exists("wf_task", taskId);
			if (!exists) {
				this.getView().showTipNotification(ResManager.loadKDString("当前任务不存在，可能已被处理。",
						APPROVAL_DEAL_PAGE_MOBILE_PLUGIN_NEW_17, "bos-wf-formplugin"));
				return;
			}
			WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
			TaskService taskService = wfService.getTaskService();
			// A missing is_taskcoordinate gives Boolean.valueOf(null), which is false, so the
			// record-existence check below is skipped.
			Boolean isTaskCoodinate = Boolean.valueOf((String) this.getView().getFormShowParameter().getCustomParam("is_taskcoordinate"));
			if( isTaskCoodinate ) {
				exists = CoordinateRecordUtil.coordinateRecoredIsExist(taskId);
				// 判断当前任务是否有协办记录
				if (!exists) {
					this.getView().showTipNotification(ResManager.loadKDString("当前任务不存在，可能已被处理。",
							APPROVAL_DEAL_PAGE_MOBILE_PLUGIN_NEW_17, "bos-wf-formplugin"));
					return;
				}
			}
			// 校验任务是否挂起
			if (TaskUtils.isTaskSuspended(taskId)) {
				this.getView().showErrorNotification(ResManager
						.loadKDString("该任务为挂起状态，不能协办，请稍后再试或联系管理员解决。",
								"ApprovalPageMobilePluginNew_44", "bos-wf-formplugin"));
				return;
			}
			//校验本次协办是否是公开协办
			Boolean isPublic = (Boolean) this.getModel().getValue("ispublic");
			
			RequestContext requestContext = RequestContext.get();
			String client = requestContext.getClient();
			// The request client is switched to the terminal type while the engine call runs and
			// restored in finally, so later calls in the same request see the original client.
			requestContext.setClient(ApprovalPluginUtil.getTerminalWay(this.getView(), "mobile"));
			try {
				String result = taskService.taskCoordinateRequest(taskId, isTaskCoodinate, userIds, coordinateMsg,
						Long.valueOf(RequestContext.get().getUserId()),isPublic);
				ApprovalPluginUtil.showApprovalMobSuccessPage(result, this.getView());
				
			} catch (Exception e) {
				// Engine exceptions show their own message; anything else shows the stack trace
				// under a generic "system error" title.
				if ((e instanceof WFEngineException)) {
					this.getView().showErrorNotification(e.getMessage());
				} else {
					this.getView().showErrMessage(
							WfUtils.getExceptionStacktrace(e),
							ResManager.loadKDString("系统异常。",
									"ApprovalDealPageMobilePluginNew_9", "bos-wf-formplugin"));
				}
			} finally {
				RequestContext rc = RequestContext.get();
				rc.setClient(client);
			}
		}
	}
	
	private Boolean showIsValSucForCoordinate(String userIds, ILocaleString coordinateMsg) {
		// All checks run so the user sees each problem at once, except the size limit, which
		// returns false at once.
		boolean isSuccess = true;
		if (WfUtils.isEmpty(userIds)) {
			this.getView().showErrorNotification(ResManager.loadKDString("请选择人员。",
					"ApprovalDealPageMobilePluginNew_6", "bos-wf-formplugin"));
			isSuccess = false;
		}
		Boolean isTaskCoodinate = Boolean.valueOf((String) this.getView().getFormShowParameter().getCustomParam("is_taskcoordinate"));
		// The transfer-style variant accepts one person; "5,6" splits into 2 ids and is rejected.
		if( isTaskCoodinate && userIds != null && userIds.split(",").length > 1) {
			this.getView().showErrorNotification(String.format(ResManager.loadKDString("%1$s%2$s只能选择一个人。",
					"ApprovalDealPageMobilePluginNew_26", "bos-wf-formplugin"), WfConfigurationUtil.getCoordinateName(),
					WfConfigurationUtil.getTransferName()));
			isSuccess = false;
		}
		if (WfUtils.isEmpty(coordinateMsg)) {
			this.getView().showErrorNotification(ResManager.loadKDString("请输入内容。",
					"ApprovalDealPageMobilePluginNew_7", "bos-wf-formplugin"));
			isSuccess = false;
		}
		// 查询配置表中的人数上限
		int personMaxSize = WfConfigurationUtil.getConfigChoosePersonSize();
		// Compared against the configured maximum: with a limit of 20, a list of 21 ids shows the
		// tip and fails.
		if (userIds != null && userIds.split(",").length > personMaxSize) {
			this.getView().showTipNotification(String
					.format(ResManager.loadKDString(
							"当前指定“协办人”过多，最多可设置%s人。如需调整人数上限可联系管理员处理。",
							"ApprovalDealPageMobilePluginNew_18", "bos-wf-formplugin"), personMaxSize));
			return false;
		}
		return isSuccess;
	}
	
	 private List<Object> getSelectedPersonValues() {
		 String nodeValue = null;
		 DynamicObject rowData = getSelectRowData(ENTRYENTITY_NEXTNODE_MOB);
		 if( null != rowData ) {
			 Object nextNodeValueObj = rowData.get(TEXTFIELD_NEXTNODEVALUE);
			if (null != nextNodeValueObj) {
				// Takes the part after "_and_" in the selected row's value, so "p_and_n1" gives
				// "n1"; with no separator nodeValue stays null.
				String[] nextNodeValues = nextNodeValueObj.toString().split("_and_");
				if (null != nextNodeValues && nextNodeValues.length > 1) {
					nodeValue = nextNodeValues[1];
				}
			}
		 }
		// The node value is cached, even when null, so the picker limits choices to that node's
		// allowed range.
		this.setPageCacheForPersonRange(nodeValue);
		return super.getSelectedPersonValues(ENTRYENTITY_NEXTNODE_MOB, TEXTFIELD_NEXTNODEVALUE);
	 }

	
	/**
	 * @Description:提交催办
	 */
	private void showSubmitReminderFunc() {
		ILocaleString reminderMsg = (ILocaleString) this.getModel().getValue(MSG_APPROVAL);
		if(WfUtils.isEmpty(reminderMsg)) {
			this.getView().showErrorNotification(String.format(ResManager.loadKDString("请输入%s意见。",
			"ApprovalDealPageMobilePluginNew_5", "bos-wf-formplugin"),WfConfigurationUtil.getUrgeName()));
			return;
		}
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		// executionid must be a Long in the custom params, because it is cast directly.
		Long executionId = (Long) params.get("executionid");
		Map<String, Object> returnInfo = ApprovalPluginUtil.showTaskReminderResult(executionId, reminderMsg, "submit");
		// The message shown comes from the showMsg entry returned by the reminder call.
		ApprovalPluginUtil.showApprovalMobSuccessPage(WfConfigurationUtil.getUrgeName(),
				(String) returnInfo.get("showMsg"), this.getView());
	}
	
	/**
	 * @Description:提交传阅
	 */
	@SuppressWarnings("unchecked")
	public void showSubmitCirculationFunc() {
		// dataItems here is the params map saved by setEntryEntityForOtherFunc or by
		// showDealDataFromUserF7, not the list the approval paths store.
		Map<String, Object> customParam = (Map<String, Object>) SerializationUtils.fromJsonString(this.getPageCache().get("dataItems"), Map.class);
		List<Map<String, Object>> returnDataList = (List<Map<String, Object>>) customParam.get("nextNodeMapList");
		Map<String,Object> returnData = returnDataList.get(0);
		// Only the first row is read; its returnDataUserId holds every chosen id joined by commas.
		String circulationId = returnData.get("returnDataUserId").toString();
		if(WfUtils.isEmpty(circulationId)) {
			this.getView().showErrorNotification(String.format(
					ResManager.loadKDString("请选择%s人。",
							"ApprovalDealPageMobilePluginNew_1", "bos-wf-formplugin"),
							WfConfigurationUtil.getCirculationName()));
			return;
		}
		ILocaleString circulationMsg = (ILocaleString) this.getModel().getValue(MSG_APPROVAL);
		if(WfUtils.isEmpty(circulationMsg)) {
			this.getView().showErrorNotification(String.format(
					ResManager.loadKDString("请输入%s内容。",
							"ApprovalDealPageMobilePluginNew_2", "bos-wf-formplugin"), 
							WfConfigurationUtil.getCirculationName()));
			return;
		}
		// 查询配置表中的人数上限
		int personMaxSize = WfConfigurationUtil.getConfigCirculateLimit();
		// With a limit of 10, "1,2,…,11" splits into 11 ids and is refused before any call is
		// made.
		if (circulationId.split(",").length > personMaxSize) {
			this.getView().showTipNotification(String.format(
					ResManager.loadKDString("当前指定“传阅人”过多，最多可设置%s人。如需调整人数上限可联系管理员处理。", 
							"ApprovalDealPageMobilePluginNew_19", "bos-wf-formplugin"), personMaxSize));
			return;
		}
		List<Long> userIds = new ArrayList<>();
		// A single id without a comma becomes a one-element list, and "3,4" becomes [3, 4].
		if(circulationId.contains(",")) {
			String[] userIdsFromCache = circulationId.split(",");
			for (String userId : userIdsFromCache) {
				userIds.add(Long.valueOf(userId));
			}
		}else {
			userIds.add(Long.valueOf(circulationId));
		}
		Map<String,Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		Long taskId = Long.valueOf(customParams.get("taskid").toString());
		Long senderUserId = Long.valueOf(RequestContext.get().getUserId());
		WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
		TaskService taskService = wfService.getTaskService();
		RequestContext requestContext = RequestContext.get();
		String client = requestContext.getClient();
		requestContext.setClient(ApprovalPluginUtil.getTerminalWay(this.getView(), "mobile"));
		try {
			Map<String, Object> result = taskService.taskCirculation(taskId, userIds, circulationMsg, senderUserId);
			// The engine reports failure through the issuccess and message entries rather than by
			// throwing.
			Boolean isSuccess = (Boolean)result.get("issuccess");
			if(!isSuccess) {
				this.getView().showErrorNotification(result.get("message").toString());
			}else {
				ApprovalPluginUtil.showApprovalMobSuccessPage(WfConfigurationUtil.getCirculationName(), null, this.getView());
			}
		} catch (Exception e) {
			// Any exception is shown with its stack trace under a message-sending-failure title,
			// and the client is still restored in finally.
			this.getView().showErrMessage(WfUtils.getExceptionStacktrace(e),
					ResManager.loadKDString("云之家消息发送失败。",
							"ApprovalDealPageMobilePluginNew_12", "bos-wf-formplugin"));
			return;
		} finally {
			RequestContext rc = RequestContext.get();
			rc.setClient(client);
		}
	}
	
	/**
	 * @Description:提交转交
	 */
	@SuppressWarnings("unchecked")
	public void showSubmitTransferFunc() {
		Map<String, Object> customParam = (Map<String, Object>) SerializationUtils
				.fromJsonString(this.getPageCache().get("dataItems"), Map.class);
		List<Map<String, Object>> returnDataList = (List<Map<String, Object>>) customParam.get("nextNodeMapList");
		Map<String, Object> returnData = returnDataList.get(0);
		// The task id is read from the cached params map, so it is a string, and an empty value
		// skips both checks below.
		String taskid = (String) customParam.get("taskid");
		if ((WfUtils.isNotEmpty(taskid)) && (TaskUtils.isTaskSuspended(Long.valueOf(taskid)))) {
			this.getView().showErrorNotification(ResManager.loadKDString("该任务为挂起状态，不能转交，请稍后再试或联系管理员解决。",
					"ApprovalPageMobilePluginNew_43", "bos-wf-formplugin"));
			return;
		}
		// 校验是否已经被处理
		if(WfUtils.isNotEmpty(taskid)) {
			QFilter idFilter = new QFilter("id", "=", Long.valueOf(taskid));
			QFilter[] filterArr = { idFilter };
			DynamicObjectCollection taskDynaColl = QueryServiceHelper
					.query("wf_task", "display", filterArr);
			if( WfUtils.isNotEmptyForCollection(taskDynaColl) ) {
				String isdisplay = taskDynaColl.get(0).getString("display");
				// A wf_task display value of "false" means the task is already being handled, so
				// the transfer is refused.
				if(WfUtils.isNotEmpty(isdisplay) && "false".equals(isdisplay)) {
					String errorMsg = ResManager.loadKDString("转交失败。原因：任务已处理或正在处理中。",
							"ApprovalPageMobilePluginNew_45", "bos-wf-formplugin");
					this.getView().showErrorNotification(errorMsg);
					return;
				}
			}
		}
		
		ILocaleString transferopinion = (ILocaleString) this.getModel().getValue(MSG_APPROVAL);
		Boolean transferSubscribe = (Boolean) this.getModel().getValue(SUBSCRIBE_TRANSFER);
		RequestContext requestContext = RequestContext.get();
		String client = requestContext.getClient();
		requestContext.setClient(ApprovalPluginUtil.getTerminalWay(this.getView(),
				"mobile"));
		try {
			// The parent returns the transferee's name, or null when the transfer did not go
			// through; only a non-null name shows the success page.
			String transfererName = super.showSubmitTransfer(returnData, taskid, transferopinion, transferSubscribe);
			if (null != transfererName) {
				ApprovalPluginUtil.showApprovalMobSuccessPage(String.format(ResManager.loadKDString("转交成功。", "AbstractFullApprovalPageUDPlugin_11",
						"bos-wf-formplugin"), WfConfigurationUtil.getTransferName(),transfererName), this.getView());
			}
		} finally {
			RequestContext rc = RequestContext.get();
			rc.setClient(client);
		}
	}
	

	
	/**
	 * @Description:显示“选择驳回节点”页面
	 */
	@SuppressWarnings("unchecked")
	private void showChooseRejectPage() {

		Map<String, Object> customParam = this.getView().getFormShowParameter().getCustomParams();
		// The flag tells the reject page that it was opened from this handling page.
		customParam.put("isFromApprovalDealPage", Boolean.TRUE);
		// 获取要备选下一节点
		Map<String, Object> getNextNodeMap = (Map<String, Object>) customParam.get("getNextNodeMap");
		if (null != getNextNodeMap) {
			JSONArray dataItems = (JSONArray) getNextNodeMap.get("dataItems");
			// 将dataItems中包括的已经选择的数据去除
			if (WfUtils.isNotEmptyForCollection(dataItems)) {
				String dateItemsStr = this.getPageCache().get("dataItems");
				if (WfUtils.isNotEmpty(dateItemsStr)) {
					List<Map<String, Object>> nextNodeMapList = (List<Map<String, Object>>) SerializationUtils
							.fromJsonString(dateItemsStr, List.class);
					if (WfUtils.isNotEmptyForCollection(nextNodeMapList)) {
						// Rows already shown in the cached list are removed from the candidates by
						// map equality, so the chooser offers only other targets.
						dataItems.removeAll(nextNodeMapList);
						customParam.put("dataItems", dataItems);
					}
				}
			}
		}
		//传入了移动端表单标识	
		ApprovalPluginUtil.showMobileFormByClickEvent(ShowType.Modal, "wf_approvalrejectmobile", customParam, "",
				this.getPluginName(), IMAGEAP_REJECT, this.getView());	
	}
	
	/**
	 * @Description:弹窗关闭回调
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		// 显示单据详情页面选人返回值
		String actionId = e.getActionId();
		if ("showUserF7PageFromDetail".equalsIgnoreCase(actionId)) {
			showDealDataFromUserF7(e);
		}
		// 显示审批处理驳回页面返回值
		else if (IMAGEAP_REJECT.equalsIgnoreCase(actionId) && null != e.getReturnData()) {
			Map<String, Object> params = (Map<String, Object>) e.getReturnData();
			setDealPageInfo(params);
		}
		//回调关闭页面
		else if((MBARITEMAP_CIRCULATION.equals(actionId) || MBARITEMAP_REMINDER.equals(actionId))){
			this.showClosePage();
		}
		// 转交、提交（审批）、驳回
		else if(MBARITEMAP_TRANSFER.equals(actionId) || MBARITEMAP_SUBMIT.equals(actionId) || MBARITEMAP_REJECT.equals(actionId)) {
			// Transfer, submit and reject pass the result page's return data to the opener before
			// closing.
			this.getView().returnDataToParent(e.getReturnData());
			this.showClosePage();
		}
		//云之家敏感字段弹框回调
		else if("WfSensitiveCallBackFlag".equals(actionId)) {
			Map<String, Object> params = (Map<String, Object>) e.getReturnData();
			// When the user confirms the sensitive-field dialog the submit is re-run, which is how
			// showSubmitFunc continues after returning at its sensitive-field check.
			boolean isConfirm = ApprovalPluginUtil.setCloseSensitiveFieldPageData(params,this.getPageCache());
			if(isConfirm) {
				showSubmitFunc(); 
			}
		}
		//常用审批意见弹窗返回
		else if((BTN_COMMONAUDITCOMMENT).equals(actionId)) {
			Object data = e.getReturnData();
			// A null return leaves the current comment unchanged.
			if(data != null) {
				this.getModel().setValue(MSG_APPROVAL, data);
			}
		}
	}

	@Override
	protected void showDealDataFromUserF7(ClosedCallBackEvent e) {
		// showPageType is set when the picker opens and decides which entry the selection
		// rebuilds; it is removed below once ids are found.
		String type = this.getPageCache().get("showPageType");
		ListSelectedRowCollection returnDatas = null;
		List<Object> returnUserIds = null;
		Object returnData = e.getReturnData();
		// A list-style picker returns rows whose primary keys are the chosen user ids.
		if(returnData instanceof ListSelectedRowCollection) {
			returnDatas =(ListSelectedRowCollection)returnData;
			returnUserIds = new ArrayList<>(returnDatas.size());
			for(ListSelectedRow selectedRow : returnDatas) {
				returnUserIds.add(selectedRow.getPrimaryKeyValue());
			}
		}
		if(returnData instanceof Map) {
			// A per-node picker returns a map from node value to user ids, and the whole map is
			// cached as participantvariable.
			Map<String, List<String>> returnInfo = (Map<String, List<String>>)e.getReturnData();
			String participantCache = SerializationUtils.toJsonString(returnInfo);
			this.getPageCache().put("participantvariable", participantCache);
			
			//有指定行号时取该行，否则取当前选中行
			String nextDealPersonValues = "";
			String selectPersonIndex = this.getPageCache().get("selectPersonIndex");
			//下个节点传递选择可选参与人的index
			if(selectPersonIndex != null) {
				// An explicit row index from the next-node picker wins over the selected row, and
				// it is removed after use so it applies only once.
				Integer personIndex = Integer.valueOf(selectPersonIndex);
				nextDealPersonValues = (String)this.getModel().getValue(TEXTFIELD_NEXTNODEVALUE,personIndex);
				this.getPageCache().remove("selectPersonIndex");
			} else {
				DynamicObject object = getSelectRowData(ENTRYENTITY_NEXTNODE_MOB);
				logger.info("setCloseModifyPageDataItems -- DynamicObject:" + object);
				if(null != object && null != object.get(TEXTFIELD_NEXTNODEVALUE)) {
					nextDealPersonValues = object.get(TEXTFIELD_NEXTNODEVALUE).toString();
				}
			}
			logger.info("setCloseModifyPageDataItems -- nextDealPersonValues:" + nextDealPersonValues);
			// The row value must contain "_and_". For example, "p_and_n1" selects the list stored
			// under "n1", which replaces the returned ids.
			String nodeValue = nextDealPersonValues.split("_and_")[1];
			if( null != returnInfo.get(nodeValue) ) {
				returnUserIds = new ArrayList<>(1);
				// 具体节点修改的参与人
				returnUserIds.addAll(returnInfo.get(nodeValue));
			}
		}

		if (null != returnUserIds) {
			this.getPageCache().remove("showPageType");
			this.getPageCache().remove("showPageTitle");
			int valueLength = returnUserIds.size();
			// An empty selection clears the type and title and changes nothing else.
			if (0 == valueLength) {
				return;
			}
			// More than 90 ids are refused with a tip; exactly 90 are accepted.
			if (valueLength > 90) {
				this.getView().showTipNotification(ResManager.loadKDString("当前设置“参与人”过多，最多可设置90人。", "PartAssistPlugin_19",
						"bos-wf-formplugin"));
				return;
			}
			logger.info("showUserF7PageByType--endSelectEventListener--t.getData():          " + returnData);
			logger.info("showUserF7PageByType--endSelectEventListener--returnUIds:          " + returnUserIds);
			logger.info("kd.bos.workflow.taskcenter.plugin.ApprovalDealPageMobilePluginNew.showDealDataFromUserF7 type：" + type + "，dataItems：" + this.getPageCache().get("dataItems"));
			Map<String, Object> customParam = null;
			// Without a type, the cached dataItems is parsed as a map. When that parse throws, for
			// example because the approval path cached a list, the type becomes "approve".
			if (null == type) {
				try {
					customParam = (Map<String, Object>) SerializationUtils
						.fromJsonString(this.getPageCache().get("dataItems"), Map.class);
				} catch (Exception e1) {
					type = "approve";
				}
			}
			List<Map<String, Object>> returnDataList = this.getReturnDataListFromUserF7(returnUserIds, type);
			// For approve, a non-empty tip blocks the change. Otherwise the new participants are
			// merged into the current rows, cached and redrawn with the change icon allowed.
			if ("approve".equals(type)) {
				String showTips = super.getTipsForModifyPerson(returnDataList);
				if (WfUtils.isNotEmpty(showTips)) {
					this.getView().showTipNotification(showTips, 5000);
					return;
				}
				List<Map<String, Object>> dataItems = this.setCloseModifyPageDataItems(
						ENTRYENTITY_NEXTNODE_MOB, TEXTFIELD_NEXTNODEVALUE,
						returnDataList);
				this.getPageCache().put("dataItems", SerializationUtils.toJsonString(dataItems));
				this.setEntryEntityApproval(dataItems, type, true);
			} 
			else { // 转交、传阅、协办
				// Other types choose their entry by type; coordinate selections must also pass
				// showValidateCoordinate.
				String entryName = null;
				if ("auditType_transfer".equals(type)) {
					entryName = ENTRYENTITY_TRANSFER;
				} else if ("audittype_circulation".equals(type)) {
					entryName = ENTRYENTITY_CIRCULATION;
				} else if ("audittype_coordinate".equals(type)) {
					entryName = ENTRYENTITY_COORDINATE;
					if(!showValidateCoordinate(returnDataList)) {
						return;
					}
				} 
				if( null == customParam ) {
					customParam = (Map<String, Object>) SerializationUtils
						.fromJsonString(this.getPageCache().get("dataItems"), Map.class);
				}
				// The chosen users replace nextNodeMapList in the cached map, so the next submit
				// reads the new selection.
				customParam.put("nextNodeMapList", returnDataList);
				this.getPageCache().put("dataItems", SerializationUtils.toJsonString(customParam));
				this.setEntryEntityForOtherFunc(customParam, entryName, type);
			}
		}
	}

	/**
	 * 显示会办进度
	 */
	public void showProgressPage() {
		Map<String, Object> customParam = this.getView().getFormShowParameter().getCustomParams();
		// The progress page receives the page's custom params and has no close callback, so
		// closing it does not reach closedCallBack.
		ApprovalPluginUtil.showMobileFormByClickEvent(ShowType.Floating, WF_APPROVALPROGRESSPAGE,customParam,
				ResManager.loadKDString("会审进度","ApprovalDealPageMobilePluginNew_14","bos-wf-formplugin"), null, null, this.getView());
	}

	/**
	 * @Description:处理审批时选择参与人确定
	 */
	private void showChangePersonRecall() {
		/** 处理审批后重新选人确定 */
		List<Map<String, Object>> dataItems = super.setChangePersonRecall();
		setEntryEntityApproval(dataItems, "approve", true);
	}

	/**
	 * @Description:点击审批节点的提交事件
	 */
	public void showSubmitFunc() {

		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();

		// decision must be in the custom params; it becomes the checked value sent with the
		// submit.
		String checkedValue = params.get("decision").toString();
		
		ILocaleString approvalMsg = (ILocaleString) this.getModel().getValue(MSG_APPROVAL);

		// These params must be strings or absent, because they are cast before being cached for
		// the parent's submit.
		this.getPageCache().put("taskid", (String) params.get("taskid"));
		this.getPageCache().put("executionid", (String) params.get("executionid"));
		this.getPageCache().put("businesskey", (String) params.get("businesskey"));
		this.getPageCache().put("isPCShow", (String) params.get("isPCShow"));

		boolean subscribeSign = false;
		boolean isBackToBackVote = Boolean.parseBoolean(params.get("isBackToBackVote").toString());
		boolean isYunzhijiaTask = Boolean.parseBoolean(params.get("isYunzhijiaTask").toString());
		// The subscribe checkbox is read only when the isYunzhijiaTask flag is true and
		// back-to-back voting is off; otherwise false is sent.
		if ((!isBackToBackVote) && (isYunzhijiaTask)) {
			subscribeSign = (Boolean) this.getModel().getValue("subscribe");
		}
		
		//敏感字段变化弹框
		String nodeType = isYunzhijiaTask?"YunzhijiaTask":"AuditTask";
		// When the sensitive-field dialog opens, the submit stops here and continues later through
		// the WfSensitiveCallBackFlag callback.
		if(ApprovalPluginUtil.senstiveFieldChangeShowForm(getView(), this, getTaskService(), getAuditType(checkedValue), "mob",nodeType)) {
			return;
		}
		
		// 判断数据内容是否加载完成
		String billLoadingNotEnded = this.getPageCache().get("billLoadingNotEnded");
		// Any non-empty billLoadingNotEnded value blocks the submit until loading has finished.
		if (WfUtils.isNotEmpty(billLoadingNotEnded)) {
			this.getView().showTipNotification(ResManager.loadKDString("当前页面未加载结束，请稍后提交。", "ApprovalPagePluginNew_39", "bos-wf-formplugin"), 3000);
			return;
		}
	
		// The cached dataItems string, list or map, is passed as it is to build the submit
		// argument.
		JSONObject arg = super.showSubmitApprovalData(approvalMsg, subscribeSign, this.getView().getPageId(),
				checkedValue, this.getPageCache().get("dataItems"));
		String isPCShow = params.get("isPCShow").toString();
		arg.put("isPCShow", isPCShow);
		if(params.get("apptype")!=null) {
			arg.put("apptype", params.get("apptype").toString());
		}
		// The current must-input rule for the comment is sent along with the submit argument.
		arg.put("mustInputForApprovalMsg", ApprovalPluginUtil.isMustInputForApprovalMsg(this.getView(), MSG_APPROVAL));
		Boolean isSubmitSuccess = super.submitData(arg);
		if (isSubmitSuccess) {
			String preTitle = ResManager.loadKDString("操作", "ApprovalDealPageMobilePluginNew_15","bos-wf-formplugin");
			ApprovalPluginUtil.showApprovalMobSuccessPage(preTitle, null,this.getView());
		}
	}
	
	protected boolean isCancel(List<Object> returnOpenIds) {
		// True when the picker returned the same ids as already selected, in any order; for
		// example, [1, 2] against [2, 1] counts as cancelled.
		List<Object> selectedPersonValues = getSelectedPersonValues();
		return (selectedPersonValues.size() == returnOpenIds.size()) && (selectedPersonValues.containsAll(returnOpenIds));
	}

	/**
	 * @Description 关闭页面
	 */
	private void showClosePage() {
		// The model is marked unchanged before closing, so the close is not treated as leaving
		// unsaved changes.
		this.getModel().setDataChanged(false);
		this.getView().close();
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		// The parent handles its own callbacks first. Only Yes or OK answers reach the branches
		// below, and each of them re-runs showSubmitFunc.
		super.confirmCallBack(messageBoxClosedEvent);
		MessageBoxResult callBackResult = messageBoxClosedEvent.getResult();
		String callBackId = messageBoxClosedEvent.getCallBackId();
		Boolean callBackSure = MessageBoxResult.Yes.equals(callBackResult)
				|| MessageBoxResult.OK.equals(callBackResult);
		if (null != callBackSure && callBackSure) {
			if (callBackId.equals("confirmCallBackIdForValidator")) {
				String operation = getPageCache().get("confirmCallBackIdForValidator");
				// The confirmation is stored under the id plus the cached operation name, so the
				// validator for that operation is passed on the next submit.
				getPageCache().put("confirmCallBackIdForValidator" + operation, String.valueOf(true));
				showSubmitFunc();
			}else if(callBackId.equals("isSubmitWhenNoNextPerson")){
				// Stores "true" so that the next submit proceeds without a next person.
				getPageCache().put(callBackId, callBackSure.toString());
				showSubmitFunc();
			}else if(callBackId.equals("callBack_isContainUndoCoordinate")) {
				showSubmitFunc();
			}else if (callBackId.equals("submitDeleTaskRecall")) {
				showSubmitFunc();
			}
		}
	}
	
	private ILocaleString getAuditComment(AuditComment audit) {
		// An empty localized string is returned when the comment or its base-data record is
		// missing, so callers never receive null.
		ILocaleString approvalMessage = new LocaleString("");
		if (null == audit) {
			return approvalMessage;
		}
		// Only the name field of the common-comment tree record is loaded, and it is read from the
		// cache.
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(audit.getBasedataid(),
				"wf_commonauditcommenttree", "name");
		if (null == dynamicObject) {
			return approvalMessage;
		}
		return dynamicObject.getLocaleString("name");
	}
	
	@Override
	public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
		// Only the calculate_person link is handled; it opens the participant view for the clicked
		// row index.
		if ("calculate_person".equalsIgnoreCase(hyperLinkClickEvent.getFieldName())) {
			AssignPersonMobUtil.showMobAssignPersonSelected(this.getView(),hyperLinkClickEvent.getRowIndex());
			
		}
	}
}
