// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.dao;

public class EntityMetadataUtil {
    public static <R>R getlistFieldTree(kd.bos.metadata.entity.EntityMetadata p0) {
        return null;
    }
}
