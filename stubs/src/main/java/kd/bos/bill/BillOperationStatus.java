// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bill;

public class BillOperationStatus {
    public static kd.bos.bill.BillOperationStatus ADDNEW = new kd.bos.bill.BillOperationStatus();
    public static String EDIT = "edit";
    public static String VIEW = "view";
}
