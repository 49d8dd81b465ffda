// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

/** Which callback id a confirm answers to, and which plugin (or plugin class name) hears it. */
public class ConfirmCallBackListener {

    public ConfirmCallBackListener() {
    }
    public ConfirmCallBackListener(String p0) {
        this.callBackId = p0;
    }
    public ConfirmCallBackListener(String p0, String p1) {
        this.callBackId = p0;
        this.className = p1;
        this.plugin = p1;
    }
    public ConfirmCallBackListener(String p0, Object p1) {
        this.callBackId = p0;
        this.className = p1 == null ? null : p1.getClass().getName();
        this.plugin = p1;
    }
    public String getCallBackId() {
        return callBackId;
    }
    public String getClassName() {
        return className;
    }

    // Stand-in state: what was set is given back.
    private String callBackId;
    private String className;
    private Object plugin;
    public Object getPlugin() {
        return plugin;
    }
}
