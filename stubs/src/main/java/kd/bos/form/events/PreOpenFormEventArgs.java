// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

@SuppressWarnings("unchecked")
public class PreOpenFormEventArgs {
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
    public Object getSource() {
        return source;
    }

    // Stand-in state: set by the host when it fires the event.
    private kd.bos.form.FormShowParameter formShowParameter;
    private Object source;
}
