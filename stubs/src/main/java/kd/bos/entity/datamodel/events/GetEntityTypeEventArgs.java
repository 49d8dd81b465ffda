// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel.events;

public class GetEntityTypeEventArgs {
    public <R>R getOriginalEntityType() {
        return null;
    }
    public <R>R setNewEntityType(kd.bos.entity.MainEntityType p0) {
        return null;
    }
}
