// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.mvc.bill;

public class BillView extends kd.bos.mvc.form.FormView {
}
