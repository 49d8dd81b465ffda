// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class ProgressBar extends kd.bos.form.control.Control {
    public <R>R addProgressListener(Object p0) {
        return null;
    }
    public String getKey() {
        return null;
    }
    public <R>R start() {
        return null;
    }
    public <R>R stop() {
        return null;
    }
}
