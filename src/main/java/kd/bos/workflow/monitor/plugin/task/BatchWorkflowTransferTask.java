/*
 * Runs a batch work handover as a single unit. buildDataList packs all job parameters into one
 * BatchTaskConfig. doSingleExecute then makes one runtime-service call chosen by operateType
 * (task, process, role or execution) and keeps the returned title/details map in taskResultMap.
 * feedbackCustomerData clears the handover cache entry keyed by transferTaskId and returns that
 * map. operateType, transferTaskId and transferName are set in buildDataList and taskResultMap in
 * doSingleExecute, and later methods read them, so that order is required. updateProgress reports
 * localized progress text and starts a background subscriber built from the JobFormInfo cached
 * under transferTaskId.
 */
package kd.bos.workflow.monitor.plugin.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 流程工作移交大任务执行类
 */
public class BatchWorkflowTransferTask extends AbstractBatchGenericTask {
    private static final Log logger = LogFactory.getLog(BatchWorkflowTransferTask.class);
    private static final WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);

    /**
     * Recognized operateType values. With any other value doSingleExecute calls no service and
     * taskResultMap stays empty.
     */
    private static final String TASK = "task";
    private static final String PROCESS = "process";
    private static final String ROLE = "role";
    private static final String EXECUTION = "execution";

    /**
     * 操作类型
     */
    private String operateType;
    /**
     * 移交任务标识
     */
    private String transferTaskId;

    /**
     * 移交进度信息
     */
    private String transferName = "";
    /**
     * 移交结果
     */
    private Map<String, String> taskResultMap = new HashMap<>();

    @Override
    public List<Object> buildDataList(Map<String, Object> paramMap, List<String> resultList) throws Exception {
        // pkIdList feeds only the task handover. The other handovers use the comma-separated pkIds
        // string.
        List<Long> pkIdList = (List)paramMap.get("pkIdList");

        List<Long> receiverIdList = new ArrayList<>();
        String pkIds = (String) paramMap.get("pkIds");
        String receiverIds = (String) paramMap.get("receiverIds");

        // receiverIds is parsed only when it is not blank; otherwise receiverIdList stays
        // empty. Each entry is trimmed, so "1, 2" gives [1, 2]. A non-numeric entry throws
        // NumberFormatException.
        if (StringUtils.isNotBlank(receiverIds)) {
            receiverIdList = Arrays.stream(receiverIds.split(",")).map(s -> Long.parseLong(s.trim())).collect(Collectors.toList());
        }

        operateType = (String)paramMap.get("operateType");
        // transferTaskId stays null when the parameter is absent, and that null is then used as
        // the cache key.
        if (paramMap.get("transferTaskId") != null) {
            transferTaskId = (String)paramMap.get("transferTaskId");
        }
        // Without transferName the progress text is built with an empty name.
        if (paramMap.get("transferName") != null) {
            transferName = (String)paramMap.get("transferName");
        }

        // transferId is required. A missing key makes Long.parseLong(null) throw
        // NumberFormatException, which fails buildDataList.
        Long transferId = Long.parseLong((String)paramMap.get("transferId"));

        // This is the nested BatchTaskConfig declared below, not the one in BatchTaskDispatcher.
        BatchTaskConfig batchTaskConfig = new BatchTaskConfig();
        batchTaskConfig.setPkIds(pkIds);
        batchTaskConfig.setReceiverIds(receiverIds);
        batchTaskConfig.setPkIdList(pkIdList);

        // roleEntryIds is copied for the role handover, and also for any other type whenever the
        // parameter is present.
        if (StringUtils.equals(ROLE, operateType) || paramMap.get("roleEntryIds") != null) {
            batchTaskConfig.setRoleEntryIds((String)paramMap.get("roleEntryIds"));
        }

        batchTaskConfig.setReceiverIdList(receiverIdList);
        batchTaskConfig.setTransferId(transferId);
        batchTaskConfig.setOperateType(operateType);
        // Only the task handover carries a reason, the localized "batch transfer by administrator"
        // text.
        if (StringUtils.equals(TASK, operateType)) {
            batchTaskConfig.setSuggestion(WfUtils.getPromptWordLocaleString("管理员将工作批量移交", "WorkflowBatchTransferPlugin_2", "bos-wf-formplugin"));
        }
        // The whole handover goes in as one element, so doSingleExecute runs exactly once per job.
        List<Object> resultLit = new ArrayList<>();
        resultLit.add(batchTaskConfig);
        return resultLit;
    }

    @Override
    public List<String> doSingleExecute(Object object) throws Exception {
        BatchTaskConfig config = (BatchTaskConfig)object;
        try {
            if (StringUtils.equals(TASK,operateType)) {
                taskResultMap = wfService.getRuntimeService().batchWorkTransferTasks(config.getPkIdList(),
                    config.getReceiverIdList(), config.getTransferId(), config.getSuggestion(), Boolean.TRUE);
            } else if (StringUtils.equals(PROCESS, operateType)) {
                // The process, role and execution services take the transferor ID as a string, so
                // the Long is converted back.
                taskResultMap = wfService.getRuntimeService().batchTransferProcessDefinitions(config.getPkIds(),
                    String.valueOf(config.getTransferId()), config.getReceiverIds());
            } else if (StringUtils.equals(ROLE, operateType)) {
                taskResultMap = wfService.getRuntimeService().batchTransferWorkflowRoles(config.getPkIds(),
                    config.getRoleEntryIds(), String.valueOf(config.getTransferId()), config.getReceiverIds());
            } else if (StringUtils.equals(EXECUTION, operateType)) {
                taskResultMap = wfService.getRuntimeService().batchTransferWorkflowExecutions(config.getPkIds(),
                    String.valueOf(config.getTransferId()), config.getReceiverIds());
            }
        } catch (Exception e) {
            logger.error("doSingleExecute_error, e = ", e);
            String msg = ResManager.loadKDString("批量移交处理异常，请联系管理员。", "BatchWorkflowTransferTask_1",
                "bos-wf-formplugin", new Object[0]);
            // The same generic message fills both keys. details is therefore non-empty, and
            // BatchWorkflowTransferTaskClick shows it as a batch message rather than as success.
            taskResultMap.put("title", msg);
            taskResultMap.put("details", msg);
        }
        // Results travel through taskResultMap, so the returned list is always empty and
        // resultList gets nothing from here.
        return new ArrayList<>();
    }

    @Override
    public Map<String, Object> feedbackCustomerData(List<String> resultList, Map<String, Object> params) throws Exception {
        WfCacheHelper.removeBatchTransferCache(transferTaskId);
        Map<String, Object> resultMap = new HashMap<>();
        // operateType is read from params rather than the field. Both hold the same value that
        // buildDataList read.
        resultMap.put("operateType", params.get("operateType"));
        resultMap.put("taskResultMap", taskResultMap);
        return resultMap;
    }

    @Override
    public void updateProgress(int step, int totalSize, int batchSize) {
        // Integer percentage: step 1 of totalSize 3 gives 33, and step 3 of 3 gives 100. A
        // totalSize of 0 throws ArithmeticException.
        int progress = step * 100 / totalSize;
        String desc;
        if (StringUtils.equals(TASK, operateType)) {
            desc = String.format(ResManager.loadKDString("涉及到%s的待处理任务移交中，请稍候", "BatchWorkflowTransferTask_2",
                "bos-wf-formplugin", new Object[0]), transferName);
        } else if (StringUtils.equals(PROCESS, operateType)) {
            desc = String.format(ResManager.loadKDString("涉及到%s的流程场景移交中，请稍候", "BatchWorkflowTransferTask_3",
                "bos-wf-formplugin", new Object[0]), transferName);
        } else if (StringUtils.equals(ROLE, operateType)) {
            desc = String.format(ResManager.loadKDString("涉及到%s的工作流角色移交中，请稍候", "BatchWorkflowTransferTask_4",
                "bos-wf-formplugin", new Object[0]), transferName);
        } else {
            desc = String.format(ResManager.loadKDString("涉及到%s的任务移交中，请稍候", "BatchWorkflowTransferTask_5",
                "bos-wf-formplugin", new Object[0]), transferName);
        }
        feedbackProgress(progress, desc, null);
        // 注册监控后台的任务
        String str = WfCacheHelper.getBatchTransferCache(transferTaskId);
        JobFormInfo jobFormInfo = SerializationUtils.fromJsonString(str, JobFormInfo.class);
        BackgroundTaskSubscriber subscriber = new BackgroundTaskSubscriber(RequestContext.get(), jobFormInfo, taskId);
        ThreadPools.executeOnce("batch-transfer-background-monitor", subscriber);
    }

    /**
     * Holds every handover input in one object, but each operateType reads only some fields. task
     * uses pkIdList, receiverIdList, transferId and suggestion. process and execution use pkIds,
     * transferId and receiverIds. role adds roleEntryIds.
     */
    public static class BatchTaskConfig {

        private String pkIds;        // 目标流程ID集合（xx,xxx形式）

        private String receiverIds;   // 目标接收者ID集合（xx,xxx形式）

        private String roleEntryIds;  // 工作流角色分录ID集合（xx,xxx形式）

        private List<Long> pkIdList;  // 目标任务ID集合（任务移交特有）

        private List<Long> receiverIdList; // 任务移交接收者ID集合（任务移交特有）

        private Long transferId;      // 移交人ID（所有场景都有效）

        private String operateType;   // 操作类型（“process”场景、“task”任务、“role”工作流角色、“execution”执行人）

        private ILocaleString suggestion; // 移交原因（任务移交特有）

        public String getPkIds() {
            return pkIds;
        }

        public void setPkIds(String pkIds) {
            this.pkIds = pkIds;
        }

        public String getOperateType() {
            return operateType;
        }

        public void setOperateType(String operateType) {
            this.operateType = operateType;
        }

        public List<Long> getPkIdList() {
            return pkIdList;
        }

        public void setPkIdList(List<Long> pkIdList) {
            this.pkIdList = pkIdList;
        }

        public List<Long> getReceiverIdList() {
            return receiverIdList;
        }

        public void setReceiverIdList(List<Long> receiverIdList) {
            this.receiverIdList = receiverIdList;
        }

        public Long getTransferId() {
            return transferId;
        }

        public void setTransferId(Long transferId) {
            this.transferId = transferId;
        }

        public ILocaleString getSuggestion() {
            return suggestion;
        }

        public void setSuggestion(ILocaleString suggestion) {
            this.suggestion = suggestion;
        }

        public String getRoleEntryIds() {
            return roleEntryIds;
        }

        public void setRoleEntryIds(String roleEntryIds) {
            this.roleEntryIds = roleEntryIds;
        }

        public String getReceiverIds() {
            return receiverIds;
        }

        public void setReceiverIds(String receiverIds) {
            this.receiverIds = receiverIds;
        }
    }

}
