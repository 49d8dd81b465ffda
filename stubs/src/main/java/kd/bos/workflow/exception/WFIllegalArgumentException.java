// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

public class WFIllegalArgumentException extends RuntimeException {
    public WFIllegalArgumentException() {
    }
    public WFIllegalArgumentException(String p0) {
        super(p0);
    }
}
