// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.domain.model;

/** A node's place among the process's forks and joins (Process.getForkJoinModels computes it from the flows). */
public class NodeForkJoinModel {
    private String forkStructure;
    private String latestForkNode;
    private String latestJoinNode;
    private boolean joinNode;

    public NodeForkJoinModel() {
    }
    public NodeForkJoinModel(String forkStructure, String latestForkNode, String latestJoinNode, boolean joinNode) {
        this.forkStructure = forkStructure;
        this.latestForkNode = latestForkNode;
        this.latestJoinNode = latestJoinNode;
        this.joinNode = joinNode;
    }
    /** The open forks enclosing the node, outermost first, as text ("[]" for none). */
    public String getForkStructure() {
        return forkStructure;
    }
    /** The id of the last fork passed on the way to the node (null for none). */
    @SuppressWarnings("unchecked")
    public <R>R getLatestForkNode() {
        return (R) latestForkNode;
    }
    /** The id of the last join passed on the way to the node (null for none). */
    @SuppressWarnings("unchecked")
    public <R>R getLatestJoinNode() {
        return (R) latestJoinNode;
    }
    public boolean isJoinNode() {
        return joinNode;
    }
}
