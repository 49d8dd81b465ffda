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
    /**
     * Hands the given wf_task rows of the store whose assignee (assigneeid) is the transferred user to the first
     * receiver (and its participant, userid, where the row names one); the result has a title (移交 and the counts, as the batch results show them) and the
     * details of the tasks that were not transferred (by bill number, else id).
     */
    @SuppressWarnings("unchecked")
    public <R>R batchWorkTransferTasks(java.util.List<Long> p0, java.util.List<Long> p1, Long p2, kd.bos.dataentity.entity.ILocaleString p3, Boolean p4) {
        int done = 0;
        StringBuilder details = new StringBuilder();
        for (Long taskId : p0) {
            kd.bos.dataentity.entity.DynamicObject task = kd.bos.stub.store.MemoryStore.findById("wf_task", taskId);
            if (task != null && p1 != null && !p1.isEmpty() && p2 != null && p2.longValue() == task.getLong("assigneeid")) {
                task.set("assigneeid", p1.get(0));
                if (task.get("userid") != null) {
                    task.set("userid", p1.get(0));
                }
                done++;
            } else {
                String billNo = task == null ? null : task.getString("billno");
                details.append(String.format(kd.bos.dataentity.resource.ResManager.loadKDString("任务[%s]不在移交人的待办中，未移交。",
                    "AdminTransferTaskCmd_notTransferred", "bos-wf-engine"), billNo == null || billNo.isEmpty() ? taskId : billNo)).append("\r\n");
            }
        }
        java.util.Map<String, String> result = new java.util.HashMap<>();
        result.put("title", transferTitle(done, p0.size()));
        result.put("details", details.toString());
        return (R) result;
    }
    /** Store entity holding the participant and addressing parse logs. */
    public static final String PARSE_LOG = "wf_parselog";
    public java.util.List<kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity> findAddressParseLog(Long p0) {
        return parseLogs(new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("parsetype", "=", "AddressParseLog"),
            new kd.bos.orm.query.QFilter("processinstanceid", "=", p0)}, 0, -1);
    }
    public java.util.List<kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity> findAddressParseLog(String p0, String p1) {
        return parseLogs(new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("parsetype", "=", "AddressParseLog"),
            new kd.bos.orm.query.QFilter("entitynumber", "=", p0),
            new kd.bos.orm.query.QFilter("billno", "=", p1).or(new kd.bos.orm.query.QFilter("businesskey", "=", p1))}, 0, -1);
    }
    /** The parse logs matching the filters, from start, at most limit (all when negative). */
    private static java.util.List<kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity> parseLogs(kd.bos.orm.query.QFilter[] filters, int start, int limit) {
        java.util.List<kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity> logs = new java.util.ArrayList<>();
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = kd.bos.stub.store.MemoryStore.find(PARSE_LOG, filters);
        for (int i = start; i < rows.size() && (limit < 0 || logs.size() < limit); i++) {
            kd.bos.dataentity.entity.DynamicObject row = rows.get(i);
            kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity log = new kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity();
            log.setId(row.getLong("id"));
            log.setName(row.getString("name"));
            log.setActivityId(row.getString("activityid"));
            log.setActivityName(row.getString("activityname"));
            log.setLogMsgDetail(row.getString("logmsgdetail"));
            log.setParseTime(row.getDate("parsetime"));
            log.setProcessInstanceId(row.getLong("processinstanceid"));
            log.setProcessDefinitionId(row.getLong("processdefinitionid"));
            log.setBusinessKey(row.getString("businesskey"));
            log.setSceneType(row.getString("scenetype"));
            log.setSubprocess(row.getBoolean("subprocess"));
            logs.add(log);
        }
        return logs;
    }
    /** The title of a transfer's result: 移交 and how many of the tasks were transferred. */
    static String transferTitle(int done, int total) {
        return kd.bos.dataentity.resource.ResManager.loadKDString("移交", "AdminTransferTaskCmd_26", "bos-wf-engine") + ": " + done + "/" + total;
    }
    /**
     * How often the bill entered a process: its running (wf_execution rows of instances, not their node executions, which
     * have a parentid) and finished (wf_hiprocinst) instances.
     */
    @SuppressWarnings("unchecked")
    public <R>R findBillEnterProcessTimes(String p0) {
        kd.bos.orm.query.QFilter[] bill = new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("businesskey", "=", p0)};
        return (R) Long.valueOf(kd.bos.stub.store.MemoryStore.find("wf_execution", bill).stream().filter(r -> !r.containsProperty("parentid") || r.get("parentid") == null).count()
            + kd.bos.stub.store.MemoryStore.find("wf_hiprocinst", bill).size());
    }
    public <R>R findBizApplierInfoByProcessInstanceId(Long p0) {
        return null;
    }
    /** The stored wf_execution rows with the given ids, as execution entities. */
    @SuppressWarnings("unchecked")
    public <R>R findExecutionListByIds(Object p0) {
        java.util.List<Object> out = new java.util.ArrayList<>();
        for (Object id : (java.util.Collection<?>) p0) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_execution", id);
            if (row != null) {
                out.add(RepositoryService.toEntity("wf_execution", row));
            }
        }
        return (R) out;
    }
    /** The executions of the instance: the wf_execution rows of the store with that processinstanceid. */
    @SuppressWarnings("unchecked")
    public <R>R getChildExecutionsByProcessInstanceId(Long p0) {
        java.util.List<Object> executions = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_execution",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("processinstanceid", "=", p0)})) {
            executions.add(RepositoryService.toEntity("wf_execution", row));
        }
        return (R) executions;
    }
    /** The exception flow: the wf_deadletterjob row of the store with the id. */
    @SuppressWarnings("unchecked")
    public <R>R getDeadLetterJob(Long p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("wf_deadletterjob", p0);
        return row == null ? null : (R) new kd.bos.workflow.engine.impl.persistence.entity.job.DeadLetterJobEntity(row);
    }
    /** The instance's dynamic resources: the wf_dynamicresource rows of the store with that processinstanceid. */
    @SuppressWarnings("unchecked")
    public <R>R getDynamicResourceByProcessInstanceId(Long p0) {
        java.util.List<Object> resources = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_dynamicresource",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("processinstanceid", "=", p0)})) {
            resources.add(new kd.bos.workflow.engine.impl.persistence.entity.runtime.DynamicResourceEntityImpl(row));
        }
        return (R) resources;
    }
    /** The task's identity links: the wf_participant rows of the store with that taskid (userid, type). */
    @SuppressWarnings("unchecked")
    public <R>R getIdentityLinksByTaskId(Long p0) {
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity> links = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_participant",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("taskid", "=", p0)})) {
            kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity link =
                new kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity();
            link.setUserId(row.getLong("userid"));
            link.setType(row.getString("type"));
            links.add(link);
        }
        return (R) links;
    }
    public <R>R getModelIdByProcDefId(Long p0) {
        return null;
    }
    public java.util.List<kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity> getParseLogListDataByEntityNumANdBillNo(int p0, int p1, kd.bos.orm.query.QFilter[] p2, String p3) {
        return parseLogs(p2, p0, p1);
    }
    public <R>R getParticipantByInstanceFirst(String p0, String p1, String p2, String p3, Long p4, Long p5, String p6) {
        return null;
    }
    /** The stored wf_participativeprocdef rows on which the filters hold, one page. */
    public <R>R getParticipativeProcDefListData(int p0, int p1, java.util.List<kd.bos.orm.query.QFilter> p2, String p3) {
        return (R) kd.bos.stub.store.MemoryStore.query("wf_participativeprocdef", "*", p2.toArray(new kd.bos.orm.query.QFilter[0]), p3, p0, p1);
    }
    public <R>R getParticipativeProcDefListDataCount(java.util.List<kd.bos.orm.query.QFilter> p0) {
        return (R) Integer.valueOf(kd.bos.stub.store.MemoryStore.find("wf_participativeprocdef", p0.toArray(new kd.bos.orm.query.QFilter[0])).size());
    }
    /** The process instance of the bill: the wf_execution (else wf_hiprocinst) row with the business key; null when none. */
    @SuppressWarnings("unchecked")
    public <R>R getProcInstIdByBusKey(String p0) {
        for (String entity : new String[] {"wf_execution", "wf_hiprocinst"}) {
            java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = kd.bos.stub.store.MemoryStore.find(entity,
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("businesskey", "=", p0)});
            if (!rows.isEmpty()) {
                Object id = rows.get(0).get("processinstanceid") != null ? rows.get(0).get("processinstanceid") : rows.get(0).getPkValue();
                return (R) Long.valueOf(String.valueOf(id));
            }
        }
        return null;
    }
    /** The process instance: its wf_execution row of the store as an execution, or null. */
    public <R>R getProcessInstance(Long p0) {
        return new RepositoryService().findEntityById((Object) p0, "wf_execution");
    }
    /** The instances of p0 that call sub-processes: the wf_execution rows of the store with superprocessinstanceid among them. */
    @SuppressWarnings("unchecked")
    public <R>R getProcessInstanceIdsWithSubProcTag(java.util.List<Long> p0) {
        java.util.List<Long> tagged = new java.util.ArrayList<>();
        for (Long id : p0) {
            if (!kd.bos.stub.store.MemoryStore.find("wf_execution", new kd.bos.orm.query.QFilter[] {
                    new kd.bos.orm.query.QFilter("superprocessinstanceid", "=", id)}).isEmpty()) {
                tagged.add(id);
            }
        }
        return (R) tagged;
    }
    /** The stored wf_task rows (tasks in transit) on which the SQL filter holds, one page. */
    public <R>R getTaskInTransitsListData(int p0, int p1, String p2, java.util.List<Object> p3, String p4) {
        kd.bos.dataentity.entity.DynamicObjectCollection page = new kd.bos.dataentity.entity.DynamicObjectCollection();
        page.addAll(kd.bos.stub.store.SqlWhere.find("wf_task", p2, p3, p4, p0, p1));
        return (R) page;
    }
    public <R>R getTaskInTransitsListDataCount(String p0, java.util.List<Object> p1) {
        return (R) Integer.valueOf(kd.bos.stub.store.SqlWhere.count("wf_task", p0, p1));
    }
    /** The stored wf_task rows on which the SQL filter holds, one page. */
    public <R>R getTaskMonitoringData(int p0, int p1, String p2, java.util.List<Object> p3, String p4, boolean p5) {
        kd.bos.dataentity.entity.DynamicObjectCollection page = new kd.bos.dataentity.entity.DynamicObjectCollection();
        page.addAll(kd.bos.stub.store.SqlWhere.find("wf_task", p2, p3, p4, p0, p1));
        return (R) page;
    }
    public <R>R getTaskMonitoringDataCount(String p0, java.util.List<Object> p1, boolean p2) {
        return (R) Integer.valueOf(kd.bos.stub.store.SqlWhere.count("wf_task", p0, p1));
    }
    /** Marks the work transfer's data ready: the wf_confcenter row of the key renovateWorkTransferRelatedData gets the value "true"; nothing to report. */
    public <R>R renovateWorkTransferRelatedData() {
        WfConfigurationUtil.putConfigCenterVal("renovateWorkTransferRelatedData", "true");
        return null;
    }
    /** Batch form (p2 instance ids, p3 user ids): one "dynParticipant" row of wf_dynamicresource per instance in the store. */
    public <R>R saveOrUpdateDynResource(Object p0, Object p1, java.util.List<Long> p2, String p3) {
        if (p1 instanceof kd.bos.workflow.engine.impl.persistence.entity.runtime.DynamicResourceEntity) {
            // One instance's resource: its row is stored (added or updated).
            kd.bos.stub.store.MemoryStore.save("wf_dynamicresource", ((kd.bos.workflow.engine.impl.persistence.entity.runtime.DynamicResourceEntity) p1).getDynamicObject());
        }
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
