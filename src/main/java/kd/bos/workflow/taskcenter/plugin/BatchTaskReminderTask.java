/*
 * Runs a batch reminder job in phases called by the base task class. buildDataList splits the
 * requested execution ids into chunks that each carry the reminder message. doSingleExecute sends
 * reminders for one chunk and stores the returned BatchOperateResult. feedbackCustomerData totals
 * the stored results into success and failure counts plus failure messages. updateProgress turns a
 * step count into a processed-item message and a percentage. Because results live in instance
 * state filled by doSingleExecute, feedbackCustomerData sees only chunks already run on this
 * instance.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.monitor.plugin.task.AbstractBatchGenericTask;

/**
 * 任务中心批量催办Task
 */
public class BatchTaskReminderTask extends AbstractBatchGenericTask {

    private static Log logger = LogFactory.getLog(BatchTaskReminderTask.class);

    private static final String REMINDER_MSG = "reminder_msg";

    private static final String EXECUTIONIDS = "executionIds";

    /**
     * Grows by one entry per executed chunk and is read only by feedbackCustomerData.
     */
    private List<BatchOperateResult> batchOperateResults = new ArrayList<>();

    private static final int batchCount = 100;

    /**
     *
     * @param paramMap 批量处理插件传过来的参数
     * @param resultList 处理结果
     * @return 准备好的待处理数据，后续会根据返回的数据 循环调用单个执行
     * @throws Exception
     */
    @Override
    public List<Object> buildDataList(Map<String, Object> paramMap, List<String> resultList)
        throws Exception {
        // A null or empty id list returns an empty list, so no chunk is executed.
        List<Object> executionIds = (List<Object>)paramMap.get(EXECUTIONIDS);
        List<Object> list = new ArrayList<>();
        // Chunk size used by this method; updateProgress uses the same value 2 to turn steps into
        // item counts.
        int batchCount = 2;
        if (WfUtils.isNotEmptyForCollection(executionIds)) {
            try {
                for (int i = 0; i < executionIds.size(); i += batchCount) {
                    // Example: 5 ids give chunks [0,2), [2,4) and [4,5), the last holding one id.
                    int end = Math.min(executionIds.size(), i + batchCount);
                    Map<String, Object> map = new HashMap<>();
                    // Copied into a new list so the chunk is not a view backed by the caller's
                    // parameter list.
                    map.put(EXECUTIONIDS, new ArrayList<Object>(executionIds.subList(i, end)));
                    // Every chunk refers to the same reminder message object.
                    map.put(REMINDER_MSG, paramMap.get(REMINDER_MSG));
                    list.add(map);
                }
            } catch (Exception e) {
                // On failure the chunks built so far are still returned.
                logger.error(e);
            }
        }
        return list;
    }

    @Override
    public List<String> doSingleExecute(Object object) throws Exception {
        Thread.sleep(2000);
        // Inputs that are not a Map are ignored, and nothing is added to batchOperateResults.
        if (object instanceof Map) {
            Map<String, Object> input = (Map<String, Object>)object;
            List<Object> executionIds = (List<Object>)input.get(EXECUTIONIDS);
            ILocaleString reminderMsg =
                WfMultiLangUtils.getMultiLangValue((Map)input.get(REMINDER_MSG));
            BatchOperateResult batchOperateResult = WorkflowServiceHelper.taskReminders(
                executionIds.stream().map(e -> Long.parseLong(e.toString())).toArray(Long[]::new),
                reminderMsg);
            batchOperateResults.add(batchOperateResult);
        }
        // Always empty; the real outcome is carried through batchOperateResults.
        return Collections.emptyList();
    }

    @Override
    public void updateProgress(int step, int totalSize, int batchSize) {
        int batchCount = 2;
        // Example with totalSize 5: step 3 gives 6, capped to 5 below; step 0 still shows 2.
        int displayStep = step >= 1 ? step * batchCount : batchCount;
        displayStep = displayStep > totalSize ? totalSize : displayStep;
        String desc = String.format(
            ResManager.loadKDString("当前已处理%1$s条，总计%2$s条。", "BatchGenericTask_1",
                "bos-wf-formplugin", new Object[0]),
            displayStep, totalSize);
        // Integer division, so step 1 of batchSize 3 reports 33.
        int progress = (step * 100 / batchSize);
        this.feedbackProgress(progress, desc, null);
    }

    @Override
    public Map<String, Object> feedbackCustomerData(List<String> resultList,
        Map<String, Object> params) throws Exception {
        int successCount = 0;
        int failedCount = 0;
        List<String> failMsgs = new ArrayList<>();
        for (BatchOperateResult batchOperateResult : batchOperateResults) {
            successCount += batchOperateResult.getSucessCount();
            failedCount += batchOperateResult.getFailedCount();
            // Only operate results whose status is "failed" add their message to failMsgs.
            failMsgs
                .addAll(batchOperateResult.getOperateResults().stream()
                    .filter(e -> {
                        return "failed".equals(e.getOperateStatus());
                    }).map(e -> e.getOperateMsg()).collect(Collectors.toList()));
        }
        // These keys are the ones BatchTaskReminderTaskClick reads back.
        Map<String, Object> res = new HashMap<>();
        res.put("successCount", successCount);
        res.put("failedCount", failedCount);
        res.put("failMsgs", failMsgs);
        return res;
    }
}
