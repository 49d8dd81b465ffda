package kd.bos.workflow.design.plugin.event;

public class AfterImportProcessEvent {
    public AfterImportProcessEvent() {
    }
    public AfterImportProcessEvent(kd.bos.form.IFormView p0, String p1, String p2, Object p3, java.util.List<String> p4) {
    }
}
