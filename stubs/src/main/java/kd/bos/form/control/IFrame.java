// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class IFrame {
    public <R>R setSrc(String p0) {
        return null;
    }
}
