// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

/** Asks the plugins for a control the form metadata does not hold; the control set is given back. */
public class OnGetControlArgs extends java.util.EventObject {
    private final String key;
    private kd.bos.form.control.Control control;

    public OnGetControlArgs(Object source, String key) {
        super(source);
        this.key = key;
    }
    public kd.bos.form.control.Control getControl() {
        return control;
    }
    public String getKey() {
        return key;
    }
    public <R>R setControl(Object p0) {
        this.control = (kd.bos.form.control.Control) p0;
        return null;
    }
}
