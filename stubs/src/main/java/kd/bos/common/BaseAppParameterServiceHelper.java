// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.common;

public class BaseAppParameterServiceHelper {
    /**
     * Always null in this stub, where the platform returns the cached parameter.
     */
    public static <R>R getParameterFromCache(String p0) {
        return null;
    }
}
