// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dlock;

public class DLock implements AutoCloseable {
    public static DLock create(String p0, String p1) {
        return new DLock();
    }
    public static kd.bos.dlock.DLockInfo getLockInfo(String p0) {
        return null;
    }
    public boolean tryLock(long p0) {
        return false;
    }
    public DLock fastMode() {
        return this;
    }
    public void close() {
    }
}
