// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class BatchApproveModel {
    private boolean batchApprove;
    private String batchApproveDec;
    public <R>R setBatchApprove(boolean p0) {
        this.batchApprove = p0;
        return null;
    }
    public <R>R setBatchApproveDec(String p0) {
        this.batchApproveDec = p0;
        return null;
    }
    public boolean isBatchApprove() {
        return batchApprove;
    }
    public String getBatchApproveDec() {
        return batchApproveDec;
    }
}
