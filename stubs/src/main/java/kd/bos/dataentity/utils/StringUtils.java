// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
    public static boolean equalsIgnoreCase(String p0, String p1) {
        return org.apache.commons.lang3.StringUtils.equalsIgnoreCase(p0, p1);
    }
    public static boolean isBlank(Object p0) {
        return p0 == null || org.apache.commons.lang3.StringUtils.isBlank(p0.toString());
    }
    public static boolean isEmpty(String p0) {
        return p0 == null || p0.isEmpty();
    }
    public static boolean isNotBlank(Object p0) {
        return !isBlank(p0);
    }
    public static boolean isNotEmpty(String p0) {
        return !isEmpty(p0);
    }
    public static boolean isNumeric(Object p0) {
        return p0 != null && !p0.toString().isEmpty() && p0.toString().chars().allMatch(Character::isDigit);
    }
    public static String replace(String p0, String p1, String p2) {
        return p0 == null || p1 == null || p1.isEmpty() ? p0 : p0.replace(p1, p2 == null ? "" : p2);
    }
    public static String strip(String p0, String p1) {
        return org.apache.commons.lang3.StringUtils.strip(p0, p1);
    }
    public static boolean equals(String p0, String p1) {
        return org.apache.commons.lang3.StringUtils.equals(p0, p1);
    }
    public static String substringBeforeLast(String p0, String p1) {
        return org.apache.commons.lang3.StringUtils.substringBeforeLast(p0, p1);
    }
    public static String join(Object[] p0, String p1) {
        return org.apache.commons.lang3.StringUtils.join(p0, p1);
    }
    public static String join(Iterable<?> p0, String p1) {
        return org.apache.commons.lang3.StringUtils.join(p0, p1);
    }
    public static String getEmpty() {
        return "";
    }
}
