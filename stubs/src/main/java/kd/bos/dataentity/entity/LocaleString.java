// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

public class LocaleString extends java.util.HashMap<String, String> implements kd.bos.dataentity.entity.ILocaleString {
    public LocaleString() {
    }
    public LocaleString(String p0) {
        setLocaleValue(p0);
    }
    @SuppressWarnings("unchecked")
    public static LocaleString fromMap(Object p0) {
        LocaleString ls = new LocaleString();
        if (p0 instanceof java.util.Map) {
            for (java.util.Map.Entry<Object, Object> e : ((java.util.Map<Object, Object>) p0).entrySet()) {
                ls.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return ls;
    }
    private static final String DEFAULT_LANG = "zh_CN";
    public LocaleString(String p0, String p1) {
        put(p0, p1);
    }
    private static String currentLang() {
        kd.bos.lang.Lang lang = kd.bos.context.RequestContext.get().getLang();
        return lang == null ? DEFAULT_LANG : lang.toString();
    }
    public String getLocaleValue() {
        String value = get(currentLang());
        return value != null ? value : get(DEFAULT_LANG);
    }
    public void setLocaleValue(String p0) {
        put(currentLang(), p0);
    }
    public String getDefaultItem() {
        return get(DEFAULT_LANG);
    }
    public String getItem(String p0) {
        return get(p0);
    }
    public void setItem(String p0, String p1) {
        put(p0, p1);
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
    public void setLocaleValue_zh_CN(String p0) {
        put("zh_CN", p0);
    }
    public void putAll(Object p0) {
        putAll(fromMap(p0));
    }
    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
    private static final long serialVersionUID = 1L;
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
}
