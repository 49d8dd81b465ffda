// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel.events;

public class AfterAddRowEventArgs {
    public kd.bos.entity.property.EntryProp getEntryProp() {
        return null;
    }
    public kd.bos.entity.datamodel.RowDataEntity[] getRowDataEntities() {
        return null;
    }
}
