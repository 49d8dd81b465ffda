// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class StyleCss {
    public <R>R setHeight(String p0) {
        return null;
    }
    public <R>R setWidth(String p0) {
        return null;
    }
}
