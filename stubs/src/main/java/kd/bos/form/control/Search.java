// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class Search extends kd.bos.form.control.Control {
    /**
     * Listener dropped here, unlike the platform.
     */
    public void addEnterListener(java.util.function.Consumer<kd.bos.form.control.events.SearchEnterEvent> p0) {
    }
}
