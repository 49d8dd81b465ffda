// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.graph.model;

public class GraphStencil {
    private String id;

    public void setId(String p0) {
        this.id = p0;
    }
    public String getId() {
        return id;
    }
    public GraphStencil() {
    }
    public GraphStencil(String id) {
        this.id = id;
    }
}
