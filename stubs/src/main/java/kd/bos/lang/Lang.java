// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US;
    public static Lang from(String p0) {
        for (Lang lang : values()) {
            if (lang.name().equalsIgnoreCase(p0)) {
                return lang;
            }
        }
        return null;
    }
    public static Lang get() {
        kd.bos.lang.Lang lang = kd.bos.context.RequestContext.get().getLang();
        return lang == null ? zh_CN : lang;
    }
    public String getLangTag() {
        return name().replace('_', '-');
    }
}
