// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/** One field's filter values in a list's filter container. */
public class ControlFilter {
    private List<Object> value = new ArrayList<>();
    public List<Object> getValue() {
        return value;
    }
    public void setValue(List<Object> value) {
        this.value = value;
    }
}
