// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class OpenStyle implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private kd.bos.form.ShowType showType;
    private String targetKey;
    private Object custParam;
    private kd.bos.form.StyleCss inlineStyleCss;
    public kd.bos.form.ShowType getShowType() {
        return showType;
    }
    public String getTargetKey() {
        return targetKey;
    }
    public void setCustParam(Object p0) {
        this.custParam = p0;
    }
    public void setInlineStyleCss(kd.bos.form.StyleCss p0) {
        this.inlineStyleCss = p0;
    }
    public void setShowType(kd.bos.form.ShowType p0) {
        this.showType = p0;
    }
    public void setTargetKey(String p0) {
        this.targetKey = p0;
    }
}
