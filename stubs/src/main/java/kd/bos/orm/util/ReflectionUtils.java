// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.orm.util;

public class ReflectionUtils {
    public static <R>R makeAccessible(Object p0) {
        return null;
    }
}
