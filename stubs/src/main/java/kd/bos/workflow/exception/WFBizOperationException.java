// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;

public class WFBizOperationException extends WFException {
    private OperationResult operationResult;
    public WFBizOperationException() {
    }
    public WFBizOperationException(Throwable p0, ErrorCode p1, Object... p2) {
        super(p0, p1, p2);
    }
    public WFBizOperationException(ErrorCode p0, Object... p1) {
        super(null, p0, p1);
    }
    public OperationResult getOperationResult() {
        return operationResult;
    }
    public void setOperationResult(OperationResult p0) {
        this.operationResult = p0;
    }
}
