// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class F7SelectedList extends kd.bos.form.control.Control {
    /**
     * Does nothing here; the platform adds the items to the control.
     */
    public <R>R addItems(Object p0) {
        return null;
    }
    public void addF7SelectedListRemoveAllListener(kd.bos.list.events.F7SelectedListRemoveListener p0) {
    }
    public void addF7SelectedListRemoveListener(kd.bos.list.events.F7SelectedListRemoveListener p0) {
    }
}
