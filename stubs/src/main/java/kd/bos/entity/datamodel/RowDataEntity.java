// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class RowDataEntity {
    private final int rowIndex;
    private final kd.bos.dataentity.entity.DynamicObject dataEntity;

    /** An entry row and its index in the entry. */
    public RowDataEntity(int rowIndex, kd.bos.dataentity.entity.DynamicObject dataEntity) {
        this.rowIndex = rowIndex;
        this.dataEntity = dataEntity;
    }
    public kd.bos.dataentity.entity.DynamicObject getDataEntity() {
        return dataEntity;
    }
    public int getRowIndex() {
        return rowIndex;
    }
}
