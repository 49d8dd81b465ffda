package kd.bos.workflow.design.plugin.event;

public class AfterCheckDigramEvent {
    public AfterCheckDigramEvent() {
    }
    public AfterCheckDigramEvent(kd.bos.form.IFormView p0, String p1, String p2, Object p3, kd.bos.workflow.design.graph.model.GraphModel p4, java.util.List<kd.bos.workflow.validation.ValidationError> p5, String p6) {
    }
}
