// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

public class LocaleString extends kd.bos.dataentity.entity.ILocaleString {
    public LocaleString() {
    }
    public LocaleString(String p0) {
    }
    public static <R>R fromMap(Object p0) {
        return null;
    }
    public String getLocaleValue() {
        return null;
    }
    public <R>R putAll(Object p0) {
        return null;
    }
    public int size() {
        return 0;
    }
}
