// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.lang;

public enum Lang {
    en_US, zh_CN, zh_TW;
    public static Lang from(String p0) {
        if (p0 == null) {
            return null;
        }
        for (Lang l : values()) {
            if (l.name().equalsIgnoreCase(p0)) {
                return l;
            }
        }
        return null;
    }
    public static Lang get() {
        return kd.bos.context.RequestContext.get().getLang();
    }
}
