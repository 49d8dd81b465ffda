// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bizflow.graph.model;

@SuppressWarnings("unchecked")
public class CardBillInfo {
    private final Object bill;
    private final boolean hasPermission;
    private final java.util.Set<String> canNotReadFields = new java.util.HashSet<>();
    public CardBillInfo() {
        this(null, false);
    }
    public CardBillInfo(Object bill, boolean hasPermission) {
        this.bill = bill;
        this.hasPermission = hasPermission;
    }
    public <R>R getBill() {
        return (R) bill;
    }
    public <R>R getCanNotReadFields() {
        return (R) canNotReadFields;
    }
    public boolean isHasPermission() {
        return hasPermission;
    }
}
