// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

public class WFPreComputorException extends RuntimeException {
    public WFPreComputorException() {
    }
    public WFPreComputorException(String message) {
        super(message);
    }
}
