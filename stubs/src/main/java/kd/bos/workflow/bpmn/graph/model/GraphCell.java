// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.graph.model;

public class GraphCell {
    public <R>R getBounds() {
        return null;
    }
    public <R>R getChildShapes() {
        return null;
    }
    public <R>R getLabel() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
    public <R>R getOutgoing() {
        return null;
    }
    private final java.util.Map<String, Object> properties = new java.util.LinkedHashMap<>();
    public java.util.Map<String, Object> getProperties() {
        return properties;
    }
    public <R>R getResourceId() {
        return null;
    }
    public <R>R getStencil() {
        return null;
    }
    public kd.bos.metadata.form.Style getStyle() {
        return null;
    }
    public <R>R getTarget() {
        return null;
    }
    public boolean isEdge() {
        return false;
    }
    public <R>R setBounds(kd.bos.workflow.bpmn.graph.model.GraphBound p0) {
        return null;
    }
    public <R>R setDockers(java.util.List<kd.bos.workflow.bpmn.graph.model.GraphPoint> p0) {
        return null;
    }
    public <R>R setStyle(String p0) {
        return null;
    }
}
