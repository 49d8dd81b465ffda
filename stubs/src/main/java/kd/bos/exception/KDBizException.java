// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException() {
    }
    public KDBizException(String p0) {
    }
    public kd.bos.exception.ErrorCode getErrorCode() {
        return null;
    }
    public String getMessage() {
        return null;
    }
}
