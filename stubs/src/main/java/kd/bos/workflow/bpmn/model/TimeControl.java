// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class TimeControl {
    public <R>R getControlType() {
        return null;
    }
    public <R>R getDuration() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public kd.bos.metadata.entity.operation.Operation getOperation() {
        return null;
    }
    public <R>R getTimeType() {
        return null;
    }
    public <R>R setControlType(String p0) {
        return null;
    }
    public <R>R setDuration(int p0) {
        return null;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setOperation(kd.bos.workflow.bpmn.model.ExpireOperation p0) {
        return null;
    }
    public <R>R setTimeType(String p0) {
        return null;
    }
}
