/*
 * Runs a dialog where the current user picks people to invite onto a workflow task: in coordinate
 * mode several may be chosen, while in the other mode (custom parameter is_taskcoordinate set to
 * "true") the public flag is hidden, the picker is relabelled and only one person is allowed. On
 * OK, showValidateSubmitResult checks the task, the selection and the message, then showSubmitBtn
 * re-checks task state through CoordinateRecordUtil and calls the task service's
 * taskCoordinateRequest. The task id and mode both come from the caller's custom parameters. The
 * service's reply goes back to the parent as JSON holding "retmsg" and the mode flag.
 */
package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.monitor.plugin.WorkflowUserUtil;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

/** 协办 **/
public class TaskCoordinatePlugin extends AbstractWorkflowPlugin {

	private static final String TASKCOORDINATE_MSG = "taskcoordinate_msg";

	private static final String COORDINATER = "coordinater";

	private static final String BTNOK = "btnok";

	private static final String BTNCANCEL = "btncancel";

	private static final String TASKID = "taskid";

	private static final String ISTASKCOORDINATE = "is_taskcoordinate";

	// 是否公开
	private static final String ISPBULIC = "ispublic";

	@Override
	public void registerListener(EventObject e) {
		// Person filters come from ApprovalPluginUtil for this view; when it yields null or
		// nothing, the picker keeps its unfiltered list.
		BasedataEdit bosUserF7 = this.getControl(COORDINATER);
		List<QFilter> qFilters = ApprovalPluginUtil.addPersonFiltersCustomEvent(this.getView(), null);
		if (null == qFilters || qFilters.isEmpty()) {
			return;
		}
		bosUserF7.setQFilters(qFilters);


	}
	@Override
	public void initialize() {
		super.initialize();
		this.addClickListeners(new String[] { BTNOK, BTNCANCEL });
		WorkflowUserUtil.showUsersAddCustomParam(this.getView(), new String[]{COORDINATER});
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// Prefilled so the non-empty message check in validation passes unless the user clears the
		// text.
		this.getModel().setValue(TASKCOORDINATE_MSG,WFMultiLangConstants.getCoordinateMsgDefaultTip());
		//协办
		String isTaskCoodinate = (String)this.getView().getFormShowParameter().getCustomParams().get(ISTASKCOORDINATE);

		// parseBoolean gives false for null or any text other than "true" (case-insensitive), so a
		// missing parameter means coordinate mode.
		if(Boolean.parseBoolean(isTaskCoodinate)){
			getView().setVisible(false,ISPBULIC);
			// The picker is multi-select, which is why its value is later read as a
			// DynamicObjectCollection.
			MulBasedataEdit coordinater = (MulBasedataEdit)((Object)this.getView().getControl(COORDINATER));
			coordinater.setCaption(new LocaleString(String.format(ResManager.loadKDString("%s至","TaskCoordinatePlugin_15", "bos-wf-formplugin"),WfConfigurationUtil.getTransferName())));
		}
	}
	@Override
	public void click(EventObject evt) {
		super.click(evt);

		// Only the two keys registered in initialize are handled; other clicks fall through
		// silently.
		String key = ((Control) evt.getSource()).getKey();
		if (BTNOK.equals(key)) {

			this.showSubmitBtn();

		} else if (BTNCANCEL.equals(key)) {

			this.showClosePage();

		}
	}

	private void showClosePage() {
		this.getView().close();
	}

	private void showSubmitBtn() {

		// Validation must pass before any ids are collected or the service is called; it already
		// shows its own notification on failure.
		Boolean isValidateSuccess = this.showValidateSubmitResult();
		if (isValidateSuccess) {
			List<Long> userIds = new ArrayList<Long>();
			DynamicObjectCollection userObjects = (DynamicObjectCollection)this.getModel().getValue(COORDINATER);
			for (DynamicObject userObject : userObjects) {
				// Each multi-select row exposes the chosen user's id as "fbasedataid_id";
				// validation reaches the same user through the row's "fbasedataid" object.
				userIds.add(userObject.getLong("fbasedataid_id"));
			}
			Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
			// The caller must pass the task id as a Long, otherwise this cast throws.
			Long taskId = (Long) customParams.get(TASKID);
			// Boolean.valueOf(String) also maps null to false, matching the parseBoolean reading
			// in afterCreateNewData.
			Boolean isTaskCoodinate = Boolean.valueOf((String)customParams.get(ISTASKCOORDINATE));
			if (isTaskCoodinate) {
				// In this mode the coordination record for the task must still exist; otherwise
				// the current user must still be a "participant" of it.
				boolean exists = CoordinateRecordUtil.coordinateRecoredIsExist(taskId);
				if (!exists) {
					this.getView().showErrorNotification(ResManager.loadKDString("当前任务不存在，可能已被处理。", "TaskCoordinatePlugin_6",
							"bos-wf-formplugin"));
					return;
				}
			} else {
				boolean isParticipant = CoordinateRecordUtil.isParticipant(taskId, RequestContext.get().getUserId(),
						"participant");
				if (!isParticipant) {
					this.getView().showErrorNotification(	ResManager.loadKDString("该任务可能已经被处理，无需重复处理。", "TaskCoordinatePlugin_12", "bos-wf-formplugin"));
					return;
				}
			}

			// The shared request context's client is switched to the terminal way only when an app
			// type is present, and the finally block restores the saved value whether the call
			// succeeds or throws.
			RequestContext requestContext = RequestContext.get();
			String client = requestContext.getClient();
			if (StringUtils.isNotEmpty(ApprovalPluginUtil.getAppType(this.getView()))) {
				requestContext.setClient(ApprovalPluginUtil.getTerminalWay(this.getView(), "mobile"));
			}
			try {
				ILocaleString coordinateMsg = (ILocaleString)getModel().getValue(TASKCOORDINATE_MSG);
				Boolean isPublic = (Boolean) getModel().getValue(ISPBULIC);
				String retMsg = getTaskService().taskCoordinateRequest(taskId, isTaskCoodinate, userIds, coordinateMsg, Long.valueOf(RequestContext.get().getUserId()),isPublic);
				JSONObject ret = new JSONObject();
				ret.put("retmsg", retMsg);
				ret.put(ISTASKCOORDINATE, isTaskCoodinate);
				this.getView().returnDataToParent(ret);
				this.getView().close();
			} catch (Exception e) {
				// Engine exceptions show their own message; anything else shows the full stack
				// trace under a generic caption.
				if (e instanceof WFEngineException) {
					this.getView().showErrorNotification(e.getMessage());
				} else {
					this.getView().showErrMessage(WfUtils.getExceptionStacktrace(e),
							ResManager.loadKDString("系统异常。", "TaskCoordinatePlugin_3", "bos-wf-formplugin"));
				}
			}finally {
				requestContext.setClient(client);
			}
		}
	}

