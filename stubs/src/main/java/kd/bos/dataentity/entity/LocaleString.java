// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

public class LocaleString extends java.util.HashMap<String, String> implements kd.bos.dataentity.entity.ILocaleString {
    private static final long serialVersionUID = 1L;
    public LocaleString() {
    }
    public LocaleString(String p0) {
        setLocaleValue(p0);
    }
    @SuppressWarnings("unchecked")
    public static LocaleString fromMap(java.util.Map<String, ?> p0) {
        LocaleString s = new LocaleString();
        if (p0 != null) {
            for (java.util.Map.Entry<String, ?> e : p0.entrySet()) {
                s.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return s;
    }
    private static String current() {
        return kd.bos.lang.Lang.get() == null ? "zh_CN" : kd.bos.lang.Lang.get().name();
    }
    public String getDefaultItem() {
        return get("zh_CN");
    }
    public String getItem(String p0) {
        return get(p0);
    }
    public String getLocaleValue() {
        String v = get(current());
        return v != null ? v : getDefaultItem();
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
        put(current(), p0);
    }
    public void setLocaleValue_zh_CN(String p0) {
        put("zh_CN", p0);
    }
}
