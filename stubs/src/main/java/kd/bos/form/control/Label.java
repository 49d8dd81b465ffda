// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class Label extends kd.bos.form.control.Control {
    /**
     * Listener dropped here, unlike the platform.
     */
    public <R>R addClickListener(Object p0) {
        return null;
    }
    public <R>R addTipsListener(Object p0) {
        return null;
    }
    public <R>R setText(String p0) {
        this.text = p0;
        record("setText", p0);
        return null;
    }
    public String getText() {
        return text;
    }
    private String text;
}
