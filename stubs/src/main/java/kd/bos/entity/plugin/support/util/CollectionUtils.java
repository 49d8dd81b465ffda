// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.plugin.support.util;

public class CollectionUtils {
    public static boolean isEmpty(java.util.List<Object> p0) {
        return p0 == null || p0.isEmpty();
    }
}
