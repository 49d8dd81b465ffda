// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException() {
    }
    public KDBizException(String p0) {
        super(p0);
    }
    public KDBizException(ErrorCode p0, Object... p1) {
        super(p0, p1);
    }
    public KDBizException(Throwable p0, ErrorCode p1, Object... p2) {
        super(p0, p1, p2);
    }
}
