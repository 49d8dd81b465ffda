// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.ext.form.control;

public class CustomControl extends kd.bos.form.control.Control {
    private Object data;
    /** Pushes data to the custom control on the client (printed). */
    public void setData(Object p0) {
        this.data = p0;
        record("setData", p0);
    }
    public Object getData() {
        return data;
    }
}
