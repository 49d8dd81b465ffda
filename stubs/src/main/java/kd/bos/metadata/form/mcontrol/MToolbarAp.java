// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.mcontrol;

public class MToolbarAp extends kd.bos.metadata.form.ControlAp {
    public java.util.Map<String, Object> createControl() {
        return null;
    }
    public java.util.List<kd.bos.metadata.form.ControlAp<?>> getItems() {
        return null;
    }
    public <R>R setItemStyle(int p0) {
        return null;
    }
    public <R>R setKey(String p0) {
        return null;
    }
}
