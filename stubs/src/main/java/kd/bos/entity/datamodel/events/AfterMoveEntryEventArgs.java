// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel.events;

public class AfterMoveEntryEventArgs {
    public kd.bos.entity.property.EntryProp getEntryProp() {
        return null;
    }
    public int[] getRowIndexs() {
        return null;
    }
}
