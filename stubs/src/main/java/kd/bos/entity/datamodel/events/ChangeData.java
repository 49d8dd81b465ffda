// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel.events;

@SuppressWarnings("unchecked")
public class ChangeData {
    public kd.bos.dataentity.entity.DynamicObject getDataEntity() {
        return dataEntity;
    }
    public Object getNewValue() {
        return newValue;
    }
    public Object getOldValue() {
        return oldValue;
    }
    public int getRowIndex() {
        return rowIndex;
    }

    // Stand-in state: set by the host when it fires the event.
    private kd.bos.dataentity.entity.DynamicObject dataEntity;
    private Object newValue;
    private Object oldValue;
    private int rowIndex;
}
