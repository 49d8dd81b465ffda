// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.base;

public class BaseShowParameter extends kd.bos.form.FormShowParameter {
    private Object pkId;
    private kd.bos.bill.BillOperationStatus billStatus;

    /** The status set, or else the one that matches the form's operation status. */
    public kd.bos.bill.BillOperationStatus getBillStatus() {
        if (billStatus != null) {
            return billStatus;
        }
        return getStatus() == null ? null : kd.bos.bill.BillOperationStatus.valueOf(getStatus().name());
    }
    public void setBillStatus(kd.bos.bill.BillOperationStatus p0) {
        this.billStatus = p0;
    }
    public Object getPkId() {
        return pkId;
    }
    public void setPkId(Object p0) {
        this.pkId = p0;
    }
}
