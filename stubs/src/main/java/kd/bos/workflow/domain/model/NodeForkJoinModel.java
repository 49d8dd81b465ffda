// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.domain.model;

public class NodeForkJoinModel {
    public String getForkStructure() {
        return null;
    }
    public <R>R getLatestForkNode() {
        return null;
    }
    public <R>R getLatestJoinNode() {
        return null;
    }
    public boolean isJoinNode() {
        return false;
    }
}
