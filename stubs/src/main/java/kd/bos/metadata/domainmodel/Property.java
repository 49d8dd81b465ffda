// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.domainmodel;

import java.util.Map;


public class Property {
    private java.util.Map<String, Object> hide;
    private Object name;
    private String propertyName;
    private String group;
    private Object defaultValue;
    private Map<String, Object> share;
    public java.util.Map<String, Object> getHide() {
        return hide;
    }
    public Object getName() {
        return name;
    }
    public String getPropertyName() {
        return propertyName;
    }
    public void setHide(java.util.Map<String, Object> hide) {
        this.hide = hide;
    }
    public void setName(Object name) {
        this.name = name;
    }
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }
    public String getGroup() {
        return group;
    }
    public void setGroup(String group) {
        this.group = group;
    }
    public Object getDefaultValue() {
        return defaultValue;
    }
    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
    /** The share setting as stored; callers read it as a map or as its text. */
    @SuppressWarnings("unchecked")
    public <R> R getShare() {
        return (R) share;
    }
    public void setShare(Map<String, Object> share) {
        this.share = share;
    }
    private java.util.List<Property> properties = new java.util.ArrayList<>();
    public java.util.List<Property> getProperties() {
        return properties;
    }
}
