// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bizflow.graph.model;

public class CardBillInfo {
    public <R>R getBill() {
        return null;
    }
    public <R>R getCanNotReadFields() {
        return null;
    }
    public boolean isHasPermission() {
        return false;
    }
}
