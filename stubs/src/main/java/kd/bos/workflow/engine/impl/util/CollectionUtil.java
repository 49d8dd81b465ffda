// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class CollectionUtil {
    public static boolean isEmpty(Object p0) {
        return false;
    }
    public static boolean isNotEmpty(Object p0) {
        return false;
    }
}
