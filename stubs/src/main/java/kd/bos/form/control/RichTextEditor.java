// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

@SuppressWarnings("unchecked")
public class RichTextEditor extends kd.bos.form.control.Control {
    public <R>R addInputFocusListener(Object p0) {
        return null;
    }
    public String getKey() {
        return super.getKey();
    }
    public <R>R getText() {
        return (R) text;
    }
    public boolean isInvisible() {
        return false;
    }
    /**
     * Does nothing here; the platform focuses the editor.
     */
    public <R>R setFocus() {
        return null;
    }
    public <R>R setText(String p0) {
        this.text = p0;
        record("setText", p0);
        return null;
    }

    // Stand-in state: the text set.
    private String text;
}
