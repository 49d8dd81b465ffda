// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.ext.form.control;

public class CustomControl extends kd.bos.form.control.Control {
    public <R>R setData(Object p0) {
        record("setData", p0);
        return null;
    }
}
