// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;

public class WFObjectNotFoundException extends WFException {
    public WFObjectNotFoundException() {
    }
    public WFObjectNotFoundException(String p0) {
        super(p0);
    }
    public WFObjectNotFoundException(Throwable p0, ErrorCode p1, Object... p2) {
        super(p0, p1, p2);
    }
    public WFObjectNotFoundException(ErrorCode p0, Object... p1) {
        super(null, p0, p1);
    }
}
