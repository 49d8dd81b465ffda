// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.metadata.dynamicobject;

@SuppressWarnings("unchecked")
public class DynamicObjectType {
    /**
     * Adds nothing and returns null, unlike the platform, which adds the property to the type.
     */
    public <R>R addProperty(Object p0) {
        return null;
    }
    public <R>R getAlias() {
        return (R) name;
    }
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return displayName;
    }
    public <R>R getLocaleProperty() {
        return null;
    }
    public String getName() {
        return name;
    }
    public <R>R getOrCreateLocaleType() {
        return null;
    }
    /** The key "id": a long key (long) when the entity's stored rows have number ids, else a text key. */
    public kd.bos.dataentity.metadata.ISimpleProperty getPrimaryKey() {
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = name == null ? java.util.List.of() : kd.bos.stub.store.MemoryStore.table(name);
        Class<?> type = !rows.isEmpty() && rows.get(0).getPkValue() instanceof Number ? long.class : String.class;
        kd.bos.dataentity.metadata.ISimpleProperty key = new kd.bos.dataentity.metadata.ISimpleProperty() {
            @Override
            public Class<?> getPropertyType() {
                return type;
            }
        };
        key.setName("id");
        return key;
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection getProperties() {
        return properties;
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty registerSimpleProperty(kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty p0) {
        properties.add(p0);
        return p0;
    }

    // Stand-in state: the entity number.
    private String name;

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }
    private kd.bos.dataentity.entity.LocaleString displayName;
    private final kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection properties = new kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection();
    public void setDisplayName(kd.bos.dataentity.entity.LocaleString p0) {
        this.displayName = p0;
    }
    public void setName(String p0) {
        this.name = p0;
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicProperty getProperty(String p0) {
        kd.bos.dataentity.metadata.IDataEntityProperty p = getProperties().get(p0);
        return p instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicProperty ? (kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) p : null;
    }
}
