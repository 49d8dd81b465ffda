// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class TaskService {
    public <R>R addCommentWithAttachment(kd.bos.workflow.engine.task.Comment p0, java.util.Map<String,Object> p1) {
        return null;
    }
    public <R>R addSign(Long p0, kd.bos.workflow.engine.dynprocess.AddSignInfo p1) {
        return null;
    }
    public <R>R addSignClear(Long p0, String p1) {
        return null;
    }
    public <R>R addressProcess(String p0, kd.bos.dataentity.entity.DynamicObject p1) {
        return null;
    }
    /** Gives the wf_task rows of the store with the listed ids to the first of the listed users. */
    @SuppressWarnings("unchecked")
    public <R>R adminTransferTasks(String p0, String p1, kd.bos.dataentity.entity.ILocaleString p2, Boolean p3) {
        java.util.Map<String, String> result = new java.util.HashMap<>();
        String[] users = p1 == null ? new String[0] : p1.split(",");
        int done = 0;
        int total = 0;
        for (String id : p0 == null ? new String[0] : p0.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            total++;
            kd.bos.dataentity.entity.DynamicObject task = kd.bos.stub.store.MemoryStore.findById("wf_task", Long.valueOf(id.trim()));
            if (task != null && users.length > 0 && !users[0].trim().isEmpty()) {
                task.set("assignee", Long.valueOf(users[0].trim()));
                done++;
            }
        }
        result.put("title", done + "/" + total + " tasks transferred");
        return (R) result;
    }
    public <R>R clearFolderData(String p0) {
        return null;
    }
    public <R>R closeTasks(java.util.List<Long> p0) {
        return null;
    }
    public <R>R contentParser(String p0, kd.bos.dataentity.entity.DynamicObject p1, kd.bos.workflow.engine.impl.cmd.startup.BusinessModelVariableScope p2, boolean p3) {
        return null;
    }
    public <R>R deleteFeedbackInfoById(String p0) {
        return null;
    }
    public <R>R executeFodler(Long p0, Long p1, boolean p2) {
        return null;
    }
    public <R>R executeTaskRule(Long p0, Long p1, boolean p2) {
        return null;
    }
    public boolean existTaskCenterRuleEntity(kd.bos.orm.query.QFilter[] p0) {
        return false;
    }
    public <R>R findTaskByIdAndType(Long p0, String p1) {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObjectCollection findTaskCategorysByTaskIds(Long[] p0) {
        return new kd.bos.dataentity.entity.DynamicObjectCollection();
    }
    public <R>R findVariableInstancesByExecutionAndNames(Long p0, String p1) {
        return null;
    }
    public <R>R getAfterPreComputorRecordItem(Long p0, Long p1, kd.bos.dataentity.entity.DynamicObject p2, String p3, kd.bos.workflow.bpmn.model.DecisionOption p4, java.util.Map<String,Object> p5) {
        return null;
    }
    public <R>R getApprovalRecordItemsByParentTaskId(Long p0) {
        return null;
    }
    public <R>R getAuditPointInstancesByTaskId(Object p0) {
        return null;
    }
    public <R>R getAutoCoordinateRecordCmd(Long p0) {
        return null;
    }
    public <R>R getBPMNTaskInfoByProcessInstanceIdAndActId(Long p0, Long p1, String p2) {
        return null;
    }
    public <R>R getBillForTaskCenter(Long p0, String p1) {
        return null;
    }
    public <R>R getCommentsByActivityIds(Long p0, java.util.List<String> p1) {
        return null;
    }
    public <R>R getCoordinatorRecordByTaskIdsCmd(java.util.List<Long> p0) {
        return null;
    }
    public <R>R getCoordinatorRecordCmd(Long p0) {
        return null;
    }
    public <R>R getDelegateTaskData(int p0, int p1, String p2, java.util.List<Object> p3, String p4, boolean p5) {
        return null;
    }
    public <R>R getDelegateTaskDataCount(String p0, java.util.List<Object> p1, boolean p2) {
        return null;
    }
    public <R>R getDelegateTransferRecordsData(Long p0, Long p1, boolean p2) {
        return null;
    }
    public <R>R getFeedbackInfosByProcessInstanceId(String p0) {
        return null;
    }
    public <R>R getHiParticipantByParentTaskId(long p0) {
        return null;
    }
    public <R>R getHiParticipantByTaskId(Long p0) {
        return null;
    }
    public <R>R getMCNavigationData(long p0) {
        return null;
    }
    public <R>R getMobAfterPreComputorRecordItem(Long p0, Long p1, kd.bos.dataentity.entity.DynamicObject p2, String p3, kd.bos.workflow.bpmn.model.DecisionOption p4, java.util.Map<String,Object> p5) {
        return null;
    }
    public <R>R getMobNextPreComputorRecordItem(Long p0, Long p1, kd.bos.dataentity.entity.DynamicObject p2, String p3, java.util.Map<String,Object> p4) {
        return null;
    }
    public java.util.Map<Long,kd.bos.dataentity.entity.ILocaleString> getNameFormatByTaskIdAndUserId(Long p0, java.util.List<Long> p1) {
        return null;
    }
    public <R>R getNextPreComputorRecordItem(Long p0, Long p1, kd.bos.dataentity.entity.DynamicObject p2, String p3, java.util.Map<String,Object> p4) {
        return null;
    }
    public java.util.List<java.util.Map<String, Object>> getNextUserTaskNode(kd.bos.workflow.bpmn.model.AuditTask p0, String p1, Long p2, java.util.Map<String,Object> p3) {
        return new java.util.ArrayList<>();
    }
    public java.util.List<java.util.Map<String,Object>> getNextUserTaskNode(kd.bos.workflow.bpmn.model.AuditTask p0, kd.bos.workflow.engine.task.TaskInfo p1, java.util.Map<String,Object> p2) {
        return null;
    }
    public <R>R getNoFolderTaskCenterRulesByUserId(Long p0) {
        return null;
    }
    public <R>R getNodeParticipant(String p0, String p1, String p2, Long p3, Long p4, Long p5, kd.bos.dataentity.entity.DynamicObject p6) {
        return null;
    }
    public <R>R getOperationLogsByTaskIdOrProcessInstanceId(long p0, long p1, String p2) {
        return null;
    }
    public <R>R getParameterForYzjChatCmd(Long p0) {
        return null;
    }
    public <R>R getParentProcessInstanceInfo(String p0, String p1, String p2, Object p3, boolean p4) {
        return null;
    }
    public kd.bos.workflow.bpmn.model.SensitiveFieldInfo getSensitiveFieldInfo(String p0, kd.bos.dataentity.entity.DynamicObject p1, String p2, String p3, Long p4) {
        return null;
    }
    public <R>R getSignParticipantAndApproverCount(Long p0) {
        return null;
    }
    public <R>R getSubjectValue(String p0, String p1, Boolean p2) {
        return null;
    }
    public <R>R getTCTaskInfoById(Long p0, String p1) {
        return null;
    }
    public <R>R getTaskCenterCustomCount(long p0, String p1, String p2, java.util.List<Object> p3) {
        return null;
    }
    public <R>R getTaskCenterCustomData(int p0, int p1, long p2, String p3, String p4, java.util.List<Object> p5, String p6) {
        return null;
    }
    public <R>R getTaskCenterData(int p0, int p1, String p2, Object p3, String p4, String p5, String p6, java.util.List<Object> p7, String p8) {
        return null;
    }
    public <R>R getTaskCenterDataCount(String p0, String p1, String p2, String p3, java.util.List<Object> p4) {
        return null;
    }
    public <R>R getTaskCenterDataCount(kd.bos.workflow.engine.impl.cmd.task.dataquery.params.ProcessDataEntityQueryParams p0, String p1) {
        return null;
    }
    public <R>R getTaskCenterDatas(kd.bos.workflow.engine.impl.cmd.task.dataquery.params.ProcessDataEntityQueryParams p0, String p1) {
        return null;
    }
    public <R>R getTaskCenterDelegateCount(String p0, String p1, String p2, java.util.List<Object> p3) {
        return null;
    }
    public <R>R getTaskCenterDelegateData(int p0, int p1, String p2, String p3, String p4, java.util.List<Object> p5, String p6) {
        return null;
    }
    public <R>R getTaskCenterOperations() {
        return null;
    }
    public <R>R getTaskCenterTransferCount(String p0, String p1, String p2, java.util.List<Object> p3) {
        return null;
    }
    public <R>R getTaskCenterTransferData(int p0, int p1, String p2, String p3, String p4, java.util.List<Object> p5, String p6) {
        return null;
    }
    public <R>R getTaskCenterUnionDataCount(String p0, String p1, String p2, String p3, java.util.List<Object> p4) {
        return null;
    }
    public <R>R getTaskExecutionById(long p0) {
        return null;
    }
    public <R>R getTaskHandleLogEntitiesByTaskIdAndType(Long p0, String p1) {
        return null;
    }
    public <R>R getTasksByIdsBatchCmd(java.util.List<Long> p0, Object p1) {
        return null;
    }
    public <R>R getTasksByProcessInstanceId(Long p0) {
        return null;
    }
    public <R>R getUrlByType(Object p0, Object p1, String p2) {
        return null;
    }
    public java.util.Map<String,Object> getUserInfosByUserId(Long p0) {
        return null;
    }
    public <R>R getUserOpenIdsByIds(java.util.List<Long> p0) {
        return null;
    }
    public <R>R getUserTaskTransferLogs(Long p0, Long p1) {
        return null;
    }
    public <R>R getWebPageUrlByTaskId(Long p0, Object p1) {
        return null;
    }
    public boolean isAllTasksAllowCirculate(java.util.List<Long> p0) {
        return false;
    }
    public boolean isAllTasksAllowCirculate(java.util.List<Long> p0, java.util.List<kd.bos.workflow.engine.task.TaskInfo> p1) {
        return false;
    }
    public boolean isAllTasksAllowTransfer(java.util.List<Long> p0, java.util.List<kd.bos.workflow.engine.task.TaskInfo> p1) {
        return false;
    }
    public <R>R judgeForkTaskCanReject(Long p0, String p1) {
        return null;
    }
    public <R>R queryAllApprovalRecord(Long p0, String p1) {
        return null;
    }
    public <R>R queryApprovalRecord(Long p0, String p1) {
        return null;
    }
    public <R>R queryApprovalRecord(Object p0, String p1, Object p2, Object p3) {
        return null;
    }
    public <R>R saveFeedbackInfo(java.util.HashMap<String,Object> p0) {
        return null;
    }
    public <R>R setUpAgentTaskHandleContext(kd.bos.workflow.engine.impl.cmd.task.TashHandleParam p0) {
        return null;
    }
    public <R>R setUpTaskHandleContext(kd.bos.workflow.engine.impl.cmd.task.TashHandleParam p0) {
        return null;
    }
    public <R>R syncFolderRulesForTasks(Long p0, java.util.List<Long> p1) {
        return null;
    }
    public <R>R taskCirculation(Long p0, Object p1, Object p2, Long p3) {
        return null;
    }
    public <R>R taskCoordinateReply(Long p0, kd.bos.dataentity.entity.ILocaleString p1, java.util.List<kd.bos.workflow.engine.impl.persistence.entity.history.HistoricAttachmentEntity> p2, String p3) {
        return null;
    }
    public <R>R taskCoordinateWithdraw(Long p0) {
        return null;
    }
    public <R>R taskReminders(Long p0, kd.bos.dataentity.entity.ILocaleString p1, String p2) {
        return null;
    }
    public <R>R taskReminders(Long p0, kd.bos.dataentity.entity.ILocaleString p1, String p2, Long p3) {
        return null;
    }
    public <R>R tasksTransfer(java.util.List<Long> p0, Long p1, kd.bos.dataentity.entity.ILocaleString p2, Boolean p3, Long p4) {
        return null;
    }
    public <R>R updateBillAndComplete(Long p0, Object p1, java.util.Map<String,Object> p2) {
        return null;
    }
    public <R>R updateBillAndCompleteForBatch(String p0, kd.bos.dataentity.entity.ILocaleString p1, java.util.Map<String,Object> p2) {
        return null;
    }
    public <R>R withdrawTansferTask(Long p0, Long p1) {
        return null;
    }
    public <R>R withdrawTask(Long p0, Object p1) {
        return null;
    }
    public <R>R withdrawTransferCoordinateTask(Long p0, Long p1) {
        return null;
    }
    public <R>R taskTransfer(Object p0, Object p1, Object p2, Object p3, Object p4, Object p5) {
        return null;
    }
    public <R>R getIdentityLinkEntitiesByTaskIdUserIdType(Object p0, Object p1, Object p2) {
        return null;
    }
    public <R>R taskCoordinateRequest(Object p0, Object p1, Object p2, Object p3, Object p4, Object p5) {
        return null;
    }
    public <R>R getIdentityLinkEntitiesByTaskIdUserIdType(Object p0, Object p1, Object p2, Object p3) {
        return null;
    }
    public void taskCoordinateReply(Long p0, kd.bos.dataentity.entity.ILocaleString p1, String p2, java.util.Map<String,Object> p3, String p4) {
    }
    public <R>R queryApprovalRecord(String p0, String p1, boolean p2) {
        return null;
    }
    public <R>R queryApprovalRecord(Long p0, Long p1, java.util.Map<String, Object> p2) {
        return null;
    }
    public kd.bos.workflow.engine.task.Task getTask(Long p0) {
        return null;
    }
    public <R>R queryApprovalRecord(Long p0, String p1, String p2) {
        return null;
    }
    public void taskCoordinateReply(Long p0, kd.bos.dataentity.entity.ILocaleString p1, java.util.Map<String,Object> p2, String p3) {
    }
    public void taskCoordinateReply(Long p0, kd.bos.dataentity.entity.ILocaleString p1, String p2, java.util.Map<String,Object> p3) {
    }
}
