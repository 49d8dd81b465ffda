// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.task.plugin.frontend;

public class ClientCommandUtils {
    public static <R>R getTargetTaskIdsbyClient(kd.bos.form.IFormView p0, String p1, String p2) {
        return null;
    }
    public static <R>R initClientListener(kd.bos.form.IFormView p0) {
        return null;
    }
}
