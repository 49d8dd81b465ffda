package kd.bos.workflow.design.plugin.event;

public class AfterPublishDigramEvent {
    public AfterPublishDigramEvent() {
    }
    public AfterPublishDigramEvent(kd.bos.form.IFormView p0, String p1, String p2, Object p3, kd.bos.workflow.design.graph.model.GraphModel p4, Long p5, String p6, String p7) {
    }
}
