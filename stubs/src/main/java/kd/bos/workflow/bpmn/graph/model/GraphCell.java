// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.graph.model;

import java.util.ArrayList;
import java.util.List;



public class GraphCell {
    private String resourceId;
    private String name;
    private String number;
    private String label;
    private String style;
    private boolean edge;
    private GraphStencil stencil;
    private GraphBound bounds;
    private GraphItem target;
    private java.util.List<GraphCell> childShapes = new java.util.ArrayList<>();
    private List<GraphItem> outgoing = new ArrayList<>();
    private List<GraphPoint> dockers = new ArrayList<>();

    public GraphBound getBounds() {
        return bounds;
    }
    public java.util.List<GraphCell> getChildShapes() {
        return childShapes;
    }
    public String getLabel() {
        return label;
    }
    public String getName() {
        return name;
    }
    public String getNumber() {
        return number;
    }
    public List<GraphItem> getOutgoing() {
        return outgoing;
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
        return style;
    }
    public GraphItem getTarget() {
        return target;
    }
    public boolean isEdge() {
        return edge;
    }
    public void setBounds(kd.bos.workflow.bpmn.graph.model.GraphBound p0) {
        this.bounds = p0;
    }
    public void setDockers(java.util.List<kd.bos.workflow.bpmn.graph.model.GraphPoint> p0) {
        this.dockers = p0;
    }
    public void setStyle(String p0) {
        this.style = p0;
    }
    public List<GraphPoint> getDockers() {
        return dockers;
    }
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setNumber(String number) {
        this.number = number;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public void setEdge(boolean edge) {
        this.edge = edge;
    }
    public void setStencil(GraphStencil stencil) {
        this.stencil = stencil;
    }
    public void setTarget(GraphItem target) {
        this.target = target;
    }
    public void setChildShapes(List<GraphCell> childShapes) {
        this.childShapes = childShapes;
    }
    public void setOutgoing(List<GraphItem> outgoing) {
        this.outgoing = outgoing;
    }
    private java.util.Map<String, Object> properties = new java.util.LinkedHashMap<>();
    public void setProperties(java.util.Map<String, Object> properties) {
        this.properties = properties;
    }
    public void setModifyTimeStamp(long p0) {
    }
}
