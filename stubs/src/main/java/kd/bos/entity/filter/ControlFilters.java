// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.filter;

import java.util.LinkedHashMap;
import java.util.Map;




/** The filter values of a list's filter container, by field name. */
public class ControlFilters {
    private final java.util.Map<String, ControlFilter> filters = new java.util.LinkedHashMap<>();

    public java.util.Map<String, ControlFilter> getFilters() {
        return filters;
    }
}
