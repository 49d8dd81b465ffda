// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

public class WFBizOperationException {
    public WFBizOperationException() {
    }
    public WFBizOperationException(Exception p0, Object p1, Object[] p2) {
    }
    public WFBizOperationException(Object p0, Object p1, Object[] p2) {
    }
    public WFBizOperationException(kd.bos.exception.KDBizException p0, Object p1, Object[] p2) {
    }
    public <R>R getArgs() {
        return null;
    }
    public kd.bos.exception.ErrorCode getErrorCode() {
        return null;
    }
    public String getMessage() {
        return null;
    }
    public <R>R setOperationResult(kd.bos.entity.operate.result.OperationResult p0) {
        return null;
    }
}
