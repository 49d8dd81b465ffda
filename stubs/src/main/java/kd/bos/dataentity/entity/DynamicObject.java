// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

public class DynamicObject {
    public DynamicObject() {
    }
    public DynamicObject(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType p0) {
    }
    public DynamicObject(kd.bos.entity.MainEntityType p0) {
    }
    public boolean containsProperty(String p0) {
        return false;
    }
    public Object get(Object p0) {
        return null;
    }
    public java.math.BigDecimal getBigDecimal(String p0) {
        return null;
    }
    public boolean getBoolean(String p0) {
        return false;
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDataEntityType() {
        return null;
    }
    public java.util.Date getDate(String p0) {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObject getDynamicObject(String p0) {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObjectCollection getDynamicObjectCollection(String p0) {
        return null;
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDynamicObjectType() {
        return null;
    }
    public int getInt(String p0) {
        return 0;
    }
    public kd.bos.dataentity.entity.LocaleString getLocaleString(String p0) {
        return null;
    }
    public long getLong(String p0) {
        return 0;
    }
    public Object getPkValue() {
        return null;
    }
    public String getString(String p0) {
        return null;
    }
    public <R>R set(String p0, Object p1) {
        return null;
    }
}
