// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class SplitContainer extends kd.bos.form.control.Control {
    public <R>R changeFlexStatus(Object p0, boolean p1) {
        return null;
    }
    public <R>R hidePanel(Object p0, boolean p1) {
        record("hidePanel", p0, p1);
        return null;
    }
    public <R>R setCollapse(String p0, boolean p1) {
        record("setCollapse", p0, p1);
        return null;
    }
}
