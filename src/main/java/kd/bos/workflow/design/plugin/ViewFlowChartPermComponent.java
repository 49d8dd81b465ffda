package kd.bos.workflow.design.plugin;

public class ViewFlowChartPermComponent {
    public ViewFlowChartPermComponent() {
    }
    public ViewFlowChartPermComponent(kd.bos.form.IFormView p0) {
    }
    public <R>R cellHasPerm(String p0, Long p1) {
        return null;
    }
    public <R>R initHasPermInstanceList(Long p0) {
        return null;
    }
    public <R>R processInstanceHasPerm(Long p0) {
        return null;
    }
    public <R>R setView(kd.bos.form.IFormView p0) {
        return null;
    }
}
