// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

public interface ILocaleString extends java.util.Map<String,String>, java.io.Serializable {
    public static final String GLANG = "GLang";
    public String getDefaultItem() {
        return get(GLANG);
    }
    public String getItem(String p0) {
        return get(p0);
    }
    public String getLocaleValue() {
        String v = get(kd.bos.lang.Lang.get().toString());
        if (v == null) {
            v = get("zh_CN");
        }
        return v == null ? getDefaultItem() : v;
    }
    public String getLocaleValue_en() {
        return get("en_US");
    }
    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }
    public String getLocaleValue_zh_TW() {
        return get("zh_TW");
    }
    public void setItem(String p0, String p1) {
        put(p0, p1);
    }
    public void setLocaleValue(String p0) {
        put(kd.bos.lang.Lang.get().toString(), p0);
    }
    public void setLocaleValue_zh_CN(String p0) {
        put("zh_CN", p0);
    }
}
