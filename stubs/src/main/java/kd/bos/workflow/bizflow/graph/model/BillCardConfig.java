// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bizflow.graph.model;

public class BillCardConfig {
    public <R>R getAggregateFunction() {
        return null;
    }
    public String getField() {
        return null;
    }
    public <R>R getShowContent() {
        return null;
    }
}
