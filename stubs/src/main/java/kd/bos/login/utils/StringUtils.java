// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.login.utils;

public class StringUtils {
    /**
     * False in this stub for every input, null included.
     */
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
    public static <R>R randomNumber(int p0) {
        return null;
    }
    public static <R>R substringBeforeLast(String p0, String p1) {
        return null;
    }
}
