// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.exception;

public class ErrorCode {
    public ErrorCode() {
    }
    public ErrorCode(String p0, String p1) {
    }
    public <R>R getCode() {
        return null;
    }
    public String getMessage() {
        return null;
    }
}
