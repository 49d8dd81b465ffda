// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private kd.bos.exception.ErrorCode errorCode;
    public KDException() {
    }
    public KDException(String message) {
        super(message);
    }
    public KDException(Throwable p0, kd.bos.exception.ErrorCode p1, Object... p2) {
        super(p0);
        this.errorCode = p1;
    }
    public KDException(kd.bos.exception.ErrorCode p1, Object... p2) {
        this.errorCode = p1;
    }
    public kd.bos.exception.ErrorCode getErrorCode() {
        return errorCode;
    }
}
