// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.resource;

public class ResManager {
    public static kd.bos.dataentity.entity.LocaleString getLocaleString(String p0, String p1, String p2) {
        return new kd.bos.dataentity.entity.LocaleString(p0);
    }
    /**
     * Returns the text as given; the platform looks up its translation by the resource id.
     */
    public static String loadKDString(String p0, String p1, String p2) {
        return p0;
    }
    public static String loadKDString(String p0, String p1, String p2, Object p3) {
        if (p3 instanceof Object[] && ((Object[]) p3).length > 0) {
            return String.format(p0, (Object[]) p3);
        }
        return p0;
    }
    public static String loadResFormat(String p0, String p1, String p2, Object[] p3) {
        return p3 == null || p3.length == 0 ? p0 : String.format(p0, p3);
    }
    public static String loadKDString(String p0, String p1, String p2, Object... p3) {
        return p3 == null || p3.length == 0 ? p0 : java.text.MessageFormat.format(p0, p3);
    }
}
