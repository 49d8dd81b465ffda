// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

/** Which callback id a confirm answers to, and which plugin (or plugin class name) hears it. */
public class ConfirmCallBackListener {
    private String callBackId;
    private Object plugin;

    public ConfirmCallBackListener() {
    }
    public ConfirmCallBackListener(String p0) {
        this.callBackId = p0;
    }
    public ConfirmCallBackListener(String p0, String p1) {
        this.callBackId = p0;
        this.plugin = p1;
    }
    public ConfirmCallBackListener(String p0, Object p1) {
        this.callBackId = p0;
        this.plugin = p1;
    }
    public String getCallBackId() {
        return callBackId;
    }
    public Object getPlugin() {
        return plugin;
    }
}
