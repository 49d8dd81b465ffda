/*
 * Backs a dialog that sends a reminder message for one or many in-progress executions. The
 * caller's custom parameters pick the mode: "executionId" plus "allUserName" for one,
 * "executionIds" for a list; afterCreateNewData copies ids into the page cache and prefills the
 * message, and OK routes to the single path when "executionId" is present, else to the batch path.
 * Batches above 100 ids go to BatchTaskDispatcher as a background task whose result arrives
 * through closedCallBack; smaller ones call WorkflowServiceHelper.taskReminders directly. Once the
 * message is non-empty, both paths write an operation log, and exceptions only reach the logger.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.monitor.plugin.task.BatchTaskDispatcher;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;

public class TaskReminderPlugin extends AbstractWorkflowPlugin {

	// 处理人控件
	private static final String TASKDEALPERSON = "taskdealperson";
	// 催办意见
	private static final String REMINDER_MSG = "reminder_msg";

	private static final String BTNOK = "btnok";

	private static final String BTNCANCEL = "btncancel";
	//处理事项ID
	public static final String EXECUTIONID = "executionId";
	//处理事项ID集合
	public static final String EXECUTIONIDS = "executionIds";
	//处理人
	public static final String ALLUSERNAME = "allUserName";

	@Override
	public void initialize() {
		super.initialize();
		this.addClickListeners(new String[] { BTNOK, BTNCANCEL });
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		if (customParams.get(EXECUTIONID) != null) {
			Long executionId = (Long) customParams.get(EXECUTIONID);
			String allUserName = (String) customParams.get(ALLUSERNAME);
			// Kept as text in the page cache and parsed back with Long.valueOf on submit and for
			// the log entry.
			this.getPageCache().put(EXECUTIONID, executionId.toString());
			// Drops the last character of the passed names, e.g. "A,B," becomes "A,B"; an empty
			// string would throw here.
			this.getModel().setValue(TASKDEALPERSON, allUserName.substring(0, allUserName.length() - 1));
			this.getView().setEnable(false, new String[] { TASKDEALPERSON });
		}
		if (customParams.get(EXECUTIONIDS) != null) {
			List<Object> executionIds = (List<Object>) customParams.get(EXECUTIONIDS);
			// Ids may be of any type and are joined by their toString, e.g. [11, 12] becomes
			// "11,12"; this string is only used as the log argument.
			String executionIdsStr = executionIds.stream().map(Object::toString)
					.collect(Collectors.joining(","));
			this.getPageCache().put(EXECUTIONIDS, executionIdsStr);
			this.getView().setVisible(Boolean.FALSE, new String[] { TASKDEALPERSON });
		}
		this.getModel().setValue(REMINDER_MSG, ResManager.loadKDString("您好，事情紧急，请尽快处理，谢谢。",
				"TaskReminderPlugin_1", "bos-wf-formplugin"));
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
		case BTNOK:
			this.showSubmitBtn();
			break;
		case BTNCANCEL:
            // Clearing the changed flag keeps the edited message from being treated as unsaved
            // data on close.
            getModel().setDataChanged(false);
			this.getView().close();
			break;
		}
	}

	private void showSubmitBtn(){
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		if(customParams.get(EXECUTIONID) != null){
			showSubmitBtnForSingle();
		}else if(customParams.get(EXECUTIONIDS) != null){
			showSubmitBtnForBatch();
		}
	}

	private void showSubmitBtnForBatch() {
		try {
			ILocaleString reminderMsg = (ILocaleString)this.getModel().getValue(REMINDER_MSG);

			// An empty reminder message stops the batch before any counting, dispatch or logging.
			if (WfUtils.isEmpty(reminderMsg)) {
				this.getView().showErrorNotification(String.format(
						ResManager.loadKDString("请按要求填写“%s意见”。", "TaskReminderPlugin_2", "bos-wf-formplugin"),WfConfigurationUtil.getUrgeName()));
				return;
			}
			Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
			if(customParams.get(EXECUTIONIDS) != null){
				List<Object> executionIds = (List<Object>)customParams.get(EXECUTIONIDS);
				if (WfUtils.isNotEmptyForCollection(executionIds)) {
					// The count and click time are recorded only for real batches of two or more
					// ids.
					if(executionIds.size() > 1){
						//记录批量催办次数和点击时间
						String userId = RequestContext.get().getUserId();
						WfCacheHelper.incrementBatchRemindCount(userId);
						WfCacheHelper.addClickTimeMillis("batchremind");
					}
					// Threshold is strict: 101 ids go to the background dispatcher, while 100 are
					// processed inline and this form closes at once.
					if(executionIds.size()>100){
						BatchTaskDispatcher.BatchTaskConfig config = buildDispatchConfig(executionIds, reminderMsg);
						BatchTaskDispatcher.dispatchGenericTask(this.getView(), config);
					}else{
						// toString then Long.valueOf accepts ids passed as Long, Integer or
						// numeric strings.
						Long[] array = executionIds.stream().map(executionId -> Long.valueOf(executionId.toString())).toArray(Long[]::new);
						BatchOperateResult batchOperateResult = WorkflowServiceHelper.taskReminders(array, reminderMsg);
						this.getView().returnDataToParent(batchOperateResult);
						getModel().setDataChanged(false);
						this.getView().close();
					}
				}

			}
			// Runs for both the inline and dispatched paths, logging the comma-joined ids cached
			// in afterCreateNewData.
			WfUtils.addOpLogByAppId("L+YYPU4WNDE", "wf_execution_tc", "reminders", ResManager.getLocaleString("在办申请催办", "TaskReminderPlugin_3", "bos-wf-formplugin").getLocaleValue_zh_CN(),
				new MultiLangEnumBridge("在办申请催办,executionIds:%s","TaskReminderPlugin_6","bos-wf-formplugin"),
				new Object[]{getPageCache().get(EXECUTIONIDS)});
		}catch (Exception e) {
			logger.error(e.getMessage());
		}

	}

	/**
	 * 构建调度配置
	 *
	 * @param executionIds
	 * @param reminderMsg
	 * @return
	 */
	private BatchTaskDispatcher.BatchTaskConfig buildDispatchConfig(List<Object> executionIds, ILocaleString reminderMsg) {
		BatchTaskDispatcher.BatchTaskConfig config = new BatchTaskDispatcher.BatchTaskConfig();
		config.setTotalSize(executionIds.size());
		config.setCaption(String.format(ResManager.loadKDString("批量%s进度","TaskReminderPlugin_5","bos-wf-formplugin"),WfConfigurationUtil.getUrgeName()));
		// Task and click handlers are named by string and resolved by the dispatcher, so renaming
		// those classes breaks this link.
		config.setTaskClassName("kd.bos.workflow.taskcenter.plugin.BatchTaskReminderTask");
		config.setClickClassName("kd.bos.workflow.taskcenter.plugin.BatchTaskReminderTaskClick");
		// The action id here must match the case label in closedCallBack, or the batch result is
		// never forwarded.
		config.setCloseCallBack(new CloseCallBack(this, "batchReminderDispatchCallBack"));
		config.setCanStop(false);

		// A fresh random id per dispatch keeps separate batch runs apart.
		String transferTaskId = UUID.randomUUID().toString();
		config.setId(transferTaskId);
		Map<String,Object> params = new HashMap<>();
		// The raw id list and message are handed over unchanged; the background task reads them by
		// these same keys.
		params.put(EXECUTIONIDS, executionIds);
		params.put(REMINDER_MSG, reminderMsg);

		config.setParams(params);
		return config;
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		String actionId = e.getActionId();
		switch (actionId) {
			case "batchReminderDispatchCallBack":
				this.batchReminderDispatchCallBack(e.getReturnData());
				// This form closes after the progress dialog returns, even when no result could be
				// read from it.
				this.getView().close();
				break;
		}
	}

	/**
	 * Expects a Map whose "taskinfo" entry is a TaskInfo JSON string whose data is itself a JSON
	 * map; if any piece is missing or blank it returns quietly and the parent receives nothing.
	 */
	private void batchReminderDispatchCallBack(Object returnData) {
		if(returnData == null){
			return;
		}
		if(! (returnData instanceof Map)){
			return;
		}
		Map<String,Object> map = (Map<String, Object>)returnData;
		if(map.containsKey("taskinfo") && map.get("taskinfo") != null){
			String taskInfoStr = (String)map.get("taskinfo");
			if(StringUtils.isBlank(taskInfoStr)){
				return;
			}
			TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
			String data = taskInfo.getData();
			if(StringUtils.isBlank(data)){
				return;
			}
			Map<String,Object> resultMap = (Map<String, Object>)SerializationUtils.fromJsonString(data, Map.class);
			this.getView().returnDataToParent(resultMap);
		}
	}

	private void showSubmitBtnForSingle() {
		try {
			ILocaleString reminderMsg = (ILocaleString)this.getModel().getValue(REMINDER_MSG);

			if (WfUtils.isEmpty(reminderMsg)) {
				this.getView().showErrorNotification(String.format(
						ResManager.loadKDString("请按要求填写“%s意见”。", "TaskReminderPlugin_2", "bos-wf-formplugin"),WfConfigurationUtil.getUrgeName()));
				return;
			}
			// The execution id comes back from the page cache; the "submit" call returns a map
			// whose "showMsg" text is shown to the user.
			Map<String, Object>  returnInfo = ApprovalPluginUtil.showTaskReminderResult(Long.valueOf(getPageCache().get(EXECUTIONID)), reminderMsg, "submit");
			this.getView().showMessage((String) returnInfo.get("showMsg"));
            getModel().setDataChanged(false);
			this.getView().close();
			// Logged after the view closes; an exception in the reminder call skips this log
			// entry.
			WfUtils.addOpLogByAppId("L+YYPU4WNDE", "wf_execution_tc", "reminders", ResManager.getLocaleString("在办申请催办", "TaskReminderPlugin_3", "bos-wf-formplugin").getLocaleValue_zh_CN(),
					new MultiLangEnumBridge("在办申请催办,executionId:%s","TaskReminderPlugin_4","bos-wf-formplugin"),
					new Object[] {Long.valueOf(getPageCache().get(EXECUTIONID))});
		}catch (Exception e) {
			logger.error(e.getMessage());
		}

	}

}
