/*
 * When the handover job completes, clears the handover cache entry keyed by the job ID and reads
 * the title and details of taskResultMap from the job's JSON data. Non-empty details are shown as
 * a batch message; otherwise a generic all-success tip appears. The detail map is then returned to
 * the parent view.
 */
package kd.bos.workflow.monitor.plugin.task;

import java.util.Map;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;

/**
 * 流程工作移交大任务前端类
 */
public class BatchWorkflowTransferTaskClick extends AbstractBatchGenericTaskClick {

    @Override
    protected void handleTaskCompleted(TaskInfo taskInfo) {
        // 清除缓存
        WfCacheHelper.removeBatchTransferCache(taskInfo.getJobId());
        String data = taskInfo.getData();
        if (!StringUtils.isBlank(data)) {
            Map<String, Object> resultMap = SerializationUtils.fromJsonString(data, Map.class);
            // Without a taskResultMap nothing is shown and no data goes back to the parent.
            if (resultMap != null && resultMap.get("taskResultMap") != null) {
                Map<String, String> detailMap = (Map) resultMap.get("taskResultMap");
                String title = detailMap.get("title");
                String details = detailMap.get("details");

                if (!WfUtils.isEmpty(details)) {
                    // Only "\r\n" pairs become HTML line breaks; a lone "\n" is left as it is.
                    StandardTips.view(this.getMainView()).batchOptionMsg(title, details.replaceAll("\r\n", "</br>"));
                } else {
                    String tips = ResManager.loadKDString("移交",
                        "AdminTransferTaskCmd_26", "bos-wf-engine", new Object[0]);
                    StandardTips.view(this.getMainView()).batchAllSuccess(tips);
                }
                // The map is returned to the parent in both the message case and the success case.
                getMainView().returnDataToParent(detailMap);
            }
        }
    }
}
