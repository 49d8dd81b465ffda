// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class BaseElement {
    public String getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
}
