// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.serialization;

public class DataEntitySerializer {
    public static <R>R deSerializerFromString(String p0, kd.bos.entity.MainEntityType p1) {
        return null;
    }
    public static <R>R serializerToString(kd.bos.dataentity.entity.DynamicObject p0, boolean p1, boolean p2) {
        return null;
    }
}
