// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;


public class WFBizOperationException extends WFException {
    private kd.bos.entity.operate.result.OperationResult operationResult;
    public WFBizOperationException() {
    }
    public WFBizOperationException(Throwable p0, kd.bos.exception.ErrorCode p1, Object... p2) {
        super(p0, p1, p2);
    }
    public WFBizOperationException(kd.bos.exception.ErrorCode p0, Object... p1) {
        super(p0, p1);
    }
    public kd.bos.entity.operate.result.OperationResult getOperationResult() {
        return operationResult;
    }
    public void setOperationResult(kd.bos.entity.operate.result.OperationResult p0) {
        this.operationResult = p0;
    }
    private static final long serialVersionUID = 1L;
    public WFBizOperationException(String p0) {
        super(p0);
    }
    public WFBizOperationException(String p0, Throwable p1) {
        super(p1, new kd.bos.exception.ErrorCode("", p0));
    }
}
