// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel.events;

public class BizDataEventArgs {
    public <R>R setDataEntity(kd.bos.dataentity.entity.DynamicObject p0) {
        return null;
    }
}
