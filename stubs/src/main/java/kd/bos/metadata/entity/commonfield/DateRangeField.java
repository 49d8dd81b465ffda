// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.commonfield;

public class DateRangeField extends kd.bos.metadata.entity.commonfield.Field<Object> {
    private String startDateFieldKey;
    private String endDateFieldKey;
    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }
    public void setStartDateFieldKey(String p0) {
        this.startDateFieldKey = p0;
    }
    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }
    public void setEndDateFieldKey(String p0) {
        this.endDateFieldKey = p0;
    }
}
