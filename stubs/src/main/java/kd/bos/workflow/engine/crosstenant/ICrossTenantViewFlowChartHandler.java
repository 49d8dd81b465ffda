// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.crosstenant;

public interface ICrossTenantViewFlowChartHandler {
    void openCrossTenantSubViewFlowChart(kd.bos.form.IFormView p0, kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity p1);
    void openCrossTenantParentViewFlowChart(kd.bos.form.IFormView p0, kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity p1);
    Long getCrossTenantSuperProcInstIdForView(kd.bos.form.IFormView p0, kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity p1);
    <R> R getApprovalHistoryRecordsForViewFlowChart(Object p0, Object p1, Object p2, kd.bos.form.IFormView p3);
}
