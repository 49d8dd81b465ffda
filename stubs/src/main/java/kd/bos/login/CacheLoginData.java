// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.login;

public class CacheLoginData {
    private static final java.util.Map<String, java.util.Map<String, String>> CACHES = new java.util.concurrent.ConcurrentHashMap<>();
    @SuppressWarnings("unchecked")
    public static <R>R getCache(String p0) {
        java.util.Map<String, String> cached = p0 == null ? null : CACHES.get(p0);
        return cached == null ? null : (R) new java.util.HashMap<>(cached);
    }
    /** The cache type of an IM group: its tenant, user, member key, business key and owner flag. */
    @SuppressWarnings("unchecked")
    public static <R>R getType4ImsdkGroup(String p0, String p1, String p2, String p3, Boolean p4) {
        return (R) String.join("|", "imsdkgroup", p0, p1, p2, p3, String.valueOf(p4));
    }
    public static <R>R setAttributes(String p0, java.util.Map<String,String> p1) {
        CACHES.put(p0, new java.util.HashMap<>(p1));
        return null;
    }
    private static final java.util.Map<String, String> ATTRIBUTES = new java.util.concurrent.ConcurrentHashMap<>();
    public static String getAttribute(String p0, String p1) {
        return ATTRIBUTES.get(p0 + "|" + p1);
    }
    public static void setAttribute(String p0, String p1, String p2, int p3) throws java.io.IOException {
        ATTRIBUTES.put(p0 + "|" + p1, p2);
    }
}
