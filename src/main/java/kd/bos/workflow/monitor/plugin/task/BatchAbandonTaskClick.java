/*
 * Completion handler for the batch abandon job. Only the serialized TaskInfo is returned to the
 * parent, so the parent has to parse that JSON itself to read the job's outcome.
 */
package kd.bos.workflow.monitor.plugin.task;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.schedule.api.TaskInfo;

/**
 * 批量强制终止流程任务的前端类：任务完成后把任务信息（"taskinfo"）交回列表，由列表的关闭回调显示结果。
 */
public class BatchAbandonTaskClick extends AbstractBatchGenericTaskClick {

    @Override
    protected void handleTaskCompleted(TaskInfo taskInfo) {
        Map<String, Object> result = new HashMap<>();
        result.put("taskinfo", SerializationUtils.toJsonString(taskInfo));
        getMainView().returnDataToParent(result);
    }
}
