/*
 * Supports batch revoke-suspend and reactivation of process instances in three steps. A
 * per-instance precheck reports why an instance cannot be handled right now. A task config carries
 * the instance ids and the operation type to the batch task runner. The JSON result returned when
 * that task closes is turned into a message on the view. The operation type "revokeSuspend"
 * selects revoke-suspend wording and callback id, and any other value is treated as reactivation.
 */
package kd.bos.workflow.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.engine.impl.util.ProcessInstanceHandleState;
import kd.bos.workflow.monitor.plugin.task.BatchTaskDispatcher;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 批量激活工具类
 */
public class BatchActiveUtils {
    /**
     * Obtained once when the class loads and shared by every static call below.
     */
    private final static WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
    /**
     * Action ids handed to CloseCallBack so the plugin can tell which batch operation has just
     * closed; the plugin must check for these exact strings.
     */
    private static final String REVOKE_SUSPEND_CALLBACK_TASK = "revokeSuspendCallbackTask";
    private static final String REACTIVE_CALLBACK_TASK = "reactiveCallbackTask";

    /**
     * 批量激活预检查是否可以激活
     */
    public static boolean batchRevokeSuspendCanContinue(Long pkId, List<String> resultList) {
        // Returns true when the instance may be processed, and otherwise adds one localized reason
        // to resultList and returns false, so callers collect all reasons across a batch.
        ProcessInstanceHandleState isInstanceHandled = wfService.getRepositoryService().isProcessInstanceHandled(pkId);
        if (isInstanceHandled != null) {
            // A deleted instance cannot be processed; the id is put into the message, e.g. pkId
            // 1001 gives "...（ID:1001）...".
            if (ProcessInstanceHandleState.NOTEXIST == isInstanceHandled) {
                resultList.add(String.format(ResManager.loadKDString("流程实例已删除（ID:%s），请刷新列表。", "BatchActiveUtils_03", "bos-wf-formplugin"),pkId.toString()));
                return false;
            } else if (ProcessInstanceHandleState.ISRUNNING == isInstanceHandled) {
                resultList.add(String.format(ResManager.loadKDString("流程实例运行中（ID:%s），暂无法操作，请稍后重试。", "BatchActiveUtils_04", "bos-wf-formplugin"),pkId.toString()));
                return false;
            } else if (ProcessInstanceHandleState.ISRETRYING == isInstanceHandled) {
                resultList.add(String.format(ResManager.loadKDString("流程实例重试中（ID:%s），暂无法操作，请稍后重试。", "BatchActiveUtils_05", "bos-wf-formplugin"),pkId.toString()));
                return false;
            }
        } else {
            // A null state means the engine reported no blocking condition, so the instance may
            // continue.
            return true;
        }
        // Any state other than the three handled above also lets the instance continue.
        return true;
    }

    /**
     * 构建批量任务config
     */
    public static BatchTaskDispatcher.BatchTaskConfig buildDispatchConfig(
            List<Long> pkIdList, String operateType, IFormPlugin plugin) {
        BatchTaskDispatcher.BatchTaskConfig batchTaskConfig = new BatchTaskDispatcher.BatchTaskConfig();
        // The total is the number of ids passed in; an empty list gives a total of zero.
        batchTaskConfig.setTotalSize(pkIdList.size());
        String caption = (StringUtils.equals("revokeSuspend", operateType)) ? ResManager.loadKDString("流程撤销挂起进度",
                "BatchActiveUtils_01", "bos-wf-formplugin") : ResManager.loadKDString("异常流程激活进度", "BatchActiveUtils_02", "bos-wf-formplugin");
        batchTaskConfig.setCaption(caption);
        // The same task and click classes serve both operations, and the task tells them apart
        // through operateType in params.
        batchTaskConfig.setTaskClassName("kd.bos.workflow.monitor.plugin.task.BatchRevokeSuspendProcessTask");
        batchTaskConfig.setClickClassName("kd.bos.workflow.monitor.plugin.task.BatchRevokeSuspendProcessTaskClick");
        // This id must match the one the plugin checks on close, or the result is never handled.
        String callBackStr = (StringUtils.equals("revokeSuspend", operateType)) ? REVOKE_SUSPEND_CALLBACK_TASK : REACTIVE_CALLBACK_TASK;
        batchTaskConfig.setCloseCallBack(new CloseCallBack(plugin, callBackStr));
        Map<String, Object> params = new HashMap<>();
        // The id list and operation type are passed to the task unchanged.
        params.put("pkIdList", pkIdList);
        params.put("operateType", operateType);
        // 此参数是在点击停止后，是否需要返回已处理数据
        params.put("isStopNeedReturn", true);
        batchTaskConfig.setParams(params);
        return batchTaskConfig;
    }

