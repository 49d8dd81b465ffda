// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.control;

public class EntryAp extends kd.bos.metadata.form.ControlAp {
    /** The runtime grid of the entry. */
    @SuppressWarnings("unchecked")
    public <R>R buildRuntimeControl() {
        kd.bos.form.container.Container grid = new kd.bos.form.container.Container();
        grid.setKey(key);
        return (R) grid;
    }
    /** The entry's client metadata: its key and its columns (the client metadata of its field items). */
    public java.util.Map<String, Object> createControl() {
        java.util.List<java.util.Map<String, Object>> columns = new java.util.ArrayList<>();
        for (kd.bos.metadata.form.ControlAp<?> item : items) {
            columns.add(item.createControl());
        }
        java.util.Map<String, Object> control = new java.util.LinkedHashMap<>();
        control.put("key", key);
        control.put("columns", columns);
        return control;
    }
    public <R>R getEntryId() {
        return null;
    }
    public java.util.List<kd.bos.metadata.form.ControlAp<?>> getItems() {
        return items;
    }
    public <R>R setKey(String p0) {
        this.key = p0;
        return null;
    }
    private final java.util.List<kd.bos.metadata.form.ControlAp<?>> items = new java.util.ArrayList<>();
}
