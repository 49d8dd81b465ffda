// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

@SuppressWarnings("unchecked")
public class CloseCallBack {

    // Stand-in state: what was set is given back.
    private String className;
    private String actionId;
    private String controlKey;
    public CloseCallBack() {
    }
    public CloseCallBack(String p0, String p1) {
        this.className = p0;
        this.actionId = p1;
    }
    public CloseCallBack(kd.bos.form.plugin.AbstractFormPlugin p0, String p1) {
        this((Object) p0, p1);
    }
    public CloseCallBack(kd.bos.form.plugin.IFormPlugin p0, String p1) {
        this((Object) p0, p1);
    }
    public CloseCallBack(Object p0, String p1) {
        this.className = p0 == null ? null : p0.getClass().getName();
        this.actionId = p1;
    }
    public String getActionId() {
        return actionId;
    }
    public String getClassName() {
        return className;
    }
    public void setActionId(String p0) {
        this.actionId = p0;
    }
    public String getControlKey() {
        return controlKey;
    }
    public void setControlKey(String p0) {
        this.controlKey = p0;
    }
}
