// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class RowClickEvent {
    public kd.bos.algo.Row getRow() {
        return null;
    }
    public Object getSource() {
        return null;
    }
}
