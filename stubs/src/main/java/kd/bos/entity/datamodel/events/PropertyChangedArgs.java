// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {
    public kd.bos.entity.datamodel.events.ChangeData[] getChangeSet() {
        return null;
    }
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        return null;
    }
}
