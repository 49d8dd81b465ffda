// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.permission.cache.util;

public class PermCommonUtil {
    public static boolean isEnableNoPermBtnHide() {
        return false;
    }
}
