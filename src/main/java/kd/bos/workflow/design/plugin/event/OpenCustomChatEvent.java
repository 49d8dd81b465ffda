package kd.bos.workflow.design.plugin.event;

public class OpenCustomChatEvent {
    public OpenCustomChatEvent() {
    }
    public OpenCustomChatEvent(kd.bos.form.IFormView p0, String p1, String p2, Object p3, String[] p4, Object p5) {
    }
}
