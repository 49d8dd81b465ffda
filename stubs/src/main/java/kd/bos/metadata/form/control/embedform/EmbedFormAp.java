// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.control.embedform;

public class EmbedFormAp extends kd.bos.metadata.form.ControlAp {
    public <R>R getShowParam() {
        return null;
    }
}
