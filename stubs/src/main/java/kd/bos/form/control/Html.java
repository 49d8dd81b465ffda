// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class Html extends kd.bos.form.control.Control {
    /**
     * Content dropped here; the platform shows it.
     */
    public <R>R setConent(String p0) {
        return null;
    }
}
