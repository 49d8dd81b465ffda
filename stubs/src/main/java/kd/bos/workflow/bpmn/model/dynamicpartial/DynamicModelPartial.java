// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model.dynamicpartial;

public class DynamicModelPartial {
    public <R>R getFlowElement() {
        return null;
    }
    public <R>R getPartial() {
        return null;
    }
}
