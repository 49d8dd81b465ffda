// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WorkflowFormService {
    public static <R>R create() {
        return null;
    }
}
