// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.api;

public class NodeTemplate {
    private String number;
    private String name;
    private String stencilType;

    public NodeTemplate() {
    }
    public NodeTemplate(String number, String name, String stencilType) {
        this.number = number;
        this.name = name;
        this.stencilType = stencilType;
    }
    public String getNumber() {
        return number;
    }
    public String getName() {
        return name;
    }
    public String getStencilType() {
        return stencilType;
    }
}
