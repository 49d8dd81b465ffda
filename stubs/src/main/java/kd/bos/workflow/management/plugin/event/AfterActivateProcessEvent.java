// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.management.plugin.event;

public class AfterActivateProcessEvent extends kd.bos.form.events.CustomEventArgs {
    public AfterActivateProcessEvent() {
    }
    public AfterActivateProcessEvent(kd.bos.form.IFormView p0, String p1, String p2, Object p3, java.util.List<Long> p4) {
    }
}
