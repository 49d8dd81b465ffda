// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

public class OrmLocaleValue {
    public java.util.Set<java.util.Map.Entry<String,String>> entrySet() {
        return null;
    }
    public <R>R get(String p0) {
        return null;
    }
    public <R>R getDefaultItem() {
        return null;
    }
    public String getLocaleValue() {
        return null;
    }
}
