// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class EntityMetadataCache {
    public static <R>R getDataEntityOperate(String p0, String p1) {
        return null;
    }
    public static kd.bos.entity.MainEntityType getDataEntityType(String p0) {
        return null;
    }
    public static kd.bos.entity.MainEntityType getDataEntityTypeById(String p0) {
        return null;
    }
}
