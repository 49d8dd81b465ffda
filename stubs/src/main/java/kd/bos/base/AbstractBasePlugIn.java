// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.base;

public class AbstractBasePlugIn extends kd.bos.bill.AbstractBillPlugIn {
    public void beforeF7Select(kd.bos.form.field.events.BeforeF7SelectEvent beforeF7SelectEvent) {
        
    }
    public <R>R beginInit() {
        return null;
    }
    public <R>R deleteEntryRows(String p0, int[] p1) {
        return null;
    }
    public <R>R endInit() {
        return null;
    }
    public <R>R or(kd.bos.orm.query.QFilter p0) {
        return null;
    }
}
