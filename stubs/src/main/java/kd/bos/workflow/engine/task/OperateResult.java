// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task;

public class OperateResult {
    public <R>R getOperateMsg() {
        return null;
    }
    public <R>R getOperateStatus() {
        return null;
    }
}
