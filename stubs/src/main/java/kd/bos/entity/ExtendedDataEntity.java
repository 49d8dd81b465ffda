// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class ExtendedDataEntity {
    public <R>R getBillPkId() {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObject getDataEntity() {
        return null;
    }
    public <R>R getDataEntityIndex() {
        return null;
    }
    public int getRowIndex() {
        return 0;
    }
    public <R>R getSubRowIndex() {
        return null;
    }
}
