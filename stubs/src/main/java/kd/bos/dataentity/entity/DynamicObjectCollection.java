// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

public class DynamicObjectCollection extends java.util.ArrayList<kd.bos.dataentity.entity.DynamicObject> {
    public DynamicObjectCollection() {
    }
    private kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType itemType;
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

    // Stand-in state: the type of the rows addNew makes.
    private kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType dynamicObjectType;

    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }
    private static final long serialVersionUID = 1L;
    private final java.util.List<kd.bos.dataentity.entity.DynamicObject> insertRows = new java.util.ArrayList<>();
}
