// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;


public class WFMessageServiceException extends WFException {
    public WFMessageServiceException() {
    }
    public WFMessageServiceException(String p0) {
        super(p0);
    }
    public WFMessageServiceException(Throwable p0, kd.bos.exception.ErrorCode p1, Object... p2) {
        super(p0, p1, p2);
    }
    public WFMessageServiceException(kd.bos.exception.ErrorCode p0, Object... p1) {
        super(p0, p1);
    }
    private static final long serialVersionUID = 1L;
    public WFMessageServiceException(String p0, Throwable p1) {
        super(p1, new kd.bos.exception.ErrorCode("", p0));
    }
}
