// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

public class DynamicObjectCollection extends java.util.ArrayList<kd.bos.dataentity.entity.DynamicObject> {
    public DynamicObjectCollection() {
    }
    public DynamicObjectCollection(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType p0, Object p1) {
    }
    public <R>R add(kd.bos.dataentity.entity.DynamicObject p0) {
        return null;
    }
    public <R>R addNew() {
        return null;
    }
    public <R>R clear() {
        return null;
    }
    public <R>R get(int p0) {
        return null;
    }
    public <R>R getInsertRows() {
        return null;
    }
    public int getRowCount() {
        return 0;
    }
    public boolean isEmpty() {
        return false;
    }
    public <R>R iterator() {
        return null;
    }
    public int size() {
        return 0;
    }
    public <R>R stream() {
        return null;
    }
}
