// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.metadata;

@SuppressWarnings("unchecked")
public class IDataEntityProperty {
    public boolean contains(String p0) {
        return false;
    }
    public <R>R equalsIgnoreCase(String p0) {
        return null;
    }
    public <R>R getAlias() {
        return (R) name;
    }
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return null;
    }
    public String getName() {
        return name;
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getParent() {
        return null;
    }
    public <R>R getPropertyType() {
        return null;
    }

    // Stand-in state: set by the host when it fires the event.
    private String name;
    public <R>R getValue(kd.bos.dataentity.entity.DynamicObject p0) {
        return null;
    }
}
