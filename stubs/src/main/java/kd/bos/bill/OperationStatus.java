// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW;
}
