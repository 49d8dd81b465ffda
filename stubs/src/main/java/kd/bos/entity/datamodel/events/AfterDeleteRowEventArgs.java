// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel.events;

public class AfterDeleteRowEventArgs {
    public kd.bos.entity.property.EntryProp getEntryProp() {
        return entryProp;
    }
    public int[] getRowIndexs() {
        return rowIndexs;
    }

    // Stand-in state: set by the host when entry rows were deleted.
    private kd.bos.entity.property.EntryProp entryProp;
    private int[] rowIndexs;
}
