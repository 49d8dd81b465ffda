// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bill;

public class BillShowParameter extends kd.bos.form.FormShowParameter {
    public <R>R setBillStatus(String p0) {
        return null;
    }
    private Object pkId;
    public void setPkId(Object p0) {
        this.pkId = p0;
    }
    public Object getPkId() {
        return pkId;
    }
}
