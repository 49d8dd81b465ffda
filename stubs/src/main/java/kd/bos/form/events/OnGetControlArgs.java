// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class OnGetControlArgs {
    public kd.bos.form.control.Control getControl() {
        return null;
    }
    public String getKey() {
        return null;
    }
    public <R>R setControl(Object p0) {
        return null;
    }
}
