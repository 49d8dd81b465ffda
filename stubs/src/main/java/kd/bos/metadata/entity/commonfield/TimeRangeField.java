// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.commonfield;

public class TimeRangeField extends kd.bos.metadata.entity.commonfield.Field<Object> {
    private String startTimeFieldKey;
    private String endTimeFieldKey;
    public String getStartTimeFieldKey() {
        return startTimeFieldKey;
    }
    public void setStartTimeFieldKey(String p0) {
        this.startTimeFieldKey = p0;
    }
    public String getEndTimeFieldKey() {
        return endTimeFieldKey;
    }
    public void setEndTimeFieldKey(String p0) {
        this.endTimeFieldKey = p0;
    }
}
