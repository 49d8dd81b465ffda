// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.cache;

public class ThreadCache {
    public static <R>R get(String p0, Object p1) {
        return null;
    }
}
