// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.embedform;

public class EmbedForm extends kd.bos.form.control.Control {
    /**
     * Always null here; the platform gives the embedded form's view.
     */
    public <R>R getChildFormView(boolean p0) {
        return null;
    }
}
