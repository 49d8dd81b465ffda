// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class TipsSupport extends kd.bos.form.control.Control {
    public java.util.Map<String, Object> createClientConfig() {
        return null;
    }
    public <R>R equalsIgnoreCase(Object p0) {
        return null;
    }
    public <R>R getCrossTenantSuperProcInstIdForView(Object p0, kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity p1) {
        return null;
    }
    public <R>R getCrossTenantSuperProcInstIdForView(kd.bos.form.IFormView p0, kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity p1) {
        return null;
    }
    /**
     * Always null here, so callers get no data entity.
     */
    public kd.bos.dataentity.entity.DynamicObject getDataEntity() {
        return null;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    public <R>R getParameterForYzjChatCmd(Long p0) {
        return null;
    }
    public <R>R getParentViewNoPlugin() {
        return null;
    }
    public <R>R getUserOpenId() {
        return null;
    }
    public kd.bos.form.IFormView getView(String p0) {
        return null;
    }
    public <R>R injectArchiveRouteInfo(Object p0) {
        return null;
    }
    public <R>R injectArchiveRouteInfo(kd.bos.form.IFormView p0) {
        return null;
    }
    protected boolean isNotOverride(Class<?> clazz, String methodName, kd.bos.entity.plugin.manager.IConditionEvent conditionEvent, Class<?>... parameterTypes) {
        return false;
    }
    public <R>R name() {
        return null;
    }
    public <R>R openCrossTenantParentViewFlowChart(Object p0, kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity p1) {
        return null;
    }
    public <R>R openCrossTenantParentViewFlowChart(kd.bos.form.IFormView p0, kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity p1) {
        return null;
    }
    public <R>R openCrossTenantSubViewFlowChart(Object p0, kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity p1) {
        return null;
    }
    public <R>R openCrossTenantSubViewFlowChart(kd.bos.form.IFormView p0, kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity p1) {
        return null;
    }
    public <R>R setLoadMultiLang(boolean p0) {
        return null;
    }
    public <R>R showErrorNotification(Object p0) {
        return null;
    }
    /**
     * Opens nothing in this stub; the parameter is ignored.
     */
    public <R>R showForm(kd.bos.form.FormShowParameter p0) {
        return null;
    }
    public <R>R showTipNotification(Object p0) {
        return null;
    }
    public <R>R showTipNotification(String p0, Integer p1) {
        return null;
    }
    /**
     * Returns null in this stub, unlike Control.getService, which asks the control's view for the
     * service.
     */
    public <T>T getService(Class<T> p0) {
        return null;
    }
}
