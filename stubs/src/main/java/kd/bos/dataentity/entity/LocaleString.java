// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

public class LocaleString extends kd.bos.dataentity.entity.ILocaleString {
    public LocaleString() {
    }
    public LocaleString(String p0) {
    }
    public <R>R entrySet() {
        return null;
    }
    public static <R>R fromMap(Object p0) {
        return null;
    }
    public <R>R get(String p0) {
        return null;
    }
    public <R>R getItem(String p0) {
        return null;
    }
    public String getLocaleValue() {
        return null;
    }
    public <R>R getLocaleValue_zh_CN() {
        return null;
    }
    public <R>R put(String p0, String p1) {
        return null;
    }
    public <R>R putAll(Object p0) {
        return null;
    }
    public <R>R setItem(String p0, String p1) {
        return null;
    }
    public <R>R setLocaleValue(String p0) {
        return null;
    }
    public int size() {
        return 0;
    }
}
