// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class RuntimeService {
    public <R>R batchTransferProcessDefinitions(String p0, String p1, String p2) {
        return null;
    }
    public <R>R batchTransferWorkflowExecutions(String p0, String p1, String p2) {
        return null;
    }
    public <R>R batchTransferWorkflowRoles(String p0, String p1, String p2, String p3) {
        return null;
    }
    public <R>R batchWorkTransferTasks(java.util.List<Long> p0, java.util.List<Long> p1, Long p2, kd.bos.dataentity.entity.ILocaleString p3, Boolean p4) {
        return null;
    }
    public java.util.List<kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity> findAddressParseLog(Long p0) {
        return new java.util.ArrayList<>();
    }
    public java.util.List<kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity> findAddressParseLog(String p0, String p1) {
        return new java.util.ArrayList<>();
    }
    public <R>R findBillEnterProcessTimes(String p0) {
        return null;
    }
    public <R>R findBizApplierInfoByProcessInstanceId(Long p0) {
        return null;
    }
    public <R>R findExecutionListByIds(Object p0) {
        return null;
    }
    public <R>R getChildExecutionsByProcessInstanceId(Long p0) {
        return null;
    }
    public <R>R getDeadLetterJob(Long p0) {
        return null;
    }
    public <R>R getDynamicResourceByProcessInstanceId(Long p0) {
        return null;
    }
    public <R>R getIdentityLinksByTaskId(Long p0) {
        return null;
    }
    public <R>R getModelIdByProcDefId(Long p0) {
        return null;
    }
    public <R>R getParseLogListDataByEntityNumANdBillNo(int p0, int p1, kd.bos.orm.query.QFilter[] p2, String p3) {
        return null;
    }
    public <R>R getParticipantByInstanceFirst(String p0, String p1, String p2, String p3, Long p4, Long p5, String p6) {
        return null;
    }
    public <R>R getParticipativeProcDefListData(int p0, int p1, java.util.List<kd.bos.orm.query.QFilter> p2, String p3) {
        return null;
    }
    public <R>R getParticipativeProcDefListDataCount(java.util.List<kd.bos.orm.query.QFilter> p0) {
        return null;
    }
    public <R>R getProcInstIdByBusKey(String p0) {
        return null;
    }
    public <R>R getProcessInstance(Long p0) {
        return null;
    }
    public <R>R getProcessInstanceIdsWithSubProcTag(java.util.List<Long> p0) {
        return null;
    }
    public <R>R getTaskInTransitsListData(int p0, int p1, String p2, java.util.List<Object> p3, String p4) {
        return null;
    }
    public <R>R getTaskInTransitsListDataCount(String p0, java.util.List<Object> p1) {
        return null;
    }
    public <R>R getTaskMonitoringData(int p0, int p1, String p2, java.util.List<Object> p3, String p4, boolean p5) {
        return null;
    }
    public <R>R getTaskMonitoringDataCount(String p0, java.util.List<Object> p1, boolean p2) {
        return null;
    }
    public <R>R renovateWorkTransferRelatedData() {
        return null;
    }
    /** Batch form (p2 instance ids, p3 user ids): one "dynParticipant" row of wf_dynamicresource per instance in the store. */
    public <R>R saveOrUpdateDynResource(Object p0, Object p1, java.util.List<Long> p2, String p3) {
        if (p2 != null) {
            for (Long procInstId : p2) {
                kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.newRow("wf_dynamicresource");
                row.set("processinstanceid", procInstId);
                row.set("type", "dynParticipant");
                row.set("participants", p3);
                kd.bos.stub.store.MemoryStore.save("wf_dynamicresource", row);
            }
        }
        return null;
    }
    public <R>R worksBatchTransfer(Long p0, String p1) {
        return null;
    }
}
