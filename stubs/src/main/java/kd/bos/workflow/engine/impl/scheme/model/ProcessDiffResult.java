// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.scheme.model;

public class ProcessDiffResult {
    public <R>R getAddedNodes() {
        return null;
    }
    public <R>R getRemovedNodes() {
        return null;
    }
    public boolean isExistDiff() {
        return false;
    }
}
