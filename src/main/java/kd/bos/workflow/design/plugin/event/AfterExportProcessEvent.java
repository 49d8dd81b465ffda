package kd.bos.workflow.design.plugin.event;

public class AfterExportProcessEvent {
    public AfterExportProcessEvent() {
    }
    public AfterExportProcessEvent(kd.bos.form.IFormView p0, String p1, String p2, Object p3, java.util.List<String> p4) {
    }
}
