// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

public class ComboItem {
    public ComboItem() {
    }
    public ComboItem(kd.bos.dataentity.entity.LocaleString p0, String p1) {
    }
    public kd.bos.dataentity.entity.LocaleString getCaption() {
        return null;
    }
    public String getValue() {
        return null;
    }
    public <R>R setCaption(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setValue(String p0) {
        return null;
    }
    public ComboItem(kd.bos.dataentity.entity.LocaleString p0, String p1, String p2) {
        this(p0, p1);
    }
}
