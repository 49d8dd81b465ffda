// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.graph.model;

public class GraphCell {
    private String resourceId;
    private GraphStencil stencil;
    private java.util.Map<String, Object> properties = new java.util.HashMap<>();
    private java.util.List<GraphCell> childShapes = new java.util.ArrayList<>();
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
    public void setStencil(GraphStencil stencil) {
        this.stencil = stencil;
    }
    public void setProperties(java.util.Map<String, Object> properties) {
        this.properties = properties;
    }
    public <R>R getBounds() {
        return null;
    }
    public java.util.List<GraphCell> getChildShapes() {
        return childShapes;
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
    public java.util.Map<String, Object> getProperties() {
        return properties;
    }
    public String getResourceId() {
        return resourceId;
    }
    public GraphStencil getStencil() {
        return stencil;
    }
    public String getStyle() {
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
    public void setModifyTimeStamp(long p0) {
    }
}
