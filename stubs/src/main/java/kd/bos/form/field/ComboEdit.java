// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

public class ComboEdit extends kd.bos.form.control.Control {
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        return null;
    }
    public <R>R setCaption(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setComboItems(Object p0) {
        return null;
    }
    public <R>R setEnable(String p0, Boolean p1, int p2) {
        return null;
    }
}
