// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;


public class WFBizException extends WFException {
    public WFBizException() {
    }
    public WFBizException(String p0) {
        super(p0);
    }
    public WFBizException(Throwable p0, kd.bos.exception.ErrorCode p1, Object... p2) {
        super(p0, p1, p2);
    }
    public WFBizException(kd.bos.exception.ErrorCode p0, Object... p1) {
        super(p0, p1);
    }
    private Long processInstanceId;
    public Long getProcessInstanceId() {
        return processInstanceId;
    }
    private static final long serialVersionUID = 1L;
    public WFBizException(String p0, Throwable p1) {
        super(p1, new kd.bos.exception.ErrorCode("", p0));
    }
    public void setProcessInstanceId(Long p0) {
        this.processInstanceId = p0;
    }
}
