// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class FilterContainerInitEvent {
    public java.util.List<kd.bos.filter.FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
    private java.util.List<kd.bos.filter.FilterColumn> commonFilterColumns;
    public FilterContainerInitEvent() {
    }
    /** The event of a filter container whose common filter columns are the list given. */
    public FilterContainerInitEvent(java.util.List<kd.bos.filter.FilterColumn> commonFilterColumns) {
        this.commonFilterColumns = commonFilterColumns;
    }
}
