// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.control;

public class EntryAp extends kd.bos.metadata.form.ControlAp {
    public <R>R buildRuntimeControl() {
        return null;
    }
    public java.util.Map<String, Object> createControl() {
        return null;
    }
    public <R>R getEntryId() {
        return null;
    }
    public java.util.List<kd.bos.metadata.form.ControlAp<?>> getItems() {
        return items;
    }
    public <R>R setKey(String p0) {
        return null;
    }
    private final java.util.List<kd.bos.metadata.form.ControlAp<?>> items = new java.util.ArrayList<>();
}
