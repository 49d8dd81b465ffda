// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.metadata;

public class IDataEntityProperty implements Cloneable {
    public boolean contains(String p0) {
        return false;
    }
    public <R>R equalsIgnoreCase(String p0) {
        return null;
    }
    private String name;
    private String alias;
    public String getAlias() {
        return alias;
    }
    public void setAlias(String p0) {
        this.alias = p0;
    }
    private kd.bos.dataentity.entity.LocaleString displayName;
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return displayName;
    }
    public void setDisplayName(kd.bos.dataentity.entity.LocaleString p0) {
        this.displayName = p0;
    }
    public String getName() {
        return name;
    }
    public void setName(String p0) {
        this.name = p0;
    }
    public <R>R getParent() {
        return null;
    }
    public Class<?> getPropertyType() {
        return null;
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
