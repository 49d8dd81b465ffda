// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.cache;

public class ThreadCache {
    @SuppressWarnings("unchecked")
    public static <R>R get(String p0, java.util.function.Supplier<?> p1) {
        return (R) p1.get();
    }
}
