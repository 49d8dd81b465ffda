// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException() {
    }
    public KDException(Throwable p0, kd.bos.exception.ErrorCode p1, Object... p2) {
        super(p0);
    }
    public kd.bos.exception.ErrorCode getErrorCode() {
        return null;
    }

}
