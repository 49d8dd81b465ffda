/*
 * Adds pickers for common approval opinions to a floating approval panel. For approval tasks it
 * shows the picker icons and panels, and for coordinate tasks it hides the two icons. initialize
 * registers this plugin as the tips and click listener of those icons. When a tip popup opens,
 * beforeShowTips passes the node's audit-comment settings and the cached decision list to it,
 * using the control key as the close-callback action id. closedCallBack switches on that id to
 * write the chosen text into the multi-line opinion field, the rich-text editor, or both.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.workflow.bpmn.model.AuditComment;
import kd.bos.workflow.bpmn.model.AuditCommentModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.ApprovalRecordHtmlAdapter;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForCoordinateCustomEvent;

public class FloatCommonApprovalOpinionsPlugin extends AbstractCommonApprovalOpinionsPlugin {

	// 多行文本框 审批意见
	protected static final String MULTILINE_MSG_APPROVAL = "multiline_msg_approval";

	// 富文本框 富文本审批意见
	protected static final String RICH_MSG_APPROVAL = "rich_msg_approval";

	protected static final String RICHCOMMONAUDITCFLEXPANEL = "richcommonauditcflexpanel";

	protected static final String MULTICOMMONAUDITFLEXPANEL = "multicommonauditflexpanel";

	protected static final String RICHTEXTVALUECONFIRMTIPS = "richTextValueConfirmTips";

	protected static final String APPROVALOPINIONRETURNDATA = "approvalOpinionreturnData";

	private static final String CLOSECALLBACK_USERCOMMONAPPROCOMM = "closecallback_usercommonapprocomm";

	@Override
	public void afterCreatNewDataForApprovalCustomEvent(AfterCreatNewDataForApprovalCustomEvent e) {
		// The parent handler runs first, and then the picker icons and both opinion panels are
		// made visible.
		super.afterCreatNewDataForApprovalCustomEvent(e);
		getView().setVisible(Boolean.TRUE,
				new String[] { "imag_mcomauditcommentlist", MULTICOMMONAUDITFLEXPANEL, "commonauditcommeflexpanel",
						"image_comauditcommentlist", "richcommonauditcomment", RICHCOMMONAUDITCFLEXPANEL});
	}

	@Override
	public void afterCreatNewDataForCoordinateCustomEvent(AfterCreatNewDataForCoordinateCustomEvent e) {
		// For coordinate tasks only the two picker icons are hidden. The panels are not touched
		// here.
		getView().setVisible(Boolean.FALSE, new String[] { "imag_mcomauditcommentlist", "richcommonauditcomment" });
	}

	@Override
	public void initialize() {
		super.initialize();

		// getControl may return null when the layout lacks the control, so listeners are
		// registered only on controls that are present.
		Image multiCommonAuditCommentIcon = (Image) this.getControl("imag_mcomauditcommentlist");
		if (multiCommonAuditCommentIcon != null) {
			multiCommonAuditCommentIcon.addTipsListener(this);
			multiCommonAuditCommentIcon.addClickListener(this);
		}

		Vector richCommonAuditCommentIcon = (Vector) this.getControl("richcommonauditcomment");
		if (richCommonAuditCommentIcon != null) {
			richCommonAuditCommentIcon.addTipsListener(this);
			richCommonAuditCommentIcon.addClickListener(this);
		}
	}

	@Override
	protected void initMsgApprovalWhenFalse(DecisionOption defaultDecisionOption) {
		logger.debug("kd.bos.workflow.taskcenter.plugin.udlayout.FloatCommonApprovalOpinionsPlugin"
				+ ".initMsgApprovalWhenFalse(DecisionOption)");
		// Apart from the debug log, the parent method does all the work.
		super.initMsgApprovalWhenFalse(defaultDecisionOption);

	}

	@Override
	protected void initMsgApprovalWhenTrue(List<AuditComment> auditComments, DecisionOption defaultDecisionOption) {
		logger.debug("kd.bos.workflow.taskcenter.plugin.udlayout.FloatCommonApprovalOpinionsPlugin"
				+ ".initMsgApprovalWhenTrue(List<AuditComment>, DecisionOption)");
		super.initMsgApprovalWhenTrue(auditComments, defaultDecisionOption);

		// 审批意见预留逻辑，现在覆写父类的方法没有做逻辑
	}

	@Override
	public void beforeShowTips(BeforeShowTipsEvent evt) {
		super.beforeShowTips(evt);
		String key = ((Control) evt.getSource()).getKey();
		FormShowParameter para = evt.getFormshowParameter();
		// A parameter is created when the event has none, so that the custom parameters below have
		// somewhere to go.
		if (para == null) {
			para = new FormShowParameter();
			evt.setFormshowParameter(para);
		}
		if (!"image_comauditcommentlist".equals(key) && "imag_mcomauditcommentlist".equals(key)
				&& "richcommonauditcomment".equals(key)) {
			return;
		}
		IPageCache pageCache = this.getPageCache();
		// The decision list is read from the page cache and can be null, in which case it is
		// passed on as null content.
		String decisionListStr = pageCache.get("decisionOptionList");

		AuditTask auditTask = getAuditTaskElements();

		List<AuditComment> auditComments = null;
		boolean whenMatch = false;
		// Without an audit task, no parameters or close callback are set, so closing that popup
		// does not come back here with this key.
		if (auditTask != null) {
			AuditCommentModel auditComment = auditTask.getAuditCommentModel();
			if (auditComment != null) {
				whenMatch = auditComment.isAuditCommentWhenMatch();
				auditComments = auditComment.getAuditComments();
			}

			// Comments are serialized only when some exist. whenMatch stays false when the node
			// has no comment model.
			if (auditComments != null && auditComments.size() > 0) {
				para.setCustomParam("auditComments", SerializationUtils.toJsonString(auditComments));
			}
			para.setCustomParam("whenMatch", Boolean.valueOf(whenMatch));
			para.setCustomParam("content", decisionListStr);
			// The clicked control's key becomes the action id that closedCallBack branches on.
			para.setCloseCallBack(new CloseCallBack(this, key));
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// A null return, such as a popup closed without a choice, changes nothing.
		if (closedCallBackEvent.getReturnData() != null) {
			Object returnData = closedCallBackEvent.getReturnData();
			RichTextEditor richText;
			String richTextMsg;
			if ("imag_mcomauditcommentlist".equals(closedCallBackEvent.getActionId())) {
				// In the first three branches a return value that is not a String is ignored.
				if (returnData instanceof String) {
					this.getModel().setValue("multiline_msg_approval", returnData);
				}
			} else if ("richcommonauditcomment".equals(closedCallBackEvent.getActionId())) {
				if (returnData instanceof String) {
					richText = (RichTextEditor) this.getControl("rich_msg_approval");
					// Returned text is adapted to HTML before it goes into the rich-text editor.
					richTextMsg = ApprovalRecordHtmlAdapter.adaptHtml((String) returnData);
					richText.setText(richTextMsg);
				}
			} else if ("image_comauditcommentlist".equals(closedCallBackEvent.getActionId())) {
				if (returnData instanceof String) {
					// This picker fills both the rich text, when that control exists, and the
					// multi-line field.
					setValueForSingleOrRichText((String) returnData);
					this.getModel().setValue("multiline_msg_approval", returnData);
				}
			} else if (CLOSECALLBACK_USERCOMMONAPPROCOMM.equals(closedCallBackEvent.getActionId())) {
				// The user's picker fills the multi-line field only when it is null or holds empty
				// text, so an opinion already typed is kept.
				OrmLocaleValue value = (OrmLocaleValue) this.getModel().getValue(MULTILINE_MSG_APPROVAL);
				if (value != null) {
					String comment = value.getLocaleValue();
					if (WfUtils.isEmpty(comment)) {
						this.getModel().setValue(MULTILINE_MSG_APPROVAL, returnData);
					}
				} else {
					this.getModel().setValue(MULTILINE_MSG_APPROVAL, returnData);
				}

				// Without a rich-text control, only the multi-line field is updated.
				if (this.getControl(RICH_MSG_APPROVAL) == null) {
					return;
				}
				richText = (RichTextEditor) this.getControl("rich_msg_approval");
				String text = richText.getText();
				if (WfUtils.isEmpty(text)) {
					// In this branch the return value is read as a locale string, not as plain
					// text.
					String message = ((ILocaleString) returnData).getLocaleValue();
					richTextMsg = ApprovalRecordHtmlAdapter.adaptHtml(message);
					richText.setText(richTextMsg);
				}
			}
		}
	}

	private void setValueForSingleOrRichText(String returnData) {
		// Layouts without the rich-text control skip this step, and the caller still sets the
		// multi-line field.
		if (this.getControl(RICH_MSG_APPROVAL) == null) {
			return;
		}
		String richTextMsg = ApprovalRecordHtmlAdapter.adaptHtml(returnData);
		RichTextEditor richText = (RichTextEditor) this.getControl(RICH_MSG_APPROVAL);
		richText.setText(richTextMsg);
	}
}
