// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class BatchApproveModel {
    public <R>R setBatchApprove(boolean p0) {
        return null;
    }
    public <R>R setBatchApproveDec(String p0) {
        return null;
    }
}
