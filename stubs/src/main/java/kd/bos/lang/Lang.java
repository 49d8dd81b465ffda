// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.lang;

public enum Lang {
    en_US,
    zh_CN,
    zh_TW;

    private static Lang current = zh_CN;

    public static Lang from(String p0) {
        for (Lang lang : values()) {
            if (lang.name().equalsIgnoreCase(p0)) {
                return lang;
            }
        }
        return null;
    }
    public static Lang get() {
        return current;
    }
    public String getLangTag() {
        return name().replace('_', '-');
    }
}
