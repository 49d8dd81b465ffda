// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class PreOpenFormEventArgs {
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    public Object getSource() {
        return null;
    }
}
