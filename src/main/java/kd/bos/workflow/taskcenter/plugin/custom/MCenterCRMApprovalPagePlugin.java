/*
 * Adds a CRM approval form on top of the custom approval page template: it hides the stock approve
 * button, submits through its own btnsubmit_crm button, and requires an approval opinion. When the
 * page is submitted, verifiedBasalCanSubmit runs the base checks first, then checks the
 * auditMessage_crm field and copies it into the process variables. When an already handled task is
 * reopened, loadHandledPage fills that field from the task's stored comment and hides the CRM
 * submit button, so the task cannot be submitted a second time.
 */
package kd.bos.workflow.taskcenter.plugin.custom;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent;

/**
 * MCenterCRMApprovalPagePlugin
 *
 * @description CRM自定义动态表单插件
 */
public class MCenterCRMApprovalPagePlugin extends MCenterCustomApprovalPageTpl {

	/**
	 * Key of the extra submit button; it stands in for the hidden btn_approval button.
	 */
	private static final String BTN_SUBMIT_CRM = "btnsubmit_crm";
	/**
	 * Key of the multi-language opinion field. It is read at submit time and filled when a handled
	 * task is shown.
	 */
	private static final String AUDITMESSAGE_CRM = "auditMessage_crm";

	@Override
	public void initialize() {
		super.initialize();

		// The button must be registered here, or click below never receives its events.
		addClickListeners(BTN_SUBMIT_CRM);
		
	}

	@Override
	public void initApprovaPageControl() {
		super.initApprovaPageControl();
		//隐藏默认的通过按钮
		getView().setVisible(false, "btn_approval");
	}

	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		// Only the CRM button is handled; clicks on other registered controls fall through with no
		// action from this override.
		if (BTN_SUBMIT_CRM.equals(key)) {
			super.submitTask();
		}
	}

	/**
	 * 创建单据数据后触发
	 */
	@Override
	public void afterCreatNewDataForApprovalCustomEvent(AfterCreatNewDataForApprovalCustomEvent e) {
		System.out.println();
	}

	@Override
	public void loadHandledPage() {
		super.loadHandledPage();
		// The comments are looked up by the current task's id in wf_hicomment.
		TaskInfo taskInfo = agentTaskHandleContext.getTask();
		Long taskId = taskInfo.getId();
		ORM orm = ORM.create();
		// Loads every language of the message, so getLocaleString can return the value for the
		// current locale.
		orm.hint().setLoadMultiLang(true); //语言版本
		QFilter[] filters = new QFilter[] { new QFilter("taskid", "=", taskId) };
		DynamicObjectCollection comments = orm.query("wf_hicomment", "id, taskid, message", filters);
		// When several comments match, only the first row is shown; when none match, the field
		// keeps its existing value.
		if (comments != null && comments.size() > 0) {
			DynamicObject comment = comments.get(0);
			this.getModel().setValue(AUDITMESSAGE_CRM, comment.getLocaleString("message").getLocaleValue());
		}
		// On a handled page the task is already finished, so the CRM submit button is hidden.
		getView().setVisible(false, "btnsubmit_crm");
	}

	/**
	 * 校验是否可作为流程变量
	 *
	 * @param variables
	 * @return
	 */
	@Override
	public Boolean verifiedBasalCanSubmit(Map<String, Object> variables) {
		// The base checks run first, and their failure is returned before any opinion check.
		boolean verifiedResult = super.verifiedBasalCanSubmit(variables);
		if (!verifiedResult) {
			return verifiedResult;
		}

		Object am = this.getModel().getValue(AUDITMESSAGE_CRM);
		// An unset field counts the same as an empty opinion and shows the same tip.
		if (am == null) {
			this.getView()
					.showTipNotification(
							ResManager.loadKDString("请按要求填写“审批意见”。", "MCenterCRMApprovalPagePlugin_1",
									"bos-wf-formplugin", new Object[0]));

			return false;
		}
		ILocaleString auditMessage = (ILocaleString) am;
		if (WfUtils.isEmpty(auditMessage)) {
			this.getView()
					.showTipNotification(
							ResManager.loadKDString("请按要求填写“审批意见”。", "MCenterCRMApprovalPagePlugin_1",
									"bos-wf-formplugin", new Object[0]));

			return false;
		}

		String auditMessageStr = auditMessage.getLocaleValue();
		// Only the current-locale text is measured. A 2001-character opinion is rejected and a
		// 2000-character one passes.
		if (!WfUtils.isEmpty(auditMessageStr) && auditMessageStr.length() > 2000) {
			this.getView().showTipNotification(
					ResManager.loadKDString("您输入的意见超过2000字符的上限，请修改。", "MCenterCRMApprovalPagePlugin_2",
							"bos-wf-formplugin", new Object[0]));

			return false;
		}

		// The whole multi-language value, not just the current-locale text, is handed to the
		// process under the key auditMessage.
		variables.put("auditMessage", auditMessage);

		return true;
	}

}
