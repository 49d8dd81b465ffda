// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.operate;

/** The entry operation that adds a new row to its entry (the form's metadata names the entry), as the grid's "add row" button does. */
public class NewEntry extends Donothing {
    private String entryKey;

    @Override
    public void run(kd.bos.form.IFormView view) {
        int row = view.getModel().createNewEntryRow(entryKey);
        kd.bos.stub.view.ViewOut.action(view.getPageId(), "newEntryRow", entryKey, row);
    }
}
