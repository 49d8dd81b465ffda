// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bill;

public class BillShowParameter extends kd.bos.base.BaseShowParameter {
    public Object getPkId() {
        return pkId;
    }
    public kd.bos.bill.BillOperationStatus getBillStatus() {
        return billStatus;
    }
    public void setBillStatus(kd.bos.bill.BillOperationStatus p0) {
        this.billStatus = p0;
    }
    public void setPkId(Object p0) {
        this.pkId = p0;
    }
    private Object pkId;
    private kd.bos.bill.BillOperationStatus billStatus;
}
