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
        kd.bos.dataentity.entity.DynamicObject obj = new kd.bos.dataentity.entity.DynamicObject(itemType);
        add(obj);
        return obj;
    }
    public java.util.List<kd.bos.dataentity.entity.DynamicObject> getInsertRows() {
        return null;
    }
    public int getRowCount() {
        return size();
    }

    // Stand-in state: the type of the rows addNew makes.
    private kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType dynamicObjectType;

    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }
}
