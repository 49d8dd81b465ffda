// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class EntityMetadataCache {
    public static <R>R getDataEntityOperate(String p0, String p1) {
        return null;
    }
    /** The entity type named by the number (a type with that name; no fields are known to the stand-in). */
    public static kd.bos.entity.MainEntityType getDataEntityType(String p0) {
        if (p0 == null || p0.isEmpty()) {
            return null;
        }
        kd.bos.entity.MainEntityType type = new kd.bos.entity.MainEntityType();
        type.setName(p0);
        return type;
    }
    public static kd.bos.entity.MainEntityType getDataEntityTypeById(String p0) {
        return null;
    }
}
