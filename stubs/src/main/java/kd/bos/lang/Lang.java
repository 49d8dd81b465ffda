// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.lang;

public enum Lang {
    en_US,
    zh_CN,
    zh_TW;

    public static Lang from(String p0) {
        if (p0 != null) {
            for (Lang l : values()) {
                if (l.name().equalsIgnoreCase(p0.replace('-', '_'))) {
                    return l;
                }
            }
        }
        return zh_CN;
    }
    public static Lang get() {
        kd.bos.context.RequestContext rc = kd.bos.context.RequestContext.get();
        return rc == null ? zh_CN : rc.getLang();
    }
    public String getLangTag() {
        return name().replace('_', '-');
    }
}
