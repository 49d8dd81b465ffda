// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class Search extends kd.bos.form.control.Control {
    public <R>R addEnterListener(kd.bos.form.control.events.SearchEnterListener p0) {
        return null;
    }
}
