// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.relservice;

public class WorkflowUserRelQueryHelper {
    public static <R>R getPositionQueryProvider() {
        return null;
    }
}