    /**
     * 处理激活结果
     */
    public static void handleActiveResult(String data, IFormView view) {
        // The result map is expected to hold totalSize and operateType; if either is missing, or
        // the JSON is empty, the method returns without showing anything.
        Map resultMap = SerializationUtils.fromJsonString(data, Map.class);
        if (resultMap == null || resultMap.get("totalSize") == null ||
                resultMap.get("operateType") == null) {
            return;
        }
        // The cast requires totalSize to come back from JSON as an Integer.
        int totalSize = (int) resultMap.get("totalSize");
        String operateType = (String) resultMap.get("operateType");
        // With stopFlag true the run was stopped part way, so the ids that succeeded before the
        // stop are shown instead of the errors.
        if (resultMap.get("stopFlag") != null && (boolean) resultMap.get("stopFlag")) {
            List<String> successList = new ArrayList<>(10);
            if (resultMap.get("successList") != null) {
                // Defaults to an empty list, so a missing successList reports zero successes.
                successList = (List<String>) resultMap.get("successList");
            }
            String titleStr;
            if (StringUtils.equals(operateType, "revokeSuspend")) {
                titleStr = String.format(ResManager.loadKDString("已终止，共%1$s条数据，期间撤销挂起成功%2$s条。", "BatchActiveUtils_10", "bos-wf-formplugin"),
                        totalSize, successList.size());
            } else {
                titleStr = String.format(ResManager.loadKDString("已终止，共%1$s条数据，期间成功激活%2$s条。", "BatchActiveUtils_11", "bos-wf-formplugin"),
                        totalSize, successList.size());
            }
            WfDataAdminUtils.showOperationResult(successList, view, titleStr, false);
        } else {
            // The success count is derived as totalSize minus the error count, e.g. 10 ids with 3
            // errors gives "success 7, failed 3".
            List<String> errList = (List<String>) resultMap.get("errorList");
            if (errList.size() > 0) {
                String titleStr;
                if (StringUtils.equals(operateType, "revokeSuspend")) {
                    titleStr = String.format(ResManager.loadKDString("共%1$s条数据，撤销挂起成功%2$s条，失败%3$s条。", "BatchActiveUtils_08", "bos-wf-formplugin"),
                            totalSize, totalSize - errList.size(), errList.size());
                } else {
                    titleStr = String.format(ResManager.loadKDString("共%1$s条数据，流程激活成功%2$s条，失败%3$s条。", "BatchActiveUtils_09", "bos-wf-formplugin"),
                            totalSize, totalSize - errList.size(), errList.size());
                }
                WfDataAdminUtils.showOperationResult(errList, view, titleStr, false);
            } else {
                // With no errors only a success notification is shown, not a result list.
                showSuccessMessage(view, operateType);
            }
        }
    }

    /**
     * Shows a short toast whose wording depends on whether operateType is "revokeSuspend".
     */
    private static void showSuccessMessage(IFormView view, String operateType) {
        String successMsg = StringUtils.equals(operateType, "revokeSuspend") ? ResManager.loadKDString("批量撤销挂起成功。", "BatchActiveUtils_06", "bos-wf-formplugin") :
                ResManager.loadKDString("批量激活成功。", "BatchActiveUtils_07", "bos-wf-formplugin");
        view.showSuccessNotification(successMsg);
    }
}
