// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class EntityType extends kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType {
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return null;
    }
    /** The entity's fields: none are known to the stand-in. */
    public java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> getFields() {
        return new java.util.LinkedHashMap<>();
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicProperty getProperty(String p0) {
        return null;
    }
    public kd.bos.dataentity.metadata.ISimpleProperty getPrimaryKey() {
        return null;
    }
}
