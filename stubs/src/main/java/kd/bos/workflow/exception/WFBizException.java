// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

public class WFBizException {
    public String getMessage() {
        return null;
    }
    public <R>R getProcessInstanceId() {
        return null;
    }
}
