// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW;
}
