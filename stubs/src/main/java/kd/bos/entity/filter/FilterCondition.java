// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.filter;

public class FilterCondition {
    public java.util.List<Object> getFilterRow() {
        return null;
    }
}
