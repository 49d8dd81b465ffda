// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel.events;

/** The form's entity type handed to the plugins, and the type one of them sets in its place. */
public class GetEntityTypeEventArgs {
    private final kd.bos.entity.MainEntityType originalEntityType;
    private kd.bos.entity.MainEntityType newEntityType;

    public GetEntityTypeEventArgs(kd.bos.entity.MainEntityType originalEntityType) {
        this.originalEntityType = originalEntityType;
    }
    @SuppressWarnings("unchecked")
    public <R>R getOriginalEntityType() {
        return (R) originalEntityType;
    }
    public kd.bos.entity.MainEntityType getNewEntityType() {
        return newEntityType;
    }
    public <R>R setNewEntityType(kd.bos.entity.MainEntityType p0) {
        this.newEntityType = p0;
        return null;
    }
}
