// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

/**
 * The init event holds this same common-columns list, so additions show through both;
 * getFastFilterColumns and getFilterColumn give null.
 */
public class FilterContainerInitArgs {
    public java.util.List<kd.bos.filter.FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
    public <R>R getFastFilterColumns() {
        return null;
    }
    public kd.bos.filter.FilterColumn getFilterColumn(String p0) {
        return null;
    }
    public kd.bos.form.control.events.FilterContainerInitEvent getFilterContainerInitEvent() {
        return event;
    }
    public java.util.List<kd.bos.filter.FilterColumn> getSchemeFilterColumns() {
        return schemeFilterColumns;
    }
    private final java.util.List<kd.bos.filter.FilterColumn> commonFilterColumns = new java.util.ArrayList<>();
    private final java.util.List<kd.bos.filter.FilterColumn> schemeFilterColumns = new java.util.ArrayList<>();
    private final kd.bos.form.control.events.FilterContainerInitEvent event = new kd.bos.form.control.events.FilterContainerInitEvent(commonFilterColumns);
}
