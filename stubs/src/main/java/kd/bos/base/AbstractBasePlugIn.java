// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.base;

public class AbstractBasePlugIn extends kd.bos.bill.AbstractBillPlugIn {
    public void beforeF7Select(kd.bos.form.field.events.BeforeF7SelectEvent beforeF7SelectEvent) {
        
    }
}
