// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.util;

public class RevProxyUtil {
    public static <R>R getHttpParamCollectFlag(String p0) {
        return null;
    }
}
