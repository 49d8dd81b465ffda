// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

public class WFException extends kd.bos.exception.KDException {
    public WFException() {
    }
    public WFException(Object p0, kd.bos.form.IFormView p1) {
        super(String.valueOf(p0));
    }
    public WFException(String p0) {
        super(p0);
    }
    public WFException(String p0, Exception p1) {
        super(p1, null, p0);
    }
}
