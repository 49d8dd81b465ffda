// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class AbstractGrid extends kd.bos.form.control.Control {
    protected final kd.bos.form.control.EntryState entryState = new kd.bos.form.control.EntryState();
    public <R>R addHyperClickListener(Object p0) {
        return null;
    }
    public <R>R addRowClickListener(Object p0) {
        return null;
    }
    public <R>R clearEntryState() {
        return null;
    }
    public <R>R getEntryKey() {
        return null;
    }
    public kd.bos.form.control.EntryState getEntryState() {
        return entryState;
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return super.getModel();
    }
    public <R>R selectRows(int p0) {
        entryState.selectRow(p0);
        return null;
    }
    public <R>R selectRows(int[] p0, int p1) {
        entryState.setSelectedRows(p0.clone());
        return null;
    }
}
