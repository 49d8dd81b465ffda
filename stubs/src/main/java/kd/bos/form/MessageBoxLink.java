// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class MessageBoxLink {
    public <R>R setIndex(int p0) {
        return null;
    }
    public <R>R setText(String p0) {
        return null;
    }
    public <R>R setUrl(Object p0) {
        return null;
    }
}
