// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class SelectNodesModel {
    public String getItemId() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R setDocumentation(String p0) {
        return null;
    }
    public <R>R setItemId(String p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
}
