// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.filter;

import java.util.LinkedHashMap;
import java.util.Map;

/** The filters of a list's controls, by field name. */
public class ControlFilters {
    private final Map<String, ControlFilter> filters = new LinkedHashMap<>();

    public Map<String, ControlFilter> getFilters() {
        return filters;
    }
}
