// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class Html {
    public <R>R setConent(String p0) {
        return null;
    }
}
