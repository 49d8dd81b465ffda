// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class RowDataEntity {
    public kd.bos.dataentity.entity.DynamicObject getDataEntity() {
        return null;
    }
    public int getRowIndex() {
        return 0;
    }
}
