/*
 * Handles a click on a background task entry on the client. It queries the task, and if the task
 * has ended it marks it to be cleared and hands the TaskInfo to the subclass's
 * handleTaskCompleted. Otherwise it opens a modal sch_taskprogress form bound to the job. Any
 * failure is logged and shown to the user as an error notification instead of being thrown.
 */
package kd.bos.workflow.monitor.plugin.task;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.event.ClickEventArgs;

public abstract class AbstractBatchGenericTaskClick extends AbstractTaskClick {

	private static final Log logger = LogFactory.getLog(AbstractBatchGenericTaskClick.class);

    protected abstract void handleTaskCompleted(TaskInfo taskInfo);

	public void click(ClickEventArgs e) {
		try {
			TaskInfo taskInfo = this.queryTask();
			this.getParentView();
			if (taskInfo.isTaskEnd()) {
				e.setClearTask(true);

				handleTaskCompleted(taskInfo);
			} else {
				this.showProgressForm(this.getMainView());
			}

		} catch (Exception e1) {
			logger.error("AbstractBatchGenericTaskClick_click_error, e1 = ", e1);
			this.getMainView().showErrorNotification(ResManager.loadKDString("查看任务信息失败，请稍后重试。",
					"AbstractBatchGenericTaskClick_01", "bos-wf-formplugin"));
		}
	}

	private void showProgressForm(IFormView view) {
		// At most one progress form is opened from here; a repeated click while one exists does
		// nothing.
		if (this.isExistProgressForm()) {
			return;
		}

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("sch_taskprogress");
		
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// The caption is copied only when non-blank, so a blank one leaves the form's own caption
		// in place.
		if (StringUtils.isNotBlank(this.getJobFormInfo().getCaption())) {
			showParameter.setCaption(this.getJobFormInfo().getCaption());
		}
		// The app id, the serialized JobFormInfo and the task id are passed as custom params so
		// the progress form knows which job and task it shows.
		showParameter.getCustomParams().put("ServiceAppId", this.getJobFormInfo().getJobInfo().getAppId());

		String jobInfoStr = SerializationUtils.toJsonString(this.getJobFormInfo());
		showParameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
		showParameter.getCustomParams().put("sch_taskid", this.getTaskId());
		showParameter.setCloseCallBack(this.getJobFormInfo().getCloseCallBack());
		view.showForm(showParameter);
		// The form is shown through the given view, then the main view sends that view's form
		// action, and the page id is stored afterwards with setProgressPageId.
		this.getMainView().sendFormAction(view);
		this.setProgressPageId(showParameter.getPageId());
	}
}
