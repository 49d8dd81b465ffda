// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WorkflowFormService {
    public static WorkflowFormService create() {
        return new WorkflowFormService();
    }
    public void analyzeHandlestateFilter(kd.bos.orm.query.QFilter p0) {
    }
    /** The list filters as a SQL where fragment over the task fields, with its parameters. */
    public java.util.Map<String, java.util.List<Object>> buildToHandleFilter(String p0, String p1, java.util.List<kd.bos.orm.query.QFilter> p2, boolean p3, boolean p4) {
        return kd.bos.stub.store.SqlWhere.sql(p2);
    }
    public java.util.Map<String, java.util.List<Object>> buildHandledTaskFilter(String p0, java.util.List<kd.bos.orm.query.QFilter> p1, boolean p2) {
        return new java.util.HashMap<>();
    }
    public String buildOrderByToSql(String p0, String p1) {
        return p1;
    }
    public void viewFlowchartWithProcInstId(String p0, kd.bos.form.OpenStyle p1, Long p2) {
    }
}
