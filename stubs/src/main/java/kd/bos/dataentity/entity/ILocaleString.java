// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

public class ILocaleString {
    public boolean containsKey(String p0) {
        return false;
    }
    public <R>R entrySet() {
        return null;
    }
    public <R>R get(String p0) {
        return null;
    }
    public <R>R getDefaultItem() {
        return null;
    }
    public <R>R getItem(String p0) {
        return null;
    }
    public String getLocaleValue() {
        return null;
    }
    public <R>R getLocaleValue_en() {
        return null;
    }
    public <R>R getLocaleValue_zh_CN() {
        return null;
    }
    public <R>R getLocaleValue_zh_TW() {
        return null;
    }
    public boolean isEmpty() {
        return false;
    }
    public <R>R keySet() {
        return null;
    }
    public <R>R put(String p0, String p1) {
        return null;
    }
    public <R>R setItem(String p0, String p1) {
        return null;
    }
    public <R>R setLocaleValue(String p0) {
        return null;
    }
    public <R>R setLocaleValue_zh_CN(String p0) {
        return null;
    }
    public int size() {
        return 0;
    }
    public <R>R values() {
        return null;
    }
}
