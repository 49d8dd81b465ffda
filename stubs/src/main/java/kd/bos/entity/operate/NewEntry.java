// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate;

/**
 * The entry operation that adds a new row to its entry (the form's metadata names the entry), as the grid's "add row" button does;
 * the new row takes the focus and the host tells the plugins (afterAddRow) with it.
 */
public class NewEntry extends Donothing {
    private String entryKey;
    private int rowIndex = -1;

    public String getEntryKey() {
        return entryKey;
    }

    /** The index of the row added, -1 before the operation ran. */
    public int getRowIndex() {
        return rowIndex;
    }

    @Override
    public void run(kd.bos.form.IFormView view) {
        rowIndex = view.getModel().createNewEntryRow(entryKey);
        kd.bos.stub.view.ViewOut.action(view.getPageId(), "newEntryRow", entryKey, rowIndex);
        // The new row takes the focus.
        view.getModel().setEntryCurrentRowIndex(entryKey, rowIndex);
        if (view.getControl(entryKey) instanceof kd.bos.form.control.AbstractGrid) {
            ((kd.bos.form.control.AbstractGrid) view.getControl(entryKey)).getEntryState().setFocusRow(rowIndex);
        }
    }
}
