// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class BasedataEntityType extends kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType {
    public <R>R findProperty(Object p0) {
        return null;
    }
    public <R>R getNameProperty() {
        return null;
    }
    public <R>R getNumberProperty() {
        return null;
    }
}
