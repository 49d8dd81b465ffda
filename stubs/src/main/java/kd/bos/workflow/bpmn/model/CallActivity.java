// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class CallActivity extends kd.bos.workflow.bpmn.model.FlowNode {
    /** Node properties entityNumber and floatLayerBillSummary. */
    private String entityNumber;
    private String floatLayerBillSummary;
    public String getEntityNumber() {
        return entityNumber;
    }
    @SuppressWarnings("unchecked")
    public <R>R getFloatLayerBillSummary() {
        return (R) floatLayerBillSummary;
    }
}
