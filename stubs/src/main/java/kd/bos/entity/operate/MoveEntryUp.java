// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate;

/**
 * The entry operation that moves the focused row of its entry one place up (the form's metadata names the entry); the host then
 * tells the plugins (afterMoveEntryUp) with the row's index before the move.
 */
public class MoveEntryUp extends Donothing {
    private String entryKey;
    private int[] rowIndexs;

    public String getEntryKey() {
        return entryKey;
    }

    /** The rows moved (their indexes before the move), null when no row could move. */
    public int[] getRowIndexs() {
        return rowIndexs;
    }

    protected int step() {
        return -1;
    }

    @Override
    public void run(kd.bos.form.IFormView view) {
        kd.bos.entity.datamodel.IDataModel model = view.getModel();
        int row = model.getEntryCurrentRowIndex(entryKey);
        int target = row + step();
        kd.bos.dataentity.entity.DynamicObjectCollection rows = model.getEntryEntity(entryKey);
        if (row < 0 || target < 0 || target >= rows.size()) {
            return;
        }
        java.util.Collections.swap(rows, row, target);
        rowIndexs = new int[] {row};
        kd.bos.stub.view.ViewOut.action(view.getPageId(), step() < 0 ? "moveEntryUp" : "moveEntryDown", entryKey, row);
        model.setEntryCurrentRowIndex(entryKey, target);
    }
}
