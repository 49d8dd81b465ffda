// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.threads;

public class ThreadPools {
    public static <R>R executeOnce(String p0, Object p1) {
        return null;
    }
    public static <R>R newCachedThreadPool(String p0) {
        return null;
    }
    public static void executeOnce(String p0, Runnable p1) {
        Thread t = new Thread(p1, p0);
        t.setDaemon(true);
        t.start();
    }
    public static void executeOnceIncludeRequestContext(String p0, Runnable p1) {
        // Runs on the caller's thread and returns only when the task is done, unlike the platform,
        // which hands the task to a pool thread.
        p1.run();
    }
}
