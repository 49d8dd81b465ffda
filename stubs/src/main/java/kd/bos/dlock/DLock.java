// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dlock;

public class DLock {
    public static <R>R create(String p0, String p1) {
        return null;
    }
    public static <R>R getLockInfo(String p0) {
        return null;
    }
    public <R>R tryLock(long p0) {
        return null;
    }
}
