// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.history;

public class HistoricTrdDataSourceRecordEntity {
    public <R>R getSourceDetailsJson() {
        return null;
    }
    public <R>R getSourceType() {
        return null;
    }
}
