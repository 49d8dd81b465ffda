// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.task.dataquery.params;

public class ProcessDataEntityQueryParams {
    public ProcessDataEntityQueryParams() {
    }
    public ProcessDataEntityQueryParams(Long p0, int p1, int p2, String p3, String p4) {
    }
    public ProcessDataEntityQueryParams(String p0, Long p1) {
    }
    public ProcessDataEntityQueryParams(String p0, long p1) {
    }
    public ProcessDataEntityQueryParams(long p0, int p1, int p2, String p3, String p4) {
    }
    public ProcessDataEntityQueryParams setEndType(String p0) {
        return this;
    }
    public ProcessDataEntityQueryParams setqFilters(java.util.List<kd.bos.orm.query.QFilter> p0) {
        return this;
    }
    public ProcessDataEntityQueryParams setBillType(String p0) {
        return this;
    }
}
