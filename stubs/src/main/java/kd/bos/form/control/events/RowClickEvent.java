// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class RowClickEvent {
    public int getRow() {
        return 0;
    }
    public Object getSource() {
        return null;
    }
}
