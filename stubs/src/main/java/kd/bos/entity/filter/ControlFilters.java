// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.filter;

public class ControlFilters {
    private final java.util.Map<String, ControlFilter> filters = new java.util.LinkedHashMap<>();
    public java.util.Map<String, ControlFilter> getFilters() {
        return filters;
    }
}
