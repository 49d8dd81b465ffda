// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.exception;

public class KDException {
    public KDException() {
    }
    public KDException(CloneNotSupportedException p0, kd.bos.exception.ErrorCode p1, Object[] p2) {
    }
    public kd.bos.exception.ErrorCode getErrorCode() {
        return null;
    }
    public <R>R getLocalizedMessage() {
        return null;
    }
    public String getMessage() {
        return null;
    }
}
