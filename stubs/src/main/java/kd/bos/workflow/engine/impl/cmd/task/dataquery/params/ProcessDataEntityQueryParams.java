// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.task.dataquery.params;

/** What a task center list asks for: the user, the page, the list type, filters and bill type. */
public class ProcessDataEntityQueryParams {
    private Long userId;
    private int start;
    private int limit = Integer.MAX_VALUE;
    private String type;
    private String orderBy;
    private String endType;
    private java.util.List<kd.bos.orm.query.QFilter> qFilters;
    private String billType;

    public ProcessDataEntityQueryParams() {
    }
    public ProcessDataEntityQueryParams(Long p0, int p1, int p2, String p3, String p4) {
        this.userId = p0;
        this.start = p1;
        this.limit = p2;
        this.type = p3;
        this.orderBy = p4;
    }
    public ProcessDataEntityQueryParams(String p0, Long p1) {
        this.type = p0;
        this.userId = p1;
    }
    public ProcessDataEntityQueryParams(String p0, long p1) {
        this(p0, Long.valueOf(p1));
    }
    public ProcessDataEntityQueryParams(long p0, int p1, int p2, String p3, String p4) {
        this(Long.valueOf(p0), p1, p2, p3, p4);
    }
    public ProcessDataEntityQueryParams setEndType(String p0) {
        this.endType = p0;
        return this;
    }
    public ProcessDataEntityQueryParams setqFilters(java.util.List<kd.bos.orm.query.QFilter> p0) {
        this.qFilters = p0;
        return this;
    }
    public ProcessDataEntityQueryParams setBillType(String p0) {
        this.billType = p0;
        return this;
    }
    public Long getUserId() {
        return userId;
    }
    public int getStart() {
        return start;
    }
    public int getLimit() {
        return limit;
    }
    public String getType() {
        return type;
    }
    public String getOrderBy() {
        return orderBy;
    }
    public String getEndType() {
        return endType;
    }
    public java.util.List<kd.bos.orm.query.QFilter> getqFilters() {
        return qFilters;
    }
    public String getBillType() {
        return billType;
    }
}
