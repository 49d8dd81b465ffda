// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.filter;

public class FilterCondition {
    /** The condition's filter rows, one a line of the filter grid (none until set; read back from its JSON). */
    private java.util.List<Object> filterRow = new java.util.ArrayList<>();

    public java.util.List<Object> getFilterRow() {
        return filterRow;
    }
    public void setFilterRow(java.util.List<Object> p0) {
        this.filterRow = p0 == null ? new java.util.ArrayList<>() : p0;
    }
}
