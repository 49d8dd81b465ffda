// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class HistoryService {
    /**
     * The activities the process instance passed, from the store (wf_hiactinst: processinstanceid,
     * activityid, activityname, activitytype, assigneeid, endtime), oldest first.
     */
    @SuppressWarnings("unchecked")
    public <R>R getHistoricActivityByProcessInstanceId(Long p0) {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = kd.bos.stub.store.MemoryStore.query("wf_hiactinst", null,
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("processinstanceid", "=", p0)}, "endtime", 0, 0);
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity> list = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : rows) {
            kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity entity =
                new kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity();
            entity.setId(row.getLong("id"));
            entity.setActivityId(row.getString("activityid"));
            entity.setActivityName(row.getString("activityname"));
            entity.setActivityType(row.getString("activitytype"));
            entity.setAssigneeId(row.getLong("assigneeid"));
            list.add(entity);
        }
        return (R) list;
    }
    /** The activities of the process instance p0 at the node p1 (wf_hiactinst rows: id, activityid, businesskey, entitynumber). */
    @SuppressWarnings("unchecked")
    public <R>R getHistoricActivityByProcessInstanceIdAndActivityId(Long p0, String p1) {
        java.util.List<kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity> list = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.find("wf_hiactinst", new kd.bos.orm.query.QFilter[] {
            new kd.bos.orm.query.QFilter("processinstanceid", "=", p0), new kd.bos.orm.query.QFilter("activityid", "=", p1)})) {
            kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity entity =
                new kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity();
            entity.setId(row.getLong("id"));
            entity.setActivityId(row.getString("activityid"));
            entity.setBusinessKey(row.getString("businesskey"));
            entity.setEntityNumber(row.getString("entitynumber"));
            list.add(entity);
        }
        return (R) list;
    }
    public <R>R getHistoricActivityByProcessInstanceIdAndActivityInstId(Long p0, Long p1) {
        // This stub always gives null and reads no wf_hiactinst rows, unlike the platform's
        // history service, which looks up the activity of that process instance and activity
        // instance.
        return null;
    }
    /** The historic process instance: the wf_hiprocinst row of the store with the id (for a running instance its wf_execution row). */
    @SuppressWarnings("unchecked")
    public <R>R getHistoricProcessInstance(Long p0) {
        return (R) new RepositoryService().findEntityById((Object) p0, "wf_hiprocinst");
    }
    /** The stored wf_hiprocinst rows on which the SQL filter holds, one page. */
    public <R>R getHistoricalProcessesData(int p0, int p1, String p2, String p3, java.util.List<Object> p4, String p5, boolean p6) {
        kd.bos.dataentity.entity.DynamicObjectCollection page = new kd.bos.dataentity.entity.DynamicObjectCollection();
        page.addAll(kd.bos.stub.store.SqlWhere.find("wf_hiprocinst", p3, p4, p5, p0, p1));
        return (R) page;
    }
    public <R>R getHistoricalProcessesDataCount(String p0, String p1, java.util.List<Object> p2, boolean p3) {
        return (R) Integer.valueOf(kd.bos.stub.store.SqlWhere.count("wf_hiprocinst", p1, p2));
    }
    /** The process instance a bill passed as a node's bill: the processinstanceid of its wf_hiactinst row (businesskey, entitynumber when given); null when none. */
    @SuppressWarnings("unchecked")
    public <R>R getProcInstIdFromHistoricActivityByBusinessKey(String p0, String p1) {
        java.util.List<kd.bos.orm.query.QFilter> filters = new java.util.ArrayList<>();
        filters.add(new kd.bos.orm.query.QFilter("businesskey", "=", p1));
        if (p0 != null) {
            filters.add(new kd.bos.orm.query.QFilter("entitynumber", "=", p0));
        }
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = kd.bos.stub.store.MemoryStore.find("wf_hiactinst", filters.toArray(new kd.bos.orm.query.QFilter[0]));
        return rows.isEmpty() ? null : (R) Long.valueOf(rows.get(0).getLong("processinstanceid"));
    }
}
