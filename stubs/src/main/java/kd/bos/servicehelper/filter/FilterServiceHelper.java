// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.filter;

public class FilterServiceHelper {
    public static <R>R getQFilterByFilterScheme(kd.bos.entity.filter.FilterScheme p0, String p1, Object p2) {
        return null;
    }
}
