// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class Macro {
    public <R>R getDataType() {
        return null;
    }
    public <R>R getDescription() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
}
