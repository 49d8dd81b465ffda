// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel.events;

@SuppressWarnings("unchecked")
public class PropertyChangedArgs {
    public kd.bos.entity.datamodel.events.ChangeData[] getChangeSet() {
        return changeSet;
    }
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        return property;
    }

    // Stand-in state: set by the host when it fires the event.
    private kd.bos.entity.datamodel.events.ChangeData[] changeSet;
    private kd.bos.dataentity.metadata.IDataEntityProperty property;
}
