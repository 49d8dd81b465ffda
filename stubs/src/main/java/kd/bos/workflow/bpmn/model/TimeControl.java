// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class TimeControl {
    private String controlType;
    private int duration;
    private String id;
    private ExpireOperation operation;
    private String timeType;
    public String getControlType() {
        return controlType;
    }
    public void setControlType(String p0) {
        this.controlType = p0;
    }
    public int getDuration() {
        return duration;
    }
    public void setDuration(int p0) {
        this.duration = p0;
    }
    public String getId() {
        return id;
    }
    public void setId(String p0) {
        this.id = p0;
    }
    public ExpireOperation getOperation() {
        return operation;
    }
    public void setOperation(ExpireOperation p0) {
        this.operation = p0;
    }
    public String getTimeType() {
        return timeType;
    }
    public void setTimeType(String p0) {
        this.timeType = p0;
    }
}
