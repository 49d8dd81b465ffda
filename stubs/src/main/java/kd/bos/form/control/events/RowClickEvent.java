// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class RowClickEvent {
    public int getRow() {
        return row;
    }
    /** The grid clicked (set by the host). */
    public Object getSource() {
        return source;
    }
    private Object source;
    private int row;
    public void setRow(int p0) {
        this.row = p0;
    }
}
