// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class EntryState {
    private int focusRow = -1;
    private String focusField;
    private int[] selectedRows = new int[0];
    private int pageRows;
    public int getFocusRow() {
        return focusRow;
    }
    public void setFocusRow(int focusRow) {
        this.focusRow = focusRow;
    }
    public String getFocusField() {
        return focusField;
    }
    public int[] getSelectedRows() {
        return selectedRows;
    }
    public void selectRow(int row) {
        this.selectedRows = new int[] {row};
    }
    public int getPageRows() {
        return pageRows;
    }
    public String getKey() {
        return key;
    }
    public void setFocusField(String focusField) {
        this.focusField = focusField;
    }
    public void setSelectedRows(int[] p0) {
        this.selectedRows = p0;
    }
    public void setPageRows(int p0) {
        this.pageRows = p0;
    }
    /** The key of the entry the state belongs to. */
    private String key;
    public void setKey(String p0) {
        this.key = p0;
    }
}
