// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bill;

public class OperationStatus {
    public static kd.bos.bill.OperationStatus ADDNEW = new kd.bos.bill.OperationStatus();
    public static String EDIT = "edit";
    public static String VIEW = "view";
    public <R>R name() {
        return null;
    }
}
