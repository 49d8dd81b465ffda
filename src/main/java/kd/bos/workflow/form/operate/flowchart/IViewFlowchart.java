package kd.bos.workflow.form.operate.flowchart;

public interface IViewFlowchart {
    default <R>R addressProcess(String p0, kd.bos.dataentity.entity.DynamicObject p1) {
        return null;
    }
    default <R>R findFirst() {
        return null;
    }
    default kd.bos.dataentity.entity.DynamicObject getDataEntity() {
        return null;
    }
    default <R>R getPrimaryKeyValue() {
        return null;
    }
    default <R>R getTime() {
        return null;
    }
    default <R>R injectArchiveRouteInfo(kd.bos.form.IFormView p0, String p1, kd.bos.workflow.engine.msg.ArchiveRouteIndexCondition p2) {
        return null;
    }
    default <R>R injectSeparateStorageKey(kd.bos.form.IFormView p0, String p1, Object p2) {
        return null;
    }
    default <R>R name() {
        return null;
    }
    default <R>R selectMultiRow(int p0) {
        return null;
    }
    default <R>R setArchiveRouteInfo(kd.bos.form.IFormView p0, kd.bos.form.FormShowParameter p1) {
        return null;
    }
    default <R>R setSeparateStorageKey(kd.bos.form.FormShowParameter p0) {
        return null;
    }
    default void showFlowchart(kd.bos.form.IFormView view) {
        
    }
    default void showFlowchart(kd.bos.form.IFormView view, kd.bos.form.OpenStyle style) {
        
    }
    default void showFlowchart(kd.bos.form.IFormView view, kd.bos.form.OpenStyle style, Long procDefId) {
        
    }
    default <R>R startsWith(String p0) {
        return null;
    }
    default void viewFlowchartWithProcInstId(kd.bos.form.IFormView view, kd.bos.form.OpenStyle style, Long procInstId) {
        
    }
}
