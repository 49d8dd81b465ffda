// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dlock;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** A lock by key within this process: free keys are taken at once, held keys are refused. */
public class DLock implements AutoCloseable {
    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

    private final String key;
    private boolean held;

    private DLock(String key) {
        this.key = key;
    }
    public static DLock create(String p0, String p1) {
        return new DLock(p0);
    }
    public static kd.bos.dlock.DLockInfo getLockInfo(String p0) {
        return null;
    }
    /**
     * The wait time p0 is ignored in this stub: a held key fails at once instead of being waited
     * for.
     */
    public boolean tryLock(long p0) {
        held = HELD.add(key);
        return held;
    }
    public DLock fastMode() {
        return this;
    }
    public void close() {
        if (held) {
            HELD.remove(key);
            held = false;
        }
    }
}
