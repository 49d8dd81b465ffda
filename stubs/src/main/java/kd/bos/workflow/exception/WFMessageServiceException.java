// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

public class WFMessageServiceException extends kd.bos.workflow.exception.WFEngineException {
    private static final long serialVersionUID = 1L;
    public WFMessageServiceException() {
    }
    public WFMessageServiceException(String p0) {
        super(p0);
    }
    public WFMessageServiceException(String p0, Throwable p1) {
        super(p1, new kd.bos.exception.ErrorCode("", p0));
    }
    public WFMessageServiceException(kd.bos.exception.ErrorCode p0, Object... p1) {
        super(p0, p1);
    }
    public WFMessageServiceException(Throwable p0, kd.bos.exception.ErrorCode p1, Object... p2) {
        super(p0, p1, p2);
    }
}
