/*
 * Shows the outcome of the batch reminder once the scheduled task completes: it parses the task's
 * JSON data, reads the successCount, failedCount and failMsgs keys produced by
 * BatchTaskReminderTask.feedbackCustomerData, and shows a batch-operation summary on the main
 * view.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.workflow.monitor.plugin.task.AbstractBatchGenericTaskClick;

/**
 * 批量催办Task结果回调
 */
public class BatchTaskReminderTaskClick extends AbstractBatchGenericTaskClick {

    @Override
    protected void handleTaskCompleted(TaskInfo taskInfo) {
        String data = taskInfo.getData();
        // Blank task data shows no summary at all.
        if (StringUtils.isBlank(data)) {
            return;
        }
        Map<String, Object> resultMap = SerializationUtils.fromJsonString(data, Map.class);
        Integer successCount = (Integer)resultMap.get("successCount");
        int failedCount = (Integer)resultMap.get("failedCount");
        List<String> failList = (List<String>)resultMap.get("failMsgs");

        String handleName = ResManager.loadKDString("批量催办", "BatchTaskReminderTaskClick_0",
            "bos-wf-formplugin", new Object[0]);
        StandardTips standardTips = StandardTips.view(getMainView());
        // The failure messages become the summary body.
        String body = StandardTips.batchOptionMsgContent(failList);
        standardTips.batchOptionMsg(handleName, successCount, failedCount, body);
    }

}
