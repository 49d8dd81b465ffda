package kd.bos.workflow.design.plugin;

public class WorkflowViewBPMFlowchartPlugin {
    public <R>R updateBillSummaryAndApprovalRecored(String p0, String p1) {
        return null;
    }
}
