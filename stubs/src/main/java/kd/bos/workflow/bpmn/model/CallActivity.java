// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class CallActivity extends kd.bos.workflow.bpmn.model.FlowNode {
    public String getEntityNumber() {
        return null;
    }
    public <R>R getFloatLayerBillSummary() {
        return null;
    }
}
