// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.ext.form.control;

public class Listbox extends kd.bos.form.control.Control {
    public <R>R addListboxClickListener(Object p0) {
        return null;
    }
}
