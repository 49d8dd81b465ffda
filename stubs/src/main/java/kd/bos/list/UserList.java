// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class UserList extends kd.bos.form.control.Control {
    /**
     * The listener is dropped here; the platform calls it on selection.
     */
    public <R>R addListSelectedListener(Object p0) {
        return null;
    }
}
