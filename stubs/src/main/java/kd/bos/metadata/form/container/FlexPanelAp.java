// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.container;

public class FlexPanelAp extends kd.bos.metadata.form.ControlAp<Object> {
    @SuppressWarnings("unchecked")
    public <R>R buildRuntimeControl() {
        return (R) new kd.bos.form.container.Container();
    }
    public java.util.Map<String, Object> createControl() {
        java.util.List<java.util.Map<String, Object>> children = new java.util.ArrayList<>();
        for (kd.bos.metadata.form.ControlAp<?> item : items) {
            java.util.Map<String, Object> child = item.createControl();
            if (child != null) {
                children.add(child);
            }
        }
        java.util.Map<String, Object> control = new java.util.LinkedHashMap<>();
        control.put("key", key);
        control.put("items", children);
        return control;
    }
    private final java.util.List<kd.bos.metadata.form.ControlAp<?>> items = new java.util.ArrayList<>();
    public java.util.List<kd.bos.metadata.form.ControlAp<?>> getItems() {
        return items;
    }
    public kd.bos.metadata.form.Style getStyle() {
        return null;
    }
    public <R>R setAlignContent(String p0) {
        return null;
    }
    public <R>R setAlignItems(String p0) {
        return null;
    }
    public <R>R setAlignSelf(String p0) {
        return null;
    }
    public <R>R setBackColor(String p0) {
        return null;
    }
    public <R>R setBackgroundImg(String p0) {
        return null;
    }
    public <R>R setCollapsible(boolean p0) {
        return null;
    }
    public <R>R setDirection(String p0) {
        return null;
    }
    public <R>R setGrow(int p0) {
        return null;
    }
    public <R>R setHeight(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setJustifyContent(String p0) {
        return null;
    }
    public <R>R setKey(String p0) {
        this.key = p0;
        return null;
    }
    /**
     * The name is dropped here and only the key is kept, unlike the platform, which stores both.
     */
    public <R>R setName(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setRadius(String p0) {
        return null;
    }
    public <R>R setShrink(int p0) {
        return null;
    }
    public <R>R setStyle(kd.bos.metadata.form.Style p0) {
        return null;
    }
    public <R>R setVisible(String p0) {
        return null;
    }
    public <R>R setWidth(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setWrap(boolean p0) {
        return null;
    }
}
