// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.metadata;

@SuppressWarnings("unchecked")
public class IDataEntityProperty {
    public boolean contains(String p0) {
        return false;
    }
    public <R>R equalsIgnoreCase(String p0) {
        return null;
    }
    public String getAlias() {
        return alias;
    }
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return displayName;
    }
    public String getName() {
        return name;
    }
    /**
     * Always null in this stub, while the platform gives the type that owns the property.
     */
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getParent() {
        return null;
    }
    public Class<?> getPropertyType() {
        return null;
    }

    // Stand-in state: set by the host when it fires the event.
    private String name;
    /** The row's value under the property's name. */
    public <R>R getValue(kd.bos.dataentity.entity.DynamicObject p0) {
        return p0 == null || name == null || !p0.containsProperty(name) ? null : (R) p0.get(name);
    }
    private String alias;
    public void setAlias(String p0) {
        this.alias = p0;
    }
    private kd.bos.dataentity.entity.LocaleString displayName;
    public void setDisplayName(kd.bos.dataentity.entity.LocaleString p0) {
        this.displayName = p0;
    }
    public void setName(String p0) {
        this.name = p0;
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
