// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field;

/** One item of a combo: caption, value and id; values set are stored and given back. */
public class ComboItem {
    private kd.bos.dataentity.entity.LocaleString caption;
    private String value;
    private String id;
    public ComboItem() {
    }
    public ComboItem(kd.bos.dataentity.entity.LocaleString p0, String p1) {
        this.caption = p0;
        this.value = p1;
    }
    public kd.bos.dataentity.entity.LocaleString getCaption() {
        return caption;
    }
    public String getValue() {
        return value;
    }
    public String getId() {
        return id;
    }
    public <R>R setCaption(kd.bos.dataentity.entity.LocaleString p0) {
        this.caption = p0;
        return null;
    }
    public <R>R setId(String p0) {
        this.id = p0;
        return null;
    }
    public <R>R setValue(String p0) {
        this.value = p0;
        return null;
    }
    public ComboItem(kd.bos.dataentity.entity.LocaleString p0, String p1, String p2) {
        this(p0, p1);
    }
}
