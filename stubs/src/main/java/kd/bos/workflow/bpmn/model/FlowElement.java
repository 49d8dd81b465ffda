// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class FlowElement extends kd.bos.workflow.bpmn.model.BaseElement {
    protected String type;
    protected String documentation;
    protected java.util.Map<String, Object> properties = new java.util.HashMap<>();

    public java.util.List<DecisionOption> getDecisionOptions() {
        return null;
    }
    public String getDocumentation() {
        return documentation;
    }
    @SuppressWarnings("unchecked")
    public <R>R getPropertyValue(String p0) {
        return (R) properties.get(p0);
    }
    /** The element's designer properties (the converter keeps a shape's properties here). */
    public java.util.Map<String, Object> getProperties() {
        return properties;
    }
    public String getType() {
        return type;
    }
    /** Whether the node was added by an add-sign (node property addSign). */
    protected boolean addSign;
    public boolean isAddSign() {
        return addSign;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setDocumentation(String documentation) {
        this.documentation = documentation;
    }
    public String getName() {
        return name;
    }
}
