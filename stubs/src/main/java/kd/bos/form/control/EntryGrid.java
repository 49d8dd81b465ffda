// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class EntryGrid extends kd.bos.form.control.AbstractGrid {
    /**
     * The listener is dropped here, so cell clicks never reach it, unlike the platform, which
     * registers it.
     */
    public <R>R addCellClickListener(Object p0) {
        return null;
    }
    public <R>R addDataBindListener(Object p0) {
        return null;
    }
    public <R>R addHyperClickListener(Object p0) {
        return null;
    }
    public <R>R addRowClickListener(Object p0) {
        return null;
    }
    public <R>R clearEntryState() {
        return null;
    }
    /** The rows of the grid's entry in the page's model. */
    public kd.bos.form.control.EntryData getEntryData() {
        kd.bos.form.control.EntryData data = new kd.bos.form.control.EntryData();
        kd.bos.entity.datamodel.IDataModel model = getModel();
        if (model != null && model.getEntryEntity(getKey()) != null) {
            data.setDataEntitys(model.getEntryEntity(getKey()).toArray(new kd.bos.dataentity.entity.DynamicObject[0]));
        }
        return data;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    /** The grid's columns: the controls of the entry fields its form's metadata lists for it. */
    public java.util.List<kd.bos.form.control.Control> getItems() {
        java.util.List<kd.bos.form.control.Control> items = new java.util.ArrayList<>();
        if (view instanceof kd.bos.stub.view.ConsoleFormView) {
            kd.bos.stub.view.ConsoleFormView form = (kd.bos.stub.view.ConsoleFormView) view;
            form.getMeta().entryOfField.forEach((field, entry) -> {
                if (entry.equals(getKey())) {
                    items.add(form.getControl(field));
                }
            });
        }
        return items;
    }
    public String getKey() {
        return super.getKey();
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return super.getModel();
    }
    /** The rows the grid's state holds as selected (ticked in code or clicked by the user). */
    public int[] getSelectRows() {
        return entryState.getSelectedRows().clone();
    }
    public boolean isNeedPaged() {
        return false;
    }
    /** Selects the rows (an int[] or one row index), as the user's ticks do. */
    public <R>R selectRows(Object p0) {
        selectedRows = p0 instanceof int[] ? ((int[]) p0).clone() : p0 instanceof Number ? new int[] {((Number) p0).intValue()} : new int[0];
        entryState.setSelectedRows(selectedRows.clone());
        if (selectedRows.length > 0) {
            // The last selected row takes the focus.
            entryState.setFocusRow(selectedRows[selectedRows.length - 1]);
        }
        return null;
    }
    // Stand-in state: the selected row indexes.
    private int[] selectedRows = new int[0];
    public <R>R selectRows(Object p0, Object p1) {
        return null;
    }
    /**
     * The styles are ignored here, while the platform applies them to the grid's cells.
     */
    public <R>R setCellStyle(java.util.List<kd.bos.entity.report.CellStyle> p0) {
        return null;
    }
    public <R>R setColumnProperty(String p0, String p1, Object p2) {
        return null;
    }
    public <R>R setEntryKey(String p0) {
        return null;
    }
    public <R>R setPageIndex(int p0) {
        return null;
    }
    /**
     * Nothing is locked in this stub; the platform locks the rows given.
     */
    public <R>R setRowLock(boolean p0, int[] p1) {
        return null;
    }
    public <R>R showForm(kd.bos.form.MobileFormShowParameter p0) {
        return null;
    }
    private final java.util.List<kd.bos.form.control.Control> items = new java.util.ArrayList<>();
    public static class EntryState {
        private int focusRow = -1;
        private int[] selectedRows = new int[0];
        private String focusField;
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
        public String getFocusField() {
            return focusField;
        }
        public void setFocusField(String p0) {
            this.focusField = p0;
        }
        private int pageRows;
        private String key;
        public int getPageRows() {
            return pageRows;
        }
        public void setPageRows(int p0) {
            this.pageRows = p0;
        }
        public String getKey() {
            return key;
        }
        public void setKey(String p0) {
            this.key = p0;
        }
    }
    public <R>R selectRows(int p0) {
        return selectRows((Object) Integer.valueOf(p0));
    }
}
