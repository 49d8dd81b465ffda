// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class ActivitiListener {
    public <R>R getEvent() {
        return null;
    }
    public <R>R setEvent(String p0) {
        return null;
    }
    public <R>R setId(Object p0) {
        return null;
    }
    public <R>R setImplementation(String p0) {
        return null;
    }
    public <R>R setImplementationType(String p0) {
        return null;
    }
    public <R>R setOperation(String p0) {
        return null;
    }
}
