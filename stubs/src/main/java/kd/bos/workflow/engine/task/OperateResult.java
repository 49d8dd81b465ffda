// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task;

public class OperateResult {
    private String operateMsg;
    private String operateStatus;
    public String getOperateMsg() {
        return operateMsg;
    }
    public void setOperateMsg(String operateMsg) {
        this.operateMsg = operateMsg;
    }
    public String getOperateStatus() {
        return operateStatus;
    }
    public void setOperateStatus(String operateStatus) {
        this.operateStatus = operateStatus;
    }
}
