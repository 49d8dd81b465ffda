// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;


public class WFObjectNotFoundException extends WFException {
    public WFObjectNotFoundException() {
    }
    public WFObjectNotFoundException(String p0) {
        super(p0);
    }
    public WFObjectNotFoundException(Throwable p0, kd.bos.exception.ErrorCode p1, Object... p2) {
        super(p0, p1, p2);
    }
    public WFObjectNotFoundException(kd.bos.exception.ErrorCode p0, Object... p1) {
        super(p0, p1);
    }
    private static final long serialVersionUID = 1L;
    public WFObjectNotFoundException(String p0, Throwable p1) {
        super(p1, new kd.bos.exception.ErrorCode("", p0));
    }
}
