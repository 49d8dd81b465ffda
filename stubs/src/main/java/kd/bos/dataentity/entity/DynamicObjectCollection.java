// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

public class DynamicObjectCollection extends java.util.ArrayList<kd.bos.dataentity.entity.DynamicObject> {
    private static final long serialVersionUID = 1L;
    private kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType dynamicObjectType;
    private final java.util.List<kd.bos.dataentity.entity.DynamicObject> insertRows = new java.util.ArrayList<>();
    public DynamicObjectCollection() {
    }
    public DynamicObjectCollection(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType p0, Object p1) {
        this.dynamicObjectType = p0;
    }
    public kd.bos.dataentity.entity.DynamicObject addNew() {
        kd.bos.dataentity.entity.DynamicObject row = new kd.bos.dataentity.entity.DynamicObject(dynamicObjectType);
        add(row);
        insertRows.add(row);
        return row;
    }
    public java.util.List<kd.bos.dataentity.entity.DynamicObject> getInsertRows() {
        return insertRows;
    }
    public int getRowCount() {
        return size();
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }
}
