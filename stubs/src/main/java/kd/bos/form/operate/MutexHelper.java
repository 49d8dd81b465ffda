// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.operate;

/** Network mutual exclusion: the first page to ask for an object's lock holds it; another page is refused with a reason. */
public class MutexHelper {
    private static final java.util.Map<String, String> LOCKS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * This stub locks only inside one process's map keyed by entity and object id, and ignores the
     * operation key p3 and the flag p4 (release likewise ignores p1), unlike the platform's
     * network mutex, which is shared between servers.
     */
    public static <R>R require(kd.bos.form.IFormView p0, String p1, Object p2, String p3, boolean p4, StringBuilder p5) {
        String holder = LOCKS.putIfAbsent(p1 + "|" + p2, p0.getPageId());
        boolean allowed = holder == null || holder.equals(p0.getPageId());
        if (!allowed) {
            p5.append("数据正在被其他用户编辑，请稍后再试。");
        }
        @SuppressWarnings("unchecked")
        R result = (R) Boolean.valueOf(allowed);
        return result;
    }

    /** Gives the object's lock back (entity p0, operation p1, object id p2). */
    public static void release(String p0, String p1, String p2) {
        LOCKS.remove(p0 + "|" + p2);
    }
}
