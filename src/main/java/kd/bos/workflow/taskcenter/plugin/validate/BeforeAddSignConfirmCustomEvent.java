package kd.bos.workflow.taskcenter.plugin.validate;

public class BeforeAddSignConfirmCustomEvent {
    public BeforeAddSignConfirmCustomEvent() {
    }
    public BeforeAddSignConfirmCustomEvent(kd.bos.form.IFormView p0, String p1, String p2, Object p3, Long p4, kd.bos.workflow.engine.dynprocess.AddSignInfo p5) {
    }
    public <R>R getExtProps() {
        return null;
    }
}
