// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.utils;

public class ObjectUtils {
    public static boolean isEmpty(Object p0) {
        return false;
    }
}
