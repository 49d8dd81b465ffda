/*
 * Runs a batch job that either revokes the suspension of process instances or activates them, one
 * instance ID at a time. buildDataList reads pkIdList and operateType from the job parameters and
 * keeps operateType in an instance field. doSingleExecute, feedbackCustomerData and
 * handleStopResult read that field later, so buildDataList must run first. With "revokeSuspend",
 * each ID must pass a BatchActiveUtils check before it is queued; with any other operateType,
 * every ID is queued for activation. Failures come back as localized messages, which
 * feedbackCustomerData returns as errorList; a manual stop instead reports the successful IDs.
 */
package kd.bos.workflow.monitor.plugin.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.util.BatchActiveUtils;

/**
 * 流程批量激活、撤销挂起大任务执行类
 */
public class BatchRevokeSuspendProcessTask extends AbstractBatchGenericTask {

    private static final WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);

    private static final Log logger = LogFactory.getLog(BatchRevokeSuspendProcessTask.class);

    /**
     * 操作类型
     */
    private String operateType;

    @Override
    public List<Object> buildDataList(Map<String, Object> paramMap, List<String> resultList) throws Exception {
        // The cast is unchecked. If the pkIdList key is missing, the value is null and the loop
        // below throws NullPointerException.
        List<Long> pkIdList = (List)paramMap.get("pkIdList");
        operateType = (String) paramMap.get("operateType");
        List<Object> resultDataList = new ArrayList<>();
        for (Long pkId : pkIdList){
            if (StringUtils.equals(operateType, "revokeSuspend")){
                // IDs that fail the check are left out of the work list, so doSingleExecute never
                // sees them. resultList is passed along to the check.
                if (BatchActiveUtils.batchRevokeSuspendCanContinue(pkId, resultList)) {
                    resultDataList.add(pkId);
                }
            }else {
                resultDataList.add(pkId);
            }
        }
        return resultDataList;
    }

    @Override
    public List<String> doSingleExecute(Object object) throws Exception {
        List<String> resultList = new ArrayList<>();
        try {
            if (StringUtils.equals(operateType, "revokeSuspend")) {
                // The argument position selects the operation. The ID goes second to revoke a
                // suspension and first to activate, and the other argument is null.
                wfService.getManagementService().revokeSuspendProcessInstancesByIds(null, (Long)object);
            } else {
                //默认激活
                wfService.getManagementService().revokeSuspendProcessInstancesByIds((Long)object, null);
            }
        } catch (Exception e) {
            // The exception is not rethrown. The failure for this ID is returned as a message in
            // resultList, and the message wording follows operateType.
            String failMsg = StringUtils.equals(operateType, "revokeSuspend") ?
                String.format(ResManager.loadKDString("流程撤销挂起失败（ID:%s）。", "BatchRevokeSuspendProcessTask_1",
                    "bos-wf-formplugin", new Object[0]), object.toString()) :
                String.format(ResManager.loadKDString("流程激活失败（ID:%s）。", "BatchRevokeSuspendProcessTask_2",
                    "bos-wf-formplugin", new Object[0]), object.toString());
            resultList.add(failMsg);
        }
        return resultList;
    }

    @Override
    public Map<String, Object> feedbackCustomerData(List<String> resultList, Map<String, Object> params) {
        Map<String, Object> resultMap = new HashMap<>();
        // errorList holds only failure messages. operateType travels with it so the front end can
        // tell which operation they belong to.
        resultMap.put("operateType", operateType);
        resultMap.put("errorList", resultList);
        return resultMap;
    }

    @Override
    public void handleStopResult(int processedSize, Map<String, Object> params, List<String> resultList,
                                 List<Object> successList) {
        // The failure count is the size of resultList, so it counts messages, not necessarily
        // distinct IDs.
        logger.info("BatchRevokeSuspendProcessTask_大任务手动终止，已执行总数%s, 成功数量%s, 失败数量%s", processedSize, successList.size(), resultList.size());
        Map<String, Object> resultMap = new HashMap<>(); // 这里处理执行成功ID的明细结果
        List<String> successStrList = new ArrayList<>(successList.size());
        for (Object object : successList) {
            String successStr = StringUtils.equals(operateType, "revokeSuspend") ?
                String.format(ResManager.loadKDString("流程撤销挂起成功（ID:%s）。", "BatchRevokeSuspendProcessTask_3",
                    "bos-wf-formplugin", new Object[0]), object.toString()) :
                String.format(ResManager.loadKDString("流程激活成功（ID:%s）。", "BatchRevokeSuspendProcessTask_4",
                    "bos-wf-formplugin", new Object[0]), object.toString());
            successStrList.add(successStr);
        }
        resultMap.put("operateType", operateType);
        // stopFlag marks this feedback as coming from a manual stop. totalSize is read from
        // params, where BatchTaskDispatcher put it when the job was created.
        resultMap.put("stopFlag", true);
        resultMap.put("successList", successStrList);
        resultMap.put("totalSize", params.get("totalSize"));
        feedbackCustomdata(resultMap); // 执行明细结果反馈给前端
    }
}
