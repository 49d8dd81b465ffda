// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;


public class WFPreComputorException extends WFException {
    public WFPreComputorException() {
    }
    public WFPreComputorException(String message) {
        super(message);
    }
    public WFPreComputorException(Throwable p0, ErrorCode p1, Object... p2) {
        super(p0, p1, p2);
    }
    public WFPreComputorException(ErrorCode p0, Object... p1) {
        super(null, p0, p1);
    }
}
