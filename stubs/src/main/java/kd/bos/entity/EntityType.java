// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class EntityType extends kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType {
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return null;
    }
    public java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> getFields() {
        return null;
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicProperty getProperty(String p0) {
        return null;
    }
    public kd.bos.dataentity.metadata.ISimpleProperty getPrimaryKey() {
        return null;
    }
}
