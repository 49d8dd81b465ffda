// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class BaseElement {
    protected String id;
    protected String name;
    protected String number;

    public String getName() {
        return name;
    }
    public String getNumber() {
        return number;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setNumber(String number) {
        this.number = number;
    }
}
