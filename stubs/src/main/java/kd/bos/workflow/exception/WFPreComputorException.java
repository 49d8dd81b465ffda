// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;



public class WFPreComputorException extends WFException {
    public WFPreComputorException() {
    }
    public WFPreComputorException(String message) {
        super(message);
    }
    public WFPreComputorException(Throwable p0, kd.bos.exception.ErrorCode p1, Object... p2) {
        super(p0, p1, p2);
    }
    public WFPreComputorException(kd.bos.exception.ErrorCode p0, Object... p1) {
        super(p0, p1);
    }
    private static final long serialVersionUID = 1L;
    public WFPreComputorException(String p0, Throwable p1) {
        super(p1, new kd.bos.exception.ErrorCode("", p0));
    }
}
