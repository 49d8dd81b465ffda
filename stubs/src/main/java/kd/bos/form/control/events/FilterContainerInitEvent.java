// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class FilterContainerInitEvent {
    public java.util.List<kd.bos.filter.FilterColumn> getCommonFilterColumns() {
        return null;
    }
}
