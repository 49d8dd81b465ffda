// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.list;

public class QueryResult {
    /**
     * Ignored, unlike setSummaryResults; the platform keeps the rows.
     */
    public <R>R setCollection(kd.bos.dataentity.entity.DynamicObjectCollection p0) {
        return null;
    }
    public <R>R setDataCount(int p0) {
        return null;
    }
    private java.util.List<kd.bos.entity.list.SummaryResult> summaryResults;
    public void setSummaryResults(java.util.List<kd.bos.entity.list.SummaryResult> p0) {
        this.summaryResults = p0;
    }
    public java.util.List<kd.bos.entity.list.SummaryResult> getSummaryResults() {
        return summaryResults;
    }
}
