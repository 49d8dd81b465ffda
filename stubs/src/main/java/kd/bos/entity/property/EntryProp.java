// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class EntryProp extends kd.bos.dataentity.metadata.dynamicobject.DynamicProperty {
    public <R>R getDynamicCollectionItemPropertyType() {
        return null;
    }
}
