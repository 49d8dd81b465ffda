// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.utils;

public class ObjectUtils {
    /** Null, an empty text, collection, map or array. */
    public static boolean isEmpty(Object p0) {
        if (p0 == null) {
            return true;
        }
        if (p0 instanceof CharSequence) {
            return ((CharSequence) p0).length() == 0;
        }
        if (p0 instanceof java.util.Collection) {
            return ((java.util.Collection<?>) p0).isEmpty();
        }
        if (p0 instanceof java.util.Map) {
            return ((java.util.Map<?, ?>) p0).isEmpty();
        }
        return p0.getClass().isArray() && java.lang.reflect.Array.getLength(p0) == 0;
    }
}
