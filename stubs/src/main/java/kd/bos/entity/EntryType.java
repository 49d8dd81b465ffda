// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class EntryType extends kd.bos.entity.EntityType {
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return null;
    }
    public kd.bos.entity.EntityType getParent() {
        return null;
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection getProperties() {
        return new kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection();
    }
    public String getName() {
        return null;
    }
}
