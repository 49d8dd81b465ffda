// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.commonfield;

/** A combo field's metadata: its items and whether it must be filled. */
public class ComboField extends kd.bos.metadata.entity.commonfield.Field<Object> {
    private java.util.List<kd.bos.metadata.entity.commonfield.ComboItem> items = new java.util.ArrayList<>();
    private Boolean mustInput;
    public java.util.List<kd.bos.metadata.entity.commonfield.ComboItem> getItems() {
        return items;
    }
    public void setItems(java.util.List<kd.bos.metadata.entity.commonfield.ComboItem> p0) {
        this.items = p0;
    }
    public Boolean getMustInput() {
        return mustInput;
    }
    public void setMustInput(Boolean p0) {
        this.mustInput = p0;
    }
}
