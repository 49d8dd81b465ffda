// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

public class WFException {
    public WFException() {
    }
    public WFException(Object p0, kd.bos.form.IFormView p1) {
    }
    public WFException(String p0) {
    }
    public WFException(String p0, Exception p1) {
    }
    public String getMessage() {
        return null;
    }
}
