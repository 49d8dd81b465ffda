/*
 * Click handler for the progress entry of a workflow property initialisation schedule task. For a
 * finished task, it clears the task and reads the task data as JSON. When the success flag is
 * true, it opens a print preview tab for each print URL present. Otherwise it reports that the
 * task has ended. While the task runs, it shows the task progress modal on the parent view, or a
 * message if that view is closed.
 */
package kd.bos.workflow.design.batchsetting.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.workflow.engine.WfUtils;

/**
 * 工作流属性初始化任务点击事件
 */
public class ProcessInfoInitializeTaskClick extends AbstractTaskClick {

    @Override
    public void click(ClickEventArgs e) {
        TaskInfo taskInfo = queryTask();
        IFormView parentView = getParentView();
        if (taskInfo.isTaskEnd()) {
            // The task is cleared whether or not its result opens any page.
            e.setClearTask(true);
            
            if(WfUtils.isNotEmpty(taskInfo.getData())){
        		try {
        			// Any parse or cast error is caught, so the click falls through to the "task
        			// ended" message. Example: {"success":true,"newPrintUrl":...} opens one tab;
        			// {"success":false} or text that is not JSON shows the message.
        			JSONObject result = JSON.parseObject(taskInfo.getData());
        			if(result != null && result.get("success") != null){
        				Boolean successFlag = result.getBoolean("success");
        				if(Boolean.TRUE.equals(successFlag)){
	        				if(result.get("oldPrintUrl") != null){
	        					openUrl((String)result.get("oldPrintUrl"));
	        				}
	        				if(result.get("newPrintUrl") != null){
	        					openUrl((String)result.get("newPrintUrl"));
	        				}
	        				// Returning here skips the "task ended" message, even when neither URL
	        				// key is present.
	        				return;
        				}
        			}
        		} catch (Exception e1) {
        		}
        	}
        	
            this.getMainView().showMessage(ResManager.loadKDString("任务已经结束。", "ProcessInfoInitializeTaskClick_1", "bos-wf-formplugin",
                    new Object[0]));
        } else if (parentView == null) {
            this.getMainView().showMessage(ResManager.loadKDString("任务页面已关闭，无法打开进度界面。", "ProcessInfoInitializeTaskClick_2",
                "bos-wf-formplugin", new Object[0]));
        } else {
            showProgressForm(parentView);
        }
    }
    
    private void openUrl(String openUrl) {
		IFormView parentView = getParentView(); 
		// With the parent view gone, the URL is dropped silently and no message is shown.
		if(parentView == null){
			return;
		}
		FormShowParameter para = new FormShowParameter();
		para.setFormId("bos_printpreview");
		para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		Map<String, String> reservedSpace = new HashMap<String, String>(); 
		reservedSpace.put("reservedSpace", "true");
		para.getOpenStyle().setCustParam(reservedSpace);
		para.setCustomParam("src", openUrl);
		parentView.showForm(para);
		// The preview is shown on the parent view, and sendFormAction on the main view then sends
		// that view's actions with this request.
		this.getMainView().sendFormAction(parentView);
    }
    
    private void showProgressForm(IFormView view) {
        // At most one progress form is opened per task click.
        if (isExistProgressForm()) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("sch_taskprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        if (StringUtils.isNotBlank(getJobFormInfo().getCaption())) {
            showParameter.setCaption(getJobFormInfo().getCaption());
        }
        showParameter.getCustomParams().put("ServiceAppId", getJobFormInfo().getJobInfo().getAppId());
        String jobInfoStr = SerializationUtils.toJsonString(getJobFormInfo());
        // The job form info goes to the progress form as a JSON string, together with the service
        // app id and the task id.
        showParameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
        showParameter.getCustomParams().put("sch_taskid", getTaskId());
        showParameter.setCloseCallBack(getJobFormInfo().getCloseCallBack());
        view.showForm(showParameter);
        this.getMainView().sendFormAction(view);
        // The page id of the new progress form is kept for the base class.
        setProgressPageId(showParameter.getPageId());
    }

}
