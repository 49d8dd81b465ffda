// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class EntryProp extends kd.bos.dataentity.metadata.dynamicobject.DynamicProperty {
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDynamicCollectionItemPropertyType() {
        return null;
    }
}
