// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task;

@SuppressWarnings("unchecked")
public class BatchOperateResult {
    private int failedCount;
    private int sucessCount;
    private String validateMsg;
    private java.util.List<kd.bos.workflow.engine.task.OperateResult> operateResults = new java.util.ArrayList<>();
    public int getFailedCount() {
        return failedCount;
    }
    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }
    public java.util.List<kd.bos.workflow.engine.task.OperateResult> getOperateResults() {
        return operateResults;
    }
    public int getSucessCount() {
        return sucessCount;
    }
    public void setSucessCount(int sucessCount) {
        this.sucessCount = sucessCount;
    }
    public <R>R getValidateMsg() {
        return (R) validateMsg;
    }
    public void setValidateMsg(String validateMsg) {
        this.validateMsg = validateMsg;
    }
}
