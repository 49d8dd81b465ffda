// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WorkflowFormService {
    public static kd.bos.workflow.engine.WorkflowFormService create() {
        return null;
    }
    public void viewFlowchartWithProcInstId(String p0, kd.bos.form.OpenStyle p1, Long p2) {
    }
}
