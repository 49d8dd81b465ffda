// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class SequenceFlow extends kd.bos.workflow.bpmn.model.FlowElement {
    private String sourceRef;
    private String targetRef;
    private String style;
    private double labelX;
    private double labelY;
    private double offsetX;
    private double offsetY;
    private FlowElement sourceFlowElement;
    public SequenceFlow() {
    }
    public SequenceFlow(String p0, String p1) {
        this.sourceRef = p0;
        this.targetRef = p1;
    }
    public String getSourceRef() {
        return sourceRef;
    }
    public String getTargetRef() {
        return targetRef;
    }
    public boolean isDynamic() {
        return false;
    }
    public void setLabelX(double p0) {
        this.labelX = p0;
    }
    public void setLabelY(double p0) {
        this.labelY = p0;
    }
    public void setOffsetX(double p0) {
        this.offsetX = p0;
    }
    public void setOffsetY(double p0) {
        this.offsetY = p0;
    }
    public void setSourceRef(String p0) {
        this.sourceRef = p0;
    }
    public void setStyle(String p0) {
        this.style = p0;
    }
    public void setTargetRef(String p0) {
        this.targetRef = p0;
    }
    /** The element the flow starts from (set when the model links its flows); not written to JSON (it links back). */
    @com.fasterxml.jackson.annotation.JsonIgnore
    @com.alibaba.fastjson.annotation.JSONField(serialize = false)
    public FlowElement getSourceFlowElement() {
        return sourceFlowElement;
    }
    public void setSourceFlowElement(FlowElement p0) {
        this.sourceFlowElement = p0;
    }
    public String getStyle() {
        return style;
    }
    public double getLabelX() {
        return labelX;
    }
    public double getLabelY() {
        return labelY;
    }
    public double getOffsetX() {
        return offsetX;
    }
    public double getOffsetY() {
        return offsetY;
    }
}
