// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class CollectionUtil {
    /** Null, an empty collection or an empty map. */
    public static boolean isEmpty(Object p0) {
        if (p0 instanceof java.util.Collection) {
            return ((java.util.Collection<?>) p0).isEmpty();
        }
        if (p0 instanceof java.util.Map) {
            return ((java.util.Map<?, ?>) p0).isEmpty();
        }
        return p0 == null;
    }
    public static boolean isNotEmpty(Object p0) {
        return !isEmpty(p0);
    }
}
