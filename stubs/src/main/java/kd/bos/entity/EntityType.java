// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class EntityType extends kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType {
    public <R>R getFields() {
        return null;
    }
}
