// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class RowClickEvent {
    public int getRow() {
        return row;
    }
    public Object getSource() {
        return null;
    }
    private int row;
    public void setRow(int p0) {
        this.row = p0;
    }
}
