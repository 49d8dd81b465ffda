// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class MobileFormShowParameter extends kd.bos.form.FormShowParameter {
    public java.util.Map<String, Object> getCustomParams() {
        return null;
    }
    public kd.bos.form.OpenStyle getOpenStyle() {
        return null;
    }
}
