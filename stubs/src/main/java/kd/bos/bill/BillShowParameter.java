// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bill;

public class BillShowParameter extends kd.bos.form.FormShowParameter {
    public Object getPkId() {
        return pkId;
    }
    public <R>R setBillStatus(String p0) {
        return null;
    }
    public void setPkId(Object p0) {
        this.pkId = p0;
    }
    private Object pkId;
}
