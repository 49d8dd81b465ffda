package kd.bos.workflow.form.operate.flowchart;

public class ViewFlowChatStatus {
    public static kd.bos.workflow.form.operate.flowchart.ViewFlowChatStatus ADDRESSING = new kd.bos.workflow.form.operate.flowchart.ViewFlowChatStatus();
    public static kd.bos.workflow.form.operate.flowchart.ViewFlowChatStatus CHECK_MQ = new kd.bos.workflow.form.operate.flowchart.ViewFlowChatStatus();
    public static kd.bos.workflow.form.operate.flowchart.ViewFlowChatStatus ERROR = new kd.bos.workflow.form.operate.flowchart.ViewFlowChatStatus();
    public static kd.bos.workflow.form.operate.flowchart.ViewFlowChatStatus FAIL = new kd.bos.workflow.form.operate.flowchart.ViewFlowChatStatus();
    public <R>R getDesc() {
        return null;
    }
}
