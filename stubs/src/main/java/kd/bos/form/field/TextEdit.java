// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

public class TextEdit extends kd.bos.form.field.FieldEdit {
    /**
     * Listeners are dropped here, so none hears a click, unlike the platform, which registers
     * them.
     */
    public <R>R addButtonClickListener(Object p0) {
        return null;
    }
    public <R>R addClickListener(Object p0) {
        return null;
    }
    public <R>R addInputFocusListener(Object p0) {
        return null;
    }
    public String getKey() {
        return super.getKey();
    }
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        return null;
    }
    public <R>R setCaption(Object p0) {
        return null;
    }
    public <R>R setEnable(String p0, Boolean p1, int p2) {
        return null;
    }
    public <R>R setMustInput(boolean p0) {
        return super.setMustInput(p0);
    }
}
