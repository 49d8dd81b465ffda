// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class PropertyListener {
    public <R>R click(kd.bos.form.control.events.PropertyEvent p0) {
        return null;
    }
}
