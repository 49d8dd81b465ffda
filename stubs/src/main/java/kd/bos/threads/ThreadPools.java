// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.threads;

public class ThreadPools {
    public static <R>R executeOnce(String p0, Object p1) {
        return null;
    }
    public static <R>R executeOnceIncludeRequestContext(String p0, Object p1) {
        return null;
    }
    public static <R>R newCachedThreadPool(String p0) {
        return null;
    }
}
