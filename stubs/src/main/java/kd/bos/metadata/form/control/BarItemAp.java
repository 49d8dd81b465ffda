// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.control;

public class BarItemAp extends kd.bos.metadata.form.ControlAp {
    private final java.util.List<kd.bos.metadata.entity.commonfield.DropdownItem> dropdownItems = new java.util.ArrayList<>();
    /** The item's client metadata: id, key, name and the keys of its dropdown items. */
    public java.util.Map<String, Object> createControl() {
        java.util.Map<String, Object> control = super.createControl();
        if (!dropdownItems.isEmpty()) {
            java.util.List<String> keys = new java.util.ArrayList<>();
            dropdownItems.forEach(d -> keys.add(d.getKey()));
            control.put("dropdownItems", keys);
        }
        return control;
    }
    public java.util.List<kd.bos.metadata.entity.commonfield.DropdownItem> getDropdownItems() {
        return dropdownItems;
    }
    /**
     * setBackColor, setButtonStyle, setForeColor, setHeight, setOperationStyle and setRadius
     * ignore their argument in this stub and keep nothing, unlike the platform's BarItemAp, which
     * keeps these values.
     */
    public <R>R setBackColor(Object p0) {
        return null;
    }
    public <R>R setButtonStyle(int p0) {
        return null;
    }
    public <R>R setForeColor(Object p0) {
        return null;
    }
    public <R>R setHeight(Object p0) {
        return null;
    }
    public <R>R setId(String p0) {
        this.id = p0;
        return null;
    }
    public <R>R setKey(String p0) {
        this.key = p0;
        return null;
    }
    public <R>R setName(kd.bos.dataentity.entity.LocaleString p0) {
        this.name = p0;
        return null;
    }
    public <R>R setOperationStyle(int p0) {
        return null;
    }
    public <R>R setRadius(String p0) {
        return null;
    }
}
