// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.management.batchsetting;

public class MutexResult {
    private final boolean success;
    private final String userName;

    public MutexResult() {
        this(false, null);
    }
    public MutexResult(boolean success, String userName) {
        this.success = success;
        this.userName = userName;
    }
    @SuppressWarnings("unchecked")
    public <R>R getUserName() {
        return (R) userName;
    }
    public boolean isSuccess() {
        return success;
    }
}
