// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private ErrorCode errorCode;
    private Object[] args;
    public KDException() {
    }
    public KDException(String p0) {
        super(p0);
    }
    public KDException(String p0, Throwable p1) {
        super(p0, p1);
    }
    public KDException(Throwable p0, ErrorCode p1, Object... p2) {
        super(p1 == null ? null : p1.getMessage(), p0);
        this.errorCode = p1;
        this.args = p2;
    }
    public KDException(ErrorCode p0, Object... p1) {
        this(null, p0, p1);
    }
    public ErrorCode getErrorCode() {
        return errorCode;
    }
    public Object[] getArgs() {
        return args;
    }
}
