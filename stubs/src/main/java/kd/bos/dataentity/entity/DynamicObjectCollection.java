// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

public class DynamicObjectCollection extends java.util.ArrayList<kd.bos.dataentity.entity.DynamicObject> {
    public DynamicObjectCollection() {
    }
    public DynamicObjectCollection(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType p0, Object p1) {
    }
    public kd.bos.dataentity.entity.DynamicObject addNew() {
        return null;
    }
    public java.util.List<kd.bos.dataentity.entity.DynamicObject> getInsertRows() {
        return null;
    }
    public int getRowCount() {
        return size();
    }
}
