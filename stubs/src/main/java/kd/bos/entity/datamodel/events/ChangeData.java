// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel.events;

public class ChangeData {
    public kd.bos.dataentity.entity.DynamicObject getDataEntity() {
        return null;
    }
    public Object getNewValue() {
        return null;
    }
    public Object getOldValue() {
        return null;
    }
    public int getRowIndex() {
        return 0;
    }
}
