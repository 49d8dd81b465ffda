// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task;

public class OperateResult {
    public String getOperateMsg() {
        return null;
    }
    public String getOperateStatus() {
        return null;
    }
}
