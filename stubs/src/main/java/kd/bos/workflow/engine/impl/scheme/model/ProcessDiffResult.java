// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.scheme.model;

public class ProcessDiffResult {
    /**
     * Always a new empty list in this stub, even when isExistDiff is true, whereas the engine's
     * diff result carries the nodes that its comparison found.
     */
    public java.util.List<Object> getAddedNodes() {
        return new java.util.ArrayList<>();
    }
    public java.util.List<Object> getRemovedNodes() {
        return new java.util.ArrayList<>();
    }
    private boolean existDiff;
    public boolean isExistDiff() {
        return existDiff;
    }
    public void setExistDiff(boolean p0) {
        this.existDiff = p0;
    }
}
