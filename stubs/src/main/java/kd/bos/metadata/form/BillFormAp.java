// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form;

public class BillFormAp {
    public kd.bos.metadata.form.FormMetadata getMobMeta() {
        return null;
    }
}
