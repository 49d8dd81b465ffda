/*
 * A mobile picker for common approval comments. When the form opens, it builds a card list of the
 * current user's saved comments, followed by system comments taken from the workflow node's
 * configuration or from the common comment tree. Tapping a row returns that row's text to the
 * calling form and closes the picker. The caller supplies the process ids, node key, audit type
 * and audit number as custom parameters, and the system comment names are cached in the page cache
 * so the edit button can hand them to the edit form. Adding a comment is capped at 20 per user and
 * decision type, and closing the edit form triggers a refresh.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.bpmn.model.AuditComment;
import kd.bos.workflow.bpmn.model.AuditCommentModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.taskcenter.plugin.util.UserCommonApproCommUtil;

/**
 *常用语(移动端)标准插件
 */
public class WfMobCommonAuditCommentPlugin extends AbstractWorkflowPlugin implements RowClickEventListener {

	/**
	 * Workflow service used to load the BPMN model that holds the node's comment configuration.
	 */
	WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);

	/**
	 * Resource project name passed to every ResManager lookup in this plugin.
	 */
	private static final String BOS_WF_FORMPLUGIN = "bos-wf-formplugin";
	/**流程定义id*/
	private static final String PROCESSDEFINITIONID = "processDefinitionId";
	/**流程实例id*/
	private static final String PROCESSINSTANCEID = "processInstanceId";
	/**当前节点key*/
	private static final String TASKDEFINITIONKEY = "taskdefinitionkey";
	/**常用语*/
	private static final String ENTRYENTITY = "entryentity";
	/**常用语*/
	private static final String AUDITCOMMENT = "auditcomment";
	/** 新增常用语 */
	private static final String ADDNEW = "addnew";
	/** 管理常用语 */
	private static final String EDIT = "edit";
	/** 新增常用语后回调 */
	private static final String CLOSECALLBACK_WF_MOB_ADD_USCOMMENT = "closecallback_wf_mob_add_uscomment";
	/** 管理常用语后回调 */
	private static final String CLOSECALLBACK_WF_MOB_EDIT_USCOMMENT = "closecallback_wf_mob_edit_uscomment";
	/** 暂无常用语展出的控件 */
	private static final String APPROVE_VECTORAP = "approve_vectorap";
	/** 暂无常用语展出的文本标签 */
	private static final String APPROVE_LABELAP = "approve_labelap";
	/** 暂无常用语展出的新增常用语超链接 */
	private static final String APPROVE_ADDNEW = "approve_addnew";
	/** 常用语按钮区域 */
	private static final String FLEXPANELAP_BUTTON = "flexpanelap_button";


	/**
	 * Builds the initial list. It stops with a tip whenever a required parameter is missing, so
	 * the entry may be left unfilled.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		// A non-blank id that is not numeric makes Long.valueOf throw NumberFormatException.
		Long processDefinitionId = parseId((String) parameter.getCustomParam(PROCESSDEFINITIONID));
		Long processInstanceId = parseId((String) parameter.getCustomParam(PROCESSINSTANCEID));
		// The model can be resolved from either id, so the form only gives up when both are
		// missing.
		if (WfUtils.isEmpty(processDefinitionId) && WfUtils.isEmpty(processInstanceId)) {
			this.getView().showTipNotification(ResManager.loadKDString("当前审批场景无常用审批意见。", "WfMobCommonAuditCommentPlugin_0", BOS_WF_FORMPLUGIN));
			return;
		}
		BpmnModel bpmnModel = wfService.getRepositoryService().getBpmnModel(processDefinitionId, processInstanceId);
		String taskDefinitionKey = (String) parameter.getCustomParam(TASKDEFINITIONKEY);
		String auditType = (String) parameter.getCustomParam("auditType");
		// The empty-state widgets start hidden; fillCommment shows them again only when it
		// produces no rows at all.
		this.getView().setVisible(Boolean.FALSE, new String[]{APPROVE_VECTORAP,APPROVE_LABELAP,APPROVE_ADDNEW});
		if (WfUtils.isEmpty(taskDefinitionKey)) {
			this.getView().showTipNotification(ResManager.loadKDString("当前审批场景无常用审批意见。", "WfMobCommonAuditCommentPlugin_0", BOS_WF_FORMPLUGIN));
			return;
		}
		// The cast assumes the node under this key is an AuditTask.
		AuditTask auditTask = (AuditTask)bpmnModel.getFlowElement(taskDefinitionKey);
		AuditCommentModel commentModel = auditTask.getAuditCommentModel();
		if(commentModel != null){
			String auditNumber = (String) parameter.getCustomParam("auditNumber");
			if (WfUtils.isEmpty(auditNumber)) {
				this.getView().showTipNotification(ResManager.loadKDString("当前审批场景无常用审批意见。", "WfMobCommonAuditCommentPlugin_0", BOS_WF_FORMPLUGIN));
				return;
			}
			List<AuditComment> comments = commentModel.getAuditComments();
			if(StringUtils.isBlank(auditType)){
				this.getView().showTipNotification(ResManager.loadKDString("当前审批场景无常用审批意见。", "WfMobCommonAuditCommentPlugin_0", BOS_WF_FORMPLUGIN));
				return;
			}
			DynamicObjectCollection userCommonApproComms = UserCommonApproCommUtil.getUserCommonApproComms(auditType);
			List<String> sysAuditcommentList = new ArrayList<>();
			// This flag gates system comments in both branches below; when it is false, only the
			// user's own comments are shown.
			boolean match = commentModel.isAuditCommentWhenMatch();
			if(comments != null && comments.size() >0){
				// Keeps node comments whose decision contains the current audit number and whose
				// content is not empty.
				comments = comments.stream().filter(comment -> WfUtils.isNotEmpty(comment.getDecision()))
						.filter(comment -> comment.getDecision().contains(auditNumber) && WfUtils.isNotEmpty(comment.getContent())).collect(Collectors.toList());
				if(!comments.isEmpty() && match){
					List<Long> baseDataIds = comments.stream().map(comm -> comm.getBasedataid())
							.collect(Collectors.toList());
					// A single query fetches the names for all referenced base data ids, rather
					// than one query per comment.
					QFilter qId = new QFilter("id", "in", baseDataIds);
					DynamicObjectCollection allDynamicObjects = QueryServiceHelper.query("wf_commonauditcommenttree", "name,id", new QFilter[] { qId });
					// Loops over the comments rather than the query result, so names follow the
					// node's configured order. A comment with no base data id, or whose record is
					// not found, adds nothing.
					for (AuditComment comment : comments) {
						Long baseDataId = comment.getBasedataid();
						if(!WfUtils.isEmpty(baseDataId)){
							Optional<DynamicObject> object = allDynamicObjects.stream().filter(obj -> baseDataId.equals(obj.getLong("id")))
									.findFirst();
							if (object.isPresent()) {
								DynamicObject dynamicObject = object.get();
								if(dynamicObject != null){
									String auditName = dynamicObject.getString("name");
									if (WfUtils.isNotEmpty(auditName)) {
										sysAuditcommentList.add(auditName);
									}
								}
							}
						}
					}
				}
			}else if(match && WfConfigurationUtil.enableGetCommentFromBasedata()){
				if(WfUtils.isEmpty(auditType)){
					this.getView().showTipNotification(ResManager.loadKDString("当前审批场景无常用审批意见。", "WfMobCommonAuditCommentPlugin_0", BOS_WF_FORMPLUGIN));
					return;
				}
				QFilter qDecisionType = new QFilter("decisiontype", "=", auditType);
				QFilter qEnable = new QFilter("enable", "=", Boolean.TRUE);
				// Takes all enabled tree entries for this decision type, ordered by number.
				DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("wf_commonauditcommenttree", "name", new QFilter[] { qDecisionType, qEnable }, "number");

				int size = dynamicObjects.size();
				if(size > 0) {
					for(DynamicObject dynamicObject : dynamicObjects) {
						String auditName = dynamicObject.getString("name");
						if (WfUtils.isNotEmpty(auditName)) {
							sysAuditcommentList.add(auditName);
						}
					}
				}
			}

			fillCommment(userCommonApproComms, sysAuditcommentList);
			// Cached as JSON for the EDIT click. This is set only on this branch, so a node
			// without a comment model passes no list to the edit form.
			getPageCache().put("auditcommentList", SerializationUtils.toJsonString(sysAuditcommentList));
		}else {
			if(StringUtils.isBlank(auditType)){
				this.getView().showTipNotification(ResManager.loadKDString("当前审批场景无常用审批意见。", "WfMobCommonAuditCommentPlugin_0", BOS_WF_FORMPLUGIN));
				return;
			}
			DynamicObjectCollection userCommonApproComms = UserCommonApproCommUtil.getUserCommonApproComms(auditType);
			// With no comment model on the node, only the user's own comments are listed.
			fillCommment(userCommonApproComms, null);
		}
	}

	/**
	 * Blank or null input yields null, which the caller treats as an empty id.
	 */
	private static Long parseId(String value) {
		return StringUtils.isBlank(value) ? null : Long.valueOf(value);
	}

	/**
	 * 填充常用语entry
	 * @param userCommonApproComms
	 * @param sysAuditcommentList
	 */
	private void fillCommment(DynamicObjectCollection userCommonApproComms,List<String> sysAuditcommentList){
		boolean emptyComments = Boolean.TRUE;
		int userCommonSize = 0;
		int sysCommonSize = 0;
		IDataModel model = this.getModel();
		if (userCommonApproComms != null && userCommonApproComms.size() >= 0) {
			userCommonSize = userCommonApproComms.size();
		}

		// All rows are filled between beginInit and endInit, and the whole view is pushed
		// afterwards with updateView.
		model.beginInit();
		if (userCommonSize > 0) {
			// User rows come first. For example, with 2 user comments, rows 0 and 1 are created
			// here.
			model.batchCreateNewEntryRow(ENTRYENTITY, userCommonSize);
			for (int i = 0; i < userCommonSize; i++) {
				model.setValue(AUDITCOMMENT , userCommonApproComms.get(i).get("name"), i);
			}
		}

		if(sysAuditcommentList != null && sysAuditcommentList.size() > 0) {
			sysCommonSize = sysAuditcommentList.size();
		}

		if (sysCommonSize > 0) {
			model.batchCreateNewEntryRow(ENTRYENTITY, sysCommonSize);
			for (int i = 0; i < sysCommonSize; i++) {
				// The second batch is appended after the user rows, so indexes are offset. With 2
				// user and 3 system comments, the system names land in rows 2 to 4.
				model.setValue(AUDITCOMMENT , sysAuditcommentList.get(i), userCommonSize+i);
			}
		}

		model.endInit();
		if (userCommonSize > 0 || sysCommonSize > 0) {
			emptyComments = false;
		}
		// With no rows, the list and its buttons are replaced by the empty-state icon, label and
		// add link.
		if (emptyComments) {
			this.getView().setVisible(Boolean.FALSE, new String[]{FLEXPANELAP_BUTTON, ENTRYENTITY});
			this.getView().setVisible(Boolean.TRUE, new String[]{APPROVE_VECTORAP,APPROVE_LABELAP,APPROVE_ADDNEW});
		} else {
			this.getView().setVisible(Boolean.TRUE, new String[]{FLEXPANELAP_BUTTON, ENTRYENTITY});
		}
		this.getView().updateView();
	}

	/**
	 * Row taps select a comment. Both the toolbar add button and the empty-state add link lead to
	 * the same add flow.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		EntryGrid entryGrid = this.getView().getControl(ENTRYENTITY);
		entryGrid.addRowClickListener(this);
		this.addClickListeners(new String[]{ADDNEW, EDIT, APPROVE_ADDNEW});
	}

	/**
	 * 行点击: 关闭表单, 返回选择的常用语.
	 */
	@Override
	public void entryRowClick(RowClickEvent evt) {
		// Returns the comment text of the tapped row to the parent form, then closes this picker.
		int row = evt.getRow();
		this.getView().returnDataToParent(this.getModel().getValue("auditcomment", row));
		this.getView().close();
	}

	@Override
	public void click(EventObject evt) {
		// Dispatches on the key of the clicked control: the two add keys share one path, and EDIT
		// has its own.
		String key = ((Control)evt.getSource()).getKey();
		if(ADDNEW.equals(key) || APPROVE_ADDNEW.equals(key)){
			FormShowParameter parameter = this.getView().getFormShowParameter();
			String auditType = (String) parameter.getCustomParam("auditType");
			long currUserId = RequestContext.get().getCurrUserId();
			QFilter createId = new QFilter("createid", "=", currUserId);
			QFilter decisiontype = new QFilter("decisiontype", "=", auditType);
			QFilter[] qFilters = { createId, decisiontype };
			// Counts the current user's saved comments for this decision type. At 20 or more, no
			// add form is opened.
			DynamicObjectCollection query = QueryServiceHelper.query("wf_usapprovalcomm", "id", qFilters);
			if (query != null && query.size() >= 20) {
				this.getView().showTipNotification(ResManager.loadKDString("最多允许自定义20条常用审批意见，如需新增，请删除不需要的审批意见。",
						"UsercommonapprocommPlugin_2", BOS_WF_FORMPLUGIN, new Object[0]));
				return;
			}

			MobileFormShowParameter para_base = new MobileFormShowParameter();
			para_base.setFormId("wf_mob_add_uscomment");
			// Opens as a floating mobile form. The result arrives in closedCallBack under the add
			// action id.
			para_base.getOpenStyle().setShowType(ShowType.Floating);
			para_base.setCustomParam("auditType", auditType);
			para_base.setCaption(
					ResManager.loadKDString("新增常用语", "WfMobEditUscommentPlugin_2", BOS_WF_FORMPLUGIN, new Object[0]));

			para_base.setCloseCallBack(new CloseCallBack(this, CLOSECALLBACK_WF_MOB_ADD_USCOMMENT));
			this.getView().showForm(para_base);

		}else if (EDIT.equals(key)) {
			MobileFormShowParameter para_base = new MobileFormShowParameter();
			para_base.setFormId("wf_mob_edit_uscomment");
			para_base.getOpenStyle().setShowType(ShowType.Floating);
			FormShowParameter parameter = this.getView().getFormShowParameter();
			String auditType = (String) parameter.getCustomParam("auditType");
			para_base.setCustomParam("auditType", auditType);
			// Reads the system names cached in afterCreateNewData. They are passed only when
			// present and non-empty.
			String auditcommentListStr = getPageCache().get("auditcommentList");
			if(StringUtils.isNotBlank(auditcommentListStr)){
				List<String> auditcommentList = (List<String>) SerializationUtils.fromJsonString(auditcommentListStr, List.class);
				if(auditcommentList != null && auditcommentList.size() >0){
					para_base.setCustomParam("auditcommentList", auditcommentList);
				}
			}
			para_base.setCaption(
					ResManager.loadKDString("编辑常用语", "WfMobEditUscommentPlugin_3", BOS_WF_FORMPLUGIN, new Object[0]));

			para_base.setCloseCallBack(new CloseCallBack(this, CLOSECALLBACK_WF_MOB_EDIT_USCOMMENT));
			this.getView().showForm(para_base);
		}

	}

	/**
	 * Handles the results of the add and edit forms, told apart by action id.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		if (CLOSECALLBACK_WF_MOB_ADD_USCOMMENT.equals(e.getActionId())) {
			// Only a Map result counts as a saved comment; closing without one changes nothing.
			if (e.getReturnData() != null && e.getReturnData() instanceof Map) {
				Map<String, Object> data = (Map<String, Object>) e.getReturnData();
				FormShowParameter parameter = this.getView().getFormShowParameter();
				String auditType = (String) parameter.getCustomParam("auditType");
				long currUserId = RequestContext.get().getCurrUserId();
				QFilter createId = new QFilter("createid", "=", currUserId);
				QFilter decisiontype = new QFilter("decisiontype", "=", auditType);
				QFilter[] qFilters = { createId, decisiontype };
				// Counts the user's comments again, which now include the new one. The new row
				// goes at count minus one, after the existing user rows and before the system
				// rows. For example, 2 old comments plus 1 new gives a count of 3, so the row is
				// inserted at index 2.
				DynamicObjectCollection query = QueryServiceHelper.query("wf_usapprovalcomm", "id", qFilters);
				if (query != null && query.size() > 0) {
					int size = query.size()-1;
					this.getModel().insertEntryRow(ENTRYENTITY, size);
					// The name comes back as a localized value, and only its current-locale text
					// is shown.
					OrmLocaleValue name = (OrmLocaleValue) data.get("name");
					if (name != null) {
						if (StringUtils.isNotBlank(name.getLocaleValue())) {
							this.getModel().setValue(AUDITCOMMENT, name.getLocaleValue(), size);
							// The list is shown and the empty-state hidden, because the form may
							// have opened with no comments.
							this.getView().setVisible(Boolean.TRUE, new String[]{FLEXPANELAP_BUTTON, ENTRYENTITY});
							this.getView().setVisible(Boolean.FALSE, new String[]{APPROVE_VECTORAP,APPROVE_LABELAP,APPROVE_ADDNEW});
							this.getView().updateView(ENTRYENTITY);
							// Selects the card just inserted so the new comment is highlighted.
							CardEntry grid = (CardEntry) this.getControl(ENTRYENTITY);
					        grid.selectCard(size);
						}
					}
				}
			}
		}else if(CLOSECALLBACK_WF_MOB_EDIT_USCOMMENT.equals(e.getActionId())){
			// After editing, the refresh operation reloads the list instead of patching rows here.
			this.getView().invokeOperation("refresh");
		}
	}

}
