// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form.control.embedform;

public class EmbedFormShowParam {
    public <R>R getRefEntityNumber() {
        return null;
    }
    public <R>R getRefFormNumber() {
        return null;
    }
}
