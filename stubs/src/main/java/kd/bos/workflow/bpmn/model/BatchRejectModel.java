// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class BatchRejectModel {
    public <R>R setBatchReject(boolean p0) {
        return null;
    }
    public <R>R setBatchRejectDec(String p0) {
        return null;
    }
    public <R>R setBatchRejectNode(String p0) {
        return null;
    }
}
