// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class AbstractGrid extends kd.bos.form.container.Container {
    protected final kd.bos.form.control.EntryState entryState = new kd.bos.form.control.EntryState();
    /**
     * The listener is dropped, so hyperlink clicks never reach it in this stub, unlike the
     * platform, which registers it.
     */
    public <R>R addHyperClickListener(Object p0) {
        return null;
    }
    public <R>R addRowClickListener(Object p0) {
        return null;
    }
    public <R>R clearEntryState() {
        return null;
    }
    /** The entry the grid shows: its own key. */
    @SuppressWarnings("unchecked")
    public <R>R getEntryKey() {
        return (R) getKey();
    }
    public kd.bos.form.control.EntryState getEntryState() {
        entryState.setKey(getEntryKey());
        return entryState;
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return super.getModel();
    }
    /** Selects the row and makes it the focus row. */
    public <R>R selectRows(int p0) {
        return selectRows(new int[] {p0}, p0);
    }
    /** Selects the rows (p1 the focused one): the entry state holds them. */
    public <R>R selectRows(int[] p0, int p1) {
        entryState.setSelectedRows(p0.clone());
        entryState.setFocusRow(p1);
        return null;
    }
}
