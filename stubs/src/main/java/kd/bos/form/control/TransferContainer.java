// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

/** Two-list picker: the offered tree and the chosen items (maps with the item key under "id"). */
public class TransferContainer extends kd.bos.form.control.Control {
    // Stand-in state: what the plugin offered and what is chosen (the host sets the user's choice).
    private java.util.List<kd.bos.form.transfer.TransferNode> listData;
    private java.util.List<Object> selectedData;
    /** The chosen items: those the client holds for the control (the console's state <key> [{"id":...}]), else the preselected ones. */
    @SuppressWarnings("unchecked")
    public java.util.List<Object> getSelectedData() {
        Object state = view == null ? null : view.getService(kd.bos.form.IClientViewProxy.class).getViewState(getKey());
        return state instanceof java.util.List ? (java.util.List<Object>) state : selectedData;
    }
    public void setTransferListData(java.util.List<kd.bos.form.transfer.TransferNode> p0, java.util.List<String> p1) {
        this.listData = p0;
        this.selectedData = new java.util.ArrayList<>();
        if (p1 != null) {
            for (String id : p1) {
                java.util.Map<String, Object> item = new java.util.HashMap<>();
                item.put("id", id);
                selectedData.add(item);
            }
        }
        record("setTransferListData", p0, p1);
    }
}
