// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bill;

public class BillShowParameter extends kd.bos.form.FormShowParameter {
    public kd.bos.form.OpenStyle getOpenStyle() {
        return null;
    }
    public <R>R getPkId() {
        return null;
    }
    public <R>R setBillStatus(String p0) {
        return null;
    }
    public <R>R setPkId(Object p0) {
        return null;
    }
}
