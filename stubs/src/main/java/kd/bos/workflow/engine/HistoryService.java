// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class HistoryService {
    public <R>R getHistoricActivityByProcessInstanceId(Long p0) {
        return null;
    }
    public <R>R getHistoricActivityByProcessInstanceIdAndActivityId(Long p0, String p1) {
        return null;
    }
    public <R>R getHistoricActivityByProcessInstanceIdAndActivityInstId(Long p0, Long p1) {
        return null;
    }
    public <R>R getHistoricProcessInstance(Long p0) {
        return null;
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
    public <R>R getProcInstIdFromHistoricActivityByBusinessKey(String p0, String p1) {
        return null;
    }
}
