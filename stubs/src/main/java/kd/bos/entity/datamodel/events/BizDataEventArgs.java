// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel.events;

public class BizDataEventArgs {
    private kd.bos.dataentity.entity.DynamicObject dataEntity;

    /** The new data a plugin supplies in createNewData (null: the platform creates it). */
    public kd.bos.dataentity.entity.DynamicObject getDataEntity() {
        return dataEntity;
    }
    public <R>R setDataEntity(kd.bos.dataentity.entity.DynamicObject p0) {
        dataEntity = p0;
        return null;
    }
}
