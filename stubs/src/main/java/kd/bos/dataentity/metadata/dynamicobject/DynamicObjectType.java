// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.metadata.dynamicobject;

@SuppressWarnings("unchecked")
public class DynamicObjectType {
    public <R>R addProperty(Object p0) {
        return null;
    }
    public <R>R getAlias() {
        return (R) name;
    }
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return null;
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
    public kd.bos.dataentity.metadata.ISimpleProperty getPrimaryKey() {
        return null;
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection getProperties() {
        return new kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection();
    }
    public <R>R registerSimpleProperty(kd.bos.entity.property.TextProp p0) {
        return null;
    }

    // Stand-in state: the entity number.
    private String name;

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }
}
