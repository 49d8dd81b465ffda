// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class CloseCallBack {
    public CloseCallBack() {
    }
    public CloseCallBack(String p0, String p1) {
    }
    public CloseCallBack(kd.bos.form.plugin.AbstractFormPlugin p0, String p1) {
    }
    public CloseCallBack(kd.bos.form.plugin.IFormPlugin p0, String p1) {
    }
    public CloseCallBack(Object p0, String p1) {
    }
    public String getActionId() {
        return null;
    }
    public <R>R getClassName() {
        return null;
    }
    public <R>R setActionId(String p0) {
        return null;
    }
    public <R>R setControlKey(String p0) {
        return null;
    }
}
