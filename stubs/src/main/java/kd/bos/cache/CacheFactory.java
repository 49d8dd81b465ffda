// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.cache;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private final kd.bos.cache.TempFileCache tempFileCache = new kd.bos.cache.TempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }
    public kd.bos.cache.TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}
