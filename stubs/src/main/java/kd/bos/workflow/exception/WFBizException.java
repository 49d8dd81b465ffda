// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;

public class WFBizException extends WFException {
    public WFBizException() {
    }
    public WFBizException(String p0) {
        super(p0);
    }
    public WFBizException(Throwable p0, ErrorCode p1, Object... p2) {
        super(p0, p1, p2);
    }
    public WFBizException(ErrorCode p0, Object... p1) {
        super(null, p0, p1);
    }
    private Long processInstanceId;
    public Long getProcessInstanceId() {
        return processInstanceId;
    }
}
