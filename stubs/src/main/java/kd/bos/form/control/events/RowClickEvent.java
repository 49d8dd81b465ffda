// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class RowClickEvent {
    private int row;
    public int getRow() {
        return row;
    }
    public void setRow(int p0) {
        this.row = p0;
    }
    public Object getSource() {
        return null;
    }
}
