// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
    public static boolean isBlank(Object p0) {
        return p0 == null || org.apache.commons.lang3.StringUtils.isBlank(p0.toString());
    }
    public static boolean isNotBlank(Object p0) {
        return !isBlank(p0);
    }
    public static boolean isNumeric(Object p0) {
        return p0 != null && org.apache.commons.lang3.StringUtils.isNumeric(p0.toString());
    }
}
