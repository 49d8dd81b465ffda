// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.util;

public class StringUtils {
    public static String getEmpty() {
        return "";
    }
    public static boolean isEmpty(String p0) {
        return p0 == null || p0.isEmpty();
    }
    public static boolean isNotEmpty(String p0) {
        return !isEmpty(p0);
    }
    /** True for a non-empty string of digits. */
    public static boolean isNumberString(String p0) {
        return p0 != null && !p0.isEmpty() && p0.chars().allMatch(Character::isDigit);
    }
}