	public Boolean showValidateSubmitResult() {
		Long taskId = (Long) this.getView().getFormShowParameter().getCustomParam(TASKID);
		// First gate: the task row must still be present in wf_task.
		boolean exists = QueryServiceHelper.exists("wf_task", taskId);
		if (!exists) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("当前任务不存在，可能已被处理。", "TaskCoordinatePlugin_6", "bos-wf-formplugin"));
			return false;
		}
		DynamicObjectCollection userObjects = (DynamicObjectCollection)this.getModel().getValue(COORDINATER);
		if (null == userObjects || userObjects.isEmpty()) {
			this.getView().showErrorNotification(ResManager.loadKDString("请选择人员。", "TaskCoordinatePlugin_4", "bos-wf-formplugin"));
			return false;
		} else {
			// Upper bound comes from configuration; with a limit of 20, choosing 21 people shows a
			// tip and returns false.
			int personMaxSize = WfConfigurationUtil.getConfigChoosePersonSize();
			if(userObjects.size() > personMaxSize){
				this.getView().showTipNotification(String.format(ResManager.loadKDString("当前指定“协办人”过多，最多可设置%s人。如需调整人数上限可联系管理员处理。", "TaskCoordinatePlugin_8", "bos-wf-formplugin")
						, personMaxSize));
				return false;
			}
			//协办
			Boolean isTaskCoodinate = Boolean.valueOf((String)this.getView().getFormShowParameter().getCustomParams().get(ISTASKCOORDINATE));
			// The non-coordinate mode accepts exactly one person even when the configured limit is
			// higher.
			if( isTaskCoodinate && userObjects.size() > 1){
				this.getView().showTipNotification(String.format(ResManager.loadKDString("“%1$s”“%2$s”只能选择一个人。","TaskCoordinatePlugin_16","bos-wf-formplugin")
						,WfConfigurationUtil.getCoordinateName(),WfConfigurationUtil.getTransferName()));
				return false;
			}

			// Maps each user already on the task to a role string; selected users with role
			// "participant" or "coordinate" are collected by display name, and other roles are
			// ignored.
			Map<Long, String> userInfos = CoordinateRecordUtil.getParticipantsByTaskId(taskId);
			List<String> existPartipanters = new ArrayList();
			List<String> existCoordinaters = new ArrayList();
			for (DynamicObject userObject : userObjects) {
				DynamicObject dynamicObject = userObject.getDynamicObject("fbasedataid");
				Long userId = (Long) dynamicObject.getPkValue();

				if(userInfos.get(userId) != null){
					ILocaleString userName = WfUtils.findUserName(userId);
					if("participant".equals(userInfos.get(userId))){
						existPartipanters.add(userName.getLocaleValue());
					}else if("coordinate".equals(userInfos.get(userId))){
						existCoordinaters.add(userName.getLocaleValue());
					}
				}
			}
			// The message is checked only when no conflicts were found, so conflict errors take
			// precedence over an empty message.
			if(existPartipanters.isEmpty() && existCoordinaters.isEmpty()){
				ILocaleString circulationMsg = (ILocaleString)this.getModel().getValue(TASKCOORDINATE_MSG);
				if (WfUtils.isEmpty(circulationMsg)) {
					this.getView().showErrorNotification(
							ResManager.loadKDString("请输入内容。", "TaskCoordinatePlugin_5", "bos-wf-formplugin"));
					return false;
				}
				return true;
			}else{
				// Both conflict messages are concatenated into one notification, so the user sees
				// every conflicting person at once.
				StringBuilder sb = new StringBuilder();
				if(!existPartipanters.isEmpty()){
					String join = Joiner.on(",").join(existPartipanters);
					String tips = ResManager.loadKDString("“%s”为任务参与人，不能邀请“协办”。","TaskCoordinatePlugin_13","bos-wf-formplugin");
					String format = String.format(tips,join);
					sb.append(format);
				}
				if(!existCoordinaters.isEmpty()){
					String tips = ResManager.loadKDString("%1$s为任务的%2$s人，且还未处理%3$s，不能再次邀请%4$s。","TaskCoordinatePlugin_14","bos-wf-formplugin");
					String join = Joiner.on(",").join(existCoordinaters);
					// The configured coordinate name fills three of the four placeholders in this
					// text.
					String format = String.format(tips, join,WfConfigurationUtil.getCoordinateName(),WfConfigurationUtil.getCoordinateName(),WfConfigurationUtil.getCoordinateName());
					sb.append(format);
				}

				this.getView().showErrorNotification(sb.toString());
				return false;
			}
		}
	}

}
