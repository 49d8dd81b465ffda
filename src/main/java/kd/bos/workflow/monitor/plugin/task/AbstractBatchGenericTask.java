/*
 * Runs a scheduled batch job as a template. execute reads totalSize from params, asks the subclass
 * for the work items through buildDataList, then feeds each item to doSingleExecute while
 * reporting progress. At the end it passes the failures to feedbackCustomerData and sends that map
 * back as custom data. Failed items become joined strings in resultList, and items with no
 * failures are kept in successList. A stop request is checked before each item, and when params
 * carry isStopNeedReturn the partial results go to handleStopResult first.
 */
package kd.bos.workflow.monitor.plugin.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.workflow.engine.WfUtils;

public abstract class AbstractBatchGenericTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(AbstractBatchGenericTask.class);

    /**
     * 成功列表
     */
    private List<Object> successList = new ArrayList<>(10);

    /**
     * 构建所有的任务
     */
    public abstract List<Object> buildDataList(Map<String, Object> params, List<String> resultList) throws Exception;

    /**
     * 执行单次大任务，返回值为执行结果为失败的数据
     */
    public abstract List<String> doSingleExecute(Object data) throws Exception;

    /**
     * 给客户端反馈自定义数据
     * 
     * @param resultList
     *            任务执行过程中处理为失败的数据
     * @param params
     *            初始化数据
     */
    public abstract Map<String, Object> feedbackCustomerData(List<String> resultList, Map<String, Object> params)
        throws Exception;

    /**
     * 批量任务的核心执行方法
     */
    public final void execute(RequestContext rc, Map<String, Object> params) throws KDException {
        try {
            int totalSize = 0;
            // A missing or zero totalSize ends the task at once with no feedback; a value that is
            // not an Integer fails the cast and is rethrown as a KDException.
            if (params.get("totalSize") == null || (Integer) params.get("totalSize") == 0) {
                return;
            } else {
                totalSize = (Integer) params.get("totalSize");
            }

            // resultList is also handed to buildDataList, so the subclass can record failures
            // found while building items, before any item runs.
            List<String> resultList = new ArrayList<>(totalSize);
            List<Object> dataList = buildDataList(params, resultList);

            // With no items the subclass still builds the feedback map from whatever buildDataList
            // put into resultList, and totalSize is copied into that map.
            if (WfUtils.isEmptyForCollection(dataList)) {
                Map<String, Object> resultMap = feedbackCustomerData(resultList, params);
                resultMap.put("totalSize", params.get("totalSize"));
                feedbackCustomdata(resultMap);
                return;
            }

            // 有数据时开始循环处理
            int i = 0;
            for (Object data : dataList) {
                i++;
                // update progress
                updateProgress(i, totalSize, dataList.size());
                if (isStop()) {
                    // i - 1 is the count of items already run, and the i > 1 test skips the
                    // callback when the stop is seen on the very first item; a stop seen on the
                    // third item passes 2.
                    if (params.get("isStopNeedReturn") != null && (Boolean)params.get("isStopNeedReturn") && i > 1){
                        handleStopResult(i - 1, params, resultList, successList);
                    }
                    stop();
                    return;
                }
                List<String> singleResult = doSingleExecute(data);
                if (WfUtils.isNotEmptyForCollection(singleResult)) {
                    // Each failing item adds one entry, made of its failure strings joined with
                    // commas.
                    resultList.add(singleResult.stream().collect(Collectors.joining(",")));
                }else {
                    successList.add(data);
                }
            }
            // 返回成功和失败的结果
            Map<String, Object> resultMap = feedbackCustomerData(resultList, params);
            resultMap.put("totalSize", params.get("totalSize"));
            feedbackCustomdata(resultMap);
        } catch (Exception e) {
            // Errors are logged and rethrown so the task ends as failed. No custom feedback is sent in that case.
            logger.error("BatchGenericTask_execute_error, e = ", e);
            if (e instanceof KDException) {
                throw (KDException) e;
            }
            // Non-KDException errors are wrapped with their message; a null message becomes the
            // text "null" through String.valueOf.
            throw new KDException(e, new ErrorCode("BatchGenericTask_execute_error", String.valueOf(e.getMessage())));
        }
    }

    public void updateProgress(int i, int totalSize, int dataSize) {
        String desc = String.format(ResManager.loadKDString("当前已处理%1$s条，总计%2$s条。", "BatchGenericTask_1",
            "bos-wf-formplugin", new Object[0]), i, totalSize);
        // The percent uses the number of items built, not totalSize; with 4 items, i = 2 gives 50.
        // dataSize cannot be zero here because execute returns earlier on an empty list.
        int progress = i * 100 / dataSize;
        feedbackProgress(progress, desc, null);
    }

    /**
     * Default hook only logs the counts; subclasses can override it to report partial results.
     */
    public void handleStopResult(int successSize, Map<String, Object> params, List<String> resultList, List<Object> successList ){
        // 默认处理为打印日志
        logger.info("大任务手动终止，已执行总数%s, 成功数量%s, 失败数量%s", successSize, successList.size(), resultList.size());
    }

}
