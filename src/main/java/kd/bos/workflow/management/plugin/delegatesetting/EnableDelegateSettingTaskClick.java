/*
 * Client-side completion handler for the batch enable job. It serializes the whole TaskInfo to
 * JSON and returns it to the parent view under "taskinfo", so the parent must parse that JSON to
 * get the job's custom data.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.workflow.monitor.plugin.task.AbstractBatchGenericTaskClick;

/**
 * 批量启用委托设置任务的前端类：任务完成后把任务信息（"taskinfo"）交回列表，由列表的关闭回调显示结果。
 */
public class EnableDelegateSettingTaskClick extends AbstractBatchGenericTaskClick {

    @Override
    protected void handleTaskCompleted(TaskInfo taskInfo) {
        Map<String, Object> result = new HashMap<>();
        result.put("taskinfo", SerializationUtils.toJsonString(taskInfo));
        getMainView().returnDataToParent(result);
    }
}
