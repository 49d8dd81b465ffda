// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class BillEntityType extends kd.bos.entity.MainEntityType {
    public <R>R getBillNo() {
        return null;
    }
    public <R>R getBillType() {
        return null;
    }
}
