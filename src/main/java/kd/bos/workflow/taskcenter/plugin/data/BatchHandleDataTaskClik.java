/*
 * Shows the result of the batch approve or reject task once it has finished. It reads the JSON
 * summary that BatchHandleDataTask stored under errorList and builds a title from the counts and
 * the operation name. The failed items form the body of a standard tips form, which opens on the
 * main view.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.workflow.monitor.plugin.task.AbstractBatchGenericTaskClick;

public class BatchHandleDataTaskClik extends AbstractBatchGenericTaskClick {

	@Override
	protected void handleTaskCompleted(TaskInfo taskInfo) {
		String data = taskInfo.getData();
		// A finished task with blank data shows nothing.
		if(StringUtils.isBlank(data)){
			return;
		}
		JSONObject retStr = (JSONObject) JSON.parse(data);
		//解析任务结果信息
		String errorList = retStr.getString("errorList");
		// errorList is itself a JSON string nested inside the task data, so it is parsed a second
		// time.
		JSONObject jb = (JSONObject) JSON.parse(errorList);
		int successCount = jb.getIntValue("successCount");
		int failedCount  = jb.getIntValue("failedCount");
		String opType = jb.getString("opType");
		List<String> failList = new ArrayList<>(0);
		// failList is read only when failures were counted; otherwise the tips body is built from
		// an empty list.
		if(failedCount>0){
			JSONArray failListJSON = jb.getJSONArray("failList");
			failList = failListJSON.stream().map(item -> item.toString()).collect(Collectors.toList());
		}

		// Operation types other than approve or reject leave the operation name empty in the
		// title.
		String handleName = "";
		if("approve".equals(opType)){
			handleName = ResManager.loadKDString("批量同意","WorkflowTCDataPlugin_48_2",
					"bos-wf-formplugin",new Object[0]);
		}
		if("reject".equals(opType)){
			handleName = ResManager.loadKDString("批量驳回","WorkflowTCDataPlugin_53",
					"bos-wf-formplugin",new Object[0]);
		}
		StandardTips standardTips = StandardTips.view(getMainView());
		String body0 = StandardTips.batchOptionMsgContent(failList);
		String titleTemplate = ResManager.loadKDString("共%1$s条数据，%2$s成功%3$s条，失败%4$s条",
				"StandardTips_2","bos-wf-engine",new Object[0]);
		// The total is success plus failed; for example, 8 successes and 2 failures give a total
		// of 10.
		String title = String.format(titleTemplate,successCount+failedCount, handleName,
				successCount,failedCount);
		// The failure content is wrapped in a full-width div before it is passed to the tips form.
		String body = "<div style=\"width: 100%; height: initial;\">\n" +
				body0 +
				"</div>";
		FormShowParameter parameter = standardTips.buildTipsParam(title,body,null);
		this.getMainView().showForm(parameter);
	}
}
