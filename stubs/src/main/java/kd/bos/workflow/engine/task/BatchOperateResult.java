// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task;

public class BatchOperateResult {
    public int getFailedCount() {
        return 0;
    }
    public java.util.List<kd.bos.workflow.engine.task.OperateResult> getOperateResults() {
        return null;
    }
    public int getSucessCount() {
        return 0;
    }
    public <R>R getValidateMsg() {
        return null;
    }
}
