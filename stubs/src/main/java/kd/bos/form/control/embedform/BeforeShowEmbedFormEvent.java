// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.embedform;

public class BeforeShowEmbedFormEvent {
    public <R>R getShowParameter() {
        return null;
    }
    public Object getSource() {
        return null;
    }
}
