package kd.bos.workflow.design.plugin.event;

public class BeforeAddNodeToDigramEvent {
    public BeforeAddNodeToDigramEvent() {
    }
    public BeforeAddNodeToDigramEvent(kd.bos.form.IFormView p0, String p1, String p2, Object p3, java.util.Map<String,String> p4) {
    }
    public <R>R getName() {
        return null;
    }
}
