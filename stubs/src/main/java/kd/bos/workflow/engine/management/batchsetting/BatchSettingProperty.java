// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.management.batchsetting;

import java.util.List;

public class BatchSettingProperty {
    private String group;
    private String property;
    private List<String> stencilTypes;
    private Object value;

    public String getGroup() {
        return group;
    }
    public <R>R setGroup(String p0) {
        this.group = p0;
        return null;
    }
    public String getProperty() {
        return property;
    }
    public <R>R setProperty(String p0) {
        this.property = p0;
        return null;
    }
    public List<String> getStencilTypes() {
        return stencilTypes;
    }
    @SuppressWarnings("unchecked")
    public <R>R setStencilTypes(Object p0) {
        this.stencilTypes = (List<String>) p0;
        return null;
    }
    public Object getValue() {
        return value;
    }
    public <R>R setValue(Object p0) {
        this.value = p0;
        return null;
    }
}
