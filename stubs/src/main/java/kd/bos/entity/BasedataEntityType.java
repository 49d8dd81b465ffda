// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class BasedataEntityType extends kd.bos.entity.MainEntityType {
    public <R>R getNameProperty() {
        return null;
    }
    public <R>R getNumberProperty() {
        return null;
    }
    public kd.bos.dataentity.metadata.ISimpleProperty getPrimaryKey() {
        return null;
    }
}
