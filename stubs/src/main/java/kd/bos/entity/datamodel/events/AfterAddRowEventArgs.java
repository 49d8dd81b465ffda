// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel.events;

public class AfterAddRowEventArgs {
    public kd.bos.entity.property.EntryProp getEntryProp() {
        return entryProp;
    }
    public kd.bos.entity.datamodel.RowDataEntity[] getRowDataEntities() {
        return rowDataEntities;
    }

    // Stand-in state: set by the host when rows were added to an entry.
    private kd.bos.entity.property.EntryProp entryProp;
    private kd.bos.entity.datamodel.RowDataEntity[] rowDataEntities;
}
