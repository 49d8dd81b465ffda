// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class MainEntityType extends kd.bos.entity.EntityType implements Cloneable {
    /**
     * Always null in this stub, even for a field in getFields; the platform looks the property up
     * by name.
     */
    public kd.bos.dataentity.metadata.IDataEntityProperty findProperty(String p0) {
        return null;
    }
    /** The entity and its entries (the entry keys its bos_entityobject row lists under "entries"). */
    public java.util.Map<String, kd.bos.entity.EntityType> getAllEntities() {
        java.util.Map<String, kd.bos.entity.EntityType> all = new java.util.LinkedHashMap<>();
        all.put(getName(), this);
        all.putAll(entries);
        return all;
    }
    private final java.util.Map<String, kd.bos.entity.EntityType> entries = new java.util.LinkedHashMap<>();
    /** The entries of the entity, by key. */
    public java.util.Map<String, kd.bos.entity.EntityType> getEntries() {
        return entries;
    }
    /** The entity's fields (those registered on this type). */
    public java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> getAllFields() {
        return fields;
    }
    private final java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> fields = new java.util.LinkedHashMap<>();
    public <R>R getDBRouteKey() {
        return null;
    }
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return displayName;
    }
    public <R>R getInheritPath() {
        return null;
    }
    public <R>R getMainOrg() {
        return null;
    }
    /** The stand-in entities have a long primary key "id". */
    public kd.bos.dataentity.metadata.ISimpleProperty getPrimaryKey() {
        kd.bos.dataentity.metadata.ISimpleProperty key = new kd.bos.dataentity.metadata.ISimpleProperty() {
            @Override
            public Class<?> getPropertyType() {
                return Long.class;
            }
        };
        key.setName("id");
        return key;
    }
    /** The registered fields. */
    public kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection getProperties() {
        kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection properties = new kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection();
        properties.addAll(fields.values());
        return properties;
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicProperty getProperty(String p0) {
        return null;
    }
    public <R>R registerComplexProperty(kd.bos.entity.property.BasedataProp p0) {
        return null;
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    public java.util.Map<String, kd.bos.dataentity.metadata.IDataEntityProperty> getFields() {
        return fields;
    }
    /** The entity's name (none unless set). */
    private kd.bos.dataentity.entity.LocaleString displayName;
    public void setDisplayName(kd.bos.dataentity.entity.LocaleString displayName) {
        this.displayName = displayName;
    }
}
