// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.cache;

public class CacheFactory {
    public static <R>R getCommonCacheFactory() {
        return null;
    }
}
