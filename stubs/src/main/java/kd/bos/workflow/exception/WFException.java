// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;



public class WFException extends KDException {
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
    public WFException(Throwable p0, kd.bos.exception.ErrorCode p1, Object... p2) {
        super(p0, p1, p2);
    }
    public WFException(kd.bos.exception.ErrorCode p0, Object... p1) {
        super(p0, p1);
    }
    private static final long serialVersionUID = 1L;
    public WFException(String p0, Throwable p1) {
        super(p1, new kd.bos.exception.ErrorCode("", p0));
    }
    private kd.bos.form.IFormView view;
    public WFException(kd.bos.exception.ErrorCode p0, kd.bos.form.IFormView p1) {
        super(p0);
        this.view = p1;
    }
    public kd.bos.form.IFormView getView() {
        return view;
    }
}
