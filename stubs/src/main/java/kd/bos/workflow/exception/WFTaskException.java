// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

public class WFTaskException {
    public WFTaskException() {
    }
    public WFTaskException(Exception p0, kd.bos.exception.ErrorCode p1, Object[] p2) {
    }
    public WFTaskException(Exception p0, kd.bos.exception.ErrorCode p1, String p2) {
    }
    public WFTaskException(kd.bos.workflow.exception.WFTaskException p0, kd.bos.exception.ErrorCode p1, Object[] p2) {
    }
    public <R>R getLocalizedMessage() {
        return null;
    }
    public String getMessage() {
        return null;
    }
}
