// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

public class WFPreComputorException extends kd.bos.workflow.exception.WFEngineException {
    private static final long serialVersionUID = 1L;
    public WFPreComputorException() {
    }
    public WFPreComputorException(String p0) {
        super(p0);
    }
    public WFPreComputorException(String p0, Throwable p1) {
        super(p1, new kd.bos.exception.ErrorCode("", p0));
    }
    public WFPreComputorException(kd.bos.exception.ErrorCode p0, Object... p1) {
        super(p0, p1);
    }
    public WFPreComputorException(Throwable p0, kd.bos.exception.ErrorCode p1, Object... p2) {
        super(p0, p1, p2);
    }
}
