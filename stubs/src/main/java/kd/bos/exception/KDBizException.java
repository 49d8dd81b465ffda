// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.exception;

public class KDBizException extends kd.bos.exception.KDException {
    public KDBizException() {
    }
    public KDBizException(String p0) {
        super(p0);
    }
    private Object[] args;
    public KDBizException(kd.bos.exception.ErrorCode p0, Object... p1) {
        super(p0, p1);
        this.args = p1;
    }
    public KDBizException(Throwable p0, kd.bos.exception.ErrorCode p1, Object... p2) {
        super(p0, p1, p2);
        this.args = p2;
    }
    public Object[] getArgs() {
        return args;
    }
    private static final long serialVersionUID = 1L;
}
