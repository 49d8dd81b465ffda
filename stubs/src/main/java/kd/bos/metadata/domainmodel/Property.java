// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.domainmodel;

public class Property {
    private String propertyName;
    private Object name;
    private Object defaultValue;
    private String share;
    private java.util.Map<String, Object> hide;
    private java.util.List<Property> properties = new java.util.ArrayList<>();
    public java.util.Map<String, Object> getHide() {
        return hide;
    }
    public void setHide(java.util.Map<String, Object> hide) {
        this.hide = hide;
    }
    public Object getName() {
        return name;
    }
    public void setName(Object name) {
        this.name = name;
    }
    public String getPropertyName() {
        return propertyName;
    }
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }
    public Object getDefaultValue() {
        return defaultValue;
    }
    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
    public String getShare() {
        return share;
    }
    public void setShare(String share) {
        this.share = share;
    }
    public java.util.List<Property> getProperties() {
        return properties;
    }
}
