// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.relservice;

public class WorkflowUserRelQueryHelper {
    public static kd.bos.workflow.relservice.PositionQueryProvider getPositionQueryProvider() {
        return new kd.bos.workflow.relservice.PositionQueryProvider();
    }
}
