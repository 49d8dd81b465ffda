// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

public class DynamicObjectCollection extends java.util.ArrayList<kd.bos.dataentity.entity.DynamicObject> {
    public DynamicObjectCollection() {
    }
    private kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType itemType;
    public DynamicObjectCollection(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType p0, Object p1) {
        this.itemType = p0;
    }
    public kd.bos.dataentity.entity.DynamicObject addNew() {
        kd.bos.dataentity.entity.DynamicObject obj = new kd.bos.dataentity.entity.DynamicObject(itemType);
        add(obj);
        return obj;
    }
    public <R>R getInsertRows() {
        return null;
    }
    public int getRowCount() {
        return size();
    }
}
