// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class F7SelectedList extends kd.bos.form.control.Control {
    public <R>R addF7SelectedListRemoveAllListener(Object p0) {
        return null;
    }
    public <R>R addF7SelectedListRemoveListener(Object p0) {
        return null;
    }
    public <R>R addItems(Object p0) {
        return null;
    }
}
