// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class BatchRejectModel {
    private boolean batchReject;
    private String batchRejectDec;
    private String batchRejectNode;
    public <R>R setBatchReject(boolean p0) {
        this.batchReject = p0;
        return null;
    }
    public <R>R setBatchRejectDec(String p0) {
        this.batchRejectDec = p0;
        return null;
    }
    public <R>R setBatchRejectNode(String p0) {
        this.batchRejectNode = p0;
        return null;
    }
    public boolean isBatchReject() {
        return batchReject;
    }
    public String getBatchRejectDec() {
        return batchRejectDec;
    }
    public String getBatchRejectNode() {
        return batchRejectNode;
    }
}
