// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.management.batchsetting;

public class MutexResult {
    public <R>R getUserName() {
        return null;
    }
    public boolean isSuccess() {
        return false;
    }
}
