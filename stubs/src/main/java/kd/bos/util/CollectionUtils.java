// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.util;

public class CollectionUtils {
    public static boolean isEmpty(java.util.Collection<?> p0) {
        return p0 == null || p0.isEmpty();
    }
    /** A non-empty collection, map or array. */
    public static boolean isNotEmpty(Object p0) {
        if (p0 instanceof java.util.Collection) {
            return !((java.util.Collection<?>) p0).isEmpty();
        }
        if (p0 instanceof java.util.Map) {
            return !((java.util.Map<?, ?>) p0).isEmpty();
        }
        if (p0 instanceof Object[]) {
            return ((Object[]) p0).length > 0;
        }
        return false;
    }
}
