// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.embedform;

public class BeforeShowEmbedFormEvent {
    @SuppressWarnings("unchecked")
    public <R>R getShowParameter() {
        return (R) showParameter;
    }
    public Object getSource() {
        return source;
    }

    // Stand-in state: the embedded-form control and the show parameter of the form it is about to show.
    private Object source;
    private kd.bos.form.FormShowParameter showParameter;

    public BeforeShowEmbedFormEvent() {
    }
    public BeforeShowEmbedFormEvent(Object source, kd.bos.form.FormShowParameter showParameter) {
        this.source = source;
        this.showParameter = showParameter;
    }
}
