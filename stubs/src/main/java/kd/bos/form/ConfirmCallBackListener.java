// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class ConfirmCallBackListener {
    public ConfirmCallBackListener() {
    }
    public ConfirmCallBackListener(String p0) {
    }
    public ConfirmCallBackListener(String p0, String p1) {
    }
    public ConfirmCallBackListener(String p0, Object p1) {
    }
}
