// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.mcontrol;

public class MToolbarAp extends kd.bos.metadata.form.ControlAp {
    private final java.util.List<kd.bos.metadata.form.ControlAp<?>> items = new java.util.ArrayList<>();
    private int itemStyle;
    /** The toolbar's client metadata: its key, item style and the items' metadata. */
    public java.util.Map<String, Object> createControl() {
        java.util.Map<String, Object> control = super.createControl();
        control.put("itemStyle", itemStyle);
        java.util.List<java.util.Map<String, Object>> list = new java.util.ArrayList<>();
        items.forEach(i -> list.add(i.createControl()));
        control.put("items", list);
        return control;
    }
    public java.util.List<kd.bos.metadata.form.ControlAp<?>> getItems() {
        return items;
    }
    public <R>R setItemStyle(int p0) {
        this.itemStyle = p0;
        return null;
    }
    public <R>R setKey(String p0) {
        this.key = p0;
        return null;
    }
}
