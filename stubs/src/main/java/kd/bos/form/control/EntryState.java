// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class EntryState {
    private int focusRow = -1;
    private int[] selectedRows = new int[0];
    private int pageRows;
    public int getFocusRow() {
        return focusRow;
    }
    public void setFocusRow(int p0) {
        this.focusRow = p0;
    }
    public int[] getSelectedRows() {
        return selectedRows;
    }
    public void setSelectedRows(int[] p0) {
        this.selectedRows = p0;
    }
    public int getPageRows() {
        return pageRows;
    }
    public void setPageRows(int p0) {
        this.pageRows = p0;
    }
    public <R>R getKey() {
        return null;
    }
}
