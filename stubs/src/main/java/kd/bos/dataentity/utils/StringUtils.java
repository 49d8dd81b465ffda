// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean equalsIgnoreCase(String p0, String p1) {
        return p0 == null ? p1 == null : p0.equalsIgnoreCase(p1);
    }
    public static boolean equals(String p0, String p1) {
        return java.util.Objects.equals(p0, p1);
    }
    public static boolean isBlank(Object p0) {
        return false;
    }
    public static boolean isEmpty(String p0) {
        return false;
    }
    public static boolean isNotBlank(Object p0) {
        return false;
    }
    public static boolean isNotEmpty(String p0) {
        return false;
    }
    public static boolean isNumeric(Object p0) {
        return false;
    }
    public static <R>R replace(String p0, String p1, String p2) {
        return null;
    }
    public static <R>R strip(String p0, String p1) {
        return null;
    }
}
