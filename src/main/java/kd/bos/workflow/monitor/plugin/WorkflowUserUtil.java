package kd.bos.workflow.monitor.plugin;

public class WorkflowUserUtil {
    public static <R>R showUsersAddCustomParam(kd.bos.form.IFormView p0, String[] p1) {
        return null;
    }
}
