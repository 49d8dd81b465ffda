// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.mvc.bill;

public class MobileBillView extends kd.bos.mvc.bill.BillView {
}
