// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class SelectNodesModel {
    private String itemId;
    private String name;
    private String documentation;

    public String getItemId() {
        return itemId;
    }
    @SuppressWarnings("unchecked")
    public <R>R getName() {
        return (R) name;
    }
    public <R>R setDocumentation(String p0) {
        this.documentation = p0;
        return null;
    }
    public <R>R setItemId(String p0) {
        this.itemId = p0;
        return null;
    }
    public <R>R setName(String p0) {
        this.name = p0;
        return null;
    }
    public String getDocumentation() {
        return documentation;
    }
}
