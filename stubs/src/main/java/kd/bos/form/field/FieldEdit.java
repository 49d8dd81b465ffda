// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

public class FieldEdit extends kd.bos.form.control.Control {
    public <R>R getEntryControlKey() {
        return null;
    }
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        return null;
    }
    /**
     * Caption, enable and visible changes are dropped here; the platform shows them on the client.
     */
    public <R>R setCaption(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setEnable(String p0, Object p1, int p2) {
        return null;
    }
    public <R>R setEntryKey(String p0) {
        return null;
    }
    public <R>R setMustInput(boolean p0) {
        record("setMustInput", p0);
        return null;
    }
    public <R>R setVisible(String p0, boolean p1) {
        return null;
    }
}
