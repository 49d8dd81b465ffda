// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicProperty extends kd.bos.dataentity.metadata.ISimpleProperty {
    private boolean dbIgnore;
    public void setDbIgnore(boolean p0) {
        this.dbIgnore = p0;
    }
    public boolean isDbIgnore() {
        return dbIgnore;
    }
    /**
     * Always null in this stub, unlike the platform, which returns the row's value for the
     * property.
     */
    public <R>R getValue(kd.bos.dataentity.entity.DynamicObject p0) {
        return null;
    }
    public boolean isEnableNull() {
        return false;
    }
}
