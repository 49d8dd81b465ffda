// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task;

public class BatchOperateResult {
    public <R>R getFailedCount() {
        return null;
    }
    public java.util.List getOperateResults() {
        return null;
    }
    public <R>R getSucessCount() {
        return null;
    }
    public <R>R getValidateMsg() {
        return null;
    }
}
