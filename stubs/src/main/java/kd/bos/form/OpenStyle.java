// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class OpenStyle {
    public kd.bos.form.ShowType getShowType() {
        return null;
    }
    public <R>R getTargetKey() {
        return null;
    }
    public <R>R setCustParam(Object p0) {
        return null;
    }
    public <R>R setInlineStyleCss(kd.bos.form.StyleCss p0) {
        return null;
    }
    public <R>R setShowType(Object p0) {
        return null;
    }
    public <R>R setTargetKey(String p0) {
        return null;
    }
}
