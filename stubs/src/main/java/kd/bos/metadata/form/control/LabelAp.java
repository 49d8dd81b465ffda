// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.control;

public class LabelAp extends kd.bos.metadata.form.ControlAp {
    public boolean isClickable() {
        return false;
    }
    public <R>R setAutoTextWrap(boolean p0) {
        return null;
    }
    /**
     * The value is ignored here, so isClickable stays false, whereas the platform's setter stores
     * it.
     */
    public <R>R setClickable(boolean p0) {
        return null;
    }
    public <R>R setControlLoading(boolean p0) {
        return null;
    }
    public <R>R setCustomeStyles(String p0) {
        return null;
    }
    public <R>R setFontSize(int p0) {
        return null;
    }
    public <R>R setFontWeight(String p0) {
        return null;
    }
    public <R>R setForeColor(String p0) {
        return null;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setKey(String p0) {
        this.key = p0;
        return null;
    }
    public <R>R setName(Object p0) {
        this.name = (kd.bos.dataentity.entity.LocaleString) p0;
        return null;
    }
    public <R>R setStyle(kd.bos.metadata.form.Style p0) {
        return null;
    }
    public <R>R setWidth(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
}
