// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.serialization;

public class DynamicObjectSerializationBinder {
    public DynamicObjectSerializationBinder() {
    }
    public DynamicObjectSerializationBinder(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType p0) {
    }
    public <R>R setOnlyDbProperty(boolean p0) {
        return null;
    }
    public <R>R setSerializeDefaultValue(boolean p0) {
        return null;
    }
}
