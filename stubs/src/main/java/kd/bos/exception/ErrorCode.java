// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.exception;

public class ErrorCode implements java.io.Serializable {
    private String code;
    private String message;
    public ErrorCode() {
    }
    public ErrorCode(String p0, String p1) {
        this.code = p0;
        this.message = p1;
    }
    public String getCode() {
        return code;
    }
    public String getMessage() {
        return message;
    }
    private static final long serialVersionUID = 1L;
    /** Two error codes are equal when their codes are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof ErrorCode && java.util.Objects.equals(code, ((ErrorCode) o).code);
    }
    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(code);
    }
}
