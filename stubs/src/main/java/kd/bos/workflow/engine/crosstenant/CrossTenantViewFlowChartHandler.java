// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.crosstenant;

/**
 * Both lookups give null and both open methods do nothing, whatever view or record is passed.
 */
public class CrossTenantViewFlowChartHandler {
    public Long getCrossTenantSuperProcInstIdForView(kd.bos.form.IFormView view, kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity source) {
        return null;
    }
    public void openCrossTenantParentViewFlowChart(kd.bos.form.IFormView view, kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity source) {
    }
    public <R>R getApprovalHistoryRecordsForViewFlowChart(Long procInstId, String cellId, boolean historic, kd.bos.form.IFormView view) {
        return null;
    }
    public void openCrossTenantSubViewFlowChart(kd.bos.form.IFormView view, kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity source) {
    }
}
