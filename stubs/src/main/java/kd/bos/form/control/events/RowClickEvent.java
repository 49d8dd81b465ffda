// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class RowClickEvent {
    public RowClickEvent() {
    }
    /** A click on a row of the grid (or card entry) control. */
    public RowClickEvent(Object source, int row) {
        this.source = source;
        this.row = row;
    }
    public int getRow() {
        return row;
    }
    private Object source;
    public Object getSource() {
        return source;
    }
    private int row;
    public void setRow(int p0) {
        this.row = p0;
    }
}
