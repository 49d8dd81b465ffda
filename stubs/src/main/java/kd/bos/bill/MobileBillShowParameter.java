// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bill;

public class MobileBillShowParameter extends kd.bos.form.FormShowParameter {
    public kd.bos.form.FormConfig getFormConfig() {
        return null;
    }
}
