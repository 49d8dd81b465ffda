// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException() {
    }
    public KDException(Throwable p0, kd.bos.exception.ErrorCode p1, Object... p2) {
        // Without an error code the cause's message is the message.
        super(p1 == null ? (p0 == null ? null : p0.getMessage()) : format(p1.getMessage(), p2), p0);
        this.errorCode = p1;
        this.args = p2;
    }
    public KDException(String message) {
        super(message);
    }
    public KDException(kd.bos.exception.ErrorCode p0, Object... p1) {
        super(p0 == null ? null : format(p0.getMessage(), p1));
        this.errorCode = p0;
        this.args = p1;
    }
    private kd.bos.exception.ErrorCode errorCode;
    public kd.bos.exception.ErrorCode getErrorCode() {
        return errorCode;
    }
    private Object[] args;
    public KDException(String p0, Throwable p1) {
        super(p0, p1);
    }
    public Object[] getArgs() {
        return args;
    }
    private static final long serialVersionUID = 1L;
    /** The error code's message with the arguments put in (the message as is when they do not fit). */
    private static String format(String message, Object... args) {
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (java.util.IllegalFormatException e) {
            return message;
        }
    }
}
